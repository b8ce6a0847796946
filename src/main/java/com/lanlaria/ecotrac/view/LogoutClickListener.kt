/*
 * A click opens a logout confirmation popup, kept in the fragment's surePop field, whose confirm
 * callback calls the fragment's logout.
 */
package com.lanlaria.ecotrac.view

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.lanlaria.ecotrac.R
import com.lanlaria.ecotrac.utils.SpUtils
import com.lanlaria.ecotrac.widget.CommonBasePop

class LogoutClickListener constructor(val fragment: MineFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Without a stored token there is nothing to log out, so the click is ignored.
        if (TextUtils.isEmpty(SpUtils.getToken())) {
            return
        }
        // Any earlier popup is dismissed and cleared first, leaving one confirmation on screen.
        if (fragment.surePop != null) {
            fragment.surePop?.dismiss()
            fragment.surePop = null
        }
        fragment.surePop = CommonBasePop()
        val bundle = Bundle()
        bundle.putString("showMessage", fragment.getString(R.string.are_you_sure_to_log_out))
        fragment.surePop?.arguments = bundle
        fragment.surePop?.show(fragment.childFragmentManager, CommonBasePop::class.java.simpleName)
        fragment.surePop?.setHandleCallback(LogoutSureCallback(this))
    }
}
