/*
 * Deletes an address, or marks one as the default, by passing the caller's user id, token and
 * address id to Http.api from a coroutine.
 */
package com.lanlaria.ecotrac.viewmodel

import androidx.lifecycle.ViewModel

import com.lanlaria.ecotrac.net.api.Http
import com.lanlaria.ecotrac.net.bean.BaseResponse

class AddressViewModel : ViewModel() {

    suspend fun deleteAddress(
        userId: String,
        tocken: String,
        id: Int
    ): BaseResponse<Boolean> {
        return try {
            Http.api.deleteAddress(userId, tocken, id)
        } catch (e: Exception) {
            e.printStackTrace()
            // On any exception the caller gets a new BaseResponse whose message holds the
            // exception text and nothing else set here.
            BaseResponse<Boolean>().apply {
                message = e.message
            }
        }
    }

    /**
     * Takes the same arguments as deleteAddress and fails the same way, returning a response that
     * carries only the error message.
     */
    suspend fun defaultAddress(
        userId: String, tocken: String, id:Int
    ): BaseResponse<Boolean> {
        return try {
            Http.api.defaultAddress(userId, tocken, id)
        } catch (e: Exception) {
            e.printStackTrace()
            BaseResponse<Boolean>().apply {
                message = e.message
            }
        }
    }


}
