/*
 * Launches the app from the package manager's launcher intent and steps through start-up. The
 * splash screen fetches settings from the test server into SpUtils and waits three seconds of
 * looper time. On a first start it shows PrivacyPolicyDialog and starts MainActivity once the
 * policy is accepted; on later starts it goes straight to MainActivity. Further tests check
 * MainActivity's tab switching by which fragments are added and visible, and that a second
 * MainActivity registers no extra location listener. Each controller built is kept in started and
 * destroyed after the test, so activities and their listeners from one test do not remain into the
 * next.
 */
package com.lanlaria.ecotrac

import android.Manifest
import android.content.Intent
import android.graphics.Typeface
import android.location.LocationManager
import android.os.Looper
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.lanlaria.ecotrac.app.EcotracApp
import com.lanlaria.ecotrac.utils.SpUtils
import com.lanlaria.ecotrac.view.HomeFragment
import com.lanlaria.ecotrac.view.MainActivity
import com.lanlaria.ecotrac.view.MineFragment
import com.lanlaria.ecotrac.view.SplashActivity
import com.lanlaria.ecotrac.widget.PrivacyPolicyDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** A1 start-up and A2 main tabs, from the launcher's intent. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * The cast fails if the manifest's application class is not EcotracApp.
     */
    private val app = RuntimeEnvironment.getApplication() as EcotracApp
    /**
     * Controllers to destroy in close(), after each test.
     */
    private val started = mutableListOf<ActivityController<*>>()

    @After
    fun close() = started.forEach { it.destroy() }

    private fun launch(): SplashActivity {
        // Resolves the launcher intent as the home screen would; !! fails if no launcher activity
        // is declared.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(SplashActivity::class.java, intent).setup().also { started += it }.get()
    }

    @Test
    fun firstStartFetchesSettingsShowsPrivacyThenMain() {
        SpUtils.savePrivacyPolicy(false) // a first start: SpUtils keeps its preferences across tests
        // The value the settings call will return; the splash screen saves it as the licence key.
        server.settings()["Android_YCM_APIKEY"] = "placeholder-from-server"
        val splash = launch()
        val text = splash.findViewById<TextView>(R.id.tv_1).text as Spanned
        // Exactly one bold span is expected in tv_1; its range must cover the rest_assured text.
        val bold = text.getSpans(0, text.length, StyleSpan::class.java).single { it.style == Typeface.BOLD }
        assertEquals(app.getString(R.string.rest_assured), text.subSequence(text.getSpanStart(bold), text.getSpanEnd(bold)).toString())
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.iv_logo).visibility)
        // The settings request is answered on another thread, so the test polls SpUtils.
        waitFor("the settings fetch") { SpUtils.getLicenseKey() == "placeholder-from-server" }

        // Advances the looper clock past the splash delay, so its delayed step runs.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS)
        // The dialog is looked up by its simple class name as tag; the cast fails if it was never
        // shown.
        val dialog = splash.supportFragmentManager.findFragmentByTag(PrivacyPolicyDialog::class.java.simpleName) as PrivacyPolicyDialog
        assertTrue(dialog.dialog!!.isShowing)
        // Showing the dialog does not accept the policy; only the sure button does.
        assertFalse(SpUtils.getPrivacyPolicy())

        // Granted before accepting, so no permission request stands between acceptance and
        // MainActivity.
        shadowOf(app).grantPermissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
        )
        dialog.dialog!!.findViewById<View>(R.id.sure).performClick()
        idle()
        assertTrue(SpUtils.getPrivacyPolicy())
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun laterStartGoesStraightToMain() {
        SpUtils.savePrivacyPolicy(true)
        val splash = launch()
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS)
        // With the policy already accepted, no dialog is added after the same delay.
        assertEquals(null, splash.supportFragmentManager.findFragmentByTag(PrivacyPolicyDialog::class.java.simpleName))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun mainShowsHomeThenMineThenHomeAgain() {
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup()
            .also { started += it }.get()
        val fm = main.supportFragmentManager
        // Only added, visible fragments count, so a tab hidden or removed during the switch drops
        // out of the list.
        fun shown() = fm.fragments.filter { it.isAdded && !it.isHidden }.map { it.javaClass }
        assertEquals(listOf(HomeFragment::class.java), shown())

        main.findViewById<View>(R.id.rb_mine).performClick()
        idle()
        assertEquals(listOf(MineFragment::class.java), shown())

        main.findViewById<View>(R.id.rb_home).performClick()
        idle()
        assertEquals(listOf(HomeFragment::class.java), shown())
    }

    @Test
    fun mainOpenedAgainWaitsForOneLocationFix() {
        // Two MainActivity instances in a row, both kept alive until the test ends.
        repeat(2) { Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().also { started += it } }
        // One listener in total means the second activity does not register another while the
        // first waits.
        assertEquals(1, shadowOf(app.getSystemService(LocationManager::class.java)).locationUpdateListeners.size)
    }
}
