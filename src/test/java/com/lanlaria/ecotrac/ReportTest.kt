/*
 * Drives the report screen under Robolectric, always entering ReportActivity the way a user does,
 * through openReport. openReport clicks the report link on the failed NFC result screen, answers
 * the logo dialog, and builds the activity from the intent that screen started. The tests then
 * check that text is required and that a logged-out user is sent to login. They also pick images
 * from the gallery and the camera up to the three-photo limit, send the report with those photos
 * to the shared test server, and turn a picked content Uri into a file path. Login state lives in
 * SpUtils preferences that survive between tests, so each test sets it before opening the screen.
 * What the server stored is read back as a JSON array.
 */
package com.lanlaria.ecotrac

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.lanlaria.ecotrac.adapter.PicSelectAdapter
import com.lanlaria.ecotrac.utils.BitmapUtils
import com.lanlaria.ecotrac.utils.SpUtils
import com.lanlaria.ecotrac.view.NFCResultActivity
import com.lanlaria.ecotrac.view.QuickLoginActivity
import com.lanlaria.ecotrac.view.ReportActivity
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.fakes.RoboCursor
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** A8 report, from the failed NFC result screen: text required, up to three photos, uploaded, then stored. */
@RunWith(RobolectricTestRunner::class)
class ReportTest {
    /**
     * The Robolectric application, used here to build intents, read strings, grant permissions and
     * write the sample photo into its files directory.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** The NFC result screen of a failed check; its report link, then the answer to "does it show the logo?". */
    private fun openReport(logoShown: Boolean): ReportActivity {
        // The result screen reads its extras from a nested Bundle under "bundle"; type "1" opens
        // it in the failed state, which has the report link.
        val bundle = Bundle().apply { putString("type", "1") }
        val result = Robolectric.buildActivity(NFCResultActivity::class.java, Intent(app, NFCResultActivity::class.java).putExtra("bundle", bundle)).setup().get()
        result.findViewById<View>(R.id.tv_jubao).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(if (logoShown) DialogInterface.BUTTON_POSITIVE else DialogInterface.BUTTON_NEGATIVE).performClick()
        // Runs the dialog's click handling on the main looper, so the report screen's intent has
        // been started before nextStartedActivity reads it.
        idle()
        // nextStartedActivity removes the intent from the queue, so each call of openReport builds
        // exactly one report screen; the logo answer changes what this screen shows, as the first
        // test checks on the camera button.
        return Robolectric.buildActivity(ReportActivity::class.java, shadowOf(result).nextStartedActivity).setup().get()
    }

    /**
     * performClick's Boolean is returned but unused; callers only look at toasts, started
     * activities and the server afterwards.
     */
    private fun commit(report: ReportActivity) = report.findViewById<View>(R.id.tv_commit).performClick()

    /**
     * Order matters: with empty text the first commit stops at the report_hint toast, and only
     * after text is entered does the login check run.
     */
    @Test
    fun textIsRequiredAndWithoutLoginItGoesToLogin() {
        SpUtils.saveToken("")  // logged out: SpUtils keeps one SharedPreferences for the JVM, so an earlier login would remain
        val report = openReport(false)
        // Answering "no" to the logo question hides the camera button, so only the gallery remains
        // as a source.
        assertEquals(View.GONE, report.findViewById<View>(R.id.cameraL).visibility)
        commit(report)
        assertEquals(app.getString(R.string.report_hint), ShadowToast.getTextOfLatestToast())
        report.findViewById<EditText>(R.id.reportContent).setText("Counterfeit seen at the market")
        commit(report)
        assertEquals(app.getString(R.string.sign_in_now), ShadowToast.getTextOfLatestToast())
        // component!! fails the test if the started intent is implicit rather than aimed at
        // QuickLoginActivity.
        assertEquals(QuickLoginActivity::class.java.name, shadowOf(report).nextStartedActivity.component!!.className)
        // server.reports() is the stored reports as a JSON string; the substring check shows the
        // text was never posted.
        assertFalse(server.reports().contains("Counterfeit seen at the market"))
    }

    @Test
    fun photosFromGalleryAndCameraAreUploadedWithTheReport() {
        // A fresh user with a token in SpUtils, so commit goes on to upload instead of redirecting
        // to login.
        signIn()
        // Granted up front, so the gallery and camera clicks start their pickers without a
        // permission request in between.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val report = openReport(true)
        val photo = File(app.filesDir, "gallery.jpg")
        // A real 40x30 JPEG on disk, so each picked photo has bytes to upload and a path that
        // exists.
        photo.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }

