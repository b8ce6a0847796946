/*
 * Holds a login outcome: success flag, user id, token, expiry seconds, message, register flag.
 */
package com.lanlaria.ecotrac.net.bean

data class LoginNewBean(
    var loginSuccess: Boolean,
    var userId: String,
    var userToken: String,
    var expireInSeconds: Int,
    var msg: String,
    var needRegister: String
)
