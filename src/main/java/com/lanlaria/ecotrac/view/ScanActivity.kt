/*
 * Shows a camera detector view, collects what it resolves into a list on screen, and opens a
 * tapped entry's link in WebViewActivity. Detector callbacks split the work: onImageResult keeps
 * each camera frame keyed by its payload string, and onResolved later takes that frame back
 * through createEntry to build a 128-pixel square PNG thumbnail for a new DISItem. The scans list
 * is shared between an IO coroutine that appends to it under mutex and the main thread, which
 * reads it for clicks, deletes and adapter refreshes. The detector is initialized only after
 * camera permission is granted, is started and stopped with onResume and onPause, and is released
 * in onDestroy.
 */
package com.lanlaria.ecotrac.view

import android.Manifest.permission
import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.lifecycleScope
import com.calronix.zeus.base.ZBaseActivity
import com.talbemex.dis.DMSDetectorView
import com.talbemex.dis.interfaces.DISErrorListener
import com.talbemex.dis.interfaces.DISResultListener
import com.talbemex.dms.payload.Payload
import com.talbemex.dms.readers.BaseReader
import com.talbemex.dms.readers.ImageFrame
import com.talbemex.dms.readers.ImageFrameStorage
import com.talbemex.dms.readers.ReaderResult
import com.talbemex.dms.resolver.ResolvedContent
import com.example.dss.DSManger
import com.lanlaria.ecotrac.Constants
import com.lanlaria.ecotrac.R
import com.lanlaria.ecotrac.adapter.ScanResultAdapter
import com.lanlaria.ecotrac.adapter.ZBaseAdapter
import com.lanlaria.ecotrac.databinding.ActivityScanBinding
import com.lanlaria.ecotrac.entity.DISItem
import com.lanlaria.ecotrac.entity.YuvToBitmap
import com.lanlaria.ecotrac.utils.BitmapUtils
import com.lanlaria.ecotrac.utils.SpUtils
import com.lanlaria.ecotrac.utils.ThrottleTask
import com.lanlaria.ecotrac.utils.ToastUtils
import com.lanlaria.ecotrac.utils.ZLog
import com.permissionx.guolindev.PermissionX
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class ScanActivity : ZBaseActivity<ActivityScanBinding>() {

    companion object {
        /** Converts camera frames to bitmaps through [YuvToBitmap]. */
        private val makeThumbnails = true
    }

    /**
     * Null when makeThumbnails is false; createEntry checks it before converting a frame.
     */
    private var yuvToBitmap: YuvToBitmap? = null
    /**
     * Holds frames between onImageResult and createEntry, keyed by payload string; createEntry
     * removes each frame it looks up, so a frame is used at most once.
     */
    val frameStorage: ImageFrameStorage = ImageFrameStorage()
    /**
     * Serializes createEntry plus the append when several resolutions arrive on the IO dispatcher,
     * so thumbnail work and list appends for different results do not interleave.
     */
    val mutex = Mutex()
    /**
     * Appended from an IO coroutine while the main thread reads it; copy-on-write means readers
     * iterate a snapshot without taking the mutex.
     */
    val scans: MutableList<DISItem> = CopyOnWriteArrayList()
    private lateinit var adapter: ScanResultAdapter

    override fun initView() {

        // With makeThumbnails set, the converter always exists. Without it, createEntry produces
        // no thumbnails.
        if (makeThumbnails) {
            yuvToBitmap = YuvToBitmap(this)
        }
        scans.clear()
        adapter = ScanResultAdapter(
            this,
            scans
        )
        binding.scanResult.setAdapter(adapter)
        adapter.clickCallback = (object : ZBaseAdapter.ClickCallbackImpl() {
            override fun onItemClick(position: Int) {
                super.onItemClick(position)
                ThrottleTask.build({
                    if (scans != null && !scans.isEmpty()) {
                        val item: DISItem = scans.get(position)
                        val bundle = Bundle()
                        // Only the first content item of the resolved result supplies the URL.
                        with(item.content.contentItems[0]) {
                            var urls = this.content
                            if (!TextUtils.isEmpty(urls) && urls.contains("https://https://", true)) {
                                urls = urls.replace("https://https://", "https://", true)
                            }
                            bundle.putString(
                                "url",
                                urls
                            )
                        }
                        bundle.putString("title", resources.getString(R.string.commodity_details))

                        navigation(
                            this@ScanActivity,
                            WebViewActivity::class.java,
                            bundle,
                            false
                        )
                    }
                }, 500).run()

            }

            override fun onDelete(position: Int) {
                super.onDelete(position)
                if (scans != null && !scans.isEmpty()) {
                    // Removes the first element equal to the one at position, then redraws the
                    // whole list.
                    scans.remove(scans.get(position))
                    adapter.notifyDataSetChanged()
                }
            }
        })

        // The mask names a single symbology and is passed to initialize below.
        val symbologyMask: Int = BaseReader.buildSymbologyMask(BaseReader.ImageSymbology.Image_Talbemex)
        // registerKey runs before the license key is read from SpUtils and handed to the detector
        // view.
        DSManger().registerKey()
        binding.detView.setLicenseKey(SpUtils.getLicenseKey())

        PermissionX.init(this).permissions(
            permission.CAMERA,
            permission.WRITE_EXTERNAL_STORAGE,
            permission.READ_EXTERNAL_STORAGE
        )
            .onForwardToSettings { scope, deniedList ->
                Constants.gotoPermission(this)
            }.request { allGranted, grantedList, deniedList ->
                if (grantedList.contains(permission.CAMERA)) {
                    // The detector is initialized only when the camera is granted; storage is
                    // always denied on recent Android versions. Otherwise the activity closes.
                    binding.detView.initialize(symbologyMask,
                        null,
                        object : DISResultListener {
                            override fun onResolved(result: ResolvedContent) {
                                ZLog.log("扫码回调===onResolved1")
                                // Moves frame conversion and PNG writing off the main thread;
                                // onResolved itself returns at once.
                                lifecycleScope.launch(Dispatchers.IO) {
                                    mutex.withLock {
                                        val item: DISItem = createEntry(result)
                                        scans.add(item)
                                        ZLog.log("扫码回调===onResolved2")
                                        // Stop scanning once six results have been collected
                                        lifecycleScope.launch(Dispatchers.Main) {
                                            adapter.notifyDataSetChanged()
                                            if (scans.size >= 6) {
                                                binding.detView.stop()
                                            }
                                        }
                                    }
                                }
                            }

                            // Every new payload in one result is stored with the same frame, and
                            // the list is handed back to the detector unchanged; null is returned
                            // when there are no new payloads.
                            override fun onImageResult(result: ReaderResult): List<Payload>? {
                                ZLog.log("扫码回调===onImageResult1")
                                val resultList = result.newPayloads
                                if (resultList != null) {
                                    val imageFrame = result.imageFrame
                                    if (imageFrame != null) {
                                        resultList
                                            .forEach { payload ->
                                                ZLog.log("扫码回调===onImageResult2")
                                                frameStorage.storeFrame(
                                                    payload.payloadString,
                                                    imageFrame
                                                )
                                            }
                                    }
                                    return resultList
                                }
                                return null
                            }

                            // Audio payloads pass through without storing a frame, so createEntry
                            // finds none for them and the entry gets an empty icon path.
                            override fun onAudioResult(result: ReaderResult): List<Payload>? {
                                ZLog.log("扫码回调===onAudioResult")
                                return result.newPayloads
                            }
                        },
                        object : DISErrorListener {
                            override fun onError(error: DMSDetectorView.DISError, message: String?) {

                                ZLog.log("扫码回调===onError$message")
                                // A null message shows as an empty dialog body.
                                showErrorDialog(message ?: "")

                            }
                        })
                } else {
                    ToastUtils.showMessage(resources.getString(R.string.permission_error))
                    finish()
                }
            }
    }

    override fun initData() {
    }

    override fun needBus(): Boolean {
        return false
    }

    override fun onResume() {
        super.onResume()
        binding.detView.start()
    }

    override fun onPause() {
        // The detector is stopped before super.onPause, mirroring start after super.onResume.
        binding.detView.stop()
        super.onPause()
    }

    override fun onDestroy() {
        binding.detView.release()
        super.onDestroy()
    }

    private fun isParsed(result: ResolvedContent?): Boolean {
        if (result == null || result.getContentItems() == null || result.getContentItems().isEmpty()) return true

        for (item in scans) {
            if (TextUtils.equals(
                    item.content.contentItems[0].title,
                    result.contentItems[0].title
                )
            ) {
                return true
            }
        }
        return false
    }

    /* Computes the rotation of the camera frame relative to the current display orientation.
     */

    private fun getRotation(): Int {
        // Display rotation 0 to 3 is turned into degrees and subtracted from the camera rotation,
        // with 0 used if the window manager or display is null. Example: camera 90, display 3
        // gives 90 minus 270, which is -180, then (-180 + 360) % 360 = 180.
        val screenOrientation: Int = binding.detView.getCameraRotation() - 90 * (windowManager?.defaultDisplay?.rotation
            ?: 0)
        return (screenOrientation + 360) % 360
    }

    /*
            Creates a new entry with a thumbnail of the detected frame
        */
    suspend fun createEntry(result: ResolvedContent): DISItem {
        var iconPath: String? = ""
        var logoFrameBitmap: Bitmap? = null
        // Takes the frame out of storage; when onImageResult stored none for this payload string,
        // no thumbnail is made.
        val imageFrame: ImageFrame? = frameStorage.removeFrame(result.payload.payloadString)
        if (imageFrame != null) {
            val rotation: Int = getRotation()
            var frameBitmap: Bitmap?

            if (makeThumbnails && yuvToBitmap != null) {
                frameBitmap = yuvToBitmap!!.yuvFrameToBitmap(imageFrame, rotation)
            } else {
                frameBitmap = null
            }

            if (frameBitmap != null) {
                // Square crop with side equal to the shorter edge, offset only along the axis
                // picked by rotation. Example: 640x480 at rotation 90 gives size 480, dx = 80, dy
                // = 0; at rotation 0 it gives dy = 0 and dx = 0, so the left 480 columns are kept.
                val size: Int = StrictMath.min(frameBitmap.width, frameBitmap.height)
                var dx = 0
                var dy = 0
                if (rotation == 90 || rotation == 270) {
                    dx = (frameBitmap.width - size) / 2
                } else {
                    dy = (frameBitmap.height - size) / 2
                }
                frameBitmap = Bitmap.createBitmap(frameBitmap, dx, dy, size, size)
                // Scales the square crop to 128x128 with filtering.
                logoFrameBitmap =
                    frameBitmap?.let { Bitmap.createScaledBitmap(frameBitmap, 128, 128, true) }

            }
        }


        if (logoFrameBitmap == null) {

            // No frame, no converter or a failed conversion all yield an item with an empty icon
            // path.
            return DISItem(result, "")
        } else {
            // The first content item's title is passed as the name argument only when it is
            // non-empty and contains no "http"; otherwise an empty string is passed.
            iconPath = BitmapUtils.bitmap2png(
                this,
                logoFrameBitmap, if (!TextUtils.isEmpty(result.contentItems[0].title)
                    && !result.contentItems[0].title.contains("http")
                ) result.contentItems[0].title else ""
            )
        }
        // A null path from bitmap2png is stored as an empty string.
        return DISItem(result, iconPath ?: "")
    }

    /**
     * Confirming the dialog finishes the activity, so any detector error ends the scan screen.
     */
    private fun showErrorDialog(msg: String) {
        val dialog =
            AlertDialog.Builder(this).setTitle(resources.getString(R.string.scan_error))
                .setMessage(msg)
                .setPositiveButton(
                    resources.getString(R.string.confirm),
                    object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface?, i: Int) {
                            finish()
                            di?.dismiss()
                        }
                    }).create()

        // Each call builds a new dialog, so this check is always false here and every error shows
        // its own dialog.
        if (!dialog.isShowing) {
            dialog.show()
        }
    }
}