        // Two gallery picks of the same file plus one camera shot make three photos, the limit
        // checked below.
        for (i in 1..2) {
            report.findViewById<View>(R.id.tukuL).performClick()
            // receiveResult needs the exact intent started for result, so the request code matches
            // the one the activity waits for.
            shadowOf(report).receiveResult(shadowOf(report).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        }
        report.findViewById<View>(R.id.cameraL).performClick()
        val capture = shadowOf(report).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        // The camera writes to the Uri in EXTRA_OUTPUT; !! fails the test if the screen did not
        // supply one.
        val output = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        photo.copyTo(File(output.path!!.removePrefix("/root_path")))  // the camera app writes where provider_paths' root-path maps it
        // The result intent is null because the photo is read from the output file, not from
        // returned data.
        shadowOf(report).receiveResult(capture, Activity.RESULT_OK, null)

        val pictures = report.findViewById<RecyclerView>(R.id.picRecyclers)!!.adapter as PicSelectAdapter
        // 2 gallery picks + 1 camera shot = 3 adapter items.
        assertEquals(3, pictures.itemCount)
        // Item 2 is the camera photo, held as a path to a file that must exist on disk.
        assertTrue(File(pictures.getItem(2)!!).isFile)
        report.findViewById<View>(R.id.tukuL).performClick()
        // A fourth pick is refused with the max_pic toast instead of opening the gallery.
        assertEquals(app.getString(R.string.max_pic), ShadowToast.getTextOfLatestToast())

        report.findViewById<EditText>(R.id.reportContent).setText("The logo is missing")
        commit(report)
        // The upload answers on another thread, so waitFor keeps the main looper running until the
        // screen finishes, for up to 10 seconds.
        waitFor("the report sent") { report.isFinishing }
        assertEquals(app.getString(R.string.report_success), ShadowToast.getTextOfLatestToast())
        // Reports by other tests share the server, so the match is on this test's unique
        // adviceNote; single fails on zero or several matches.
        val stored = JSONArray(server.reports()).let { all -> (0 until all.length()).map { all.getJSONObject(it) } }
            .single { it.getString("adviceNote") == "The logo is missing" }
        assertTrue(stored.getBoolean("isReport"))
        val urls = stored.getJSONArray("photoURLS")
        // All three photos were uploaded and their URLs stored with the report.
        assertEquals(3, urls.length())
        for (i in 0 until urls.length()) {
            // Fetching each stored URL with status 200 shows the photo is actually served, not
            // just listed.
            OkHttpClient().newCall(Request.Builder().url(urls.getString(i)).build()).execute().use { assertEquals(200, it.code) }
        }
    }

    /**
     * Calls BitmapUtils directly on a registered cursor, with no activity involved.
     */
    @Test
    fun aPickedImagePathClosesItsQuery() {
        val uri = Uri.parse("content://com.example.gallery/images/42")
        // One row with only the DATA column, holding the path the lookup should return.
        val cursor = RoboCursor().apply { setColumnNames(listOf(MediaStore.Images.ImageColumns.DATA)); setResults(arrayOf(arrayOf("/sdcard/DCIM/42.jpg"))) }
        // The shadow resolver answers queries for this exact Uri with this cursor.
        shadowOf(app.contentResolver).setCursor(uri, cursor)
        assertEquals("/sdcard/DCIM/42.jpg", BitmapUtils.getRealFilePath(app, uri))
        // The lookup must close the cursor after reading the path.
        assertTrue(cursor.isClosed)
    }

    /** A photo app's provider that gives no file path: no DATA column, or a null one. */
    class NoPathProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor =
            if (uri.lastPathSegment == "1") MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf("a.jpg")) }
            else MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, MediaStore.Images.Media.DATA)).apply { addRow(arrayOf("b.jpg", null)) }
        /**
         * Reports an image type for every Uri, so the pick is handled as a photo.
         */
        override fun getType(uri: Uri) = "image/jpeg"
        /**
         * The write operations change nothing; the tests only query.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun galleryPickWithoutAFilePathAddsNoPhoto() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Registers the provider under the authority used by the Uris picked below.
        Robolectric.buildContentProvider(NoPathProvider::class.java).create("photos.example")
        val report = openReport(true)
        // n = 1 covers the missing DATA column and n = 2 the null one.
        for (n in 1..2) {
            report.findViewById<View>(R.id.tukuL).performClick()
            shadowOf(report).receiveResult(shadowOf(report).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://photos.example/$n")))
        }
        // Neither pick yields a path, so no photo is added and the list stays empty.
        assertEquals(0, report.findViewById<RecyclerView>(R.id.picRecyclers)!!.adapter!!.itemCount)
    }
}
