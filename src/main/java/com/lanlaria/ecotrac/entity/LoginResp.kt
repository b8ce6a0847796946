package com.lanlaria.ecotrac.entity

/**
 * Success, user id and token are fixed; expiry, message and register flag can change.
 */
data class LoginResp(
    val loginSuccess: Boolean,
    val userId: String,
    val userToken: String,
    var expireInSeconds: Int,
    var msg: String,
    var needRegister: Boolean
)
