/*
 * Lets the user edit a self-introduction text and save it through the view model. The current text
 * arrives as the "profile" string inside the intent's "bundle" extra. Saving rejects empty input
 * and shows a loading indicator. It then sends the stored user id and token with the field name
 * "selfIntroduction" from an IO coroutine. Back on the main thread it reports success and closes
 * the screen, or reports failure, and hides the loading indicator in both cases.
 */
package com.lanlaria.ecotrac.view

import android.text.TextUtils
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.calronix.zeus.base.ZBaseActivity
import com.lanlaria.ecotrac.R
import com.lanlaria.ecotrac.databinding.ActivityPersonalProfileBinding
import com.lanlaria.ecotrac.entity.UpdateUserInfoReq
import com.lanlaria.ecotrac.utils.SpUtils
import com.lanlaria.ecotrac.utils.ToastUtils
import com.lanlaria.ecotrac.viewmodel.PersonalInformationViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PersonalProfileActivity : ZBaseActivity<ActivityPersonalProfileBinding>() {

    private val viewModel: PersonalInformationViewModel by viewModels()

    override fun needBus(): Boolean {
        return false
    }

    override fun initView() {
        if (intent != null && intent.getBundleExtra("bundle") != null) {
            val data = intent.getBundleExtra("bundle")?.getString("profile")
            binding.inputProfile.setText(data)
        }

        binding.toolbar.setNavigationOnClickListener { finish() }

        binding.save.setOnClickListener {
            val profile = binding.inputProfile.text.toString()

            // Only zero-length text is rejected; input made only of spaces passes and is saved.
            if (TextUtils.isEmpty(profile)){
                ToastUtils.showMessage(resources.getString(R.string.toast_input_profile))
                return@setOnClickListener
            }

            showLoading()

            lifecycleScope.launch(Dispatchers.IO) {
                val token = SpUtils.getToken()
                val params = UpdateUserInfoReq(SpUtils.getUserId(),"selfIntroduction",profile)
                val response = viewModel.updateUserInfo(token, params)
                withContext(Dispatchers.Main){
                    // A null response or a result that is not true counts as failure, and the
                    // screen stays open so the user can retry.
                    if (response != null && response.result == true){
                        ToastUtils.showMessage(resources.getString(R.string.toast_save_success))
                        finish()
                    }else{
                        ToastUtils.showMessage(resources.getString(R.string.toast_save_fail))
                    }
                    // This runs after both branches, including after finish() on success.
                    disLoading()
                }
            }
        }
    }

    override fun initData() {
    }
}
