/*
 * Verifies NFC tags and QR codes against the server and reports a numeric result code to whichever
 * of two callbacks the caller registered. For a tag, reader mode calls onTagDiscovered, which
 * reads the tag's public data on a new thread and returns to the main thread. The flow then makes
 * sure a token exists, looks up the vid, and picks one of three checks by chip type: external
 * verify, password plus private key, or challenge plus Type 4 signature. It may then fetch SKU
 * info before reporting. The QR entry points (verifyVid, getQRCodeVidSKUInfo) skip the tag and go
 * straight to the vid lookup. All flows share the isVerifying guard, the per-tag ChipReader, the
 * server-derived fields and the BaasRegister that holds the token; init must run first so
 * registration has a context and a sign action.
 */
package com.alvalin.prosdk.nfctools;

import android.app.Activity;
import android.content.Context;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.text.TextUtils;

import com.alvalin.common.GlobalConfig;
import com.alvalin.common.log.AliLogUtils;
import com.alvalin.common.network.bean.HttpResult;
import com.alvalin.common.network.bean.alilog.ServerErrorBean;
import com.alvalin.common.network.engine.BaseException;
import com.alvalin.common.network.engine.NetCallBack;
import com.alvalin.common.register.BaasRegister;
import com.alvalin.common.register.ChallengeIdNotifier;
import com.alvalin.common.register.OnRegisterNotifier;
import com.alvalin.common.register.SignAction;
import com.alvalin.common.register.SignNotifier;
import com.alvalin.common.utils.GsonUtils;
import com.alvalin.common.utils.VidUtils;
import com.alvalin.prosdk.network.NFCApi;
import com.alvalin.prosdk.network.bean.ChipResult;
import com.alvalin.prosdk.network.bean.ExternalVerifyRequest;
import com.alvalin.prosdk.network.bean.ExternalVerifyResponse;
import com.alvalin.prosdk.network.bean.ProductResult;
import com.alvalin.prosdk.network.bean.SKUInfo;
import com.alvalin.prosdk.network.bean.Type4Response;
import com.alvalin.prosdk.network.bean.VerifyResult;
import com.alvalin.prosdk.network.bean.VidInfoResponse;
import com.alvalin.prosdk.utils.NFCUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

/**
 * Verifies NFC tags and QR codes against the server.
 */
public class NfcSDK implements NfcAdapter.ReaderCallback {

    /**
     * Single instance, created lazily by get(); a second call to the private constructor throws.
     */
    private static NfcSDK nfcSDK;
    private Tag mTag;
    /**
     * Shared registration state: every server call in this class reads its token from here, and
     * the retry paths clear or re-create that token.
     */
    private final BaasRegister register;
    private Context context;
    private Activity activity;
    /**
     * At most one of the two callbacks is set by a start call. scanSuccess and scanError try the
     * reader callback before the SKU callback.
     */
    private AlvaLinNFCSDK.NfcSDKCallback nfcReaderCallback;
    private AlvaLinNFCSDK.SKUSDKCallback nfcSkuCallback;

    /**
     * True only after the SKU-mode start; it decides whether a successful check goes on to fetch
     * SKU info before reporting.
     */
    private boolean isSkuNeeded = false;

    /**
     * Guards against overlapping checks. It is set when a tag or QR check begins and cleared by
     * every result report and by close(); while it is set, new tags and QR requests are ignored.
     */
    private boolean isVerifying = false;

    /**
     * Replaced by a fresh reader for each discovered tag. After readPublicInfo it holds the values
     * sent to the server: the vid in alvaLinId, url, uuid, counter, saltVersion and mode.
     */
    private ChipReader mChipReader;

    /**
     * The QR flows parse the vid from the scanned URL. They keep the URL only when
     * VidUtils.checkURL accepts it and store "" otherwise, so later checks can test the URL for
     * emptiness.
     */
    private String mQRCodeVid;
    private String mQRCodeUrl;
    /**
     * Filled from the vid lookup response and copied into results. mAuthorizedURL is true only
     * when the server's authorizedUrl equals 1.
     */
    private String mChaintype;
    private boolean mAuthorizedURL;
    private boolean isTc4;
    /**
     * Token returned by a successful chip check and attached to the success result; it is reset
     * for each new tag.
     */
    private String vidAccessToken;
    private SKUInfo mSkuInfo;

    /**
     * Makes repeated start calls no-ops until pause clears it.
     */
    private boolean isStart = false;
    private SignAction signAction;
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Allows the fallback to an alternate verify id only once per tag. It is reset in
     * onTagDiscovered so each tag gets one retry.
     */
    private boolean hasShift = false;

    private NfcSDK() {
        if (nfcSDK != null) {
            throw new RuntimeException(getClass().getSimpleName() + " singleton already exist");
        }
        register = BaasRegister.get();
    }


    /**
     * Double-checked locking: the outer null check avoids taking the lock once the instance
     * exists, and the inner check stops two threads that both passed the outer test from creating
     * two instances.
     */
    static NfcSDK get() {
        if (nfcSDK == null) {
            synchronized (NfcSDK.class) {
                if (nfcSDK == null) {
                    nfcSDK = new NfcSDK();
                }
            }
        }
        return nfcSDK;
    }

