package com.lanlaria.ecotrac.alvalin

import android.content.Context
import com.alvalin.common.register.SignAction
import com.alvalin.common.register.SignNotifier
import com.lanlaria.ecotrac.R
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Signs the AlvaLin SDK's registration challenge for this app: HMAC-SHA256 of the challenge under
 * the app's signing secret (string resource alvalin_sign_secret), as lower-case hex. The signature
 * is given for the app id the server asked for (notifier.verifyId). Without a secret or a
 * challenge the signature is empty, which the SDK reports as 100004.
 */
class MySignAction : SignAction {

  override fun sign(context: Context?, challengeId: String?, notifier: SignNotifier?) {
    if (notifier == null) return
    val secret = context?.getString(R.string.alvalin_sign_secret).orEmpty()
    val signInfo = if (secret.isEmpty() || challengeId.isNullOrEmpty()) {
      ""
    } else {
      val mac = Mac.getInstance("HmacSHA256")
      mac.init(SecretKeySpec(secret.toByteArray(Charsets.UTF_8), "HmacSHA256"))
      mac.doFinal(challengeId.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
    }
    notifier.onSignResult(signInfo, notifier.verifyId)
  }
}
