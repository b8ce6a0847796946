/*
 * Runs the sign-in screen, which offers password login and WeChat, Alipay and QQ login. Each
 * attempt ends in one of two ways: the token and user id are saved and the screen closes, or the
 * flow moves to PhoneLoginActivity to bind a phone number. Every server check runs a
 * LoginViewModel call on Dispatchers.IO inside lifecycleScope, then switches to Main to save
 * through SpUtils or navigate. showLoading runs before each check and disLoading after it. WeChat
 * takes the longest path: wxLogin sends an auth request, an EventSub event delivers the code to
 * onWxAuthCodeEvent, NetworkUtil posts the token response to the handler as message 1, and the
 * handler verifies the unionid. QQ results reach qqLoginCallback, and onActivityResult forwards
 * them to the Tencent SDK.
 */
package com.lanlaria.ecotrac.view

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.calronix.zeus.base.ZBaseActivity
import com.google.gson.Gson
import com.lanlaria.ecotrac.R
import com.lanlaria.ecotrac.app.EcotracApp
import com.lanlaria.ecotrac.databinding.ActivityLoginBinding
import com.lanlaria.ecotrac.entity.LoginReq
import com.lanlaria.ecotrac.net.bean.EventSub
import com.lanlaria.ecotrac.net.bean.LoginNewBean
import com.lanlaria.ecotrac.utils.LocationUtils
import com.lanlaria.ecotrac.utils.LoginUtils
import com.lanlaria.ecotrac.utils.NetworkUtil
import com.lanlaria.ecotrac.utils.SpUtils
import com.lanlaria.ecotrac.utils.ToastUtils
import com.lanlaria.ecotrac.utils.ZLog
import com.lanlaria.ecotrac.viewmodel.LoginViewModel
import com.tencent.connect.UserInfo
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

class LoginActivity : ZBaseActivity<ActivityLoginBinding>() {

    /**
     * Starts false and flips on each tap of choiceAgreement, so a second tap unticks it; the
     * button handlers refuse to log in while it is false.
     */
    private var isChoiceAgreement = false

    /**
     * Taken from the "bundle" extra in initView; "alipay", "qq" or "wx" start that login
     * automatically, and null or empty skips auto-start.
     */
    private var loginType: String? = null
    /**
     * Assigned in qqLoginCallback.onComplete only after the SDK holds the token and open id; being
     * lateinit, reading it earlier throws.
     */
    lateinit var userInfo: UserInfo
    private val loginViewModel: LoginViewModel by viewModels()

    // Message 1 carries the WeChat access_token response under "result"
    private val handler = Handler(
        Looper.getMainLooper()
    ) { msg ->
        when (msg.what) {
            // The what value 1 matches the last argument onWxAuthCodeEvent passes to
            // NetworkUtil.sendWxAPI.
            1 -> {
                val data = msg.data
                try {
                    val string = data.getString("result")
                    val jsonObject = JSONObject(string!!)
                    val openId = jsonObject.getString("openid")
                    val accessToken = jsonObject.getString("access_token")
                    ZLog.log("微信登录数据1：" + openId)
                    showLoading()
                    lifecycleScope.launch(Dispatchers.IO) {
                        // The unionid, not the openid, is what goes to the server and later
                        // becomes uID for phone binding.
                        val resp= loginViewModel.wxLoginVerify(jsonObject.getString("unionid"))
                        withContext(Dispatchers.Main){
                            // Success needs both a non-null result and loginSuccess true; a null
                            // resp, a null result or a false flag all take the binding branch.
                            if (resp?.result != null&&resp.result!!.loginSuccess){
                                SpUtils.saveToken(resp.result!!.userToken)
                                SpUtils.saveUserId(resp.result!!.userId)
                                finish()
                                disLoading()
                            }else{
                                // Bundle for PhoneLoginActivity; operation and id are 0 on every
                                // path, while uIdType and platform differ: 0/"wx" here, 1/"alipay"
                                // for Alipay, 2/"qq" for QQ.
                                val bundle = Bundle()
                                bundle.putInt("operation", 0)
                                bundle.putInt("uIdType", 0)
                                bundle.putString("uID", jsonObject.getString("unionid"))
                                bundle.putString("platform", "wx")
                                bundle.putInt("id", 0)
                                navigation(this@LoginActivity,PhoneLoginActivity::class.java,bundle,true)
                                disLoading()
                            }
                        }
                    }


                } catch (e: JSONException) {
                    Log.e("LoginActivity", e.message ?: "")
                }
            }
        }
        // Returning false from a Handler.Callback means the message is not marked handled, so the
        // Handler's own handleMessage still runs.
        false
    }

