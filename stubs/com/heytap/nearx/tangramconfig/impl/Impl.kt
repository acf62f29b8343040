// Stand-in for the config SDK's repository and query providers: the load state of every config
// (ConfigRepository, also the state listener of the data source), the query adapter base
// (DefaultAdapterFactories), and the providers that read a database config (EntityDBProvider) or a
// file config holding JSON (JsonEntityProvider).
package com.heytap.nearx.tangramconfig.impl

import adapter.CallAdapter
import android.database.sqlite.SQLiteDatabase
import api.DataProvider
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.bean.CheckResult
import com.heytap.nearx.tangramconfig.bean.ConfigData
import com.heytap.nearx.tangramconfig.bean.ConfigEntity
import com.heytap.nearx.tangramconfig.bean.ConfigState
import com.heytap.nearx.tangramconfig.bean.ConfigTrace
import com.heytap.nearx.tangramconfig.bean.QueryParams
import com.heytap.nearx.tangramconfig.datasource.DirConfig
import logging.Logger2
import org.json.JSONArray
import org.json.JSONObject
import z5.StateListener
import java.io.File
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class ConfigRepository(
    private val owner: Any,
    private val dirConfig: DirConfig,
    private val logger: Logger2
) : StateListener {
    private val traces = ConcurrentHashMap<String, ConfigTrace>()
    private val defaults = CopyOnWriteArrayList<String>()

    fun trace(configId: String): ConfigTrace = traces.getOrPut(configId) { ConfigTrace(configId, dirConfig) }

    /** Ids of the configs held (loaded or updated). */
    fun configIds(): List<String> = traces.values.filter { ConfigState.isLoaded(it.state) }.map { it.configId }

    fun configCodes(): List<String> = configIds()

    fun setDefaultConfigs(configs: List<String>) {
        defaults.clear()
        defaults.addAll(configs)
    }

    fun addLocalConfigs(configs: List<ConfigData>) = applyLocalConfigs(configs)

    fun applyLocalConfigs(configs: List<ConfigData>) {
        configs.forEach { data ->
            trace(data.configId).apply {
                type = data.type
                version = data.configVersion
                path = dirConfig.getConfigFilePath(data.configId, data.configVersion, data.type)
                moveTo(ConfigState.LOADED)
            }
        }
    }

    /** A config was fetched and stored. */
    fun onConfigUpdated(result: CheckResult) {
        trace(result.configId).apply {
            type = result.type
            version = result.version
            path = dirConfig.getConfigFilePath(result.configId, result.version, result.type)
            currStep = 4
            moveTo(ConfigState.UPDATED)
        }
    }

    fun notifyFailure(type: Int, configId: String, code: Int, throwable: Throwable) {
        logger.warn("Repository", "config $configId failed ($code): $throwable")
        trace(configId).moveTo(ConfigState.FAILED)
    }

    override fun onConfigFailed(type: Int, configId: String, code: Int, throwable: Throwable) =
        notifyFailure(type, configId, code, throwable)

    override fun onConfigLoading(type: Int, configId: String, version: Int) {
        trace(configId).currStep = 1
    }

    override fun onConfigChecking(configId: String) {
        trace(configId).currStep = 0
    }

    override fun onHostUnavailable(networkType: String) {
        logger.warn("Repository", "no config host (network $networkType)")
    }

    override fun onConfigDeleted(type: Int, configId: String, version: Int, path: String) {
        traces.remove(configId)
    }

    override fun onConfigFileDeleted(configData: ConfigData, path: String) {
        traces.remove(configData.configId)
    }
}

open class DefaultAdapterFactories<T : Any, R>(
    private val cloudConfig: TangramConfigCtrl,
    private val returnType: Type,
    private val entityType: Type,
    private val isObservable: Boolean
) : CallAdapter<T, R> {
    @Suppress("UNCHECKED_CAST")
    open fun <ResultT, ReturnT> adaptResult(queryParams: QueryParams, list: List<ResultT?>?): ReturnT =
        ResultAdapter.getAdapter().adaptResult<ResultT?, ReturnT>(queryParams, list) as ReturnT
}

/** Rows of a database config, one entity per row of its first table. */
class EntityDBProvider(private val trace: ConfigTrace) : DataProvider<ConfigEntity> {
    override fun onConfigChanged(configId: String, version: Int, moduleName: String) {}

    fun queryEntities(queryParams: QueryParams): List<ConfigEntity?> {
        if (!File(trace.filePath).exists()) return emptyList()
        val db = SQLiteDatabase.openDatabase(trace.filePath, null, SQLiteDatabase.OPEN_READONLY)
        db.use {
            val table = it.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'android_%' LIMIT 1", null)
                .use { c -> if (c.moveToFirst()) c.getString(0) else null } ?: return emptyList()
            val result = ArrayList<ConfigEntity?>()
            it.query(table, null, null, null, null, null, null).use { c ->
                while (c.moveToNext()) {
                    result.add(ConfigEntity(c.columnNames.associateWith { name -> c.getString(c.getColumnIndexOrThrow(name)) }))
                }
            }
            return result
        }
    }
}

/** A file config holding a JSON object or array; each object is one entity (a JSONObject). */
class JsonEntityProvider(private val trace: ConfigTrace) : DataProvider<Any> {
    override fun onConfigChanged(configId: String, version: Int, moduleName: String) {}

    fun query(queryParams: QueryParams): List<Any> {
        val file = File(trace.filePath)
        if (!file.exists()) return emptyList()
        val text = file.readText().trim()
        return if (text.startsWith("[")) {
            val array = JSONArray(text)
            (0 until array.length()).map { array.get(it) }
        } else {
            listOf(JSONObject(text))
        }
    }
}
