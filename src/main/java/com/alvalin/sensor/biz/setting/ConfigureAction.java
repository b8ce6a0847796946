/*
 * Runs one sensor configuration pass: it validates the caller's settings, optionally reads the
 * device location, asks the chip for its UID and then for its VID, salt version and hardware
 * figures, gets a server signature over a packed copy of the settings, and sends the SetConfig
 * command carrying that signature. Each step starts from the callback of the step before it. Chip
 * replies come through chipCallback and are routed by message id in handleResponse. The fields
 * hold the state the steps share, and a new start() on the same instance overwrites it. Results
 * are reported through SetConfigNotifier.onResult.
 */
package com.alvalin.sensor.biz.setting;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.alvalin.common.GlobalConfig;
import com.alvalin.common.network.bean.HttpResult;
import com.alvalin.common.network.engine.NetCallBack;
import com.alvalin.common.register.OnRegisterNotifier;
import com.alvalin.common.utils.StringUtils;
import com.alvalin.location.LocateUtil;
import com.alvalin.location.OnLocateCallback;
import com.alvalin.location.WorkLocation;
import com.alvalin.sensor.biz.ChipCallback;
import com.alvalin.sensor.biz.NdefSDK;
import com.alvalin.sensor.biz.share.HardwareConfig;
import com.alvalin.sensor.connect.NHSMessage;
import com.alvalin.sensor.connect.Response;
import com.alvalin.sensor.connect.Util;
import com.alvalin.sensor.connect.command.GetUidCommand;
import com.alvalin.sensor.connect.command.GetVidCommand;
import com.alvalin.sensor.connect.command.SetConfigCommand;
import com.alvalin.sensor.connect.response.GetUidResponse;
import com.alvalin.sensor.connect.response.GetVidResponse;
import com.alvalin.sensor.connect.response.SetConfigResponse;
import com.alvalin.sensor.network.SensorApi;
import com.alvalin.sensor.network.bean.SetConfigSignature;

import io.reactivex.functions.Consumer;

import java.nio.charset.Charset;

public class ConfigureAction {
    private FragmentActivity activity;
    private String token;
    private String appId;
    private String account;
    private boolean isTempEnable;
    private int interval;
    private int startDelay;
    private int runningTime;
    /**
     * validMinimum and validMaximum hold tenths, so -400 stands for -40. fullScale and the
     * accelerate settings below are never assigned by start(); these fixed values are still packed
     * into the signature and the command.
     */
    private int validMinimum,validMaximum,fullScale=3;
    private boolean isHumidityEnable;
    private int humidityInterval;
    private int humidityStartDelay;
    private int humidityRunningTime;
    private boolean isAccelerateEnable;
    private int ODR=4;
    private int eventMode=1;
    private int eventTHS=16;
    private int perEventCount=32;
    private int perEventTime=10;
    private String verifyCode;
    private int accuracy;
    private SetConfigNotifier configNotify;
    /**
     * Longitude and latitude are in millionths of a degree. They are 0 when no location is used.
     */
    private int longitude;
    private int latitude;
    private int horizontalAccuracyMeters;
    private long currentTime;
    private String authKey;
    private String uid;
    private String vid;
    private String saltNo;
    private HardwareConfig hardwareConfig;

    public void start(FragmentActivity activity,
                      String token,
                      String appId,
                      String account,
                      String verifyCode,
                      boolean isTempEnable,
                      int interval,
                      int startDelay,
                      int runningTime,
                      float validMinimum,
                      float validMaximum,
                      boolean isHumidityEnable,
                      int humidityInterval,
                      int humidityStartDelay,
                      int humidityRunningTime,
                      boolean isAccelerateEnable,
                      AccelerateType accelerateType,
                      SetConfigNotifier configNotify){
        this.activity=activity;
        this.token=token;
        this.appId=appId;
        // Pads the account with spaces to 30 characters, so "user01" gains 24 spaces. A longer
        // account is kept whole, and getSignature copies only its first 30 bytes.
        char end=' ';
        int len=account.length();
        int MAX_LEN=30;
        StringBuilder stringBuilder=new StringBuilder();
        stringBuilder.append(account);
        for (int i=0;i<(MAX_LEN-len);i++){
            stringBuilder.append(end);
        }
        this.account=stringBuilder.toString();
        this.isTempEnable=isTempEnable;
        this.interval=interval;
        this.startDelay=startDelay;
        this.runningTime=runningTime;
        // The cast truncates toward zero: 36.75f becomes 367 and -40f becomes -400.
        this.validMinimum= (int) (validMinimum*10);
        this.validMaximum= (int) (validMaximum*10);
        this.isHumidityEnable=isHumidityEnable;
        this.humidityInterval=humidityInterval;
        this.humidityStartDelay=humidityStartDelay;
        this.humidityRunningTime=humidityRunningTime;
        this.isAccelerateEnable=isAccelerateEnable;
        this.verifyCode=verifyCode;
        this.configNotify=configNotify;

        // A null notifier returns silently; every other failed check has already been reported or
        // has thrown.
        if(!checkInputParams()){
            return;
        }

        getLocation();
    }

