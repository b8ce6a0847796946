package com.lanlaria.ecotrac.viewmodel

import androidx.lifecycle.ViewModel
import com.lanlaria.ecotrac.entity.UpdateUserInfoReq
import com.lanlaria.ecotrac.entity.UserInfo
import com.lanlaria.ecotrac.net.api.HttpKt
import com.lanlaria.ecotrac.net.bean.BaseRespone

class PersonalInformationViewModel : ViewModel() {

    /**
     * Any exception from the request is returned as an empty BaseRespone carrying only the
     * exception message, so callers always get a response object.
     */
    suspend fun getUserInfo(userId: String, tocken: String): BaseRespone<UserInfo> {
        try {
            return HttpKt.api.getUserInfo(userId, tocken)
        } catch (e: Exception) {
            e.printStackTrace()
            val baseRespone = BaseRespone<UserInfo>()
            baseRespone.message = e.message
            return baseRespone;
        }
    }

    /**
     * Failures come back the same way as getUserInfo: a BaseRespone whose message is the exception
     * text.
     */
    suspend fun updateUserInfo(tocken: String, updateUserInfoReq: UpdateUserInfoReq): BaseRespone<Boolean> {
        try {
            return HttpKt.api.submitUserInfo(tocken, updateUserInfoReq)
        } catch (e: Exception) {
            e.printStackTrace()
            val baseRespone = BaseRespone<Boolean>()
            baseRespone.message = e.message
            return baseRespone;
        }
    }
}
