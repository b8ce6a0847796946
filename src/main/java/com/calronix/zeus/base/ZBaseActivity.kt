/*
 * Builds an activity's screen from the ViewBinding class given as its type argument, found by
 * reflection, and then runs the setup steps in a fixed order: content view, NFC check, initView,
 * optional EventBus registration, loading dialog and initData. One loadingDialog field is shared
 * by showLoading, disLoading and onDestroy. needBus() is read in onCreate to register and again in
 * onDestroy to unregister. The companion helpers start other activities and pass an optional
 * Bundle along.
 */
package com.calronix.zeus.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import com.lanlaria.ecotrac.R
import com.lanlaria.ecotrac.utils.NfcUtil
import com.lanlaria.ecotrac.utils.ToastUtils
import com.lanlaria.ecotrac.widget.LoadingDialog
import java.io.IOException
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import org.greenrobot.eventbus.EventBus

abstract class ZBaseActivity<T : ViewBinding> : AppCompatActivity() {
    //传递bundle
    companion object {
        /**
         * Any non-null bundle goes in as one nested extra under the key "bundle", so the target
         * must read it back with that key and not as top-level extras. When isClose is true, the
         * caller finishes right after starting the target.
         */
        @JvmStatic
        fun navigation(activity: Activity, clazz: Class<out Activity>, bundle: Bundle?, isClose: Boolean) {
            val intent: Intent = Intent(activity, clazz)
            if (bundle != null) {
                intent.putExtra("bundle", bundle)
            }
            activity.startActivity(intent)
            if (isClose) {
                activity.finish()
            }
        }

        /**
         * Works like the helper above but uses startActivityForResult, so the result comes back to
         * the caller's onActivityResult tagged with requestCode.
         */
        fun navigation(activity: Activity, clazz: Class<out Activity>, bundle: Bundle?, isClose: Boolean, requestCode: Int) {
            val intent: Intent = Intent(activity, clazz)
            if (bundle != null) {
                intent.putExtra("bundle", bundle)
            }
            activity.startActivityForResult(intent, requestCode)
            if (isClose) {
                activity.finish()
            }
        }
    }

    lateinit var binding: T
    var countDownTimer: CountDownTimer? = null
    protected var loadingDialog: LoadingDialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-null state means the system recreated this activity, so the user sees the
        // restartApp message and the activity is finished.
        if (savedInstanceState != null) {
            ToastUtils.showMessage(resources.getString(R.string.restartApp))
            finish()
        }
        setStatusColor()
        // genericSuperclass is parameterized only when the concrete class directly extends
        // ZBaseActivity<X>. Otherwise nothing below runs and binding stays uninitialized.
        if (javaClass.genericSuperclass is ParameterizedType) {
            try {
                val type: ParameterizedType = javaClass.genericSuperclass as ParameterizedType
                // Example: for Foo : ZBaseActivity<ActivityFooBinding>, argument 0 is
                // ActivityFooBinding, and its static inflate(LayoutInflater) is then invoked with
                // a null receiver.
                var clz: Class<T> = type.actualTypeArguments[0] as Class<T>
                val method: Method = clz.getMethod("inflate", LayoutInflater::class.java)
                binding = method.invoke(null, layoutInflater) as T
                // The content view is set before initView, so subclasses can use binding's views
                // there. Registering on EventBus before initData lets events posted while loading
                // data reach this activity.
                setContentView(binding.getRoot())
                NfcUtil.nfcCheck(this)
                initView()
                if (needBus()) {
                    EventBus.getDefault().register(this)
                }
                loadingDialog = loadingDialog ?: LoadingDialog(this) // initView may have shown one already
                initData()
            } catch (e: Exception) {
                e.printStackTrace()
                parseViewError()
            }
        }
    }

    /**
     * Read in both onCreate and onDestroy, so it must return the same value both times to keep
     * register and unregister paired.
     */
    abstract fun needBus(): Boolean
    abstract fun initData()

    @Throws(IOException::class)
    abstract fun initView()
    /**
     * Dismisses any current dialog and replaces it with a new one built on the given context.
     */
    fun showLoading(context: Context, cancelOutSide: Boolean = true) {
        if (loadingDialog != null) {
            loadingDialog!!.dismiss()
        }
        loadingDialog = LoadingDialog(context)
        loadingDialog!!.setCanceledOnTouchOutside(cancelOutSide)
        loadingDialog!!.show()
    }

    /**
     * Reuses the existing dialog. Only the outside-touch flag is updated before it is shown.
     */
    fun showLoading(cancelOutSide: Boolean = true) {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
        }
        loadingDialog!!.setCanceledOnTouchOutside(cancelOutSide)
        loadingDialog!!.show()
    }

    fun disLoading() {
        if (loadingDialog != null) {
            loadingDialog!!.dismiss()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    fun parseViewError() {
        ToastUtils.showMessage("viewbing解析失败")
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        disLoading()
        if (needBus()) {
            EventBus.getDefault().unregister(this)
        }
    }

    interface PermissionCallback {
        fun obtain()
        fun lose()
    }

    /**
     * Replaces all system UI flags with the light-status-bar flag alone.
     */
    private fun setStatusColor() {
        val window: Window = getWindow()
        val decorView: View = window.getDecorView()
        //底色为白色，icon为黑色
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }

    /**
     * The layout flags let content draw behind the status and navigation bars. They change the
     * layout only and do not hide the bars themselves.
     */
    fun hideSystemUI() {
        val window: Window = getWindow()
        val decorView: View = window.getDecorView()
        //底色为白色，icon为黑色
        decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
    }
}
