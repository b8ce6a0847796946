package com.alvalin.common.register;

import android.content.Context;
import android.text.TextUtils;

import com.alvalin.common.GlobalConfig;
import com.alvalin.common.network.bean.BaasChallenge;
import com.alvalin.common.network.bean.BaasToken;
import com.alvalin.common.network.bean.HttpResult;
import com.alvalin.common.network.engine.NetCallBack;
import com.alvalin.common.network.engine.Network;
import com.alvalin.common.utils.PrefUtils;
import com.alvalin.common.utils.ServerTimer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * Registration with the verification server, shared by all SDKs of the process: one verify id
 * (app id), one token. Registering takes three steps: getChallengeId fetches a challenge, the
 * caller has it signed by its SignAction and passes the result to setSignInfo/setSignAppId, and
 * register exchanges the signature for a token. Tokens are cached per app id until they expire.
 */
public class BaasRegister {

    private static final String CHALLENGE_PATH = "/app-agent/api/v1/challenge";
    private static final String TOKEN_PATH = "/app-agent/api/v1/token";
    private static final String KEY_TOKEN = "baas_token_";
    private static final String KEY_EXPIRE = "baas_token_expire_";

    private static volatile BaasRegister instance;

    private String appId;
    private String alternateAppId;
    private volatile String token;
    private String challengeId;
    private String signInfo;
    private String signAppId;
    private ChallengeIdNotifier challengeIdNotifier;

    public interface OnCheckAndShiftHostNotifier {
        void onCheckResult();
    }

    private BaasRegister() {
    }

    public static BaasRegister get() {
        if (instance == null) {
            synchronized (BaasRegister.class) {
                if (instance == null) {
                    instance = new BaasRegister();
                }
            }
        }
        return instance;
    }

    /**
     * A new app id drops the token held for the old one.
     */
    public synchronized void setAppId(String appId) {
        if (!TextUtils.equals(this.appId, appId)) {
            token = null;
        }
        this.appId = appId;
    }

    public synchronized void setAlternateAppId(String alternateAppId) {
        this.alternateAppId = alternateAppId;
    }

    public String getToken() {
        return token;
    }

    /**
     * The verify id requests are made for.
     */
    public synchronized String getDefaultVerifyId() {
        return appId;
    }

    /**
     * Swaps the verify id with the alternate one and drops the token, so the next request
     * registers under the other id. False when there is no alternate id.
     */
    public synchronized boolean shiftDefaultVerifyId() {
        if (TextUtils.isEmpty(alternateAppId) || TextUtils.equals(alternateAppId, appId)) {
            return false;
        }
        String old = appId;
        appId = alternateAppId;
        alternateAppId = old;
        token = null;
        return true;
    }

    /**
     * Loads the host settings and moves to a server set that has them, then calls back.
     */
    public void checkAndShiftHost(Context context, OnCheckAndShiftHostNotifier notifier) {
        GlobalConfig.loadHosts(context);
        GlobalConfig.shiftHostIfEmpty();
        if (notifier != null) {
            notifier.onCheckResult();
        }
    }

    /**
     * Calls back (1, token) at once when a token for the current app id is cached and not
     * expired, and keeps it; otherwise (100001, message).
     */
    public void readCacheToken(Context context, OnRegisterNotifier notifier) {
        GlobalConfig.loadHosts(context);
        String cached = null;
        if (context != null && !TextUtils.isEmpty(appId)) {
            cached = PrefUtils.getString(KEY_TOKEN + appId, null, context);
            long expire = PrefUtils.getLong(KEY_EXPIRE + appId, 0, context);
            if (expire <= ServerTimer.getServerTime()) {
                cached = null;
            }
        }
        if (TextUtils.isEmpty(cached)) {
            if (notifier != null) {
                notifier.onRegisterResult(100001, "no valid cached token");
            }
        } else {
            token = cached;
            if (notifier != null) {
                notifier.onRegisterResult(1, cached);
            }
        }
    }

    public void cleanCacheToken(Context context) {
        token = null;
        if (context != null && !TextUtils.isEmpty(appId)) {
            PrefUtils.remove(KEY_TOKEN + appId, context);
            PrefUtils.remove(KEY_EXPIRE + appId, context);
        }
    }

    /**
     * The notifier that receives the next challenge.
     */
    public synchronized void setChallengeIdNotify(ChallengeIdNotifier notifier) {
        this.challengeIdNotifier = notifier;
    }

