package com.lanlaria.ecotrac.viewmodel

import androidx.lifecycle.ViewModel
import com.lanlaria.ecotrac.entity.UpdateUserInfoReq
import com.lanlaria.ecotrac.entity.UserInfo
import com.lanlaria.ecotrac.net.api.Http
import com.lanlaria.ecotrac.net.bean.BaseResponse

class PersonalInformationViewModel : ViewModel() {

    /**
     * Any exception from the request is returned as an empty BaseResponse carrying only the
     * exception message, so callers always get a response object.
     */
    suspend fun getUserInfo(userId: String, tocken: String): BaseResponse<UserInfo> {
        try {
            return Http.api.getUserInfo(userId, tocken)
        } catch (e: Exception) {
            e.printStackTrace()
            val baseResponse = BaseResponse<UserInfo>()
            baseResponse.message = e.message
            return baseResponse;
        }
    }

    /**
     * Failures come back the same way as getUserInfo: a BaseResponse whose message is the exception
     * text.
     */
    suspend fun updateUserInfo(tocken: String, updateUserInfoReq: UpdateUserInfoReq): BaseResponse<Boolean> {
        try {
            return Http.api.submitUserInfo(tocken, updateUserInfoReq)
        } catch (e: Exception) {
            e.printStackTrace()
            val baseResponse = BaseResponse<Boolean>()
            baseResponse.message = e.message
            return baseResponse;
        }
    }
}
