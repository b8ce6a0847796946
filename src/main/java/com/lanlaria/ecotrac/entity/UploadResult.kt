package com.lanlaria.ecotrac.entity

/**
 * 上传返回的结果，包含上传状态和资源地址
 */
data class UploadResult(
    val state: String,
    val url: String
)
