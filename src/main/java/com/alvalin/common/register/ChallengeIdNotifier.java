package com.alvalin.common.register;

/**
 * Result of the challenge request. On code 1 appId is the app id that must sign and challengeId
 * the challenge; otherwise challengeId carries the error message.
 */
public interface ChallengeIdNotifier {
    void onChallengeIdResult(String appId, int code, String challengeId);
}
