/*
 * Application subclass that, at process start, stores itself and builds the WeChat and QQ SDK
 * handles in companion fields, then starts RichAuth and Bugly. attachBaseContext runs before
 * onCreate, so MultiDex is installed before any init call. The companion fields are lateinit, so
 * reading them before onCreate assigns them throws UninitializedPropertyAccessException.
 */
package com.lanlaria.ecotrac.app

import android.content.Context
import android.util.Log
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import com.rich.oauth.callback.InitCallback
import com.rich.oauth.core.RichAuth
import com.tencent.bugly.Bugly
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.Tencent

class EcotracApp : MultiDexApplication() {

    companion object{
        private const val TAG = "EcotracApp"
        /**
         * Global access to the Application object, assigned as the first step of onCreate.
         */
        lateinit var instance: EcotracApp
        lateinit var tencent: Tencent
        lateinit var api: IWXAPI
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        initVaChain()
        initWx()
        initQQ()
        initOAuth()
        initBugly()
    }

    private fun initBugly() {
        Bugly.init(this,"YOUR_BUGLY_APP_ID",true)
    }

    private fun initOAuth() {
        // The init result arrives through the callback. A failure is only logged and startup goes
        // on.
        RichAuth.getInstance().init(this, "YOUR_RICHAUTH_APP_ID", object : InitCallback{
            override fun onInitSuccess() {
                Log.d(TAG, "RichAuth onInitSuccess")
            }

            override fun onInitFailure(msg: String?) {
                Log.d(TAG, "RichAuth onInitFailure: $msg")
            }

        })
    }

    private fun initQQ() {
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID",this)
    }

    private fun initWx() {
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)
        // Registers the same app id that was passed to createWXAPI, so the handle in api is ready
        // for WeChat calls.
        api.registerApp("YOUR_WECHAT_APP_ID")
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    fun initVaChain() {

    }
}
