/*
 * Holds one fixed registration key string and returns it unchanged whenever registerKey is called.
 */
package com.example.dss

class DSManger {
    private val key: String =
        "YOUR_TALBEMEX_REGISTRATION_KEY"

    fun registerKey(): String {
        return key
    }
}
