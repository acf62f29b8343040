/*
 * Sends a TrackRequest through one OkHttpClient shared by every instance and turns the outcome
 * into a TrackResponse. The client is built once in the companion. Snake SSL support is added only
 * when SnakeHost resolves. TLS setup comes from HeyConfig or, if that throws, from
 * HttpConfigHelper's trust manager, and all timeouts are 10 seconds. Each instance keeps its own
 * Request.Builder, which sendRequest fills via addHeaders, the built URL and the method. It then
 * executes the call synchronously and maps any Exception to a code-400 response instead of
 * throwing.
 */
package com.oplus.nearx.track.internal.upload.net.control

import android.content.Context
import android.net.SSLSessionCache
import com.heytap.taphttp.env.SnakeHost
import com.oplus.nearx.track.internal.common.content.FeatureUtil
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.utils.LogHolder
import interceptor.RequestInterceptor
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import netsecurity.HttpConfigHelper
import netsecurity.SnakeSslSupport
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import tracknet.TrackRequest
import tracknet.TrackResponse

class OkHttpClientNetworkControl(requestTimeout: Long, trackRequest: TrackRequest) : BaseNetworkControl(requestTimeout, trackRequest) {
    private val headerBuilder: Request.Builder

    companion object {

        //是否开启 SSL 加密
        private var sslEnabled = false

        private var hostRlsAvailable = false

        /**
         * A getter, so each read creates a new SSLSessionCache in the app's private track_sslcache
         * directory; any failure yields null.
         */
        private val createSessionCache: SSLSessionCache?
            get() {
                return try {
                    SSLSessionCache(GlobalConfigHelper.getContext().getDir("track_sslcache", Context.MODE_PRIVATE))
                } catch (e: Throwable) {
                    null
                }
            }

        //开启 SSL 加密
        init {
            sslEnabled = true
        }

        init {
            // Reading SnakeHost.HOST_RLS throws if that class is absent at runtime; catching
            // Throwable turns this into false.
            hostRlsAvailable = try {
                SnakeHost.HOST_RLS
                true
            } catch (e: Throwable) {
                false
            }
        }

        /**
         * Companion initializers run in textual order, so both flags above are already set when
         * this client is built.
         */
        private val httpClient: OkHttpClient = run {
            val builder = OkHttpClient.Builder()
            //开启 SSL and Snake 支持
            if (sslEnabled && hostRlsAvailable) {
                builder.addNetworkInterceptor(SnakeSslSupport())
            }

            ///////////////////////////////////////////////////////////////////////////
            // 配置自定义证书
            ///////////////////////////////////////////////////////////////////////////
            // 优先使用 HeyConfig 的配置, 抛出异常则 falls back
            try {
                builder.config(HttpConfigHelper.createHeyConfig(GlobalConfigHelper.getContext()))
            } catch (throwable: Throwable) {
                //HeyConfig 配置失败(异常)
                LogHolder.logger.logWarn("OkHttpClientNetwork", "HeyConfig exception", throwable)
                val trustManager = HttpConfigHelper.getTrustManager()
                val socketFactory = if (trustManager != null) {
                    HttpConfigHelper.createSslSocketFactory(trustManager, createSessionCache)
                } else null

                val sslContext: SSLContext? = SSLContext.getInstance("TLS")
                sslContext?.init(null, null, null)

                // The custom socket factory is used when it was made, else the default-initialized
                // TLS context's factory; with no trust manager the builder keeps OkHttp's default
                // SSL setup.
                if (trustManager != null) {
                    val sslSocketFactory = socketFactory ?: sslContext?.socketFactory
                    if (sslSocketFactory != null) {
                        builder.sslSocketFactory(sslSocketFactory, trustManager)
                    }
                }
            }

            builder.writeTimeout(10 * 1000L, TimeUnit.MILLISECONDS)
                    .readTimeout(10 * 1000L, TimeUnit.MILLISECONDS)
                    .connectTimeout(10 * 1000L, TimeUnit.MILLISECONDS)
                    .addInterceptor(RequestInterceptor())
                    .build()
        }
    }

    init {
        headerBuilder = Request.Builder()
    }

    override fun sendRequest(): TrackResponse {
        var code = 0
        var desc: String? = ""
        var errorText: String?
        var token: ByteArray? = null
        var tokenSize = 0L
        var headers: Map<String, String>? = mapOf()
        try {
            val requestUrl = buildUrl()
            FeatureUtil.execute {
                LogHolder.logger.logDebug(
                        "RequestNet_OKHttp",
                        "requestUrl=[$requestUrl]"
                )
            }
            addHeaders()
            val request = if (trackRequest.method == "POST") {
                //POST 请求方式
                val requestBuilder = headerBuilder
                        .url(requestUrl)
                // A POST without a body never calls post(), so OkHttp sends it as a GET.
                trackRequest.body?.apply {
                    requestBuilder.post(RequestBody.create(null, this))
                }
                requestBuilder.build()
            } else {
                // 默认 GET 请求方式
                headerBuilder
                        //get() GET请求
                        .url(requestUrl)
                        .get()
                        .build()
            }
            //execute()会触发http请求
            val response = httpClient.newCall(request).execute()
            val result = response.body?.bytes()
            if (result != null) {
                token = result
            }
            // contentLength() is the declared length, -1 when the server gives none, not the size
            // of the bytes read above.
            tokenSize = response.body?.contentLength() ?: 0L
            desc = response.message
            code = response.code
            // Empty header lists are dropped and repeated values joined with ", ", e.g. two
            // Set-Cookie values a and b become "a, b".
            headers = response.headers.toMultimap()
                    .filterValues { it?.isNotEmpty() == true }
                    .entries
                    .associate { it.key to it.value.joinToString() }
        } catch (e: Exception) {
            FeatureUtil.execute {
                LogHolder.logger.logError(
                        "OkHttpClientNetwork",
                        "Request error $e, url = ${trackRequest.url}"
                )
            }
            errorText = e.message
            if (errorText == null) {
                errorText = ""
            }
            // Any Exception, including a malformed URL from buildUrl or an I/O failure, gives code
            // 400 with the message (or "") as desc and an empty body; headers stay the initial
            // empty map because they are assigned last.
            code = 400
            desc = errorText
            token = ByteArray(0)
            tokenSize = 0L
        }
        return TrackResponse(code, desc!!, headers ?: mapOf(), token ?: ByteArray(0), tokenSize, trackRequest.extras)
    }

    fun addHeaders() {
        for ((key, value) in trackRequest.headers) {
            headerBuilder.addHeader(key, value)
        }
        // sign is always added, with an empty value when the request has none.
        headerBuilder.addHeader("sign", trackRequest.sign ?: "")
    }
}
