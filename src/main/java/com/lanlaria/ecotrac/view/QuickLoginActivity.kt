/*
 * Runs a one-tap phone-number login. Once the user has ticked the agreement box and granted phone
 * and SMS permissions, it asks RichAuth to pre-fetch the number, then opens RichAuth's login page
 * styled by getAuthUIConfigBuild. A token from that page goes through
 * LoginViewModel.loginByPhoneTencent on an IO coroutine, and the result is handled back on the
 * main thread. On success the user token and id are stored with SpUtils and the screen closes; the
 * failure paths after pre-login show a message and open LoginActivity instead. The
 * isChoiceAgreement flag is the only state the click handlers share, and a loading indicator is
 * shown and hidden around each asynchronous step.
 */
package com.lanlaria.ecotrac.view

import android.Manifest
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.calronix.zeus.base.ZBaseActivity
import com.lanlaria.ecotrac.Constants
import com.lanlaria.ecotrac.R
import com.lanlaria.ecotrac.databinding.ActivityLoginPhoneBinding
import com.lanlaria.ecotrac.utils.LocationUtils
import com.lanlaria.ecotrac.utils.SpUtils
import com.lanlaria.ecotrac.utils.ToastUtils
import com.lanlaria.ecotrac.utils.ZLog
import com.lanlaria.ecotrac.viewmodel.LoginViewModel
import com.permissionx.guolindev.PermissionX
import com.rich.oauth.callback.PreLoginCallback
import com.rich.oauth.callback.TokenCallback
import com.rich.oauth.core.RichAuth
import com.rich.oauth.core.UIConfigBuild
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class QuickLoginActivity : ZBaseActivity<ActivityLoginPhoneBinding>() {
    /**
     * Starts false, so the login button refuses to proceed until the checkbox has been tapped
     * once; each later tap flips it back and forth.
     */
    private var isChoiceAgreement = false
    /**
     * Obtained through the viewModels delegate, so it is created lazily on first access and kept
     * across configuration changes.
     */
    private val loginViewModel: LoginViewModel by viewModels()
    override fun initView() {
        binding.toolbar.setNavigationOnClickListener {
            finish()
        }
        binding.choiceAgreement.setOnClickListener {
            // Same as negating the flag; the image set on the next line follows the new value,
            // ic_choiced when true and ic_choice when false.
            isChoiceAgreement = if (isChoiceAgreement) false else true
            if (isChoiceAgreement) binding.choiceAgreement.setBackground(resources.getDrawable(R.mipmap.ic_choiced)) else binding.choiceAgreement.setBackground(
                resources.getDrawable(
                    R.mipmap.ic_choice
                )
            )
        }
        // Opens ZMessageActivity with a "title" and "data" bundle: the title is the privacy
        // agreement string and the data is whatever LocationUtils.getPrivacyUrl returns for this
        // context.
        binding.agreementMessage.setOnClickListener {
            val bundle = Bundle()
            bundle.putString(
                "title",
                resources.getString(R.string.Privacy_agreement)
            )
            bundle.putString(
                "data",
                LocationUtils.getPrivacyUrl(this@QuickLoginActivity)
            )
            navigation(
                this,
                ZMessageActivity::class.java,
                bundle,
                false
            )
        }
        binding.otherLogin.setOnClickListener{
            navigation(this, LoginActivity::class.java, null, true)
        }
        binding.tvLogin.setOnClickListener {
            // Checked before any permission request, so nothing is asked of the system or RichAuth
            // while the agreement box is unticked.
            if (!isChoiceAgreement) {
                ToastUtils.showMessage(resources.getString(R.string.choice_agreement))
                return@setOnClickListener
            }
            // Requests the three phone and SMS permissions together; if they must be granted in
            // system settings, Constants.gotoPermission is called from onForwardToSettings. Only
            // the allGranted case continues to pre-login.
            PermissionX.init(this@QuickLoginActivity)
                .permissions(
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_PHONE_NUMBERS,
                    Manifest.permission.READ_SMS
                )
                .onForwardToSettings { scope, deniedList ->
                    Constants.gotoPermission(this@QuickLoginActivity)
                }

                .request { allGranted, grantedList, deniedList ->
                    if (allGranted) {
                        // This loading indicator is dismissed by whichever pre-login callback
                        // fires, success or failure.
                        showLoading()
                        RichAuth.getInstance()
                            .preLogin(this@QuickLoginActivity, object : PreLoginCallback {
                                override fun onPreLoginSuccess() {
                                    disLoading()
                                    // Called only after pre-login succeeds; the TokenCallback
                                    // below receives each outcome of the login page, and the
                                    // page's configuration is built afresh by getAuthUIConfigBuild
                                    // on every tap.
                                    RichAuth.getInstance().login(
                                        this@QuickLoginActivity,
                                        object : TokenCallback {
                                            //授权页成功拉起回调
                                            override fun onTokenSuccessResult(
                                                token: String?,
                                                carrier: String?
                                            ) {
                                                // A second loading phase covering the server call;
                                                // it is closed at the end of the main-thread block
                                                // after every branch.
                                                showLoading()
                                                // The view model call runs on the IO dispatcher
                                                // within lifecycleScope, so it is cancelled if the
                                                // activity is destroyed; the result is handed back
                                                // to Main before views are touched or activities
                                                // started.
                                                lifecycleScope.launch(Dispatchers.IO) {
                                                    // Both callback values are asserted non-null here,
                                                    // so a null token or carrier throws
                                                    // NullPointerException inside the coroutine instead
                                                    // of reaching the view model.
                                                    val result = loginViewModel.loginByPhoneTencent(
                                                        token!!,
                                                        carrier!!
                                                    )
                                                    withContext(Dispatchers.Main) {
                                                        // Three nested checks decide the outcome: a null
                                                        // response, a null result field, or loginSuccess
                                                        // false all end the same way, with the login_fail
                                                        // toast and a switch to LoginActivity; only when all
                                                        // three pass is the session saved.
                                                        if (result != null) {
                                                            val loginResp =
                                                                result.result
                                                            if (loginResp != null) {
                                                                if (loginResp.loginSuccess) {
                                                                    // The token is stored before the user id, and both
                                                                    // before finish, so they are persisted by the time
                                                                    // this screen closes.
                                                                    SpUtils.saveToken(loginResp.userToken)
                                                                    SpUtils.saveUserId(loginResp.userId)
                                                                    finish()
                                                                } else {
                                                                    ToastUtils.showMessage(
                                                                        this@QuickLoginActivity.resources.getString(
                                                                            R.string.login_fail
                                                                        )
                                                                    )
                                                                    navigation(
                                                                        this@QuickLoginActivity,
                                                                        LoginActivity::class.java,
                                                                        null,
                                                                        true
                                                                    )
                                                                }
                                                            } else {
                                                                ToastUtils.showMessage(
                                                                    this@QuickLoginActivity.resources.getString(
                                                                        R.string.login_fail
                                                                    )
                                                                )
                                                                navigation(
                                                                    this@QuickLoginActivity,
                                                                    LoginActivity::class.java,
                                                                    null,
                                                                    true
                                                                )
                                                            }
                                                        } else {
                                                            ToastUtils.showMessage(
                                                                this@QuickLoginActivity.resources.getString(
                                                                    R.string.login_fail
                                                                )
                                                            )
                                                            navigation(
                                                                this@QuickLoginActivity,
                                                                LoginActivity::class.java,
                                                                null,
                                                                true
                                                            )
                                                        }
                                                        // Runs after every branch, including the success
                                                        // branch that has already called finish.
                                                        disLoading()
                                                    }
                                                }
                                            }

                                            //鉴权失败回调
                                            override fun onTokenFailureResult(msg: String?) {
                                                // The raw msg is logged and appended to the toast
                                                // text, then LoginActivity is opened as the
                                                // fallback.
                                                disLoading()
                                                ZLog.log("登录结果==$msg")
                                                ToastUtils.showMessage("一键登录登录失败2：$msg")
                                                navigation(
                                                    this@QuickLoginActivity,
                                                    LoginActivity::class.java,
                                                    null,
                                                    true
                                                )
                                            }

                                            //用户点击授权页返回按钮事件监听
                                            override fun onBackPressedListener() {
                                                // Back on the login page is only logged; this
                                                // activity stays open and no loading state changes.
                                                ZLog.log("预登录结果==返回按钮事件监听")
                                            }

                                            //用户点击授权页其他登录事件回调
                                            override fun onOtherLoginWayResult() {
                                                ZLog.log("预登录结果==选择其他登录方式")
                                                // Hides any loading indicator before switching to
                                                // LoginActivity.
                                                disLoading()
                                                navigation(
                                                    this@QuickLoginActivity,
                                                    LoginActivity::class.java,
                                                    null,
                                                    true
                                                )
                                            }

                                            //授权协议，勾选校验框提示
                                            override fun onCheckboxChecked(
                                                context: Context,
                                                jsonObject: JSONObject?
                                            ) {
                                                // Triggered from the login page rather than this
                                                // screen, so it resolves the same choice_agreement
                                                // text used by the local check through the context
                                                // it is given.
                                                ToastUtils.showMessage(context.getString(R.string.choice_agreement))
                                            }

                                            override fun onLoginClickStart(
                                                context: Context,
                                                jsonObject: JSONObject?
                                            ) {
                                                // Uses the context supplied by the login page and is
                                                // paired with disLoading in onLoginClickComplete.
                                                showLoading(context)
                                            }

                                            override fun onLoginClickComplete(
                                                context: Context,
                                                jsonObject: JSONObject?
                                            ) {
                                                disLoading()
                                            }
                                        },
                                        getAuthUIConfigBuild()
                                    )
                                }

                                //预取号失败回调
                                override fun onPreLoginFailure(msg: String?) {
                                    // Ends the first loading phase, logs msg and falls back to
                                    // LoginActivity without the login page ever opening.
                                    disLoading()
                                    ZLog.log("预登录结果==$msg")
                                    ToastUtils.showMessage(this@QuickLoginActivity.resources.getString(R.string.prelogin_fail))
                                    navigation(
                                        this@QuickLoginActivity,
                                        LoginActivity::class.java,
                                        null,
                                        true
                                    )
                                }
                            })
                    } else {
                        // Reached when any of the three permissions is denied; this activity
                        // closes rather than falling back to LoginActivity.
                        ToastUtils.showMessage(this@QuickLoginActivity.resources.getString(R.string.permission_phone))
                        finish()
                    }
                }

        }
    }

    /**
     * Left empty; all setup is done in initView through click listeners.
     */
    override fun initData() {
    }

    /**
     * Returns false to ZBaseActivity's needBus check for this screen.
     */
    override fun needBus(): Boolean {
        return false
    }


    /**
     * Builds the configuration for RichAuth's login page each time it is called: a dialog-style
     * window with the loginDialog theme, a custom inflated content view, and fixed positions and
     * sizes for the number field, login button and privacy text. Several values depend on
     * isLanguageZh, which is read again on every call.
     */
    private fun getAuthUIConfigBuild(): UIConfigBuild {

        //授权页面参数自定义
        val uiConfigBuilder = UIConfigBuild.Builder()

        //设置授权页面为弹窗模式
        uiConfigBuilder.authPageWindowMode = true
        //设置窗口模式的窗口主题
        uiConfigBuilder.authPageWindowThemeId = R.style.loginDialog

        //窗口模式下监听返回键事件
        uiConfigBuilder.isWindowBackButtonWroks = true

        //自定义授权页视图，以此 RelativeLayout 作为填充时的父布局
        val authPageParent = RelativeLayout(this)
        // MATCH_PARENT in both directions; this parent only supplies layout params for inflation
        // and is not attached, since inflate is called with attachToRoot false.
        val layoutParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        authPageParent.layoutParams = layoutParams

        // The inflated layout must have a RelativeLayout root, or this cast throws
        // ClassCastException.
        val mAuthPageView = LayoutInflater.from(this)
            .inflate(R.layout.view_one_key_auth_dialog, authPageParent, false) as RelativeLayout
        //弹窗高度随语言调整
        val dialogRoot = mAuthPageView.findViewById<FrameLayout>(R.id.fl_root)
        // The params are changed and then assigned back so the new height takes effect: 318 dp for
        // Chinese and 380 dp otherwise, each passed through SpUtils.dp2px.
        val dialogRootParams = dialogRoot.layoutParams
        dialogRootParams.height =
            if (isLanguageZh) SpUtils.dp2px(this, 318.0f) else SpUtils.dp2px(this, 380.0f)
        dialogRoot.layoutParams = dialogRootParams

        //按运营商显示认证服务说明
        val stateText = mAuthPageView.findViewById<TextView>(R.id.cmcc_ouath_state_text)
        // Only the values "1", "2" and "3" set a carrier-specific string; any other return leaves
        // the text view as defined in the layout.
        when (RichAuth.getInstance().getOperatorType(this)) {
            "1" -> stateText.text = getString(R.string.china_mobile_provides_authentication_services)
            "2" -> stateText.text = getString(R.string.china_unicom_provides_authentication_services)
            "3" -> stateText.text = getString(R.string.china_telecom_provides_certification_services)
        }
        // The custom back arrow closes the login page through RichAuth instead of finishing this
        // activity.
        mAuthPageView.findViewById<ImageView>(R.id.cmcc_ouath_navi_return).setOnClickListener {
            RichAuth.getInstance().closeOauthPage()
        }
        uiConfigBuilder.setAuthContentView(mAuthPageView)

        //设置授权页面通用控件

        //号码栏
        uiConfigBuilder.numberColor = Color.parseColor("#262626")
        uiConfigBuilder.setNumberSize(18, false) //设置号码字号，不使用dp单位
        // The number field sits at 382 in Chinese and 350 otherwise, while the login button at 474
        // and the privacy text at 524 below do not change with language.
        uiConfigBuilder.setNumFieldOffsetY(if (isLanguageZh) 382 else 350)

        //登录按钮
        uiConfigBuilder.setLogBtnOffsetY(474)
        //改变登录按钮距离屏幕左右两边的距离
        uiConfigBuilder.setLogBtnMarginLeft(70)
        uiConfigBuilder.setLogBtnMarginRight(70)
        uiConfigBuilder.setLoginBtnHight(34)
        uiConfigBuilder.setLoginBtnText(getString(R.string.one_key_quick_login))
        uiConfigBuilder.setLoginBtnTextSize(16)
        uiConfigBuilder.setLoginBtnTextColor(Color.parseColor("#FFFFFF"))
        //设置登录按钮背景
                    uiConfigBuilder.setLoginBtnBg(R.drawable.shape_auth_login_btn_bg)

        uiConfigBuilder.setPrivacyOffsetY(524)

        uiConfigBuilder.setPrivacyMarginLeft(70)
        uiConfigBuilder.setPrivacyMarginRight(70)

        uiConfigBuilder.setCheckTipText(getString(R.string.choice_agreement)) //隐私条款未选中Toast提示

        val protocolName = getString(R.string.user_agreement)
        // The same URL that the agreement link in initView opens, so both places point at one
        // privacy page.
        val url = LocationUtils.getPrivacyUrl(this)

        uiConfigBuilder.setProtocol(protocolName, url) //设置隐私条款1名称和url

        // Fills the user_agreement_and_tecent_protocol format string with the protocol name and a
        // literal token wrapped in double dollar signs; the resource must take two string
        // arguments for both to appear, and fewer than that drops the second.
        val privacyContent = String.format(
            getString(R.string.user_agreement_and_tecent_protocol),
            protocolName,
            "\$\$运营商条款\$\$"
        )
        uiConfigBuilder.setPrivacyContentText(privacyContent)
        uiConfigBuilder.setPrivacyTextSize(12)

        uiConfigBuilder.setClauseBaseColor(Color.parseColor("#BDBDBD")) //协议多条款基准文字颜色
        uiConfigBuilder.setClauseColor(Color.parseColor("#167BFF")) //协议多条款颜色
        uiConfigBuilder.setCheckBoxImageWidth(16) //CheckBox图片宽度
        uiConfigBuilder.setCheckBoxImageheight(16) //CheckBox图片高度

        // Passes 0 when the system language is Chinese and 2 otherwise.
        uiConfigBuilder.setAppLanguageType(if (!isLanguageZh) 2 else 0)
        uiConfigBuilder.setAutoClosAuthPage(true)
        return uiConfigBuilder.build()
    }


    private val isLanguageZh: Boolean
        /**
         * 判断是否是中文
         */
        get() {
            // Compares only the language code, so any locale whose language is zh counts as
            // Chinese, whatever its region.
            val locale = applicationContext.resources.configuration.locale
            val language = locale.language
            return language == "zh"
        }

    /**
     * Trims a phone string to its last 11 characters: an empty input returns an empty string, the
     * 13-character "0012345678901" gives substring(2, 13) = "12345678901", and strings of 11
     * characters or fewer come back unchanged.
     */
    private fun changePhone(phone: String): String {
        var phone = phone
        if (TextUtils.isEmpty(phone)) {
            return ""
        }
        if (phone.length > 11) {
            phone = phone.substring(phone.length - 11, phone.length)
        }
        return phone
    }
}
