/*
 * Generic event holding an integer type and an optional payload of type T; JvmField exposes both
 * as plain Java fields.
 */
package com.lanlaria.ecotrac.net.bean

class EventSub<T> {
    /**
     * Defaults to 0, which matches none of the codes below.
     */
    @JvmField
    var type = 0

    companion object {
        const val EVENT_TYPE_LOGIN = 0x01
        const val EVENT_TYPE_ACCOUNT_CHANGED = 0x02
        const val EVENT_TYPE_LOGOUT = 0x03
        const val EVENT_TYPE_WX_AUTH_CODE = 0x04
        const val EVENT_TYPE_QQ_OPENID = 0x05
        const val EVENT_TYPE_LOCAL_NFC_RESULT = 0x06
        const val EVENT_TYPE_ALVALIN_VERIFY_RESULT = 0x07
    }

    /**
     * Stays null unless a sender sets it.
     */
    @JvmField
    var data: T? = null
}
