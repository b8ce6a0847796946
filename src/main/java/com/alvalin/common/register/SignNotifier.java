package com.alvalin.common.register;

/**
 * Receives the signature of a challenge. The SDK sets the app id to sign for before it hands the
 * notifier to a SignAction.
 */
public abstract class SignNotifier {
    private String verifyId;

    /**
     * @param signInfo  the signature; empty when signing failed
     * @param signAppId the app id that signed
     */
    public abstract void onSignResult(String signInfo, String signAppId);

    public void setVerifyId(String verifyId) {
        this.verifyId = verifyId;
    }

    public String getVerifyId() {
        return verifyId;
    }
}
