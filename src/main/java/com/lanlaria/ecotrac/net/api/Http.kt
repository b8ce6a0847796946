/*
 * Two lazily created UserApi proxies, one from each Retrofit that RetrofitManager supplies.
 */
package com.lanlaria.ecotrac.net.api

import com.lanlaria.ecotrac.net.RetrofitManager

object Http {
    val api: UserApi by lazy { RetrofitManager.getRetrofit().create(UserApi::class.java) }
    val apiStr: UserApi by lazy { RetrofitManager.getRetrofitStr().create(UserApi::class.java) }
}