    /**
     * Code 2003 marks invalid input. A missing appId or a non-positive interval throws instead of
     * notifying. The temperature checks apply only when temperature is enabled, and the range
     * limits are in tenths, so -400 and 850 mean -40 and 85.
     */
    private boolean checkInputParams(){
        if(null==configNotify){
            return false;
        }
        if(TextUtils.isEmpty(appId)){
            throw new IllegalArgumentException("error:appId is null");
        }
        if(isTempEnable){
            if(interval<=0){
                throw new IllegalArgumentException("interval > 0 required but it was "+interval);
            }
            if(startDelay<0){
                configNotify.onResult(2003,"error:startDelay<0",0);
                return false;
            }
            if(runningTime<0){
                configNotify.onResult(2003,"error:runningTime<0",0);
                return false;
            }
            if(validMinimum>=validMaximum){
                configNotify.onResult(2003,"error:validMinimum>=validMaximum",0);
                return false;
            }
            if(validMinimum<-400){
                configNotify.onResult(2003,"error:validMinimum<-40",0);
                return false;
            }
            if(validMaximum>850){
                configNotify.onResult(2003,"error:validMaximum>85",0);
                return false;
            }
        }
        // The verify code must be exactly four hex characters.
        if(4!=verifyCode.length()){
            configNotify.onResult(2003,"error:verify code length != 4",0);
            return false;
        }
        if(!StringUtils.isHexNumber(verifyCode)){
            configNotify.onResult(2003,"error:verify code invalid",0);
            return false;
        }
        return true;
    }

    /**
     * Without an activity there is nothing to request a permission from, so location is skipped.
     */
    private void getLocation(){
        if(null!=activity){
            requestLocationPermission();
        }else{
            notLocation();
        }
    }

    private void location(){
        LocateUtil.start(activity,new OnLocateCallback(){
            @Override
            public void onLocateResult(WorkLocation location) {
                if(null!=location){
                    // Scales degrees to millionths and truncates: 116.397128 becomes 116397128.
                    longitude= (int) (location.getLongitude()*1e6);
                    latitude= (int) (location.getLatitude()*1e6);
                    horizontalAccuracyMeters=location.getAccuracy();
                }else {
                    longitude=0;
                    latitude=0;
                    horizontalAccuracyMeters=0;
                }
                // The chip exchange starts whether or not a location was found.
                sendGetUidCommand();
            }
        });
    }

    private void notLocation(){// 不获取位置信息
        longitude=0;
        latitude=0;
        sendGetUidCommand();
    }

