/*
 * Exercises the NFC flow under Robolectric against one local AlvalinServer shared by every test in
 * the class, with the SDK host pointed at it through a system property. Helpers set the NFC
 * hardware state, read the brand list back as grouped text, and open a brand's scan dialog by
 * tapping its row. They also wait for the NFCResultActivity start whose bundle each case checks.
 * Activity starts are taken from the application shadow, and each started() removes the start it
 * returns, so the order of taps and reads within a test matters.
 */
package com.lanlaria.ecotrac

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.nfc.tech.Ndef
import android.os.Bundle
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alvalin.common.register.BaasRegister
import com.alvalin.prosdk.network.bean.VerifyResult
import com.alvalin.prosdk.nfctools.AlvaLinNFCSDKTest
import com.google.gson.Gson
import com.lanlaria.ecotrac.adapter.SortAdapter
import com.lanlaria.ecotrac.entity.LocalNfcResult
import com.lanlaria.ecotrac.entity.SortModel
import com.lanlaria.ecotrac.net.bean.EventSub
import com.lanlaria.ecotrac.utils.NfcUtil
import com.lanlaria.ecotrac.utils.PinyinComparator
import com.lanlaria.ecotrac.utils.SpUtils
import com.lanlaria.ecotrac.view.GoodsDetailActivity
import com.lanlaria.ecotrac.view.HomeFragment
import com.lanlaria.ecotrac.view.MainActivity
import com.lanlaria.ecotrac.view.NFCBranchActivity
import com.lanlaria.ecotrac.view.NFCResultActivity
import com.lanlaria.ecotrac.view.NFCScanDialogFragment
import com.lanlaria.ecotrac.view.ReportActivity
import com.lanlaria.ecotrac.view.WebViewActivity
import chips.NtagChip
import org.greenrobot.eventbus.EventBus
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNfcAdapter
import server.AlvalinServer

