/*
 * Coordinates config loading for one product. It copies bundled config sources into the local
 * directory, lists what is stored there, and schedules remote update requests for config ids that
 * are not yet known. Remote work goes through a lazily built ConfigDataSource, which exists only
 * when the controller supplies an AreaHost service; without one, the request methods return false.
 * Ids already in the repository or in the default list are removed before any request.
 * pendingConfigs keeps the last requested set, so hasUnfetchedConfigs can check whether any of
 * them still has no stored version.
 */
package com.heytap.nearx.tangramconfig.datasource

import android.content.Context
import android.text.TextUtils
import api.AreaHost
import api.ConfigSource
import api.ResultListener
import com.heytap.env.TestEnv
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.bean.ConfigData
import com.heytap.nearx.tangramconfig.bean.ConfigTrace
import com.heytap.nearx.tangramconfig.bean.UpdateConfigItem
import com.heytap.nearx.tangramconfig.datasource.task.DatabaseHandleCloudTask
import com.heytap.nearx.tangramconfig.datasource.task.FileHandleCloudTask
import com.heytap.nearx.tangramconfig.datasource.task.LocalSourceCloudTask
import com.heytap.nearx.tangramconfig.datasource.task.LogicDispatcher
import com.heytap.nearx.tangramconfig.datasource.task.PluginFileHandlerCloudTask
import com.heytap.nearx.tangramconfig.device.DeviceParams
import com.heytap.nearx.tangramconfig.impl.ConfigRepository
import com.heytap.nearx.tangramconfig.net.ICloudHttpClient
import com.heytap.nearx.tangramconfig.stat.TaskStat
import com.heytap.nearx.tangramconfig.util.CloudLog
import retry.DefaultRetryPolicy
import retry.RetryPolicy
import java.util.concurrent.CopyOnWriteArrayList

