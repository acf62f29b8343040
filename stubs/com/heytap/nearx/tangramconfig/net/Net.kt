// Stand-in for the config SDK's http layer: a request (url, form params, headers, timeouts), the
// client interface with its default OkHttp client, and the network switch callback. The answer is
// CloudResponse.
package com.heytap.nearx.tangramconfig.net

import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit

class CloudRequest(
    val url: String,
    val params: Map<String, String>,
    val headers: Map<String, String>,
    val connectTimeout: Int,
    val readTimeout: Int,
    val writeTimeout: Int
) {
    class Builder {
        private var url = ""
        private val params = LinkedHashMap<String, String>()
        private val headers = LinkedHashMap<String, String>()
        private var connect = 10_000
        private var read = 10_000
        private var write = -1

        fun setUrl(url: String) = apply { this.url = url }
        fun url(url: String) = apply { this.url = url }
        fun addParam(key: String, value: String) = apply { params[key] = value }
        fun addHeader(key: String, value: String) = apply { headers[key] = value }
        fun setTimeout(connectTimeout: Int, readTimeout: Int, writeTimeout: Int) = timeout(connectTimeout, readTimeout, writeTimeout)
        fun timeout(connectTimeout: Int, readTimeout: Int, writeTimeout: Int) = apply {
            connect = connectTimeout
            read = readTimeout
            write = writeTimeout
        }
        fun build() = CloudRequest(url, params, headers, connect, read, write)
    }
}

interface ICloudHttpClient {
    fun execute(request: CloudRequest): CloudResponse

    fun sendRequest(request: CloudRequest): CloudResponse = execute(request)

    companion object {
        /** An OkHttp client: a POST of the form params when there are any, else a GET. */
        fun defaultClient(): ICloudHttpClient = object : ICloudHttpClient {
            override fun execute(request: CloudRequest): CloudResponse {
                val client = OkHttpClient.Builder()
                    .connectTimeout(request.connectTimeout.toLong(), TimeUnit.MILLISECONDS)
                    .readTimeout(request.readTimeout.toLong(), TimeUnit.MILLISECONDS)
                    .build()
                val builder = Request.Builder().url(request.url)
                request.headers.filterKeys { it != "Content-Encoding" }.forEach { (k, v) -> builder.addHeader(k, v) }
                if (request.params.isNotEmpty()) {
                    val form = FormBody.Builder()
                    request.params.forEach { (k, v) -> form.add(k, v) }
                    builder.post(form.build())
                }
                client.newCall(builder.build()).execute().use { response ->
                    return CloudResponse(
                        response.code, response.message,
                        response.headers.names().associateWith { response.header(it) ?: "" },
                        response.body?.bytes()
                    )
                }
            }
        }
    }
}

interface NetworkCallback {
    fun isNetworkAllowed(): Boolean
}
