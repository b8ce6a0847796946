package com.lanlaria.ecotrac

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import android.app.AlertDialog
import com.lanlaria.ecotrac.view.HomeFragment
import com.lanlaria.ecotrac.view.MainActivity
import com.lanlaria.ecotrac.view.ScanActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A3: the detector scan screen, opened from Home, stops at the licence check. */
@RunWith(RobolectricTestRunner::class)
class ScanTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun scanFromHomeShowsLicenceErrorAndConfirmCloses() {
        shadowOf(app).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
        )
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        val home = main.supportFragmentManager.fragments.single { it is HomeFragment }
        home.requireView().findViewById<View>(R.id.ll_qr).performClick()
        idle()
        val open = shadowOf(main).nextStartedActivity
        assertEquals(ScanActivity::class.java.name, open.component!!.className)

        val scan = Robolectric.buildActivity(ScanActivity::class.java, open).setup().get()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals(app.getString(R.string.error_dms_invalid_key), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(scan.isFinishing)
    }
}
