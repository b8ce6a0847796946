/*
 * Wraps NFC tag handling, BLE connection, registration and sensor actions behind a single lazily
 * created instance that shares one activity, one CommunicationThread and the registration state.
 * Reader mode, once started, forwards each discovered tag as a Message to the thread, which
 * reports results through the current ChipCallback. Registration chains three asynchronous steps:
 * get a challenge id, have the SignAction sign it, then register with the signature to obtain a
 * token. Verification and read/write calls build a new action object per call from the stored
 * activity, the token and projectAppId. Call init(activity) before start, and init(appId,
 * projectAppId) plus setSignAction before register or verification.
 */
package com.alvalin.sensor.biz;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.alvalin.common.register.BaasRegister;
import com.alvalin.common.register.ChallengeIdNotifier;
import com.alvalin.common.register.OnRegisterNotifier;
import com.alvalin.common.register.SignAction;
import com.alvalin.common.register.SignNotifier;
import com.alvalin.common.utils.DevicesUtils;
import com.alvalin.common.utils.GsonUtils;
import com.alvalin.sensor.OnTagListener;
import com.alvalin.sensor.biz.config.ConfigNotifier;
import com.alvalin.sensor.biz.config.ReadConfig;
import com.alvalin.sensor.biz.setting.ConfigureAction;
import com.alvalin.sensor.biz.setting.SetConfigNotifier;
import com.alvalin.sensor.biz.setting.SettingParam;
import com.alvalin.sensor.biz.share.ReadShareZone;
import com.alvalin.sensor.biz.share.ShareZoneNotifier;
import com.alvalin.sensor.biz.temperature.ReadSensorData;
import com.alvalin.sensor.biz.temperature.ReadSensorDataNotifier;
import com.alvalin.sensor.biz.temperature.SensorJsonData;
import com.alvalin.sensor.biz.verify.VerifyBean;
import com.alvalin.sensor.biz.verify.VerifyNotifier;
import com.alvalin.sensor.biz.verify.VerifyTemperature;
import com.alvalin.sensor.biz.verifycode.RequestVerifyCode;
import com.alvalin.sensor.biz.verifycode.VerifyCodeNotifier;
import com.alvalin.sensor.biz.versioninfo.ReadSensorVersion;
import com.alvalin.sensor.biz.versioninfo.SensorVersionNotifier;
import com.alvalin.sensor.connect.Command;
import com.alvalin.sensor.connect.CommunicationThread;
import com.alvalin.sensor.connect.ble.BLEConnectNotifier;
import com.alvalin.sensor.connect.ble.command.ConnectBLECommand;
import com.alvalin.sensor.connect.ble.command.DisconnectBLECommand;

/**
 *
 * 操作传感器的SDK
 */
public class NdefSDK implements NfcAdapter.ReaderCallback {

    /**
     * Volatile so the double-checked locking in get never hands another thread a reference to a
     * partly constructed instance.
     */
    private static volatile NdefSDK ndefSDK;
    private FragmentActivity  activity;
    private CommunicationThread communicationThread;
    private OnTagListener onTagListener;
    /**
     * Set by start and cleared by pause, so repeated start calls enable reader mode only once.
     */
    private boolean isStart = false;
    /**
     * Stored by init(appId, projectAppId); it is written into single-verification beans, set on
     * batch verification actions and passed to writeConfig.
     */
    private String projectAppId;//用于验证数据的projectAppId

    private BaasRegister register;
    private SignAction signAction;

    private NdefSDK() {
        // Once the instance field is assigned, any further construction fails, leaving get as the
        // only way to obtain the instance.
        if (ndefSDK != null) {
            throw new RuntimeException(getClass().getSimpleName()+ " singleton already exist");
        }
        register = BaasRegister.get();
    }

