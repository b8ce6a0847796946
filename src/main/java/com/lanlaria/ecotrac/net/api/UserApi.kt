/*
 * Declares account endpoints as Retrofit suspend functions, each with its path taken from
 * URLConstants. Retrofit generates the implementation, and calls must run inside a coroutine. For
 * return types that are a body, a non-success HTTP status throws instead of returning. Most
 * methods return BaseResponse with a payload type, but getSysConfigs returns the raw body as a
 * String and uploadPic returns UploadImageBean. The session token travels in several ways: as the
 * query key tocken, the form field tocken, an Authorization header, or the query key tochen. Keys
 * are sent exactly as they are spelled in the annotations.
 */
package com.lanlaria.ecotrac.net.api

import com.lanlaria.ecotrac.entity.Address
import com.lanlaria.ecotrac.entity.AddressReq
import com.lanlaria.ecotrac.entity.LoginReq
import com.lanlaria.ecotrac.entity.LoginResp
import com.lanlaria.ecotrac.entity.RegisterBindingReq
import com.lanlaria.ecotrac.entity.RegisterReq
import com.lanlaria.ecotrac.entity.RegisterResp
import com.lanlaria.ecotrac.entity.ReportReq
import com.lanlaria.ecotrac.entity.UpdateUserInfoReq
import com.lanlaria.ecotrac.entity.UserInfo
import com.lanlaria.ecotrac.net.URLConstants
import com.lanlaria.ecotrac.net.base.UploadImageBean
import com.lanlaria.ecotrac.net.bean.BaseAddressBean
import com.lanlaria.ecotrac.net.bean.BaseResponse
import com.lanlaria.ecotrac.net.bean.CollectionResult
import com.lanlaria.ecotrac.net.bean.LoginNewBean

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface UserApi {

    /**
     * GET puts both values into the URL query; renaming the key tocken changes what the server
     * receives.
     */
    @GET(URLConstants.GET_USER_INFO)
    suspend fun getUserInfo(
        @Query("userId") userId: String,
        @Query("tocken") token: String
    ):
            BaseResponse<UserInfo>

    /**
     * The configured converter serializes LoginReq as the request body, which is JSON with the
     * Gson converter.
     */
    @POST(URLConstants.LOGIN)
    suspend fun login(@Body loginReq: LoginReq): BaseResponse<LoginResp>

    @FormUrlEncoded
    @POST(URLConstants.LOGIN_SMS)
    suspend fun getLoginSms(
        @Field("mobileNo") mobileNo: String,
        @Field("Type") type: String
    ): BaseResponse<String>


    @FormUrlEncoded
    @POST(URLConstants.EMAIL_SMS)
    suspend fun getEmailSms(
        @Field("email") email: String,
        @Field("Type") type: String
    ): BaseResponse<String>

    @FormUrlEncoded
    @POST(URLConstants.LOGIN_BY_PHONE)
    suspend fun loginByPhone(
        @Field("mobileNo") phoneNo: String
    ): BaseResponse<LoginResp>

    /**
     * Sends txTocken and carrier as form fields and gets back the same LoginResp as the other
     * login calls.
     */
    @FormUrlEncoded
    @POST(URLConstants.LOGIN_BY_PHONE_TENCENT)
    suspend fun loginByPhoneTencent(
        @Field("txTocken") tocken: String,
        @Field("carrier") carrier: String
    ): BaseResponse<LoginResp>

    @POST(URLConstants.REGISTER)
    suspend fun register(@Body registerReq: RegisterReq): BaseResponse<RegisterResp>

    /**
     * register yields RegisterResp, but this method and forgetPwdLogin return LoginNewBean.
     */
    @POST(URLConstants.REGISTER_BINDING)
    suspend fun registerBinding(@Body registerBindingReq: RegisterBindingReq): BaseResponse<LoginNewBean>

    @FormUrlEncoded
    @POST(URLConstants.FORGET_PWD)
    suspend fun forgetPwdLogin(
        @Field("mobileNo") phoneNo: String,
        @Field("smsVerifyNo") smsVerifyNo: String
    ): BaseResponse<LoginNewBean>

    @FormUrlEncoded
    @POST(URLConstants.IS_PHONE_EMAIL_REGISTER)
    suspend fun isRegister(
        @Field("mobileNo") phoneNo: String,
    ): BaseResponse<Boolean>

    /**
     * Paging is by offset: for page 3 with 10 items per page, pass skipCount 20 and maxResultCount
     * 10. The Authorization header is sent exactly as passed, so any scheme prefix must already be
     * part of token.
     */
    @GET(URLConstants.MY_COLLECTION)
    suspend fun getMyCollections(
        @Header("Authorization") token: String,
        @Query("SkipCount") skipCount: Int,
        @Query("MaxResultCount") maxResultCount: Int,
    ): BaseResponse<CollectionResult>

    /**
     * Returns the raw response body. A String return needs a converter that passes text through,
     * such as the scalars one built by getRetrofitStr.
     */
    @GET(URLConstants.SYS_CONFIGS)
    suspend fun getSysConfigs(
    ): String


    /**
     * A POST with no body: the goods code and the token go as the query keys Code and tochen, and
     * the token also goes as the Authorization header.
     */
    @POST(URLConstants.CANCEL_COLLECTION)
    suspend fun cancelMyCollections(
        @Header("Authorization") token: String,
        @Query("Code") goodsCode: String,
        @Query("tochen") tochen: String
    ): BaseResponse<Boolean>

    //res 是个base64字符串
    @FormUrlEncoded
    @POST(URLConstants.UPLOAD_PIC)
    suspend fun uploadPic(
        @Field("undefined") base64: String
    ): UploadImageBean

    @POST(URLConstants.REPORT)
    suspend fun report(
        @Query("tocken") tocken: String,
        @Body reportReq:ReportReq)
            : BaseResponse<Boolean>

    /**
     * Has the same query-token plus JSON-body shape as report; modAddress sends a whole Address
     * instead of an AddressReq.
     */
    @POST(URLConstants.SUBMIT_ADDRESS)
    suspend fun addAddress(
        @Query("tocken") tocken: String,
        @Body addressReq:AddressReq)
            : BaseResponse<Boolean>

    @POST(URLConstants.MOD_ADDRESS)
    suspend fun modAddress(
        @Query("tocken") tocken: String,
        @Body address:Address)
            : BaseResponse<Boolean>

    /**
     * Identifies the address by its integer Id together with userId and tocken; defaultAddress
     * below sends the same three fields.
     */
    @FormUrlEncoded
    @POST(URLConstants.DELETE_ADDRESS)
    suspend fun deleteAddress(
        @Field("userId") userId: String,
        @Field("tocken") tocken: String,
        @Field("Id") addressId: Int)
            : BaseResponse<Boolean>

    @FormUrlEncoded
    @POST(URLConstants.DEFAULT_ADDRESS)
    suspend fun defaultAddress(
        @Field("userId") userId: String,
        @Field("tocken") tocken: String,
        @Field("Id") addressId: Int)
            : BaseResponse<Boolean>

    /**
     * Posts userId and tocken and gets back a BaseAddressBean payload.
     */
    @FormUrlEncoded
    @POST(URLConstants.GET_ALL_ADDRESS)
    suspend fun getAllAddress(
        @Field("userId") userId: String,
        @Field("tocken") tocken: String)
            : BaseResponse<BaseAddressBean>

    @POST(URLConstants.SUBMIT_USER_INFO)
    suspend fun submitUserInfo(
        @Query("tocken") tocken: String,
        @Body updateUserInfoReq: UpdateUserInfoReq)
            : BaseResponse<Boolean>

    /**
     * logout and applyLogout each send a single tocken field and differ only in their path.
     */
    @FormUrlEncoded
    @POST(URLConstants.LOGOUT)
    suspend fun logout(
        @Field("tocken") tocken: String)
            : BaseResponse<Boolean>

    @FormUrlEncoded
    @POST(URLConstants.APPLY_LOGOUT)
    suspend fun applyLogout(
        @Field("tocken") tocken: String)
            : BaseResponse<Boolean>

    /**
     * zfbLoginVerify sends the key zfbId, while wxLoginVerify and qqLoginVerify send uId; each one
     * returns LoginResp.
     */
    @FormUrlEncoded
    @POST(URLConstants.ZFB_LOGIN_VERIFY)
    suspend fun zfbLoginVerify(@Field("zfbId") zfbId: String): BaseResponse<LoginResp>

    /**
     * The Kotlin parameter is named uId, but the form key is zfbId; the server receives the key,
     * not the parameter name.
     */
    @FormUrlEncoded
    @POST(URLConstants.ALIPAY_BINDING)
    suspend fun alipayBinding(
        @Field("zfbId") uId: String,
        @Field("tocken") tocken: String)
            : BaseResponse<Boolean>

    @FormUrlEncoded
    @POST(URLConstants.ALIPAY_UNBINDING)
    suspend fun alipayUnBinding(@Field("tocken") tocken: String)
            : BaseResponse<Boolean>

    @FormUrlEncoded
    @POST(URLConstants.WX_LOGIN_VERIFY)
    suspend fun wxLoginVerify(@Field("uId") uId: String): BaseResponse<LoginResp>

    @FormUrlEncoded
    @POST(URLConstants.WX_BINDING)
    suspend fun wxBinding(
        @Field("uId") uId: String,
        @Field("tocken") tocken: String)
            : BaseResponse<Boolean>

    @FormUrlEncoded
    @POST(URLConstants.WX_UNBINDING)
    suspend fun wxUnBinding(@Field("tocken") tocken: String)
            : BaseResponse<Boolean>

    /**
     * changePhone and changeEmail send the old value along with the new one, while changePwd sends
     * only the new password.
     */
    @FormUrlEncoded
    @POST(URLConstants.CHANGE_USERNAME)
    suspend fun changeUserName(
        @Field("userName") userName: String,
        @Field("tocken") tocken: String)
            : BaseResponse<Boolean>

    @FormUrlEncoded
    @POST(URLConstants.CHANGE_PHONE)
    suspend fun changePhone(
        @Field("oldMobile") oldMobile: String,
        @Field("newMobile") newMobile: String,
        @Field("tocken") tocken: String)
            : BaseResponse<Boolean>

    @FormUrlEncoded
    @POST(URLConstants.CHANGE_PWD)
    suspend fun changePwd(
        @Field("newPassword") newPwd: String,
        @Field("tocken") tocken: String)
            : BaseResponse<Boolean>

    @FormUrlEncoded
    @POST(URLConstants.CHANGE_EMAIL)
    suspend fun changeEmail(
        @Field("oldEmail") oldEmail: String,
        @Field("newEmail") newEmail: String,
        @Field("tocken") tocken: String)
            : BaseResponse<Boolean>

    /**
     * Sends the candidate name under the key input and returns a Boolean payload.
     */
    @FormUrlEncoded
    @POST(URLConstants.CHECK_USERNAME_AVAILABLE)
    suspend fun checkUsernameAvailable(
        @Field("input") input: String): BaseResponse<Boolean>

    @FormUrlEncoded
    @POST(URLConstants.QQ_LOGIN_VERIFY)
    suspend fun qqLoginVerify(@Field("uId") uId: String): BaseResponse<LoginResp>

    /**
     * Has the same two-field shape as wxBinding, with uId and tocken.
     */
    @FormUrlEncoded
    @POST(URLConstants.QQ_BINDING)
    suspend fun qqBinding(
            @Field("uId") uId: String,
            @Field("tocken") tocken: String)
                : BaseResponse<Boolean>

    @FormUrlEncoded
    @POST(URLConstants.QQ_UNBINDING)
    suspend fun qqUnBinding(@Field("tocken") tocken: String)
                : BaseResponse<Boolean>

}