    override fun initView() {
        val bundle = this.intent?.getBundleExtra("bundle")
        bundle?.let { bundle1 ->
            loginType = bundle1.getString("loginType")
        }

        // Only a Chinese locale, as reported by LocationUtils.isZh, shows cnL; egL stays hidden in
        // both branches.
        if (LocationUtils.isZh()){
            binding.cnL.visibility= View.VISIBLE
            binding.egL.visibility= View.GONE
        }else{
            binding.cnL.visibility= View.GONE
            binding.egL.visibility= View.GONE
        }

        // The background follows the flag: ic_choiced when ticked, ic_choice when not.
        binding.choiceAgreement.setOnClickListener {
            isChoiceAgreement=!isChoiceAgreement
            if (!isChoiceAgreement){
                binding.choiceAgreement.background= resources.getDrawable(R.mipmap.ic_choice)
            }else{
                binding.choiceAgreement.background= resources.getDrawable(R.mipmap.ic_choiced)
            }
        }

        // Opens ZMessageActivity with the privacy title under "title" and the URL from
        // LocationUtils.getPrivacyUrl under "data".
        binding.agreementMessage.setOnClickListener {
            val bundle= Bundle()
            bundle.putString("title",resources.getString(R.string.Privacy_agreement))
            bundle.putString("data",LocationUtils.getPrivacyUrl(this))
            navigation(this@LoginActivity, ZMessageActivity::class.java,bundle,false)
        }

        binding.tvLogin.setOnClickListener {
            login()
        }
        binding.toolbar.setNavigationOnClickListener {
            finish()
        }
        binding.tvForgetPassword.setOnClickListener {
            navigation(this@LoginActivity, ForgetPwdActivity::class.java,null,false)
        }

        binding.tvRegister.setOnClickListener {
            navigation(this@LoginActivity, RegisterActivity::class.java,null,false)
        }
        // Each of the three third-party buttons repeats the agreement check before starting its
        // flow.
        binding.ivWechatLogin.setOnClickListener {
            if (!isChoiceAgreement){
                ToastUtils.showMessage(resources.getString(R.string.choice_agreement))
                return@setOnClickListener
            }
            wxLogin()
        }
        binding.ivAlipayLogin.setOnClickListener {
            if (!isChoiceAgreement){
                ToastUtils.showMessage(resources.getString(R.string.choice_agreement))
                return@setOnClickListener
            }

            alipayLogin()
        }
        binding.ivQqLogin.setOnClickListener {
            if (!isChoiceAgreement){
                ToastUtils.showMessage(resources.getString(R.string.choice_agreement))
                return@setOnClickListener
            }

            LoginUtils.qqLogin(this@LoginActivity,qqLoginCallback)
        }

        // Auto-start posts to etPhone's queue with a 300 ms delay, keeping the loading view up
        // until a matching branch dismisses it; this path does not check isChoiceAgreement.
        if (!TextUtils.isEmpty(loginType)){
            showLoading()
            binding.etPhone.postDelayed({
                when(loginType){
                    "alipay"->{
                        disLoading()
                        alipayLogin()
                    }
                    "qq"->{
                        disLoading()
                        LoginUtils.qqLogin(this@LoginActivity,qqLoginCallback)
                    }
                    "wx"->{
                        disLoading()
                        wxLogin()
                    }
                }
            },300)
        }

        // These buttons only show a toast and start no login.
        binding.ivFacebookLogin.setOnClickListener {
            ToastUtils.showMessage("function building...")
        }
        binding.ivGoogleLogin.setOnClickListener {
            ToastUtils.showMessage("function building...")
        }
        binding.ivLinedInLogin.setOnClickListener {
            ToastUtils.showMessage("function building...")
        }
        binding.ivTwitterLogin.setOnClickListener {
            ToastUtils.showMessage("function building...")
        }
        binding.ivAppleLogin.setOnClickListener {
            ToastUtils.showMessage("function building...")
        }

    }

