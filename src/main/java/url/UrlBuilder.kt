/*
 * Builds a URL by appending query parameters, sorted by key with values UTF-8 encoded, to a base
 * URL. addParam collects the parameters in call order, and build sorts that list in place before
 * joining the pairs with ampersands. A builder with no parameters returns the base URL unchanged.
 */
package url

import android.util.Pair

import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Comparator

class UrlBuilder(mUrl: String) {
    private val baseUrl = mUrl
    private val params = ArrayList<Pair<String, String>>()

    fun addParam(key: String?, value: String): UrlBuilder {
        // Null or empty keys are dropped without notice, and duplicate keys are all kept.
        key?.takeIf { it.isNotEmpty() }?.let {
            params.add(Pair(it, value))
        }
        return this
    }

    fun build(): String {
        if (params.isEmpty()) {
            return baseUrl
        }
        // The sort is stable, so duplicate keys keep their insertion order, while different keys
        // come out in string order.
        params.sortWith(keyComparator)
        val apiParams = StringBuilder()
        try {
            params.forEach { pair ->
                if (apiParams.isNotEmpty()) apiParams.append("&")
                val value = pair.second
                // Only values are encoded and keys are written as given. An empty value still
                // writes key=, so a mapped to empty and b mapped to x gives a=&b=x.
                if (value != null && value.isNotEmpty()) {
                    apiParams.append(pair.first)
                    apiParams.append("=")
                    apiParams.append(URLEncoder.encode(pair.second, "UTF-8"))
                } else {
                    apiParams.append(pair.first)
                    apiParams.append("=")
                }
            }
        } catch (e: UnsupportedEncodingException) {
            throw IllegalArgumentException(e.message)
        }
        return buildUrl(baseUrl, apiParams.toString())
    }

    private object PairKeyComparator : Comparator<Pair<String, String>> {
        override fun compare(o1: Pair<String, String>?, o2: Pair<String, String>?): Int {
            val key1 = o1!!.first
            val key2 = o2!!.first
            return key1.compareTo(key2)
        }

    }

    companion object {
        private val keyComparator = PairKeyComparator

        fun create(url: String): UrlBuilder {
            return UrlBuilder(url)
        }

        private fun buildUrl(url: String, queryString: String): String {
            // Extends an existing query with & unless the base already ends in &, and otherwise
            // starts a new query with ?; base u?x=1 with a=2 gives u?x=1&a=2.
            return if (url.contains("?")) {
                if (url.endsWith("&")) "$url$queryString"
                else "$url&$queryString"
            } else "$url?$queryString"
        }
    }
}
