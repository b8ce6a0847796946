/*
 * Every field is a var, so instances can be changed after construction; times stay plain strings.
 */
package com.lanlaria.ecotrac.entity

data class CollectionBean(
    var url: String,
    var goodsName: String,
    var code: String,
    var note: String,
    var iconURL: String,
    var creationTime: String,
    var creatorUserId: Int,
    var lastModificationTime: String,
    var id: Int)
