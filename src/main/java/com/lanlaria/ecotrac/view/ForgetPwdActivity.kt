/*
 * Runs a two-step password reset screen. In the first step the user enters a phone number or
 * email, requests a code, then submits the code through forgetPwdToLogin. On success the screen
 * switches to a new-password form, and changePwd sends that password with the token from the
 * login. The step field, set only from setup's return value, decides which form the tvLogin button
 * checks and submits. Network calls run on IO in lifecycleScope and switch to Main for toasts,
 * view changes and disLoading, which pairs with the earlier showLoading.
 */
package com.lanlaria.ecotrac.view

import android.text.TextUtils
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.calronix.zeus.base.ZBaseActivity
import com.google.gson.Gson
import com.lanlaria.ecotrac.R
import com.lanlaria.ecotrac.databinding.ActivityForgetPwdBinding
import com.lanlaria.ecotrac.net.base.SmsBean
import com.lanlaria.ecotrac.net.bean.EventSub
import com.lanlaria.ecotrac.net.bean.LoginNewBean
import com.lanlaria.ecotrac.utils.LoginUtils
import com.lanlaria.ecotrac.utils.ToastUtils
import com.lanlaria.ecotrac.viewmodel.RegisterViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

class ForgetPwdActivity : ZBaseActivity<ActivityForgetPwdBinding>() {
    private val viewModel by viewModels<RegisterViewModel>()
    /**
     * 0 means the code form is shown and 1 means the new-password form is shown; the field changes
     * only by assigning what setup returns.
     */
    private var step = 0
    /**
     * Assigned only after a successful code login; changePwd reads its userToken with a non-null
     * assertion.
     */
    private var loginBean: LoginNewBean? = null

    override fun needBus(): Boolean {
        return false
    }

    override fun initView() {
        binding.toolbar.setNavigationOnClickListener { finish() }
        // The screen always starts on the code form.
        step = setup(0)
        // One button serves both steps, so the handler branches on step and returns early on the
        // first failed check, before any network call.
        binding.tvLogin.setOnClickListener {
            if (step == 0) {
                if (TextUtils.isEmpty(binding.etPhoneOrEmail.text.toString())) {
                    ToastUtils.showMessage(resources.getString(R.string.enter_your_mobile_phone_number))
                    return@setOnClickListener
                }
                if (TextUtils.isEmpty(binding.etVerifyCode.text.toString())) {
                    ToastUtils.showMessage(resources.getString(R.string.enter_a_verification_code))
                    return@setOnClickListener
                }
                forgetPwd()
            } else if (1 == step) {

                if (TextUtils.isEmpty(binding.etPassword.text.toString())) {
                    ToastUtils.showMessage(resources.getString(R.string.enter_Your_PIN))
                    return@setOnClickListener
                }
                if (TextUtils.isEmpty(binding.etPasswordAgain.text.toString())) {
                    ToastUtils.showMessage(resources.getString(R.string.enter_your_password_again))
                    return@setOnClickListener
                }
                // TextUtils.equals compares the two strings by content, so a mismatch shows a
                // toast and nothing is sent.
                if (!TextUtils.equals(
                        binding.etPasswordAgain.text.toString(),
                        binding.etPassword.text.toString()
                    )
                ) {
                    ToastUtils.showMessage(resources.getString(R.string.pwd_no_equals))
                    return@setOnClickListener

                }
                changePwd()
            }

        }
    }

    private fun changePwd() {
        showLoading()
        lifecycleScope
            .launch(Dispatchers.IO) {
                // The token comes from the step-one login result, not from user input.
                val response = viewModel.changePwd(
                    binding.etPassword.text.toString(),
                    loginBean?.userToken!!
                )
                withContext(Dispatchers.Main) {
                    // A null result and a false result both show the failure toast; only a true
                    // result closes the screen.
                    if(response?.result==null){
                        ToastUtils.showMessage(resources.getString(R.string.change_pwd_faild))

                    }else
                    if(response?.result==true){
                        ToastUtils.showMessage(resources.getString(R.string.change_pwd_success))
                        finish()
                    }else{
                        ToastUtils.showMessage(resources.getString(R.string.change_pwd_faild))
                    }
                    // Runs on every branch, so the loading indicator is always dismissed.
                    disLoading()
                }

            }

    }


