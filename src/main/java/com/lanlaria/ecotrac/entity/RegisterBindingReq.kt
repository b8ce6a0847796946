package com.lanlaria.ecotrac.entity

/**
 * 注册携带绑定的请求
 */
data class RegisterBindingReq(
    /**
     * 用户名
     */
    val userName: String?,
    /**
     * 邮箱地址
     */
    val emailAddress: String?,
    /**
     * 电话号码
     */
    val phoneNumber: String?,
    /**
     * 短信校验码
     */
    val smsVerifyNo: String?,
    /**
     * 绑定类型
     */
    val uIdType: Int,
    /**
     * 第三方账号的id
     */
    val uID: String?,
    val platform: String?,
    val id: Int
)
