package com.lanlaria.ecotrac.entity

/**
 * 更新用户信息
 */
data class UpdateUserInfoReq(
    /**
     * 用户Id
     */
    val userId: String,
    /**
     * 要更新的信息类型
     */
    val infoType: String,
    /**
     * 信息内容
     */
    val infoValue: String?
)
