package com.lanlaria.ecotrac.entity

data class LocalNfcREsult(@JvmField var id: String, @JvmField var result: List<String>?)
