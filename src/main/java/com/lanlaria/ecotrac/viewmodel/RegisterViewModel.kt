/*
 * Wraps the account api as suspend functions for verification codes, registration, account
 * binding, password and profile changes, logout and code-based login after a forgotten password.
 * Each method makes one api call and turns any exception into a fallback BaseResponse. The
 * code-request methods send a phone number or an email address to a different endpoint depending
 * on LoginUtils.isNumeric, and pass a purpose string with it. The class holds no fields, so any
 * order between these calls is left to callers.
 */
package com.lanlaria.ecotrac.viewmodel

import androidx.lifecycle.ViewModel
import com.lanlaria.ecotrac.entity.RegisterBindingReq
import com.lanlaria.ecotrac.entity.RegisterReq
import com.lanlaria.ecotrac.entity.RegisterResp
import com.lanlaria.ecotrac.net.api.Http.api
import com.lanlaria.ecotrac.net.bean.BaseResponse
import com.lanlaria.ecotrac.net.bean.LoginNewBean
import com.lanlaria.ecotrac.utils.LoginUtils

/**
 * Every method here catches any Exception from the api call and returns a BaseResponse carrying its
 * message instead of throwing, so callers must check the response rather than wrap calls in try.
 * message can be null when the exception has none.
 */
class RegisterViewModel : ViewModel() {
    suspend fun getLoginSms(phone: String):BaseResponse<String> {
        return try {
           if (LoginUtils.isNumeric(phone))
            api.getLoginSms(phone,"register")
           else
               api.getEmailSms(phone,"register")
        }catch (e:Exception){
            BaseResponse<String>().apply {
                message = e.message
            }
        }
    }
    /**
     * Uses the same phone-or-email routing as getLoginSms, with the purpose "forget".
     */
    suspend fun getForgetSms(phone: String):BaseResponse<String> {
        return try {
            if (LoginUtils.isNumeric(phone))
                api.getLoginSms(phone,"forget")
            else
                api.getEmailSms(phone,"forget")
        }catch (e:Exception){
            BaseResponse<String>().apply {
                message = e.message
            }
        }
    }

    /**
     * Uses the same routing again, with the purpose "binding".
     */
    suspend fun getSms(phone: String): BaseResponse<String> {
        return try {
            if (LoginUtils.isNumeric(phone))
                api.getLoginSms(phone,"binding")
            else
                api.getEmailSms(phone,"binding")
        }catch (e:Exception){
            BaseResponse<String>().apply {
                message = e.message
            }
        }
    }
    suspend fun changePwd( newPwd: String,token: String): BaseResponse<Boolean> {
        return try {
            api.changePwd(newPwd,token)
        }catch (e:Exception){
            // Boolean fallbacks set result to false explicitly, so a caller that reads only result
            // on failure sees false.
            BaseResponse<Boolean>().apply {
                message = e.message
                result = false
            }
        }
    }
    suspend fun changeUserName( userName: String,token: String): BaseResponse<Boolean> {
        return try {
            api.changeUserName(userName,token)
        }catch (e:Exception){
            BaseResponse<Boolean>().apply {
                message = e.message
                result = false
            }
        }
    }

    suspend fun changePhone(oldPhone: String, newPhone: String, token:String): BaseResponse<Boolean> {
         return try {
          api.changePhone(oldPhone,newPhone,token)
        }catch (e:Exception){
            BaseResponse<Boolean>().apply {
                message = e.message
                result = false
            }
        }

    }

    suspend fun changeEmail(oldEmail: String, newEmail: String, token:String): BaseResponse<Boolean> {
        return try {
            api.changeEmail(oldEmail,newEmail,token)
        }catch (e:Exception){
            BaseResponse<Boolean>().apply {
                message = e.message
                result = false
            }
        }

    }

    suspend fun applyLogout(token:String):BaseResponse<Boolean> {
         return try {
             api.applyLogout(token)
        }catch (e:Exception){
             BaseResponse<Boolean>().apply {
                message = e.message
                result = false
            }
        }
    }
    /**
     * Sends the identifier and code to forgetPwdLogin, which returns a LoginNewBean on success.
     */
    suspend fun forgetPwdToLogin(phone:String,code:String): BaseResponse<LoginNewBean> {
        return try {
            api.forgetPwdLogin(phone,code)
        }catch (e:Exception){
            // Only message is set here; result keeps whatever default BaseResponse gives it.
            BaseResponse<LoginNewBean>().apply {
                message = e.message
            }
        }
    }
    suspend fun checkUsername(input:String):BaseResponse<Boolean> {
        return try {
            // The !! turns a null api response into a NullPointerException, which the catch below
            // handles like any other failure. In that case message comes from that exception.
            api.checkUsernameAvailable(input)!!
        }catch (e:Exception){
            // This method and the three after it also print the stack trace before building the
            // fallback.
            e.printStackTrace()
            // Unlike the change methods, this fallback does not set result to false, so result
            // keeps its default.
            BaseResponse<Boolean>().apply {
                message = e.message

            }
        }

    }

    suspend fun isRegister(input:String):BaseResponse<Boolean> {
        return try {
            // As in checkUsername, a null response is turned into a failure by the !! and then
            // caught.
            api.isRegister(input)!!
        }catch (e:Exception){
            e.printStackTrace()

            BaseResponse<Boolean>().apply {
                message = e.message
            }
        }
    }

    suspend fun register(registerReq: RegisterReq):BaseResponse<RegisterResp> {
        return try {
            // Sends the whole RegisterReq in one call; the !! and the catch work as in
            // checkUsername.
            api.register(registerReq)!!
        }catch (e:Exception){
            e.printStackTrace()
            BaseResponse<RegisterResp>().apply {
                message = e.message
            }
        }
    }

    suspend fun registerBinding(registerBindingReq: RegisterBindingReq):BaseResponse<LoginNewBean> {
        return try {
            // Sends the binding request and, on success, returns a LoginNewBean, as
            // forgetPwdToLogin does.
            api.registerBinding(registerBindingReq)!!
        }catch (e:Exception){
            e.printStackTrace()
            BaseResponse<LoginNewBean>().apply {
                message = e.message
            }
        }
    }



}
