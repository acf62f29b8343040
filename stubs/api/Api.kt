// Stand-in for the config SDK's public api interfaces (one-segment package "api"): the config
// server host, result and error listeners, local config sources, converters and data providers.
package api

import android.content.Context
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.api.CheckUpdateStatus
import com.heytap.nearx.tangramconfig.bean.CheckResult
import com.heytap.nearx.tangramconfig.bean.CheckUpdateInfo

/** Where the config server is. */
interface AreaHost {
    fun getConfigUrl(): String

    fun bindController(cloudConfig: TangramConfigCtrl)

    /** The host the check-update request goes to. */
    fun getHost(): String = getConfigUrl()

    val configUpdateUrl: String get() = getConfigUrl()
}

interface ResultListener<T> {
    fun onResult(result: T)
}

interface ErrorHandler {
    fun onError(msg: String, throwable: Throwable)
}

/** Records an event of the config library (statistics). */
interface CloudConfigApi {
    fun recordEvent(context: Context, categoryId: String, eventId: String, map: Map<String, String>)
}

/** A config shipped with the app (assets). */
interface ConfigSource {
    fun content(): ByteArray
}

interface Converter<F, T> {
    fun convert(value: F): T
}

interface MapTransformer {
    fun transform(map: Map<String, String>): Map<String, String>
}

/** Gives the entities of one config and is told when the config changes. */
interface DataProvider<T> {
    fun onConfigChanged(configId: String, version: Int, moduleName: String)
}

/** Listener of config update progress and state. */
interface ConfigCacheStrategy {
    fun onConfigUpdated(state: CheckResult)
    fun onCheckUpdateStatus(status: CheckUpdateStatus)
    fun onStateChanged(state: CheckResult)
    fun onConfigChecked(checkupdateInfo: CheckUpdateInfo, configVersionInfo: CheckResult)
}
