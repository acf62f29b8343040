package interceptor

import okhttp3.Interceptor
import okhttp3.Response

// Stand-in for the track SDK's request interceptor: every upload request goes out with a
// User-Agent naming the track uploader, unless it has one already.
class RequestInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (request.header("User-Agent") != null) {
            return chain.proceed(request)
        }
        return chain.proceed(request.newBuilder().header("User-Agent", "TrackUpload").build())
    }
}