    private fun forgetPwd() {
        showLoading()
        lifecycleScope
            .launch(Dispatchers.IO) {
                val response = viewModel.forgetPwdToLogin(
                    binding.etPhoneOrEmail.text.toString(),
                    binding.etVerifyCode.text.toString()
                )
                withContext(Dispatchers.Main) {
                    // Success needs a non-null response, a non-null result and a true loginSuccess
                    // flag; anything else counts as failure.
                    if (response != null && response.result != null && response.result!!.loginSuccess) {
                        // The view switch and the loginBean assignment happen in the same Main
                        // block, so no click can run between them.
                        step = setup(1)
                        loginBean = response?.result!!
                        // Subscribers to EVENT_TYPE_LOGIN receive the LoginNewBean, which tells
                        // them that the reset flow has logged the user in.
                        val sub = EventSub<Any?>()
                        sub.type = EventSub.EVENT_TYPE_LOGIN
                        sub.data = response?.result
                        EventBus.getDefault().post(sub)
                    } else {
                        ToastUtils.showMessage(resources.getString(R.string.login_fail_forget_psw))
                    }
                    disLoading()
                }

            }
    }

    /**
     * Toggles the sendCode and newPwd groups and the title, then returns its argument so callers
     * can set step in one expression. A value other than 0 or 1 changes no view but is still
     * returned.
     */
    fun setup(step: Int): Int {
        when (step) {
            0 -> {
                binding.sendCode.visibility = View.VISIBLE
                binding.newPwd.visibility = View.GONE
                binding.tvTitle.text = resources.getString(R.string.forget_password_u)
            }
            1 -> {
                binding.sendCode.visibility = View.GONE
                binding.newPwd.visibility = View.VISIBLE
                binding.tvTitle.text = resources.getString(R.string.input_new_pwd)
            }
        }
        return step
    }

    override fun initData() {
        // The send-code button checks only that the phone-or-email field is not empty before
        // calling the server.
        binding.tvSendSms.setOnClickListener {
            if (TextUtils.isEmpty(binding.etPhoneOrEmail.text.toString())) {
                ToastUtils.showMessage(resources.getString(R.string.enter_your_mobile_phone_number))
                return@setOnClickListener
            }
            showLoading()
            lifecycleScope.launch(Dispatchers.IO) {
                val response = viewModel.getForgetSms(binding.etPhoneOrEmail.text.toString())
                withContext(Dispatchers.Main) {
                    // A null response or an empty result is treated as a failed send.
                    if (response != null && !TextUtils.isEmpty(response.result)) {
                        // Numeric input treats the result as SmsBean JSON, where a code of "OK"
                        // means success and otherwise the bean's Message is shown. Any other input
                        // succeeds only when the result is exactly "True", compared
                        // case-sensitively.
                        if (LoginUtils.isNumeric(binding.etPhoneOrEmail.text.toString())) {
                            // Numeric input: the result is an SMS response in JSON
                            val bean =
                                Gson().fromJson<SmsBean>(response.result, SmsBean::class.java)
                            if (TextUtils.equals("OK", bean.code)) {
                                ToastUtils.showMessage(resources.getString(R.string.get_code_success))
                                // Any running timer is cancelled first, so two timers never drive
                                // tvSendSms at the same time.
                                if (countDownTimer != null) {
                                    countDownTimer?.cancel()
                                    countDownTimer = null
                                }
                                countDownTimer = LoginUtils.TextViewCountDownTimer(
                                    binding.tvSendSms, resources.getString(R.string.send_check_code),
                                    1000L,
                                    60000L
                                )
                            } else {
                                ToastUtils.showMessage(bean.Message)
                            }
                        } else {
                            if (TextUtils.equals("True", response.result)) {
                                ToastUtils.showMessage(resources.getString(R.string.get_code_success))
                                if (countDownTimer != null) {
                                    countDownTimer?.cancel()
                                    countDownTimer = null
                                }
                                countDownTimer = LoginUtils.TextViewCountDownTimer(
                                    binding.tvSendSms, resources.getString(R.string.send_check_code),
                                    1000L,
                                    60000L
                                )
                            } else {
                                ToastUtils.showMessage(resources.getString(R.string.get_code_fail))
                            }
                        }
                        // Both inner outcomes reach this line, so loading is dismissed whether or
                        // not the code was accepted.
                        disLoading()
                    } else {
                        ToastUtils.showMessage(resources.getString(R.string.get_code_fail))
                        disLoading()
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops a pending countdown from updating tvSendSms after the activity is
        // destroyed.
        if (null != countDownTimer) {
            countDownTimer?.cancel()
            countDownTimer = null
        }
    }
}
