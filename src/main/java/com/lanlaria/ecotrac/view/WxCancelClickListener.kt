/*
 * Click listener that only dismisses its dialog, leaving everything else untouched.
 */
package com.lanlaria.ecotrac.view

import android.app.Dialog
import android.view.View

internal class WxCancelClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
