/*
 * Holds server endpoint paths as compile-time constants, which the Retrofit annotations in UserApi
 * require as arguments. Each path starts with a slash, so Retrofit resolves it against the root of
 * the base URL set in RetrofitManager and drops any path that base URL has. Most paths sit under
 * /api/services/app/UserInfoService; the rest fall under UserStoresService, Helper, Configuration
 * or TokenAuth.
 */
package com.lanlaria.ecotrac.net

object URLConstants {

    const val LOGIN = "/api/services/app/UserInfoService/loginVerify"
    const val LOGIN_BY_PHONE = "/api/services/app/UserInfoService/LoginByPhone"
    const val LOGIN_BY_PHONE_TENCENT = "/api/services/app/UserInfoService/LoginByTX"
    const val CHECK_USERNAME_AVAILABLE =
        "/api/services/app/UserInfoService/IsUserNameAvailable"
    /**
     * This is not the path behind UserApi.isRegister; that method posts to IS_PHONE_EMAIL_REGISTER
     * instead.
     */
    const val IS_REGISTER =
        "/api/TokenAuth/isRegister"
    const val SYS_CONFIGS = "/api/services/app/Configuration/GetSettings"
    /**
     * LOGIN_SMS and EMAIL_SMS both take a Type form field alongside the phone number or the email
     * address.
     */
    const val LOGIN_SMS =
        "/api/services/app/UserInfoService/sendSms"
    const val REGISTER =
        "/api/services/app/UserInfoService/Register"
    const val REGISTER_BINDING =
        "/api/services/app/UserInfoService/RegisterBind"
    const val FORGET_PWD =
        "/api/services/app/UserInfoService/ForgetPasswordLoginByPhone"

    const val IS_PHONE_EMAIL_REGISTER =
        "/api/services/app/UserInfoService/isAvailableRegister"

    const val EMAIL_SMS =
        "/api/services/app/UserInfoService/sendEmail"


    //********************************我的收藏列表****************************
    const val MY_COLLECTION =
        "/api/services/app/UserStoresService/GetAll"

    //********************************取消收藏****************************
    const val CANCEL_COLLECTION =
        "/api/services/app/UserStoresService/CancerCollect"


    //********************************上传图片****************************
    const val UPLOAD_PIC =
        "/api/services/app/Helper/FileSaveFromString"

    const val REPORT =
        "/api/services/app/UserInfoService/CreateReport"

    /**
     * Adding an address takes an AddressReq body and modifying one takes a full Address. Deleting
     * an address or making it the default sends only its integer Id as a form field.
     */
    const val SUBMIT_ADDRESS =
        "/api/services/app/UserInfoService/SubmitAddress"

    const val MOD_ADDRESS =
        "/api/services/app/UserInfoService/ModAddress"

    const val DELETE_ADDRESS =
        "/api/services/app/UserInfoService/AddressDel"

    const val DEFAULT_ADDRESS =
        "/api/services/app/UserInfoService/AddressDef"

    const val GET_ALL_ADDRESS =
        "/api/services/app/UserInfoService/AddressDtoLists"
    //********************************OSS上传图片****************************
    const val UPLOAD_PIC_OSS =
        "/api/services/app/Helper/ImageSaveAliOSS"

    /**
     * Requested by GET, with userId and tocken as query parameters.
     */
    const val GET_USER_INFO =
        "/api/services/app/UserInfoService/GetUserInfo"

    const val SUBMIT_USER_INFO =
        "/api/services/app/UserInfoService/SubmitUserInfo"

    /**
     * Sent by applyLogout, while LOGOUT below is sent by logout; both take only a tocken form
     * field.
     */
    const val APPLY_LOGOUT =
        "/api/services/app/UserInfoService/DeActivate"

    /**
     * The verify paths here and for wx and QQ each take one identifier form field and return
     * LoginResp; the zfb one uses the key zfbId, and the others use uId.
     */
    const val ZFB_LOGIN_VERIFY  =
        "/api/services/app/UserInfoService/zfbLogin"

    /**
     * Binding paths pair an identifier with tocken, and unbinding paths take tocken alone.
     */
    const val ALIPAY_BINDING = "/api/services/app/UserInfoService/zfbBinding"

    const val ALIPAY_UNBINDING = "/api/services/app/UserInfoService/zfbUnBinding"

    const val WX_LOGIN_VERIFY  =
        "/api/services/app/UserInfoService/wxLogin"

    /**
     * The change paths for name, password, phone and email each send tocken as a form field; phone
     * and email also send the old value along with the new one.
     */
    const val CHANGE_USERNAME =
        "/api/services/app/UserInfoService/ChangeUserName"

    const val CHANGE_PWD =
        "/api/services/app/UserInfoService/ChangePassWord"

    const val CHANGE_PHONE =
        "/api/services/app/UserInfoService/ChangeMobile"

    const val CHANGE_EMAIL =
        "/api/services/app/UserInfoService/ChangeEmail"

    const val WX_BINDING =
        "/api/services/app/UserInfoService/wxBinding"

    const val WX_UNBINDING =
        "/api/services/app/UserInfoService/wxUnBinding"

    const val QQ_LOGIN_VERIFY  =
        "/api/services/app/UserInfoService/QQLogin"

    const val QQ_BINDING  =
        "/api/services/app/UserInfoService/QQBinding"

    const val QQ_UNBINDING  =
        "/api/services/app/UserInfoService/QQUnBinding"

    const val LOGOUT =
        "/api/services/app/UserInfoService/LoginOut"
}
