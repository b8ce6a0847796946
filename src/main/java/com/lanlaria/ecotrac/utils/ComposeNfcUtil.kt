/*
 * Switches NFC tag handling between the AlvaLin SDK and local foreground dispatch, and records
 * which one is active in NfcUtil.useLocalNfc. init registers the SDK. byAlvaLin resumes it and
 * posts each verification result on the default EventBus. byLocal enables local dispatch and then
 * pauses the SDK. onPause pauses the SDK, and onDestroy tears it down and also clears the shared
 * adapter. Every public method first checks getNfcStatus and returns early only when NFC is
 * present but switched off.
 */
package com.lanlaria.ecotrac.utils

import android.app.Activity
import android.content.Context
import android.nfc.NfcAdapter

import com.lanlaria.ecotrac.net.bean.EventSub
import com.lanlaria.ecotrac.alvalin.MySignAction
import com.alvalin.prosdk.network.bean.VerifyResult
import com.alvalin.prosdk.nfctools.AlvaLinNFCSDK

import org.greenrobot.eventbus.EventBus

object ComposeNfcUtil {

  @JvmStatic
  fun init(activity: Activity) {

    // Only NOT_ENABLED returns here; devices without NFC, or without the MIUI permission, carry
    // on.
    if (getNfcStatus(activity) == NfcStatus.NOT_ENABLED) return

    // The flag records which path handles tags: false for the AlvaLin SDK, true for local
    // dispatch.
    NfcUtil.useLocalNfc = false
    // Only this method registers the SDK, passing the signing action and then an alternate verify
    // id.
    AlvaLinNFCSDK.registerSDK(activity,
                              "YOUR_ALVALIN_APP_ID",
                              MySignAction())

    AlvaLinNFCSDK.addAlternateVerifyId("YOUR_ALVALIN_VERIFY_ID")

  }

  @JvmStatic
  fun byAlvaLin(activity: Activity) {

    if (getNfcStatus(activity) == NfcStatus.NOT_ENABLED) return

    NfcUtil.useLocalNfc = false
    AlvaLinNFCSDK.onResume(activity, object : AlvaLinNFCSDK.NfcSDKCallback {
      override fun onVerifyStart() {
      }

      // The result is wrapped in an EventSub tagged EVENT_TYPE_ALVALIN_VERIFY_RESULT, so
      // subscribers can pick it out by type.
      override fun onResultReceived(verifyResult: VerifyResult) {
        val eventSub = EventSub<Any>()
        eventSub.type = EventSub.EVENT_TYPE_ALVALIN_VERIFY_RESULT
        eventSub.data = verifyResult
        EventBus.getDefault().post(eventSub)
      }
    })

  }

  @JvmStatic
  fun byLocal(activity: Activity) {
    if (getNfcStatus(activity) == NfcStatus.NOT_ENABLED) return
    NfcUtil.useLocalNfc = true
    try {
      NfcUtil.nfcInit(activity)
      // Local dispatch is enabled before the AlvaLin SDK is paused. Any failure, including a null
      // adapter, is only printed.
      NfcUtil.nfcAdapter!!.enableForegroundDispatch(activity,
                                                    NfcUtil.pendingIntent,
                                                    NfcUtil.intentFilter,
                                                    NfcUtil.techList)
      AlvaLinNFCSDK.onPause()
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  @JvmStatic
  fun enableLocalNfcForegroundDispatch(activity: Activity) {
    if (getNfcStatus(activity) == NfcStatus.NOT_ENABLED) return

    NfcUtil.nfcInit(activity)
    if (null != NfcUtil.nfcAdapter) {
      // Unlike byLocal, a null adapter skips dispatch quietly instead of throwing.
      NfcUtil.nfcAdapter!!.enableForegroundDispatch(activity,
                                                    NfcUtil.pendingIntent,
                                                    NfcUtil.intentFilter,
                                                    NfcUtil.techList)
    }
  }

  @JvmStatic
  fun disableLocalNfcForegroundDispatch(activity: Activity) {
    if (getNfcStatus(activity) == NfcStatus.NOT_ENABLED) return

    if (null != NfcUtil.nfcAdapter) {
      // After onDestroy has cleared the adapter, this does nothing.
      NfcUtil.nfcAdapter!!.disableForegroundDispatch(activity)
    }
  }

  @JvmStatic
  fun onPause(activity: Activity) {

    if (getNfcStatus(activity) == NfcStatus.NOT_ENABLED) return

    AlvaLinNFCSDK.onPause()
  }


  @JvmStatic
  fun onDestroy(activity: Activity) {

    if (getNfcStatus(activity) == NfcStatus.NOT_ENABLED) return
    // Clearing the shared adapter makes later disable calls do nothing until nfcInit runs again.
    NfcUtil.nfcAdapter = null
    AlvaLinNFCSDK.onDestroy()

  }


  @JvmStatic
  fun getNfcStatus(context: Context): Int {

    // The checks run in order, so NFC that is switched off reports NOT_ENABLED even if the MIUI
    // permission is also missing.
    var nfcCompat = NfcAdapter.getDefaultAdapter(context.applicationContext)
    if (nfcCompat == null)
      return NfcStatus.NOT_SUPPORTED
    else if (!nfcCompat.isEnabled)
      return NfcStatus.NOT_ENABLED
    else if (!MiuiUtils.hasMIUINfcPermission(context))
      return NfcStatus.NOT_ENABLE_MI_PERMISSION
    else
      return NfcStatus.ENABLED
  }

  /**
   * Plain Int constants, compared with == by every caller in this object.
   */
  interface NfcStatus {
    companion object {
      const val NOT_SUPPORTED: Int = -1
      const val NOT_ENABLED: Int = 0
      const val ENABLED: Int = 1
      const val NOT_ENABLE_MI_PERMISSION: Int = 2
    }
  }

}
