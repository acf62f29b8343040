/*
 * Runs one query for a config code against the provider the controller created for it. DB entities
 * pass through an optional converter, and file or JSON providers return their lists directly.
 * Every outcome, including failure, is handed to a ResultAdapter, which shapes the raw list into
 * the caller's return type. The factory picks the observable subclass or this plain executor.
 */
package com.heytap.nearx.tangramconfig.impl

import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.bean.ConfigEntity
import com.heytap.nearx.tangramconfig.bean.QueryParams
import api.Converter
import api.DataProvider
import api.MapTransformer
import java.util.concurrent.atomic.AtomicBoolean

open class QueryExecutor<T : Any> constructor(
    private val cloudConfig: TangramConfigCtrl,
    val configCode: String
) {
    val tag = "Observable[$configCode]"
    /**
     * Guards the map transforms so that they are applied at most once per executor.
     */
    private val configApplied = AtomicBoolean(false)

    /**
     * Created once per executor, with the config version current at construction time.
     */
    private val provider: DataProvider<*> = cloudConfig.newEntityProvider(
        configCode,
        cloudConfig.getConfigVersion(configCode)
    ) as DataProvider<Any>

    /**
     * 处理 [MapTransformer] 相关映射
     */
    fun applyMapTransform(configObj: Any?, mapRef: MutableMap<String, String>?) {
        // Runs only when the map has entries and the object is a MapTransformer. The map is
        // cleared and refilled in place, so the caller's own map object ends up holding the
        // transformed entries.
        if (!mapRef.isNullOrEmpty()) {
            if (configObj is MapTransformer) {
                val map = configObj.transform(mapRef)
                mapRef.clear()
                mapRef.putAll(map)
            }
        }
    }

    /**
     * Fetches the controller's converter for this code. On the first call whose params carry
     * headers or params, it lets that converter rewrite both maps; later calls skip this step.
     */
    fun <T : Any> getConverter(params: QueryParams, t: Class<T>): Converter<T, Any>? {
        cloudConfig.getConverterProvider(
            t,
            params.configCode
        ).let { converter ->
            if (!params.headers.isNullOrEmpty() || !params.params.isNullOrEmpty()) {
                if (!configApplied.get()) {
                    applyMapTransform(converter, params.headers)
                    applyMapTransform(converter, params.params)
                    configApplied.set(true)
                }
            }
            return converter
        }
    }

    open fun <R : Any> query(queryParams: QueryParams, adapter: ResultAdapter): R? =
        realQuery(queryParams, adapter)

    /**
     * 通过 [queryParams] 生成查询模型，并返回结果
     * @param queryParams 查询参数
     * @param adapter 结果适配器
     */
    fun <R : Any> realQuery(queryParams: QueryParams, adapter: ResultAdapter): R? {
        // Any exception from the provider, the conversion or the adapter is logged. The adapter
        // then gets an empty list, so it can fall back to queryParams.data.
        val finalResult = try {
            val result = when (provider) {
                is EntityDBProvider -> {
                    val converter = getConverter(queryParams, ConfigEntity::class.java)
                    // Null entities are dropped. Each entity is converted, and is kept unchanged
                    // when there is no converter or the converter returns null.
                    provider.queryEntities(queryParams).filterNotNull().map {
                        converter?.convert(it) ?: it
                    }
                }
                is ConfigFileProvider -> provider.query(queryParams)
                is JsonEntityProvider -> provider.query(queryParams)
                else -> emptyList<T>()
            }

            cloudConfig.getLogger().info(
                "Query[$configCode]",
                "\n$queryParams, \nEntityProvider：${provider::class.java.simpleName}, \nQueryResult：$result"
            )

            // The list is cast without a check; its real element type depends on the provider
            // branch taken.
            adapter.adaptResult<T, R>(queryParams, result as List<T>)
        } catch (e: Exception) {
            cloudConfig.getLogger().error(
                "Query[$configCode]",
                "query entities failed , reason is $e"
            )
            adapter.adaptResult<T, R>(queryParams, emptyList())
        }
        return finalResult
    }

    companion object QueryExecutorFactory {
        fun <T : Any> create(
            cloudConfig: TangramConfigCtrl,
            configCode: String,
            observable: Boolean
        ): QueryExecutor<T> {

            // An observable request gets ObservableQueryExecutor, and anything else gets this base
            // class.
            return if (observable)
                ObservableQueryExecutor(cloudConfig, configCode)
            else QueryExecutor(
                cloudConfig,
                configCode
            )
        }
    }
}
