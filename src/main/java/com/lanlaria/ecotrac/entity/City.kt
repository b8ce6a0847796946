/*
 * Immutable value pairing a city name with a list of area strings.
 */
package com.lanlaria.ecotrac.entity

data class City(
    val name: String,
    val area: List<String>
)