class DataSourceManager private constructor(
    private val controller: TangramConfigCtrl,
    private val productId: String,
    private val category: Int,
    private val dirConfig: DirConfig,
    private val matchConditions: DeviceParams,
    private var defaultConfigs: List<String>,
) : ResultListener<ConfigData>, DataSourceCallback {

    /**
     * Replaced, not appended to, on each requestConfigs call, and read only by
     * hasUnfetchedConfigs.
     */
    private var pendingConfigs: List<String> = CopyOnWriteArrayList()
    val configRepository = ConfigRepository(this, dirConfig, controller.logger)

    /**
     * Returns the same repository instance; it serves as the state listener for the data source
     * and as the stat sink.
     */
    val configRepositoryView: ConfigRepository get() = configRepository

    /**
     * Built on first access and then kept. The HTTP client and retry policy fall back to defaults,
     * but AreaHost has no fallback. If AreaHost is missing at first access, this stays null for
     * the manager's lifetime and every configsLogic?. call does nothing.
     */
    internal val configsLogic: ConfigDataSource? by lazy {
        val cloudHttpClient = controller.getService(ICloudHttpClient::class.java)
            ?: ICloudHttpClient.defaultClient()
        val areaHost = controller.getService(AreaHost::class.java)
        val retryPolicy = controller.getService(RetryPolicy::class.java)
            ?: DefaultRetryPolicy()
        if (areaHost != null) {
            ConfigDataSource(
                requestV3 = CheckUpdateRequester(
                    cloudHttpClient, controller, productId, matchConditions
                ),
                dirConfig = dirConfig,
                controller = controller,
                stateListener = configRepositoryView,
                httpClient = cloudHttpClient,
                areaHost = areaHost,
                retryPolicy = retryPolicy,
                signatureKey = signatureKey(),
                logic = this
            )
        } else {
            null
        }
    }

    private fun trace(configId: String): ConfigTrace {
        return configRepository.trace(configId)
    }

    private fun log(msg: Any?, tag: String = "DataSource") {
        controller.logger.debug(tag, msg.toString())
    }

    /**
     * Debug mode takes the key from TestEnv; otherwise a fixed constant is used. The same key
     * reaches both ConfigDataSource and LocalSourceCloudTask, so downloaded and bundled configs
     * are checked against one key.
     */
    fun signatureKey(): String {
        return if (controller.isDebugMode) {
            TestEnv.cloudConfigSignatureKey()
        } else {
            "3059301306072a8648ce3d020106082a8648ce3d0301070342000458cb8f2f16eb356643b9bc7b7251091dc62d40bebe6daedc0572f93faaeeaa30d0972756dae4e181a450e195e3c41aecdafdcb9bfef9739427edeb5eec8d39da"
        }
    }

    /**
     * Unlike requestConfigs, this is gated by syncController.canRequest(), leaves pendingConfigs
     * unchanged, passes false as the last scheduling argument and reports no status when nothing
     * is left. For example, with keys [a, b, c], a in the repository and b among the defaults,
     * only [c] is scheduled.
     */
    fun requestIfUpdatable(
        context: Context,
        keyList: List<String>,
        byUserAction: Boolean = true,
    ): Boolean {
        return if (controller.syncController.canRequest()) {
            val newList = keyList - configRepository.configIds() - defaultConfigs
            if (newList.isNotEmpty()) {
                // Comparing with true turns a null result, from a missing data source, into false.
                configsLogic?.scheduleRequest(
                    context, productId, newList.toList(), byUserAction, false
                ) == true
            } else {
                false
            }
        } else {
            false
        }
    }

    /**
     * A failure while listing local configs is logged and sent to controller.onError, and an empty
     * list is returned instead of rethrowing.
     */
    fun loadLocalConfigs(): List<ConfigData> {
        log("start checkout local configFiles and do merge when duplicated.", "DataSource")
        val newConfigList: List<ConfigData> = try {
            dirConfig.listLocalConfigs()
        } catch (e: Exception) {
            log("checkUpdateRequest failed, reason is $e", "Request")
            controller.onError(e.message ?: "", e)
            CopyOnWriteArrayList()
        }
        log("refresh local configs and newConfigList is $newConfigList", "DataSource")
        return newConfigList
    }

    /**
     * Defaults are set first, then assets are copied and added to the repository, then the
     * directory is listed. Applying the list is wrapped in the localEffect lambda, so the caller
     * decides when the loaded configs take effect.
     */
    fun validateLocalConfigs(
        context: Context, localConfigs: List<ConfigSource>,
        defaultConfigs: List<String>,
        callback:
            (newConfigList: List<ConfigData>, localEffect: () -> Unit) -> Unit,
    ) {
        // 设置初始默认配置
        configRepository.setDefaultConfigs(defaultConfigs)
        // The copy has to finish before loadLocalConfigs, so that copied assets show up in the
        // listing.
        copyAssetsConfigs(context, localConfigs).also(configRepository::addLocalConfigs)
        val newList = loadLocalConfigs()
        callback(newList) {
            configRepositoryView.applyLocalConfigs(newList)
        }
    }

    /**
     * Creates one stat per update item. The non-null assertions throw NullPointerException if
     * config_code, type or version is null.
     */
    override fun newStat(configItem: UpdateConfigItem): TaskStat {
        return TaskStat.create(
            category, productId,
            configItem.config_code!!, configItem.type!!, configItem.version!!,
            matchConditions.packageName(), matchConditions.appVersion(), controller,
            configRepositoryView
        ) {
            log(it, "TASK")
        }
    }

    override fun onError(msg: String, throwable: Throwable) {
        controller.onError(msg, throwable)
    }

    override fun trackEvent(
        context: Context, categoryId: String, eventId: String, map: Map<String, String>
    ) {
        controller.trackEvent(context, categoryId, eventId, map)
    }

    /**
     * Synchronized on the manager. Every config id the repository knows is notified of failure
     * with code -4 and an IllegalStateException.
     */
    @Synchronized
    fun failPendingRequests() {
        configRepository.configIds().forEach {
            configRepository.notifyFailure(
                0, it, -4,
                IllegalStateException("request configs failed [timeInterval or network Useless] when checking update..")
            )
        }
    }

    fun reportResult(configId: String, code: Int, result: Int) {
        controller.onConfigChecked(code, configId, result)
    }

    override fun onLoadFailure(t: Throwable) {
        log("on config Data loaded failure: $t")
    }

    /**
     * pendingConfigs is overwritten even when the filtered list is empty. In that case status 100
     * is reported to the controller and false is returned.
     */
    fun requestConfigs(
        context: Context, keyList: List<String>,
        byUserAction: Boolean = true,
    ): Boolean {
        val newList = keyList - configRepository.configIds() - defaultConfigs
        pendingConfigs = newList
        return if (newList.isEmpty().not()) {
            configsLogic?.scheduleRequest(
                context, productId, newList.toList(), byUserAction
            ) == true
        } else {
            controller.reportStatus(100)
            false
        }
    }

    /**
     * getMaxVersion returns the given Int.MIN_VALUE default when a config has no stored version,
     * so matching it means the config was never fetched. For example, with pending [x, y], x known
     * to the repository and y absent on disk, the result is true. Any throwable gives false.
     */
    fun hasUnfetchedConfigs(): Boolean {
        return try {
            val unfetched = (pendingConfigs - configRepository.configIds() - defaultConfigs).toList()
            log("检查的配置列表 : $unfetched")
            if (unfetched.isEmpty().not()) {
                unfetched.forEach { name ->
                    if (TextUtils.isEmpty(name).not()
                        && dirConfig.getMaxVersion(name, Int.MIN_VALUE) == Int.MIN_VALUE
                    ) {
                        log("说明存在未拉取过的配置,满足立即请求, 120s限制将不会阻塞")
                        // This return leaves the whole function from inside the forEach lambda.
                        return true
                    }
                }
            }
            false
        } catch (t: Throwable) {
            false
        }
    }

    /**
     * 将SDK中的本地的文件配置，拷贝至配置管理目录中。
     */
    fun copyAssetsConfigs(
        context: Context,
        configSources: List<ConfigSource>,
    ): List<ConfigData> {
        // Each source is handled on its own. An exception is logged and reported but does not stop
        // the remaining sources.
        val list = CopyOnWriteArrayList<ConfigData>()
        configSources.forEach {
            try {
                val cacheContent = it.content()
                val dataStream = cacheContent.inputStream()
                // The task checks the stream against the signature key, and the lambda gives it
                // the repository trace for each config id.
                val result = LocalSourceCloudTask(
                    dirConfig, dataStream, signatureKey()
                ) { configId ->
                    trace(configId)
                }.getLogicResult()
                if (result.isSuccess()) {
                    // Type 1 goes to the database task, 2 to the file task and 3 to the plugin
                    // handler's load. Any other type is skipped here but still added to the result
                    // list.
                    when (result.configData()!!.type()) {
                        1 -> {
                            log(
                                "Local unzip ConfigItem[${result.configData()?.configId()}] " +
                                        "and copy to database dir: $result", "Asset"
                            )
                            DatabaseHandleCloudTask(dirConfig, result, null).getLogicResult()
                        }
                        2 -> {
                            log(
                                "Local unzip ConfigItem[${result.configData()?.configId()}] " +
                                        "and copy to file dir: $result", "Asset"
                            )
                            FileHandleCloudTask(dirConfig, result, null).getLogicResult()
                        }
                        3 -> {
                            log(
                                "Local unzip ConfigItem[${result.configData()?.configId()}] " +
                                        "and copy to ZipFile dir: $result", "Asset"
                            )
                            PluginFileHandlerCloudTask(dirConfig, result, null).load()
                        }
                        else -> Unit
                    }
                    // Only sources whose check succeeded reach the returned list.
                    list.add(result.configData()!!)
                } else {
                    log(
                        "Local ConfigItem[${result.configData()?.configId()}] " +
                                ",$result taskName:LocalSourceCloudTask checkFileFailed", "Asset"
                    )
                }
            } catch (e: Exception) {
                log("copy default assetConfigs failed: $e", "Asset")
                controller.onError(e.message ?: "copy default assetConfigs failed: ", e)
            }
        }
        return list
    }

    /**
     * Reading configsLogic here triggers the lazy initializer, so the data source may be built
     * just to clear its caches.
     */
    fun release() {
        configsLogic?.clearCaches()
    }

    fun setDefaultConfigs(configList: List<String>) {
        configRepository.setDefaultConfigs(configList)
    }

    /**
     * Clears the loading marker for the delivered config, matched by id, type and version.
     */
    override fun onResult(result: ConfigData) {
        configsLogic?.clearLoadingConfig(result.configId(), result.type(), result.version())
    }

    /**
     * 预加载:如果配置列表存在未拉取过的配置。则拉取。
     * 否则不调用接口。
     */
    fun ensureConfigLoaded(
        context: Context, configId: String, byUserAction: Boolean,
    ) {
        // Acts only when no version is stored (zero or less) and the dispatcher is not already
        // requesting this id. A user-initiated call requests through the controller only if there
        // is no cache or the product version is 0, and otherwise just logs. Any other call reports
        // failure -4 to the repository at once.
        val currentVersion = dirConfig.getConfigVersion(configId)
        if (currentVersion <= 0 && !LogicDispatcher.instance().isRequesting(configId)) {
            if (byUserAction) {
                if (controller.hasCache().not()
                    || dirConfig.productVersion == 0
                ) {
                    controller.requestConfigs(false, listOf(configId))
                } else {
                    CloudLog.debug(
                        "preloadIfConfigUnExists", "不进行请求更新"
                    )
                }
            } else {
                configRepository.notifyFailure(
                    0, configId, -4,
                    IllegalStateException("request configs failed [timeInterval or network Useless] when checking update..")
                )
            }
        }
    }

    companion object {

        /**
         * Forwards every argument unchanged to the private constructor.
         */
        fun create(
            controller: TangramConfigCtrl,
            productId: String,
            category: Int,
            dirConfig: DirConfig,
            matchConditions: DeviceParams,
            defaultConfigs: List<String>,
        ): DataSourceManager {
            return DataSourceManager(
                controller,
                productId,
                category,
                dirConfig,
                matchConditions,
                defaultConfigs
            )
        }
    }
}
