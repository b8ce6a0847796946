/*
 * Shows loading, runs the view model's Wx unbind on the IO dispatcher in the fragment's lifecycle
 * scope, then on the main thread toasts the outcome, refreshes on success and hides loading.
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

internal class WxUnbindClickListener(private val fragment: MineFragment, private val dialog: Dialog) : View.OnClickListener{
    override fun onClick(v: View?) {
        fragment.showLoading()
        fragment.lifecycleScope.launch(Dispatchers.IO) {
            val result = fragment.viewModel.unBindingWx()
            withContext(Dispatchers.Main) {
                // A null response counts as failure, just like a false result.
                if (result?.result == true) {
                    ToastUtils.showMessage(fragment.resources.getString(R.string.wx_unbinding_success))
                    fragment.flushData()
                } else {
                    ToastUtils.showMessage(fragment.resources.getString(R.string.wx_unbinding_fail))
                }
                fragment.disLoading()
            }
        }
        // Runs without waiting, so the dialog closes while the unbind is still pending.
        dialog.dismiss()
    }
}
