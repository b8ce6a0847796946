package com.lanlaria.ecotrac.entity

/**
 * 注册请求
 */
data class RegisterReq(
    val userName: String,
    val emailAddress: String?,
    val phoneNumber: String?,
    val smsVerifyNo: String,
    val password: String
)
