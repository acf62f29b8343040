// Stand-in for the config SDK's top-level helpers: the environment, the area host record, the
// data provider factory (which provider reads a config of each kind), the kit registry, and the
// controller parts (sync with the config kit, status reports).
package com.heytap.nearx.tangramconfig

import android.content.Context
import api.DataProvider
import com.heytap.nearx.tangramconfig.bean.CheckResult
import com.heytap.nearx.tangramconfig.bean.CheckUpdateInfo
import com.heytap.nearx.tangramconfig.bean.ConfigTrace
import com.heytap.nearx.tangramconfig.datasource.RemoteKitItem
import com.heytap.nearx.tangramconfig.impl.ConfigFileProvider
import com.heytap.nearx.tangramconfig.impl.EntityDBProvider
import com.heytap.nearx.tangramconfig.impl.JsonEntityProvider
import com.heytap.nearx.tangramconfig.util.PreferenceHelper
import e6.KitConfigResult
import java.util.concurrent.CopyOnWriteArrayList

enum class Env(val isDebug: Boolean) {
    RELEASE(false),
    TEST(true)
}

class AreaHostData(
    val countryCode: String?,
    val areaHost: String?,
    val countryCodeEn: String = "",
    var selectType: String = "",
    val source: Int = 0
) {
    fun changeSelectType(type: Int) {
        selectType = type.toString()
    }

    override fun toString() = "AreaHostData(countryCode=$countryCode, areaHost=$areaHost, selectType=$selectType)"
}

/** Picks the provider of a config by its data kind: 1 database, 3 plugin files, else a JSON file. */
open class DefaultDataProviderFactory {
    open fun newProvider(trace: ConfigTrace): DataProvider<*> = when (trace.type) {
        1 -> EntityDBProvider(trace)
        3 -> ConfigFileProvider(trace)
        else -> JsonEntityProvider(trace)
    }
}

/** Keeps the controllers registered with the config kit; without a kit nothing is synced. */
class TangramConfigHelper private constructor() {
    private val registered = CopyOnWriteArrayList<String>()

    fun registerKit(context: Context?, productId: String, controller: TangramConfigCtrl) {
        if (!registered.contains(productId)) registered.add(productId)
    }

    companion object {
        private val INSTANCE = TangramConfigHelper()
        fun instance() = INSTANCE
    }
}

/** Sync of configs with the config kit; no kit exists here, so requests always go to the server. */
class SyncController(private val productId: String) {
    fun isKitMode() = false
    fun isForceKitMode() = false
    fun canRequest() = true
    fun startSync() {}
    fun awaitSync() {}
    fun buildKitQuery(keys: List<String>, productId: String): String? = null
    fun parseKitItems(result: KitConfigResult, keys: List<String>): List<RemoteKitItem> = emptyList()
    fun putString(key: String, value: String) = PreferenceHelper.putString(key, value)
}

/** Status reports of an update round: progress, each config's success or failure. */
open class StatusReporter {
    open fun onProgress(info: CheckUpdateInfo, result: CheckResult) {}
    open fun onSuccess(result: CheckResult) {}
    open fun onFailure(result: CheckResult) {}
}
