package netsecurity

import okhttp3.Interceptor
import okhttp3.Response

// Stand-in for the vendor http library's TLS support hook: only secure requests are let through
// it; a plain-http request is refused.
class SnakeSslSupport : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        check(request.isHttps) { "plain http refused: ${request.url}" }
        return chain.proceed(request)
    }
}
