/*
 * Hosts a camera scan view. It asks for camera and storage permissions, and only once the camera
 * is granted does it configure the scanner, register the result callback and start the view. A
 * non-empty decoded text has a doubled scheme removed and is opened in WebViewActivity with a
 * title chosen from its form; an empty result only shows a toast. Lifecycle callbacks forward to
 * the scan view, and Back first dismisses the result-point view before leaving the screen.
 */
package com.lanlaria.ecotrac.view

import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import com.calronix.zeus.base.ZBaseActivity
import com.google.zxing.client.android.model.MNScanConfig
import com.google.zxing.client.android.other.OnScanCallback
import com.lanlaria.ecotrac.Constants
import com.lanlaria.ecotrac.R
import com.lanlaria.ecotrac.databinding.ActivityDefaultScanBinding
import com.lanlaria.ecotrac.utils.ThrottleTask
import com.lanlaria.ecotrac.utils.ToastUtils
import com.permissionx.guolindev.PermissionX

class DefaultScanActivity : ZBaseActivity<ActivityDefaultScanBinding>() {

    override fun initView() {
        // The view is bound to this activity before the permission request, whose callback later
        // configures and resumes it.
        binding.scanSurfaceView.init(this)

        // Permanently denied permissions are sent to the settings page through
        // Constants.gotoPermission instead of being requested again.
        PermissionX
            .init(this)
            .permissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE)
            .onForwardToSettings { scope, deniedList ->
                Constants.gotoPermission(this)
            }
            .request { allGranted, grantedList, deniedList ->
                // Only the camera is needed; storage is always denied on recent Android versions.
                if (!grantedList.contains(android.Manifest.permission.CAMERA)) {
                    // Without camera access nothing can be scanned, so the screen closes after the
                    // toast.
                    ToastUtils.showMessage(resources.getString(R.string.permission_error))
                    finish()
                } else {
                    // Uses a line laser, full-screen scanning, visible result points, no zoom and
                    // several codes per frame.
                    val scanConfig: MNScanConfig = MNScanConfig.Builder()
                        .setLaserStyle(MNScanConfig.LaserStyle.Line)
                        .setFullScreenScan(true)
                        .isShowResultPoint(true)
                        .isShowZoomController(false)
                        .setSupportZoom(false)
                        .setScanColor("#018786")
                        .setScanHintText("")
                        .setResultPointConfigs(30, 80, 0, "#FFFFFFFF", "#FFFFFFFF")
                        .setSupportMultiQRCode(true)
                        .builder()
                    binding.scanSurfaceView.viewfinderView
                    binding.scanSurfaceView.setScanConfig(scanConfig)

                    binding.scanSurfaceView.setOnScanCallback(object : OnScanCallback {
                        override fun onScanSuccess(resultTxt: String?, barcode: Bitmap?) {
                            // The handling below is wrapped in ThrottleTask.build with 500 and run
                            // straight away.
                            ThrottleTask.build({
                                when{
                                    TextUtils.isEmpty(resultTxt) -> {
                                        ToastUtils.showMessage(resources.getString(R.string.scan_error))
                                    }
                                    else -> {
                                        var resultText = resultTxt
                                        if (resultText!!.contains("https://https://", true)){
                                            resultText = resultText.replace("https://https://","https://",true)
                                        }
                                        val bundle = Bundle()
                                        bundle.putString("url", resultText)
                                        // Any text starting with "http" (https included) gets the
                                        // commodity-details title; any other text gets the
                                        // look-details title.
                                        val title = if (resultText.startsWith("http")) {
                                            resources.getString(R.string.commodity_details)
                                        } else {
                                            getString(R.string.look_details)
                                        }
                                        bundle.putString("title", title)
                                        // The cleaned text and title travel as the "url" and
                                        // "title" bundle entries.
                                        navigation(this@DefaultScanActivity, WebViewActivity::class.java,bundle, false)
                                    }
                                }
                            },500).run()
                        }

                        // Failures and stop or restart events are ignored.
                        override fun onFail(msg: String?) {

                        }

                        override fun onStopScan() {

                        }

                        override fun onRestartScan() {

                        }

                    })

                    // Starts the view here because permission is only known now; later returns to
                    // the screen go through restartScan in onResume.
                    binding.scanSurfaceView.onResume()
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
        // Skips the restart when resultPointCount is above one.
        if (binding.scanSurfaceView.resultPointCount <= 1) {
            restartScan()
        }
    }

    override fun onPause() {
        super.onPause()
        // Forwards the pause so the view stops while the activity is hidden.
        binding.scanSurfaceView.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the scan view together with the activity.
        binding.scanSurfaceView.onDestroy()
    }


    fun stopScan() {
        if (binding.scanSurfaceView != null) {
            binding.scanSurfaceView.stopScan()
        }
    }

    fun restartScan() {
        if (binding.scanSurfaceView != null) {
            binding.scanSurfaceView.restartScan()
        }
    }

    override fun onBackPressed() {
        // While the result-point view is shown, Back hides it and resumes scanning instead of
        // closing the screen.
        if (binding.scanSurfaceView != null && binding.scanSurfaceView.isResultPointViewShow) {
            binding.scanSurfaceView.hideResultPointView()
            binding.scanSurfaceView.restartScan()
            return
        }
        super.onBackPressed()
    }
}
