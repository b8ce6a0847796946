package com.alvalin.common.network.bean;

/**
 * Reply of the challenge request: the app id that must sign, and the challenge to sign.
 */
public class BaasChallenge {
    private String appId;
    private String challengeId;

    public String getAppId() {
        return appId;
    }

    public String getChallengeId() {
        return challengeId;
    }
}
