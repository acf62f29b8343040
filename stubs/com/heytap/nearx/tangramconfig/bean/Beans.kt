// Stand-in for the config SDK's beans (com.heytap.nearx.tangramconfig.bean): the check-update
// request and answer messages, the config records and their query state. The messages travel as
// JSON through the Wire stand-in's adapters.
package com.heytap.nearx.tangramconfig.bean

import com.heytap.nearx.protobuff.wire.ProtoAdapter
import com.heytap.nearx.tangramconfig.datasource.DirConfig
import okio.ByteString

/** A config held on this device: id, data kind (1 database, 2 file, 3 plugin), version, flag. */
class ConfigData(
    val configId: String,
    val type: Int,
    val configVersion: Int,
    val flag: Int,
    val content: String?
) {
    val configCode: String get() = configId
    val version: Int get() = configVersion

    fun configId() = configId
    fun type() = type
    fun version() = configVersion

    /** Set for a config whose file is already plain (copied from the kit); null for a signed one. */
    fun encryptType(): String? = if (flag != 0) flag.toString() else null

    override fun toString() = "ConfigData(configId=$configId, type=$type, version=$configVersion)"
}

/** One config in a check-update answer: where its data is, or the data itself. */
class UpdateConfigItem(
    val config_code: String,
    val version: Int? = null,
    val url: String? = null,
    val md5: String? = null,
    val size: Long? = null,
    val type: Int? = null,
    val download_under_wifi: Int? = null,
    val config_version: Int? = null,
    val content: ByteString? = null
) {
    override fun toString() = "UpdateConfigItem(config_code=$config_code, version=$version, type=$type)"
}

/** One config asked for in a check-update request, with the versions held locally. */
class CheckUpdateConfigItem(
    val config_code: String,
    val version: Int?,
    val config_version: Int?,
    val local_version: Int?,
    val localMaxVersion: Int?
) {
    class Builder {
        var config_code: String = ""
        var version: Int? = null
        var config_version: Int? = null
        var local_version: Int? = null
        var localMaxVersion: Int? = null

        fun config_code(code: String) = apply { config_code = code }
        fun version(v: Int) = apply { version = v }
        fun local_version(v: Int) = apply { local_version = v }
        fun localMaxVersion(v: Int) = apply { localMaxVersion = v }
        fun build() = CheckUpdateConfigItem(config_code, version ?: local_version, config_version ?: localMaxVersion,
            local_version, localMaxVersion)
    }
}

class SystemCondition(
    val max_sdk_version_param: Int?, val min_appver_param: Long?, val max_appver_param: Long?,
    val pname_param: String?, val mcc_list: List<String>, val mnc_list: List<String>,
    val regionmark_list: List<String>, val hasnavi: Boolean?, val api_level_list: List<Int>,
    val tz: String?, val screen_sizes: String?, val support_rigion: String?, val imei: String?
) {
    class Builder {
        private var maxSdk: Int? = null
        private var minApp: Long? = null
        private var maxApp: Long? = null
        private var pname: String? = null
        private var mcc: List<String> = emptyList()
        private var mnc: List<String> = emptyList()
        private var regionMarks: List<String> = emptyList()
        private var navi: Boolean? = null
        private var apiLevels: List<Int> = emptyList()
        var tz: String? = null
        var screen_sizes: String? = null
        var support_rigion: String? = null
        var imei: String? = null

        fun max_sdk_version_param(v: Int) = apply { maxSdk = v }
        fun min_appver_param(v: Long) = apply { minApp = v }
        fun max_appver_param(v: Long) = apply { maxApp = v }
        fun pname_param(v: String) = apply { pname = v }
        fun mcc_list(v: List<String>) = apply { mcc = v }
        fun mnc_list(v: List<String>) = apply { mnc = v }
        fun regionmark_list(v: List<String>) = apply { regionMarks = v }
        fun hasnavi(v: Boolean) = apply { navi = v }
        fun api_level_list(v: List<Int>) = apply { apiLevels = v }
        fun build() = SystemCondition(maxSdk, minApp, maxApp, pname, mcc, mnc, regionMarks, navi, apiLevels,
            tz, screen_sizes, support_rigion, imei)
    }
}

class CommonSystemCondition(
    val duid: String?, val ouid: String?, val guid: String?, val did: String?, val country: String?,
    val osversion: String?, val firmwareversion: String?
) {
    class Builder {
        var duid: String? = null
        var ouid: String? = null
        var guid: String? = null
        var did: String? = null
        var country: String? = null
        var osversion: String? = null
        var firmwareversion: String? = null
        fun build() = CommonSystemCondition(duid, ouid, guid, did, country, osversion, firmwareversion)
    }
}

