/*
 * Shared stateless click handler that answers any tap with a placeholder toast.
 */
package com.lanlaria.ecotrac.view

import android.view.View
import com.lanlaria.ecotrac.utils.ToastUtils

object ComingSoonClickListener : View.OnClickListener {

    override fun onClick(v: View?) {
        ToastUtils.showMessage("function building...")
    }
}
