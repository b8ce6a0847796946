package com.lanlaria.ecotrac.viewmodel

import androidx.lifecycle.ViewModel
import com.lanlaria.ecotrac.entity.LoginReq
import com.lanlaria.ecotrac.entity.LoginResp
import com.lanlaria.ecotrac.net.api.Http
import com.lanlaria.ecotrac.net.bean.BaseResponse

/**
 * Every method here returns a response instead of throwing: any Exception from the request becomes
 * a new BaseResponse carrying only its message.
 */
class LoginViewModel : ViewModel() {

    suspend fun login(loginReq: LoginReq): BaseResponse<LoginResp> {
        try {
            return Http.api.login(loginReq)
        } catch (e: Exception) {
            e.printStackTrace()
            // message stays null when the exception has none, and the other fields keep their
            // BaseResponse defaults, so callers must check more than message to spot a failure.
            return BaseResponse<LoginResp>().apply {
                message = e.message
            }
        }
    }

    suspend fun zfbLoginVerify(zfbId: String): BaseResponse<LoginResp> {
        try {
            return Http.api.zfbLoginVerify(zfbId)
        } catch (e: Exception) {
            e.printStackTrace()
            return BaseResponse<LoginResp>().apply {
                message = e.message
            }
        }
    }

    suspend fun wxLoginVerify(uId: String): BaseResponse<LoginResp> {
        try {
            return Http.api.wxLoginVerify(uId)
        } catch (e: Exception) {
            e.printStackTrace()
            return BaseResponse<LoginResp>().apply {
                message = e.message
            }
        }
    }

    suspend fun qqLoginVerify(uId: String): BaseResponse<LoginResp> {
        try {
            return Http.api.qqLoginVerify(uId)
        } catch (e: Exception) {
            e.printStackTrace()
            return BaseResponse<LoginResp>().apply {
                message = e.message
            }
        }
    }

    suspend fun loginByPhone(phone: String): BaseResponse<LoginResp> {
        try {
            return Http.api.loginByPhone(phone)
        } catch (e: Exception) {
            e.printStackTrace()
            return BaseResponse<LoginResp>().apply {
                message = e.message
            }
        }
    }

    /**
     * The token and carrier are passed through in this order.
     */
    suspend fun loginByPhoneTencent(
        token: String,
        carrier: String
    ): BaseResponse<LoginResp> {
        try {
            return Http.api.loginByPhoneTencent(token, carrier)
        } catch (e: Exception) {
            e.printStackTrace()
            return BaseResponse<LoginResp>().apply {
                message = e.message
            }
        }
    }
}
