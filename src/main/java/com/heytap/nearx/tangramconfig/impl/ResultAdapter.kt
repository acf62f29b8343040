/*
 * Turns a provider's raw result list into what the caller asked for, either the whole list or just
 * its first element. When the list is null or empty, it falls back to the data carried in the
 * query params. A single shared instance is handed out by the factory.
 */
package com.heytap.nearx.tangramconfig.impl

import com.heytap.nearx.tangramconfig.bean.QueryParams

interface ResultAdapter {
    fun <ResultT, ReturnT> adaptResult(
        queryParams: QueryParams,
        result: List<ResultT>?
    ): ReturnT?

    companion object AdapterFactory {

        private val ADAPTER = object : ResultAdapter {
            override fun <ResultT, ReturnT> adaptResult(
                queryParams: QueryParams,
                result: List<ResultT>?
            ): ReturnT? {
                var finalResult = result
                // Empty or null results fall back to queryParams.data: a list is used as is, any
                // other object is wrapped in a one-item list, and null stays null.
                if (finalResult == null || finalResult.isEmpty()) {
                    finalResult = toList(queryParams.data) as List<ResultT>?
                }
                // With returnType List the whole list is returned. Otherwise the first element, or
                // null, is returned: with data "x", an empty result and returnType String, the
                // answer is "x".
                return if (queryParams.returnType == List::class.java) {
                    finalResult as ReturnT
                } else {
                    if (finalResult == null || finalResult.isEmpty()) null else finalResult[0] as ReturnT
                }
            }

            private fun toList(element: Any?): List<*>? {
                if (element != null) {
                    return if (element is List<*>) element else listOf<Any>(element)
                }
                return null
            }
        }

        fun getAdapter(): ResultAdapter {
            return ADAPTER
        }
    }
}
