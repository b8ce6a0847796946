package com.alvalin.common.register;

import android.content.Context;

/**
 * Implemented by the app: signs the challenge that registration fetched, and hands the signature
 * to notifier.onSignResult. notifier.getVerifyId() names the app id the server wants the
 * signature for.
 */
public interface SignAction {
    void sign(Context context, String challengeId, SignNotifier notifier);
}
