package com.oplus.smartsidebar.permanent.repository.network

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

internal class RetryInterceptor(private val maxRetries: Int) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()
        var response = chain.proceed(request)
        // counted per call so one request's retries don't use up the next one's
        var retryCount = 0
        // Any non-2xx response is retried up to maxRetries times, so at most maxRetries + 1
        // attempts. Each failed response is closed before the next attempt, and the last one is
        // returned even if it failed.
        while (!response.isSuccessful && retryCount < maxRetries) {
            retryCount++
            response.close()
            response = chain.proceed(request)
        }
        return response
    }
}
