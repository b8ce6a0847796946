/*
 * Drives the account screens under Robolectric and checks each outcome against the replacement
 * server over HTTP. Every test starts logged out, because loggedOut clears the token and user id
 * in SpUtils both before and after each test. Each screen is built through start, which records
 * its controller so destroyScreensAndLogOut can tear it down. Screens are chained by building the
 * next one from the intent the previous one started, so every step follows the app's own
 * navigation. The helpers number, account and code create random contacts, register them and read
 * back the last verification code the server sent, and call performs the raw GET and POST
 * requests. The three social logins share newIdThenBound: an unknown id is first routed to
 * binding, and once bound the same id logs in.
 */
package com.lanlaria.ecotrac

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import com.alipay.sdk.app.AlipayAuthActivity
import com.lanlaria.ecotrac.utils.SpUtils
import com.lanlaria.ecotrac.view.ForgetPwdActivity
import com.lanlaria.ecotrac.view.LoginActivity
import com.lanlaria.ecotrac.view.MainActivity
import com.lanlaria.ecotrac.view.PhoneLoginActivity
import com.lanlaria.ecotrac.view.QuickLoginActivity
import com.lanlaria.ecotrac.view.RegisterActivity
import com.lanlaria.ecotrac.widget.LoadingDialog
import com.tencent.tauth.AuthActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration
import kotlin.random.Random

