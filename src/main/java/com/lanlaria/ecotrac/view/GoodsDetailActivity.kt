/*
 * Shows a verification result in a WebView. The intent's "bundle" extra must hold a non-empty
 * "data" JSON string, or the activity closes. That JSON is parsed into VerifyResult, and its vid
 * and access token, the device language and the stored token are combined into a query URL. Links
 * tapped in the page load in the same WebView. NFC foreground dispatch is enabled through
 * NfcUtil's shared adapter and filters in onResume and disabled in onPause.
 */
package com.lanlaria.ecotrac.view

import android.content.Intent
import android.text.TextUtils
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.calronix.zeus.base.ZBaseActivity
import com.google.gson.Gson
import com.lanlaria.ecotrac.databinding.ActiviityGoodsDetailBinding
import com.lanlaria.ecotrac.utils.NfcUtil
import com.lanlaria.ecotrac.utils.SpUtils
import com.lanlaria.ecotrac.utils.ZLog
import com.alvalin.prosdk.network.bean.VerifyResult

class GoodsDetailActivity : ZBaseActivity<ActiviityGoodsDetailBinding>() {
    override fun initView() {
        // A missing intent, bundle or data string all end in finish().
        if (intent != null && intent.getBundleExtra("bundle") != null) {
            val data = intent.getBundleExtra("bundle")!!.getString("data")
            if (TextUtils.isEmpty(data)) {
                finish()
                return
            }
            initWebView(data!!)
            binding.toolbar.setNavigationOnClickListener {
                finish()
            }
        } else {
            finish()
        }
    }

    fun initWebView(json: String) {
        // Gson throws here if the string is not valid JSON for VerifyResult.
        val verifyResult: VerifyResult = Gson().fromJson(json, VerifyResult::class.java)
        val vid = verifyResult.vid
        val vidAccessToken = verifyResult.vidAccessToken
        // The page language is "zh" when NfcUtil.isZh reports so, otherwise "en".
        val lan = if (NfcUtil.isZh(this)) "zh" else "en"
        val token = SpUtils.getToken()
        // A vid that already contains the fixed marker is used as given; any other vid gets a
        // fixed prefix added.
        val url = if (vid.contains("0x000000000000000000")) {
            "https://v.vevids.com/?vid=$vid&vidAccessToken=$vidAccessToken&language=$lan&token=$token"
        } else {
            "https://v.vevids.com/?vid=0x000000000000000000000000$vid&vidAccessToken=$vidAccessToken&language=$lan&token=$token"
        }
        // 链接中含有令牌，日志中只记录查询参数之前的部分
        ZLog.log("商品详情加载链接==" + url.substringBefore("?"))
        binding.webview.webViewClient = object : WebViewClient() {
            // Loading the link here and returning true keeps navigation inside this WebView.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                binding.webview.loadUrl(url)
                ZLog.log("跳转链接2：${url!!}")
                return true
            }

        }

        binding.webview.webChromeClient = object : WebChromeClient() {

        }

        // Enables JavaScript, DOM storage and database storage, and turns off the HTTP cache so
        // every load fetches fresh content.
        binding.webview.settings.run {
            javaScriptEnabled = true
            //不使用缓存
            cacheMode = WebSettings.LOAD_NO_CACHE
            javaScriptCanOpenWindowsAutomatically = true
            domStorageEnabled = true
            databaseEnabled = true
            setAppCacheEnabled(true)//设置缓冲
            allowFileAccess = true
            builtInZoomControls = false
            setSupportZoom(false)
            useWideViewPort = false
        }
        ZLog.log("跳转链接1：" + url.substringBefore("?"))
        binding.webview.loadUrl(url)
    }

    override fun initData() {
    }

    override fun needBus(): Boolean {
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Destroys the WebView along with the activity.
        binding.webview.destroy()
    }

    override fun onResume() {
        super.onResume()
        // NfcUtil.nfcInit runs before its adapter is read, and dispatch is skipped when that
        // adapter is null.
        NfcUtil.nfcInit(this)
        if (NfcUtil.nfcAdapter != null) {
            NfcUtil.nfcAdapter?.enableForegroundDispatch(
                this,
                NfcUtil.pendingIntent,
                NfcUtil.intentFilter,
                NfcUtil.techList
            )
        }
    }

    override fun onPause() {
        super.onPause()
        if (NfcUtil.nfcAdapter != null) {
            // Android requires foreground dispatch to be disabled before the activity leaves the
            // foreground, which is why this call sits in onPause.
            NfcUtil.nfcAdapter?.disableForegroundDispatch(this)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }
}