class CheckUpdateConfigRequest(
    val configinfo: List<CheckUpdateConfigItem>, val sysinfo: SystemCondition?, val major_region_mark: String?,
    val client_id: String?, val tag: Map<String, String>, val product_version: Int?
) {
    class Builder {
        private var configs: List<CheckUpdateConfigItem> = emptyList()
        private var sys: SystemCondition? = null
        var major_region_mark: String? = null
        private var clientId: String? = null
        val tag: MutableMap<String, String> = LinkedHashMap()
        private var productVersion: Int? = null

        fun configinfo(v: List<CheckUpdateConfigItem>) = apply { configs = v }
        fun sysinfo(v: SystemCondition) = apply { sys = v }
        fun client_id(v: String) = apply { clientId = v }
        fun product_version(v: Int) = apply { productVersion = v }
        fun build() = CheckUpdateConfigRequest(configs, sys, major_region_mark, clientId, tag, productVersion)
    }
}

class BatchCheckUpdateConfigRequest(
    val product_list: List<CheckUpdateConfigRequest>,
    val common_sysinfo: CommonSystemCondition?
) {
    class Builder {
        val product_list: MutableList<CheckUpdateConfigRequest> = ArrayList()
        private var common: CommonSystemCondition? = null
        fun common_sysinfo(v: CommonSystemCondition) = apply { common = v }
        fun build() = BatchCheckUpdateConfigRequest(product_list, common)
    }

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<BatchCheckUpdateConfigRequest> = ProtoAdapter.json(BatchCheckUpdateConfigRequest::class.java)
    }
}

/** The check-update answer of one product: its version and the configs to update. */
class CheckUpdateConfigResponse(
    val product_version: Int? = null,
    val item: List<UpdateConfigItem>? = null
)

class BatchCheckUpdateConfigResponse(
    val error_code: Int? = null,
    val product: List<CheckUpdateConfigResponse>? = null
) {
    override fun toString() = "BatchCheckUpdateConfigResponse(error_code=$error_code, products=${product?.size})"

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<BatchCheckUpdateConfigResponse> = ProtoAdapter.json(BatchCheckUpdateConfigResponse::class.java)
    }
}

/** Progress of a check-update round: product version, ids asked, ids answered, percent done. */
class CheckUpdateInfo(
    val productVersion: Int,
    val productId: String,
    val configIds: List<String>,
    val updatedIds: List<String>,
    val progress: Int
) {
    constructor(configIds: List<String>, progress: Int) : this(0, "", configIds, emptyList(), progress)
}

/** The outcome of one config's update, or of a whole round (configId "noneedupdate"/"updatefinish"). */
class CheckResult(
    val configId: String,
    val type: Int,
    val version: Int,
    val configVersion: Int,
    val productVersion: Int,
    val message: String? = null
) {
    constructor(success: Boolean, message: String) : this(if (success) "success" else "fail", -1, 0, 0, 0, message)
}

/** A plugin config's manifest: the artifact and its plugin files. */
class TapManifest(
    val artifactId: String? = null,
    val artifactVersion: Int? = null,
    val pluginList: List<PluginInfo> = emptyList(),
    val extInfo: String? = null,
    val success: Boolean = false,
    val state: Int = 0
) {
    fun copy(
        artifactId: String?, artifactVersion: Int?, pluginList: List<PluginInfo>, extInfo: String?,
        success: Boolean, state: Int
    ) = TapManifest(artifactId, artifactVersion, pluginList, extInfo, success, state)

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<TapManifest> = ProtoAdapter.json(TapManifest::class.java)
    }
}

/** Load state of a config as seen by queries. */
class ConfigTrace(val configId: String, val dirConfig: DirConfig) {
    var name: String = configId
    var type: Int = 0
    var version: Int = 0
    var path: String = ""
    var state: Int = 0
    var currStep: Int = 0
    val filePath: String get() = path
    private val listeners = java.util.concurrent.CopyOnWriteArrayList<(Int) -> Unit>()

    fun state() = state
    fun stateInfo(detail: Boolean = false) = "ConfigTrace($configId, state=$state, version=$version${if (detail) ", path=$path" else ""})"
    fun hasChanged(newState: Int) = newState != state && ConfigState.isLoaded(newState)
    fun register(listener: (Int) -> Unit) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }
    fun unregister(listener: (Int) -> Unit) {
        listeners.remove(listener)
    }
    fun moveTo(newState: Int) {
        state = newState
        listeners.forEach { it(newState) }
    }
}

fun isStepSuccess(step: Int) = step == 4
fun isStepReady(step: Int) = step in 1..3

/** Config states: loaded from disk, updated from the server, failed. */
object ConfigState {
    const val LOADED = 1
    const val UPDATED = 2
    const val FAILED = -1

    fun isLoaded(state: Int) = state == LOADED || state == UPDATED
    fun isUpdated(state: Int) = state == UPDATED
    fun isFailed(state: Int) = state < 0
}

/** A query of a config: its code, the wanted result type, its parameters and headers. */
class QueryParams(
    val configCode: String,
    val returnType: Class<*>? = null,
    val params: MutableMap<String, String>? = null,
    val headers: MutableMap<String, String>? = null,
    val data: Any? = null
) {
    fun queryMap(): Map<String, Any?> = params ?: emptyMap()
    fun defaultValue(): Any? = data
    override fun toString() = "QueryParams(configCode=$configCode, params=$params)"
}

/** One row of a database config. */
class ConfigEntity(val values: Map<String, String?> = emptyMap())