/** A10-A17: the account screens, from the screens that start them, against the replacement server. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private val app = RuntimeEnvironment.getApplication()
    private val started = mutableListOf<ActivityController<*>>()

    @Before
    fun loggedOut() {
        server.port() // started before the screens call it
        // Reset so that a login left over from an earlier test cannot change which path a screen
        // takes.
        SpUtils.saveToken("")
        SpUtils.saveUserId("")
    }

    @After
    fun destroyScreensAndLogOut() {
        started.forEach { it.destroy() } // they stay registered on the EventBus otherwise
        loggedOut() // SpUtils outlives the test's application
    }

    @Test
    fun a10_oneKeyLoginFromMineTab() {
        val phone = number()
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setLine1Number(phone)
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_SMS)
        val main = start(MainActivity::class.java, Intent(app, MainActivity::class.java))
        // While logged out, the Mine tab's login button starts QuickLoginActivity, and the test
        // builds that screen from the same intent.
        click(main, R.id.rb_mine)
        click(main, R.id.btn_login)
        val quick = start(QuickLoginActivity::class.java, shadowOf(main).nextStartedActivity)

        // Without the agreement ticked, the login is refused with a toast that can be read at
        // once, since no request is made.
        click(quick, R.id.tv_login)
        assertEquals(app.getString(R.string.choice_agreement), ShadowToast.getTextOfLatestToast())
        click(quick, R.id.choiceAgreement)
        click(quick, R.id.tv_login)
        // The one-key page is a dialog. Its decor view is searched for the first CheckBox and the
        // first Button, and each must match the class exactly (see find).
        val page = ShadowDialog.getLatestDialog().window!!.decorView as ViewGroup
        assertTrue(find(page, CheckBox::class.java).height > 0 && find(page, Button::class.java).height > 0) // not covered by the app's view
        find(page, CheckBox::class.java).isChecked = true
        find(page, Button::class.java).performClick()
        // The quick login screen finishing is taken as the sign that the token and user id were
        // stored.
        waitFor("the one-key login") { quick.isFinishing }
        // The stored user id and token must fetch this user's info from the server, and its phone
        // must be the number put on the SIM.
        assertTrue(call("${API}GetUserInfo?userId=${SpUtils.getUserId()}&tocken=${SpUtils.getToken()}").contains("\"phone\":\"$phone\""))
    }

    @Test
    fun a11_passwordLoginFromOtherLogin() {
        // The last six digits of a random number keep the user name unique per run; for example,
        // 13912345678 gives user345678.
        val name = "user" + number().takeLast(6)
        account(name, number(), "abc123")
        val quick = start(QuickLoginActivity::class.java, Intent(app, QuickLoginActivity::class.java))
        // Other login closes the quick screen and opens LoginActivity.
        click(quick, R.id.other_login)
        assertTrue(quick.isFinishing)
        val login = start(LoginActivity::class.java, shadowOf(quick).nextStartedActivity)

        login.findViewById<TextView>(R.id.et_phone).text = name
        // One character off the registered password, so the server rejects it.
        login.findViewById<TextView>(R.id.et_password).text = "abc124"
        click(login, R.id.tv_login)
        assertEquals(app.getString(R.string.choice_agreement), ShadowToast.getTextOfLatestToast())
        click(login, R.id.choiceAgreement)
        click(login, R.id.tv_login)
        // The failure toast follows the server's answer, so the test waits for it instead of
        // reading it at once.
        expectToast(app.getString(R.string.login_fail))
        login.findViewById<TextView>(R.id.et_password).text = "abc123"
        click(login, R.id.tv_login)
        waitFor("the login") { login.isFinishing }
        assertNotEquals("", SpUtils.getToken())
    }

    @Test
    fun a12_wechatLogin() = newIdThenBound(0, "wx", R.id.iv_wechat_login) { login ->
        answerWechat(shadowOf(app).nextStartedActivity, confirm = false)
        assertFalse(login.isFinishing) // cancelled on WeChat's page: the login screen stays
        // Pressed again after the cancel; this time the confirmed answer is what newIdThenBound
        // waits on.
        click(login, R.id.iv_wechat_login)
        answerWechat(shadowOf(app).nextStartedActivity, confirm = true)
        // No id is returned, so newIdThenBound does not compare the uID it finds in the bundle.
        null
    }

    @Test
    fun a13_alipayLogin() {
        // From Mine's row when logged out, the login screen starts Alipay's page itself and drops its spinner.
        val main = start(MainActivity::class.java, Intent(app, MainActivity::class.java))
        click(main, R.id.rb_mine)
        click(main, R.id.cl_bind_alipay)
        val fromRow = start(LoginActivity::class.java, shadowOf(main).nextStartedActivity)
        // 300 ms of main-looper time lets the login screen reach its own start of Alipay's page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        // The started component must be Alipay's auth activity, launched by the login screen and
        // not by Main.
        assertEquals(AlipayAuthActivity::class.java.name, shadowOf(fromRow).nextStartedActivity.component!!.className)
        assertFalse(ShadowDialog.getShownDialogs().any { it is LoadingDialog && it.isShowing })
        newIdThenBound(1, "alipay", R.id.iv_alipay_login) { login ->
            start(AlipayAuthActivity::class.java, shadowOf(login).nextStartedActivity)
            // Null, so the uID in the bundle is not compared for Alipay.
            null
        }
    }

    @Test
    fun a14_qqLogin() = newIdThenBound(2, "qq", R.id.iv_qq_login) { login ->
        val request = shadowOf(login).nextStartedActivity
        // QQ's AuthActivity is built from the login screen's request, and its result code and
        // intent are then handed back to that screen as an activity result.
        val qq = start(AuthActivity::class.java, request)
        shadowOf(login).receiveResult(request, shadowOf(qq).resultCode, shadowOf(qq).resultIntent)
        shadowOf(qq).resultIntent.getStringExtra("openid") // the user's id; client_id is the app's
    }

    @Test
    fun a15_bindNewIdByEmailCode() {
        // An email address is used as the contact; the screen's phone field accepts it.
        val email = "u${number()}@example.com"
        // The bundle matches what newIdThenBound expects from the login screen for an unknown id:
        // operation 0 and id 0, here with uIdType 1, platform alipay and a fresh uID.
        val bundle = Bundle().apply {
            putInt("operation", 0); putInt("uIdType", 1); putString("uID", "alipay-" + number()); putString("platform", "alipay"); putInt("id", 0)
        }
        val screen = start(PhoneLoginActivity::class.java, Intent(app, PhoneLoginActivity::class.java).putExtra("bundle", bundle))
        val send = screen.findViewById<TextView>(R.id.tv_send_sms)
        // With the field empty, sending only shows a toast.
        send.performClick()
        assertEquals(app.getString(R.string.input_phone), ShadowToast.getTextOfLatestToast())
        screen.findViewById<TextView>(R.id.etPhone).text = email
        send.performClick()
        expectToast(app.getString(R.string.get_code_success))
        // After a code is sent, the button stays disabled for a countdown. 61 s of main-looper
        // time brings the countdown to its end and restores the original label.
        assertFalse(send.isEnabled)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertTrue(send.isEnabled)
        assertEquals(app.getString(R.string.send_check_code), send.text.toString())

        // Login without a code is refused locally. A wrong code reaches the server, whose message
        // then becomes the toast.
        click(screen, R.id.tv_login)
        assertEquals(app.getString(R.string.enter_a_verification_code), ShadowToast.getTextOfLatestToast())
        screen.findViewById<TextView>(R.id.et_verify_code).text = "wrong"
        click(screen, R.id.tv_login)
        expectToast("wrong or expired verification code")
        screen.findViewById<TextView>(R.id.et_verify_code).text = code(email)
        click(screen, R.id.tv_login)
        // Finishing marks the bind as done and the token as stored.
        waitFor("the bind") { screen.isFinishing }
        assertNotEquals("", SpUtils.getToken())
        // Once bound, the uID alone logs in through zfbLogin with a form POST.
        assertTrue(call(API + "zfbLogin", "zfbId=" + bundle.getString("uID")).contains("\"loginSuccess\":true"))
    }

    @Test
    fun a16_registerChecksInOrder() {
        // A registered user whose name and phone the register screen must both reject.
        val taken = "user" + number().takeLast(6)
        val takenPhone = number()
        account(taken, takenPhone, "abc123")
        val login = start(LoginActivity::class.java, Intent(app, LoginActivity::class.java))
        click(login, R.id.tv_register)
        val screen = start(RegisterActivity::class.java, shadowOf(login).nextStartedActivity)
        fun set(id: Int, text: String) { screen.findViewById<TextView>(id).text = text }
        fun shown(id: Int) = screen.findViewById<View>(id).visibility == View.VISIBLE

        // Each click of tv_login stops at the first check that fails. The steps below clear the
        // checks in order: agreement, user name, password rule, password match, phone, code.
        click(screen, R.id.tv_login)
        assertEquals(app.getString(R.string.choice_agreement), ShadowToast.getTextOfLatestToast())
        click(screen, R.id.choiceAgreement)
        set(R.id.et_username, taken)
        click(screen, R.id.tv_login)
        // The taken name is detected by a server check, so the test waits for its error view.
        waitFor("the user name check") { shown(R.id.tv_error) }
        set(R.id.et_username, taken + "x")
        set(R.id.et_password, "abcdef")
        click(screen, R.id.tv_login)
        // Letters alone fail the password rule. The name error is gone because the name is now
        // free.
        expectToast(app.getString(R.string.please_enter_password_regex))
        assertFalse(shown(R.id.tv_error))
        set(R.id.et_password, "abc123")
        set(R.id.et_password_again, "abc124")
        click(screen, R.id.tv_login)
        waitFor("the password comparison") { shown(R.id.tv_password_error) }
        set(R.id.et_password_again, "abc123")
        // Submitting the area code picker with its default choice sets the prefix shown.
        click(screen, R.id.poneCodeL)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnSubmit).performClick()
        assertEquals("+61", screen.findViewById<TextView>(R.id.tv_phone_code).text.toString())
        set(R.id.et_phone_or_email, takenPhone)
        click(screen, R.id.tv_login)
        // A taken phone is also detected by the server, which shows its own error view.
        waitFor("the phone check") { shown(R.id.tv_phone_or_email_error) }
        val phone = number()
        set(R.id.et_phone_or_email, phone)
        click(screen, R.id.tv_login)
        // A new phone passes its check, but no code has been entered yet.
        expectToast(app.getString(R.string.enter_a_verification_code))
        click(screen, R.id.tv_send_sms)
        expectToast(app.getString(R.string.get_code_success))
        set(R.id.et_verify_code, code(phone))
        click(screen, R.id.tv_login)
        expectToast(app.getString(R.string.register_success))
        assertTrue(screen.isFinishing)
        // The phone now works as a user name with the password, through a JSON POST to
        // loginVerify.
        assertTrue(call(API + "loginVerify", json = """{"userName":"$phone","password":"abc123"}""").contains("\"loginSuccess\":true"))
    }

    @Test
    fun a17_forgottenPasswordLogsInThenSetsANewOne() {
        val email = "u${number()}@example.com"
        // The contact is an email address, so account sends the register code by email.
        account("user" + number().takeLast(6), email, "abc123")
        val login = start(LoginActivity::class.java, Intent(app, LoginActivity::class.java))
        click(login, R.id.tv_forget_password)
        val screen = start(ForgetPwdActivity::class.java, shadowOf(login).nextStartedActivity)
        fun set(id: Int, text: String) { screen.findViewById<TextView>(id).text = text }

        // With no contact entered, the login button only asks for one.
        click(screen, R.id.tv_login)
        assertEquals(app.getString(R.string.enter_your_mobile_phone_number), ShadowToast.getTextOfLatestToast())
        set(R.id.et_phone_or_email, email)
        click(screen, R.id.tv_send_sms)
        expectToast(app.getString(R.string.get_code_success))
        set(R.id.et_verify_code, "wrong")
        click(screen, R.id.tv_login)
        // A wrong code gives the forgotten-password failure message.
        expectToast(app.getString(R.string.login_fail_forget_psw))
        set(R.id.et_verify_code, code(email))
        click(screen, R.id.tv_login)
        waitFor("the code login") { login.isFinishing } // LoginActivity takes the login (EventSub type 1)
        assertNotEquals("", SpUtils.getToken())
        // After the code login the screen stays open and shows the new-password fields.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.newPwd).visibility)

        set(R.id.et_password, "xyz789")
        set(R.id.et_password_again, "xyz788")
        click(screen, R.id.tv_login)
        // Mismatched new passwords are refused at once, before any request.
        assertEquals(app.getString(R.string.pwd_no_equals), ShadowToast.getTextOfLatestToast())
        set(R.id.et_password_again, "xyz789")
        click(screen, R.id.tv_login)
        expectToast(app.getString(R.string.change_pwd_success))
        assertTrue(screen.isFinishing)
        // The new password must now log in on the server.
        assertTrue(call(API + "loginVerify", json = """{"userName":"$email","password":"xyz789"}""").contains("\"loginSuccess\":true"))
    }

    /**
     * The button needs the agreement; then the sign-in service answers (with the user's id, where the test sees it).
     * An id the server doesn't know goes on to PhoneLoginActivity; once bound, the same id logs in.
     */
    private fun newIdThenBound(uIdType: Int, platform: String, button: Int, answer: (LoginActivity) -> String?) {
        // Declared var because the screen is replaced by a fresh one for the second, bound round.
        var login = start(LoginActivity::class.java, Intent(app, LoginActivity::class.java))
        click(login, button)
        // The first press, made without the agreement, only shows the toast.
        assertEquals(app.getString(R.string.choice_agreement), ShadowToast.getTextOfLatestToast())
        click(login, R.id.choiceAgreement)
        click(login, button)
        // answer plays the sign-in service's reply and may return the id it sent, for comparison
        // with the bundle.
        val id = answer(login)
        // For an unknown id, the login screen finishes and starts PhoneLoginActivity.
        waitFor("the new id to go on") { login.isFinishing }
        val next = shadowOf(login).nextStartedActivity
        assertEquals(PhoneLoginActivity::class.java.name, next.component!!.className)
        val b = next.getBundleExtra("bundle")!!
        // The bundle must carry operation 0, this uIdType and platform, and id 0; for WeChat that
        // means 0 and wx.
        assertEquals(listOf(0, uIdType, platform, 0), listOf(b.getInt("operation"), b.getInt("uIdType"), b.getString("platform"), b.getInt("id")))
        if (id != null) assertEquals(id, b.getString("uID"))
        // The token is still unset, because an unknown id does not log in.
        assertEquals("", SpUtils.getToken())

        val phone = number()
        // The bind is done directly on the server: a binding code goes to a new phone, then
        // RegisterBind uses that code and the bundle's uID, so the next round finds the id bound.
        call(API + "sendSms", "mobileNo=$phone&Type=binding")
        call(API + "RegisterBind", json = """{"phoneNumber":"$phone","smsVerifyNo":"${code(phone)}","uIdType":$uIdType,"uID":"${b.getString("uID")}","platform":"$platform","id":0}""")
        // The first login screen is destroyed now and removed from started, so @After does not
        // destroy it twice. single fails unless exactly one controller holds this screen.
        started.single { it.get() === login }.also { started.remove(it) }.destroy()
        login = start(LoginActivity::class.java, Intent(app, LoginActivity::class.java))
        // This time the agreement is ticked before the first press.
        click(login, R.id.choiceAgreement)
        click(login, button)
        answer(login)
        waitFor("the bound id to log in") { login.isFinishing }
        // A bound id logs in without starting any further screen, and the token gets set.
        assertNull(shadowOf(login).nextStartedActivity)
        assertNotEquals("", SpUtils.getToken())
    }

    private fun <T : Activity> start(cls: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(cls, intent).also { started.add(it) }.setup().get()

    private fun click(activity: Activity, id: Int) {
        // performClick runs the listener synchronously, and idle() follows before the caller
        // inspects the screen.
        activity.findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Used for toasts that come after a server reply; a toast shown synchronously is read directly
     * with getTextOfLatestToast instead.
     */
    private fun expectToast(text: String) = waitFor("the message \"$text\"") { ShadowToast.getTextOfLatestToast() == text }

    /**
     * Depth-first search for the first view whose class is exactly cls, so a subclass does not
     * match. A subtree without a match throws NoSuchElementException, which is caught so the
     * search moves on to the next sibling; the exception reaches the caller only when the whole
     * root has no match.
     */
    private fun <T : View> find(root: ViewGroup, cls: Class<T>): T {
        for (i in 0 until root.childCount) {
            val v = root.getChildAt(i)
            if (v.javaClass == cls) return cls.cast(v)!!
            if (v is ViewGroup) try { return find(v, cls) } catch (e: NoSuchElementException) { }
        }
        throw NoSuchElementException(cls.simpleName)
    }

    /**
     * nextInt's upper bound is exclusive, so the tail runs from 10000000 to 99999998 and the
     * result always has 11 digits, for example 13912345678.
     */
    private fun number() = "139" + Random.nextInt(10_000_000, 99_999_999)

    private fun account(name: String, contact: String, password: String) {
        // An @ in contact selects the email code with email=, and anything else selects the SMS
        // code with mobileNo=, both with Type=register. The code must be sent first, because
        // Register reads it back as smsVerifyNo.
        call(API + if (contact.contains("@")) "sendEmail" else "sendSms", (if (contact.contains("@")) "email=" else "mobileNo=") + "$contact&Type=register")
        call(API + "Register", json = """{"userName":"$name","phoneNumber":"$contact","smsVerifyNo":"${code(contact)}","password":"$password"}""")
    }

    /**
     * Asks the replacement server for the last code sent to this contact. URL encoding keeps an @
     * or + from breaking the query.
     */
    private fun code(to: String) = call("stub/lastCode?to=" + URLEncoder.encode(to, "UTF-8"))

    /** The replacement server's answer to a GET, a form POST or a JSON POST. */
    private fun call(path: String, form: String? = null, json: String? = null): String {
        // Every request goes to the local replacement server, on the port it reports.
        val c = URL("http://127.0.0.1:${server.port()}/$path").openConnection() as HttpURLConnection
        // Without a body the request stays a GET. If both bodies are given, the JSON body and its
        // content type win.
        if (form != null || json != null) {
            c.requestMethod = "POST"
            c.doOutput = true
            c.setRequestProperty("Content-Type", if (json != null) "application/json" else "application/x-www-form-urlencoded")
            c.outputStream.use { it.write((json ?: form)!!.toByteArray()) }
        }
        // A status of 400 or above makes inputStream throw, which fails the test; otherwise the
        // body is returned as UTF-8 text.
        return c.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
    }

    private companion object {
        /**
         * Path prefix shared by the user-info service calls; method names are appended to it.
         */
        const val API = "api/services/app/UserInfoService/"
    }

    /**
     * With the agreement ticked, the text colour of the one-key page's privacy CheckBox must be
     * fully opaque, meaning alpha 0xFF.
     */
    @Test
    fun oneKeyPageShowsThePrivacyTextOpaque() {
        // Same SIM number and permissions as a10, so the one-key page can be shown.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setLine1Number(number())
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_SMS)
        val quick = start(QuickLoginActivity::class.java, Intent(app, QuickLoginActivity::class.java))
        click(quick, R.id.choiceAgreement)
        click(quick, R.id.tv_login)
        val page = ShadowDialog.getLatestDialog().window!!.decorView as ViewGroup
        assertEquals(0xFF, Color.alpha(find(page, CheckBox::class.java).currentTextColor))
    }
}
