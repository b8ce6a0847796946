/*
 * Logs in against the local server the way the app stores a login, then drives the Mine tab and
 * the profile, account and binding screens through clicks and dialogs. Accounts are made over HTTP
 * with call() and api(): an SMS code, registration and login. The token and user id are saved in
 * SpUtils before any screen is built, so the screens built afterwards find them. Screens are built
 * with start() or next(), which record each controller so that close() destroys them. waitFor
 * conditions then watch the screens, or info() on the server, until the server's answers have
 * landed.
 */
package com.lanlaria.ecotrac

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.core.os.bundleOf
import com.alipay.sdk.app.AlipayAuthActivity
import com.lanlaria.ecotrac.entity.UserInfo
import com.lanlaria.ecotrac.utils.SpUtils
import com.lanlaria.ecotrac.view.MainActivity
import com.lanlaria.ecotrac.view.MineFragment
import com.lanlaria.ecotrac.view.MineFragmentHandler
import com.lanlaria.ecotrac.view.ModifyAccountActivity
import com.lanlaria.ecotrac.view.PersonalInformationActivity
import com.lanlaria.ecotrac.view.PersonalProfileActivity
import com.lanlaria.ecotrac.widget.CommonBasePop
import com.lanlaria.ecotrac.widget.LoadingDialog
import com.tencent.tauth.AuthActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import javax.imageio.ImageIO
import kotlin.random.Random

