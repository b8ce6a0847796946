package com.lanlaria.ecotrac.net.bean

import com.lanlaria.ecotrac.entity.CollectionBean

/**
 * One page of the user's favourites: items of this page, totalCount of all of them.
 */
data class CollectionResult(
    var items: MutableList<CollectionBean>?,
    var totalCount: Int
)