    /**
     * Stores the sign action and context used by register(), sets the verify id, then checks the
     * host and loads or requests a token in the background.
     */
    void init(Context context, String verifyId, String projectAppId, SignAction signAction) {
        this.signAction = signAction;
        this.context = context;
        register.setAppId(verifyId);
        firstRegister();
    }

    void addAlternateVerifyId(String alternateProjectAppId) {
        register.setAlternateAppId(alternateProjectAppId);
    }

    /**
     * Plain-verify mode. It clears the SKU callback and the SKU flag so results arrive as
     * VerifyResult objects only.
     */
    void start(Activity activity, AlvaLinNFCSDK.NfcSDKCallback nfcCallback) {
        if (isStart) {
            return;
        }
        isStart = true;
        isSkuNeeded = false;
        this.nfcReaderCallback = nfcCallback;
        // results go to the callback of this mode only
        this.nfcSkuCallback = null;

        // A null activity is reported as 2005, but isStart is already true. pause() must run
        // before another start call takes effect.
        if (activity == null) {
            nfcError(2005);
            return;
        }
        this.activity = activity;
        this.context = activity;
        enableNFCReaderMode(activity);
    }

    /**
     * SKU mode: the same as the plain start except that results arrive as ProductResult objects
     * and SKU info may be fetched.
     */
    void start(Activity activity, AlvaLinNFCSDK.SKUSDKCallback skuCallback) {
        if (isStart) {
            return;
        }
        isStart = true;
        isSkuNeeded = true;
        this.nfcSkuCallback = skuCallback;
        this.nfcReaderCallback = null;
        if (activity == null) {
            nfcError(2005);
            return;
        }
        this.activity = activity;
        this.context = activity;
        enableNFCReaderMode(activity);
    }

