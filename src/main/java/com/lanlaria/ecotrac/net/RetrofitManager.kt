/*
 * Builds one shared OkHttpClient and two lazily created Retrofit instances that share the same
 * client and base host. The two instances differ only in their body converter: Gson for JSON
 * objects, and scalars for plain strings. The client's interceptors run in order: the first
 * rebuilds each request, and the second logs the traffic through ZLog. The object's init block and
 * both getters read EcotracApp.instance, so the application object must exist before this object
 * is first touched.
 */
package com.lanlaria.ecotrac.net

import android.content.pm.ApplicationInfo

import com.lanlaria.ecotrac.R
import com.lanlaria.ecotrac.app.EcotracApp
import com.lanlaria.ecotrac.utils.ZLog

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * Retrofit
 */
object RetrofitManager {

    /**
     * Both Retrofit instances share this client, so its interceptors and logging apply to every
     * request either instance makes.
     */
    private val okHttpClient: OkHttpClient

    init {
        okHttpClient = OkHttpClient.Builder()
            .addInterceptor(object : Interceptor {
                // Rebuilds each outgoing request with its own method and body before passing it
                // down the chain; newBuilder carries the URL and headers over unchanged.
                override fun intercept(chain: Interceptor.Chain): Response {
                    val request: Request = chain.request()
                    return chain.proceed(
                        request.newBuilder()
                            .method(request.method, request.body)
                            .build()
                    )
                }
            })
            .addInterceptor(HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
                override fun log(message: String) {
                    ZLog.log(message)
                }
            }).apply {
                // Reads FLAG_DEBUGGABLE from the running app. Debuggable builds log full headers
                // and bodies through ZLog, and other builds log nothing.
                val debuggable =
                    (EcotracApp.instance.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
                level = (
                    if (debuggable) HttpLoggingInterceptor.Level.BODY
                    else HttpLoggingInterceptor.Level.NONE
                )
            })
            .build()
    }

    private var retrofitCache: Retrofit? = null
    private var retrofitStrCache: Retrofit? = null


    /**
     * Built on the first call and reused afterwards; both getters lock on the same Retrofit class
     * object while building.
     */
    fun getRetrofit(): Retrofit {
        if (retrofitCache == null) {
            synchronized(Retrofit::class.java) {
                retrofitCache = Retrofit.Builder()
                    .client(okHttpClient)
                    .baseUrl(EcotracApp.instance.getString(R.string.api_host_release))
                    .addCallAdapterFactory(CoroutineCallAdapterFactory())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
            }
        }
        return retrofitCache!!
    }

    /**
     * Uses the same client and host, but the scalars converter passes String bodies through
     * unparsed, for endpoints declared to return String.
     */
    fun getRetrofitStr(): Retrofit {
        if (retrofitStrCache == null) {
            synchronized(Retrofit::class.java) {
                retrofitStrCache = Retrofit.Builder()
                    .client(okHttpClient)
                    .baseUrl(EcotracApp.instance.getString(R.string.api_host_release))
                    .addCallAdapterFactory(CoroutineCallAdapterFactory())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build()
            }
        }
        return retrofitStrCache!!
    }

}
