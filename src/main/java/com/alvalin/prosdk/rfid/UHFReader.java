/*
 * Drives a handheld UHF RFID reader as a singleton and checks the chips it reads against a remote
 * service. init registers with BaasRegister to get a token, and initUHF powers up the reader with
 * retries; scans need both. Single and batch scans each branch by chip type, then poll the reader
 * buffer every 10 ms with RxJava on background threads and handle results on the Android main
 * thread. Batch chips collect in mRFIDInfoList, keyed by vid, and their status field moves from 0
 * to 1 when taken for processing and to -1 when verification fails. Results go to the single or
 * batch callback; stopScan cancels every subscription held in compositeDisposable and empties the
 * chip map.
 */
package com.alvalin.prosdk.rfid;

import android.content.Context;
import android.text.TextUtils;

import com.rscja.deviceapi.RFIDWithUHF;
import com.alvalin.common.GlobalConfig;
import com.alvalin.common.network.bean.HttpResult;
import com.alvalin.common.network.engine.NetCallBack;
import com.alvalin.common.register.BaasRegister;
import com.alvalin.common.register.ChallengeIdNotifier;
import com.alvalin.common.register.OnRegisterNotifier;
import com.alvalin.common.register.SignAction;
import com.alvalin.common.register.SignNotifier;
import com.alvalin.common.utils.DevicesUtils;
import com.alvalin.common.utils.LogUtils;
import com.alvalin.common.utils.SoundManager;
import com.alvalin.prosdk.network.NFCApi;
import com.alvalin.prosdk.network.bean.UHFBean;
import com.alvalin.prosdk.network.bean.VerifyResult;
import com.alvalin.prosdk.network.bean.rfid.RFIDPasswordResponse;
import com.alvalin.prosdk.network.bean.rfid.RFIDResponse;
import com.alvalin.prosdk.rfid.callback.UHFBatchCallBack;
import com.alvalin.prosdk.rfid.callback.UHFSingleCallBack;
import com.alvalin.prosdk.rfid.type.UHFChipType;
import com.alvalin.prosdk.rfid.utils.UHFUtils;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

/**
 * One reader handle, one chip map and one subscription container are shared by every scan path, so
 * starting a new scan while another is running mixes their state.
 */
public class UHFReader {

    /**
     * Singleton Instance
     */
    private static UHFReader mUHFReader;

    /**
     * Set by init and used by register() to sign the challenge; when it is null, register()
     * neither signs nor reports anything after a successful challenge request.
     */
    private SignAction signAction;

    /**
     * UHF instance
     */
    private RFIDWithUHF mUHFInstance;

    /**
     * UHF Loading password time, The interval between verification
     */
    private int LOAD_PASSWORD_TIME = 800;

    /**
     * Taken from BaasRegister.get() in the constructor; its token goes into each NFCApi request
     * made here.
     */
    private BaasRegister register;

    /**
     * Set through setAlarm; soundSuccess and soundFailure play nothing while it is false.
     */
    private boolean isAlarm;

    /**
     * Milliseconds allowed since lastScanUidTime before checkScanTimeout throws, here 30 000.
     */
    private static final int SCAN_EPC_TIME_OUT = 30 * 1000;

    /**
     * Reset when a scan starts, when getNewChipFromBuffer finds a new chip, and when a batch MR6P
     * tick finds unverified chips; checkScanTimeout measures from it.
     */
    private long lastScanUidTime;

    private Context mContext;

    /**
     * Clamped by setPower and applied by UHFUtils.setUHFPower at each scan start and after a
     * successful init.
     */
    private int mPower = 30;

    /**
     * Batch chips keyed by vid, so a tag read many times is stored once; beans are updated in
     * place (status, password) and the same objects are shared with the lists built from them.
     * Only stopScan empties it, so pauseScan keeps the deduplication across an M4QT pause and
     * restart.
     */
    private ConcurrentMap<String, UHFBean> mRFIDInfoList = new ConcurrentHashMap<>();

    private String mProjectAppId;

    /**
     * Batch scan callback instance
     */
    private UHFBatchCallBack mUHFBatchCallBack;

    /**
     * Single scan callback instance
     */
    private UHFSingleCallBack mUHFSingleCallBack;

    /**
     * Stops getPasswordDelay from starting a second timer; only pauseScan and stopScan set it back
     * to false.
     */
    private boolean isLoadingPassword = false;

    /**
     * True while a continuous inventory is running; pauseScan and stopScan do nothing and return
     * false when it is false.
     */
    private transient boolean loopFlag;

    /**
     * Used to unsubscribe
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Set by the single MR6P poller once a chip is found, which makes its takeWhile end the
     * polling stream.
     */
    private boolean isStop = false;

    /**
     * Private Constructor
     */
    private UHFReader() {
        // Throws if an instance already exists, so getDefault is the one way to reach the reader.
        if (mUHFReader != null) {
            throw new RuntimeException(getClass().getSimpleName() + " singleton already exist");
        }
        register = BaasRegister.get();
    }

    /**
     * Double-checked locking creates the instance once; later calls return the same object.
     */
    public static UHFReader getDefault() {
        if (mUHFReader == null) {
            synchronized (UHFReader.class) {
                if (mUHFReader == null) {
                    mUHFReader = new UHFReader();
                }
            }
        }
        return mUHFReader;
    }

    /**
     * init
     *
     * @param context
     * @param appId          Application ID
     * @param projectAppId   Project ID
     * @param signAction, for signing
     */
    void init(Context context, String appId, String projectAppId, SignAction signAction) {
        // Only the application context is kept, so the long-lived singleton holds no Activity.
        this.mProjectAppId = projectAppId;
        this.signAction = signAction;
        mContext = context.getApplicationContext();
        register.setAppId(appId);
        // Starts token setup right away, so scans made later can use a cached or fresh token.
        firstRegister();
    }

