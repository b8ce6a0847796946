/*
 * Holds one user's profile, credentials and per-platform binding flags as a mutable serializable
 * record, with every field defaulting to an empty string, zero or false.
 */
package com.lanlaria.ecotrac.entity

import java.io.Serializable

/**
 * Since every parameter has a default, UserInfo() builds an empty record, and equals, hashCode and
 * copy() compare or copy all listed properties.
 */
data class UserInfo(
    var userId: String = "",
    var avatar: String = "",
    var nickname: String = "",
    var inCome: String = "",
    var level_InCome: String = "",
    var height: Int = 0,
    var weight: Int = 0,
    var sex: String = "",
    var birthday:String= "",
    var selfIntroduction: String = "",
    var address: String = "",
    var addressId: String = "",
    var isWxBinging: Boolean = false,
    var isZfbBinging: Boolean = false,
    var isFbBinging: Boolean = false,
    var isGoBinging: Boolean = false,
    var isTwBinging: Boolean = false,
    var isQQBinging: Boolean = false,
    var isPgBinging: Boolean = false,
    var isLinkInBinging: Boolean = false,
    var userName: String = "",
    var password:String="",
    var email:String="",
    var phone:String=""
) :
    Serializable
