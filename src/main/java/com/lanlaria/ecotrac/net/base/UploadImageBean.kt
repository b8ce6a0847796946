/*
 * Data class of four strings (original, title, url, state) with value-based equality.
 */
package com.lanlaria.ecotrac.net.base

data class UploadImageBean(
    var original: String,
    var title: String,
    var url: String,
    var state: String
)
