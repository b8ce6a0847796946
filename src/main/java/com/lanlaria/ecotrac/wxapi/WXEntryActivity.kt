/*
 * Receives the WeChat SDK callback intent, hands it to EcotracApp.api.handleIntent with this
 * activity as handler, then closes at once.
 */
package com.lanlaria.ecotrac.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.lanlaria.ecotrac.app.EcotracApp
import com.lanlaria.ecotrac.net.bean.EventSub
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import org.greenrobot.eventbus.EventBus

/**
 * 微信回调页：授权成功后把 code 以 EventSub 类型 4 发出，由登录页或"我的"页换取 access_token
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EcotracApp.api.handleIntent(intent, this)
        // Finishing right away returns the user to the previous screen.
        finish()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent in step with the newest callback.
        setIntent(intent)
        EcotracApp.api.handleIntent(intent, this)
        finish()
    }

    /**
     * Requests started by WeChat are ignored.
     */
    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        // Other response types and any failed or cancelled auth post nothing, so listeners get no
        // event for them.
        if (resp is SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            val sub = EventSub<String>()
            sub.type = EventSub.EVENT_TYPE_WX_AUTH_CODE
            sub.data = resp.code
            EventBus.getDefault().post(sub)
        }
    }
}
