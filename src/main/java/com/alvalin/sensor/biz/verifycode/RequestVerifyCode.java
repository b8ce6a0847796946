/*
 * Reads a verification code from the chip by sending a GetVerifyCodeCommand through NdefSDK and
 * reports the outcome to a VerifyCodeNotifier. read stores the activity and notifier and then
 * sends the command; the chip callback sorts the reply. A matching response with result 0 delivers
 * the code with status 0. Every other case delivers an empty code with a non-zero status.
 */
package com.alvalin.sensor.biz.verifycode;

import android.app.Activity;

import com.alvalin.sensor.biz.ChipCallback;
import com.alvalin.sensor.biz.NdefSDK;
import com.alvalin.sensor.connect.NHSMessage;
import com.alvalin.sensor.connect.Response;
import com.alvalin.sensor.connect.command.GetVerifyCodeCommand;
import com.alvalin.sensor.connect.response.GetVerifyCodeResponse;

public class RequestVerifyCode {

    private Activity mActivity;
    private VerifyCodeNotifier verifyCodeNotifier;
    private String verifyCode;

    /**
     * Classifies the chip reply: null gives 2003; an Integer is treated as a string resource id
     * for the message and also gives 2003; a Response is examined further; any other type gives
     * 65547.
     */
    private ChipCallback chipCallback = new ChipCallback() {
        @Override
        public void onCallback(Object rsp) {
            if (rsp == null) {
                notifyError(2003, "response null");
            } else if (rsp instanceof Integer) {
                int resInt = (Integer) rsp;
                String msgRes = "";
                // The id is resolved only when an activity is held and the id is positive; a
                // failed lookup leaves the message empty.
                if (mActivity != null && resInt > 0) {
                    try {
                        msgRes = mActivity.getString(resInt);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                notifyError(2003, msgRes);
            } else if (rsp instanceof Response) {
                handleResponse((Response) rsp);
            } else {
                notifyError(65547, "Response exception");
            }
        }
    };

    public RequestVerifyCode() {
    }

    private void notifyError(int code, String msg) {
        if (verifyCodeNotifier != null) {
            verifyCodeNotifier.onReadVerifyCode("", code, msg);
        }
    }

    private void notifySuccess() {
        if (verifyCodeNotifier != null) {
            verifyCodeNotifier.onReadVerifyCode(verifyCode, 0, null);
        }
    }

    /**
     * Each call replaces the stored activity and notifier, so replies still pending from an
     * earlier call report to the newest notifier.
     */
    public void read(Activity context, VerifyCodeNotifier notifier) {
        this.mActivity = context;
        this.verifyCodeNotifier = notifier;
        sendGetVerifyCode();
    }

    private void sendGetVerifyCode() {
        GetVerifyCodeCommand cmd = new GetVerifyCodeCommand();
        NdefSDK.get().sendCommand(cmd, chipCallback);
    }

    private void handleResponse(Response response) {
        // A response whose id is not GETVERIFYCODE is reported as 65536.
        if (response.getId() == NHSMessage.Id.GETVERIFYCODE) {
            GetVerifyCodeResponse rspInfo = (GetVerifyCodeResponse) response;
            int result = rspInfo.getResult();
            // A non-zero chip result is passed through as the error code itself.
            if (result != 0) {
                notifyError(result, "Response exception");
                return;
            }
            this.verifyCode = rspInfo.getVerifyCode();
            notifySuccess();
        } else {
            notifyError(65536, "Response exception");
        }
    }

}
