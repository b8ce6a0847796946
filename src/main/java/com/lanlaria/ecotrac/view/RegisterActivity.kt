/*
 * Drives a registration screen where the user ticks an agreement box and enters a username, a
 * password twice, an account in etPhoneOrEmail and a verification code. The send-code button asks
 * RegisterViewModel for a code on the IO dispatcher. On success it restarts the inherited
 * countDownTimer on that button. The dial-code row is shown only while the account field is empty
 * or all digits, and its value is picked from a list built from the phonecode.json asset.
 * register() runs its checks in a fixed order and stops at the first failure, then sends a
 * RegisterReq.
 */
package com.lanlaria.ecotrac.view

import android.graphics.Color
import android.os.Bundle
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
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lanlaria.ecotrac.R
import com.lanlaria.ecotrac.databinding.ActivityRegisterBinding
import com.lanlaria.ecotrac.entity.PhoneCodeBean
import com.lanlaria.ecotrac.entity.RegisterReq
import com.lanlaria.ecotrac.net.base.SmsBean
import com.lanlaria.ecotrac.utils.LocationUtils
import com.lanlaria.ecotrac.utils.LoginUtils
import com.lanlaria.ecotrac.utils.ToastUtils
import com.lanlaria.ecotrac.viewmodel.RegisterViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RegisterActivity : ZBaseActivity<ActivityRegisterBinding>() {
    private val viewModel by viewModels<RegisterViewModel>()
    /**
     * Starts unticked, so tvLogin refuses to register until choiceAgreement has been tapped an odd
     * number of times; each tap flips the flag and swaps the icon to match.
     */
    private var isChoiceAgreement: Boolean = false
    override fun initData() {
    }

    override fun initView() {
        binding.choiceAgreement.setOnClickListener {
            isChoiceAgreement = !isChoiceAgreement

            // False right after the flip means the box was just cleared, so the unticked icon is
            // shown.
            if (!isChoiceAgreement) {
                binding.choiceAgreement.background = resources.getDrawable(R.mipmap.ic_choice)
            } else {
                binding.choiceAgreement.background = resources.getDrawable(R.mipmap.ic_choiced)
            }
        }

        binding.agreementMessage.setOnClickListener {
            // The title and privacy URL go under the keys "title" and "data"; tvProblems below
            // uses the same keys with the support URL.
            val bundle = Bundle()
            bundle.putString("title", resources.getString(R.string.Privacy_agreement))
            val url = LocationUtils.getPrivacyUrl(this)
            bundle.putString("data", url)
            navigation(
                this@RegisterActivity, ZMessageActivity::class.java,
                bundle, false
            )
        }

        // Only blank input is rejected here; the account is sent as typed, without the dial code
        // shown in tvPhoneCode.
        binding.tvSendSms.setOnClickListener {
            if (TextUtils.isEmpty(binding.etPhoneOrEmail.text)) {
                ToastUtils.showMessage(resources.getString(R.string.enter_your_mobile_phone_number))
                return@setOnClickListener
            }
            val account =
                binding.etPhoneOrEmail.text.toString()
            showLoading()
            // The request runs on IO and all toast and view work moves back to Main; every path
            // inside, including the early failure, ends with disLoading.
            lifecycleScope.launch(Dispatchers.IO) {
                val phoneResponseApi = viewModel.getLoginSms(account)
                withContext(Dispatchers.Main) {
                    if (phoneResponseApi == null || TextUtils.isEmpty(phoneResponseApi.result)) {
                        ToastUtils.showMessage(resources.getString(R.string.get_code_fail))
                        disLoading()
                        return@withContext
                    }
                    // The reply format depends on the account. For an account LoginUtils.isNumeric
                    // accepts, the result is JSON read as SmsBean, and success means code "OK".
                    // For any other account, success means the result is exactly "True".
                    if (LoginUtils.isNumeric(account)) {
                        val smsBean = Gson().fromJson(phoneResponseApi.result, SmsBean::class.java)
                        if (TextUtils.equals("OK", smsBean.code)) {
                            ToastUtils.showMessage(
                                resources.getString(R.string.get_code_success)
                            )
                            // Any running timer is cancelled first so two timers never drive
                            // tvSendSms at once; the new one ticks every 1000 ms over 60 * 1000 =
                            // 60000 ms.
                            countDownTimer?.cancel()
                            countDownTimer =
                                LoginUtils.TextViewCountDownTimer(
                                    binding.tvSendSms,
                                    resources.getString(R.string.send_check_code), 1000, 60 * 1000
                                )
                        } else {
                            ToastUtils.showMessage(smsBean.Message)
                        }
                    } else {
                        if (TextUtils.equals("True", phoneResponseApi.result)) {
                            ToastUtils.showMessage(resources.getString(R.string.get_code_success))
                            countDownTimer?.cancel()
                            countDownTimer =
                                LoginUtils.TextViewCountDownTimer(
                                    binding.tvSendSms,
                                    resources.getString(R.string.send_check_code), 1000, 60 * 1000
                                )
                        } else {
                            ToastUtils.showMessage(resources.getString(R.string.get_code_fail))
                        }
                    }
                    disLoading()
                }
            }
        }

        // Matches what afterTextChanged would choose for an empty field: row visible, code +86.
        showPhoneCode(true, "+86")

        binding.poneCodeL.setOnClickListener {
            showPhoneCodePop()
        }

        binding.etPhoneOrEmail.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Keeps the current dial code, or +86 if it is blank, and only toggles the row. Empty
            // or digits-only text shows it, and any other character hides it. For example, "123"
            // shows the row and "a@b" hides it.
            override fun afterTextChanged(s: Editable?) {
                if (TextUtils.isEmpty(s)) {
                    showPhoneCode(
                        true,
                        if (TextUtils.isEmpty(binding.tvPhoneCode.text)) "+86" else binding.tvPhoneCode.text.toString()
                    )
                } else if (!TextUtils.isDigitsOnly(s)) {
                    showPhoneCode(
                        false,
                        if (TextUtils.isEmpty(binding.tvPhoneCode.text)) "+86" else binding.tvPhoneCode.text.toString()
                    )
                } else if (TextUtils.isDigitsOnly(s)) {
                    showPhoneCode(
                        true,
                        if (TextUtils.isEmpty(binding.tvPhoneCode.text)) "+86" else binding.tvPhoneCode.text.toString()
                    )
                }
            }
        })

        // The agreement flag is the only check made before register(); every other check lives
        // inside register().
        binding.tvLogin.setOnClickListener {
            if (!isChoiceAgreement) {
                ToastUtils.showMessage(resources.getString(R.string.choice_agreement))
                return@setOnClickListener
            }
            register()
        }

        binding.toolbar.setNavigationOnClickListener {
            finish()
        }

        binding.tvProblems.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("title", resources.getString(R.string.Problems))
            bundle.putString("data", resources.getString(R.string.support_url))
            navigation(
                this@RegisterActivity, ZMessageActivity::class.java,
                bundle, false
            )
        }

    }

    /**
     * Sets visibility and text together; callers pass the existing code back in, so hiding and
     * showing the row keeps a code picked earlier.
     */
    private fun showPhoneCode(isShow: Boolean, phoneCode: String) {
        binding.poneCodeL.visibility = if (isShow) View.VISIBLE else View.GONE
        binding.tvPhoneCode.text = phoneCode
    }

    private fun showPhoneCodePop() {
        // Returns without showing a picker if the asset is empty or formatPhoneCodes yields no
        // rows.
        val phoneCode = LoginUtils.readAssetsFile(this, "phonecode.json")
        if (TextUtils.isEmpty(phoneCode)) {
            return
        }
        val type = object : TypeToken<PhoneCodeBean>() {}.type
        val phoneCodes = Gson().fromJson<PhoneCodeBean>(phoneCode, type)
        val result = LoginUtils.formatPhoneCodes(phoneCodes)
        if (result == null || result.isEmpty()) {
            return
        }
        result.let {
            // options1 indexes phoneCodes.list directly, so the rows from formatPhoneCodes must be
            // in the same order as that list. Clearing the account field afterwards fires
            // afterTextChanged with empty text, which shows the row with the code just set.
            val areaPickerView = OptionsPickerBuilder(this,
                OnOptionsSelectListener { options1, _, _, _ ->
                    val text = phoneCodes.list!![options1].code
                    binding.tvPhoneCode.text = text
                    binding.etPhoneOrEmail.setText("")
                }).build<String>()
            // The picker's own layout ids are looked up so its top bar and both buttons can be
            // restyled before it is shown.
            val button: Button = areaPickerView.findViewById(R.id.btnSubmit) as Button
            val btnCancel = areaPickerView.findViewById(R.id.btnCancel) as Button
            val rlTopbar = areaPickerView.findViewById(R.id.rv_topbar) as RelativeLayout
            button.background = null
            btnCancel.background = null
            rlTopbar.setBackgroundColor(
                this.getColor(
                    R.color.color_FFFFFF
                )
            )
            button.setTextColor(
                Color.parseColor("#FF006FFF")
            )
            btnCancel.setTextColor(
                Color.parseColor("#FF006FFF")
            )
            areaPickerView.setPicker(result)
            areaPickerView.show()
        }
    }

    /**
     * Checks run in this order: username present, checkUsername, password format, password
     * present, passwords equal, account present, isRegister, verification code present. The first
     * failure shows a toast or inline error and ends the coroutine.
     */
    fun register() {
        lifecycleScope.launch(Dispatchers.Main) {
            showLoading()
            val username = binding.etUsername.text.toString()
            if (username.isEmpty()) {
                disLoading()
                ToastUtils.showMessage(resources.getString(R.string.input_username))
                return@launch
            }
            // A null reply ends registration without a message, after hiding the loading view.
            val checkUsername = withContext(Dispatchers.IO) {
                viewModel.checkUsername(username)
            } ?: run {
                disLoading()
                return@launch
            }
            // Only an explicit false shows tvError, and a null result counts as accepted. Loading
            // is dismissed on both branches.
            if (checkUsername.result == false) {
                disLoading()
                binding.tvError.visibility = View.VISIBLE
                return@launch
            } else {
                disLoading()
                binding.tvError.visibility = View.GONE
            }
            // A non-empty return from validatePswFormat is the message to show; the match check
            // runs only after this passes.
            val validatePsw = LoginUtils.validatePswFormat(
                this@RegisterActivity,
                binding.etPassword.text.toString()
            )
            if (!TextUtils.isEmpty(validatePsw)) {
                ToastUtils.showMessage(validatePsw)
                return@launch
            }
            val password1 = binding.etPassword.text.toString()
            val password2 = binding.etPasswordAgain.text.toString()
            if (password1.isEmpty()) {
                disLoading()
                ToastUtils.showMessage(resources.getString(R.string.please_enter_the_password))
                return@launch
            }
            if (password1 != password2) {
                disLoading()
                binding.tvPasswordError.visibility = View.VISIBLE
                return@launch
            } else {
                binding.tvPasswordError.visibility = View.GONE
            }
            val phoneOrEmail = binding.etPhoneOrEmail.text.toString()
            if (phoneOrEmail.isEmpty()) {
                disLoading()
                ToastUtils.showMessage(resources.getString(R.string.input_phone_email))
                return@launch
            }
            // Only a non-null reply whose result is not true shows tvPhoneOrEmailError; a null
            // reply lets registration continue.
            val isRegister = viewModel.isRegister(phoneOrEmail)
            if (isRegister != null && isRegister.result != true) {
                disLoading()
                binding.tvPhoneOrEmailError.visibility = View.VISIBLE
                return@launch
            } else {
                binding.tvPhoneOrEmailError.visibility = View.GONE
            }
            val verifyCode = binding.etVerifyCode.text.toString()
            if (verifyCode.isEmpty()) {
                disLoading()
                ToastUtils.showMessage(resources.getString(R.string.enter_a_verification_code))
                return@launch
            }
            // The second RegisterReq argument is null, and the dial code from tvPhoneCode is not
            // part of the request.
            val registerResponseApi = withContext(Dispatchers.IO) {
                viewModel.register(
                    RegisterReq(username, null, phoneOrEmail, verifyCode, password1)
                )
            }
            // Success needs a non-null result with canLogin true: loading is hidden, a toast is
            // shown and the activity finishes. If canLogin is false or null, the server message is
            // shown and the screen stays open.
            if (registerResponseApi?.result != null) {
                when (registerResponseApi.result.canLogin) {
                    true -> {
                        disLoading()
                        ToastUtils.showMessage(resources.getString(R.string.register_success))
                        finish()
                    }

                    else -> {
                        ToastUtils.showMessage(registerResponseApi.message)
                    }
                }

            } else {
                ToastUtils.showMessage(registerResponseApi!!.message)
            }
        }
        // Dispatchers.Main posts the coroutine rather than running it inline, so this runs when
        // register() returns, before showLoading inside the body.
        disLoading()
    }

    override fun needBus(): Boolean {
        return false
    }

    /**
     * The timer was given binding.tvSendSms, so it is cancelled and cleared here to stop further
     * updates to that view after destroy.
     */
    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
        countDownTimer = null
    }
}
