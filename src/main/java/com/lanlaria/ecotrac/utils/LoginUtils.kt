/*
 * Gathers the login helpers used by the account screens: third-party sign-in through the Alipay
 * auth task and the Tencent QQ SDK, reading the device's line number, a resend-code countdown
 * bound to a TextView, input validators, an assets reader and a formatter for phone-code lists. It
 * is a stateless object, so calls can come in any order. Each validator returns null when the
 * input passes, or else the localized message for the first rule it fails.
 */
package com.lanlaria.ecotrac.utils

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.alipay.sdk.app.OpenAuthTask
import com.lanlaria.ecotrac.R
import com.lanlaria.ecotrac.app.EcotracApp
import com.lanlaria.ecotrac.entity.PhoneCodeBean
import com.tencent.tauth.IUiListener
import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.LinkedList
import java.util.regex.Matcher
import java.util.regex.Pattern
import kotlin.jvm.JvmStatic
import kotlin.jvm.functions.Function3

object LoginUtils {
    /**
     * The callback fires only while the activity is still reachable and the SDK returned a bundle;
     * otherwise the result is dropped and the caller hears nothing.
     */
    fun openAuthScheme(activity: AppCompatActivity, callback: (Int, String, Bundle) -> Unit) {
        val infoMap = HashMap<String, String>()
        infoMap["url"] =
            "https://authweb.alipay.com/auth?auth_type=PURE_OAUTH_SDK&app_id=YOUR_ALIPAY_APP_ID&scope=auth_user&state=init"
        val weakReference = WeakReference(activity)
        val authTask = OpenAuthTask(activity)
        authTask.execute(
            "ecotrac", OpenAuthTask.BizType.AccountAuth, infoMap,
            OpenAuthTask.Callback { resultCode, memo, bundle ->
                if (weakReference.get() != null && bundle != null) {
                    callback.invoke(resultCode, memo, bundle)
                }
            }, true
        )
    }

    /**
     * Writes one "key=>value" line per key, each ending with a newline; a null bundle gives the
     * text "null".
     */
    fun bundleToString(bundle: Bundle?): String {
        if (bundle == null) {
            return "null"
        }
        val sb = StringBuilder()
        for (key in bundle.keySet()) {
            sb.append(key).append("=>").append(bundle[key]).append("\n")
        }
        return sb.toString()
    }

    /**
     * Login starts only when the shared Tencent session is invalid; with a valid session nothing
     * happens and the listener is not called.
     */
    fun qqLogin(activity: AppCompatActivity, listener: IUiListener) {
        if (!EcotracApp.tencent.isSessionValid) {
            EcotracApp.tencent.login(activity, "all", listener)
        }
    }


    /**
     * The result can be null, so callers have to handle a missing number.
     */
    fun getCurrentPhone(activity:AppCompatActivity):String?{
        val androidManager = activity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return androidManager.line1Number
    }

    /**
     * maxTime is the total duration and defaultTime is the tick interval, both in milliseconds.
     * The view stays disabled until onFinish restores defaultMsg and re-enables it. Cancelling the
     * returned timer skips onFinish, which leaves the view disabled.
     */
    fun TextViewCountDownTimer(
        view: TextView,
        defaultMsg: String?,
        defaultTime: Long, maxTime: Long
    ): CountDownTimer {
        val countDownTimer: CountDownTimer = object : CountDownTimer(maxTime, defaultTime) {
            override fun onTick(millisUntilFinished: Long) {
                // Whole seconds are shown, rounded down: 59500 ms left displays "(59) s".
                view.text = "(" + (millisUntilFinished / 1000) + ") s"
            }

            override fun onFinish() {
                view.text = defaultMsg
                view.isClickable = true
                view.isEnabled = true
            }
        }
        countDownTimer.start()
        view.isClickable = false
        view.isEnabled = false
        return countDownTimer
    }

