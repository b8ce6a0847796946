/*
 * Opens the app by calling viewModel.getSysConfigs(), waiting three seconds, and then going to
 * MainActivity if SpUtils.getPrivacyPolicy() returns true, or showing a privacy policy dialog if
 * it returns false. While the wait runs, tv1 shows a two-part tagline whose second part is bold.
 * In the dialog, accepting asks for storage and location permissions and then navigates to
 * MainActivity, and declining ends the process. The dialog is kept in a field so that showDialog
 * and onDestroy can dismiss it.
 */
package com.lanlaria.ecotrac.view

import android.Manifest
import android.graphics.Typeface
import android.os.Process
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.calronix.zeus.base.ZBaseActivity
import com.lanlaria.ecotrac.Constants
import com.lanlaria.ecotrac.R
import com.lanlaria.ecotrac.base.ZBaseDialogFragment
import com.lanlaria.ecotrac.databinding.ActivitySplashBinding
import com.lanlaria.ecotrac.utils.SpUtils
import com.lanlaria.ecotrac.utils.ZLog
import com.lanlaria.ecotrac.viewmodel.MainViewModel
import com.lanlaria.ecotrac.widget.PrivacyPolicyDialog
import com.permissionx.guolindev.PermissionX
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashActivity : ZBaseActivity<ActivitySplashBinding>() {
    internal val viewModel: MainViewModel by viewModels()
    private var privacyPolicyDialog: PrivacyPolicyDialog? = null
    override fun needBus(): Boolean {
        return false
    }

    override fun initData() {

    }

    override fun initView() {
        // The coroutine belongs to lifecycleScope, so it is cancelled if the activity is destroyed
        // during the 3000 ms delay, and no dialog or navigation follows.
        lifecycleScope.launch(Dispatchers.Main) {
            viewModel.getSysConfigs()

            withContext(Dispatchers.Main) {
                ZLog.log("开始倒计时关闭")
                //延迟3秒
                delay(3000)
                // A false flag means the policy has not been accepted yet, so the dialog is shown
                // instead of going to MainActivity.
                if (!SpUtils.getPrivacyPolicy()) {
                    showDialog()
                }else{
                    navigation(this@SplashActivity, MainActivity::class.java, null, true)
                }
            }

        }
        // The tagline is the make_your_shopping_more string followed by the rest_assured string.
        val ssb = SpannableStringBuilder()
        ssb.append(getString(R.string.make_your_shopping_more))

        val boldSpan = StyleSpan(Typeface.BOLD)
        val spString = SpannableString(getString(R.string.rest_assured))
        // The span is set on rest_assured alone before it is appended, so it covers 0 to that
        // string's length and only the second part is bold.
        spString.setSpan(boldSpan, 0, spString.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        ssb.append(spString)
        binding.tv1.text = ssb
    }

    /**
     * Any earlier dialog is dismissed and its reference dropped first, so only one
     * PrivacyPolicyDialog is tracked at a time.
     */
    internal fun showDialog(){
        privacyPolicyDialog?.dismiss()
        privacyPolicyDialog = null

        privacyPolicyDialog = PrivacyPolicyDialog()
        privacyPolicyDialog?.clickCallback = (object : ZBaseDialogFragment.ClickCallbackImpl() {
            override fun onSure() {
                super.onSure()
                // The request callback navigates no matter what the user grants, so allGranted
                // false still reaches MainActivity. onForwardToSettings passes control to
                // Constants.gotoPermission.
                PermissionX.init(this@SplashActivity)
                    .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        )
                    .onForwardToSettings { scope, deniedList ->
                        Constants.gotoPermission(this@SplashActivity)
                    }
                    .request { allGranted, grantedList, deniedList ->
                        navigation(this@SplashActivity, MainActivity::class.java, null, true)
                    }
            }

            // Declining finishes the activity, kills the process by its own pid and exits the
            // runtime, so nothing keeps running without acceptance.
            override fun onCancel() {
                super.onCancel()
                finish()
                Process.killProcess(Process.myPid());
                Runtime.getRuntime().exit(0);
            }

        })
        privacyPolicyDialog?.show(supportFragmentManager, PrivacyPolicyDialog::class.java.simpleName)
    }

    /**
     * The dialog is dismissed and its reference cleared so it is not left attached to a destroyed
     * activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        privacyPolicyDialog?.dismiss()
        privacyPolicyDialog = null
    }
}