    /**
     * The auth callback yields status, info and a param bundle; only resultInfo equal to "OK"
     * continues, and any other value ends silently.
     */
    private fun alipayLogin() {
        LoginUtils.openAuthScheme(this@LoginActivity) { resultStatus, resultInfo, param ->
            if (TextUtils.equals(resultInfo ,"OK")) {
                val appId = param.getString("app_id")
                val authCode = param.getString("auth_code")
                ZLog.log("支付宝登录 appid==$appId")
                showLoading()
                lifecycleScope.launch(Dispatchers.IO) {
                    // The auth_code is both the value verified here and the uID handed on for
                    // binding.
                    val resp=    loginViewModel.zfbLoginVerify(authCode!!)
                    withContext(Dispatchers.Main){
                        if (resp?.result!=null&&resp.result!!.loginSuccess){
                            SpUtils.saveToken(resp.result!!.userToken)
                            SpUtils.saveUserId(resp.result!!.userId)
                            finish()
                            disLoading()
                        }else{
                            val bundle = Bundle()
                            bundle.putInt("operation", 0)
                            bundle.putInt("uIdType", 1)
                            bundle.putString("uID", authCode)
                            bundle.putString("platform", "alipay")
                            bundle.putInt("id", 0)
                            navigation(this@LoginActivity,PhoneLoginActivity::class.java,bundle,true)
                            disLoading()
                        }
                    }

                }

            }
        }
    }

    /**
     * Only sends the request; the resulting code arrives later through onWxAuthCodeEvent, not as a
     * return value.
     */
    private fun wxLogin() {
        if (!EcotracApp.api.isWXAppInstalled){
            ToastUtils.showMessage(resources.getString(R.string.wx_uninsatll))
            return
        }
        // snsapi_userinfo asks for user-info scope; state is a fixed string sent with the request.
        val req= SendAuth.Req().apply {
            scope="snsapi_userinfo"
            state="com.lanlaria.ecotrac"
        }
        EcotracApp.api.sendReq(req)
    }

