/*
 * Exposes a response header map as a name-to-value function.
 */
package com.heytap.httpdns.webkit.extension.api

private class ResponseHeaderLookup(
        private val url: String,
        private val rspHeader: Map<String, String>
) : (String) -> String? {

    override fun invoke(headerName: String): String? {
        // Matching is case-sensitive; missing names yield null.
        return rspHeader[headerName]
    }

}