    private void requestLocationPermission(){
        RxPermissions rxPermission = new RxPermissions(activity);
        rxPermission
                .request(new String[]{"android.permission.ACCESS_FINE_LOCATION"})
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if(granted){
                            location();
                        }else{
                            notLocation();
                        }
                    }
                });
    }

    /**
     * A positive Integer reply is treated as a string resource id and resolved through the
     * activity. Zero, a negative id or a missing activity gives an empty message. A Response goes
     * on to handleResponse, and anything else is reported with its text.
     */
    private ChipCallback chipCallback=new ChipCallback() {
        @Override
        public void onCallback(Object response) {
            if(null==response){
                configNotify.onResult(2003,"null",0);
            }else if(response instanceof Integer){
                int id= (Integer) response;
                String message="";
                if(null!=activity) {
                    if (id > 0) {
                        try {
                            message = activity.getString(id);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                configNotify.onResult(2003,message,0);
            }else if(response instanceof Response){
                handleResponse((Response) response);
            }else{
                configNotify.onResult(2003,response.toString(),0);
            }
        }
    };



    /**
     * Replies are expected in the order GETUID, GETVID, SETCONFIG, because each case sends the
     * next step.
     */
    private void handleResponse(Response response){
        NHSMessage.Id msgId=response.getId();
        switch (msgId){
            case GETUID: {
                GetUidResponse uidResponse = (GetUidResponse) response;
                uid = uidResponse.getNfcUid();
                // A new HardwareConfig is created for each pass. GETVID fills it and
                // estimateRunningTime reads it.
                hardwareConfig=new HardwareConfig();
                sendGetVidCommand();
                break;
            }case GETVID:{
                GetVidResponse vidResponse=(GetVidResponse)response;
                vid=vidResponse.getVid();
                saltNo= vidResponse.getSaltVersion();
                hardwareConfig.setBattery(vidResponse.getBattery());
                hardwareConfig.setDPD(vidResponse.getDPD());
                hardwareConfig.setACTIVE(vidResponse.getACTIVE());
                hardwareConfig.setTotalRam(vidResponse.getTotalRam());
                hardwareConfig.setAccelerateRam(vidResponse.getAccelerateRam());
                hardwareConfig.setRatio(vidResponse.getRatio());
                getCertificate();
                break;
            }
            case SETCONFIG:{
                SetConfigResponse configResponse=(SetConfigResponse)response;
                int result=configResponse.getResult();
                // A result of 0 is success and reports code 1 with the estimated running time. Any
                // other result is passed through as the code.
                if(0==result){
                    long time=estimateRunningTime();
                    configNotify.onResult(1,"SetConfig Success",time);
                }else{
                    configNotify.onResult(result,"SetConfig error",0);
                }
                break;
            }
            default:{
                break;
            }
        }
    }

    /**
     * Feeds the chip's hardware figures and the settings normalised by getSignature into
     * EstimateRuntime.
     */
    private long estimateRunningTime() {
        EstimateRuntime.Builder builder=new EstimateRuntime.Builder();
        builder.setBattery(hardwareConfig.getBattery())
                .setDPD(hardwareConfig.getDPD())
                .setACTIVE(hardwareConfig.getACTIVE())
                .setRam(hardwareConfig.getTotalRam())
                .setRatio(hardwareConfig.getRatio())
                .setAccelerateRam(hardwareConfig.getAccelerateRam())
                .setTempEnable(isTempEnable)
                .setTempInterval(interval)
                .setValidMinimum(validMinimum)
                .setValidMaximum(validMaximum)
                .setHumidityEnable(isHumidityEnable)
                .setHumidityInterval(humidityInterval)
                .setAccelerateEnable(isAccelerateEnable)
                ;
        // If building or estimating throws, Integer.MAX_VALUE is returned as the default.
        long time= Integer.MAX_VALUE;
        try {
            EstimateRuntime estimateRuntime = builder.build();
            time=estimateRuntime.estimateRunningTime();
        }catch (Exception e){
            // 估算失败时返回默认值
        }
        return time;
    }

    private void sendGetUidCommand(){
        GetUidCommand command=new GetUidCommand();
        NdefSDK.get().sendCommand(command,chipCallback);
    }

    private void sendGetVidCommand(){
        GetVidCommand command=new GetVidCommand();
        NdefSDK.get().sendCommand(command,chipCallback);
    }

    /**
     * Relies on getSignature having run first: it sets accuracy and clamps interval,
     * humidityInterval and the valid range. It also relies on authKey and currentTime from the
     * signature reply.
     */
    private void sendSetConfigCommand(){
        SetConfigCommand command=new SetConfigCommand(verifyCode
                ,account
                ,currentTime
                , isTempEnable
                , interval
                , startDelay
                , runningTime
                , validMinimum
                , validMaximum
                , accuracy
                , isHumidityEnable
                , humidityInterval
                , humidityStartDelay
                , humidityRunningTime
                , isAccelerateEnable
                , fullScale
                , ODR
                , eventMode
                , eventTHS
                , perEventCount
                , perEventTime
                , longitude
                , latitude
                , horizontalAccuracyMeters
               );
        command.setAuthKey(authKey);
        NdefSDK.get().sendCommand(command,chipCallback);
    }

    /**
     * An empty token means a registration is needed first. After it, register calls back into this
     * method.
     */
    private void getCertificate(){
        if(TextUtils.isEmpty(token)){
            register();
            return;
        }
        // Computed before the request because getSignature also normalises the fields that
        // sendSetConfigCommand sends later.
        String signature=getSignature();
        getConfigCertificate(token, appId,uid, vid, saltNo,signature, new CertificateNotify() {
            @Override
            public void onCertificate(int code, SetConfigSignature setConfigSignature) {
                if(1==code){
                    // Code 1 alone is not enough; an absent or empty signature is reported as
                    // 1002.
                    if(null!=setConfigSignature&&!TextUtils.isEmpty(setConfigSignature.getSignature())){
                        currentTime=setConfigSignature.getTimestamp();
                        authKey=setConfigSignature.getSignature();
                        sendSetConfigCommand();
                    }else{
                        configNotify.onResult(1002,"get signature fail",0);
                    }
                }else if(100001==code){
                    register();
                }else {
                    configNotify.onResult(code,"get signature fail",0);
                }
            }
        });
    }


    /**
     * On code 1 the result string becomes the token and certificate retrieval restarts. Any other
     * code ends the pass with that code.
     */
    private void register(){
        NdefSDK.get().register(new OnRegisterNotifier() {
            @Override
            public void onRegisterResult(int code, String result) {
                if(1==code){
                    token=result;
                    getCertificate();
                }else{
                    configNotify.onResult(code,"token expired",0);
                }
            }
        });
    }

    /**
     * Maps the HTTP outcome to one notify call: a reply that is not an HttpResult gives 1002, a
     * failed or empty result passes its own code, success gives 1 with the data, and a network
     * error passes the code from GlobalConfig.getHttpErrorCode.
     */
    private void getConfigCertificate(String token, String appId, String nfcUid, String vid, String versionNo, String data, final CertificateNotify notify) {
        SensorApi.getSetConfigSignature(token, nfcUid, vid, versionNo, appId, data, new NetCallBack() {
            @Override
            public void onSuccess(Object response) {
                if(!(response instanceof HttpResult)){
                    if(null!=notify){
                        notify.onCertificate(1002,null);
                    }
                    return;
                }
                HttpResult<SetConfigSignature> result=(HttpResult)response;
                SetConfigSignature sign=result.getData();
                if(!result.isOk()||null==sign){
                    if(null!=notify){
                        notify.onCertificate(result.getCode(),null);
                    }
                }else{
                    if(null!=notify){
                        notify.onCertificate(1,sign);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if(null!=notify){
                    int code=GlobalConfig.getHttpErrorCode(e);
                    notify.onCertificate(code,null);
                }
            }
        });
    }

    /**
     * Over BLE this is always 0x10. Otherwise the result is the smallest n from 5 up with 2^n >=
     * range, capped at 0x0B: a range of 301 tenths gives 0x09, and -400..850 gives 1251, so 0x0B.
     */
    private int getAccuracy(int min,int max){
        if(NdefSDK.get().isBLE()){
            return 0x10;
        }else{
            int range=max-min+1;
            if(range<=32){
                return 0x05;
            }else if(range<=64){
                return 0x06;
            }else if(range<=128){
                return 0x07;
            }else if(range<=256){
                return 0x08;
            }else if(range<=512){
                return 0x09;
            }else if(range<=1024){
                return 0x0A;
            }else{
                return 0x0B;
            }
        }
    }

    // 将配置参数按小端序打包成105字节，再转为十六进制字符串
    private String getSignature(){
        int length=105;
        byte[] signature=new byte[length];
        int temp;
        int index=0;
        signature[index]=(byte)(isTempEnable?1:0);
        index++;

        temp=interval;
        // Clamped to 0..65535 and written back to the field, so the command sends the same value
        // that was signed. For example, 600 packs as 0x58 0x02.
        temp=Math.max(0, Math.min(0xFFFF, temp));
        interval=temp;
        signature[index]=(byte)((temp)&0xFF);
        index++;
        signature[index]=(byte)((temp>>8)&0xFF);
        index++;

        // Four bytes, low byte first: 600 packs as 0x58 0x02 0x00 0x00.
        temp=startDelay;
        signature[index]=(byte)((temp)&0xFF);
        index++;
        signature[index]=(byte)((temp>>8)&0xFF);
        index++;
        signature[index]=(byte)((temp>>16)&0xFF);
        index++;
        signature[index]=(byte)((temp>>24)&0xFF);
        index++;

        temp=runningTime;
        signature[index]=(byte)((temp)&0xFF);
        index++;
        signature[index]=(byte)((temp>>8)&0xFF);
        index++;
        signature[index]=(byte)((temp>>16)&0xFF);
        index++;
        signature[index]=(byte)((temp>>24)&0xFF);
        index++;

        // The range is only checked when temperature is enabled, so an inverted range is swapped
        // here rather than rejected.
        if(validMinimum>validMaximum){
            int temp1;
            temp1=validMinimum;
            validMinimum=validMaximum;
            validMaximum=temp1;
        }
        // Both bounds are clamped and stored back in the fields, so the command, accuracy and
        // estimate all use these values.
        validMinimum=Math.max(-400, validMinimum);
        temp=validMinimum;
        signature[index]=(byte)((temp)&0xFF);
        index++;
        signature[index]=(byte)((temp>>8)&0xFF);
        index++;

        validMaximum=Math.min(850, validMaximum);
        temp=validMaximum;
        signature[index]=(byte)((temp)&0xFF);
        index++;
        signature[index]=(byte)((temp>>8)&0xFF);
        index++;

        // Derived from the final range and kept in a field, because SetConfigCommand sends it too.
        accuracy=getAccuracy(validMinimum,validMaximum);
        temp=accuracy;
        signature[index]=(byte)((temp)&0xFF);
        index++;

        signature[index]=(byte)(isHumidityEnable?1:0);
        index++;

        temp=humidityInterval;
        temp=Math.max(0, Math.min(0xFFFF, temp));
        humidityInterval=temp;
        signature[index]=(byte)((temp)&0xFF);
        index++;
        signature[index]=(byte)((temp>>8)&0xFF);
        index++;

        temp=humidityStartDelay;
        signature[index]=(byte)((temp)&0xFF);
        index++;
        signature[index]=(byte)((temp>>8)&0xFF);
        index++;
        signature[index]=(byte)((temp>>16)&0xFF);
        index++;
        signature[index]=(byte)((temp>>24)&0xFF);
        index++;

        temp=humidityRunningTime;
        signature[index]=(byte)((temp)&0xFF);
        index++;
        signature[index]=(byte)((temp>>8)&0xFF);
        index++;
        signature[index]=(byte)((temp>>16)&0xFF);
        index++;
        signature[index]=(byte)((temp>>24)&0xFF);
        index++;

        signature[index]=(byte)(isAccelerateEnable?1:0);
        index++;

        // Six one-byte accelerate settings, packed in the same order as the command's arguments.
        temp=fullScale;
        signature[index]=(byte)((temp)&0xFF);
        index++;
        temp=ODR;
        signature[index]=(byte)((temp)&0xFF);
        index++;
        temp=eventMode;
        signature[index]=(byte)((temp)&0xFF);
        index++;
        temp=eventTHS;
        signature[index]=(byte)((temp)&0xFF);
        index++;
        temp=perEventCount;
        signature[index]=(byte)((temp)&0xFF);
        index++;
        temp=perEventTime;
        signature[index]=(byte)((temp)&0xFF);
        index++;

        // Negative coordinates pack as two's complement, low byte first.
        temp=longitude;
        signature[index]=(byte)((temp)&0xFF);
        index++;
        signature[index]=(byte)((temp>>8)&0xFF);
        index++;
        signature[index]=(byte)((temp>>16)&0xFF);
        index++;
        signature[index]=(byte)((temp>>24)&0xFF);
        index++;

        temp=latitude;
        signature[index]=(byte)((temp)&0xFF);
        index++;
        signature[index]=(byte)((temp>>8)&0xFF);
        index++;
        signature[index]=(byte)((temp>>16)&0xFF);
        index++;
        signature[index]=(byte)((temp>>24)&0xFF);
        index++;

        temp=horizontalAccuracyMeters;
        signature[index]=(byte)((temp)&0xFF);
        index++;
        signature[index]=(byte)((temp>>8)&0xFF);
        index++;

        // The account takes offsets 44 to 73. The 30-byte copy needs the 30-character padding from
        // start().
        byte[] accountBytes=account.getBytes(Charset.forName("US-ASCII"));
        System.arraycopy(accountBytes,0,signature,index,30);
        index+=30;

        // UID at offsets 74 to 80: a shorter UID leaves trailing zeros and a longer one is cut to
        // 7 bytes.
        byte[] nfcUid= Util.hexStringToByteArray(uid);
        for (int i = index; i < 7+index; i++) {
            if (i - index < nfcUid.length) {
                signature[i] = nfcUid[i - index];
            }
        }
        index+=7;

        // VID at offsets 81 to 100, padded with zeros or cut to 20 bytes in the same way.
        byte[] vidBytes= Util.hexStringToByteArray(vid);
        for (int i = index; i < 20+index; i++) {
            if (i - index < vidBytes.length) {
                signature[i] = vidBytes[i - index];
            }
        }
        index+=20;

        // Salt version at offsets 101 to 104, which fills the array to its 105 bytes.
        byte[] saltBytes= Util.hexStringToByteArray(saltNo);
        for (int i = index; i < 4+index; i++) {
            if (i - index < saltBytes.length) {
                signature[i] = saltBytes[i - index];
            }
        }

        // Returned as hex with no prefix and sent to the server as the data to sign.
        return Util.cleanHexPrefix(Util.toHexString(signature));
    }
}
