/*
 * Runs a phone number and SMS code flow in one of two modes, chosen by the "operation" int in the
 * launching intent's "bundle": 0 sends codes through getSms and submits a RegisterBindingReq,
 * while 1 uses getForgetSms and forgetPwdToLogin. initView reads the bundle before setting any
 * listener, and finishes at once if the bundle is missing. Each button runs its RegisterViewModel
 * call on the IO dispatcher, then switches to Main to read the result, show a toast, and either
 * start the send-code countdown or save the login and finish. The area-code row is shown or hidden
 * as the phone text changes, and its code can be picked from a list read from an asset JSON file.
 * The countDownTimer field is shared by the send handler and onDestroy, and each of them cancels
 * it before clearing it.
 */
package com.lanlaria.ecotrac.view

import android.graphics.Color
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.calronix.zeus.base.ZBaseActivity
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lanlaria.ecotrac.R
import com.lanlaria.ecotrac.databinding.ActivityPhoneBinding
import com.lanlaria.ecotrac.entity.PhoneCodeBean
import com.lanlaria.ecotrac.entity.RegisterBindingReq
import com.lanlaria.ecotrac.net.base.SmsBean
import com.lanlaria.ecotrac.net.bean.BaseResponse
import com.lanlaria.ecotrac.net.bean.LoginNewBean
import com.lanlaria.ecotrac.utils.LoginUtils
import com.lanlaria.ecotrac.utils.SpUtils
import com.lanlaria.ecotrac.utils.ToastUtils
import com.lanlaria.ecotrac.viewmodel.RegisterViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 短信登录、找回密码
 */
class PhoneLoginActivity : ZBaseActivity<ActivityPhoneBinding>() {
    /**
     * Read from the bundle only when operation is 0, and passed last into RegisterBindingReq;
     * otherwise it stays 0.
     */
    private var id:Int =0
    /**
     * 0 selects getSms and registerBinding, and 1 selects getForgetSms and forgetPwdToLogin. Any
     * other value leaves response null, so both buttons fall into their failure toast.
     */
    private var operation: Int = 0
    private var uIdType:Int = 0
    private val viewModel: RegisterViewModel by viewModels()
    private var uID=""
    private var platform=""

