package com.lanlaria.ecotrac.net

import retrofit2.CallAdapter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * Every UserApi method is a suspend function, which Retrofit adapts by itself; this factory adapts
 * nothing else, so it hands every return type back to Retrofit's built-in adapters.
 */
class CoroutineCallAdapterFactory : CallAdapter.Factory() {
    override fun get(
        returnType: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): CallAdapter<*, *>? = null
}