    /**
     * Clears isStart first, so a later start works even if there is no adapter. The activity
     * reference is dropped only after reader mode is actually disabled.
     */
    void pause() {
        isStart = false;
        if (activity != null) {
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity.getApplicationContext());
            if (nfcAdapter != null) {
                nfcAdapter.disableReaderMode(activity);
                activity = null;
            }
        }
    }

    /**
     * Stops reader mode if it is running and resets the per-tag state, so the next tag starts a
     * new check.
     */
    void close() {
        if (isStart) {
            pause();
        }

        // clear disposes every subscription added so far, including the tag-read chain and network
        // calls registered through onDisposable. Unlike dispose, it leaves the container usable
        // for later checks.
        if (compositeDisposable != null) {
            compositeDisposable.clear();
        }

        isVerifying = false;
        mChipReader = null;
        mTag = null;
    }

    /**
     * Reports 3001 when the device has no adapter or reader mode is unsupported, and 3002 when NFC
     * is switched off. In each of these cases no tag callback will ever arrive.
     */
    private void enableNFCReaderMode(Activity activity) {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity.getApplicationContext());
        if (nfcAdapter == null) {
            nfcError(3001);
            return;
        }
        if (!nfcAdapter.isEnabled()) {
            nfcError(3002);
            return;
        }
        try {
            // Only NFC-A and NFC-V tags are polled; the last argument passes no extra options.
            nfcAdapter.enableReaderMode(activity, this, NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_V, null);
        } catch (UnsupportedOperationException e) {
            nfcError(3001);
        }
    }

    @Override
    public void onTagDiscovered(Tag tag) {
        // A tag tapped while a check is running is ignored until a result clears the flag.
        if (isVerifying) return;
        isVerifying = true;
        this.mTag = tag;
        // Resetting these per-tag fields keeps one tag's data out of the next tag's result.
        this.mChipReader = new ChipReader();
        hasShift = false;
        // The previous tag's vid access token and SKU info are dropped too.
        vidAccessToken = null;
        mSkuInfo = null;

        // scanStart runs on the main thread, the blocking tag read runs on a new thread, and
        // checkToken runs back on the main thread. An exception from the read skips checkToken and
        // goes to handleNfcReadError.
        Disposable disposable = Observable.create((ObservableOnSubscribe<String>) emitter -> {
            scanStart();
            emitter.onNext("1");
        }).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.newThread())
                .map(s -> {
                    // An exception thrown here ends the chain with onError, which is how tag-lost
                    // and parse failures reach the error mapping.
                    readPublicInfo(tag);
                    return "";
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> checkToken(), this::handleNfcReadError);
        // Kept in the composite so close() can cancel a read that is still running.
        compositeDisposable.add(disposable);
    }

    /**
     * Reads the public data of the tag.
     */
    private void readPublicInfo(Tag tag) throws Exception {
        // Fills mChipReader's public fields, which every later step reads; nothing after this
        // point talks to the tag except the private-key and Type 4 reads.
        mChipReader.read(tag);
    }

    /**
     * Verifies directly when a token is cached, otherwise registers the SDK first.
     */
    private void checkToken() {
        // No cached token means registering first; registerSDKInner calls startVerify once a token
        // arrives.
        if (!TextUtils.isEmpty(register.getToken())) {
            startVerify();
        } else {
            registerSDKInner();
        }
    }

    private void startVerify() {
        checkVidFirst();
    }

    /**
     * Fetches the server information of the tag's vid.
     */
    private void checkVidFirst() {
        // The vid and URL come from the tag read on the worker thread, which finished before this
        // main-thread step.
        String vid = mChipReader.alvaLinId;
        NFCApi.getVidInfo(vid, mChipReader.url, register.getToken(), new NetCallBack() {
            @Override
            public void onSuccess(Object data) {
                VidInfoResponse response = (VidInfoResponse) ((HttpResult) data).getData();
                String chipType = response.getChipType();
                int authorizedUrl = response.getAuthorizedUrl();
                mChaintype = response.getChaintype();
                mAuthorizedURL = (authorizedUrl == 1);

                isTc4 = response.isTc4();

                // A vid the server lists as a QR code counts as genuine here (isCopy false). If
                // the tag itself reads as a QR code but the server does not list it as one,
                // checkChipType passes true, which scanSuccess turns into 3005.
                if (TextUtils.equals(VidInfoResponse.CHIP_QRCODE, chipType)) {
                    handleQRCode(false);
                } else {
                    checkChipType();
                }
            }

            @Override
            public void onError(Throwable ex) {
                super.onError(ex);
                // The vid is logged as the request if the error is reported rather than retried.
                handleServerError(ex, vid);
            }

            @Override
            public void onDisposable(Disposable d) {
                super.onDisposable(d);
                // Registers the call so close() can cancel it.
                compositeDisposable.add(d);
            }
        });
    }

    /**
     * Chooses the verification flow by chip type.
     */
    private void checkChipType() {
        // The token is read once here and passed to whichever check runs.
        String token = register.getToken();
        ChipType chipType = mChipReader.getChipType();
        // The chip type is decided by the tag read, not by the server's chipType. Any type other
        // than the three named cases takes the password flow.
        switch (chipType) {
            case QR_CODE:
                handleQRCode(true);
                break;
            case AOFEI:
                checkAoFeiChip(token);
                break;
            case ISO_DEP:
                getChallengeIdForType4(token);
                break;
            default:
                getPassword(token);
                break;
        }
    }

    private void checkAoFeiChip(String token) {
        // The external verify needs no further tag access, so the SKU callback is told the tag can
        // be released before the network call.
        onTagConnectClose();

        // The request is built from data already read from the tag; only the vid is added here.
        ExternalVerifyRequest request = mChipReader.getExVerifyRequest();
        request.setVid(mChipReader.alvaLinId);

        NFCApi.externalVerify(request, token, new NetCallBack() {
            @Override
            public void onSuccess(Object data) {
                if (!(data instanceof HttpResult)) {
                    handleServerError();
                    return;
                }
                ExternalVerifyResponse response = (ExternalVerifyResponse) ((HttpResult) data).getData();
                vidAccessToken = response.getVidAccessToken();
                boolean isTampered = response.isTampered();
                boolean isOpen = response.isOpen();
                // Tampered maps to isCopy and open maps to isIOTDisable. For example, tampered
                // true and open false gives 3005 in scanSuccess.
                handleNFCVid(isTampered, isOpen);
            }

            @Override
            public void onError(Throwable ex) {
                super.onError(ex);
                handleServerError(ex, request);
            }

            @Override
            public void onDisposable(Disposable d) {
                super.onDisposable(d);
                compositeDisposable.add(d);
            }
        });
    }

    /**
     * Gets the password that unlocks the chip's private key.
     */
    private void getPassword(String token) {
        // In the mode tested here, the password is derived locally from the vid and no server call
        // is made; the request number sent later is empty.
        if (mChipReader.mode == ChipReader.GIVENCHY_MODE) {
            String defaultPassword = NFCUtils.getGivenchyOldPassword(mChipReader.alvaLinId);
            readPrivateKey(defaultPassword, "");
        } else {
            // Otherwise the server issues the password from the chip's counter, salt, uid and vid.
            // An empty password is reported as 1002.
            ChipResult passwordBody = getPasswordBody();
            NFCApi.getPassword(passwordBody, token, new NetCallBack() {
                @Override
                public void onSuccess(Object data) {
                    if (!(data instanceof HttpResult)) {
                        handleServerError();
                        return;
                    }
                    ChipResult response = (ChipResult) ((HttpResult) data).getData();
                    String password = response.getPassword();
                    String requestNo = response.getRequestNo();
                    if (TextUtils.isEmpty(password)) {
                        handleServerError();
                        return;
                    }
                    // The request number is echoed back to the server in the private-key check.
                    readPrivateKey(password, requestNo);
                }

                @Override
                public void onError(Throwable ex) {
                    super.onError(ex);
                    handleServerError(ex, passwordBody);
                }

                @Override
                public void onDisposable(Disposable d) {
                    super.onDisposable(d);
                    compositeDisposable.add(d);
                }
            });
        }
    }

    /**
     * Gets the challenge id for a Type 4 chip.
     */
    private void getChallengeIdForType4(String token) {
        // Type 4 (ISO-DEP) chips sign a server challenge instead of being unlocked with a
        // password.
        NFCApi.getChallengeId(token, new NetCallBack() {
            @Override
            public void onSuccess(Object data) {
                if (!(data instanceof HttpResult)) {
                    handleServerError();
                    return;
                }
                // The challenge endpoint returns the challenge id that the chip signs. An empty
                // value is reported as 1002.
                String challengeId = (String) ((HttpResult) data).getData();
                if (TextUtils.isEmpty(challengeId)) {
                    handleServerError();
                    return;
                }
                readType4PrivateKey(challengeId);
            }

            @Override
            public void onError(Throwable ex) {
                super.onError(ex);
                // No request body exists for this call, so an empty string is logged.
                handleServerError(ex, "");
            }

            @Override
            public void onDisposable(Disposable d) {
                super.onDisposable(d);
                compositeDisposable.add(d);
            }
        });
    }

    /**
     * Runs the tag exchange with the challenge, then notifies the SKU callback that the tag is
     * released. An empty answer is reported as 2005, and an exception goes through the same error
     * mapping as the public read.
     */
    private void readType4PrivateKey(String challengeId) {
        try {
            String privateKey = mChipReader.readType4Info(mTag, challengeId);
            onTagConnectClose();
            if (TextUtils.isEmpty(privateKey)) {
                scanError(2005);
            } else {
                checkType4WithSignature(challengeId, privateKey);
            }
        } catch (Exception e) {
            handleNfcReadError(e);
        }
    }

    /**
     * The tag is unlocked with the password and its private key read. Empty key gives 2005;
     * IOException such as a lost tag gives 2003.
     */
    private void readPrivateKey(String password, String requestString) {
        try {
            String privateKey = mChipReader.readPrivateKey(mTag, password);
            onTagConnectClose();
            if (TextUtils.isEmpty(privateKey)) {
                scanError(2005);
            } else {
                checkChipWithPrivateKey(privateKey, requestString);
            }
        } catch (Exception e) {
            handleNfcReadError(e);
        }
    }

    /**
     * The token is read again because a re-registration may have replaced it since the check
     * began.
     */
    private void checkChipWithPrivateKey(String privateKey, String requestString) {
        String token = register.getToken();
        ChipResult checkPrivateKeyResult = getCheckPrivateKeyResult(privateKey, requestString);
        NFCApi.checkPrivateKey(checkPrivateKeyResult, token, new NetCallBack() {
            @Override
            public void onSuccess(Object data) {
                if (!(data instanceof HttpResult)) {
                    handleServerError();
                    return;
                }
                ChipResult response = (ChipResult) ((HttpResult) data).getData();
                boolean isSuccess = response.isSuccess();
                vidAccessToken = response.getVidAccessToken();
                boolean isTampered = response.isTampered();
                // A response marked unsuccessful is reported as 1002. On success the tampered flag
                // becomes the copy flag, so tampered true reports 3005.
                if (isSuccess) {
                    handleNFCVid(isTampered);
                } else {
                    handleServerError();
                }
            }

            @Override
            public void onError(Throwable ex) {
                super.onError(ex);
                // keep the chip's private key out of the uploaded error log
                checkPrivateKeyResult.setPrivateKey(null);
                handleServerError(ex, checkPrivateKeyResult);
            }

            @Override
            public void onDisposable(Disposable d) {
                super.onDisposable(d);
                compositeDisposable.add(d);
            }
        });
    }

    /**
     * Order of decisions: without SKU mode, report at once. In SKU mode, a non-empty URL the
     * server did not authorize is reported without SKU info, and a TC4 vid is also reported
     * without it. Only the remaining case fetches SKU info. For example, SKU mode with a URL and
     * authorizedUrl 0 reports straight away.
     */
    private void handleQRCode(boolean isCopy) {
        if (!isSkuNeeded) {
            scanSuccess(isCopy);
        } else {

            if (!TextUtils.isEmpty(mChipReader.url)) {
                if (!mAuthorizedURL) {
                    scanSuccess(isCopy);
                    return;
                }
            }

            if (isTc4) {
                scanSuccess(isCopy);
                return;
            }
            getSKUInfo(isCopy, mChipReader.alvaLinId);
        }
    }

    /**
     * Reports the result, fetching the SKU info first when it is needed.
     */
    private void handleNFCVid(boolean isCopy, boolean isIOTDisable) {
        if (!isSkuNeeded) {
            scanSuccess(isCopy, isIOTDisable);
        } else {
            if (!TextUtils.isEmpty(mChipReader.url)) {
                if (!mAuthorizedURL) {
                    scanSuccess(isCopy, isIOTDisable);
                    return;
                }
            }

            if (isTc4) {
                scanSuccess(isCopy, isIOTDisable);
                return;
            }

            getSKUInfo(isCopy, mChipReader.alvaLinId);
        }
    }

    private void handleNFCVid(boolean isCopy) {
        handleNFCVid(isCopy, false);
    }

    /**
     * The server checks the signed answer against the challenge, the chip uid and the salt version
     * read from the tag.
     */
    private void checkType4WithSignature(String challengeId, String privateKey) {
        String token = register.getToken();
        String saltNo = mChipReader.saltVersion;

        NFCApi.checkType4(privateKey, challengeId, mChipReader.uuid, saltNo, token, new NetCallBack() {
            @Override
            public void onSuccess(Object data) {
                if (!(data instanceof HttpResult)) {
                    handleServerError();
                    return;
                }
                Type4Response response = (Type4Response) ((HttpResult) data).getData();
                boolean isSuccess = response.isSuccess();
                boolean isTampered = response.isTampered();
                String requestNo = response.getRequestNo();
                if (isSuccess) {
                    handleNFCVid(isTampered);
                    // The count update runs after the result is already reported, so its outcome
                    // never changes what the caller sees.
                    updateType4Count(requestNo, token);
                } else {
                    handleServerError();
                }
            }

            @Override
            public void onError(Throwable ex) {
                super.onError(ex);
                handleServerError(ex);
            }

            @Override
            public void onDisposable(Disposable d) {
                super.onDisposable(d);
                compositeDisposable.add(d);
            }
        });
    }

    /**
     * The vid, salt version, counter and request number come from the just-finished check. Both
     * callbacks ignore the reply, and no disposable is kept for this call.
     */
    private void updateType4Count(String requestNo, String token) {
        NFCApi.checkCount(mChipReader.alvaLinId, mChipReader.saltVersion, requestNo, mChipReader.counter, token, new NetCallBack() {
            @Override
            public void onSuccess(Object data) {

            }

            @Override
            public void onError(Throwable ex) {
                super.onError(ex);
            }
        });
    }

    /**
     * A SKU status equal to SKU_PRIVATE is reported as 3006 and logged. Any other status reports
     * success with the fetched SKU info attached.
     */
    private void getSKUInfo(boolean isCopy, String vid) {
        NFCApi.getSKUInfo(vid, new NetCallBack() {
            @Override
            public void onSuccess(Object data) {
                HttpResult skuResult = (HttpResult) data;
                mSkuInfo = (SKUInfo) skuResult.getData();
                if (TextUtils.equals(SKUInfo.SKU_PRIVATE, mSkuInfo.getStatus())) {
                    handleSkuPrivate();
                } else {
                    scanSuccess(isCopy);
                }
            }

            @Override
            public void onError(Throwable ex) {
                super.onError(ex);
                handleServerError(ex, vid);
            }

            @Override
            public void onDisposable(Disposable d) {
                super.onDisposable(d);
                compositeDisposable.add(d);
            }
        });
    }

    /**
     * Both callbacks are notified, although the start methods leave only one of them set.
     */
    private void scanStart() {
        if (nfcReaderCallback != null) {
            nfcReaderCallback.onVerifyStart();
        }
        if (nfcSkuCallback != null) {
            nfcSkuCallback.onVerifyStart();
        }
    }

    /**
     * Only the SKU callback has a hook for the tag being released.
     */
    private void onTagConnectClose() {
        if (nfcSkuCallback != null) {
            nfcSkuCallback.onTagConnectClose();
        }
    }

    private void scanSuccess(boolean isCopy) {
        scanSuccess(isCopy, false);
    }

    /**
     * Code table: copy and IOT-disabled together give 4100, IOT-disabled alone gives 4001, copy
     * alone gives 3005, and neither gives 1.
     */
    private void scanSuccess(boolean isCopy, boolean isIOTDisable) {
        int code;
        if (isCopy && isIOTDisable) {
            code = 4100;
        } else if (isIOTDisable) {
            code = 4001;
        } else if (isCopy) {
            code = 3005;
        } else {
            code = 1;
        }
        // The reader callback wins when both are set. The SKU result also carries the SKU info,
        // chain type, TC4 flag and authorization flag.
        if (nfcReaderCallback != null) {
            VerifyResult result = new VerifyResult(mChipReader.alvaLinId, mChipReader.url, code);
            result.setVidAccessToken(vidAccessToken);
            nfcReaderCallback.onResultReceived(result);
        } else if (nfcSkuCallback != null) {
            ProductResult result = new ProductResult();
            result.setVid(mChipReader.alvaLinId);
            result.setUrl(mChipReader.url);
            result.setCode(code);
            result.setAuthorizedURL(mAuthorizedURL);
            result.setChaintype(mChaintype);
            result.setSkuInfo(mSkuInfo);
            result.setTc4(isTc4);
            result.setVidAccessToken(vidAccessToken);
            nfcSkuCallback.onResultReceived(result);
        }
        // Clearing the guard lets the next tapped tag start a new check.
        isVerifying = false;
    }

    private void handleSkuPrivate() {
        scanError(3006);
        logServerDataError(String.valueOf(3006));
    }

    /**
     * The code comes from the exception type, and the throwable is uploaded to the tag log.
     */
    private void handleNfcReadError(Throwable e) {
        scanError(getReadNfcErrorCode(e));
        logTagThrowable(e);
    }

    /**
     * Used when a reply has the wrong shape, an empty value or an unsuccessful flag. It always
     * reports 1002 and logs an empty response.
     */
    private void handleServerError() {
        scanError(1002);
        logServerDataError("");
    }

    private void handleServerError(Throwable ex) {
        handleServerError(ex, null);
    }

    /**
     * Error code 100001 clears the token and re-registers, and registerSDKInner then restarts from
     * the vid lookup. Code 1005 retries once per tag when the register can switch to an alternate
     * verify id. Code 100002 clears the token but is reported as 1002 without a retry; any other
     * code is reported and logged as is.
     */
    private void handleServerError(Throwable ex, Object request) {
        int code = GlobalConfig.getHttpErrorCode(ex);
        if (code == 100001) {
            cleanErrorToken();
            registerSDKInner();
            return;
        } else if (code == 1005 && !hasShift && register.shiftDefaultVerifyId()) {
            hasShift = true;
            checkToken();
            return;
        }
        if (code == 100002) {
            code = 1002;
            cleanErrorToken();
        }
        scanError(code);
        logBusinessError(ex, request);
    }

    /**
     * A report that arrives after the check already finished is dropped. mChipReader may be null
     * after close(), and then only the code is sent.
     */
    private void scanError(int errorCode) {
        if (!isVerifying) return;
        if (nfcReaderCallback != null) {
            VerifyResult result;
            if (mChipReader == null) {
                result = new VerifyResult("", "", errorCode);
            } else {
                result = new VerifyResult(mChipReader.alvaLinId, mChipReader.url, errorCode);
            }
            nfcReaderCallback.onResultReceived(result);
        } else if (nfcSkuCallback != null) {
            ProductResult result = new ProductResult();
            if (mChipReader == null) {
                result.setCode(errorCode);
            } else {
                result.setVid(mChipReader.alvaLinId);
                result.setUrl(mChipReader.url);
                result.setCode(errorCode);
                result.setAuthorizedURL(mAuthorizedURL);
                result.setChaintype(mChaintype);
                result.setSkuInfo(mSkuInfo);
            }
            nfcSkuCallback.onResultReceived(result);
        }
        isVerifying = false;
    }

    /**
     * Reports an error raised while starting the NFC reader.
     */
    private void nfcError(int code) {
        if (nfcReaderCallback != null) {
            VerifyResult result = new VerifyResult("", "", code);
            nfcReaderCallback.onResultReceived(result);
        } else if (nfcSkuCallback != null) {
            ProductResult result = new ProductResult();
            result.setCode(code);
            nfcSkuCallback.onResultReceived(result);
        }
        isVerifying = false;
    }


    /**
     * Body for the private-key check; the private key is removed from it before it goes into an
     * error log.
     */
    private ChipResult getCheckPrivateKeyResult(String privateKey, String requestNo) {
        ChipResult chipResult = new ChipResult();
        chipResult.setPrivateKey(privateKey);
        chipResult.setSaltNo(mChipReader.saltVersion);
        chipResult.setCount(mChipReader.counter);
        chipResult.setUid(mChipReader.uuid);
        chipResult.setVid(mChipReader.alvaLinId);
        chipResult.setProjectAppId(register.getDefaultVerifyId());
        chipResult.setRequestNo(requestNo);
        return chipResult;
    }


    /**
     * Same chip fields as the private-key check, minus the key and request number.
     */
    private ChipResult getPasswordBody() {
        ChipResult chipResult = new ChipResult();
        chipResult.setCount(mChipReader.counter);
        chipResult.setSaltNo(mChipReader.saltVersion);
        chipResult.setVid(mChipReader.alvaLinId);
        chipResult.setUid(mChipReader.uuid);
        chipResult.setProjectAppId(register.getDefaultVerifyId());
        return chipResult;
    }

    /**
     * Maps an NFC read failure to an error code.
     */
    private int getReadNfcErrorCode(Throwable throwable) {
        if (throwable instanceof BaseException) {
            return ((BaseException) throwable).getCode();
        } else if (throwable instanceof IOException) {
            return 2003;
        } else {
            return 2005;
        }
    }

    /**
     * Removes the cached token.
     */
    private void cleanErrorToken() {
        // Drops the cached token so the next check registers again.
        register.cleanCacheToken(context);
    }

    /**
     * The notifier is set before the request so the asynchronous reply has somewhere to go.
     */
    private void getChallengeId(boolean isGetAppIdInThread, Context context,
                                ChallengeIdNotifier challengeIdNotifier) {
        register.setChallengeIdNotify(challengeIdNotifier);
        register.getChallengeId(isGetAppIdInThread, context);
    }

    /**
     * Exchanges the sign info for a token.
     */
    private void getToken(Context context, String signAppId, String signInfo,
                          OnRegisterNotifier onRegisterNotifier) {
        register.setSignInfo(signInfo);
        register.setSignAppId(signAppId);
        register.register(context, onRegisterNotifier);
    }

    /**
     * Reads the cached token and registers when there is none.
     */
    private void firstRegister() {
        // Runs at init: after the host check it loads the cached token. If loading does not return
        // 1, it registers with no notifier, so the new token is only cached.
        register.checkAndShiftHost(context, new BaasRegister.OnCheckAndShiftHostNotifier() {
            @Override
            public void onCheckResult() {
                register.readCacheToken(context, (code, msg) -> {
                    if (code != 1) {
                        register(null);
                    }
                });
            }
        });
    }

    /**
     * On success it restarts from the vid lookup with the new token; any failure code ends the tag
     * check with that code.
     */
    private void registerSDKInner() {
        register((code, msg) -> {
            if (code == 1) {
                startVerify();
            } else {
                scanError(code);
            }
        });
    }

    /**
     * Registration runs in two asynchronous steps: fetch a challenge id, have the host app's
     * SignAction sign it, then exchange the signature for a token. A null notifier marks the
     * silent registration from init and is passed on as isGetAppIdInThread.
     */
    public void register(OnRegisterNotifier onRegisterNotifier) {
        // second step: turn the signed challenge into a token
        SignNotifier signNotifier = new SignNotifier() {

            @Override
            public void onSignResult(String signInfo, String signAppId) {
                if (!TextUtils.isEmpty(signInfo)) {
                    getToken(context, signAppId, signInfo, onRegisterNotifier);
                } else {
                    // Empty sign info stops the exchange and is reported as 100004.
                    if (onRegisterNotifier != null) {
                        onRegisterNotifier.onRegisterResult(100004, "signInfo error");
                    }
                }
            }
        };
        // first step: get the challenge id and let it be signed
        boolean isGetAppIdInThread = onRegisterNotifier == null;
        // With code 1, msg carries the challenge that SignAction signs, and signerAppId travels
        // with the notifier into getToken. Any other code goes straight to the caller.
        getChallengeId(isGetAppIdInThread, context, (signerAppId, code, msg) -> {
            if (code == 1) {
                if (signAction != null) {
                    signNotifier.setVerifyId(signerAppId);
                    signAction.sign(context, msg, signNotifier);
                }
            } else {
                if (onRegisterNotifier != null) {
                    onRegisterNotifier.onRegisterResult(code, msg);
                }
            }
        });
    }

    /**
     * QR verification for the plain callback, sharing the isVerifying guard with tag checks. A URL
     * with no parsable vid is reported as 2005 without a start notification.
     */
    void verifyVid(String url, AlvaLinNFCSDK.NfcSDKCallback callback) {
        if (isVerifying) return;
        isVerifying = true;
        this.nfcReaderCallback = callback;
        mQRCodeVid = VidUtils.parseVidFromURL(url);

        if (VidUtils.checkURL(url)) {
            mQRCodeUrl = url;
        } else {
            mQRCodeUrl = "";
        }

        if (TextUtils.isEmpty(mQRCodeVid)) {
            handleQRVerifyResult(2005);
        } else {
            onVerifyStart();
            if (!TextUtils.isEmpty(register.getToken())) {
                // With a token cached, the lookup runs at once; otherwise registration runs first
                // and its failure code becomes the result.
                checkVid();
            } else {
                register((code, msg) -> {
                    if (code == 1) {
                        checkVid();
                    } else {
                        handleQRVerifyResult(code);
                    }
                });
            }
        }
    }

    /**
     * Checks whether the scanned vid belongs to a QR code.
     */
    private void checkVid() {
        // The result depends only on whether the server lists the vid as a QR code: 1 if it does,
        // 3005 if not. Errors report the HTTP code directly, with none of the token retries of the
        // tag flow.
        String token = register.getToken();
        NFCApi.getVidInfo(mQRCodeVid, mQRCodeUrl, token, new NetCallBack() {
            @Override
            public void onSuccess(Object data) {
                VidInfoResponse response = (VidInfoResponse) ((HttpResult) data).getData();
                String chipType = response.getChipType();
                if (TextUtils.equals(VidInfoResponse.CHIP_QRCODE, chipType)) {
                    handleQRVerifyResult(1);
                } else {
                    handleQRVerifyResult(3005);
                }
            }

            @Override
            public void onError(Throwable ex) {
                super.onError(ex);
                int code = GlobalConfig.getHttpErrorCode(ex);
                handleQRVerifyResult(code);
            }
        });
    }

    /**
     * SKU-mode QR check. Like verifyVid, an unparsable vid is reported as 2005, and a missing
     * token triggers registration before the lookup.
     */
    void getQRCodeVidSKUInfo(String url, AlvaLinNFCSDK.SKUSDKCallback callback) {
        if (isVerifying) return;
        isVerifying = true;
        this.nfcSkuCallback = callback;
        mQRCodeVid = VidUtils.parseVidFromURL(url);

        if (VidUtils.checkURL(url)) {
            mQRCodeUrl = url;
        } else {
            mQRCodeUrl = "";
        }

        if (TextUtils.isEmpty(mQRCodeVid)) {
            handleQRSKUResult(2005);
        } else if (!TextUtils.isEmpty(register.getToken())) {
            checkQRCodeVidFirst();
        } else {
            onGetSKUInfoStart();
            register((code, msg) -> {
                if (code == 1) {
                    checkQRCodeVidFirst();
                } else {
                    handleQRSKUResult(code);
                }
            });
        }
    }

    private void checkQRCodeVidFirst() {
        String token = register.getToken();
        getVidInfo(token);
    }

    /**
     * isNFC is true when the server does not list the vid as a QR code, and it later turns success
     * into 3005 instead of 1. With an empty URL and a non-TC4 vid, SKU info is fetched whatever
     * the authorization flag says.
     */
    private void getVidInfo(String token) {
        NFCApi.getVidInfo(mQRCodeVid, mQRCodeUrl, token, new NetCallBack() {
            @Override
            public void onSuccess(Object data) {
                VidInfoResponse response = (VidInfoResponse) ((HttpResult) data).getData();
                String chipType = response.getChipType();
                mChaintype = response.getChaintype();
                int authorizedUrl = response.getAuthorizedUrl();
                boolean isNFC = !TextUtils.equals(VidInfoResponse.CHIP_QRCODE, chipType);
                boolean tc4 = response.isTc4();

                mAuthorizedURL = authorizedUrl == 1;

                // an unauthorized url or a TC4 vid is reported without SKU info
                if ((!TextUtils.isEmpty(mQRCodeUrl) && !mAuthorizedURL) || tc4) {
                    // For example, a TC4 QR vid reports 1 with the TC4 flag set, and a TC4 NFC vid
                    // reports 3005.
                    handleQRSKUResult(isNFC ? 3005 : 1, tc4);
                    return;
                }

                getSKUInfo(isNFC);
            }

            @Override
            public void onError(Throwable ex) {
                super.onError(ex);
                int code = GlobalConfig.getHttpErrorCode(ex);
                handleQRSKUResult(code);
            }
        });
    }

    /**
     * QR-flow SKU fetch keyed by the scanned vid. SKU_PRIVATE gives 3006; any other status gives
     * 3005 for an NFC vid or 1 for a QR vid.
     */
    private void getSKUInfo(boolean isNFC) {
        NFCApi.getSKUInfo(mQRCodeVid, new NetCallBack() {
            @Override
            public void onSuccess(Object data) {
                HttpResult skuResult = (HttpResult) data;
                mSkuInfo = (SKUInfo) skuResult.getData();
                if (TextUtils.equals(SKUInfo.SKU_PRIVATE, mSkuInfo.getStatus())) {
                    handleQRSKUResult(3006);
                } else {
                    handleQRSKUResult(isNFC ? 3005 : 1);
                }
            }

            @Override
            public void onError(Throwable ex) {
                super.onError(ex);
                int code = GlobalConfig.getHttpErrorCode(ex);
                handleQRSKUResult(code);
            }
        });
    }

    private void onGetSKUInfoStart() {
        if (nfcSkuCallback != null) {
            nfcSkuCallback.onVerifyStart();
        }
    }

    /**
     * Builds the SKU result from the QR-flow fields and clears the guard even when no SKU callback
     * is set.
     */
    private void handleQRSKUResult(int errorCode, boolean isTc4) {
        if (nfcSkuCallback != null) {
            ProductResult result = new ProductResult();
            result.setVid(mQRCodeVid);
            result.setUrl(mQRCodeUrl);
            result.setCode(errorCode);
            result.setAuthorizedURL(mAuthorizedURL);
            result.setChaintype(mChaintype);
            result.setSkuInfo(mSkuInfo);
            result.setTc4(isTc4);
            nfcSkuCallback.onResultReceived(result);
        }
        isVerifying = false;
    }

    private void handleQRSKUResult(int errorCode) {
        handleQRSKUResult(errorCode, false);
    }

    private void onVerifyStart() {
        if (nfcReaderCallback != null) {
            nfcReaderCallback.onVerifyStart();
        }
    }

    /**
     * Reports the parsed vid and the URL kept by checkURL along with the code, then frees the
     * guard.
     */
    private void handleQRVerifyResult(int errorCode) {
        if (nfcReaderCallback != null) {
            VerifyResult result = new VerifyResult(mQRCodeVid, mQRCodeUrl, errorCode);
            nfcReaderCallback.onResultReceived(result);
        }
        isVerifying = false;
    }

    /**
     * Uploads a business error together with its request.
     */
    private void logBusinessError(Throwable throwable, Object request) {
        final int code = GlobalConfig.getServerErrorCode(throwable);
        ServerErrorBean errorBean = new ServerErrorBean();
        errorBean.setRequest(request);
        errorBean.setResponse(new BaseException(code, ""));
        StackTraceElement stackTraceElement = AliLogUtils.getCurrentStackTraceElement();
        AliLogUtils.getInstance(context.getApplicationContext(),
                register.getDefaultVerifyId())
                .uploadParaCheckLog(AliLogUtils.ERROR_TYPE_BUSINESS_DATA, GsonUtils.toJson(errorBean), stackTraceElement, null);
    }

    /**
     * Uploads a server-data error with the given response text and the caller's stack element.
     */
    private void logServerDataError(String response) {
        StackTraceElement stackTraceElement = AliLogUtils.getCurrentStackTraceElement();
        AliLogUtils.getInstance(context.getApplicationContext(),
                register.getDefaultVerifyId())
                .uploadParaCheckLog(AliLogUtils.ERROR_TYPE_SERVER_DATA, response, stackTraceElement, null);
    }

    /**
     * The message and stack element come from the throwable itself, so the log points at where the
     * tag read failed.
     */
    private void logTagThrowable(Throwable e) {
        StackTraceElement stackTraceElement = AliLogUtils.getStackTraceElementFromThrowable(e);
        AliLogUtils.getInstance(context.getApplicationContext(),
                register.getDefaultVerifyId())
                .uploadParaCheckLog(AliLogUtils.ERROR_TYPE_TAG_LOST, e.getMessage(), stackTraceElement, null);
    }
}