/** A5 reading a tag from Home's NFC entry, A6 the result screen, and Home's NFC state. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AlvaLinNFCSDKTest.RealTagTechnology::class, AlvaLinNFCSDKTest.RealIsoDep::class])
class NfcTest {
    /**
     * The runner's application; its shadow records the activity starts that started() and
     * resultBundle read.
     */
    private val app = RuntimeEnvironment.getApplication()

    companion object {
        // Started before the first test of the class and stopped after the last.
        private lateinit var alvalin: AlvalinServer

        @BeforeClass @JvmStatic
        fun startAlvalin() {
            alvalin = AlvalinServer.start(0)
            // The host is built from port() because 0 was passed to start. stopAlvalin clears the
            // property again so it does not reach later test classes.
            System.setProperty("alvalin_sdk_host", "http://127.0.0.1:${alvalin.port()}")
        }

        @AfterClass @JvmStatic
        fun stopAlvalin() {
            alvalin.stop()
            System.clearProperty("alvalin_sdk_host")
        }
    }

    /**
     * Sets NFC in both places the platform answers from: the package feature and the adapter's
     * hardware flag. Only an existing adapter is told whether it is enabled, so with exists =
     * false the on flag is ignored.
     */
    private fun nfc(exists: Boolean, on: Boolean) {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, exists)
        ShadowNfcAdapter.setNfcHardwareExists(exists)
        if (exists) shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(on)
    }

    /**
     * Removes and returns the next queued activity start, or null when none is queued.
     */
    private fun started() = shadowOf(app).nextStartedActivity

    /** The list as its groups show it: "letter:name,name" per group. */
    private fun groups(list: RecyclerView): String {
        // The cast lets the test create and bind rows by hand through the adapter's generic type;
        // every row is built as view type 0.
        @Suppress("UNCHECKED_CAST") val outer = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Each outer row holds a nested RecyclerView whose SortAdapter lists one group, and its
        // first model's letters name the group. An empty group would fail at models[0]. Groups B
        // and G with one name each read "B:name G:name".
        return (0 until outer.itemCount).joinToString(" ") { i ->
            val row = outer.createViewHolder(list, 0).also { outer.bindViewHolder(it, i) }.itemView as RecyclerView
            val group = row.adapter as SortAdapter
            val models = (0 until group.itemCount).map { group.getItem(it) as SortModel }
            models[0].letters + ":" + models.joinToString(",") { it.branchName }
        }
    }

    private fun pick(branch: NFCBranchActivity, name: String): NFCScanDialogFragment {
        val list = branch.findViewById<RecyclerView>(R.id.nfcBranch)
        (list.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 0)
        list.layout(0, 0, list.width, list.height)
        idle()
        // Depth-first search for a TextView whose text equals the name exactly. The click goes to
        // the view three parents above that text, and the !! fails the test when no laid-out row
        // shows the name.
        fun find(v: View): View? = if (v is TextView && v.text == name) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        (find(list)!!.parent.parent.parent as View).performClick()
        idle()
        // Found by its simple class name used as the fragment tag. It must be showing before any
        // tag is offered.
        val dialog = branch.supportFragmentManager.findFragmentByTag(NFCScanDialogFragment::class.java.simpleName) as NFCScanDialogFragment
        assertTrue(dialog.dialog!!.isShowing)
        return dialog
    }

    private fun resultBundle(what: String): Bundle {
        // peekNextStartedActivity leaves the start queued, so started() on the next line still
        // gets it.
        waitFor(what) { shadowOf(app).peekNextStartedActivity() != null }
        val open = started()
        assertEquals(NFCResultActivity::class.java.name, open.component!!.className)
        // The !! fails the test when the result start carries no "bundle" extra.
        return open.getBundleExtra("bundle")!!
    }

    @Test
    fun a5BrandListThenSdkAndLocalTagsReachTheResult() {
        nfc(exists = true, on = true)
        // MainActivity is fully set up, so its Home fragment has a view to click.
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        // single throws unless exactly one HomeFragment is attached.
        val home = main.supportFragmentManager.fragments.single { it is HomeFragment }
        home.requireView().findViewById<View>(R.id.iv_nfc).performClick()
        val open = started()
        assertEquals(NFCBranchActivity::class.java.name, open.component!!.className)
        // The controller is kept so that the foreground-dispatch intent can later be handed to
        // this same activity with newIntent.
        val controller = Robolectric.buildActivity(NFCBranchActivity::class.java, open).setup()
        val branch = controller.get()
        val list = branch.findViewById<RecyclerView>(R.id.nfcBranch)

        // grouped by the initial of the pinyin or the Latin name; digits go under "#"
        assertEquals("#:7号酒庄 B:北岭农场,Birchwood Dairy G:果园优品,Greenacre Q:青禾 S:Sunmill T:Tidewater", groups(list))
        // Per the assertion, typing "guo" leaves only the group with 果园优品. Clearing the text
        // brings the full list back for the side-bar step.
        val search = branch.findViewById<EditText>(R.id.brachSearch)
        search.setText("guo")
        assertEquals("G:果园优品", groups(list))
        search.setText("")

        // the side bar jumps to the group of the touched letter
        val bar = branch.findViewById<View>(R.id.sideBar)
        // With 27 equal letter slots, 6.5/27 of the height is the middle of the seventh slot. On a
        // 540-pixel bar, y is 130, inside the 120 to 140 band.
        val y = bar.height * (6.5f / 27)  // "G", the 7th of A-Z and "#"
        val t = SystemClock.uptimeMillis()
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, y, 0))
        // A layout pass applies the scroll that the touch asked for before the first visible row
        // is read.
        list.layout(0, 0, list.width, list.height)
        // G is the third group, after # and B, hence position 2.
        assertEquals(2, (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())

        // an SDK brand: the scan dialog stays up through other events, the SDK verifies the chip
        val sdkDialog = pick(branch, "北岭农场")
        // An event of another type with empty data must leave the scan dialog up, as the next
        // lines check.
        EventBus.getDefault().post(EventSub<String>().apply { type = 2; data = "" })
        idle()
        assertTrue(sdkDialog.dialog!!.isShowing)
        // The tag is only offered once the SDK's registration has produced a token.
        waitFor("registration") { BaasRegister.get().token != null }
        // Provisioned from the server's own "ntag" record, whose vid is compared with the verdict
        // below.
        val chip = NtagChip.provision(alvalin.records().chip("ntag"))
        shadowOf(NfcAdapter.getDefaultAdapter(app)).dispatchTagDiscovered(chip.tag())
        // The verdict arrives as JSON under "data" in the result bundle and is parsed back into
        // VerifyResult.
        val verified = Gson().fromJson(resultBundle("the SDK's verdict").getString("data"), VerifyResult::class.java)
        assertEquals(1, verified.code)
        assertEquals(alvalin.records().chip("ntag").vid, alvalin.vidOfAccessToken(verified.vidAccessToken))
        // After the verdict, the scan dialog fragment no longer holds a dialog.
        assertNull(sdkDialog.dialog)

        // a local brand: the close button closes the dialog; a tag then arrives by foreground dispatch
        assertNull(pick(branch, "Birchwood Dairy").also { it.dialog!!.findViewById<View>(R.id.iv_close).performClick(); idle() }.dialog)
        // After the closed pick above, the brand is picked again and left open, so the local tag
        // has a dialog to land in.
        pick(branch, "Birchwood Dairy")
        val uid = byteArrayOf(0x04, 0x51, 0x22, 0x33, 0x44, 0x55, 0x66)
        val records = listOf("LOCAL", "C:vid:04512233445566", "company:88").map { NdefRecord.createTextRecord("en", it) }
        // Plain text records with the language "en", held by a tag built with the given uid.
        val tag = NtagChip.holding(uid, NdefMessage(records.toTypedArray())).tag()
        val dispatch = shadowOf(NfcAdapter.getDefaultAdapter(app))
        // The branch screen must be the activity that enabled foreground dispatch.
        assertSame(branch, dispatch.enabledActivity)
        // The message is read back through Ndef, which needs connect() first, so the extras hold
        // what the tag actually returns.
        val read = Ndef.get(tag).apply { connect() }.ndefMessage
        // Sending the dispatch PendingIntent with the tag extras queues an activity start, as a
        // discovered tag would.
        dispatch.intent.send(app, 0, Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
            .putExtra(NfcAdapter.EXTRA_TAG, tag).putExtra(NfcAdapter.EXTRA_ID, uid)
            .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, arrayOf(read)))
        // The queued start is delivered to the same branch activity through newIntent, the path
        // that foreground dispatch takes.
        controller.newIntent(started())
        val local = resultBundle("the local verdict")
        // A local verdict carries type "1" and the verify page url instead of SDK JSON.
        assertEquals("1", local.getString("type"))
        // The mid is the second record without its "C:vid:" prefix, and companyId is the third
        // without "company:". The token is whatever SpUtils holds, and this record form gives
        // apiLocal=1.
        assertEquals("https://verify.example/verify/?mid=04512233445566&language=en&token=${SpUtils.getToken()}&companyId=88&apiLocal=1",
            local.getString("url"))
    }

    /**
     * Builds the result screen with the bundle under "bundle", the same extra that resultBundle
     * reads from the branch screen's start.
     */
    private fun result(bundle: Bundle) =
        Robolectric.buildActivity(NFCResultActivity::class.java, Intent(app, NFCResultActivity::class.java).putExtra("bundle", bundle)).setup().get()

    @Test
    fun a6ResultShowsDetailOrOffersReportAndBack() {
        nfc(exists = true, on = true)
        val vid = "6c1d3a0f9e2b47c8a5d10e3f2b6a9c4d7e8f1a20"
        val genuine = VerifyResult(vid, "", 1).apply { vidAccessToken = "vt" }
        // The SDK case passes the serialized VerifyResult under "data".
        val sdk = result(Bundle().apply { putString("data", Gson().toJson(genuine)) })
        // A genuine result hides the report button.
        assertEquals(View.GONE, sdk.findViewById<View>(R.id.tv_jubao).visibility)
        // The main button opens the goods detail and closes the result screen.
        sdk.findViewById<View>(R.id.tv_btn).performClick()
        val detail = started()
        assertEquals(GoodsDetailActivity::class.java.name, detail.component!!.className)
        assertTrue(sdk.isFinishing)
        val web = Robolectric.buildActivity(GoodsDetailActivity::class.java, detail).setup().get()
        // The expected url puts 0x and 24 zeros before the 40-character vid, 64 hex digits in all,
        // followed by the access token, the language and the login token.
        assertEquals("https://v.vevids.com/?vid=0x000000000000000000000000$vid&vidAccessToken=vt&language=en&token=${SpUtils.getToken()}",
            shadowOf(web.findViewById<WebView>(R.id.webview)).lastLoadedUrl)

        val page = "https://verify.example/verify/?mid=04"
        // A local result with type "1" and a url opens that url in WebViewActivity instead.
        val local = result(Bundle().apply { putString("type", "1"); putString("url", page) })
        local.findViewById<View>(R.id.tv_btn).performClick()
        val opened = started()
        assertEquals(WebViewActivity::class.java.name, opened.component!!.className)
        assertEquals(page, opened.getBundleExtra("bundle")!!.getString("url"))

        // not genuine: report (the answer says whether photos are asked for) or go back to the brands
        for (bundle in listOf(Bundle().apply { putString("type", "1") }, Bundle().apply { putString("data", "") })) {
            // Two failures are checked: type "1" with no url, and empty SDK data. Both must show
            // the error text.
            val failed = result(bundle)
            assertEquals(app.getString(R.string.nfc_result_error), failed.findViewById<TextView>(R.id.tv_result).text.toString())
            // The report button asks first, and pressing the positive button starts
            // ReportActivity.
            failed.findViewById<View>(R.id.tv_jubao).performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
            val report = started()
            assertEquals(ReportActivity::class.java.name, report.component!!.className)
            // The report bundle's "data" flag must be true for both kinds of failure.
            assertTrue(report.getBundleExtra("bundle")!!.getBoolean("data"))
            failed.findViewById<View>(R.id.tv_btn).performClick()
            // The main button leads back to the brand list and closes the result screen.
            assertEquals(NFCBranchActivity::class.java.name, started().component!!.className)
            assertTrue(failed.isFinishing)
        }
    }

    @Test
    fun homeShowsTheNfcState() {
        // Without NFC hardware, the label says unsupported and tapping the icon starts nothing.
        nfc(exists = false, on = false)
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup()
        val home = controller.get().supportFragmentManager.fragments.single { it is HomeFragment }.requireView()
        fun state() = home.findViewById<TextView>(R.id.tv_nfc_start).text.toString()
        assertEquals(app.getString(R.string.nfc_nosupport), state())
        home.findViewById<View>(R.id.iv_nfc).performClick()
        assertNull(started())

        nfc(exists = true, on = false)
        // Pausing and resuming makes Home read the NFC state again after it was changed.
        controller.pause().resume()
        assertEquals(app.getString(R.string.Start_detecting_NFC_Tags), state())
        // With NFC present but off, the latest dialog asks to turn it on, and its positive button
        // opens the system NFC settings.
        val prompt = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.open_nfc), prompt.findViewById<TextView>(android.R.id.message)!!.text.toString())
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(Settings.ACTION_NFC_SETTINGS, started().action)

        nfc(exists = true, on = true)
        controller.pause().resume()
        // With NFC on, the label asks for a tag.
        assertEquals(app.getString(R.string.tag_nfc), state())
    }

    @Test
    fun localTagTextIsReadWithoutItsLanguageCode() {
        nfc(exists = true, on = true)
        Robolectric.buildActivity(NFCBranchActivity::class.java, Intent(app, NFCBranchActivity::class.java)).setup()
        val uid = byteArrayOf(0x04, 0x51, 0x22, 0x33, 0x44, 0x55, 0x66)
        // Unlike the A5 tag, these texts have no "C:vid:" or "company:" prefix, and the expected
        // url reports apiLocal=2 instead of 1.
        val records = listOf("LOCAL", "04512233445566", "88").map { NdefRecord.createTextRecord("en", it) }
        val tag = NtagChip.holding(uid, NdefMessage(records.toTypedArray())).tag()
        // processIntent is called directly with the tag and its read-back message, and without an
        // EXTRA_ID.
        NfcUtil.processIntent(Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag)
            .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, arrayOf(Ndef.get(tag).apply { connect() }.ndefMessage)))
        // The text records' language code must not leak into the url: mid and companyId hold the
        // bare texts.
        assertEquals("https://verify.example/verify/?mid=04512233445566&language=en&token=${SpUtils.getToken()}&companyId=88&apiLocal=2",
            resultBundle("the local verdict").getString("url"))
    }

    @Test
    fun equalLettersKeepTheirOrder() {
        // Both models share the letter "#", so only the comparator's handling of equal letters can
        // decide their order.
        val models = listOf("7号酒庄", "9号酒庄").map { SortModel().apply { letters = "#"; branchName = it } }
        // sortedWith is stable, so this order survives when the comparator ranks the two as equal.
        assertEquals(listOf("7号酒庄", "9号酒庄"), models.sortedWith(PinyinComparator()).map { it.branchName })
    }

    @Test
    fun localTagWithoutACompanyRecordOpensTheResult() {
        nfc(exists = true, on = true)
        val branch = Robolectric.buildActivity(NFCBranchActivity::class.java, Intent(app, NFCBranchActivity::class.java)).setup()
        // A type-6 event whose LOCAL result has no "company:" record. The url must still be built,
        // with an empty companyId.
        EventBus.getDefault().post(EventSub<LocalNfcResult>().apply { type = 6; data = LocalNfcResult("04512233445566", listOf("LOCAL", "C:vid:04512233445566")) })
        assertEquals("https://verify.example/verify/?mid=04512233445566&language=en&token=${SpUtils.getToken()}&companyId=&apiLocal=1",
            resultBundle("the local verdict").getString("url"))
        // Destroyed at the end, unlike the activities that the other tests in this class build.
        branch.destroy()
    }
}
