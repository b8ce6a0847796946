/*
 * Shows a web page inside this screen, with a title, both taken from the "bundle" extra of the
 * launching intent. initView reads the title and stores the page address in url, or closes the
 * screen when the bundle is missing. initData then sets up the WebView and loads that address, so
 * it relies on initView having run. Links followed inside the page open in the same WebView, which
 * is destroyed along with the activity.
 */
package com.lanlaria.ecotrac.view

import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.calronix.zeus.base.ZBaseActivity
import com.lanlaria.ecotrac.R
import com.lanlaria.ecotrac.databinding.ActivityMessageBinding

/**
 * 消息中心显示
 */
class ZMessageActivity : ZBaseActivity<ActivityMessageBinding>() {

    /**
     * Filled from the bundle's "data" entry in initView and stays null if that entry is absent.
     */
    private var url: String? = null

    override fun needBus(): Boolean {
        return false
    }

    override fun initView() {
        // Without the bundle there is neither a title nor an address to show, so the screen closes
        // at once.
        if (intent == null || intent.getBundleExtra("bundle") == null) {
            finish()
            return
        }
        // A missing "title" entry falls back to the message_center string resource.
        binding.tvTitle.text = intent.getBundleExtra("bundle")?.getString("title")
            ?: resources.getString(R.string.message_center)
        url = intent.getBundleExtra("bundle")?.getString("data")
        binding.toolbar.setNavigationOnClickListener { finish() }
    }

    override fun initData() {
        binding.webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                url: String?
            ): Boolean {
                // Each followed link is loaded in this same WebView, and returning true tells the
                // WebView the navigation is already handled here.
                binding.webView.loadUrl(url)
                return true
            }
        }
        binding.webView.webChromeClient = object : WebChromeClient() {

        }
        val webSettings = binding.webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        // Each load skips the HTTP cache and fetches the page from the network.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.domStorageEnabled = true
        webSettings.databaseEnabled = true
        webSettings.setAppCacheEnabled(true)
        webSettings.allowFileAccess = false
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true
        webSettings.useWideViewPort = true
        binding.webView.loadUrl(url)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The WebView is destroyed after super.onDestroy() so that it releases its resources along
        // with the screen.
        binding.webView.destroy()
    }
}