    /**
     * Checks run in order (agreement, non-empty phone, non-empty password); a failing check shows
     * its toast and returns before any network call.
     */
    fun login(){
        if (!isChoiceAgreement){
            ToastUtils.showMessage(resources.getString(R.string.choice_agreement))
            return
        }
        val phone=binding.etPhone.text.toString()
        val password=binding.etPassword.text.toString()
        if (phone.isEmpty()) {
            ToastUtils.showMessage(resources.getString(R.string.input_phone))
            return
        }
        if (password.isEmpty()) {
            ToastUtils.showMessage(resources.getString(R.string.please_enter_the_password))
            return
        }
        showLoading()
        lifecycleScope.launch(Dispatchers.IO) {
            val loginResp=loginViewModel.login(LoginReq(phone, password))
            withContext(Dispatchers.Main){
                // Unlike the third-party flows, a failed password login shows login_fail instead
                // of opening phone binding.
                if (loginResp?.result!=null&&loginResp.result!!.loginSuccess){
                    SpUtils.saveToken(loginResp.result!!.userToken)
                    SpUtils.saveUserId(loginResp.result!!.userId)
                    finish()
                }else{
                    ToastUtils.showMessage(resources.getString(R.string.login_fail))
                }
                // Runs after either outcome, so the loading view is dismissed on success and
                // failure alike.
                disLoading()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any WeChat token message still queued, so the handler does not act on it after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null)
        // Ends the shared Tencent session started by a QQ login on this screen.
        EcotracApp.tencent?.logout(this@LoginActivity)
    }

    override fun needBus(): Boolean {
        return true
    }

    override fun initData() {

    }

    /**
     * Handles a login completed elsewhere and posted as EVENT_TYPE_LOGIN; null data is ignored.
     * EventBus matches on the erased EventSub type, so both subscribers receive every EventSub,
     * and the type check decides which one acts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEvent(message: EventSub<LoginNewBean?>) {
        if (message.type == EventSub.EVENT_TYPE_LOGIN) {
            if (message.data != null) {
                SpUtils.saveToken(message.data!!.userToken)
                SpUtils.saveUserId(message.data!!.userId)
                finish()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWxAuthCodeEvent(message: EventSub<String?>) {
        if (message.type == EventSub.EVENT_TYPE_WX_AUTH_CODE) {
            // A null or empty code is ignored, so no token request is sent.
            if (!TextUtils.isEmpty(message.data)) {
                // Builds the OAuth access_token request from the wx_api_host resource and the
                // received code, with grant_type authorization_code.
                val url =
                    getString(R.string.wx_api_host) + "sns/oauth2/access_token?appid=" + "YOUR_WECHAT_APP_ID" + "&secret=" + "YOUR_WX_APP_SECRET" + "&code=" + message.data + "&grant_type=authorization_code"
                // The 1 becomes msg.what, which routes the response to the handler branch above.
                NetworkUtil.sendWxAPI(handler, url, 1)
            }
        }
    }

    /**
     * QQ login has two stages. The outer onComplete stores the token and openid in the shared
     * Tencent instance. UserInfo.getOpenId then fetches the openid again, and the inner onComplete
     * sends that openid to the server.
     */
    private val qqLoginCallback= object :IUiListener{
        override fun onComplete(response: Any?) {
            val jsonObject = response as JSONObject
            ZLog.log("qq登录===" + jsonObject.optString("openid"))
            try {
                showLoading()
                val openId = jsonObject.getString("openid")
                val accessToken = jsonObject.getString("access_token")
                // expires_in is read as a string because setAccessToken takes it in that form
                // together with the token.
                val expiresIn = jsonObject.getString("expires_in")
                EcotracApp.tencent?.setAccessToken(accessToken, expiresIn)
                EcotracApp.tencent?.setOpenId(openId)
                // The UserInfo is built from the qqToken that the two setters above have just
                // filled in.
                userInfo = UserInfo(this@LoginActivity, EcotracApp.tencent?.qqToken)
                userInfo.getOpenId(object : IUiListener {
                    override fun onComplete(response: Any?) {
                        if (response == null) {
                            return
                        }
                        val userInfoJson = response as JSONObject
                        ZLog.log("QQ信息用户数据1111：" + Gson().toJson(userInfoJson))
                        showLoading()
                        lifecycleScope.launch(Dispatchers.IO) {
                           // The openid from this second response is what gets verified, and it is
                           // also passed as uID if binding is needed.
                           val resp =  loginViewModel.qqLoginVerify(userInfoJson.getString("openid"))
                            withContext(Dispatchers.Main){
                                if (resp?.result!=null&&resp.result!!.loginSuccess){
                                    SpUtils.saveToken(resp.result!!.userToken)
                                    SpUtils.saveUserId(resp.result!!.userId)
                                    finish()
                                    disLoading()
                                }else{
                                    val bundle = Bundle()
                                    bundle.putInt("operation", 0)
                                    bundle.putInt("uIdType", 2)
                                    bundle.putString("uID", userInfoJson.getString("openid"))
                                    bundle.putString("platform", "qq")
                                    bundle.putInt("id", 0)
                                    navigation(this@LoginActivity,PhoneLoginActivity::class.java,bundle,true)
                                    disLoading()
                                }
                            }

                        }

                    }

                    override fun onError(error: UiError?) {
                        ZLog.log("qq登录失败===" + error?.errorMessage)
                    }

                    override fun onCancel() {
                        ZLog.log("qq登录取消===")
                    }

                    override fun onWarning(code: Int) {
                        ZLog.log("qq登录警告===" + code)
                    }

                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onWarning(code: Int) {
            ZLog.log("qq登录==" + code)
        }

        override fun onError(error: UiError?) {
            ZLog.log("qq登录==" + error?.errorMessage)
        }

        // A cancelled QQ login does nothing.
        override fun onCancel() {

        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Routes the QQ authorization result back into qqLoginCallback; the super call comes after
        // it.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginCallback)
        super.onActivityResult(requestCode, resultCode, data)
    }

}
