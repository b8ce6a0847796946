/*
 * Pairs a string id with a nullable list of string results.
 */
package com.lanlaria.ecotrac.entity

data class LocalNfcResult(@JvmField var id: String, @JvmField var result: List<String>?)
