/*
 * Keeps session values (token, user id, license key and a privacy-consent flag) in one private
 * SharedPreferences file, and adds density-based unit conversions and screen-size lookups. The
 * file is opened through EcotracApp.instance when the object is first touched. Writes use apply(),
 * so they return before the data reaches disk. Getters return fixed defaults for keys never
 * stored. clear() wipes every key and then writes the consent flag back as true.
 */
package com.lanlaria.ecotrac.utils

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.util.DisplayMetrics
import android.util.Size
import android.view.Display
import android.view.WindowManager
import com.lanlaria.ecotrac.app.EcotracApp

object SpUtils {

    /**
     * Initialised on first access to SpUtils, so EcotracApp.instance must already be set by then.
     */
    private val sharedPreferences =
        EcotracApp.instance.getSharedPreferences("Ecotrac", Context.MODE_PRIVATE)

    fun saveToken(token: String) {
        sharedPreferences.edit().putString("token", token).apply()
    }

    fun saveLicenseKey(key: String) {
        sharedPreferences.edit().putString("licenseKey", key).apply()
    }

    fun getLicenseKey(): String {
        // A non-null default is passed, so an unsaved key yields that default rather than null.
        return sharedPreferences.getString("licenseKey", "YOUR_LICENSE_KEY")!!
    }

    fun savePrivacyPolicy(isShow: Boolean) {
        sharedPreferences.edit().putBoolean("privacy_policy", isShow).apply()
    }

    /**
     * 获取是否第一次打开
     */
    fun getPrivacyPolicy(): Boolean {
        // Defaults to false, so a fresh install reads as not yet agreed.
        return sharedPreferences.getBoolean("privacy_policy", false)
    }

    @JvmStatic
    fun getToken(): String {
        return sharedPreferences.getString("token", "")!!
    }

    /**
     * 保存用户id
     */
    fun saveUserId(userId: String) {
        sharedPreferences.edit().putString("userId", userId).apply()
    }

    /**
     * 获取用户id
     */
    fun getUserId(): String {
        return sharedPreferences.getString("userId", "")!!
    }

    /**
     * 清空数据
     */
    fun clear() {
        // The clear and the following flag write are committed in order, so the consent flag is
        // the only key left after this call.
        sharedPreferences.edit().clear().apply()
        //保存同意协议标记
        savePrivacyPolicy(true)
    }

    /**
     * 根据手机分辨率从px(像素)单位转成dp
     */
    fun px2dp(context: Context, px: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before toInt rounds positive results to the nearest integer. At density 3.0,
        // 100px gives 33.33+0.5, which becomes 33, while 50px gives 16.67+0.5, which becomes 17.
        return (px / scale + 0.5f).toInt()
    }

    /**
     * 根据手机分辨率从dp转成px(像素)
     */
    fun dp2px(context: Context, dp: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dp * scale + 0.5f).toInt()
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
     */
    fun px2sp(context: Context, px: Float): Int {
        // scaledDensity includes the user's font-size setting, so sp results differ from dp ones
        // when the system font is enlarged.
        val fontScale = context.resources.displayMetrics.scaledDensity
        return (px / fontScale + 0.5f).toInt()
    }

    /**
     * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
     */
    fun sp2px(context: Context, sp: Float): Int {
        val fontScale = context.resources.displayMetrics.scaledDensity
        return (sp * fontScale + 0.5f).toInt()
    }

    /*
     * 获取手机分辨率
     */
    fun getScreenSize(activity: Activity): Size {
        // Fills the metrics from the activity's default display and returns its width and height
        // in pixels.
        val displayMetrics = DisplayMetrics()
        val windowsManager = activity.windowManager
        windowsManager.defaultDisplay.getMetrics(displayMetrics)
        return Size(displayMetrics.widthPixels, displayMetrics.heightPixels)
    }

    /*
     * 获取手机物理分辨率
     */
    fun getScreenSize(): Size {
        // Goes through the application's window service, so no activity is needed; getSize writes
        // the width and height into outPoint.
        val windowManager = EcotracApp.instance?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display: Display = windowManager.defaultDisplay
        val outPoint = Point() // 包含屏幕的实际宽高信息，不过这里取到的是不包含虚拟按键宽高的
        display.getSize(outPoint)
        return Size(outPoint.x, outPoint.y)
    }
}
