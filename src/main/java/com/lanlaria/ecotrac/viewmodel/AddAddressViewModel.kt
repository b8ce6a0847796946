/*
 * Sends a request to add a new address or update an existing one through Http.api, passing the
 * token read from SpUtils. Each call suspends and must run inside a coroutine.
 */
package com.lanlaria.ecotrac.viewmodel

import androidx.lifecycle.ViewModel

import com.lanlaria.ecotrac.entity.Address
import com.lanlaria.ecotrac.entity.AddressReq
import com.lanlaria.ecotrac.net.api.Http
import com.lanlaria.ecotrac.net.bean.BaseResponse
import com.lanlaria.ecotrac.utils.SpUtils

class AddAddressViewModel : ViewModel() {
    suspend fun addAddress(address: AddressReq): BaseResponse<Boolean> {
        return try {
            Http.api.addAddress(SpUtils.getToken(), address)
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception is caught and returned as a fresh BaseResponse that carries only its
            // message, so callers read failure from the response instead of catching.
            BaseResponse<Boolean>().apply {
                message = e.message
            }
        }
    }

    suspend fun modAddress(address: Address):BaseResponse<Boolean>{
        return try {
            Http.api.modAddress(SpUtils.getToken(), address)
        }catch (e:Exception){
            e.printStackTrace()
            BaseResponse<Boolean>().apply {
                message = e.message
            }
        }
    }
}
