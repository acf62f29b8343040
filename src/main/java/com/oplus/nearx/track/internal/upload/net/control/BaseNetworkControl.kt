/*
 * Shared URL building for track uploads: buildUrl appends trackRequest.urlParams to
 * trackRequest.url, logs the result and returns it as a URL.
 */
package com.oplus.nearx.track.internal.upload.net.control

import com.oplus.nearx.track.internal.common.content.FeatureUtil
import com.oplus.nearx.track.internal.utils.LogHolder
import java.net.URL
import tracknet.TrackRequest

abstract class BaseNetworkControl(
        private val requestTimeout: Long,
        val trackRequest: TrackRequest
) : NetworkControl {

    fun buildUrl(): URL {
        var hostUrl = trackRequest.url
        var connector = "?"
        if (hostUrl.contains("?")) {
            connector = "&"
        }
        trackRequest.urlParams.forEach { (k, v) ->
            hostUrl += "$connector$k=$v"
            connector = "&"
        }
        val url = URL(hostUrl)
        FeatureUtil.execute {
            LogHolder.logger.logDebug("TrackUpload", "sendRequest url=[$url]")
        }
        return url
    }
}
