/*
 * Builds OkHttp clients and Retrofit instances. Each client has 5-second connect, read and write
 * timeouts and accepts modern TLS, compatible TLS and cleartext connections. Every createRetrofit
 * call builds a fresh client around the given header interceptor.
 */
package com.oplus.smartsidebar.permanent.repository.network

import com.coloros.calvovo.utils.DebugLog
import converter.ConverterFactories
import java.util.concurrent.TimeUnit
import okhttp3.ConnectionSpec
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory

object NetworkModule {
    fun createHttpClient(header: Interceptor): OkHttpClient {
        val builder = OkHttpClient.Builder()
                .addInterceptor(header)
                .connectionSpecs(listOf(ConnectionSpec.MODERN_TLS, ConnectionSpec.COMPATIBLE_TLS, ConnectionSpec.CLEARTEXT))
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .addInterceptor(RetryInterceptor(3))
        // Added after RetryInterceptor, so it sits inside it in the chain and logs each retry
        // attempt, not only the first request.
        if (DebugLog.isDebuggable()) {
            builder.addInterceptor(LoggerInterceptor())
        }
        return builder.build()
    }


    fun createRetrofit(baseUrl: String, header: Interceptor): Retrofit {
        return Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(createHttpClient(header))
                .addConverterFactory(ConverterFactories.create())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create()).build()
    }
}
