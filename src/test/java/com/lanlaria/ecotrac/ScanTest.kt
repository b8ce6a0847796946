/*
 * Tests the detector scan screen: opened from Home, its detector fails the licence check in this
 * environment and shows error_dms_invalid_key in a framework AlertDialog. Confirming that dialog
 * finishes the screen. Another test skips the detector and feeds a resolved item into the
 * activity: it stores a frame under the payload string, builds the entry with createEntry, and
 * checks the result row, its click to WebViewActivity and its close button. The remaining tests
 * reach the detector's private error reporter by reflection, and start the screen with only the
 * camera permission granted.
 */
package com.lanlaria.ecotrac

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import android.app.AlertDialog
import android.os.Looper
import com.talbemex.dis.DMSDetectorView
import com.talbemex.dis.support.helpers.ErrorReporter
import java.time.Duration
import com.lanlaria.ecotrac.view.HomeFragment
import com.lanlaria.ecotrac.view.MainActivity
import com.lanlaria.ecotrac.view.ScanActivity
import com.lanlaria.ecotrac.view.WebViewActivity
import androidx.recyclerview.widget.RecyclerView
import com.talbemex.dms.payload.Payload
import com.talbemex.dms.readers.ImageFrame
import com.talbemex.dms.resolver.ContentItem
import com.talbemex.dms.resolver.ResolvedContent
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A3: the detector scan screen, opened from Home, stops at the licence check; its result list once an item is resolved. */
@RunWith(RobolectricTestRunner::class)
class ScanTest {
    /**
     * The Robolectric application, used for intents, permission grants and string lookups.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun scanFromHomeShowsLicenceErrorAndConfirmCloses() {
        // Granted before start-up, so the scan screen goes straight to the detector without
        // asking.
        shadowOf(app).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
        )
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        // single fails unless exactly one HomeFragment is attached to MainActivity.
        val home = main.supportFragmentManager.fragments.single { it is HomeFragment }
        home.requireView().findViewById<View>(R.id.ll_qr).performClick()
        // Runs the click's posted work so the scan intent has been started.
        idle()
        val open = shadowOf(main).nextStartedActivity
        assertEquals(ScanActivity::class.java.name, open.component!!.className)

        val scan = Robolectric.buildActivity(ScanActivity::class.java, open).setup().get()
        // Lets the detector start and post its licence error dialog.
        idle()
        // The cast is to android.app.AlertDialog, so a dialog of another class fails the test
        // here.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals(app.getString(R.string.error_dms_invalid_key), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Confirming the licence error finishes the scan screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(scan.isFinishing)
    }

    @Test
    fun resolvedItemGetsThumbnailOpensInWebViewAndIsRemoved() {
        shadowOf(app).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
        )
        // Started without an intent: this test does not need the Home entry path.
        val scan = Robolectric.buildActivity(ScanActivity::class.java).setup().get()
        idle()
        // What the detector hands on for a code it read: the frame it was read from, then the resolved content.
        val payload = Payload("QRCode/https://https://127.0.0.1/item/42")
        // The frame is stored under payloadString, the key createEntry uses to find the image for
        // the thumbnail; 64 * 48 * 3 / 2 = 4608 bytes, all set to 0x80.
        scan.frameStorage.storeFrame(payload.payloadString, ImageFrame(64, 48, ByteArray(64 * 48 * 3 / 2) { 0x80.toByte() }))
        val content = ResolvedContent(payload, listOf(ContentItem("Pen", "https://https://127.0.0.1/item/42")))
        // createEntry suspends, so runBlocking waits for the entry, which is added to scans
        // directly.
        scan.scans.add(runBlocking { scan.createEntry(content) })
        // The entry gets a thumbnail whose path ends with the item title.
        assertTrue(scan.scans[0].img!!.endsWith("Pen"))

        val list = scan.findViewById<RecyclerView>(R.id.scan_result)
        // scans was changed without the adapter's knowledge, so the list must be told to rebind.
        list.adapter!!.notifyDataSetChanged()
        // Each round advances the main looper 20 ms until RecyclerView has laid out row 0.
        waitFor("the row") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); list.findViewHolderForAdapterPosition(0) != null }
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Pen", row.findViewById<TextView>(R.id.tv_title).text.toString())
        row.performClick()
        // The row click starts its page asynchronously, so the test waits until an intent is
        // queued.
        waitFor("the item page") { shadowOf(scan).peekNextStartedActivity() != null }
        val page = shadowOf(scan).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        assertEquals("https://127.0.0.1/item/42", page.getBundleExtra("bundle")!!.getString("url"))
        assertEquals(app.getString(R.string.commodity_details), page.getBundleExtra("bundle")!!.getString("title"))

        // The row's close button removes the entry from both scans and the adapter.
        row.findViewById<View>(R.id.iv_close).performClick()
        idle()
        assertTrue(scan.scans.isEmpty())
        assertEquals(0, list.adapter!!.itemCount)
    }

    @Test
    fun detectorErrorWithoutMessageShowsTheErrorDialog() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val scan = Robolectric.buildActivity(ScanActivity::class.java).setup().get()
        idle() // the licence error is shown first
        // Kept so the assertion below can tell a new dialog from the licence dialog.
        val before = ShadowDialog.getLatestDialog()
        val view = scan.findViewById<DMSDetectorView>(R.id.detView)
        // errorReporter is a private field of the detector view, read by reflection to raise an
        // error directly.
        val reporter = DMSDetectorView::class.java.getDeclaredField("errorReporter").apply { isAccessible = true }.get(view) as ErrorReporter
        reporter.report(DMSDetectorView.DISError.Camera_Reader_Error, com.talbemex.dms.R.string.error_dis_title_reader, null as String?) // a reader error's message may be null
        idle()
        // A new dialog must appear even though the error carries no message.
        assertNotSame(before, ShadowDialog.getLatestDialog())
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun startsWithTheCameraAloneAsOnRecentAndroid() {
        // Only the camera is granted, so the screen asks for storage and gets the denial below.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val scan = Robolectric.buildActivity(ScanActivity::class.java).setup().get()
        denyRequestedPermissions(scan) // storage: always denied there
        // Denied storage does not close the screen.
        assertFalse(scan.isFinishing)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog // the detector started and checked its licence
        assertEquals(app.getString(R.string.error_dms_invalid_key), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }
}
