package com.lanlaria.ecotrac.view

import android.view.View
import com.lanlaria.ecotrac.utils.ToastUtils

/**
 * Stateless singleton shared by every view; the clicked view is ignored.
 */
object ComingSoonClickListenerD : View.OnClickListener {

    override fun onClick(v: View?) {
        ToastUtils.showMessage("function building...")
    }
}
