/*
 * Shows the signed-in account's user name, password, phone and email, and lets the user change
 * each one or log out through small pop-up dialogs. initView reads a UserInfo from the intent,
 * fills the bound text views and wires each row to its own dialog. Each dialog's confirm button
 * checks the input or passes it straight to a modify method. Each modify method, like
 * logoutAccount, shows a loading indicator and calls a RegisterViewModel method with the saved
 * token on the IO dispatcher. It then switches to Main to toast the outcome and hide the
 * indicator, and on success posts an EventSub on the default EventBus and finishes the activity.
 */
package com.lanlaria.ecotrac.view

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.calronix.zeus.base.ZBaseActivity
import com.lanlaria.ecotrac.R
import com.lanlaria.ecotrac.databinding.ActivityModifyInfoBinding
import com.lanlaria.ecotrac.entity.UserInfo
import com.lanlaria.ecotrac.net.bean.EventSub
import com.lanlaria.ecotrac.utils.LoginUtils
import com.lanlaria.ecotrac.utils.SpUtils
import com.lanlaria.ecotrac.utils.ToastUtils
import com.lanlaria.ecotrac.viewmodel.RegisterViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

class ModifyAccountActivity : ZBaseActivity<ActivityModifyInfoBinding>() {
    /**
     * Stays null when the intent has no "bundle" extra; the text views then get null text, and the
     * email and phone dialogs send "" as the old value.
     */
    var accountInfo: UserInfo? = null
    private val viewModel: RegisterViewModel by viewModels()

    /**
     * The EventBus posts below go through EventBus.getDefault() directly, and posting does not
     * need this activity to be registered.
     */
    override fun needBus(): Boolean {
        return false
    }

    override fun initView() {
        // This guard only covers a missing bundle; the cast below still expects the bundle's
        // "data" entry to be a UserInfo.
        if(intent!=null&&intent.getBundleExtra("bundle")!=null){
            accountInfo = intent.getBundleExtra("bundle")!!.getSerializable("data") as UserInfo
        }
        binding.userName.text = accountInfo?.userName
        binding.pwd.text = accountInfo?.password
        binding.tvPhone.text = accountInfo?.phone
        binding.tvEmail.text = accountInfo?.email
        // Confirm starts logoutAccount and then closes the dialog at once, while the request keeps
        // running in lifecycleScope.
        binding.logoutL.setOnClickListener {
            val dialog = Dialog(this)
            dialog.setContentView(R.layout.dialog_logout)
            val window: Window? = dialog.window
            // A transparent window background lets the dialog layout's own shape show instead of
            // the default dialog frame.
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val confirmTV: TextView = dialog.findViewById(R.id.tv_confirm)
            confirmTV.setOnClickListener {
                logoutAccount()
                dialog.dismiss()
            }
            val cancelTV: TextView = dialog.findViewById(R.id.tv_cancel)
            cancelTV.setOnClickListener {
                dialog.dismiss()
            }
            dialog.show()
        }

        binding.llPwd.setOnClickListener {
            val dialog = Dialog(this)
            dialog.setContentView(R.layout.dialog_update_pwd)
            val window: Window? = dialog.window
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val confirmTV: TextView = dialog.findViewById(R.id.tv_confirm)
            confirmTV.setOnClickListener {
                // The field is looked up on each confirm tap, so every tap reads the text as typed
                // at that moment.
                val pwd: EditText =
                    dialog.findViewById(R.id.et_pwd)
                val content = pwd.text.toString()
                val validateInfo =
                    LoginUtils.validatePsw(this, content, binding.pwd.text.toString())
                if (validateInfo == null) {
                    modifyPwd(content)
                    dialog.dismiss()
                } else {
                    ToastUtils.showMessage(validateInfo)
                }
            }
            val cancelTV: TextView = dialog.findViewById(R.id.tv_cancel)
            cancelTV.setOnClickListener {
                dialog.dismiss()
            }
            dialog.show()
        }

        binding.llUsername.setOnClickListener {
            val dialog = Dialog(this)
            dialog.setContentView(R.layout.dialog_update_username)
            val window: Window? = dialog.window
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val confirmTV: TextView = dialog.findViewById(R.id.tv_confirm)
            confirmTV.setOnClickListener {
                val userNameInput: EditText =
                    dialog.findViewById(R.id.et_nickname)
                val content = userNameInput.text.toString()
                val validateInfo =
                    LoginUtils.validateUserName(this, content, binding.userName.text.toString())
                if (validateInfo == null) {
                    modifyUserName(content)
                    dialog.dismiss()
                } else {
                    ToastUtils.showMessage(validateInfo)
                }
            }

            val cancelTV: TextView = dialog.findViewById(R.id.tv_cancel)
            cancelTV.setOnClickListener {
                dialog.dismiss()
            }
            dialog.show()
        }

        binding.llEmailt.setOnClickListener {
            val dialog = Dialog(this)
            dialog.setContentView(R.layout.dialog_update_email)
            val window: Window? = dialog.window
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val confirmTV: TextView = dialog.findViewById(R.id.tv_confirm)
            confirmTV.setOnClickListener {
                val emailInput: EditText =
                    dialog.findViewById(R.id.et_email)
                val content = emailInput.text.toString()
                    // No check runs here. modifyEmail rejects empty input itself, but the dialog
                    // is already dismissed by then, so an empty entry closes it and only shows a
                    // toast.
                    modifyEmail( accountInfo?.email?:"",content)
                    dialog.dismiss()
            }

            val cancelTV: TextView = dialog.findViewById(R.id.tv_cancel)
            cancelTV.setOnClickListener {
                dialog.dismiss()
            }
            dialog.show()
        }

        binding.llPhone.setOnClickListener {
            val dialog = Dialog(this)
            dialog.setContentView(R.layout.dialog_update_phone)
            val window: Window? = dialog.window
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val confirmTV: TextView = dialog.findViewById(R.id.tv_confirm)
            confirmTV.setOnClickListener {
                val phoneInput: EditText =
                    dialog.findViewById(R.id.et_phone)
                val content = phoneInput.text.toString()
                    // Same as the email row: the old phone falls back to "", and an empty entry is
                    // rejected inside modifyPhone after the dialog closes.
                    modifyPhone( accountInfo?.phone?:"",content)
                    dialog.dismiss()
            }

            val cancelTV: TextView = dialog.findViewById(R.id.tv_cancel)
            cancelTV.setOnClickListener {
                dialog.dismiss()
            }
            dialog.show()
        }

        // Leaves without sending anything; only the confirm buttons send changes.
        binding.toolbar.setNavigationOnClickListener { finish() }
    }

