/*
 * Handles messages whose what is 1 and whose data carries a WeChat login JSON string under
 * "result". It parses openid, access_token and unionid, and logs the JSON with the token removed.
 * It then binds through viewModel.bindingWx(unionid) on the IO dispatcher and reports the outcome
 * on Main, refreshing data on success and hiding loading in both cases.
 */
package com.lanlaria.ecotrac.view

import android.os.Handler
import android.os.Message
import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.lanlaria.ecotrac.R
import com.lanlaria.ecotrac.utils.ToastUtils
import com.lanlaria.ecotrac.utils.ZLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

internal class MineFragmentHandler(private val fragment: MineFragment) : Handler.Callback {
    override fun handleMessage(msg: Message): Boolean {
        // Messages with any other what value fall through to return false untouched.
        if (msg.what == 1) {
            val bundle = msg.data
            try {
                val result = bundle.getString("result")
                // getString throws JSONException when a key is absent, so openid, access_token and
                // unionid must all be present before loading starts.
                val objectResult = JSONObject(result!!)
                val openid = objectResult.getString("openid")
                val access_token = objectResult.getString("access_token")
                val unionid = objectResult.getString("unionid")
                val gson = Gson()
                // the access token stays out of the log
                val logged = JSONObject(objectResult.toString()).apply { remove("access_token") }
                ZLog.log("微信登录数据：${gson.toJson(logged)}")

                fragment.showLoading()
                fragment.lifecycleScope.launch(Dispatchers.IO){
                    // The unionid is the only parsed value sent for binding.
                    val result = fragment.viewModel.bindingWx(unionid)
                    withContext(Dispatchers.Main){
                        if(result?.result == true){
                            ToastUtils.showMessage(fragment.resources.getString(R.string.wx_binding_success))
                            fragment.flushData()
                        }else{
                            ToastUtils.showMessage(fragment.resources.getString(R.string.wx_binding_fail))
                        }
                        fragment.disLoading()
                    }
                }
            } catch (e: JSONException) {
                // A parse failure ends here before showLoading, so there is no loading state to
                // clear.
                Log.e("LoginActivity", e.message ?: "")
            }
        }
        // Returning false lets the Handler's own handleMessage still run.
        return false
    }
}
