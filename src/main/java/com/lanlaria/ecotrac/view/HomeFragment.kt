/*
 * Shows the home screen's entry points for QR scanning and NFC tag reading, plus a link to a
 * problems page. Each onResume calls checkSupport, which asks ComposeNfcUtil for the NFC status,
 * sets the NFC label, and decides whether the NFC button responds. When NFC is present but off, or
 * blocked by the MIUI permission, it also shows a dialog that leads to the matching settings
 * screen. The QR entries first request the camera permission through PermissionX and open their
 * scanner only if it is granted.
 */
package com.lanlaria.ecotrac.view

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import com.calronix.zeus.base.ZBaseActivity
import com.calronix.zeus.base.ZBaseFragment
import com.lanlaria.ecotrac.Constants
import com.lanlaria.ecotrac.R
import com.lanlaria.ecotrac.databinding.FragmentHomeBinding
import com.lanlaria.ecotrac.utils.ComposeNfcUtil
import com.lanlaria.ecotrac.utils.MiuiUtils
import com.lanlaria.ecotrac.utils.ToastUtils
import com.lanlaria.ecotrac.utils.ZLog
import com.permissionx.guolindev.PermissionX

class HomeFragment : ZBaseFragment<FragmentHomeBinding>() {

    /**
     * Gates the ivNfc click listener. checkSupport sets it and reads no other state, so it
     * reflects the status from the latest resume.
     */
    private var canClick = false
    override fun onResume() {
        super.onResume()
        ZLog.log("初始化nfc2")
        // Runs on every resume, so coming back from the NFC or MIUI settings screen re-reads the
        // status. If NFC is still disabled, the dialog appears again.
        checkSupport()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
    }

    override fun loadData() {

    }

    private fun checkSupport() {
        // Cleared first so the flag never carries over from a previous status. Only the branches
        // below can enable it.
        canClick = false
        val nfcStatus = ComposeNfcUtil.getNfcStatus(requireActivity())
        if (nfcStatus == ComposeNfcUtil.NfcStatus.NOT_SUPPORTED) {
            binding.tvNfcStart.text = resources.getText(R.string.nfc_nosupport)
            canClick = false
        } else if (nfcStatus == ComposeNfcUtil.NfcStatus.NOT_ENABLE_MI_PERMISSION || nfcStatus == ComposeNfcUtil.NfcStatus.NOT_ENABLED) {
            canClick = true
            binding.tvNfcStart.text = resources.getText(R.string.Start_detecting_NFC_Tags)
            showDialog(nfcStatus)
        } else {
            canClick = true
            binding.tvNfcStart.text = resources.getText(R.string.tag_nfc)
        }
    }

    private fun showDialog(nfcStatus: Int) {
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(resources.getString(R.string.prompt))
            .setMessage(resources.getString(R.string.open_nfc))
            .setNegativeButton(
                resources.getString(R.string.cancel)
            ) { dialogInterface, i ->
                dialogInterface.dismiss()
            }
            .setPositiveButton(
                resources.getString(R.string.confirm)
            ) { dialogInterface, i ->
                dialogInterface.dismiss()
                // Picks the destination from the status captured when the dialog was built. The
                // MIUI case opens the permissions editor, and any other status opens the system
                // NFC settings.
                if (nfcStatus == ComposeNfcUtil.NfcStatus.NOT_ENABLE_MI_PERMISSION) {
                    MiuiUtils.jumpToPermissionsEditorActivity(requireActivity())
                } else {
                    val intent = Intent(Settings.ACTION_NFC_SETTINGS)
                    startActivity(intent)
                }
            }.create()
        dialog.show()
    }

    @SuppressLint("UseRequireInsteadOfGet")
    override fun initView() {
        binding.llQr.setOnClickListener {
            // The camera permission is requested on each tap. If the user has blocked it for good,
            // onForwardToSettings hands off to Constants.gotoPermission instead of prompting
            // again.
            PermissionX.init(this)
                .permissions(Manifest.permission.CAMERA)
                .onForwardToSettings { scope, deniedList ->
                    Constants.gotoPermission(requireActivity())
                }
                .request { allGranted, grantedList, deniedList ->
                    if (allGranted) {
                        ZBaseActivity.navigation(requireActivity(), ScanActivity::class.java, null, false)
                    } else {
                        ToastUtils.showMessage(resources.getString(R.string.permission_error))
                    }

                }
        }


        binding.ivNfc.setOnClickListener {
            // When the device does not support NFC, the tap is silently ignored.
            if (canClick) {
                ZBaseActivity.navigation(requireActivity(), NFCBranchActivity::class.java, null, false)
            }
        }

        // Runs the same permission flow as llQr, but opens DefaultScanActivity instead of
        // ScanActivity.
        binding.llDefaultQr.setOnClickListener {
            PermissionX.init(this)
                .permissions(Manifest.permission.CAMERA)
                .onForwardToSettings { scope, deniedList ->
                    Constants.gotoPermission(requireActivity())
                }
                .request { allGranted, grantedList, deniedList ->
                    if (allGranted) {
                        ZBaseActivity.navigation(requireActivity(), DefaultScanActivity::class.java, null, false)
                    } else {
                        ToastUtils.showMessage(resources.getString(R.string.permission_error))
                    }

                }
        }
        binding.tvProblems.setOnClickListener {
            val bundle = Bundle()
            // ZMessageActivity receives the page title under "title" and the support URL string
            // under "data".
            bundle.putString("title", resources.getString(R.string.Problems))
            bundle.putString("data", resources.getString(R.string.support_url))
            ZBaseActivity.navigation(requireActivity(), ZMessageActivity::class.java, bundle, false)
        }

    }

    override fun onPause() {
        super.onPause()
    }


    override fun onDestroy() {
        super.onDestroy()
        ZLog.log("扫描结果===销毁")

    }

    override fun needBus(): Boolean {
        return false
    }

    /**
     * newInstance passes no arguments, so the fragment depends on no Bundle state.
     */
    companion object {
        @JvmStatic
        fun newInstance(): HomeFragment {
            return HomeFragment()
        }
    }
}
