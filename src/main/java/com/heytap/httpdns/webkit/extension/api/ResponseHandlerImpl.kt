/*
 * Implements ResponseHandler around HeyCenter; its only own member is a lazily read logger.
 */
package com.heytap.httpdns.webkit.extension.api

import com.heytap.nearx.taphttp.core.HeyCenter

class ResponseHandlerImpl(private val heyCenter: HeyCenter) : ResponseHandler {

    private val logger by lazy { heyCenter.logger }

    companion object {
    }
}
