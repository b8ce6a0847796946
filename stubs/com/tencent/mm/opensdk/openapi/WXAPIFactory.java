// Stand-in for the WeChat open SDK's WXAPIFactory (the served SDK needs the WeChat app, which can't be had
// here): its IWXAPI takes an authorisation request to WXAuthActivity, the stand-in for WeChat's authorisation
// page, and reads the reply that page hands the app's wxapi.WXEntryActivity.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context.getApplicationContext());
    }

    private static class Api implements IWXAPI {
        private final Context context;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof SendAuth.Req)) {
                return false;
            }
            SendAuth.Req auth = (SendAuth.Req) req;
            context.startActivity(new Intent(context, WXAuthActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(WXAuthActivity.EXTRA_PACKAGE, context.getPackageName())
                    .putExtra(WXAuthActivity.EXTRA_STATE, auth.state));
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(WXAuthActivity.EXTRA_ERR_CODE)) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = intent.getIntExtra(WXAuthActivity.EXTRA_ERR_CODE, 0);
            resp.code = intent.getStringExtra(WXAuthActivity.EXTRA_CODE);
            resp.state = intent.getStringExtra(WXAuthActivity.EXTRA_STATE);
            handler.onResp(resp);
            return true;
        }
    }
}
