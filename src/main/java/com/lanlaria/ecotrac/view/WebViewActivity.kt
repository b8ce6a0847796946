/*
 * Shows either a web page or plain text, taken from a "bundle" extra that holds "url" and "title"
 * strings. A url starting with "http" is loaded in the WebView, with JavaScript on and a bridge
 * named "Android". Any other value, including an empty one, is shown as text in tvContent. Page
 * titles replace the passed title, and the look_details string is used when a title is empty. NFC
 * foreground dispatch through NfcUtil is enabled in onResume and disabled in onPause.
 */
package com.lanlaria.ecotrac.view

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.calronix.zeus.base.ZBaseActivity
import com.lanlaria.ecotrac.R
import com.lanlaria.ecotrac.databinding.ActivityWebviewBinding
import com.lanlaria.ecotrac.utils.NfcUtil

class WebViewActivity : ZBaseActivity<ActivityWebviewBinding>() {
    private var url = ""
    private var title = ""

    override fun needBus(): Boolean {
        return false
    }

    override fun initData() {
    }

    override fun initView() {
        // When the bundle is present, it must hold both "url" and "title" strings, because each is
        // read with !!. Without a bundle, both fields stay empty and the text branch shows an
        // empty string.
        if (intent != null && intent.getBundleExtra("bundle") != null) {
            url = intent.getBundleExtra("bundle")!!.getString("url")!!
            title = intent.getBundleExtra("bundle")!!.getString("title")!!
        }
        initWebView()
        binding.closeIv.setOnClickListener { finish() }
        binding.toHome.setOnClickListener {
            navigation(this@WebViewActivity, MainActivity::class.java, null, true)
        }
    }

    fun initWebView() {
        binding.title.text = title
        binding.webview.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                url: String?
            ): Boolean {
                // Loading the clicked url here and returning true keeps every navigation inside
                // this WebView instead of handing it to another app.
                binding.webview.loadUrl(url)
                return true
            }
        }
        binding.webview.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(
                view: WebView?,
                title: String?
            ) {
                super.onReceivedTitle(view, title)
                // A null or empty page title falls back to R.string.look_details.
                binding.title.text =
                    if (TextUtils.isEmpty(title)) getString(R.string.look_details) else title
            }
        }
        binding.webview.settings.apply {
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            cacheMode = WebSettings.LOAD_NO_CACHE
            domStorageEnabled = true
            databaseEnabled = true
            setAppCacheEnabled(true)
            allowFileAccess = true
            // 支持缩放
            setSupportZoom(true)
            // 启用内置缩放装置
            builtInZoomControls = true
            // 自适应屏幕
            useWideViewPort = true
        }
        // Page scripts can call window.Android.goBackByAndroid() to close this activity.
        binding.webview.addJavascriptInterface(
            NativeBridge(this), "Android"
        )
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            binding.tvContent.visibility = View.VISIBLE
            binding.webview.visibility = View.GONE
            binding.tvContent.text = url
        } else {
            binding.tvContent.visibility = View.GONE
            binding.webview.visibility = View.VISIBLE
            binding.webview.loadUrl(url)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The WebView is destroyed after super.onDestroy to free its resources along with the
        // activity.
        binding.webview.destroy()
    }

    override fun onResume() {
        super.onResume()
        // nfcInit runs on every resume. Dispatch is enabled only when NfcUtil.nfcAdapter is
        // non-null afterwards.
        NfcUtil.nfcInit(this)
        if(NfcUtil.nfcAdapter!=null){
            NfcUtil.nfcAdapter?.enableForegroundDispatch(this,
                NfcUtil.pendingIntent, NfcUtil.intentFilter, NfcUtil.techList);
        }
    }

    override fun onPause() {
        super.onPause()
        // Disabling here matches the enable in onResume, because Android only allows foreground
        // dispatch while the activity is in the foreground.
        if(NfcUtil.nfcAdapter!=null){
            NfcUtil.nfcAdapter?.disableForegroundDispatch(this)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }

    /**
     * The bridge holds the activity so a JavaScript call can finish it.
     */
    private class NativeBridge(private val activity: Activity) {
        @JavascriptInterface
        fun goBackByAndroid() {
            activity.finish()
        }

    }
}
