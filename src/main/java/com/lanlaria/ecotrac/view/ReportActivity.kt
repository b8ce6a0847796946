/*
 * A report screen where the user writes text and can attach up to three photos from the camera or
 * the gallery, then uploads the images and submits the report. The boolean "data" in the launching
 * intent's "bundle" decides whether the image buttons and grid appear, and only that branch
 * creates the adapter. Each picker button asks for permissions through PermissionX and starts an
 * activity for a result. onActivityResult turns the returned URI into a local file path, appends
 * it to localImageUrls and refreshes the grid. On commit, a coroutine uploads the local paths,
 * sends a ReportReq with the returned URLs, and closes the screen on the main thread.
 */
package com.lanlaria.ecotrac.view

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.calronix.zeus.base.ZBaseActivity
import com.lanlaria.ecotrac.Constants
import com.lanlaria.ecotrac.R
import com.lanlaria.ecotrac.adapter.PicSelectAdapter
import com.lanlaria.ecotrac.databinding.ActivityReportBinding
import com.lanlaria.ecotrac.entity.ReportReq
import com.lanlaria.ecotrac.utils.BitmapUtils
import com.lanlaria.ecotrac.utils.SpUtils
import com.lanlaria.ecotrac.utils.ToastUtils
import com.lanlaria.ecotrac.utils.ZLog
import com.lanlaria.ecotrac.viewmodel.MainViewModel
import com.permissionx.guolindev.PermissionX
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ReportActivity : ZBaseActivity<ActivityReportBinding>() {
    /**
     * Read from the intent in initView and also sent as the second ReportReq field.
     */
    private var isShowImage: Boolean = false
    /**
     * Assigned only in the image-enabled branch of initView, and image results only arrive through
     * the buttons shown in that branch.
     */
    private lateinit var adapter: PicSelectAdapter
    private val viewModel: MainViewModel by viewModels()
    /**
     * Remote URLs returned by uploadImage, filled on the IO dispatcher during commit.
     */
    private val imageUrls = ArrayList<String>()
    /**
     * Local file paths shown in the grid; every append is followed by notifyDataSetChanged on the
     * adapter built from this list.
     */
    private val localImageUrls = ArrayList<String>()
    /**
     * Set just before the camera launches; the camera writes the photo to this URI, so the 4001
     * result reads the path from here rather than from the returned Intent.
     */
    private var cameraUri: Uri? = null
    override fun initData() {

    }

    override fun initView() {
        // Without the bundle the screen cannot know its mode, so it closes immediately.
        if (intent == null || intent.getBundleExtra("bundle") == null) {
            finish()
            return
        }
        isShowImage = intent.getBundleExtra("bundle")!!.getBoolean("data", false)
        if (!isShowImage) {
            binding.cameraL.visibility = View.GONE
            binding.tukuL.visibility = View.GONE
        } else {
            binding.cameraL.visibility = View.VISIBLE
            binding.tukuL.visibility = View.VISIBLE
            binding.picRecyclers.visibility = View.VISIBLE
            binding.picRecyclers.layoutManager = GridLayoutManager(this, 4)
            adapter = PicSelectAdapter(this, localImageUrls)
            binding.picRecyclers.adapter = adapter
        }
        binding.toolbar.setNavigationOnClickListener { finish() }
        binding.cameraL.setOnClickListener {
            PermissionX.init(this)
                .permissions(Manifest.permission.CAMERA)
                .request { allGranted, grantedList, deniedList ->
                    if (allGranted) {
                        // Refuses a fourth image: with three paths already held, size 3 > 2 shows
                        // the limit toast.
                        if (localImageUrls.size > 2) {
                            ToastUtils.showMessage(resources.getString(R.string.max_pic))
                            return@request
                        }
                        cameraUri = BitmapUtils.getFileUri(this@ReportActivity)
                        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        intent.addCategory(Intent.CATEGORY_DEFAULT)
                        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri)
                        // Request code 4001 routes the result to the camera branch of
                        // onActivityResult.
                        startActivityForResult(intent, 4001)
                    } else {
                        ToastUtils.showMessage(resources.getString(R.string.permission_error))
                        // A denied permission closes the whole report screen, not just the picker.
                        finish()
                    }
                }
        }
        binding.tukuL.setOnClickListener {
            PermissionX.init(this)
                .permissions(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
                .onForwardToSettings { scope, deniedList ->
                    Constants.gotoPermission(this@ReportActivity)
                }
                .request { allGranted, grantedList, deniedList ->
                    if (allGranted) {
                        if (localImageUrls.size > 2) {
                            ToastUtils.showMessage(resources.getString(R.string.max_pic))
                            return@request
                        }
                        val intent = Intent()
                        intent.type = "image/*"
                        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
                        intent.action = Intent.ACTION_PICK
                        intent.data = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        // Request code 4002 routes the result to the gallery branch of
                        // onActivityResult.
                        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 4002)
                    } else {
                        ToastUtils.showMessage(resources.getString(R.string.permission_error))
                        finish()
                    }
                }
        }
        binding.tvCommit.setOnClickListener {
            val content = binding.reportContent.text.toString()
            if (TextUtils.isEmpty(content)) {
                ToastUtils.showMessage(resources.getString(R.string.report_hint))
                return@setOnClickListener
            }
            // Without a stored token the user is sent to login and nothing is submitted.
            if (TextUtils.isEmpty(SpUtils.getToken())) {
                ToastUtils.showMessage(resources.getString(R.string.sign_in_now))
                ZBaseActivity.navigation(this, QuickLoginActivity::class.java, null, false)
                return@setOnClickListener
            }
            showLoading()
            // Uploading and reporting run off the main thread, and the loading dialog stays up
            // until the Main block dismisses it.
            lifecycleScope.launch(Dispatchers.IO) {
                for (c in localImageUrls) {
                    // Each async is awaited at once, so uploads run one after another in list
                    // order. An empty result is skipped, so imageUrls can end up shorter than
                    // localImageUrls.
                    val imagepath = async { viewModel.uploadImage(c) }.await()
                    if (!TextUtils.isEmpty(imagepath)) {
                        ZLog.log("上传后的链接：$imagepath")
                        imageUrls.add(imagepath)
                    }
                }
                val request = ReportReq(binding.reportContent.text.toString(), isShowImage, imageUrls)
                val reportCallBack = viewModel.report(request)
                withContext(Dispatchers.Main) {
                    // The success toast appears only for a non-null callback with result true; in
                    // every case the loading is dismissed and the screen finishes.
                    if (null != reportCallBack && reportCallBack.result == true) {
                        ToastUtils.showMessage(resources.getString(R.string.report_success))
                    }
                    disLoading()
                    finish()
                }
            }
        }
    }

    // 4001: photo taken with the camera, 4002: image picked from the gallery
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored, and cameraUri keeps its last value.
        if (resultCode == RESULT_OK) {
            if (4001 == requestCode) {
                cameraUri?.let {
                    // An empty or null path adds nothing to the grid.
                    val picture = BitmapUtils.getRealFilePath(this, it)
                    if (!TextUtils.isEmpty(picture)) {
                        picture?.let { localImageUrls.add(it) }
                        adapter.notifyDataSetChanged()
                    }
                }
                return
            }
            if (4002 == requestCode && data != null) {
                val selectedImage = data.data
                var imagePath = ""
                // For media-provider documents the id has the form "image:42"; the part after the
                // colon gives the selection "_id=42", which is then queried against external
                // images.
                if (DocumentsContract.isDocumentUri(this, selectedImage)) {
                    val docId = DocumentsContract.getDocumentId(selectedImage)
                    if ("com.android.providers.media.documents" == selectedImage?.authority) {
                        val id = docId.split(":").toTypedArray()[1]
                        val selection = MediaStore.Images.Media._ID + "=" + id
                        imagePath =
                            getImagePath(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                selection
                            )
                    }
                } else if ("content" == selectedImage?.scheme) {
                    // Plain content URIs are queried directly, with no selection.
                    imagePath = getImagePath(selectedImage!!, null)
                } else if ("file" == selectedImage?.scheme) {
                    // File URIs already carry the path, so no query is needed.
                    imagePath = selectedImage!!.path!!
                }
                // Document URIs from other authorities leave the path empty and are dropped here.
                if (!TextUtils.isEmpty(imagePath)) {
                    localImageUrls.add(imagePath)
                    adapter.notifyDataSetChanged()
                }
                return
            }
        }
    }

    /**
     * getColumnIndex returns -1 when the DATA column is absent, and the path then stays empty.
     */
    @SuppressLint("Range")
    private fun getImagePath(uri: Uri?, selection: String?): String {
        var path: String = ""
        if (uri == null) {
            return ""
        }
        // The use block closes the cursor; a null cursor leaves the path empty.
        contentResolver.query(uri, null, selection, null, null)?.use { cursor ->
            val index = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
            // Only the first matching row is read.
            if (cursor.moveToFirst() && index >= 0) {
                path = cursor.getString(index) ?: ""
            }
        }
        return path
    }

    override fun needBus(): Boolean {
        return false
    }
}
