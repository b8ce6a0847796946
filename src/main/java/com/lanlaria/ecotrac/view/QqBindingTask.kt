/*
 * Binds a QQ account from an event's string data, then shows the outcome on the main thread and
 * refreshes the fragment on success.
 */
package com.lanlaria.ecotrac.view

import com.lanlaria.ecotrac.R
import com.lanlaria.ecotrac.net.bean.EventSub
import com.lanlaria.ecotrac.utils.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class QqBindingTask constructor(private val fragment: MineFragment, private val message: EventSub<String>) {

    suspend fun execute() {
        // The cast throws if the event data is null or not a String.
        val result = fragment.viewModel.bindingQQ(message.data as String)
        withContext(Dispatchers.Main) {
            if (result?.result == true) {
                ToastUtils.showMessage(fragment.resources.getString(R.string.qq_binding_success))
                fragment.flushData()
            } else {
                // A null result or message falls back to the generic failure text.
                ToastUtils.showMessage(result?.message ?: fragment.resources.getString(R.string.qq_binding_fail))
            }
            fragment.disLoading()
        }
    }
}
