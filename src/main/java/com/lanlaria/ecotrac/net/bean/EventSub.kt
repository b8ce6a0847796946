package com.lanlaria.ecotrac.net.bean

/**
 * type defaults to 0, which matches none of the EVENT_TYPE constants.
 */
class EventSub<T> {
    /**
     * Exposed to Java as a plain field, without getter or setter.
     */
    @JvmField
    var type = 0

    companion object {
        const val EVENT_TYPE_01 = 0x01
        const val EVENT_TYPE_02 = 0x02
        const val EVENT_TYPE_03 = 0x03
        const val EVENT_TYPE_04 = 0x04
        const val EVENT_TYPE_05 = 0x05
        const val EVENT_TYPE_06 = 0x06
        const val EVENT_TYPE_07 = 0x07
    }

    @JvmField
    var data: T? = null
}
