/*
 * Performs a blocking HTTP GET on a fresh thread per call and posts the body back through a
 * Handler.
 */
package com.lanlaria.ecotrac.utils

import android.os.Bundle
import android.os.Handler
import android.os.Message
import java.net.HttpURLConnection
import java.net.URL

object NetworkUtil {

    /**
     * 在子线程 GET url，把响应体以 "result"（及 msg.obj）交给 handler 的 what 消息；失败时 result 为空串（调用方按 JSON 解析失败处理）
     */
    @JvmStatic
    fun sendWxAPI(handler: Handler, url: String, what: Int) {
        Thread {
            val body = try {
                val connection = URL(url).openConnection() as HttpURLConnection
                // Ten seconds for connecting and ten for each read; a timeout lands in the catch
                // and yields an empty body.
                connection.connectTimeout = 10000
                connection.readTimeout = 10000
                connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
            } catch (e: Exception) {
                ZLog.log("sendWxAPI: ${e.message}")
                ""
            }
            // obtain ties the message to handler, whose looper thread runs the callback.
            val msg = Message.obtain(handler, what)
            msg.data = Bundle().apply { putString("result", body) }
            msg.obj = body
            handler.sendMessage(msg)
        }.start()
    }
}
