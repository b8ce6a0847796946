/*
 * Suspending logout that calls the view model, then clears local state.
 */
package com.lanlaria.ecotrac.view

import com.lanlaria.ecotrac.utils.SpUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LogoutTask constructor(private val fragment: MineFragment) {


    suspend fun execute() {
        fragment.viewModel.logout()
        // Clearing preferences, resetting the fragment and dismissing the loading view happen on
        // the main dispatcher after the call returns.
        withContext(Dispatchers.Main) {
            SpUtils.clear()
            fragment.reset()
            fragment.disLoading()
        }
    }
}
