/*
 * Serializable wrapper around a nullable LinkedList of city and code entries, null until assigned.
 */
package com.lanlaria.ecotrac.entity

import java.io.Serializable
import java.util.LinkedList

class PhoneCodeBean : Serializable {
    var list: LinkedList<PhoneCodeList>? = null

    class PhoneCodeList : Serializable {
        /**
         * Both fields start empty, so a new entry never holds null strings.
         */
        var city = ""
        var code = ""
    }
}
