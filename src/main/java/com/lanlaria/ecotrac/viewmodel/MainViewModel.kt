/*
 * Bridges the UI to the Http API: requests an SMS code, sends reports with the stored token,
 * compresses and uploads images, and loads a license key from system configs. Each call catches
 * its own exceptions and prints them rather than throwing; report then returns a response holding
 * only the message, and uploadImage returns an empty string.
 */
package com.lanlaria.ecotrac.viewmodel

import android.text.TextUtils
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alibaba.fastjson.JSONObject
import com.lanlaria.ecotrac.entity.ReportReq
import com.lanlaria.ecotrac.net.api.Http
import com.lanlaria.ecotrac.net.bean.BaseResponse
import com.lanlaria.ecotrac.utils.BitmapUtils
import com.lanlaria.ecotrac.utils.SpUtils
import com.lanlaria.ecotrac.utils.ZLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainViewModel : ViewModel() {
    /**
     * Runs in the background and drops the result, so the caller gets no success or failure
     * signal.
     */
    fun getLoginSms(phone: String) {
        viewModelScope.launch(Dispatchers.IO) {
            try{
                Http.api.getLoginSms(phone, "binding")
            }catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    suspend fun report(reportReq: ReportReq): BaseResponse<Boolean> {
        try{
            val token = SpUtils.getToken()
            return Http.api.report(token, reportReq)
        }catch (e: Exception) {
            e.printStackTrace()
            // Callers see failures as this response with only the message set, so they must check
            // it instead of catching.
            return BaseResponse<Boolean>().apply {
                setMessage(e.message)
            }
        }
    }

    suspend fun uploadImage(path: String): String {
        try{
            if(TextUtils.isEmpty(path)) return ""
            // 先压缩
            val bitmap = BitmapUtils.bitmapScale(path, 800) ?: return ""
            val str = BitmapUtils.bitmap2Base64(bitmap)
            // TextUtils.isEmpty is also true for null, so the str!! below cannot throw.
            if(TextUtils.isEmpty(str)) return ""
            val result = Http.api.uploadPic(str!!)
            return result.url
        }catch (e: Exception) {
            e.printStackTrace()
            return ""
        }
    }

    suspend fun getSysConfigs() {
        // Returns right after launching, so suspending callers don't wait for the key to be saved.
        viewModelScope.launch(Dispatchers.IO) {
            try{
                val result = Http.apiStr.getSysConfigs()
                ZLog.log("Sys configs$result")
                result?.let{
                    val obj = JSONObject.parseObject(result)
                    // If the outer or inner result level is missing, the call throws and the catch
                    // below ends the parsing.
                    obj.getJSONObject("result").getJSONArray("result").forEach {
                        val subObj = it as JSONObject
                        // If several entries carry this name, each overwrites the saved key and
                        // the last one remains.
                        if(TextUtils.equals("Android_YCM_APIKEY", subObj.getString("name"))){
                            SpUtils.saveLicenseKey(subObj.getString("value"))
                            ZLog.log("LicenseKey saved")
                        }
                    }
                    ZLog.log("系统参数保存完成")
                }
            }catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