    public static NdefSDK get() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both passed the outer check from each creating one.
        if (ndefSDK == null) {
            synchronized (NdefSDK.class) {
                if (ndefSDK == null) {
                    ndefSDK = new NdefSDK();
                }
            }
        }
        return ndefSDK;
    }

    /**
     * Replaces the stored activity on every call but keeps an existing thread, so calling it again
     * does not discard queued work.
     */
    public void init(FragmentActivity activity) {
        this.activity = activity;
        if (communicationThread == null) {
            communicationThread = new CommunicationThread();
        }
    }

    /**
     * 操作标签
     *
     * @param command      如果没有传，就只是连接
     * @param chipCallback
     */
    public void sendCommand(Command command, ChipCallback chipCallback) {
        // Recreated here because close nulls the thread; the same lazy creation appears in init,
        // initBLE and bleConnect.
        if (communicationThread == null) {
            communicationThread = new CommunicationThread();
        }
        // A null command only swaps the callback; the callback is set after the command is queued
        // and replaces any earlier one.
        if (command !=null){
            communicationThread.sendCommand(command);
        }
        communicationThread.setChipCallback(chipCallback);
    }

    public void sendMessage(Message message) {
        // Needs an existing thread: call init, sendCommand, initBLE or bleConnect first, since the
        // field is null before them and after close.
        communicationThread.sendMessage(message);
    }

    public void start() {
        if (isStart) {
            return;
        }
        // The flag is set even when activity is null, so a start before init enables nothing and
        // later start calls return early until pause resets the flag.
        isStart = true;
        NfcAdapter nfcAdapter = activity != null ? NfcAdapter.getDefaultAdapter(activity) : null;
        if (nfcAdapter != null) {
            // Only NFC-A and NFC-V tags are delivered to onTagDiscovered; no extras bundle is
            // passed.
            nfcAdapter.enableReaderMode(activity, this,
                    NfcAdapter.FLAG_READER_NFC_A
                            | NfcAdapter.FLAG_READER_NFC_V,

                    null);
        }
    }

    public void pause() {
        isStart = false;
        // The listener is dropped on every pause, so it has to be set again before the next start
        // if still wanted.
        onTagListener = null;
        NfcAdapter nfcAdapter = activity != null ? NfcAdapter.getDefaultAdapter(activity) : null;
        if (nfcAdapter != null) {
            nfcAdapter.disableReaderMode(activity);
        }
    }

    public void close() {
        if (isStart) {
            pause();
        }
        // Quitting then nulling the thread makes the next sendCommand, initBLE or bleConnect build
        // a fresh one; the null activity turns start and vibrate into no-ops.
        if (communicationThread != null) {
            communicationThread.quit();
        }
        communicationThread = null;
        activity = null;
    }

    @Override
    public void onTagDiscovered(Tag tag) {
        if (tag == null) {
            return;
        }
        // While a BLE connection is active, NFC tags are ignored so they do not interrupt the BLE
        // session.
        if (isBLE()){
            return;
        }
        // The Tag travels to the communication thread in obj of a pooled Message.
        Message msg = Message.obtain();
        msg.obj = tag;
        // Clearing the callback before queuing the tag stops a callback left by an earlier screen
        // from receiving this tag's result.
        communicationThread.setChipCallback(null);//防止页面未释放导致再次回调
        if (onTagListener != null) {
            onTagListener.onTagDiscovered(tag);
        }
        communicationThread.sendMessage(msg);
        vibrate();
    }

    private void vibrate() {
        if (activity == null) {
            return;
        }
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Android reads this as wait 15 ms, vibrate 30, wait 60, vibrate 90, about 195 ms in all;
        // repeat index -1 plays it once.
        long[] pattern = { 15, 30, 60, 90 }; // OFF/ON/OFF/ON...
        if (vibrator != null) {
            vibrator.vibrate(pattern, -1);
        }
    }

    public void setOnTagListener(OnTagListener onTagListener) {
        this.onTagListener = onTagListener;
    }

    private String getAppFingerprint(Context context) {
        if (context == null) {
            return null;
        }
        return context.getPackageName() + DevicesUtils.getSignMd5String(context);
    }

    /**
     * 注册的初始化参数
     * @param appId
     * @param projectAppId
     */
    public void init(String appId, String projectAppId) {
        // The app id goes to BaasRegister for the challenge and token requests, while projectAppId
        // stays here for verification.
        this.projectAppId = projectAppId;
        register.setAppId(appId);

    }

    public void setSignAction(SignAction signAction) {
        this.signAction = signAction;
    }

    /**
     * 获取challengeId，用于获取signInfo
     * @param ctx
     * @param notifier
     */
    private void getChallengeId(Context ctx, ChallengeIdNotifier notifier) {
        // The notifier is set before the request so the challenge result reaches this caller.
        register.setChallengeIdNotify(notifier);
        register.getChallengeId(ctx);
    }

    /**
     * 用签名结果进行注册获取token
     * @param ctx
     * @param signAppId
     * @param signInfo
     * @param notifier
     */
    private void getToken(Context ctx, String signAppId, String signInfo, OnRegisterNotifier notifier) {
        // Sign info and sign app id must be on the register object before register reads them.
        register.setSignInfo(signInfo);
        register.setSignAppId(signAppId);
        register.register(ctx, notifier);
    }

    /**
     * 注册的完整过程
     * 注意：该方法需要和setSignAction配合使用
     * 1.获取challengeId
     * 2.用challengeId通过SignAction获取签名信息
     * 3.用签名信息注册后得到token
     * @param notify
     */
    public void register(final OnRegisterNotifier notify) {
        // Built first so the challenge callback can pass it to SignAction; an empty signature ends
        // the flow with code 100004 instead of a token request.
        final SignNotifier signNotify = new SignNotifier() {
            @Override
            public void onSignResult(String signInfo, String signAppId) {
                if (!TextUtils.isEmpty(signInfo)) {
                    getToken(activity, signAppId, signInfo, notify);
                }else {
                    if (notify != null) {
                        notify.onRegisterResult(100004, "signInfo error");
                    }
                }
            }
        };
        getChallengeId(activity, new ChallengeIdNotifier() {
            @Override
            public void onChallengeIdResult(String appId, int code, String challengeId) {
                // Code 1 is the success case; any other code is reported to notify with the
                // challenge id string as the message, and with code 1 but no SignAction set,
                // notify receives nothing.
                if (code == 1) {
                    if (signAction !=null) {
                        // The app id from the challenge response is attached before signing so the
                        // sign result carries it to getToken.
                        signNotify.setVerifyId(appId);
                        signAction.sign(activity, challengeId, signNotify);
                    }
                }else {
                    if (notify != null) {
                        notify.onRegisterResult(code, challengeId);
                    }
                }
            }
        });
    }

    /**
     * token的读取过程
     * 若有缓存，先读缓存
     * @param notify
     */
    public void registerCacheThenNetwork(final OnRegisterNotifier notify) {
        // A cached token with code 1 is passed straight to notify; any other code falls back to
        // the full register flow.
        register.readCacheToken(activity, new OnRegisterNotifier() {
            @Override
            public void onRegisterResult(int code, String message) {
                if (code !=1) {
                    register(notify);
                }else {
                    if (notify !=null) {
                        notify.onRegisterResult(code, message);
                    }
                }
            }
        });
    }

    /**
     * 验证传感器数据是否属于vechain设备
     * @param bean
     * @param callback
     */
    public void verifySensorData(VerifyBean bean, final VerifyNotifier callback) throws IllegalArgumentException{
        if (bean == null){
            throw new IllegalArgumentException("VerifyBean can't be null");
        }
        // Overwrites whatever app id the bean held with projectAppId, so init(appId, projectAppId)
        // must run first; the token is whatever register holds at call time.
        bean.setAppId(projectAppId);
        checkTemperature(register.getToken(), bean, callback);
    }

    /**
     * 传入的是传感器的json数据进行校验
     * @param json
     * @param callback
     */
    public void verifySensorDataBatch(String json, final VerifyNotifier callback) throws IllegalArgumentException {
        // If parsing yields null, the overload below throws IllegalArgumentException.
        verifySensorDataBatch(GsonUtils.fromJson(json, SensorJsonData.class), callback);
    }

    /**
     * 批量校验数据
     * @param bean
     * @param callback
     */
    public void verifySensorDataBatch(SensorJsonData bean, final VerifyNotifier callback) throws IllegalArgumentException{
        if (bean == null){
            throw new IllegalArgumentException("VerifyBean can't be null");
        }
        checkBatchData(register.getToken(), bean, callback);
    }

    private void checkBatchData(String token, SensorJsonData bean, final VerifyNotifier notify) {
        VerifyTemperature verifyAction = new VerifyTemperature();
        verifyAction.setToken(token);
        // For batches the project app id goes on the action itself; single checks carry it inside
        // the bean instead.
        verifyAction.setAppId(projectAppId);
        verifyAction.setSensorJsonData(bean);
        verifyAction.setNotify(notify);
        verifyAction.checkBatchSensorData();
    }

    private void checkTemperature(String token, VerifyBean bean, final VerifyNotifier notify) {
        VerifyTemperature verifyAction = new VerifyTemperature();
        verifyAction.setToken(token);
        verifyAction.setBean(bean);
        verifyAction.setNotify(notify);
        verifyAction.checkTemperature();
    }

    /**
     * 对设备的配置进行写入配置
     * @param settingParam
     * @param notifier
     */
    public void writeConfig(SettingParam settingParam, SetConfigNotifier notifier) {
        // The token is read at call time, so register or registerCacheThenNetwork should complete
        // before writing configuration.
        String token = register.getToken();
        new ConfigureAction().start(activity, token, projectAppId,
                settingParam.getAccount(),
                settingParam.getVerifyCode(),
                settingParam.isTempEnable(),
                settingParam.getInterval(),
                settingParam.getStartDelay(),
                settingParam.getRunningTime(),
                settingParam.getValidMinimum(),
                settingParam.getValidMaximum(),
                settingParam.isHumidityEnable(),
                settingParam.getHumidityInterval(),
                settingParam.getHumidityStartDelay(),
                settingParam.getHumidityRunningTime(),
                settingParam.isAccelerateEnable(),
                settingParam.getAccelerateType(),
                notifier);
    }

    /**
     * 从传感器里读取数据
     * @param account
     * @param notifier
     */
    public void readSensorData(String account,ReadSensorDataNotifier notifier) {
        // Each read builds a new action bound to the stored activity, so no state carries over
        // between reads.
        new ReadSensorData().read(activity, account, notifier);
    }

    /**
     * 从传感器里读取分享配置
     * @param notifier
     */
    public void readShareZone(ShareZoneNotifier notifier) {
        new ReadShareZone().read(activity, notifier);
    }

    /**
     * 从传感器里读取配置
     * @param notifier
     */
    public void readConfig(ConfigNotifier notifier) {
        new ReadConfig().read(activity, notifier);
    }

    /**
     * 获取登陆的验证码
     * @param notifier
     */
    public void requestVerifyCode(VerifyCodeNotifier notifier) {
        new RequestVerifyCode().read(activity, notifier);
    }

    /**
     * 读取传感器固件版本
     * @param notifier
     */
    public void readSensorVersion(SensorVersionNotifier notifier){
        new ReadSensorVersion().read(activity, notifier);
    }

    /**
     * 初始化蓝牙管理器
     */
    public void initBLE(Context context) {
        if (communicationThread == null) {
            communicationThread = new CommunicationThread();
        }
        // BLE setup is delegated to the thread, which is created lazily just as for NFC.
        communicationThread.initBLE(context);
    }

    /**
     * 蓝牙连接传感器
     * @param mac
     * @param notifier
     */
    public void bleConnect(String mac, final BLEConnectNotifier notifier) {
        ConnectBLECommand command = new ConnectBLECommand(mac);
        if (communicationThread == null) {
            communicationThread = new CommunicationThread();
        }
        communicationThread.connectBLE(command);
        // Any non-Boolean result, null included, is reported as a failed connection; for example,
        // Boolean.TRUE gives onBLEConnect(true).
        communicationThread.setChipCallback(new ChipCallback() {
            @Override
            public void onCallback(Object result) {
                boolean isSuccess = false;
                if (result instanceof Boolean) {
                    isSuccess = (boolean)result;
                }
                if (notifier !=null) {
                    notifier.onBLEConnect(isSuccess);
                }
            }
        });
    }

    /**
     * 蓝牙断开连接
     */
    public void bleDisconnect() {
        // Does nothing unless BLE is active; the null callback passed with the disconnect command
        // also clears any callback left by bleConnect.
        if (!isBLE()) {
            return;
        }
        sendCommand(new DisconnectBLECommand(),null);
    }

    /**
     * 当前连接状态（以蓝牙为准）
     * @return
     */
    public boolean isBLE() {
        // Follows the thread's BLE state (false while there is no thread); onTagDiscovered ignores
        // tags while this is true.
        return communicationThread != null && communicationThread.isBLE();
    }
}