    /**
     * The network call runs on IO, and the result is handled on Main because toasts and finish
     * touch the UI.
     */
    fun logoutAccount() {
        showLoading()
        lifecycleScope.launch(Dispatchers.IO) {
            val result=viewModel.applyLogout(SpUtils.getToken())
            withContext(Dispatchers.Main) {
                when {
                    // This branch covers both a null response and a response whose result is null.
                    // The next branch is reached only with a non-null result, so else means false.
                    // Example: a response with result = false skips the first two branches and
                    // toasts logout_fail.
                    result?.result == null ->
                        ToastUtils.showMessage(resources.getString(R.string.logout_fail))
                    result?.result == true -> {
                         ToastUtils.showMessage(resources.getString(R.string.logout_success))
                        val sub= EventSub<String>()
                        sub.type=EventSub.EVENT_TYPE_LOGOUT
                        sub.data=""
                        // Sends the logout type with empty data; listeners tell this event apart
                        // by its type alone.
                        EventBus.getDefault().post(sub)
                        finish()
                    }
                    else
                        ->  ToastUtils.showMessage(resources.getString(R.string.logout_fail))
                }
                // Runs after every branch, including after finish() on success, so the loading
                // indicator is always hidden.
                disLoading()
            }
        }
    }

    /**
     * The empty check comes before showLoading, so blank input sends no request and shows no
     * spinner.
     */
    fun modifyEmail(oldEmail:String,email:String) {
        if (TextUtils.isEmpty(email)) {
            ToastUtils.showMessage(resources.getString(R.string.enter_your_mobile_email))
            return
        }
        showLoading()
        lifecycleScope.launch(Dispatchers.IO) {
            // oldEmail is whatever the intent supplied, or "" when accountInfo or its email was
            // null.
            val result=viewModel.changeEmail(oldEmail,email,SpUtils.getToken())
            withContext(Dispatchers.Main) {
                when {
                    result?.result == null ->
                        ToastUtils.showMessage(resources.getString(R.string.change_email_fail))
                    result?.result == true -> {
                        ToastUtils.showMessage(resources.getString(R.string.change_email_success))
                        val sub= EventSub<String>()
                        // All four modify methods post this same account-changed type with empty
                        // data, so listeners cannot tell which field changed.
                        sub.type=EventSub.EVENT_TYPE_ACCOUNT_CHANGED
                        sub.data=""
                        EventBus.getDefault().post(sub)
                        finish()
                    }
                    else
                    ->  ToastUtils.showMessage(resources.getString(R.string.change_email_fail))
                }
                disLoading()
            }
        }
    }

