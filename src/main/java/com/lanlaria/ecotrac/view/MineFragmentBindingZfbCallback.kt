/*
 * Handles an Alipay authorization result: only a memo of "OK" triggers anything. It then reads the
 * auth code from the bundle, shows loading, calls viewModel.bindingAlipay on the IO dispatcher and
 * switches to Main to toast success or failure, refresh the fragment on success and hide loading.
 */
package com.lanlaria.ecotrac.view

import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.lifecycleScope
import com.lanlaria.ecotrac.R
import com.lanlaria.ecotrac.utils.ToastUtils
import com.lanlaria.ecotrac.utils.ZLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class MineFragmentBindingZfbCallback(private val fragment: MineFragment) : (Int, String, Bundle) -> Unit {
    override fun invoke(resultCode: Int, memo: String, bundle: Bundle) {
        // The resultCode is never checked, and any memo other than "OK" leaves the screen
        // untouched.
        if (TextUtils.equals(memo, "OK")) {
            //授权成功
            val appid = bundle.getString("app_id")
            val authCode = bundle.getString("auth_code")
            ZLog.log("支付宝授权 appid==$appid")
            // the auth code itself stays out of the log
            ZLog.log("支付宝授权 authCode==${if (authCode == null) "null" else "***"}")

            fragment.showLoading()
            fragment.lifecycleScope.launch(Dispatchers.IO){
                // A bundle without "auth_code" makes this !! throw inside the coroutine, before
                // any toast or disLoading.
                val result = fragment.viewModel.bindingAlipay(authCode!!)
                withContext(Dispatchers.Main){
                    // A null response and a false result both take the failure branch.
                    if(result?.result == true){
                        ToastUtils.showMessage(fragment.resources.getString(R.string.alipay_binding_success))
                        fragment.flushData()
                    }else{
                        ToastUtils.showMessage(fragment.resources.getString(R.string.alipay_binding_fail))
                    }
                    // Runs after either toast, so loading is hidden on both outcomes.
                    fragment.disLoading()
                }
            }
        }
    }
}
