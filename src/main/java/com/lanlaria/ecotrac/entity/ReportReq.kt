package com.lanlaria.ecotrac.entity

/**
 * 报告提交
 *
 * @property adviceNote 用户填写的备注
 * @property photoURLS 图片url列表
 */
data class ReportReq(
    var adviceNote: String,
    var isReport: Boolean,
    var photoURLS: List<String>
)