    override fun initView() {
        if (intent != null && intent.getBundleExtra("bundle") != null) {
            operation = intent.getBundleExtra("bundle")!!.getInt("operation", 0)
            // The binding extras are read only in mode 0. In mode 1, uIdType and id stay 0 and uID
            // and platform stay empty strings.
            if (operation==0){
                uIdType = intent.getBundleExtra("bundle")!!.getInt("uIdType", 0)
                uID = intent.getBundleExtra("bundle")!!.getString("uID", "")
                platform = intent.getBundleExtra("bundle")!!.getString("platform", "")
                id = intent.getBundleExtra("bundle")!!.getInt("id", 0)

            }
        } else {
            finish()
            return
        }

        binding.toolbar.setNavigationOnClickListener {
            finish()
        }
        binding.tvSendSms.setOnClickListener {
            if (TextUtils.isEmpty(binding.etPhone.text.toString())) {
                ToastUtils.showMessage(resources.getString(R.string.input_phone))
                return@setOnClickListener
            }
            showLoading()
            // The view model call runs off the main thread, and every toast, timer and view change
            // happens inside the withContext(Dispatchers.Main) block.
            lifecycleScope.launch(Dispatchers.IO) {
                val phone = binding.etPhone.text.toString()
                var response: BaseResponse<*>? = null
                if (operation == 0) {
                    response = viewModel.getSms(phone)
                } else if (1 == operation) {
                    response = viewModel.getForgetSms(phone)
                }
                withContext(Dispatchers.Main) {
                    // The result is cast to String?. A null response or an empty result string
                    // both count as a failed send.
                    val result = response?.result as String?
                    if (response == null || TextUtils.isEmpty(result)) {
                        //短信发送失败
                        ToastUtils.showMessage(resources.getString(R.string.get_code_fail))
                    } else {
                        //短信发送成功
                        if (LoginUtils.isNumeric(binding.etPhone.text.toString())) {
                            // When LoginUtils.isNumeric accepts the phone text, the result is
                            // parsed as SmsBean JSON. Success then needs code to equal "OK"
                            // exactly, case included; otherwise the server's Message is shown.
                            val sms = Gson().fromJson(result, SmsBean::class.java)
                            if (TextUtils.equals("OK", sms.code)) {
                                ToastUtils.showMessage(resources.getString(R.string.get_code_success))
                                // Any earlier timer is cancelled before the new one is assigned,
                                // so a repeated send does not leave an old countdown running on
                                // tvSendSms. The new timer is given 1000 and 60 * 1000 = 60000.
                                if (countDownTimer != null) {
                                    countDownTimer?.cancel()
                                    countDownTimer = null
                                }
                                //开始验证码
                                countDownTimer = LoginUtils.TextViewCountDownTimer(
                                    binding.tvSendSms,
                                    resources.getString(R.string.send_check_code),
                                    1000, 60 * 1000
                                )
                            } else {
                                ToastUtils.showMessage(sms.Message)
                            }
                        } else {
                            // For a phone text that isNumeric rejects, the raw result must equal
                            // "True" exactly. "true" or any other text takes the failure toast.
                            if (TextUtils.equals("True", result)) {
                                ToastUtils.showMessage(resources.getString(R.string.get_code_success))
                                if (countDownTimer != null) {
                                    countDownTimer?.cancel()
                                    countDownTimer = null
                                }
                                //开始验证码
                                countDownTimer = LoginUtils.TextViewCountDownTimer(
                                    binding.tvSendSms,
                                    resources.getString(R.string.send_check_code),
                                    1000, 60 * 1000
                                )
                            } else {
                                ToastUtils.showMessage(resources.getString(R.string.get_code_fail))
                            }
                        }
                    }
                    // disLoading runs on both the success and failure paths, matching the
                    // showLoading call made before launch.
                    disLoading()
                }
            }

        }
        //国际城市代码展示
        showPhoneCode(true, "+86")
        // Tapping the area-code row opens the picker built in showPhoneCodePop.
        binding.poneCodeL.setOnClickListener {
            showPhoneCodePop()
        }
        binding.etPhone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Empty or all-digit text shows the area-code row, and text with any non-digit hides
            // it. Each case keeps the current label and falls back to "+86" when the label is
            // empty.
            override fun afterTextChanged(s: Editable?) {
                if (TextUtils.isEmpty(s)) {
                    showPhoneCode(
                        true,
                        if (TextUtils.isEmpty(binding.tvPhoneCode.text)) "+86" else binding.tvPhoneCode.text.toString()
                    )
                    return
                }
                if (!TextUtils.isDigitsOnly(s)) {
                    showPhoneCode(
                        false,
                        if (TextUtils.isEmpty(binding.tvPhoneCode.text)) "+86" else binding.tvPhoneCode.text.toString()
                    )
                } else {
                    if (TextUtils.isDigitsOnly(s)) {
                        showPhoneCode(
                            true,
                            if (TextUtils.isEmpty(binding.tvPhoneCode.text)) "+86" else binding.tvPhoneCode.text.toString()
                        )
                    }
                }

            }
        })
        // Phone and code are both checked for emptiness on the main thread before any loading or
        // network work starts.
        binding.tvLogin.setOnClickListener {
            if (TextUtils.isEmpty(binding.etPhone.text.toString())) {
                ToastUtils.showMessage(resources.getString(R.string.input_phone))
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(binding.etVerifyCode.text.toString())) {
                ToastUtils.showMessage(resources.getString(R.string.enter_a_verification_code))
                return@setOnClickListener
            }
            showLoading()
            lifecycleScope.launch(Dispatchers.IO) {
                val phone = binding.etPhone.text.toString()
                val code = binding.etVerifyCode.text.toString()
                //登录逻辑
                var response: BaseResponse<*>? = null
                if (operation == 0) {
                    // The two leading nulls fill the first constructor slots. They are followed by
                    // phone, code and the four extras read in initView.
                    var bean = RegisterBindingReq(null,null,
                        phone,code,uIdType,uID,platform,id)
                    response = viewModel.registerBinding(bean)
                } else if (1 == operation) {
                    response = viewModel.forgetPwdToLogin(
                        phone,
                        code
                    )
                }
                withContext(Dispatchers.Main) {
                    // Login counts as failed when the response is null, when its result is null,
                    // or when loginSuccess is false.
                    val loginModel = response?.result as LoginNewBean?
                    if (response == null || loginModel == null || !loginModel.loginSuccess) {
                        var msg: String?
                        if (TextUtils.isEmpty(response?.message)) {
                            msg = loginModel?.msg
                            if (TextUtils.isEmpty(msg)) msg =
                                resources.getString(R.string.login_fail_forget_psw)
                        } else {
                            msg = response?.message
                        }
                        ToastUtils.showMessage(msg!!)
                    } else {
                        // Token and user id are saved through SpUtils before the activity closes.
                        // On failure the screen stays open.
                        SpUtils.saveToken(loginModel.userToken)
                        SpUtils.saveUserId(loginModel.userId)
                        finish()
                    }
                    disLoading()
                }
            }

        }
    }

    override fun initData() {

    }

    override fun needBus(): Boolean {
        return false
    }

    /**
     * Only the visibility depends on isShow. The code text is updated either way.
     */
    private fun showPhoneCode(isShow: Boolean, phoneCode: String) {
        binding.poneCodeL.visibility = if (isShow) View.VISIBLE else View.GONE
        binding.tvPhoneCode.text = phoneCode
    }

    /**
     * 区号选择器
     */
    private fun showPhoneCodePop() {
        // The picker is built fresh on each tap. It returns without showing anything when the
        // asset text is empty or the formatted list is null or empty.
        val bean: PhoneCodeBean
        val mContext = this@PhoneLoginActivity
        val jsonStr = LoginUtils.readAssetsFile(mContext, "phonecode.json")
        if (TextUtils.isEmpty(jsonStr)) return

        val listType = object : TypeToken<PhoneCodeBean>() { }.type
        bean = Gson().fromJson(jsonStr, listType)
        val phoneCodeList = LoginUtils.formatPhoneCodes(bean)
        if (phoneCodeList.isNullOrEmpty()) return  //异常

        //条件选择器
        val pvCustomOptions: OptionsPickerView<String> =
            OptionsPickerBuilder(mContext, OnOptionsSelectListener { options1, option2, options3, v ->
                //返回的分别是三个级别的选中位置
                val tx: String = bean.list!!.get(options1).code
                // options1 indexes bean.list directly, so phoneCodeList must list codes in the same
                // order as bean.list.
                binding.tvPhoneCode.text = tx
                // Clearing the phone field triggers afterTextChanged with empty text. That call
                // shows the row again with the label just set to tx.
                binding.etPhone.setText("")
            })
                .build()
        // The picker's own submit and cancel buttons and its top bar are looked up by id and
        // restyled: button backgrounds removed, a white bar and blue text.
        val sureView = pvCustomOptions.findViewById(R.id.btnSubmit) as Button
        val cancelView = pvCustomOptions.findViewById(R.id.btnCancel) as Button
        val rTopBar = pvCustomOptions.findViewById(R.id.rv_topbar) as RelativeLayout
        sureView.background = null
        cancelView.background = null
        rTopBar.setBackgroundColor(getColor(R.color.color_FFFFFF))
        sureView.setTextColor(Color.parseColor("#FF006FFF"))
        cancelView.setTextColor(Color.parseColor("#FF006FFF"))
        // setPicker loads the formatted list before show, so the wheel opens with the codes
        // already in place.
        pvCustomOptions.setPicker(phoneCodeList)
        pvCustomOptions.show()
    }

    /**
     * Cancelling here stops the countdown from updating tvSendSms after the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (countDownTimer!=null){
            countDownTimer?.cancel()
            countDownTimer = null
        }
    }
}
