/*
 * Tests the plain scan screen by handing ZXing-encoded preview frames directly to its
 * ScanSurfaceView instead of a camera. frame draws a QR code into the luminance plane of an NV21
 * buffer. scan feeds in one frame, waits past the screen's throttle and returns whatever the
 * screen started, or null. The first test opens the screen from Home and checks a URL, plain text
 * and an empty frame; the second grants only the camera permission.
 */
package com.lanlaria.ecotrac

import android.Manifest
import android.content.Intent
import android.hardware.Camera
import android.view.View
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.lanlaria.ecotrac.view.DefaultScanActivity
import com.lanlaria.ecotrac.view.HomeFragment
import com.lanlaria.ecotrac.view.MainActivity
import com.lanlaria.ecotrac.view.WebViewActivity
import com.google.zxing.client.android.view.ScanSurfaceView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera

/** A4: the plain QR/barcode scan from Home, on preview frames handed to ZXing. */
@RunWith(RobolectricTestRunner::class)
class DefaultScanTest {
    private val app = RuntimeEnvironment.getApplication()

    /** A 640x480 NV21 preview frame whose luminance holds the QR code of text (none for null). */
    private fun frame(text: String?): ByteArray {
        // 640 x 480 luminance bytes plus half as many chroma bytes, 460800 bytes in all, with 128
        // as neutral chroma.
        val frame = ByteArray(640 * 480 * 3 / 2) { 128.toByte() }
        // The whole luminance plane is set to white as the background.
        for (i in 0 until 640 * 480) frame[i] = 255.toByte()
        if (text != null) {
            val m = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300)
            // The 300 x 300 code is centred, since (640 - 300) / 2 = 170 and (480 - 300) / 2 = 90.
            // Module (0, 0) therefore lands at index 90 * 640 + 170 = 57770, and dark modules are
            // set to black.
            for (y in 0 until 300) for (x in 0 until 300) if (m[x, y]) frame[(y + 90) * 640 + x + 170] = 0
        }
        return frame
    }

    private fun scan(activity: DefaultScanActivity, text: String?): Intent? {
        val view = activity.findViewById<ScanSurfaceView>(R.id.scan_surface_view)
        view.restartScan()
        // The frame is handed over with a null camera.
        view.onPreviewFrame(frame(text), null)
        idle()
        Thread.sleep(700) // the screen opens the result through a 500 ms throttle
        idle()
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun scanFromHomeOpensUrlOrTextAndIgnoresEmptyFrames() {
        // A camera entry must exist for the scan screen to find one.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo())
        shadowOf(app).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
        )
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        val home = main.supportFragmentManager.fragments.single { it is HomeFragment }
        home.requireView().findViewById<View>(R.id.ll_default_qr).performClick()
        idle()
        val open = shadowOf(main).nextStartedActivity
        assertEquals(DefaultScanActivity::class.java.name, open.component!!.className)
        val scan = Robolectric.buildActivity(DefaultScanActivity::class.java, open).setup().get()

        // A frame without a code starts nothing.
        assertNull(scan(scan, null))

        // A URL opens WebViewActivity with that URL and the commodity-details title. Plain text
        // uses the same bundle keys with the look-details title.
        val web = scan(scan, "http://127.0.0.1:8080/p/tea")!!
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertEquals("http://127.0.0.1:8080/p/tea", web.getBundleExtra("bundle")!!.getString("url"))
        assertEquals(app.getString(R.string.commodity_details), web.getBundleExtra("bundle")!!.getString("title"))

        val text = scan(scan, "Batch 42, best before 2027")!!.getBundleExtra("bundle")!!
        assertEquals("Batch 42, best before 2027", text.getString("url"))
        assertEquals(app.getString(R.string.look_details), text.getString("title"))
    }

    @Test
    fun scansWithTheCameraAloneAsOnRecentAndroid() {
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo())
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val activity = Robolectric.buildActivity(DefaultScanActivity::class.java).setup().get()
        denyRequestedPermissions(activity) // storage: always denied there
        assertFalse(activity.isFinishing)
        // With storage access denied, the screen stays open and still opens a scanned URL.
        assertEquals(WebViewActivity::class.java.name, scan(activity, "http://127.0.0.1:8080/p/tea")!!.component!!.className)
    }
}