    /**
     * TextUtils.isDigitsOnly returns true for an empty string, so "" counts as numeric.
     */
    fun isNumeric(value: String): Boolean {
        return TextUtils.isDigitsOnly(value)
    }

    fun validateNickname(context: Context, value: String): String? {
        if (TextUtils.isEmpty(value)) return context.resources.getString(R.string.input_nickname)
        // Names of 1 to 6 characters pass, and 7 or more are rejected.
        return if (value.length >= 7) context.resources.getString(R.string.input_nickname_toolong) else null
    }

    fun validateUserName(context: Context, value: String, oldUserName: String): String? {
        // The checks run in this order: empty, unchanged from oldUserName, longer than 12, shorter
        // than 3. A valid name is 3 to 12 characters and differs from the old one.
        return if (TextUtils.isEmpty(value)) context.resources.getString(R.string.enter_your_user_name)
        else if (TextUtils.equals(value, oldUserName)) context.resources.getString(R.string.please_enter_username_small)
        else if (value.length > 12) context.resources.getString(R.string.please_enter_username_toolong)
        else if (value.length < 3) context.resources.getString(R.string.please_enter_username_tooshort)
        else null
    }

    fun validatePswFormat(context: Context, psw:String):String?{
        // No separate empty check is made, because an empty password already fails the under-6
        // rule.
        return if (psw.length > 18) context.resources.getString(R.string.please_enter_password_toolong)
        else if (psw.length < 6) context.resources.getString(R.string.please_enter_password_tooshort)
        else if (!pswRegex(psw)) context.resources.getString(R.string.please_enter_password_regex)
        else null
    }

    fun validatePsw(context: Context, value: String, oldPsw: String): String? {
        // Unlike validatePswFormat, this also rejects an empty value and one equal to oldPsw, and
        // both checks run before the character rule.
        return if (TextUtils.isEmpty(value)) context.resources.getString(R.string.please_enter_the_password)
        else if (value.length > 18) context.resources.getString(R.string.please_enter_password_toolong)
        else if (value.length < 6) context.resources.getString(R.string.please_enter_password_tooshort)
        else if (TextUtils.equals(value, oldPsw)) context.resources.getString(R.string.please_enter_password_small)
        else if (!pswRegex(value)) context.resources.getString(R.string.please_enter_password_regex)
        else null
    }

    private fun pswRegex(psw: String): Boolean {
        // The lookaheads reject all-digit and all-letter strings, and only ASCII letters and
        // digits are allowed. "abc123" passes, while "123456" and "abc_12" fail.
        val p = Pattern.compile("^(?![0-9]+\$)(?![a-zA-Z]+\$)[0-9A-Za-z]{6,18}\$")
        val m: Matcher = p.matcher(psw)
        return m.find()
    }

    @JvmStatic
    fun readAssetsFile(context: Context, fileName: String): String {
        if (TextUtils.isEmpty(fileName)) {
            return ""
        }
        // A failure to open the asset happens outside the try, so it propagates to the caller.
        // Errors while reading return "".
        val input = context.resources.assets.open(fileName)
        return try {
            // The whole asset is taken as available() bytes in a single read.
            val length: Int = input.available()
            val buffer = ByteArray(length)
            input.read(buffer)
            String(buffer, charset("utf-8"))
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            ""
        } finally {
            input.close()
        }
    }

    fun formatPhoneCodes(phoneCodeBean: PhoneCodeBean): LinkedList<String>? {
        if (phoneCodeBean.list != null && phoneCodeBean.list!!.isNotEmpty()) {
            val list = LinkedList<String>()
            for (listBean in phoneCodeBean.list!!) {
                if (listBean == null) continue
                // Each entry becomes "city  -  code", and null entries are skipped.
                list.add(listBean.city + "  -  " + listBean.code)
            }
            return list
        }
        // Null, not an empty list, when the bean has no entries.
        return null
    }

}