/** A18-A21, A24-A27: the Mine tab, profile editing, account and security, bindings, logged in against the server. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Controllers of every activity built through start(), destroyed after each test.
     */
    private val started = mutableListOf<ActivityController<*>>()

    /**
     * Credentials of a registered account, kept for direct server calls through info() and api().
     */
    private class Account(val userName: String, val userId: String, val token: String)

    /** POSTs form or JSON text (GETs when null) to the server. */
    private fun call(path: String, body: String? = null): String {
        val c = URL("http://127.0.0.1:${server.port()}/$path").openConnection() as HttpURLConnection
        if (body != null) {
            c.doOutput = true
            // A body starting with "{" is sent as JSON and anything else as a form; a null body
            // leaves the connection a GET.
            c.setRequestProperty("Content-Type", if (body.startsWith("{")) "application/json" else "application/x-www-form-urlencoded")
            c.outputStream.use { it.write(body.toByteArray()) }
        }
        // HttpURLConnection throws on an error status when the input stream is opened, so a failed
        // call fails the test.
        return c.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
    }

    /**
     * Every api name sits under the UserInfoService path, and the reply must parse as a JSON
     * object.
     */
    private fun api(name: String, body: String? = null) = JSONObject(call("api/services/app/UserInfoService/$name", body))

    /** Registers an account by phone code and logs it in as the app's login does (SpUtils). */
    private fun loggedIn(userName: String = "u" + Random.nextInt(100000, 999999)): Account {
        // 139 plus eight random digits gives an 11-digit number such as 13912345678, so accounts
        // made in one run rarely share a phone.
        val phone = "139" + Random.nextInt(10000000, 99999999)
        api("sendSms", "mobileNo=$phone&Type=register")
        // The code sent by SMS is read back through the server's stub/lastCode endpoint.
        val code = call("stub/lastCode?to=$phone")
        api("Register", """{"userName":"$userName","phoneNumber":"$phone","smsVerifyNo":"$code","password":"abc123"}""")
        val login = api("loginVerify", """{"userName":"$userName","password":"abc123"}""").getJSONObject("result")
        // Saved in SpUtils as the app's own login does, so screens built later start logged in.
        SpUtils.saveToken(login.getString("userToken"))
        SpUtils.saveUserId(login.getString("userId"))
        return Account(userName, login.getString("userId"), login.getString("userToken"))
    }

    /**
     * optJSONObject gives null when "result" is absent or not an object; the logout and
     * deactivation checks rely on that null.
     */
    private fun info(a: Account) = api("GetUserInfo?userId=${a.userId}&tocken=${a.token}").optJSONObject("result")

    private fun <T : Activity> start(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
        Robolectric.buildActivity(cls, intent).setup().also { started += it }.get()

    /** Starts the activity the screen asked for, with the Intent it built. */
    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        // nextStartedActivity removes the start, so each start can be followed only once.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return start(cls, intent)
    }

    /** The main screen on its Mine tab. */
    private fun mine() = start(MainActivity::class.java).apply {
        findViewById<View>(R.id.rb_mine).performClick()
        idle()
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    /**
     * null when no toast has been shown since the last reset.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /** Types into the latest dialog's field and confirms. */
    private fun confirm(field: Int, value: String): Dialog = dialog().apply {
        findViewById<EditText>(field).setText(value)
        findViewById<View>(R.id.tv_confirm).performClick()
        idle()
    }

    /**
     * Depth first, returning the first view of the class, with a parent checked before its
     * children.
     */
    private fun <T : View> find(v: View, cls: Class<T>): T? =
        if (cls.isInstance(v)) cls.cast(v) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), cls) } }

    /** Picks on the latest picker dialog (the stand-in's wheels) and presses its submit button. */
    private fun <T : View> pick(cls: Class<T>, choose: (T) -> Unit) = dialog().run {
        choose(find(window!!.decorView, cls)!!)
        findViewById<View>(R.id.btnSubmit).performClick()
        idle()
    }

    /**
     * Destroys every controller that start() recorded, in the order they were built.
     */
    @After
    fun close() = started.forEach { it.destroy() } // they stay registered on the EventBus otherwise

    @Test
    fun mineShowsProfileAndLogsOutAfterConfirming() {
        val a = loggedIn()
        // The WeChat binding is made on the server before the screen opens, so the loaded profile
        // shows it as bound.
        api("wxBinding", "uId=union-${a.userId}&tocken=${a.token}")
        val main = mine()
        // The login button hides once the loaded profile is shown.
        waitFor("the profile") { main.findViewById<View>(R.id.btn_login).visibility == View.GONE }
        assertEquals(app.getString(R.string.nickname_is_empty), text(main, R.id.tv_nickname)) // not set on a new account
        assertEquals(app.getString(R.string.personal_introduction_is_empty), text(main, R.id.tv_intro))
        assertEquals(app.getString(R.string.bound), text(main, R.id.tv_wechat_bind_status))
        assertEquals(app.getString(R.string.unbound), text(main, R.id.tv_alipay_bind_status))

        main.findViewById<View>(R.id.tv_logout).performClick()
        idle()
        // The confirm pop is a fragment in MineFragment's child manager, tagged with its simple
        // class name.
        val pop = main.supportFragmentManager.fragments.filterIsInstance<MineFragment>().single()
            .childFragmentManager.findFragmentByTag(CommonBasePop::class.java.simpleName) as CommonBasePop
        assertEquals(app.getString(R.string.are_you_sure_to_log_out), pop.dialog!!.findViewById<TextView>(R.id.msg).text.toString())
        pop.dialog!!.findViewById<View>(R.id.sureBtn).performClick()
        // Logged out means the saved token is empty and the login button is back.
        waitFor("the logout") { SpUtils.getToken().isEmpty() && main.findViewById<View>(R.id.btn_login).visibility == View.VISIBLE }
        // The old token no longer gets the user's info from the server.
        assertEquals(null, info(a))
    }

    @Test
    fun invalidTokenLogsOut() {
        // A token the server does not know; loading the Mine tab must clear it.
        SpUtils.saveToken("not-a-token")
        SpUtils.saveUserId("1")
        val main = mine()
        waitFor("the logout") { SpUtils.getToken().isEmpty() }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.btn_login).visibility)
    }

    @Test
    fun personalInformationSavesEachFieldAndShowsItAfterReload() {
        val a = loggedIn()
        val info = start(PersonalInformationActivity::class.java)
        // A new account shows 0CM, which marks the profile as loaded before editing starts.
        waitFor("the profile") { text(info, R.id.tv_height) == "0CM" }

        info.findViewById<View>(R.id.ll_nickname).performClick()
        confirm(R.id.et_nickname, "Neo")
        waitFor("the nickname") { text(info, R.id.tv_nickname) == "Neo" }
        info.findViewById<View>(R.id.ll_gender).performClick()
        // Per the next check, wheel value 1 shows as female.
        pick(NumberPicker::class.java) { it.value = 1 }
        waitFor("the sex") { text(info, R.id.tv_sex) == app.getString(R.string.female) }
        info.findViewById<View>(R.id.ll_birthday).performClick()
        // DatePicker months count from 0, so month 2 shows as March: 1990-03-05.
        pick(DatePicker::class.java) { it.updateDate(1990, 2, 5) }
        waitFor("the birthday") { text(info, R.id.tv_birthday) == "1990-03-05" }
        info.findViewById<View>(R.id.ll_height).performClick()
        confirm(R.id.et_height, "180")
        waitFor("the height") { text(info, R.id.tv_height) == "180CM" }
        info.findViewById<View>(R.id.ll_weight).performClick()
        confirm(R.id.et_weight, "70")
        waitFor("the weight") { text(info, R.id.tv_weight) == "70KG" }
        info.findViewById<View>(R.id.ll_income_status).performClick()
        // On the income wheel, value 2 shows as f_10000.
        pick(NumberPicker::class.java) { it.value = 2 }
        waitFor("the income") { text(info, R.id.tv_income_status) == app.getString(R.string.f_10000) }

        // The avatar: a picked PNG, scaled, uploaded, and its url saved.
        val png = File(app.cacheDir, "avatar.png").apply { ImageIO.write(BufferedImage(1200, 900, BufferedImage.TYPE_INT_RGB), "png", this) }
        // Granted before the click that opens the chooser.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        info.findViewById<View>(R.id.ll_avatar).performClick()
        idle()
        val picker = shadowOf(info).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.action)
        // The chooser's answer is fed back as RESULT_OK with a file uri pointing at the PNG.
        shadowOf(info).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        waitFor("the avatar upload") { info(a)!!.optString("avatar").contains("/uploads/") }
        // The stored image is 300 pixels wide, a quarter of the 1200 picked.
        assertEquals(300, ImageIO.read(URL(info(a)!!.getString("avatar"))).width)
    }

    @Test
    fun personalProfileSavesTheIntroduction() {
        val a = loggedIn()
        val info = start(PersonalInformationActivity::class.java)
        waitFor("the profile") { text(info, R.id.tv_height) == "0CM" }
        info.findViewById<View>(R.id.ll_personal_profile).performClick()
        // next() checks that the profile row started PersonalProfileActivity and builds it with
        // that intent.
        val profile = next(info, PersonalProfileActivity::class.java)
        profile.findViewById<EditText>(R.id.inputProfile).setText("I check products")
        profile.findViewById<View>(R.id.save).performClick()
        // The screen finishing marks the save as done.
        waitFor("the save") { profile.isFinishing }
        assertEquals(app.getString(R.string.toast_save_success), toast())
        assertEquals("I check products", info(a)!!.getString("selfIntroduction"))
    }

    @Test
    fun modifyAccountChangesNamePasswordPhoneEmailAndDeactivateLogsOutEverywhere() {
        val a = loggedIn()
        val main = mine()
        val info = start(PersonalInformationActivity::class.java)
        /** Opens account and security with the profile the screen last loaded, once it is as wanted. */
        fun modify(loaded: (UserInfo) -> Boolean = { true }): ModifyAccountActivity {
            // Each try clicks modifyProfile again and takes the intent that click started, until
            // that intent's UserInfo passes loaded. The last intent then builds
            // ModifyAccountActivity, so the screen opens with the profile wanted.
            var intent = Intent()
            waitFor("the loaded profile") {
                info.findViewById<View>(R.id.modifyProfile).performClick()
                intent = shadowOf(info).nextStartedActivity
                (intent.getBundleExtra("bundle")!!.getSerializable("data") as UserInfo?)?.let(loaded) == true
            }
            return start(ModifyAccountActivity::class.java, intent)
        }
        // Opens account and security, edits one row through its dialog, and waits for the screen
        // to close with the given success toast.
        fun change(row: Int, field: Int, value: String, done: Int) {
            val m = modify()
            m.findViewById<View>(row).performClick()
            confirm(field, value)
            waitFor("the change to $value") { m.isFinishing }
            assertEquals(app.getString(done), toast())
        }
        val name = "n" + a.userName
        change(R.id.ll_username, R.id.et_nickname, name, R.string.change_username_success)
        // The new name counts only once a reloaded profile carries it.
        assertEquals(name, text(modify { it.userName == name }, R.id.user_name))
        change(R.id.ll_pwd, R.id.et_pwd, "xyz789", R.string.change_pwd_success)
        change(R.id.ll_phone, R.id.et_phone, "13800138000", R.string.change_phone_success)
        change(R.id.ll_emailt, R.id.et_email, "$name@example.com", R.string.change_email_success)
        // A login with the new name and password shows that both changes reached the server.
        assertEquals(true, api("loginVerify", """{"userName":"$name","password":"xyz789"}""").getJSONObject("result").getBoolean("loginSuccess"))
        assertEquals("13800138000", info(a)!!.getString("phone"))
        assertEquals("$name@example.com", info(a)!!.getString("email"))

        val m = modify()
        // Deactivation asks first; confirming must close both screens and clear the token.
        m.findViewById<View>(R.id.logoutL).performClick()
        dialog().findViewById<View>(R.id.tv_confirm).performClick()
        waitFor("the deactivation") { m.isFinishing && info.isFinishing && SpUtils.getToken().isEmpty() }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.btn_login).visibility)
        // The deactivated account can no longer log in.
        assertEquals(false, api("loginVerify", """{"userName":"$name","password":"xyz789"}""").getJSONObject("result").getBoolean("loginSuccess"))
    }

    @Test
    fun editsBreakingARuleAreRefusedWithTheirMessage() {
        // other is registered first so that its name is taken. a is logged in last, so SpUtils
        // holds a's token.
        val other = loggedIn()
        val a = loggedIn()
        val info = start(PersonalInformationActivity::class.java)
        waitFor("the profile") { text(info, R.id.tv_height) == "0CM" }
        info.findViewById<View>(R.id.ll_nickname).performClick()
        // Seven77 is refused: the dialog stays, the too-long toast shows and the server's nickname
        // stays null.
        assertTrue(confirm(R.id.et_nickname, "Seven77").isShowing)
        assertEquals(app.getString(R.string.input_nickname_toolong), toast())
        assertTrue(info(a)!!.isNull("nickname"))

        info.findViewById<View>(R.id.modifyProfile).performClick()
        val m = next(info, ModifyAccountActivity::class.java)
        m.findViewById<View>(R.id.ll_pwd).performClick()
        // abc123 is refused with the small-password toast, and the dialog stays up.
        assertTrue(confirm(R.id.et_pwd, "abc123").isShowing)
        assertEquals(app.getString(R.string.please_enter_password_small), toast())
        m.findViewById<View>(R.id.ll_username).performClick()
        // Taking other's name reaches the server, whose message becomes the toast, and the screen
        // stays open.
        confirm(R.id.et_nickname, other.userName)
        waitFor("the server's answer") { toast() == "user name already taken" }
        assertFalse(m.isFinishing)
    }

    @Test
    fun bindAndUnbindWechatAlipayAndQq() {
        val a = loggedIn()
        val main = mine()
        // A QQ status of unbound marks the profile as loaded.
        waitFor("the profile") { text(main, R.id.tv_qq_bind_status) == app.getString(R.string.unbound) }
        // Each unbind clicks the bound row, confirms, and waits for both the toast and the unbound
        // status.
        fun unbind(row: Int, status: Int, done: Int) {
            main.findViewById<View>(row).performClick()
            dialog().findViewById<View>(R.id.tv_confirm).performClick()
            waitFor("the unbinding") { toast() == app.getString(done) && text(main, status) == app.getString(R.string.unbound) }
        }

        // QQ: the login opens the QQ sign-in page, whose answer comes back through onActivityResult.
        main.findViewById<View>(R.id.cl_bind_qq).performClick()
        // The QQ sign-in start is built as an activity, and that page's result code and intent are
        // handed back to main as the answer.
        val request = shadowOf(main).nextStartedActivity
        val page = start(AuthActivity::class.java, request)
        shadowOf(main).receiveResult(request, shadowOf(page).resultCode, shadowOf(page).resultIntent)
        waitFor("the QQ binding") { text(main, R.id.tv_qq_bind_status) == app.getString(R.string.bound) }
        assertEquals(app.getString(R.string.qq_binding_success), toast())
        unbind(R.id.cl_bind_qq, R.id.tv_qq_bind_status, R.string.qq_unbinding_success)

        // Alipay: the auth task opens Alipay's page (the stand-in), whose answer reaches the callback.
        main.findViewById<View>(R.id.cl_bind_alipay).performClick()
        // Building the Alipay page is the only step; the wait below watches for its answer to show
        // as bound.
        start(AlipayAuthActivity::class.java, shadowOf(main).nextStartedActivity)
        waitFor("the Alipay binding") { text(main, R.id.tv_alipay_bind_status) == app.getString(R.string.bound) }
        assertEquals(app.getString(R.string.alipay_binding_success), toast())
        unbind(R.id.cl_bind_alipay, R.id.tv_alipay_bind_status, R.string.alipay_unbinding_success)

        // WeChat: the binding opens WeChat's page (the stand-in), whose reply reaches WXEntryActivity.
        main.findViewById<View>(R.id.cl_bind_wechat).performClick()
        // The WeChat start is queued on the application rather than on main, and it is answered as
        // confirmed.
        answerWechat(shadowOf(app).nextStartedActivity, confirm = true)
        waitFor("the WeChat binding") { text(main, R.id.tv_wechat_bind_status) == app.getString(R.string.bound) }
        assertEquals(app.getString(R.string.wx_binding_success), toast())
        unbind(R.id.cl_bind_wechat, R.id.tv_wechat_bind_status, R.string.wx_unbinding_success)
    }

    @Test
    fun otherPlatformsShowTheMessageTheCodeGives() {
        val main = mine()
        for (id in listOf(R.id.cl_bind_facebook, R.id.cl_bind_google, R.id.cl_bind_linedIn, R.id.cl_bind_twitter, R.id.cl_bind_apple)) {
            // Resetting makes each check read the toast of its own click.
            ShadowToast.reset()
            main.findViewById<View>(id).performClick()
            // No login is made here; each of these rows must give the same toast.
            assertEquals("function building...", toast())
        }
    }

    @Test
    fun wechatAnswerWithoutUnionidLeavesNoLoadingShown() {
        loggedIn()
        val main = mine()
        waitFor("the profile") { text(main, R.id.tv_qq_bind_status) == app.getString(R.string.unbound) }
        // single throws unless exactly one MineFragment is attached.
        val mine = main.supportFragmentManager.fragments.single { it is MineFragment } as MineFragment
        // A what = 1 message whose result has an access token and an openid but no unionid, handed
        // straight to the handler.
        MineFragmentHandler(mine).handleMessage(Message.obtain().apply { what = 1; data = bundleOf("result" to """{"access_token":"t","openid":"o1"}""") })
        idle()
        // Checks every dialog shown so far for a LoadingDialog that is still showing.
        assertFalse(ShadowDialog.getShownDialogs().any { it is LoadingDialog && it.isShowing })
    }

    @Test
    fun avatarPickedWithoutAFilePathLeavesTheScreenOpen() {
        loggedIn()
        val info = start(PersonalInformationActivity::class.java)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // ReportTest's provider answers for the photos.example authority, giving a picked uri that
        // has no file path.
        Robolectric.buildContentProvider(ReportTest.NoPathProvider::class.java).create("photos.example")
        info.findViewById<View>(R.id.ll_avatar).performClick()
        idle()
        shadowOf(info).receiveResult(shadowOf(info).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://photos.example/1")))
        // The screen must stay open after an avatar uri that has no file path.
        assertFalse(info.isFinishing)
    }
}
