/*
 * Immutable request body with the same fields as Address except id. Here isDefault comes before
 * addresslabel, and every value defaults to empty or false.
 */
package com.lanlaria.ecotrac.entity

data class AddressReq(
    val userId: String = "",
    val phone: String = "",
    val name: String = "",
    val provice: String = "", //getProvice
    val city: String = "", //getCity
    val area: String = "", //getArea
    val county: String = "", //getCounty
    val addressDetail: String = "", //getAddressDetail
    val isDefault: Boolean = false, //isDefault
    val addresslabel: String = "", //getAddresslabel
)
