/*
 * Pairs an integer id with a list of Address entries.
 */
package com.lanlaria.ecotrac.net.bean

import com.lanlaria.ecotrac.entity.Address

class BaseAddressBean {
    var id : Int = 0
    /**
     * Stays null until assigned; callers must check before use.
     */
    var list : MutableList<Address>? = null
}
