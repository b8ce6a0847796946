/*
 * Shows the signed-in user's profile and lets each field be edited in its own picker or dialog.
 * Every edit goes through updateUserInfo, which sends one field name and value through the view
 * model and, on success, calls loadData to refetch the profile and redraw it with setData.
 * Changing the avatar takes several steps: a storage permission request, a gallery pick, path
 * resolution in onActivityResult, scaling and base64 encoding, an upload through Http.api, and
 * finally an "iconUrl" update. accountInfo holds the most recently loaded profile and is handed to
 * the account editor. EventBus events either reload the profile or close the screen.
 */
package com.lanlaria.ecotrac.view

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope

import com.calronix.zeus.base.ZBaseActivity
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bumptech.glide.Glide
import com.lanlaria.ecotrac.Constants
import com.lanlaria.ecotrac.R
import com.lanlaria.ecotrac.databinding.ActivityPersonalInformationBinding
import com.lanlaria.ecotrac.entity.UpdateUserInfoReq
import com.lanlaria.ecotrac.entity.UserInfo
import com.lanlaria.ecotrac.net.api.Http
import com.lanlaria.ecotrac.net.bean.EventSub
import com.lanlaria.ecotrac.utils.BitmapUtils
import com.lanlaria.ecotrac.utils.LoginUtils
import com.lanlaria.ecotrac.utils.SpUtils
import com.lanlaria.ecotrac.utils.ToastUtils
import com.lanlaria.ecotrac.utils.ZLog
import com.lanlaria.ecotrac.viewmodel.PersonalInformationViewModel
import com.permissionx.guolindev.PermissionX

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PersonalInformationActivity : ZBaseActivity<ActivityPersonalInformationBinding>() {


    /**
     * Backs both network calls, updateUserInfo and getUserInfo; it is only ever called from
     * coroutines running on Dispatchers.IO.
     */
    private val viewModel by viewModels<PersonalInformationViewModel>()
    /**
     * Stays null until the first successful loadData and is replaced only by a non-null result, so
     * a failed reload keeps the previous profile.
     */
    private var accountInfo : UserInfo? = null
    override fun initView() {
        binding.toolbar.setNavigationOnClickListener {
            finish()
        }


        binding.llAddress.setOnClickListener {
            navigation(this, AddressActivity::class.java, null, false)
        }

        binding.llNickname.setOnClickListener {
            showNicknameDialog()
        }

        binding.llGender.setOnClickListener {
            showGenderDialog()
        }

        binding.llBirthday.setOnClickListener {
            showBirthdayDialog()
        }

        binding.llHeight.setOnClickListener {
            showHeightDialog()
        }

        binding.llWeight.setOnClickListener {
            showWeightDialog()
        }

        binding.llIncomeStatus.setOnClickListener {
            showIncomeLevelDialog()
        }
        // Both storage permissions must be granted before the gallery opens; if either is refused,
        // the whole screen closes instead of only skipping the avatar change.
        binding.llAvatar.setOnClickListener {
            PermissionX.init(this)
                .permissions(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
                .onForwardToSettings { scope, deniedList ->
                    Constants.gotoPermission(this)
                }.request { allGranted, grantedList, deniedList ->
                    if (allGranted) {
                        selectPic()
                    } else {
                        com.blankj.utilcode.util.ToastUtils.showShort(resources.getString(R.string.permission_error))
                        finish()
                    }
                }

        }

        // Forwards accountInfo as is, so tapping this before the first load completes sends a null
        // "data" extra.
        binding.modifyProfile.setOnClickListener {
            var bundle = Bundle()
            bundle.putSerializable("data",accountInfo)
            navigation(this, ModifyAccountActivity::class.java,bundle, false)
        }

        binding.llPersonalProfile.setOnClickListener {
            var bundle = Bundle()
            // Sends the text currently shown on screen rather than a field of accountInfo, so an
            // edit that has not been reloaded yet is not included.
            bundle.putString("profile", binding.tvPersonalProfile.text.toString())
            navigation(this, PersonalProfileActivity::class.java,bundle, false)
        }

    }

    /**
     * The chosen label text itself is sent as the "inCome" value, not its index; picking the third
     * entry sends the string of R.string.f_10000.
     */
    private fun showIncomeLevelDialog() {

        var list = arrayListOf<String>()
        list.add(resources.getString(R.string.secrecy))
        list.add(resources.getString(R.string.f_5000))
        list.add(resources.getString(R.string.f_10000))
        list.add(resources.getString(R.string.f_20000))
        list.add(resources.getString(R.string.f_20001))


        val pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->
            updateUserInfo("inCome",list[options1])
        })
            .build<String>()
        // The casts assume the picker's built-in layout contains these ids. The gender and
        // birthday pickers repeat the same white top bar and blue buttons.
        val submitBtn = pvOptions.findViewById(R.id.btnSubmit) as Button
        val cancelBtn = pvOptions.findViewById(R.id.btnCancel) as Button
        val topbar = pvOptions.findViewById(R.id.rv_topbar) as RelativeLayout
        submitBtn.background = null
        cancelBtn.background = null
        topbar.setBackgroundColor(getColor(R.color.color_FFFFFF))
        submitBtn.setTextColor(Color.parseColor("#FF006FFF"))
        cancelBtn.setTextColor(Color.parseColor("#FF006FFF"))
        pvOptions.setPicker(list)
        pvOptions.show()


    }

    /**
     * 日历
     * */
    private fun showBirthdayDialog() {

        // The date is sent as yyyy-MM-dd text. setRangDate(null, now) caps the range at the
        // current day, and the start is left to the library default.
        val pvTime = TimePickerBuilder(this){ date, v ->
            var sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            updateUserInfo("birthDay",sdf.format(date))
        }
            .setRangDate(null, Calendar.getInstance())
            .build()
        val submitBtn = pvTime.findViewById(R.id.btnSubmit) as Button
        val cancelBtn = pvTime.findViewById(R.id.btnCancel) as Button
        val topbar = pvTime.findViewById(R.id.rv_topbar) as RelativeLayout
        submitBtn.background = null
        cancelBtn.background = null
        topbar.setBackgroundColor(getColor(R.color.color_FFFFFF))
        submitBtn.setTextColor(Color.parseColor("#FF006FFF"))
        cancelBtn.setTextColor(Color.parseColor("#FF006FFF"))
        pvTime.show()

    }

    /**
     * As with income, the localized label ("male" or "female" text) is sent as the "sex" value.
     */
    private fun showGenderDialog() {

        var list = arrayListOf<String>()
        list.add(resources.getString(R.string.male))
        list.add(resources.getString(R.string.female))


        val pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->
            updateUserInfo("sex",list[options1])
        })
            .build<String>()
        val submitBtn = pvOptions.findViewById(R.id.btnSubmit) as Button
        val cancelBtn = pvOptions.findViewById(R.id.btnCancel) as Button
        val topbar = pvOptions.findViewById(R.id.rv_topbar) as RelativeLayout
        submitBtn.background = null
        cancelBtn.background = null
        topbar.setBackgroundColor(getColor(R.color.color_FFFFFF))
        submitBtn.setTextColor(Color.parseColor("#FF006FFF"))
        cancelBtn.setTextColor(Color.parseColor("#FF006FFF"))
        pvOptions.setPicker(list)
        pvOptions.show()
    }

    /**
     * 昵称
     * */
    private fun showNicknameDialog(){
        // The transparent window background lets the layout's own shape show instead of the
        // default dialog frame.
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_update_nickname)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val et_nickname = dialog.findViewById<EditText>(R.id.et_nickname)
        dialog.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
           var nickname = et_nickname.text.toString()
            // validateNickname returns null when the name is acceptable and an error message
            // otherwise; on error the dialog stays open so the user can correct it.
            val error = LoginUtils.validateNickname(this,nickname)
            if(error==null){
                updateUserInfo("nickName",nickname)
                dialog.dismiss()
            }else{
                ToastUtils.showMessage(error)
            }

        }
        dialog.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }
    /**
     * 体重
     * */
    private fun showWeightDialog(){
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_update_weight)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val et_weight = dialog.findViewById<EditText>(R.id.et_weight)
        // The weight text is sent exactly as typed, even if empty; unlike the nickname dialog,
        // nothing is checked first.
        dialog.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            var weight = et_weight.text.toString()
            updateUserInfo("weight",weight)
            dialog.dismiss()
        }
        dialog.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * 身高
     * */
    private fun showHeightDialog(){
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_update_height)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val et_height = dialog.findViewById<EditText>(R.id.et_height)
        // Like the weight dialog, the height text is sent without any check, and the dialog closes
        // immediately.
        dialog.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            var height = et_height.text.toString()
            updateUserInfo("height",height)
            dialog.dismiss()
        }
        dialog.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }


    /**
     * Shared by every edit, including the avatar URL. A null infoValue is passed through
     * unchanged, which can happen with the avatar when the upload response has no url.
     */
    private fun updateUserInfo(infoType:String,infoValue:String?){
        showLoading()
        lifecycleScope.launch(Dispatchers.IO) {
            // The token and user id are read from SpUtils on each call, so the request always uses
            // whatever is stored at that moment.
            var updateResult = viewModel.updateUserInfo(SpUtils.getToken(), UpdateUserInfoReq(SpUtils.getUserId(), infoType, infoValue))
            withContext(Dispatchers.Main){
               // Comparing with true treats both a null response and a false result as failure. In
               // that case nothing is reloaded and no message is shown.
               if(updateResult?.result == true){
                   loadData()
               }
                // This hides the loading indicator on both paths; on success, loadData has already
                // shown its own indicator again.
                disLoading()
            }

        }
    }

    /**
     * Called on first display, after each successful edit and on an account-changed event; each
     * call fetches the whole profile again.
     */
    fun loadData(){
        showLoading()
        lifecycleScope.launch(Dispatchers.IO) {
         var result =  viewModel.getUserInfo(SpUtils.getUserId(), SpUtils.getToken())
            withContext(Dispatchers.Main){
                if(result!=null && result.result !=null){
                    accountInfo = result.result
                    // The check on the line above guarantees result.result is non-null here.
                    setData(result.result!!)
                }
                disLoading()
            }
        }
    }

    /**
     * Units are appended as plain text, so a height of 175 shows as "175CM" and a weight of 60
     * shows as "60KG".
     */
    fun setData(data :UserInfo){
        Glide.with(this).load(data.avatar).placeholder(R.mipmap.icon_default_avatar).into(binding.ivAvatar)
        binding.tvNickname.text = data.nickname
        binding.tvSex.text = data.sex
        binding.tvBirthday.text = data.birthday
        binding.tvPersonalProfile.text = data.selfIntroduction
        binding.tvHeight.text = "${data.height}CM"
        binding.tvWeight.text = "${data.weight}KG"
        binding.tvIncomeStatus.text = data.inCome
    }


    /**
     * The first profile fetch happens here; nothing is displayed until it returns.
     */
    override fun initData() {
      loadData()
    }


    /**
     * The try covers only the call to uploadImage, which starts a new coroutine and returns at
     * once, so errors inside the request are not caught here.
     */
    private fun uploadAvatar(base64: String) {

        lifecycleScope.launchWhenCreated {
            withContext(Dispatchers.IO) {
                try {
                    uploadImage(base64)
                } catch (e: Exception) {
                    e.printStackTrace()

                }
            }
        }
    }

    /**
     * launchWhenCreated on lifecycleScope runs the request outside the IO context of the caller.
     * Success is decided only by state equal to "SUCCESS"; TextUtils.equals treats a null state as
     * a mismatch.
     */
    fun uploadImage(base64: String){
    lifecycleScope.launchWhenCreated {
        val api = Http.api
        // This launch runs outside uploadAvatar's try, so a failed request is caught here.
        var bean = try { api.uploadPic(base64) } catch (e: Exception) { null }

        if (TextUtils.equals(bean?.state, "SUCCESS")) {
            // Saving the returned URL as "iconUrl" triggers loadData, which is what redraws the
            // new avatar.
            updateUserInfo("iconUrl",bean?.url)
        } else {
            ToastUtils.showMessage(resources.getString(R.string.upload_img_fail))
        }
    }
    }

    /**
     * ACTION_PICK on the external image collection, wrapped in a chooser; the result comes back in
     * onActivityResult.
     */
    fun selectPic(){
        val intent = Intent()
        intent.type = "image/*"
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
        intent.action = Intent.ACTION_PICK
        intent.data = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        // 200: request code for the avatar picker, checked in onActivityResult
        startActivityForResult(
            Intent.createChooser(intent, "Select Picture"),
            200
        )

    }

    /**
     * Returning true lets the base class hook this screen up to onAccountEvent below.
     */
    override fun needBus() = true

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAccountEvent(message: EventSub<String>) {
        // Any other event type is ignored.
        if(EventSub.EVENT_TYPE_ACCOUNT_CHANGED == message.type){
            loadData()
        }else if(EventSub.EVENT_TYPE_LOGOUT == message.type){
            finish()
        }
    }


    /**
     * resultCode is not checked; a cancelled pick normally returns null data, and that path does
     * nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (200 == requestCode) {
            if (data != null) {
                val uri = data.data
                var imagePath = ""
                // Document URIs are resolved only when they come from the media documents
                // provider. A document URI from any other authority leaves imagePath empty, so
                // nothing is uploaded.
                if (DocumentsContract.isDocumentUri(this, uri)) {
                    val docId = DocumentsContract.getDocumentId(uri)
                    if ("com.android.providers.media.documents" == uri?.authority) {
                        // The document id has the form "kind:number", so an id of "image:42" gives
                        // id "42" and the selection "_id=42".
                        val id = docId.split(":").toTypedArray()[1]
                        val selection = MediaStore.Images.Media._ID + "=" + id
                        imagePath =
                            getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection)
                    }
                } else if ("content" == uri?.scheme) {
                    // A plain content URI is queried directly, with no selection.
                    imagePath = getImagePath(uri, null)
                } else if ("file" == uri?.scheme) {
                    imagePath = uri!!.path!!
                }
                //压图
                ZLog.log("选择头像获取到图片的路径：$imagePath")
                // Each step must succeed before the next runs: a non-empty path, then a scaled
                // bitmap, then a non-empty base64 string; only then does the upload start.
                if (!imagePath.isEmpty()) {
                    val bitmap = BitmapUtils.bitmapScale(imagePath, 300)
                    if (bitmap != null) {
                        val base64 = BitmapUtils.bitmap2Base64(bitmap)
                        if (!base64.isNullOrEmpty()) {
                            uploadAvatar(base64)
                        }
                    }
                }
            }
        }
    }

    /**
     * Used by both content-based branches above, and returns the MediaStore DATA column as a file
     * path.
     */
    private fun getImagePath(uri: Uri?, selection: String?): String {
        if (uri == null) {
            return ""
        }
        var path = ""
        // Only the first matching row is read. With no rows, or no DATA value, the path stays empty.
        contentResolver.query(uri, null, selection, null, null)?.use { cursor ->
            val index = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
            if (cursor.moveToFirst() && index >= 0) {
                path = cursor.getString(index) ?: ""
            }
        }
        return path
    }
}