    public void getChallengeId(Context context) {
        getChallengeId(false, context);
    }

    /**
     * Fetches a challenge for the current app id. With isGetAppIdInThread the request and its
     * result run on a new thread; otherwise the result arrives on the main thread.
     */
    public void getChallengeId(boolean isGetAppIdInThread, Context context) {
        GlobalConfig.loadHosts(context);
        final String requestAppId;
        final ChallengeIdNotifier notifier;
        synchronized (this) {
            requestAppId = appId;
            notifier = challengeIdNotifier;
        }
        HashMap<String, String> body = new HashMap<>();
        body.put("appId", requestAppId);
        Type type = new TypeToken<HttpResult<BaasChallenge>>() {
        }.getType();
        String url = GlobalConfig.getSdkHost() + CHALLENGE_PATH;
        NetCallBack<HttpResult<BaasChallenge>> callBack = new NetCallBack<HttpResult<BaasChallenge>>() {
            @Override
            public void onSuccess(HttpResult<BaasChallenge> result) {
                BaasChallenge challenge = result.getData();
                if (challenge == null || TextUtils.isEmpty(challenge.getChallengeId())) {
                    notifyChallenge(notifier, requestAppId, 1002, "challenge error");
                    return;
                }
                challengeId = challenge.getChallengeId();
                String signer = TextUtils.isEmpty(challenge.getAppId()) ? requestAppId : challenge.getAppId();
                notifyChallenge(notifier, signer, 1, challengeId);
            }

            @Override
            public void onError(Throwable throwable) {
                notifyChallenge(notifier, requestAppId, GlobalConfig.getHttpErrorCode(throwable), message(throwable));
            }
        };
        if (isGetAppIdInThread) {
            new Thread(() -> Network.uploadSync(url, getHeader(), null, body, type, callBack),
                    "baas-challenge").start();
        } else {
            Network.upload(url, getHeader(), null, body, type, callBack);
        }
    }

    public synchronized void setSignInfo(String signInfo) {
        this.signInfo = signInfo;
    }

    public synchronized void setSignAppId(String signAppId) {
        this.signAppId = signAppId;
    }

    /**
     * Exchanges the signed challenge for a token, keeps it and caches it. The notifier, which may
     * be null, gets (1, token) or the error code and message on the main thread.
     */
    public void register(Context context, OnRegisterNotifier notifier) {
        GlobalConfig.loadHosts(context);
        final String requestAppId;
        HashMap<String, String> body = new HashMap<>();
        synchronized (this) {
            requestAppId = appId;
            body.put("appId", appId);
            body.put("signAppId", signAppId);
            body.put("signInfo", signInfo);
            body.put("challengeId", challengeId);
        }
        Type type = new TypeToken<HttpResult<BaasToken>>() {
        }.getType();
        String url = GlobalConfig.getSdkHost() + TOKEN_PATH;
        Network.upload(url, getHeader(), null, body, type, new NetCallBack<HttpResult<BaasToken>>() {
            @Override
            public void onSuccess(HttpResult<BaasToken> result) {
                BaasToken baasToken = result.getData();
                if (baasToken == null || TextUtils.isEmpty(baasToken.getToken())) {
                    if (notifier != null) {
                        notifier.onRegisterResult(1002, "token error");
                    }
                    return;
                }
                synchronized (BaasRegister.this) {
                    if (TextUtils.equals(requestAppId, appId)) {
                        token = baasToken.getToken();
                    }
                }
                if (context != null) {
                    PrefUtils.setString(KEY_TOKEN + requestAppId, baasToken.getToken(), context);
                    PrefUtils.setLong(KEY_EXPIRE + requestAppId, baasToken.getExpire(), context);
                }
                if (notifier != null) {
                    notifier.onRegisterResult(1, baasToken.getToken());
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (notifier != null) {
                    notifier.onRegisterResult(GlobalConfig.getHttpErrorCode(throwable), message(throwable));
                }
            }
        });
    }

    private static void notifyChallenge(ChallengeIdNotifier notifier, String appId, int code, String msg) {
        if (notifier != null) {
            notifier.onChallengeIdResult(appId, code, msg);
        }
    }

    private static String message(Throwable throwable) {
        return throwable == null || throwable.getMessage() == null ? "" : throwable.getMessage();
    }

    private static HashMap<String, String> getHeader() {
        HashMap<String, String> headMap = new HashMap<>();
        headMap.put("Content-Type", "application/json");
        headMap.put("platform", "android");
        return headMap;
    }
}
