/*
 * Address record passed between Android components as a Parcel. The Parcel constructor must read
 * fields in exactly the order writeToParcel writes them: one Int, nine Strings, then an Int flag.
 * A mismatch would shift every later value.
 */
package com.lanlaria.ecotrac.entity

import android.os.Parcel
import android.os.Parcelable

data class Address(
    var id: Int = 0,
    var userId: String = "",
    var phone: String = "",
    var name: String = "",
    var provice: String = "", //getProvice
    var city: String = "", //getCity
    var area: String = "", //getArea
    var county: String = "", //getCounty
    var addressDetail: String = "", //getAddressDetail
    var addresslabel: String = "", //getAddresslabel
    var isDefault: Boolean = false, //isDefault
) : Parcelable {
    /**
     * Each readString is asserted non-null. This holds because every field is a non-null String
     * when written.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt() != 0
    ) {
    }


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(userId)
        parcel.writeString(phone)
        parcel.writeString(name)
        parcel.writeString(provice)
        parcel.writeString(city)
        parcel.writeString(area)
        parcel.writeString(county)
        parcel.writeString(addressDetail)
        parcel.writeString(addresslabel)
        // Boolean stored as an Int. true writes 1 and reads back as 1 != 0 = true.
        parcel.writeInt(if (isDefault) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this creator by the name CREATOR to rebuild Address values from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<Address> {
        override fun createFromParcel(parcel: Parcel): Address {
            return Address(parcel)
        }

        override fun newArray(size: Int): Array<Address?> {
            return arrayOfNulls(size)
        }
    }


}
