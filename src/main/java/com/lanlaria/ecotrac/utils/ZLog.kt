/*
 * Writes one Logcat line at INFO with a fixed tag unless the caller overrides either.
 */
package com.lanlaria.ecotrac.utils

import android.util.Log

object ZLog {
    @JvmStatic
    fun log(log: String, level: Int = Log.INFO,tag:String = "fkj") {
        Log.println(level, tag, log)
    }
}
