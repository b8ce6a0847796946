package com.lanlaria.ecotrac.entity

/**
 * Immutable value carrying a user name and password as plain strings.
 */
data class LoginReq(val userName: String, val password: String)
