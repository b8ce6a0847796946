package com.lanlaria.ecotrac.entity

/**
 * Immutable value grouping a province name with its City list, forming a province, city and area
 * tree.
 */
data class Province(
    val name: String,
    val city: List<City>
)
