package com.lanlaria.ecotrac.entity

/**
 * 注册返回
 */
data class RegisterResp(
    /**
     * 能否登录
     */
    val canLogin: Boolean,
    /**
     * 返回信息
     */
    val msg: String?
)
