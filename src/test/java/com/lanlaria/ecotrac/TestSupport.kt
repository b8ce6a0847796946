package com.lanlaria.ecotrac

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanlaria.ecotrac.net.api.Http
import com.lanlaria.ecotrac.utils.SpUtils
import com.lanlaria.ecotrac.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.openapi.WXAuthActivity
import kotlinx.coroutines.runBlocking
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.EcotracServer

/** The replacement server, on the port the app's api_host_release setting names; started once, for all tests. */
val server: EcotracServer by lazy {
    EcotracServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_host_release)).port)
}

/** Runs what is due on the main looper. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Lets the main looper run until the condition holds (a request answered on another thread). */
fun waitFor(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
        idle()
        Thread.sleep(20)
    }
}

/** Answers WeChat's authorisation page (the stand-in) that the request opens; its reply goes to WXEntryActivity. */
fun answerWechat(request: Intent, confirm: Boolean) {
    val page = Robolectric.buildActivity(WXAuthActivity::class.java, request).setup().get()
    page.findViewById<View>(if (confirm) android.R.id.button1 else android.R.id.button2).performClick()
    Robolectric.buildActivity(WXEntryActivity::class.java, shadowOf(page).nextStartedActivity).setup()
    idle()
}

/** Posts the form to one of the server's own /stub/ calls; returns its answer. */
fun stubCall(name: String, form: Map<String, String> = emptyMap()): String {
    val body = FormBody.Builder().apply { form.forEach { (k, v) -> add(k, v) } }.build()
    val request = Request.Builder().url("http://127.0.0.1:${server.port()}/stub/$name").post(body).build()
    return OkHttpClient().newCall(request).execute().use { it.body!!.string() }
}

/** Signs a new user in by one-key login, as the app does, and keeps the session in SpUtils; returns the userId. */
fun signIn(phone: String = "139" + (10000000..99999999).random()): String {
    val token = stubCall("oneKeyToken", mapOf("phone" to phone))
    val login = runBlocking { Http.api.loginByPhoneTencent(token, "1") }.result
    SpUtils.saveToken(login.userToken)
    SpUtils.saveUserId(login.userId)
    return login.userId
}

/** Flings a row of a swipe list to the left, as a finger does; returns the buttons of the menu that opens. */
fun openSwipeMenu(list: RecyclerView, row: Int): List<TextView> {
    val item = list.findViewHolderForAdapterPosition(row)!!.itemView
    val y = item.top + item.height / 2f
    val t = SystemClock.uptimeMillis()
    listOf(MotionEvent.ACTION_DOWN to 0.9f, MotionEvent.ACTION_MOVE to 0.5f, MotionEvent.ACTION_UP to 0.1f).forEachIndexed { i, (action, x) ->
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10L * i, action, list.width * x, y, 0))
    }
    val menu = (item as ViewGroup).getChildAt(1) as ViewGroup
    assertEquals(View.VISIBLE, menu.visibility)
    return (0 until menu.childCount).map { menu.getChildAt(it) as TextView }
}

/** Refuses the permissions the screen is asking for, as the user or the system does. */
fun denyRequestedPermissions(activity: Activity) {
    val asked = shadowOf(activity).lastRequestedPermission
    activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
    idle()
}
