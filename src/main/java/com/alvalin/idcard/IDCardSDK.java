/*
 * Singleton behind the public SDK facade. init stores the context, project id and signer, sets the
 * app id on BaasRegister and starts registration; each card call builds a fresh task for the given
 * tag. Registration is a callback chain: read a cached token; if that fails, fetch a challenge id,
 * hand it to the host's SignAction, then pass the signature to BaasRegister to obtain a token. The
 * callbacks read the context and signAction fields, so they hold whatever init last stored.
 */
package com.alvalin.idcard;

import android.content.Context;
import android.nfc.Tag;
import android.text.TextUtils;

import com.alvalin.common.register.BaasRegister;
import com.alvalin.common.register.ChallengeIdNotifier;
import com.alvalin.common.register.OnRegisterNotifier;
import com.alvalin.common.register.SignAction;
import com.alvalin.common.register.SignNotifier;
import com.alvalin.idcard.task.CreateIdCardTask;
import com.alvalin.idcard.task.ImportIdCardTask;
import com.alvalin.idcard.task.SignCardTask;

import io.reactivex.disposables.CompositeDisposable;

public class IDCardSDK {


    private String projectAppId;

    /**
     * volatile makes the double-checked locking in get() publish a fully built instance to other
     * threads.
     */
    private static volatile IDCardSDK idCardSDK;

    private BaasRegister register;
    private SignAction signAction;
    private Context context;
    private Tag mTag;

    private boolean isVerifying = false;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    private IDCardSDK() {
        // Blocks a second instance, for example one made through reflection.
        if (idCardSDK != null) {

            throw new RuntimeException(getClass().getSimpleName() + " singleton already exist");
        }

        register = BaasRegister.get();
    }

    /**
     * Checks once without the lock for speed and again inside it, so racing threads create only
     * one instance.
     */
    static IDCardSDK get() {

        if (idCardSDK == null) {
            synchronized (IDCardSDK.class) {
                if (idCardSDK == null) {
                    idCardSDK = new IDCardSDK();
                }
            }
        }
        return idCardSDK;

    }

    void init(Context context, String appId, String projectAppId, SignAction signAction) {
        this.projectAppId = projectAppId;
        this.signAction = signAction;
        this.context = context;
        register.setAppId(appId);
        firstRegister();
    }

    void createIdCard(Tag tag, byte[] salt, String password, AlvaLinIDCardSDK.CreateCardCallback createCardCallback) {
        new CreateIdCardTask(tag).run(salt, password, createCardCallback);
    }

    void importIdCard(Tag tag, byte[] salt, String password, AlvaLinIDCardSDK.CreateCardCallback createCardCallback) {
        new ImportIdCardTask(tag).run(salt, password, createCardCallback);
    }

    void signIdCard(Tag tag, String hash, String password, AlvaLinIDCardSDK.SignCardCallback signCardCallback) {

        new SignCardTask(tag).run(hash, password, signCardCallback);


    }

    private void firstRegister() {
        // Result code 1 means success here as in the challenge callback; any other code starts a
        // full registration with no notifier.
        register.readCacheToken(context, (resultCode, result) -> {
            // no usable cached token: register again
            if (resultCode != 1) {
                register(null);
            }
        });
    }


    /**
     * notifier may be null, as firstRegister passes; failures are then reported to no one.
     */
    public void register(final OnRegisterNotifier notifier) {
        final SignNotifier signNotify = new SignNotifier() {

            @Override
            public void onSignResult(String signInfo, String signAppId) {
                if (!TextUtils.isEmpty(signInfo)) {
                    getToken(context, signAppId, signInfo, notifier);
                } else {
                    if (notifier != null) {
                        // 100004 marks an empty signature returned by the signer.
                        notifier.onRegisterResult(100004, "signInfo error");
                    }
                }
            }
        };
        getChallengeId(context, new ChallengeIdNotifier() {

            @Override
            public void onChallengeIdResult(String signerAppId, int resultCode, String result) {
                if (resultCode == 1) {
                    // Without a signAction the chain stops here and notifier gets no callback.
                    if (signAction != null) {
                        // The signer app id is stored on the notifier before signing starts, so it
                        // is set before any result arrives.
                        signNotify.setVerifyId(signerAppId);
                        signAction.sign(context, result, signNotify);
                    }
                } else {
                    if (notifier != null) {
                        notifier.onRegisterResult(resultCode, result);
                    }
                }
            }
        });
    }


    /**
     * 获得挑战值
     */
    private void getChallengeId(Context context, ChallengeIdNotifier challengeIdNotifier) {
        // The notifier is set before the request so that the answer has a listener.
        register.setChallengeIdNotify(challengeIdNotifier);
        register.getChallengeId(context);
    }

    /**
     * 注册中间层获得token
     */
    private void getToken(Context context, String signAppId, String signInfo, OnRegisterNotifier notifier) {
        // Sign info and app id are set on the register before register.register runs.
        register.setSignInfo(signInfo);
        register.setSignAppId(signAppId);
        register.register(context, notifier);
    }


}
