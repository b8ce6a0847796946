/*
 * Shows loading, runs the view model's Alipay unbind on the IO dispatcher in the fragment's
 * lifecycle scope, then on the main thread toasts the outcome, refreshes data on success and hides
 * loading either way.
 */
package com.lanlaria.ecotrac.view

import android.app.Dialog
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.lanlaria.ecotrac.R
import com.lanlaria.ecotrac.utils.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ZfbUnbindClickListener(private val myFragment: MineFragment, private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        myFragment.showLoading()
        myFragment.lifecycleScope.launch(Dispatchers.IO) {
            val result = myFragment.viewModel.unBindingAlipay()
            withContext(Dispatchers.Main) {
                // A null response counts as failure, just like a false result.
                if (result?.result == true) {
                    ToastUtils.showMessage(myFragment.resources.getString(R.string.alipay_unbinding_success))
                    myFragment.flushData()
                } else {
                    ToastUtils.showMessage(myFragment.resources.getString(R.string.alipay_unbinding_fail))
                }
                myFragment.disLoading()
            }
        }
        // Runs without waiting, so the dialog closes while the unbind is still pending.
        dialog.dismiss()
    }

}
