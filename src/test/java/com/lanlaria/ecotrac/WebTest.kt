/*
 * Opens each web screen directly, with its extras built by open as a nested "bundle" of strings,
 * and reads what its WebView loaded through the Robolectric shadow. WebViewActivity loads a url,
 * or shows a non-url value as plain text; its JavaScript bridge call and its home button both
 * finish the screen. ZMessageActivity loads the support page, which the test server must serve.
 * GoodsDetailActivity is reached from NFCResultActivity for a genuine tag and loads a product url
 * built from the tag data and the session token.
 */
package com.lanlaria.ecotrac

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.lanlaria.ecotrac.utils.SpUtils
import com.lanlaria.ecotrac.view.GoodsDetailActivity
import com.lanlaria.ecotrac.view.MainActivity
import com.lanlaria.ecotrac.view.NFCResultActivity
import com.lanlaria.ecotrac.view.WebViewActivity
import com.lanlaria.ecotrac.view.ZMessageActivity
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A9 web pages: WebViewActivity (a url or plain text, the page's goBack call, the home button), ZMessageActivity; A7 GoodsDetailActivity. */
@RunWith(RobolectricTestRunner::class)
class WebTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Every extra is a String pair, placed in a Bundle under "bundle" where the screens look for
     * it.
     */
    private fun <T : android.app.Activity> open(cls: Class<T>, vararg extras: Pair<String, String>): T {
        val bundle = Bundle().apply { extras.forEach { (k, v) -> putString(k, v) } }
        return Robolectric.buildActivity(cls, Intent(app, cls).putExtra("bundle", bundle)).setup().get()
    }

    @Test
    fun webViewShowsUrlOrTextAndLeaves() {
        val page = open(WebViewActivity::class.java, "url" to "https://shop.example/G-1", "title" to "Green tea")
        val web = page.findViewById<WebView>(R.id.webview)!!
        assertEquals("https://shop.example/G-1", shadowOf(web).lastLoadedUrl)
        assertEquals("Green tea", page.findViewById<TextView>(R.id.title)!!.text.toString())
        // The page bridge is registered under the name "Android".
        val bridge = shadowOf(web).getJavascriptInterface("Android")
        // Invoked by reflection as page script would call it; the call alone must finish the
        // activity.
        bridge.javaClass.getMethod("goBackByAndroid").apply { isAccessible = true }.invoke(bridge)
        assertTrue(page.isFinishing)

        // A string of digits is not a url, so it is shown as text and the WebView is hidden.
        val text = open(WebViewActivity::class.java, "url" to "6901234567892", "title" to "")
        assertEquals(View.GONE, text.findViewById<View>(R.id.webview)!!.visibility)
        assertEquals("6901234567892", text.findViewById<TextView>(R.id.tv_content)!!.text.toString())
        // The home button starts MainActivity and finishes this screen.
        text.findViewById<View>(R.id.toHome)!!.performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(text).nextStartedActivity.component!!.className)
        assertTrue(text.isFinishing)
    }

    @Test
    fun messageScreenLoadsTheSupportPage() {
        server  // started, for the page fetched below
        // The support url must point at the test server, as the fetch below checks.
        val url = app.getString(R.string.support_url)
        val screen = open(ZMessageActivity::class.java, "title" to app.getString(R.string.Technical_support), "data" to url)
        assertEquals(app.getString(R.string.Technical_support), screen.findViewById<TextView>(R.id.tv_title)!!.text.toString())
        assertEquals(url, shadowOf(screen.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { assertEquals(200, it.code) }
    }

    @Test
    fun goodsDetailLoadsTheProductPageOfAGenuineTag() {
        // Signs in so SpUtils holds a token, which the product url carries.
        signIn()
        // code 1 marks a genuine tag, whose button leads to the product details.
        val result = open(NFCResultActivity::class.java, "data" to """{"vid":"1a2b","vidAccessToken":"t0k","code":1}""")
        result.findViewById<View>(R.id.tv_btn)!!.performClick()
        assertTrue(result.isFinishing)
        val detail = Robolectric.buildActivity(GoodsDetailActivity::class.java, shadowOf(result).nextStartedActivity).setup().get()
        // The expected url has the vid zero-padded after "0x", the access token as given, language
        // en and the token saved by signIn.
        assertEquals("https://v.vevids.com/?vid=0x0000000000000000000000001a2b&vidAccessToken=t0k&language=en&token=${SpUtils.getToken()}",
            shadowOf(detail.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
    }
}
