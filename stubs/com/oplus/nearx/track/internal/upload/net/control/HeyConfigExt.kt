package com.oplus.nearx.track.internal.upload.net.control

import netsecurity.HeyConfig
import okhttp3.OkHttpClient

// Stand-in for the vendor http client's Builder.config(HeyConfig): applies the config's socket
// factory and trust manager to the builder.
fun OkHttpClient.Builder.config(heyConfig: HeyConfig): OkHttpClient.Builder {
    return sslSocketFactory(heyConfig.socketFactory, heyConfig.trustManager)
}
