/*
 * Shows long toasts centred on screen, cancelling the previous one first so that rapid calls
 * replace messages instead of queueing them.
 */
package com.lanlaria.ecotrac.utils

import android.view.Gravity
import android.widget.Toast
import com.lanlaria.ecotrac.app.EcotracApp

object ToastUtils {
    private var toast: Toast? = null

    @JvmStatic
    fun showMessage(msg: String?) {
        toast?.cancel()
        toast = Toast.makeText(EcotracApp.instance, msg, Toast.LENGTH_LONG).apply {
            setGravity(Gravity.CENTER, 0, 0)
            show()
        }
    }
}
