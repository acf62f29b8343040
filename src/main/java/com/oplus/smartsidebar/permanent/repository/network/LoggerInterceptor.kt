/*
 * An OkHttp interceptor that times the rest of the chain around one request, writes one debug line
 * per reply and passes the reply on unchanged.
 */
package com.oplus.smartsidebar.permanent.repository.network

import com.coloros.calvovo.utils.DebugLog
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Logs each request's method and path and the reply's code and time; the host is logged encoded.
 */
class LoggerInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val start = System.nanoTime()
        // If proceed throws, the exception leaves this method and no line is logged.
        val response = chain.proceed(request)
        // Nanoseconds become whole milliseconds by integer division: 12_700_000 ns logs as 12ms.
        val ms = (System.nanoTime() - start) / 1_000_000
        // Only the host passes through DebugLog.encode. The path is logged as sent, and the query
        // string is left out because encodedPath does not include it.
        DebugLog.d("LoggerInterceptor", "${request.method} ${DebugLog.encode(request.url.host)}${request.url.encodedPath} -> ${response.code} ${ms}ms")
        return response
    }
}
