/*
 * Builds call adapters for queries whose entity is AreaHostData, either returned directly or
 * wrapped in Observable, and adjusts their results before the base adapter shapes them.
 * FACTORY.get inspects the method's return type and creates an adapter only for those two shapes.
 * adaptResult then walks the queried entries and calls spliceAreaHost for entries without an area
 * host, or when nothing matched. spliceAreaHost needs network, a URL-like areaHost query parameter
 * and a successful DNS lookup of the spliced host; otherwise it yields no entry.
 */
package com.heytap.nearx.tangramconfig.impl

import adapter.CallAdapter
import android.net.Uri
import com.heytap.nearx.tangramconfig.AreaHostData
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.bean.QueryParams
import com.heytap.nearx.tangramconfig.observable.Observable
import com.heytap.nearx.tangramconfig.util.ContextUtils
import java.lang.annotation.Annotation
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.net.InetAddress
import kotlin.text.Regex

/**
 * Adapter for area host entities: when a queried entry has no area host, one is spliced by
 * appending the lowercase country code to the first label of the requested host, and it is
 * only used when the spliced domain resolves.
 */
internal class AreaHostAdapter<T : Any, R>(
    cloudConfig: TangramConfigCtrl,
    returnType: Type,
    entityType: Type,
    isObservable: Boolean
) : DefaultAdapterFactories<T, R>(cloudConfig, returnType, entityType, isObservable) {

    companion object {

        val FACTORY = object : CallAdapter.CallAdapterFactory() {
            override fun get(
                returnType: Type,
                annotations: Array<out Annotation>,
                cloudConfig: TangramConfigCtrl
            ): CallAdapter<*, *>? {
                // A List return type is unwrapped to its element class, so both AreaHostData and
                // List<AreaHostData> select the non-observable adapter; any other
                // non-parameterized type gets null.
                val rawReturnType = ContextUtils.getRawType(returnType)
                val entityType = getEntityType(returnType, rawReturnType)

                if (entityType == AreaHostData::class.java) {
                    return AreaHostAdapter<AreaHostData, Any?>(
                            cloudConfig,
                            returnType,
                            rawReturnType,
                            false
                    )
                } else if (returnType !is ParameterizedType) {
                    // 非 Observer 方式, 返回 null 不做处理
                    return null
                }
                // The first type argument is examined the same way, e.g.
                // Observable<List<AreaHostData>> gives Observable and AreaHostData; the raw inner
                // type becomes the entity type and isObservable is true.
                val observableInnerType = ContextUtils.getParameterUpperBound(0, returnType)
                val rawObservableInnerType = ContextUtils.getRawType(observableInnerType)
                val innerEntityType = getEntityType(observableInnerType, rawObservableInnerType)
                if (rawReturnType == Observable::class.java
                        && innerEntityType == AreaHostData::class.java) {
                    return AreaHostAdapter<AreaHostData, Any?>(
                            cloudConfig,
                            returnType,
                            rawObservableInnerType,
                            true
                    )
                }
                return null
            }

            private fun getEntityType(returnType: Type, entityType: Type): Type {
                return if (entityType == List::class.java) {
                    ContextUtils.getRawType(ContextUtils.getParameterUpperBound(0, returnType as ParameterizedType))
                } else {
                    entityType
                }
            }
        }
    }

    val cloudConfig = cloudConfig

    private val logger = cloudConfig.logger

    /**
     * Used with matches, so the whole areaHost must fit: an optional scheme, at least two
     * dot-separated labels, then an optional path or query.
     */
    private val urlRegex = Regex(
            "((http|ftp|https):\\/\\/)?[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&:/~\\+#]*" +
                    "[\\w\\-\\@?^=%&/~\\+#])?"
    )

    /**
     * Applied with find to the text after the scheme, so anything after the host is left out, e.g.
     * 'eu.example.com/path' yields 'eu.example.com'.
     */
    private val domainRegex = Regex("[0-9a-zA-Z]([-.\\\\w]*[0-9a-zA-Z])*(:(0-9)*)*")

    /**
     * The areaHost and countryCode query parameters take priority over the default value;
     * config_code only labels the log lines.
     */
    override fun <ResultT, ReturnT> adaptResult(queryParams: QueryParams, list: List<ResultT?>?): ReturnT {
        val target = queryParams.defaultValue()
        val params = queryParams.queryMap()
        val configCode = params["config_code"]?.toString() ?: ""

        val paramsCountryCode = params["countryCode"]?.toString()
        val paramsAreaHost = params["areaHost"]?.toString()

        // Falls back to empty strings when the default value is not an AreaHostData or has no
        // country code.
        val pair = (target as? AreaHostData)?.run { (countryCode ?: "") to areaHost } ?: "" to ""
        val countryCode = pair.first
        val oldAreaHost = pair.second

        return super.adaptResult(
            queryParams,
            if (!list.isNullOrEmpty()) {
                // Entries that already have an areaHost, or have an empty countryCodeEn, pass
                // through unchanged. Others are replaced by the spliced entry, or by null when
                // splicing fails, so the list keeps its size.
                val spliceAreaHostData = list.map { item ->
                    if (item is AreaHostData) {
                        item.run {
                            changeSelectType(1)
                            if (areaHost.isNullOrEmpty() && countryCodeEn.isNotEmpty()) {
                                spliceAreaHost(configCode, countryCodeEn, paramsAreaHost, selectType)?.firstOrNull()
                            } else {
                                item
                            }
                        }
                    } else {
                        item
                    }
                }
                logDebug("①>> 查询匹配的国家或地区码和对应域名为： $list", configCode)
                spliceAreaHostData
            } else {
                logDebug("①>> 未查询到匹配的国家或地区码和对应域名", configCode)
                // With no match, one entry is spliced from the countryCode parameter, or else from
                // the default value's country code.
                spliceAreaHost(configCode, paramsCountryCode ?: countryCode, paramsAreaHost)
            }
        )
    }

    private fun logDebug(msg: String, tag: String) {
        logger.debug("DynamicAreaHost[$tag]", msg)
    }

    /**
     * 拼装地区港接口地址
     * @param oldAreaHost 请求地址中的 老地区港地址，需要替换为 拼装的域名
     */
    private fun spliceAreaHost(tag: String, countryCode: String, oldAreaHost: String?, selectType: String = ""):
            List<T>? {

        // Each failure in this method returns an empty list; only a host that cannot be extracted
        // returns null.
        if (!cloudConfig.isNetworkAvailable()) {
            logDebug("②>> 降级拼接域名失败，无可用网络", tag)
            return listOf()
        }
        if (oldAreaHost.isNullOrEmpty() || !urlRegex.matches(oldAreaHost)) {
            logDebug("②>> 降级拼接域名失败，未知的域名: $oldAreaHost", tag)
            return listOf()
        }

        // The host comes from the regex match, with Uri.parse used only when the regex finds
        // nothing.
        val oldAreaHostUri = domainRegex.find(oldAreaHost.substringAfter("://"))?.groupValues?.get(0)
                ?: Uri.parse(oldAreaHost).host
        if (oldAreaHostUri == null) {
            return null
        }

        // The first label is the area site: for 'eu.example.com' and country 'DE' it is 'eu', so
        // the spliced host is 'eu-de.example.com'.
        val locationArr = oldAreaHostUri.split('.')
        val locationSite = locationArr[0] // 地区港
        val cdnUrl = oldAreaHostUri.replace(
                locationSite,
                "$locationSite-${countryCode.lowercase()}"
        )

        // This is a blocking DNS lookup on the calling thread. An exception or an empty answer
        // drops the spliced domain.
        val inetAddress = try {
            InetAddress.getAllByName(cdnUrl)
        } catch (e: Exception) {
            null
        }
        if (inetAddress == null || inetAddress.isEmpty()) {
            logDebug("②>> 降级拼接域名失败，未知的域名: $cdnUrl", tag)
            return listOf()
        }
        logDebug("②>> 使用域名降级策略, 尝试拼接域名: $cdnUrl", tag)

        val concatUrl = oldAreaHost.replace(
                locationSite,
                "$locationSite-${countryCode.lowercase()}"
        )
        // The entry keeps the caller's selectType, which is empty on the no-match path.
        return listOf(AreaHostData(countryCode, concatUrl, countryCode, selectType, 2) as T)
    }
}