    /**
     * Same shape as modifyEmail: empty check, IO call with the token, then a toast on Main and an
     * event plus finish on success.
     */
    fun modifyPhone(oldPhone:String,phone:String) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showMessage(resources.getString(R.string.enter_your_mobile_phone))
            return
        }
        showLoading()
        lifecycleScope.launch(Dispatchers.IO) {
            val result=viewModel.changePhone(oldPhone,phone,SpUtils.getToken())
            withContext(Dispatchers.Main) {
                when {
                    result?.result == null ->
                        ToastUtils.showMessage(resources.getString(R.string.change_phone_fail))
                    result?.result == true -> {
                        ToastUtils.showMessage(resources.getString(R.string.change_phone_success))
                        val sub= EventSub<String>()
                        sub.type=EventSub.EVENT_TYPE_ACCOUNT_CHANGED
                        sub.data=""
                        EventBus.getDefault().post(sub)
                        finish()
                    }
                    else
                        ->  ToastUtils.showMessage(resources.getString(R.string.change_phone_fail))
                }
                disLoading()
            }
        }
    }

    /**
     * The dialog has already passed the text through LoginUtils.validatePsw; this empty check
     * applies to any other caller.
     */
    fun modifyPwd(pwd:String) {
        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.showMessage(resources.getString(R.string.enter_Your_PIN))
            return
        }
        showLoading()
        lifecycleScope.launch(Dispatchers.IO) {
            // Only the new password and the token are sent; the old password is not part of the
            // request.
            val result=viewModel.changePwd(pwd,SpUtils.getToken())
            withContext(Dispatchers.Main) {
                when {
                    result?.result == null ->
                        ToastUtils.showMessage(resources.getString(R.string.change_pwd_faild))
                    result?.result == true -> {
                        ToastUtils.showMessage(resources.getString(R.string.change_pwd_success))
                        val sub= EventSub<String>()
                        sub.type=EventSub.EVENT_TYPE_ACCOUNT_CHANGED
                        sub.data=""
                        EventBus.getDefault().post(sub)
                        finish()
                    }
                    else
                    ->  ToastUtils.showMessage(resources.getString(R.string.change_pwd_faild))
                }
                disLoading()
            }
        }
    }

    /**
     * Same flow as the other modify methods, except that its failure branch can show a message
     * sent back by the server.
     */
    fun modifyUserName(userName:String) {
        if (TextUtils.isEmpty(userName)) {
            ToastUtils.showMessage(resources.getString(R.string.enter_your_user_name))
            return
        }
        showLoading()
        lifecycleScope.launch(Dispatchers.IO) {
            val result=viewModel.changeUserName(userName,SpUtils.getToken())
            withContext(Dispatchers.Main) {
                when {
                    result?.result == null ->
                        ToastUtils.showMessage(resources.getString(R.string.change_username_fail))
                    result?.result == true -> {
                        ToastUtils.showMessage(resources.getString(R.string.change_username_success))
                        val sub= EventSub<String>()
                        sub.type=EventSub.EVENT_TYPE_ACCOUNT_CHANGED
                        sub.data=""
                        EventBus.getDefault().post(sub)
                        finish()
                    }
                    else
                    ->  ToastUtils.showMessage(if(TextUtils.isEmpty(result?.message)) resources.getString(R.string.change_username_fail) else result?.message)
                }
                disLoading()
            }
        }
    }

    /**
     * All setup happens in initView, so this hook has nothing left to load.
     */
    override fun initData() {

    }
}