    /**
     * Gets the hardware handle and starts the init retry chain; exceptions are printed and
     * swallowed, which leaves mUHFInstance as it was and makes later reads report 2003 if it
     * stayed null.
     */
    void initUHF() {
        try {
            mUHFInstance = RFIDWithUHF.getInstance();
            if (mUHFInstance != null) {
                // The attempt counter starts at 0; initUHF(int) stops after attempt 4.
                initUHF(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void firstRegister() {
        // A result of 1 means a cached token was loaded; any other result starts a full
        // registration with no notifier, so its outcome is not reported anywhere.
        register.readCacheToken(mContext, (result, obj) -> {
            if (result != 1) {
                register(null);
            }
        });
    }

    /**
     * Read single RFID chip
     */
    void readSingleTag(UHFChipType uhfType, UHFSingleCallBack callBack) {
        // Stored before the null check so that the failure below can still be reported through it.
        mUHFSingleCallBack = callBack;
        if (mUHFInstance == null) {
            handleSingleScanFailed(2003);
            return;
        }

        boolean res;
        switch (uhfType) {
            case UHF_CHIP_EM4124:
                res = inventorySingleEM4124Tag();
                break;
            case UHF_CHIP_MR6P:
                res = inventorySingleMR6PTag();
                break;
            case UHF_CHIP_M4QT:
                res = inventorySingleM4QTTag();
                break;
            // Unlisted chip types are read as MR6P.
            default:
                res = inventorySingleMR6PTag();
        }

        // false means the inventory could not start or no UII came back; for MR6P a true only
        // means polling started, and the verdict arrives later through the callback.
        if (!res) {
            handleSingleScanFailed(2003);
        }
    }


    /**
     * Turns EPC-plus-TID mode on so that each buffer entry carries the TID with the UII, then runs
     * a continuous inventory and polls the buffer until one new chip shows up.
     */
    public boolean inventorySingleMR6PTag() {
        // Set up
        UHFUtils.setEPCTIDMode(mUHFInstance, true);
        UHFUtils.setUHFPower(mUHFInstance, getPower());

        // Set filter
        String filterRes = UHFUtils.forbidFilter(mUHFInstance) ? "设置Filter成功" : "设置Filter失败";
        log(filterRes);
        // Start Scan
        if (mUHFInstance.startInventoryTag(0, 0)) {
            // loopFlag must be true here, or the stopScan run after the result would return early
            // and leave the inventory running.
            changeLoopStatus(true);
            log("开始盘点");
            // Save current time
            lastScanUidTime = System.currentTimeMillis();
            // Read UII and TID of a single chip from the buffer.
            readSingleMR6PTagFromBuffer();
            return true;
        } else {
            // Makes sure the reader is not left in inventory mode after a failed start, and plays
            // the failure sound when alarms are on.
            changeLoopStatus(false);
            mUHFInstance.stopInventory();
            soundFailure();
            return false;
        }
    }

    /**
     * Read single MR6P RFID chip from buffer
     */
    private void readSingleMR6PTagFromBuffer() {
        // Cleared before each single scan; otherwise a flag left true by the last scan would end
        // the new stream on its first tick.
        isStop = false;
        // Reads the buffer every 10 ms on an io thread; map returns "" when nothing new was read,
        // because RxJava 2 streams cannot carry null.
        Disposable disposable = Flowable
                .interval(10, TimeUnit.MILLISECONDS)
                .takeWhile(aLong -> !isStop)
                .map(aLong -> {
                    UHFBean newRFIDChip = getNew6PFromBuffer(mUHFInstance.readTagFromBuffer());
                    if (newRFIDChip == null) {
                        return "";
                    }
                    // The found bean still goes downstream; takeWhile ends the stream on the next
                    // tick.
                    isStop = true;
                    soundSuccess();
                    return newRFIDChip;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object -> {
                    if (!(object instanceof UHFBean)) {
                        // While no chip arrives, each tick checks the timeout; the
                        // IllegalStateException it throws inside the subscriber cancels the stream
                        // and reaches the error handler below.
                        checkScanTimeout();
                        return;
                    }
                    // Verification single MR6P chip
                    verifySingleMR6P((UHFBean) object);
                }, throwable -> {
                    log("readSingleMR6PTag: error - " + throwable.getMessage());
                    // The timeout from checkScanTimeout becomes 1003; other errors, such as a
                    // reader exception in map, become 2003.
                    if (throwable instanceof IllegalStateException) {
                        handleSingleScanFailed(1003);
                    } else {
                        handleSingleScanFailed(2003);
                    }
                });
        compositeDisposable.add(disposable);

    }

    /**
     * Start Verify md6p chip
     *
     * @param uhfBean chip
     */
    private void verifySingleMR6P(UHFBean uhfBean) {
        // Wraps the chip in a one-element list with status 1; verifyTidAndVid changes the status
        // to -1 if the server lists its vid as failed, so a chip the server accepts comes back as
        // code 1 and a rejected one as 2005.
        ArrayList<UHFBean> list = new ArrayList<>(1);
        uhfBean.setStatus(1);
        list.add(uhfBean);
        verifyTidAndVid(list, new VerifyAACheckCallBack() {
            @Override
            public void onSuccess(ArrayList<UHFBean> chips) {
                if (!chips.isEmpty()) {
                    UHFBean chip = chips.get(0);
                    int res = chip.getStatus() == 1 ? 1 : 2005;
                    handleSingleScanSuccess(chip.getVid(), res);
                } else {
                    handleSingleScanFailed(uhfBean.getVid(), 1002);
                }
            }

            @Override
            public void onError(int code) {
                // On 100001 the cached token is cleared and a fresh registration runs; if it
                // succeeds the same chip is verified again, otherwise the registration result is
                // reported as the error code.
                if (code == 100001) {
                    cleanErrorToken();
                    register((result, obj) -> {
                        if (result != 1) {
                            handleSingleScanFailed(uhfBean.getVid(), result);
                            return;
                        }
                        verifySingleMR6P(uhfBean);
                    });
                } else {
                    // 100002 also clears the token but is not retried; it is reported as 1002.
                    if (code == 100002) {
                        code = 1002;
                        cleanErrorToken();
                    }
                    handleSingleScanFailed(uhfBean.getVid(), code);
                }
            }

        });
    }


    /**
     * Does a one-shot synchronous read with TID mode off, parses vid and salt number from the UII,
     * and fetches the chip password; true is returned as soon as a UII is read, before the server
     * answers.
     */
    public boolean inventorySingleM4QTTag() {
        // Set up
        UHFUtils.setEPCTIDMode(mUHFInstance, false);
        UHFUtils.setUHFPower(mUHFInstance, getPower());

        // Set filter
        String filterRes = UHFUtils.forbidFilter(mUHFInstance) ? "设置Filter成功" : "设置Filter失败";
        log(filterRes);

        String uii = mUHFInstance.inventorySingleTag();
        log("single uii: " + uii);

        if (!TextUtils.isEmpty(uii)) {
            soundSuccess();
            final String vid = UHFUtils.getVidFromEpc(uii);
            final String saltNo = UHFUtils.getSaltNoFromEpc(uii);

            UHFBean chip = new UHFBean();
            // The stored UII goes through convertUiiToEPC first, because readTIDAndPrivateKey
            // later addresses the chip with it.
            chip.setUii(UHFUtils.convertUiiToEPC(uii));
            chip.setVid(vid);
            chip.setSaltNo(saltNo);
            chip.setUhfChipType(UHFChipType.UHF_CHIP_M4QT);

            getSinglePassword(chip);
            return true;
        }
        return false;
    }

    /**
     * Asks the server for the chip password, reads the private key and TID with it, then hands off
     * to verifySingleM4QT; a missing or invalid password, or an empty key or TID, ends the scan
     * with code 2005.
     */
    private void getSinglePassword(UHFBean chip) {
        String token = register.getToken();
        ArrayList<UHFBean> list = new ArrayList<>(1);
        list.add(chip);
        String vid = chip.getVid();
        NFCApi.getRFIDPassword(list, mProjectAppId, token, new NetCallBack<HttpResult<RFIDPasswordResponse>>() {
            @Override
            public void onSuccess(HttpResult<RFIDPasswordResponse> result) {
                List<UHFBean> verifyList = result.getData().getChips();
                // An empty or missing chip list is reported through the success path with 2005,
                // not as a failure.
                if (verifyList == null || verifyList.isEmpty()) {
                    handleSingleScanSuccess(vid, 2005);
                    return;
                }

                UHFBean tempChip = verifyList.get(0);
                String password = tempChip.getPassword();
                // checkUHFPassword decides whether the returned password can be used on the
                // reader; when it says no, no chip read is attempted.
                if (!UHFUtils.checkUHFPassword(password)) {
                    handleSingleScanSuccess(vid, 2005);
                    return;
                }

                chip.setPassword(password);
                // readTIDAndPrivateKey fills in and returns the same bean, so bindVid is the vid
                // parsed from the UII.
                UHFBean newUHFBean = readTIDAndPrivateKey(chip);
                String bindVid = newUHFBean.getVid();
                String privateKey = newUHFBean.getPrivateKey();

                if (TextUtils.isEmpty(bindVid) || TextUtils.isEmpty(privateKey)) {
                    handleSingleScanSuccess(bindVid, 2005);
                    return;
                }

                verifySingleM4QT(newUHFBean);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                int code = GlobalConfig.getHttpErrorCode(e);
                if (code == 100001) {
                    cleanErrorToken();
                    // Same token recovery as in verifySingleMR6P: on success the whole password
                    // request is repeated for this chip.
                    register((result, obj) -> {
                        if (result != 1) {
                            handleSingleScanFailed(vid, result);
                            return;
                        }
                        getSinglePassword(chip);
                    });
                } else {
                    if (code == 100002) {
                        code = 1002;
                        cleanErrorToken();
                    }
                    handleSingleScanFailed(vid, code);

                }
            }
        });

    }

    /**
     * Sends the key and TID to the server; an empty fail list yields code 1, any entry yields
     * 2005. Network errors are reported with their HTTP-derived code and do not lead to
     * re-registration here.
     */
    private void verifySingleM4QT(UHFBean newUHFBean) {
        log("M4QT 服务器开始验证PrivateKey and Tid");
        String token = register.getToken();
        final ArrayList<UHFBean> chipList = new ArrayList<>(1);
        chipList.add(newUHFBean);

        NFCApi.verifyRFIDWithAC(chipList, mProjectAppId, token, new NetCallBack<HttpResult<RFIDResponse>>() {
            @Override
            public void onSuccess(HttpResult<RFIDResponse> result) {
                log("M4QT 服务器验证完成");
                int error = result.getData().getFailList().isEmpty() ? 1 : 2005;
                handleSingleScanSuccess(newUHFBean.getVid(), error);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                handleSingleScanFailed(newUHFBean.getVid(), GlobalConfig.getHttpErrorCode(e));
            }
        });

    }


    /**
     * Does a one-shot read with the reader filter set instead of forbidden; any non-empty UII
     * counts as success code 1 with no server check.
     */
    private boolean inventorySingleEM4124Tag() {
        // Set up
        UHFUtils.setUHFPower(mUHFInstance, getPower());
        UHFUtils.setEPCTIDMode(mUHFInstance, false);

        // Set filter
        String filterRes = UHFUtils.setFilter(mUHFInstance) ? "设置Filter成功" : "设置Filter失败";
        log(filterRes);

        String uii = mUHFInstance.inventorySingleTag();
        log("single uii: " + uii);

        boolean isSuccess = false;

        if (!TextUtils.isEmpty(uii)) {
            String vid = UHFUtils.getVidFromEpc(uii);
            soundSuccess();
            isSuccess = true;
            // handleSingleScanSuccess calls stopScan, which returns early here because this path
            // never set loopFlag.
            handleSingleScanSuccess(vid, 1);
        }

        return isSuccess;
    }


    /**
     * Batch Read RFID chip
     */
    void readBatchTag(UHFChipType uhfType, UHFBatchCallBack callBack) {
        // As in readSingleTag, the callback is kept before the null check so the 2003 can reach
        // it.
        mUHFBatchCallBack = callBack;
        if (mUHFInstance == null) {
            handleFailed(2003);
            return;
        }

        boolean res;
        switch (uhfType) {
            case UHF_CHIP_EM4124:
                res = inventoryBatchScanEM4124();
                break;
            case UHF_CHIP_MR6P:
                res = inventoryBatchMR6PTag();
                break;
            case UHF_CHIP_M4QT:
                res = inventoryBatchScanM4QT();
                break;
            default:
                // Unlisted chip types are read as MR6P.
                res = inventoryBatchMR6PTag();
        }

        if (!res) {
            handleFailed(2003);
        }
    }

    /**
     * @return true - scan success | false - scan failed
     * <p>
     */
    public boolean inventoryBatchMR6PTag() {
        if (mUHFInstance == null) {
            return false;
        }
        // Set up
        UHFUtils.setEPCTIDMode(mUHFInstance, true);
        UHFUtils.setUHFPower(mUHFInstance, getPower());
        // Among the batch paths, only this one calls setQTPara(false) before setting the filter.
        mUHFInstance.setQTPara(false);

        // Set filter
        String filterRes = UHFUtils.forbidFilter(mUHFInstance) ? "设置Filter成功" : "设置Filter失败";
        log(filterRes);

        // Start Scan
        if (mUHFInstance.startInventoryTag(0, 0)) {
            changeLoopStatus(true);
            log("开始盘点");

            // Save current time
            lastScanUidTime = System.currentTimeMillis();
            // Read UII and TID of a single chip from the buffer.
            readBatchMR6PTag();
            // Interval verify vid & tid
            intervalVerifyMR6P();

            return true;
        } else {
            changeLoopStatus(false);
            mUHFInstance.stopInventory();
            soundFailure();
            return false;
        }
    }

    /**
     * Read batch tag for md6p from the buffer.
     */
    private void readBatchMR6PTag() {
        // Runs until compositeDisposable is cleared; it has no timeout check of its own, since
        // intervalVerifyMR6P handles that for this scan.
        Disposable disposable = Flowable
                .interval(10, TimeUnit.MILLISECONDS)
                .map(aLong -> {
                    // Get RFID Mode
                    UHFBean newUHFBean = getNew6PFromBuffer(mUHFInstance.readTagFromBuffer());
                    if (newUHFBean != null) {
                        // Sound
                        soundSuccess();
                        // getNew6PFromBuffer has already dropped vids that are in the map, so each
                        // returned bean is a first sighting.
                        return newUHFBean;
                    }
                    return "";
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object -> {
                    if (!(object instanceof UHFBean)) {
                        return;
                    }
                    // Update
                    updateRfidInfoList((UHFBean) object);
                }, throwable -> {
                    log("readBatchMR6PTag: error - " + throwable.getMessage());
                    handleFailed(2003);
                });
        compositeDisposable.add(disposable);
    }

    private void intervalVerifyMR6P() {
        // First tick after LOAD_PASSWORD_TIME ms, then one per period, on a new thread. Each tick
        // takes the chips still at status 0 and marks them 1, so no chip is sent twice; if none
        // are found, it checks the timeout.
        Disposable disposable =
                Flowable.interval(LOAD_PASSWORD_TIME, LOAD_PASSWORD_TIME, TimeUnit.MILLISECONDS)
                        .map(aLong -> {
                            // Whether there is a new update during this period
                            ArrayList<UHFBean> list = getUnverifiedChipList();
                            if (!list.isEmpty()) {
                                // Finding chips refreshes the timeout start, so the 30 s limit
                                // counts from the last tick that saw new chips: with the default
                                // period, a last new chip seen at 5 000 ms leads to a timeout at
                                // the first tick more than 30 000 ms after the tick that picked it
                                // up.
                                lastScanUidTime = System.currentTimeMillis();
                            } else {
                                // Judge the scan timeout
                                checkScanTimeout();
                            }
                            return list;
                        })
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(arrayList -> {
                            if (arrayList == null || arrayList.isEmpty()) {
                                return;
                            }
                            // Start Verify TID and VId
                            verifyBatchMR6P(arrayList);
                        }, throwable -> {
                            // The timeout thrown by checkScanTimeout becomes 1003 and stops the
                            // scan; other errors become 2003.
                            if (throwable instanceof IllegalStateException) {
                                handleFailed(1003);
                            } else {
                                handleFailed(2003);
                            }
                        });
        compositeDisposable.add(disposable);
    }

    /**
     * Verify md6p chip
     *
     * @param list of new chip
     */
    private void verifyBatchMR6P(ArrayList<UHFBean> list) {
        // Sends a batch of new MR6P chips and reports them together; an empty result list is
        // reported as 1002. Token errors are handled as in verifySingleMR6P, except that the whole
        // batch is retried.
        verifyTidAndVid(list, new VerifyAACheckCallBack() {
            @Override
            public void onSuccess(ArrayList<UHFBean> chips) {
                if (chips.isEmpty()) {
                    handleFailed(1002);
                } else {
                    ArrayList<VerifyResult> res = getVerifyResults(chips);
                    handleSuccess(res);
                }
            }

            @Override
            public void onError(int code) {
                if (code == 100001) {
                    cleanErrorToken();
                    register((result, obj) -> {
                        if (result != 1) {
                            handleFailed(result);
                            return;
                        }
                        verifyBatchMR6P(list);
                    });
                } else {
                    if (code == 100002) {
                        code = 1002;
                        cleanErrorToken();
                    }
                    handleFailed(code);
                }
            }

        });
    }

    /**
     * Maps each chip status to a result code: 1 gives 1, anything else (such as -1 from a failed
     * check) gives 2005.
     */
    private ArrayList<VerifyResult> getVerifyResults(ArrayList<UHFBean> chips) {
        ArrayList<VerifyResult> res = new ArrayList<>(chips.size());
        for (UHFBean chip : chips) {
            VerifyResult verifyResult = new VerifyResult(
                    chip.getVid(), "",
                    chip.getStatus() == 1 ? 1 : 2005);
            res.add(verifyResult);
        }
        return res;
    }

    /**
     * Interface of vid & tid check result
     */
    private interface VerifyAACheckCallBack {

        void onSuccess(ArrayList<UHFBean> resList);

        void onError(int errorCode);
    }

    /**
     * Posts the chips and token; each fail-list entry is matched to chips by vid ignoring case and
     * sets their reason and status -1. Chips not listed keep their status, and the same list is
     * passed to the callback.
     */
    private void verifyTidAndVid(ArrayList<UHFBean> unverifiedChips, VerifyAACheckCallBack callBack) {
        String token = register.getToken();

        NFCApi.verifyRFIDWithAA(unverifiedChips, mProjectAppId, token, new NetCallBack<HttpResult<RFIDResponse>>() {
            @Override
            public void onSuccess(HttpResult<RFIDResponse> result) {
                List<RFIDResponse.FailListBean> failList = result.getData().getFailList();
                if (!failList.isEmpty()) {
                    for (RFIDResponse.FailListBean res : failList) {
                        String vid = res.getVid();
                        int reason = res.getReason();
                        for (UHFBean chip : unverifiedChips) {
                            if (vid.equalsIgnoreCase(chip.getVid())) {
                                chip.setReason(reason);
                                chip.setStatus(-1);
                            }
                        }
                    }
                }

                if (callBack != null) {
                    callBack.onSuccess(unverifiedChips);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);

                int code = GlobalConfig.getHttpErrorCode(e);

                if (callBack != null) {
                    callBack.onError(code);
                }

            }

            @Override
            public void onDisposable(Disposable d) {
                super.onDisposable(d);
                // Registering the request here lets pauseScan and stopScan cancel it while it is
                // still running.
                compositeDisposable.add(d);
            }
        });

    }

    /**
     * Read M4QT batch chip
     */
    public boolean inventoryBatchScanM4QT() {
        if (mUHFInstance == null) {
            return false;
        }
        // Set up
        UHFUtils.setUHFPower(mUHFInstance, getPower());
        UHFUtils.setEPCTIDMode(mUHFInstance, false);
        // Set filter
        String filterRes = UHFUtils.forbidFilter(mUHFInstance) ? "设置Filter成功" : "设置Filter失败";
        log(filterRes);

        if (mUHFInstance.startInventoryTag(0, 0)) {
            changeLoopStatus(true);
            log("M4QT - 开始盘点");
            // Save current time
            lastScanUidTime = System.currentTimeMillis();
            // Read M4QT UII from buffer
            readBatchM4QTTag();
            return true;
        } else {
            changeLoopStatus(false);
            mUHFInstance.stopInventory();
            soundFailure();
            return false;
        }
    }

    /**
     * Read vid and uii of a new chip from the buffer
     */
    private void readBatchM4QTTag() {
        // Polls the buffer every 10 ms; each new chip is stored, a success sound is played, and a
        // delayed password fetch is scheduled. getNewChipFromBuffer refreshes lastScanUidTime on a
        // new chip, so the 30 s timeout counts from the last new chip.
        Disposable disposable = Flowable
                .interval(10, TimeUnit.MILLISECONDS)
                .map(aLong -> {
                    // Get RFID Mode
                    UHFBean newChip = getNewChipFromBuffer(mUHFInstance.readTagFromBuffer(), UHFChipType.UHF_CHIP_M4QT);
                    if (newChip != null) {
                        return newChip;
                    }
                    return "";
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object -> {
                    if (!(object instanceof UHFBean)) {
                        // Judge the scan timeout
                        checkScanTimeout();
                        return;
                    }
                    soundSuccess();
                    // Update RFID Info List
                    updateRfidInfoList((UHFBean) object);
                    // Timed password acquisition
                    getPasswordDelay();
                }, throwable -> {
                    if (throwable instanceof IllegalStateException) {
                        handleFailed(1003);
                    } else {
                        handleFailed(2003);
                    }
                });
        compositeDisposable.add(disposable);

    }


    /**
     * Delayed password acquisition
     */
    private void getPasswordDelay() {
        // One timer at a time: after LOAD_PASSWORD_TIME ms it collects the M4QT chips without a
        // password and with status 0, marks them 1, and sends them to getBatchPassword; an empty
        // list is turned into "" and nothing is sent.
        if (isLoadingPassword) {
            return;
        }
        isLoadingPassword = true;

        Disposable disposable = Flowable.timer(LOAD_PASSWORD_TIME, TimeUnit.MILLISECONDS)
                .map(aLong -> {
                    ArrayList<UHFBean> noPasswordChipList = getNoPasswordChipList();
                    return noPasswordChipList.isEmpty() ? "" : noPasswordChipList;
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object -> {
                    if (object instanceof ArrayList) {
                        getBatchPassword((ArrayList<UHFBean>) object);
                    }
                }, throwable -> handleFailed(2003));
        compositeDisposable.add(disposable);

    }

    /**
     * Batch Acquisition Password
     *
     * @param noPasswordChipList Chip list without password
     */
    private void getBatchPassword(ArrayList<UHFBean> noPasswordChipList) {
        // Start get multiple passwords
        log("开始获取Password");
        String token = register.getToken();

        NFCApi.getRFIDPassword(noPasswordChipList, mProjectAppId, token, new NetCallBack<HttpResult<RFIDPasswordResponse>>() {
            @Override
            public void onSuccess(HttpResult<RFIDPasswordResponse> result) {
                log("获取Password完成");
                List<UHFBean> verifyList = result.getData().getChips();
                // Entries whose vid is not in the map, for example after stopScan emptied it, are
                // skipped.
                for (UHFBean newChip : verifyList) {
                    String vid = newChip.getVid();
                    UHFBean oldChip = mRFIDInfoList.get(vid);
                    if (oldChip == null) {
                        continue;
                    }
                    oldChip.setPassword(newChip.getPassword());
                }

                // The list holds the same bean objects as the map, so passwords set through
                // oldChip show up here; chips still without one are removed and stay at status 1,
                // so getNoPasswordChipList does not pick them again.
                for (Iterator<UHFBean> iterator = noPasswordChipList.iterator();
                     iterator.hasNext(); ) {
                    UHFBean currentChip = iterator.next();
                    if (TextUtils.isEmpty(currentChip.getPassword())) {
                        iterator.remove();
                    }
                }

                // Begin read Private key
                getPrivateKey(noPasswordChipList);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                int code = GlobalConfig.getHttpErrorCode(e);
                if (code == 100001) {
                    cleanErrorToken();
                    register((result, obj) -> {
                        if (result != 1) {
                            handleFailed(result);
                            return;
                        }
                        getBatchPassword(noPasswordChipList);
                    });
                } else {
                    if (code == 100002) {
                        code = 1002;
                        cleanErrorToken();
                    }
                    handleFailed(code);
                }
            }

            @Override
            public void onDisposable(Disposable d) {
                super.onDisposable(d);
                // stopScan and pauseScan cancel a password request still in flight
                compositeDisposable.add(d);
            }
        });
    }


    /**
     * Read Private Key
     */
    private void getPrivateKey(ArrayList<UHFBean> chipListWithPassword) {
        // Pause to scan UHF
        log("暂停盘点");
        // pauseScan clears compositeDisposable and resets isLoadingPassword, so the polling stream
        // and timers are gone before the chip reads begin; the new stream below is added
        // afterwards.
        pauseScan();

        log("开始读取PrivateKey and TID");
        Disposable disposable = Flowable.fromIterable(chipListWithPassword)
                .delay(50, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(this::readTIDAndPrivateKey)
                .subscribe(chip -> {
                    String privateKey = chip.getPrivateKey();
                    String tid = chip.getUid();
                    if (TextUtils.isEmpty(privateKey) || TextUtils.isEmpty(tid)) {
                        // A chip missing its key or TID is marked -1, reported alone as 2005
                        // through handleSuccess, and removed so it is not sent to the server.
                        chip.setStatus(-1);
                        handleSuccess(chip);
                        // Remove this from all wait to verify list
                        chipListWithPassword.remove(chip);
                    }
                }, throwable -> {
                    log("M4QT: TID and Private Key Error - " + throwable.getMessage());
                    handleFailed(1002);
                }, () -> {
                    log("M4QT: TID and Private Key读取完成");
                    // Send  Secret Info List
                    verifyM4QT(chipListWithPassword);

                    // Continue to scan
                    this.inventoryBatchScanM4QT();
                });
        compositeDisposable.add(disposable);
    }

    /**
     * Read the TID and Private Key of the chip
     */
    private UHFBean readTIDAndPrivateKey(UHFBean chip) {
        String uii = chip.getUii();
        String password = chip.getPassword();
        String uhfPassword = password.toUpperCase();

        // Read privateKey
        String privateKey = UHFUtils.readDataWithQT(mUHFInstance, uhfPassword, uii, RFIDWithUHF.BankEnum.UII, 2, 8);
        // Only whether the key is empty is logged, not the key itself.
        log("PrivateKey: " + (TextUtils.isEmpty(privateKey) ? "empty" : "read"));

        // Read Tid
        String tid = UHFUtils.readDataWithQT(mUHFInstance, uhfPassword, uii, RFIDWithUHF.BankEnum.TID, 0, 6);
        log("Tid: " + tid);

        chip.setPrivateKey(privateKey);
        chip.setUid(tid);

        return chip;
    }

    /**
     * The verification server verifies the TID and private key of the chip
     *
     * @param chipList chip info with privateKey and tid
     */
    private void verifyM4QT(ArrayList<UHFBean> chipList) {
        if (chipList == null || chipList.isEmpty()) {
            return;
        }
        log("M4QT 服务器开始验证PrivateKey and Tid");
        String token = register.getToken();

        NFCApi.verifyRFIDWithAC(chipList, mProjectAppId, token, new NetCallBack<HttpResult<RFIDResponse>>() {
            @Override
            public void onSuccess(HttpResult<RFIDResponse> result) {
                log("M4QT 服务器验证完成");
                List<RFIDResponse.FailListBean> failList = result.getData().getFailList();
                // Set failed chip status
                for (RFIDResponse.FailListBean value : failList) {
                    String vid = value.getVid();
                    for (UHFBean chip : chipList) {
                        if (vid.equalsIgnoreCase(chip.getVid())) {
                            chip.setStatus(-1);
                        }
                    }
                }
                // Return verify result
                ArrayList<VerifyResult> res = getVerifyResults(chipList);
                handleSuccess(res);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // getPrivateKey restarts inventory right after calling this, so a failure arriving
                // here stops the restarted scan through handleFailed.
                handleFailed(GlobalConfig.getHttpErrorCode(e));
            }
        });

    }


    /**
     * Get a list of chips without passwords
     */
    private ArrayList<UHFBean> getNoPasswordChipList() {
        ArrayList<UHFBean> list = new ArrayList<>();
        for (String key : mRFIDInfoList.keySet()) {
            UHFBean chip = mRFIDInfoList.get(key);
            String password = chip.getPassword();
            UHFChipType uhfChipType = chip.getUhfChipType();
            int status = chip.getStatus();
            // If the chip status is Not specified, add the chip to the list
            if (TextUtils.isEmpty(password) && uhfChipType == UHFChipType.UHF_CHIP_M4QT && status == 0) {
                chip.setStatus(1); // mark the chip as being processed
                list.add(chip);
            }
        }
        return list;
    }

    /**
     * Read uii and tid of md6p chip from the buffer.
     *
     * @param res buffer data
     * @return new chip
     */
    private UHFBean getNew6PFromBuffer(String[] res) {
        UHFBean newUHFBean = null;
        if (res != null && res.length >= 2) {
            String uid = res[0];
            String uii = res[1];
            if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(uii)) {
                // Checked before the vid and salt number are cut out of the UII.
                if (uii.length() < 12) {
                    return null;
                }
                String saltNo = UHFUtils.getSaltNoFromEpc(uii);
                String vid = UHFUtils.getVidFromEpc(uii);
                boolean isNewChip = isNewChip(vid);
                if (isNewChip) {
                    newUHFBean = new UHFBean();
                    newUHFBean.setUid(uid);
                    // The raw UII is stored here without convertUiiToEPC, since MR6P chips are
                    // checked by vid and TID and not read again.
                    newUHFBean.setUii(uii);
                    newUHFBean.setSaltNo(saltNo);
                    newUHFBean.setVid(vid);
                    newUHFBean.setUhfChipType(UHFChipType.UHF_CHIP_MR6P);
                    log("发现新芯片 - " + newUHFBean.toString());
                }
            }
        }
        return newUHFBean;
    }

    /**
     * Get new chip from buffer
     *
     * @param res buffer data
     * @return new chip
     */
    private UHFBean getNewChipFromBuffer(String[] res, UHFChipType uhfChipType) {
        UHFBean newUHFBean = null;
        if (res != null && res.length >= 2) {
            String tid = res[0];
            String uii = res[1];
            if (TextUtils.isEmpty(uii)) {
                return null;
            }
            if (uii.length() < 12) {
                return null;
            }
            String saltNo = UHFUtils.getSaltNoFromEpc(uii);
            String vid = UHFUtils.getVidFromEpc(uii);
            boolean isNewChip = isNewChip(vid);
            if (isNewChip) {
                newUHFBean = new UHFBean();
                newUHFBean.setUid(tid);
                newUHFBean.setUii(UHFUtils.convertUiiToEPC(uii));
                newUHFBean.setSaltNo(saltNo);
                newUHFBean.setVid(vid);
                newUHFBean.setUhfChipType(uhfChipType);
                // Save current time
                lastScanUidTime = System.currentTimeMillis();
                log("发现新的M4QT芯片 - " + newUHFBean.toString());
            }
        }
        return newUHFBean;
    }

    /**
     * Runs a continuous EM4124 inventory with the reader filter set; each new chip is reported to
     * the batch callback as soon as it is read, without a server check.
     */
    public boolean inventoryBatchScanEM4124() {
        if (mUHFInstance == null) {
            return false;
        }
        // Set up
        UHFUtils.setUHFPower(mUHFInstance, getPower());
        UHFUtils.setEPCTIDMode(mUHFInstance, false);
        // Filter
        String filterRes = UHFUtils.setFilter(mUHFInstance) ? "设置Filter成功" : "设置Filter失败";
        log(filterRes);

        if (mUHFInstance.startInventoryTag(0, 0)) {
            changeLoopStatus(true);
            log("开始盘点EM4124");
            // Save current time
            lastScanUidTime = System.currentTimeMillis();
            // Start to read EM4124 chip
            readFilterTag();
            return true;
        } else {
            changeLoopStatus(false);
            mUHFInstance.stopInventory();
            soundFailure();
            return false;
        }
    }

    /**
     * Read EM4124 chips from the buffer
     */
    private void readFilterTag() {
        Disposable disposable = Flowable
                .interval(10, TimeUnit.MILLISECONDS)
                .map(aLong -> {

                    // Get chip
                    UHFBean newChip = getNewChipFromBuffer(mUHFInstance.readTagFromBuffer(), UHFChipType.UHF_CHIP_EM4124);

                    if (newChip != null) {
                        return newChip;
                    }

                    return "";
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(object -> {
                    // Judge the scan timeout
                    if (!(object instanceof UHFBean)) {
                        checkScanTimeout();
                        return;
                    }
                    soundSuccess();
                    UHFBean chip = (UHFBean) object;
                    // Update
                    updateRfidInfoList(chip);

                    // A bean whose status is -1 is reported as 2005, any other status as 1, one
                    // chip per callback.
                    handleSuccess(chip);

                }, throwable -> {
                    if (throwable instanceof IllegalStateException) {
                        handleFailed(1003);
                    } else {
                        handleFailed(2003);
                    }
                });
        compositeDisposable.add(disposable);
    }


    /**
     * Update chip info list
     *
     * @param chip new chip
     */
    private void updateRfidInfoList(UHFBean chip) {
        String vid = chip.getVid();
        mRFIDInfoList.put(vid, chip);
    }

    /**
     * Judge the scan timeout
     */
    private void checkScanTimeout() {
        long time = System.currentTimeMillis() - lastScanUidTime;
        if (time > SCAN_EPC_TIME_OUT) {
            log("ScanEPC Timeout: " + time + " ms");
            throw new IllegalStateException("TimeOut");
        }
    }


    /**
     * Get chip info List
     */
    private ArrayList<UHFBean> getUnverifiedChipList() {
        log("定时验证芯片：");
        ArrayList<UHFBean> list = new ArrayList<>();
        for (String key : mRFIDInfoList.keySet()) {
            UHFBean chip = mRFIDInfoList.get(key);
            if (chip.getStatus() != 0) {
                continue;
            }
            chip.setStatus(1);
            list.add(chip);
        }
        return list;
    }

    /**
     * Whether a new chip
     *
     * @return true - new | false - Old
     */
    private boolean isNewChip(String vid) {
        if (mRFIDInfoList.isEmpty()) {
            return true;
        }

        return !mRFIDInfoList.containsKey(vid);
    }

    /**
     * Is true power up or not
     *
     * @return status
     */
    boolean isPowerOn() {
        if (mUHFInstance == null) {
            return false;
        }

        return mUHFInstance.isPowerOn();
    }

    /**
     * Set power
     *
     * @param power 0 - 30
     */
    public void setPower(int power) {
        if (power < UHFUtils.MIN_POWER) {
            power = UHFUtils.MIN_POWER;
        }
        if (power > UHFUtils.MAX_POWER) {
            power = UHFUtils.MAX_POWER;
        }

        this.mPower = power;
    }

    int getPower() {
        return mPower;
    }

    /**
     * pause
     *
     * @return true - suc | false - fail
     */
    private boolean pauseScan() {
        if (!loopFlag) {
            return false;
        }
        log("pauseScan");
        changeLoopStatus(false);
        isLoadingPassword = false;
        if (compositeDisposable != null) {
            compositeDisposable.clear();
        }
        return mUHFInstance.stopInventory();
    }

    /**
     * stop
     *
     * @return true - suc | false - fail
     */
    public boolean stopScan() {
        if (!loopFlag) {
            return false;
        }
        log("stopScan");
        changeLoopStatus(false);
        isLoadingPassword = false;
        if (compositeDisposable != null) {
            compositeDisposable.clear();
        }
        mRFIDInfoList.clear();
        return mUHFInstance.stopInventory();
    }


    /**
     * Releases the reader hardware; the handle is kept, so reads made afterwards use the released
     * instance.
     */
    public void free() {
        if (mUHFInstance != null) {
            mUHFInstance.free();
        }
    }

    // ---------------------------------------------------------------------------------------------

    /**
     * Single scan success
     *
     * @param vid  chip vid
     * @param code result code
     */
    private void handleSingleScanSuccess(String vid, int code) {
        if (mUHFSingleCallBack != null) {
            VerifyResult verifyResult = new VerifyResult(vid, "",
                    code);
            mUHFSingleCallBack.onSuccess(verifyResult);
            mUHFSingleCallBack = null;
        }
        stopScan();
    }

    /**
     * Single scan failed
     */
    private void handleSingleScanFailed(String vid, int errorCode) {
        if (mUHFSingleCallBack != null) {
            VerifyResult verifyResult = new VerifyResult(vid, "",
                    errorCode);
            mUHFSingleCallBack.onSuccess(verifyResult);
            mUHFSingleCallBack = null;
        }
        stopScan();
    }

    /**
     * Single scan failed
     */
    private void handleSingleScanFailed(int errorCode) {
        handleSingleScanFailed("", errorCode);
    }

    /**
     * Return the verification results
     *
     * @param chip Chip List
     */
    private void handleSuccess(UHFBean chip) {
        if (mUHFBatchCallBack != null) {
            ArrayList<VerifyResult> res = new ArrayList<>(1);
            int status = chip.getStatus() == -1 ? 2005 : 1;
            VerifyResult verifyResult = new VerifyResult(chip.getVid(), "", status);
            res.add(verifyResult);
            mUHFBatchCallBack.onSuccess(1, res);
        }
    }

    /**
     * Return the verification results
     *
     * @param list verification result
     */
    private void handleSuccess(ArrayList<VerifyResult> list) {
        if (mUHFBatchCallBack != null) {
            log("验证完成： 芯片数量 - " + list.size());
            mUHFBatchCallBack.onSuccess(1, list);
        }
    }

    /**
     * Return the scan failed info
     *
     * @param errorCode error code
     */
    private void handleFailed(int errorCode) {
        if (mUHFBatchCallBack != null) {
            mUHFBatchCallBack.onSuccess(errorCode, null);
        }
        stopScan();
    }

    // ---------------------------------------------------------------------------------------------

    private void initUHF(int times) {
        if (times >= 5) {
            return;
        }

        Disposable disposable = Observable.create((ObservableEmitter<Boolean> emitter) -> {
            boolean result;
            if (mUHFInstance.isPowerOn()) {
                result = true;
            } else {
                result = mUHFInstance.init();
            }
            emitter.onNext(result);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result) {
                        log("UHF init success");
                            /*power*/
                        UHFUtils.setUHFPower(mUHFInstance, getPower());
                    } else {
                        log("UHF init failed");
                        boolean free = mUHFInstance.free();
                        if (free) {
                            log("UHF free");
                            initUHF(times + 1);
                        }
                    }
                }, throwable -> log("UHF init failed: " + throwable.getMessage()));
        // Added to the shared container, so a stopScan during init cancels the attempt.
        compositeDisposable.add(disposable);
    }

    // ---------------------------------------------------------------------------------------------
    void setAlarm(boolean isAlarm) {
        this.isAlarm = isAlarm;
    }

    /**
     * Sound: scan success
     */
    private void soundSuccess() {
        if (isAlarm) {
            SoundManager.playSound(mContext, SoundManager.SoundType.SUCCESS);
        }
    }

    /**
     * Sound: scan failed
     */
    private void soundFailure() {
        if (isAlarm) {
            SoundManager.playSound(mContext, SoundManager.SoundType.FAILURE);
        }
    }

    /**
     * Change UHF scan status
     *
     * @param status status
     */
    private void changeLoopStatus(boolean status) {
        log("loopFlag: " + status);
        loopFlag = status;
    }

    /**
     * Every message is logged at error level through LogUtils.
     */
    private void log(String info) {
        LogUtils.e(info);
    }

    // ------------------------------------_Register----------------------------------------------

    /**
     * Register
     */
    public void register(final OnRegisterNotifier notifier) {
        SignNotifier signNotifier = new SignNotifier() {
            @Override
            public void onSignResult(String signInfo, String signAppId) {
                if (!TextUtils.isEmpty(signInfo)) {
                    getToken(mContext, signAppId, signInfo, notifier);
                } else {
                    if (notifier != null) {
                        notifier.onRegisterResult(100004, "signInfo error");
                    }
                }
            }
        };

        getChallengeId(mContext, (signerAppId, code, msg) -> {

            if (code == 1) {

                if (signAction != null) {
                    // The signer app id from the challenge goes onto the notifier before signing,
                    // so onSignResult can pass it to getToken.
                    signNotifier.setVerifyId(signerAppId);
                    signAction.sign(mContext, msg, signNotifier);
                }

            } else {
                if (notifier != null) {
                    notifier.onRegisterResult(code, msg);
                }
            }

        });
    }

    /**
     * Get ChallengeId
     *
     * @param context
     */
    private void getChallengeId(Context context, ChallengeIdNotifier challengeIdNotifier) {
        register.setChallengeIdNotify(challengeIdNotifier);
        register.getChallengeId(context);
    }


    /**
     * get Token when get signure for register
     */
    private void getToken(Context context, String signAppId, String signInfo, OnRegisterNotifier onRegisterNotify) {
        register.setSignInfo(signInfo);
        register.setSignAppId(signAppId);
        register.register(context, onRegisterNotify);
    }

    /**
     * 清除token缓存
     */
    private void cleanErrorToken() {
        register.cleanCacheToken(mContext);
    }

    /**
     * Get User`s fingerPrint
     *
     * @param context Context Instance
     * @return
     */
    private String getAppFingerprint(Context context) {
        if (context == null) {
            return null;
        }

        String pkg = context.getPackageName();
        String md5 = DevicesUtils.getSignMd5String(context);
        return pkg + md5;
    }

}
