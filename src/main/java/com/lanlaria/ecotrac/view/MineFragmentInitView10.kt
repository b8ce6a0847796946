package com.lanlaria.ecotrac.view

import android.view.View
import com.lanlaria.ecotrac.utils.ToastUtils

internal object MineFragmentInitView10 : View.OnClickListener {
    override fun onClick(v: View?) {
        // This click only shows a toast and does nothing else.
        ToastUtils.showMessage("function building...")
    }
}
