/*
 * Checks a product's config codes for newer versions and stores what comes back, either through a
 * direct check-update request or through a kit query, depending on the sync controller's mode.
 * scheduleRequest hands the work to Scheduler, and requestUpdateConfigs builds version-stamped
 * request items, removes keys already in flight through KeyFilterManager, and picks a route. On
 * the direct route, doCheckUpdate posts one batch request, handleConfigUpdates sorts each returned
 * item by the sign of its version, and downloadAndHandleConfig fetches the content and passes it
 * to the file, database or plugin handler. The kit route does the same with files the kit already
 * supplies, through loadAllKitSources and loadKitSource. Both routes end by removing their keys
 * from the key filter, so that later requests for those keys can pass.
 */
package com.heytap.nearx.tangramconfig.datasource

import android.content.Context
import android.text.TextUtils
import c6.UrlHelper
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.bean.CheckUpdateConfigItem
import com.heytap.nearx.tangramconfig.bean.CheckUpdateConfigResponse
import com.heytap.nearx.tangramconfig.bean.CheckUpdateInfo
import com.heytap.nearx.tangramconfig.bean.CheckResult
import com.heytap.nearx.tangramconfig.bean.ConfigData
import com.heytap.nearx.tangramconfig.bean.OkioFiles
import com.heytap.nearx.tangramconfig.bean.UpdateConfigItem
import com.heytap.nearx.tangramconfig.datasource.task.ContentHandleCloudTask
import com.heytap.nearx.tangramconfig.datasource.task.DatabaseHandleCloudTask
import com.heytap.nearx.tangramconfig.datasource.task.FileHandleCloudTask
import com.heytap.nearx.tangramconfig.datasource.task.NetSourceDownCloudTask
import com.heytap.nearx.tangramconfig.datasource.task.PluginFileHandlerCloudTask
import com.heytap.nearx.tangramconfig.datasource.task.SourceDownloadResult
import com.heytap.nearx.tangramconfig.device.DeviceInfo
import com.heytap.nearx.tangramconfig.net.ICloudHttpClient
import com.heytap.nearx.tangramconfig.observable.Scheduler
import com.heytap.nearx.tangramconfig.stat.TaskStat
import com.heytap.nearx.tangramconfig.util.toLogString
import app.callback.KitCallback
import app.callback.KitConfigClient
import e6.KitConfigResult
import g5.SignatureHelper
import logging.Logger2
import retry.RetryPolicy
import java.io.File
import java.io.FileNotFoundException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicBoolean
import okio.BufferedSource
import okio.ByteString
import okio.buffer
import okio.sink
import okio.source
import api.AreaHost
import config.ConfigPathHelper
import z5.StateListener

/**
 * Checks config items for updates, either from the server or from the kit, and stores them locally.
 */
internal class ConfigDataSource(
    private val requestV3: CheckUpdateRequester,
    private val dirConfig: DirConfig,
    private val controller: TangramConfigCtrl,
    private val stateListener: StateListener,
    private val httpClient: ICloudHttpClient,
    private val areaHost: AreaHost,
    private val retryPolicy: RetryPolicy,
    private val signatureKey: String,
    private val logic: ConfigDataSource2
) {
    /**
     * Epoch millis of the last doCheckUpdate call that got past the 15-second throttle. It is read
     * and written only inside the synchronized(updatingKeys) block. Because it starts at 0, the
     * first check always counts as due.
     */
    private var lastCheckUpdateTime = 0L
    /**
     * Config codes whose download or load has started. Codes are added under loadingLock just
     * before each download and are removed one at a time by clearLoadingConfig, or all at once by
     * clearCaches.
     */
    private val loadingConfigs: MutableList<String> = CopyOnWriteArrayList()
    /**
     * Zero-length array used only as a monitor object for adding to and removing from
     * loadingConfigs.
     */
    private val loadingLock = ByteArray(0)
    /**
     * Config codes that are inside a batch check-update request right now. doCheckUpdate adds them
     * before the request and removes them as soon as the response arrives, so a concurrent call
     * leaves them out of its own request.
     */
    private val updatingKeys = CopyOnWriteArraySet<String>()
    /**
     * Failure markers appended by downloadAndHandleConfig: 1 when a WiFi-only item can't be
     * fetched because of the network type, 0 when a download fails while the network type is
     * UNKNOWN. Only doCheckUpdate reads it, to choose dirConfig.version after a batch that did not
     * fully succeed.
     */
    private val failedTypes: MutableList<Int> = CopyOnWriteArrayList()

    private val logger: Logger2 = controller.getLogger()
    /**
     * Removes keys that are already being handled. addFilter returns the keys left after that
     * removal, and removeMatchingTasks releases keys when a route finishes.
     */
    private val keyFilter: KeyFilterManager = KeyFilterManager(controller)

    /**
     * Returns true as soon as the work is queued, whatever the check later does. block chooses
     * whether the kit route waits for its sync, and post chooses whether SDK mode sends a request
     * at all.
     */
    fun scheduleRequest(
        context: Context,
        productId: String,
        keyOrigList: List<String>,
        block: Boolean = true,
        post: Boolean = true
    ): Boolean {
        Scheduler.execute {
            requestUpdateConfigs(keyOrigList, context, productId, block, post)
        }

        return true
    }


    /**
     * True unless the sync controller forces kit mode. In kit mode, this decides whether configs
     * that have no local copy may still be fetched with a direct check-update.
     */
    private fun shouldUseSdk(): Boolean {
        val isForceKitMode = controller.getSyncController().isForceKitMode()
        log("isForceKitMode $isForceKitMode")
        return !isForceKitMode
    }

    /**
     * Runs on the Scheduler thread. The direct route (doCheckUpdate) runs synchronously on this
     * thread, while the kit route only starts an asynchronous query, so its callback can still be
     * running after this method returns.
     */
    private fun requestUpdateConfigs(
        keyOrigList: List<String>,
        context: Context,
        productId: String,
        block: Boolean,
        post: Boolean
    ) {
        var keyList = keyOrigList
        // Appends the controller's own config codes when the caller's list lacks any of them. For
        // example, the list [a] with controller codes [a, b] becomes [a, a, b]. The duplicate is
        // kept here and is removed later by keyFilter. Any exception while reading the codes is
        // swallowed, and the caller's list is used unchanged.
        try {
            if (!controller.getConfigCodes().isNullOrEmpty()
                && !keyList.containsAll(controller.getConfigCodes())
            ) {
                log("requestUpdateConfigs will checking keyList  $keyList")
                keyList = keyList + controller.getConfigCodes()
                log("requestUpdateConfigs will checking keyList  $keyList")
            }
        } catch (e: Throwable) {
        }
        // Null and empty keys are dropped only for building request items. The unfiltered keyList
        // still goes to keyFilter and hasAllLocalConfigs.
        val validKeys = keyList.filter { key -> !key.isNullOrEmpty() }
        // Each request item carries the stored version and the max version for its code. For a
        // code with no local copy, getConfigVersion returns Int.MIN_VALUE, which is the value
        // hasAllLocalConfigs looks for.
        val configList: List<CheckUpdateConfigItem> = validKeys
            .map {
                CheckUpdateConfigItem.Builder()
                    .config_code(it)
                    .local_version(getLocalVersion(it))
                    .localMaxVersion(getLocalMaxVersion(it))
                    .build()
            }

        val netLink = areaHost.getHost()
        // With no host available, every request item is reported failed with code -101, one retry
        // failure is recorded, and status 100 is reported. This path never registers keys with
        // keyFilter, so there is nothing to release.
        if (netLink.isNullOrEmpty()) {
            stateListener.onHostUnavailable(DeviceInfo.getNetworkType(context))
            reportCheckUpdateFailure(configList)
            controller.reportStatus(100)
        } else {
            // An empty result means every key is already being handled by another request, so this
            // call only reports status 100 and leaves.
            val finalTasks =
                keyFilter.addFilter(keyList) //去重后的key列表

            if (finalTasks.isNullOrEmpty()) {
                controller.reportStatus(100)
                return
            } else {
                log("requestUpdateConfigs 去重后最终配置列表 $finalTasks")
                // Kit mode. Configs come from the kit unless some requested code has no local copy
                // and kit mode isn't forced.
                if (controller.getSyncController().isKitMode()) {
                    log("requestUpdateConfigs 优先kit模式获取配置 ... ...")
                    log("requestUpdateConfigs will checking configList  $configList")
                    log("requestUpdateConfigs will checking productId  $productId")
                    log("requestUpdateConfigs will checking keyList  $finalTasks")
                    // When a code is missing locally, the direct check-update runs with the full
                    // keyList, duplicates included, so that first-time configs come from the
                    // server. Otherwise the kit syncs only the deduplicated finalTasks.
                    if (shouldUseSdk() &&
                        !hasAllLocalConfigs(keyList)
                    ) {
                        log("requestUpdateConfigs kit模式中检查业务需要的配置列表中本地无缓存 ... ...")
                        doCheckUpdate(
                            context,
                            configList,
                            productId,
                            keyList
                        )
                    } else {
                        log("requestUpdateConfigs kit模式本地都存在产品${productId}配置列表${finalTasks},仅kit同步")
                        syncRemoteKitConfigs(
                            context,
                            productId,
                            finalTasks,
                            configList
                        )
                    }
                    // awaitSync waits for the sync that syncRemoteKitConfigs started. It is also
                    // called after a direct check-update in kit mode, since both branches lead
                    // here.
                    if (block) {
                        controller.getSyncController().awaitSync()
                    }
                } else {
                    log("requestUpdateConfigs 优先SDK模式获取配置 $post... ...")
                    //启动SDK更新
                    if (post) {
                        doCheckUpdate(context, configList, productId, finalTasks)
                    }
                }
            }
        }
        // Resets the controller's request flag by installing a new AtomicBoolean(false) once the
        // chosen route has returned.
        controller.setRequestFlag(AtomicBoolean(false))
    }

    /**
     * Builds a kit query. If the query is non-null it is sent asynchronously, and startSync is
     * then called whether or not a query was sent. Any exception while starting is only logged, so
     * the caller's awaitSync decides how long a failed start takes.
     */
    private fun syncRemoteKitConfigs(
        context: Context,
        productId: String,
        keyList: List<String>,
        checkUpdateList: List<CheckUpdateConfigItem>
    ) {
        try {
            val request = controller.getSyncController().buildKitQuery(keyList, productId)
            if (request != null) {
                KitConfigClient.query(context, request, object : KitCallback<KitConfigResult> {
                    override fun onResult(result: KitConfigResult?) {
                        log("syncRemoteKitConfigs will checking keyList : $keyList")
                        log("syncRemoteKitConfigs will checking result : $result")
                        // A null kit result gives a null item list. Nothing is loaded, but the
                        // finish notification and the key release below still happen.
                        val itemList = if (result != null) {
                            controller.getSyncController().parseKitItems(result, keyList)
                        } else {
                            null
                        }
                        log("syncRemoteKitConfigs will checking itemList : $itemList")
                        if (itemList != null && itemList.isNotEmpty()) {
                            log("syncRemoteKitConfigs 开始加载kit模式下的配置 : $itemList")
                            // The kit's product version is used when present, converted with
                            // toInt(). Otherwise the stored dirConfig.productVersion is passed as
                            // the version attached to each success report.
                            if (loadAllKitSources(
                                    keyList,
                                    context,
                                    itemList,
                                    productId,
                                    result!!.productVersion()?.toInt() ?: dirConfig.productVersion
                                )
                            ) {
                                // The kit's product version is saved only when every item loaded
                                // successfully, that is, when loadAllKitSources returned true.
                                result.productVersion()?.let { dirConfig.updateProductVersion(it.toInt()) }
                            }
                        }
                        // The finish notification is wrapped in a try so that a failing status
                        // reporter cannot stop the keys from being released on the next line.
                        try {
                            notifyCallback(
                                CheckUpdateInfo(dirConfig.productVersion, productId, keyList, keyList, 100),
                                CheckResult("updatefinish", -1, 0, 0, 0)
                            )
                        } catch (e: Throwable) {
                        }
                        // Releases this sync's keys from keyFilter so that later requests for them
                        // are no longer filtered out.
                        keyFilter.removeMatchingTasks(keyList)
                    }
                })
            }
            // startSync runs right after the query is issued and before its callback arrives.
            // requestUpdateConfigs may wait on this sync through awaitSync.
            controller.getSyncController().startSync()
        } catch (e: Throwable) {
            log("syncRemoteKitConfigs 发起同步失败")
        }
    }


    /**
     * Forwards progress to the controller's status reporter only when the controller returns one.
     * The default result is CheckResult(false, "").
     */
    private fun notifyCallback(
        info: CheckUpdateInfo,
        result: CheckResult = CheckResult(false, "")
    ) {
        if (controller.getStatusReporter() != null) {
            controller.getStatusReporter().onProgress(info, result)
        }
    }


    /**
     * Drops configId from loadingConfigs under loadingLock. A code that isn't in the list leaves
     * the list unchanged.
     */
    internal fun clearLoadingConfig(configId: String, configType: Int, configVersion: Int) {
        synchronized(loadingLock) {
            if (loadingConfigs.contains(configId)) {
                loadingConfigs.remove(configId)
            }
        }
    }

    /**
     * Reports failure code -8, with the local or remote version given in the message. A null item
     * type is reported as type 0, while a null config_code throws NullPointerException.
     */
    private fun reportInvalidConfig(
        item: UpdateConfigItem,
        version: Int
    ) {
        val message =
            "后台已删除停用配置或者下发条件发生变更，配置项code [" + item.config_code + "]，配置项Version [" + version + "]" +
            "，请检查对应配置项是否正确！！"
        val type = item.type
        if (type == null) {
            stateListener.onConfigFailed(0, item.config_code!!, -8, IllegalArgumentException(message))
        } else {
            stateListener.onConfigFailed(type.toInt(), item.config_code!!, -8, IllegalArgumentException(message))
        }
    }

    /**
     * Reports failure code -5. Both type and config_code must be non-null; otherwise a
     * NullPointerException goes to the caller.
     */
    private fun reportConfigAlreadyExists(item: UpdateConfigItem) {

        stateListener.onConfigFailed(
            item.type?.toInt()!!,
            item.config_code!!,
            -5,
            IllegalArgumentException("配置项已存在。")
        )
    }

    /**
     * Records exactly one retry failure, keyed by the current time, no matter how many items are
     * passed in. It then reports -101 with type 0 for each item. An empty list still counts as one
     * failure.
     */
    private fun reportCheckUpdateFailure(list: List<CheckUpdateConfigItem>) {
        retryPolicy.recordFailure(System.currentTimeMillis().toString())
        for (item in list) {
            stateListener.onConfigFailed(
                0,
                item.config_code!!,
                -101,
                IllegalStateException("配置项 ：" + item.config_code + " 请求检查更新出错.....")
            )
        }
    }


    /**
     * Reports failure code -2 and logs a warning. A null type becomes 0, while a null configCode
     * throws NullPointerException.
     */
    private fun reportInvalidProduct(configCode: String?, type: Int?) {
        val message = "非法的产品id 或 配置项code [" + configCode + "]，请检查配置后台对应配置项是否正确！！"
        logger.warn("DataSource", message)
        stateListener.onConfigFailed(
            type?.toInt() ?: 0,
            configCode!!,
            -2,
            IllegalArgumentException(message)
        )
    }


    /**
     * Reads the header of an encrypted config file, verifies its content with the signature key
     * and writes the content to a temp config file; the encrypted file is deleted afterwards.
     * @param tempEncryFile   encrypted config file
     * @param tempConfigFile  config code used to build the target path
     * @return path of the written file, or an empty string on failure
     */
    private fun decryptConfigFile(tempEncryFile: String?, tempConfigFile: String?): String {
        // A null path returns the empty string straight away, which is this method's failure
        // value.
        if (tempEncryFile == null) return ""
        return try {
            // Header layout as read here: two shorts that are skipped, an int length, a short
            // typeLen, typeLen bytes that are skipped, an int identifyLen, and one skipped byte.
            // Next comes a signature of length - 2 - typeLen - 5 bytes, and the rest of the file
            // is content. For example, length 40 and typeLen 3 give a signature of 40 - 2 - 3 - 5
            // = 30 bytes.
            val source: BufferedSource = OkioFiles.bufferedSource(OkioFiles.fileSource(File(tempEncryFile)))
            source.readShort()
            source.readShort()
            val length = source.readInt()
            val typeLen: Short = source.readShort()
            source.readByteArray(typeLen.toLong())
            val identifyLen = source.readInt()
            source.readByte()
            // The signature size mixes Int and Short arithmetic. A header whose numbers go past
            // the end of the file makes okio throw, and the catch turns that into an empty string.
            val encrypt = source.readByteArray((length - 2 - typeLen - 5).toLong())
            val content = source.readByteArray()
            source.close()

            //校验失败直接返回，校验成功则写入临时配置文件
            if (!SignatureHelper.Verifier.verify(content, encrypt, signatureKey)) return ""
            // identifyLen fills the version slot of the path, with the tag temp_config. A null
            // tempConfigFile makes targetFile null, the !! throws, and the method returns an empty
            // string.
            val targetFile = if (tempConfigFile != null) ConfigPathHelper.buildPath(
                dirConfig,
                tempConfigFile,
                identifyLen,
                tag = "temp_config"
            ) else null
            val contentFile = File(targetFile!!)
            val contentSink = OkioFiles.bufferedSink(OkioFiles.fileSink(contentFile))
            contentSink.write(content)
            contentSink.flush()
            contentSink.close()
            // The encrypted file is deleted only after the content has been flushed and closed, so
            // a failed write keeps the source.
            File(tempEncryFile).delete()
            targetFile
        } catch (e: Throwable) {
            ""
        }
    }

    /**
     * Empty keys are skipped, and the method returns false at the first key whose stored version
     * is Int.MIN_VALUE. An empty or all-empty list gives true.
     */
    private fun hasAllLocalConfigs(list: List<String>): Boolean {
        for (key in list) {
            if (key.isNullOrEmpty()) {
                continue
            }
            val localConfigVersion: Int = dirConfig.getConfigVersion(key)
            if (localConfigVersion == Int.MIN_VALUE) {
                log("checkConfigList 本地没有的配置configcode : $key")
                return false
            }
        }
        return true
    }

    /**
     * Empties the in-flight and loading sets without taking loadingLock or the updatingKeys
     * monitor. failedTypes and lastCheckUpdateTime are left as they are.
     */
    internal fun clearCaches() {
        loadingConfigs.clear()
        updatingKeys.clear()
    }

    private fun getLocalVersion(key: String): Int {
        return dirConfig.getConfigVersion(key)
    }

    private fun getLocalMaxVersion(key: String): Int {
        return dirConfig.getMaxVersion(key)
    }

    /**
     * Copies the kit's file byte for byte to a temp_file path built from the config id and
     * version. Both use blocks close the source and the sink even when the copy throws. A null
     * item, id or version throws NullPointerException before any file is opened.
     */
    @Throws(FileNotFoundException::class)
    private fun copyKitToLocal(
        kitPath: String?,
        remoteKitItem: ConfigData?
    ): String {

        val targetPath = ConfigPathHelper.buildPath(
            dirConfig,
            remoteKitItem?.configId()!!,
            remoteKitItem?.version()!!,
            tag = "temp_file"
        )
        log("copyKitToLocal $kitPath")
        val targetFile = File(targetPath)
        val fileSource = File(kitPath).source().buffer()
        fileSource.use {
            targetFile.sink().buffer().use { bufferedFileSink ->
                bufferedFileSink.writeAll(fileSource)
            }
        }
        log("copyKitToLocal " + targetFile.name)
        return targetPath
    }

    /**
     * Pulls out a list of item#config_code from a list of UpdateConfigItem.
     * @param list List<UpdateConfigItem>.
     * @return List<String>.
     */
    private fun extractConfigCodes(list: List<UpdateConfigItem>?): List<String> {
        // Keeps the order of the input. A null or empty list gives a new empty list.
        val configCodes: MutableList<String> = ArrayList()
        if (list == null || list.isEmpty()) {
            return configCodes
        }
        for (item in list) {
            configCodes.add(item.config_code)
        }
        return configCodes
    }

    /**
     * Items without an update item or code are skipped. Any exception during the walk returns a
     * new empty list instead of a partial one.
     */
    private fun collectConfigCodes(list: List<RemoteKitItem>?): List<String> {
        val configCodes: MutableList<String> = ArrayList()
        if (list == null || list.isEmpty()) {
            return configCodes
        }
        return try {
            for (item in list) {
                item.updateConfigItem?.config_code?.let { configCodes.add(it) }
            }
            configCodes
        } catch (e: Throwable) {
            ArrayList()
        }
    }


    /**
     * v3协议获取云控数据、下载更新、回调外 主要处理流程
     * list_to_update_configs 更新列表
     */
    private fun doCheckUpdate(
        context: Context,
        list_to_update_configs: List<CheckUpdateConfigItem>,
        productId: String,
        distinctKeys: List<String>
    ) {

        // Everything below runs inside one try. Both the catch and the finally always run
        // finishCheckUpdate, including for the early returns inside.
        try {
            log("doCheckUpdateV3 will checking $list_to_update_configs")
            log("doCheckUpdateV3 will checking $distinctKeys")
            // When the controller reports no network, the only effect is status 100, followed by
            // the finally block.
            if (controller.isNetworkAvailable()) {
                log("doCheckUpdateV3 will checking under network is OK !")
                log("will checking $updatingKeys", "RequestV3")
                val realKeys: MutableList<CheckUpdateConfigItem> = mutableListOf()
                // Under the updatingKeys monitor, codes already in flight are removed and the
                // throttle is checked. For example, if nothing is left and the last check was 10 s
                // ago, the method returns. If nothing is left but the last check was 20 s ago, it
                // goes on and sends a request with no items.
                synchronized(updatingKeys) {
                    for (localVersionItem in list_to_update_configs) {
                        if (!updatingKeys.contains(localVersionItem.config_code)) {
                            realKeys.add(localVersionItem)
                        }
                    }
                    //a new check is allowed once 15 seconds have passed since the last one
                    val shouldCheckImmediately =
                        (System.currentTimeMillis() - lastCheckUpdateTime) > 15000L
                    if (realKeys.isEmpty() && !shouldCheckImmediately) {
                        log("doCheckUpdateV3 没有配置需要更新,或者当前配置正在更新")
                        return
                    }
                    // The timestamp is updated before the request, so another call within 15
                    // seconds is throttled even if this request fails.
                    lastCheckUpdateTime = System.currentTimeMillis()
                    val tempKeyList = mutableListOf<String>()
                    // Each code gets an onConfigChecking call and joins updatingKeys, which makes
                    // concurrent calls leave it out.
                    for (localVersionItem in realKeys) {
                        val configCode = localVersionItem.config_code!!
                        stateListener.onConfigChecking(configCode.toString())
                        tempKeyList.add(configCode)
                    }
                    updatingKeys.addAll(tempKeyList)
                }
                log("will checking $realKeys", "RequestV3")

                // If the host already contains the check-update path template, it is used as is.
                // Otherwise the template is appended; for example, host H becomes H +
                // "/v5/sdk/%scheckUpdate". UrlHelper then receives the productId followed by "/".
                val url = areaHost.getHost()
                log("will url $url", "RequestV3")
                val final_url =
                    if (url.contains("/v5/sdk/%scheckUpdate")) {
                        UrlHelper.getSingleProductConfigUpdateUrl(url, "$productId/")
                    } else {
                        val temp_url = url + "/v5/sdk/%scheckUpdate"
                        log("will add url $temp_url", "RequestV3")
                        UrlHelper.getSingleProductConfigUpdateUrl(temp_url, "$productId/")
                    }
                log("++ will url : $final_url", "RequestV3")

                // Blocking network call on the Scheduler thread. It sends the items that are not
                // in flight, together with dirConfig.conditionsDimen.
                val checkUpdateInfoResponse = requestV3.batchCheckUpdate(
                    context,
                    final_url,
                    realKeys,
                    dirConfig.conditionsDimen
                )

                // The codes leave updatingKeys as soon as the call returns, before the response is
                // checked, so even a null response frees them for the next call.
                synchronized(updatingKeys) {
                    val tempCodes: MutableList<String> = mutableListOf()
                    for (item in realKeys) {
                        tempCodes.add(item.config_code)
                    }
                    updatingKeys.removeAll(tempCodes)
                }

                // A null response only reports status 100. The finally block still releases the
                // keys from keyFilter.
                if (checkUpdateInfoResponse == null) {
                    log("batchResponse is null , update exception : $realKeys", "Request")
                    controller.reportStatus(100)
                    return
                }
                var responseV3: CheckUpdateConfigResponse? = null
                val productList: List<CheckUpdateConfigResponse>? =
                    checkUpdateInfoResponse.product
                // Only the first product in the response is used, and only when error_code is 200
                // and the product list is non-empty. A 200 with no products means every local
                // config is current, so success is reported as noneedupdate. Any other error code
                // leaves responseV3 null and leads to the failure branch below.
                if (checkUpdateInfoResponse.error_code != null && checkUpdateInfoResponse.error_code?.toInt() == 200
                    && productList != null && productList.isNotEmpty()
                ) {
                    responseV3 = checkUpdateInfoResponse.product!![0]
                } else if (checkUpdateInfoResponse.error_code?.toInt() == 200) {
                    log(
                        "batchResponse local configs is newest, nothing configs $realKeys need to update !",
                        "Request"
                    )
                    controller.getStatusReporter().onSuccess(CheckResult("noneedupdate", -1, 0, 0, 0))
                    notifyCallback(
                        CheckUpdateInfo(distinctKeys, 100),
                        CheckResult("noneedupdate", -1, 0, 0, 0)
                    )
                    return
                }
                if (responseV3 != null) {
                    // A product with no items is treated as a failed check: -101 is reported for
                    // every requested code and one retry failure is recorded. The product version
                    // is still saved when it is positive, and progress 100 is sent.
                    if (responseV3.item == null || responseV3.item!!.isEmpty()) {
                        log("config update list is empty, need not to pull new configs", "Request")
                        reportCheckUpdateFailure(realKeys)
                        val productVersion: Int? = responseV3.product_version
                        if (productVersion != null && productVersion > 0) {
                            dirConfig.updateProductVersion(productVersion)
                        }
                        notifyCallback(
                            CheckUpdateInfo(
                                responseV3.product_version!!.toInt(), productId,
                                distinctKeys, extractConfigCodes(responseV3.item!!), 100
                            )
                        )
                        return
                    }
                    // A positive product version means the items may be applied. An early progress
                    // value of 4 is sent before any item is handled.
                    if (responseV3.product_version != null && responseV3.product_version!!
                            .toInt() > 0
                    ) {

                        notifyCallback(
                            CheckUpdateInfo(
                                responseV3.product_version!!.toInt(),
                                productId,
                                distinctKeys,
                                extractConfigCodes(responseV3.item),
                                4
                            ), CheckResult("noneedupdate", -1, 0, 0, 0)
                        )

                        // True only when every downloaded item succeeded. Deletions and reported
                        // rejections don't change it.
                        val persistDownloadTask: Boolean =
                            handleConfigUpdates(
                                distinctKeys,
                                context,
                                responseV3.item!!,
                                productId,
                                responseV3
                            )


                        // Full success saves the product version, sets dirConfig.version to -1,
                        // sends updatefinish at 100 and resets the retry policy.
                        if (persistDownloadTask) {
                            dirConfig.updateProductVersion(responseV3.product_version!!.toInt())
                            dirConfig.version = -1
                            notifyCallback(
                                CheckUpdateInfo(
                                    responseV3.product_version!!.toInt(),
                                    productId,
                                    distinctKeys,
                                    extractConfigCodes(responseV3.item),
                                    100
                                ), CheckResult("updatefinish", -1, 0, 0, 0)
                            )
                            retryPolicy.reset()
                        } else {
                            // After a partial failure, dirConfig.version is 1 if any WiFi-related
                            // failure was recorded and 0 otherwise. A retry failure is recorded
                            // unless version is 1 and dirConfig is enabled. For example,
                            // failedTypes [0] gives version 0 and a recorded failure, while [1]
                            // with enabled true records none.
                            if (failedTypes.contains(1)) {
                                dirConfig.version = 1
                            } else {
                                dirConfig.version = 0
                            }
                            if (dirConfig.version != 1 || !dirConfig.enabled) {
                                val millis = System.currentTimeMillis()
                                retryPolicy.recordFailure(millis.toString())
                            }
                        }
                        // Runs after both success and failure of the item handling.
                        dirConfig.cleanOtherConditions()
                    } else {
                        // A product version that is missing or not positive means the product
                        // itself was rejected. Every item whose version is 0 or less is reported
                        // -2, items with a positive version get no report, and a null item version
                        // throws into the catch.
                        log("unavailable checkUpdate Request, maxVersion is 0", "Request")
                        val invalidItem = responseV3.item
                        invalidItem?.let { itemList ->
                            val invalid5Item: MutableList<UpdateConfigItem> = mutableListOf()
                            for (configItem in itemList) {
                                if (configItem.version!! <= 0) {
                                    invalid5Item.add(configItem)
                                }
                            }

                            for (moduleInfo in invalid5Item) {
                                val configCode = moduleInfo.config_code!!
                                reportInvalidProduct(configCode, moduleInfo.type)
                            }

                        }

                    }
                } else {
                    // Reached for any error code other than 200. Every requested item is reported
                    // -101 with one retry failure, and progress 100 is sent as noneedupdate.
                    log("responseV3 is null , can not update configs : $realKeys", "Request")
                    reportCheckUpdateFailure(realKeys)
                    notifyCallback(
                        CheckUpdateInfo(distinctKeys, 100),
                        CheckResult("noneedupdate", -1, 0, 0, 0)
                    )
                }
            } else {
                log("business forbid network using !")
                controller.reportStatus(100)
            }
        } catch (e: Throwable) {
            // Any exception in the flow still sends progress 100, so listeners waiting on progress
            // are not left open. The exception then goes to logic.onError, with an empty string
            // standing in for a null message.
            notifyCallback(
                CheckUpdateInfo(distinctKeys, 100),
                CheckResult("noneedupdate", -1, 0, 0, 0)
            )
            log("checkUpdateRequest failed exist exception !", "Request")

            logic.onError(e.message ?: "", e)
        } finally {
            // Runs for every exit from the try, including the throttle return and the
            // null-response return, so keyFilter always releases distinctKeys. Status 100 may
            // therefore be reported more than once for one call.
            finishCheckUpdate(distinctKeys)
        }
    }

    /**
     * Reports status 100 and releases the given keys from keyFilter. Other callers can only add
     * the same keys again after this.
     */
    private fun finishCheckUpdate(distinctKeyList: List<String>) {
        log("checkUpdateRequest end !")
        controller.reportStatus(100)
        keyFilter.removeMatchingTasks(distinctKeyList)
    }

    /**
     * Returns true only when the task statistics report success and no exception was thrown. The
     * outcome is judged from stat rather than from the handlers' return values, which aren't read
     * here.
     */
    private fun downloadAndHandleConfig(
        context: Context,
        item: UpdateConfigItem,
        responseV3: CheckUpdateConfigResponse
    ): Boolean {
        var result = false
        var exceptionCaught = false
        val netType: String = DeviceInfo.getNetworkType(context)
        val stat: TaskStat = logic.createStat(item)
        val tid = "Down[${item.config_code}]"

        // Used only in the log line. The check that follows repeats the same test with toInt().
        val downloadUnderWifi = item.download_under_wifi != null &&
            item.download_under_wifi?.equals(1) == true
        log("检查网络状态: 当前为「" + (if (downloadUnderWifi) "仅Wifi下载" else "有网络均可下载") + "」", tid)
        // A WiFi-only item on any other network type fails with -12 and adds marker 1 to
        // failedTypes. Because this return comes before the try, no stats event is recorded for
        // it.
        if (item.download_under_wifi != null
            && item.download_under_wifi?.toInt() == 1
            && "WIFI" != netType
        ) {
            failedTypes.add(1)
            stat.updateErrorCode(-12)
            stateListener.onConfigFailed(
                item.type!!.toInt(),
                item.config_code!!,
                stat.errorCode(),
                java.lang.IllegalStateException(
                    "当前设备网络类型 [" + netType + "] 与下载配置项："
                    + item.config_code + " 设置网络类型 [WIFI] 不匹配 ," + "请检查当前设置网络..."
                )
            )

            // The fourth CheckResult field is config_version when version is positive and version
            // itself otherwise. For example, version 5 with config_version 7 gives 7, and version
            // -1 gives -1.
            controller.getStatusReporter().onFailure(
                CheckResult(
                    item.config_code!!,
                    item.type!!.toInt(),
                    item.version!!.toInt(),
                    if (item.version!!.toInt() > 0) item.config_version!!.toInt() else item.version!!.toInt(),
                    responseV3.product_version!!.toInt(),
                    "当前设备网络类型 [" + netType + "] 与下载配置项："
                    + item.config_code + " 设置网络类型 [WIFI] 不匹配 ," + "请检查当前设置网络..."
                )
            )
            return result
        }
        try {
            // Content that comes inline in the response is verified and stored by
            // ContentHandleCloudTask with no network fetch. Items without content are fetched by
            // NetSourceDownCloudTask, using the retry time from the policy.
            if (item.content != null) {
                val content: ByteString? = item.content
                if (content != null) {
                    val sourceDownRet: SourceDownloadResult =
                        ContentHandleCloudTask(
                            dirConfig,
                            stat,
                            item,
                            signatureKey
                        ).runLogic()
                    val bMd5Ret: SourceDownloadResult = sourceDownRet
                    if (bMd5Ret.isSuccess()) {
                        log(
                            "配置项 [" + bMd5Ret.configData()?.configId() + "]下载校验成功，文件目录为: "
                                + bMd5Ret.filePath(),
                            tid
                        )
                        // Dispatch by item type: 2 goes to the file directory, 1 to the database
                        // and 3 to the plugin directory. Any other type is only logged, so success
                        // depends on whatever the earlier task recorded in stat.
                        when (item.type?.toInt()) {
                            2 -> {
                                log("解压配置项[${bMd5Ret.configData()?.configId()}] 并存放至文件目录", tid)
                                FileHandleCloudTask(
                                    dirConfig,
                                    bMd5Ret,
                                    stat
                                ).getLogicResult()
                            }
                            1 -> {
                                log("解压配置项[${bMd5Ret.configData()?.configId()}] 并存放至 数据库", tid)
                                DatabaseHandleCloudTask(
                                    dirConfig,
                                    bMd5Ret,
                                    stat
                                ).getLogicResult()
                            }
                            3 -> {
                                log("解压配置项[${bMd5Ret.configData()?.configId()}] 存放至插件包目录", tid)
                                PluginFileHandlerCloudTask(
                                    dirConfig,
                                    bMd5Ret,
                                    stat
                                ).load()
                            }
                            else -> {
                                log("未知的配置项${bMd5Ret.configData()?.configId()}]，解压失败", tid)
                            }
                        }

                    } else {
                        log("配置项 [${bMd5Ret.configData()?.configId()}] 下载失败...", tid)
                    }

                }
            } else {

                // Downloads from the network, verifies with the signature key, and retries as
                // allowed by retryPolicy.getRetryTime().
                val sourceDownRet: SourceDownloadResult =
                    NetSourceDownCloudTask(
                        dirConfig,
                        httpClient,
                        stat, item,
                        signatureKey,
                        retryPolicy.getRetryTime().toInt()
                    ).load()
                val downloadRet = sourceDownRet
                if (downloadRet.isSuccess()) {
                    log(
                        "配置项 [" + downloadRet.configData()?.configId() + "]下载校验成功，文件目录为: "
                            + downloadRet.filePath(),
                        tid
                    )
                    // Same type dispatch as for inline content: 2 file, 1 database, 3 plugin,
                    // anything else only logged.
                    when (item.type?.toInt()) {
                        2 -> {
                            log("解压配置项[${downloadRet.configData()?.configId()}] 并存放至文件目录", tid)
                            FileHandleCloudTask(
                                dirConfig,
                                downloadRet,
                                stat
                            ).getLogicResult()
                        }
                        1 -> {
                            log("解压配置项[${downloadRet.configData()?.configId()}] 并存放至 数据库", tid)
                            DatabaseHandleCloudTask(
                                dirConfig,
                                downloadRet,
                                stat
                            ).getLogicResult()
                        }
                        3 -> {
                            log("解压配置项[${downloadRet.configData()?.configId()}] 存放至插件包目录", tid)
                            PluginFileHandlerCloudTask(
                                dirConfig,
                                downloadRet,
                                stat
                            ).load()
                        }
                        else -> {
                            log("未知的配置项${downloadRet.configData()?.configId()}]，解压失败", tid)
                        }
                    }

                } else {
                    log("配置项 [${downloadRet.configData()?.configId()}] 下载失败...", tid)
                }
            }
        } catch (e: Throwable) {
            // The flag keeps the result false even if stat still reports success after recording
            // the exception.
            exceptionCaught = true
            stat.recordException(e)
        } finally {
            // On failure, the listener and the status reporter are both told. failedTypes gets 0
            // when the network is UNKNOWN, and 1 when on WIFI with a WiFi-only item. These markers
            // decide dirConfig.version in doCheckUpdate.
            if (!stat.isSuccess()) {
                stateListener.onConfigFailed(
                    item.type!!.toInt(),
                    item.config_code!!,
                    stat.errorCode(),
                    java.lang.IllegalStateException(
                        "下载失败异常配置项："
                            + item.config_code +
                            ", 错误信息 ：message-> " + stat.errorMessage()
                    )
                )

                controller.getStatusReporter().onFailure(
                    CheckResult(
                        item.config_code!!,
                        item.type!!.toInt(),
                        item.version!!.toInt(),
                        if (item.version!!.toInt() > 0) item.config_version!!.toInt() else item.version!!.toInt(),
                        responseV3.product_version!!.toInt(),
                        "下载失败异常配置项："
                            + item.config_code +
                            ", 错误信息 ：message-> " + stat.errorMessage()
                    )
                )
                val currentNet = DeviceInfo.getNetworkType(context)
                log("cloudConfig:[${item.config_code}].... 下载失败了,当前网络状态：$currentNet", tid)
                if (currentNet == "UNKNOWN") {
                    failedTypes.add(0)
                }
                if (currentNet == "WIFI" && item.download_under_wifi?.equals(1) == true) {
                    failedTypes.add(1)
                }
            } else {
                // On success, the stored version becomes config_version for a positive version, or
                // version itself otherwise, before success is reported with the response's product
                // version.
                result = !exceptionCaught
                log(
                    "cloudConfig:[${item.config_code}].... 下载成功了, 更新configcode:" +
                        "${item.config_code}的config_max_version:${item.version}", tid
                )
                dirConfig.setConfigVersion(
                    item.config_code!!,
                    if (item.version!!.toInt() > 0) item.config_version!!.toInt() else item.version!!.toInt()
                )

                controller.getStatusReporter().onSuccess(
                    CheckResult(
                        item.config_code!!,
                        item.type!!.toInt(),
                        item.version!!.toInt(),
                        if (item.version!!.toInt() > 0) item.config_version!!.toInt() else item.version!!.toInt(),
                        responseV3.product_version!!.toInt()
                    )
                )

            }
            // The stats event is recorded after both success and failure, whenever toStatMap
            // returns a map.
            stat.toStatMap(context)?.let { map -> logic.recordEvent(context, "10010", "10011", map) }
        }
        return result
    }

    /**
     * Does the same as handleConfigUpdates for items the kit supplied, loading each file through
     * loadKitSource instead of downloading it. Returns the AND of all load results, and rejected
     * or deleted items leave it unchanged.
     */
    private fun loadAllKitSources(
        list: List<String>,
        context: Context,
        kitList: List<RemoteKitItem>,
        moduleId: String,
        selfVersion: Int
    ): Boolean {
        var result = true
        val size = kitList.size
        var position = 0
        for (kit in kitList) {
            // A missing update item or version gives 0, which sends the item to the disabled
            // branch below.
            val sourceVersion: Int = kit.updateConfigItem?.version?.toInt() ?: 0
            val localVerion = getLocalMaxVersion(kit.updateConfigItem?.config_code!!)
            log("loadAllKitSource config code : " + kit.updateConfigItem?.config_code)
            log("loadAllKitSource local configCacheVersion : $localVerion")
            log("loadAllKitSource kit : " + kit.updateConfigItem?.config_version)
            position++
            if (sourceVersion > 0) { //模块正常
                // Decision by version: local 3 with remote 3 and no inline content reports -5.
                // Local 4 with remote 3 reports -5, or -8 for type 3. Local 2 with remote 3 loads
                // the item.
                if (localVerion == sourceVersion && kit.updateConfigItem?.content == null) {
                    kit.updateConfigItem?.let { reportConfigAlreadyExists(it) }
                } else {
                    if (localVerion > sourceVersion) {
                        if (kit.updateConfigItem == null || kit.updateConfigItem!!.type == null || kit.updateConfigItem!!.type!!
                                .toInt() != 3
                        ) {
                            kit.updateConfigItem?.let { reportConfigAlreadyExists(it) }
                        } else {
                            reportInvalidConfig(kit.updateConfigItem!!, localVerion)
                        }
                    } else {
                        log("start download ConfigItem: $kit", "Down[${kit.updateConfigItem!!.config_code}]")
                        stateListener.onConfigLoading(
                            kit.updateConfigItem?.type!!.toInt(),
                            kit.updateConfigItem?.config_code!!,
                            sourceVersion
                        )
                        // The code enters loadingConfigs under loadingLock before loading starts.
                        synchronized(
                            loadingLock
                        ) { loadingConfigs.add(kit.updateConfigItem!!.config_code!!) }
                        // The non-short-circuit and means every item is still loaded after an
                        // earlier one fails.
                        result = result and loadKitSource(context, kit, selfVersion)
                    }
                }
            } else if (sourceVersion == -1) {

                // Version -1 means the local copy is to be removed. Type 3 items are reported -8
                // with the local version instead.
                if (kit.updateConfigItem == null || kit.updateConfigItem!!.type == null || kit.updateConfigItem!!.type!!
                        .toInt() != 3
                ) {
                    val configCode: String = kit.updateConfigItem?.config_code!!
                    //without a type, use the type whose local file exists
                    val type = if (kit.updateConfigItem?.type == null) {
                        val databasePath = ConfigPathHelper.buildPath(
                            dirConfig,
                            configCode,
                            getLocalMaxVersion(configCode),
                            1
                        )
                        if (File(databasePath).exists()) {
                            1
                        } else {
                            val filePath = ConfigPathHelper.buildPath(
                                dirConfig,
                                configCode,
                                getLocalMaxVersion(configCode),
                                2
                            )
                            if (File(filePath).exists()) {
                                2
                            } else {
                                3
                            }
                        }
                    } else {
                        kit.updateConfigItem?.type!!.toInt()
                    }
                    val customRootPath = ConfigPathHelper.buildPath(
                        dirConfig,
                        configCode,
                        getLocalMaxVersion(configCode),
                        type
                    )
                    val file = File(customRootPath)
                    // An existing local copy is deleted and reported through onConfigFileDeleted,
                    // using the kit's config data; a null sourceDownRet throws here. With no local
                    // copy, the item is reported -8.
                    if (file.exists()) {
                        dirConfig.deleteConfigData(configCode, type, file)
                        log("start delete local ConfigItem: $file", "Clean")
                        kit.sourceDownRet!!.configData()?.let { configData ->
                            stateListener.onConfigFileDeleted(configData, file.path)
                        }
                    } else {
                        log("unavailable module was found $configCode", "Clean")
                        kit.updateConfigItem?.let { reportInvalidConfig(it, sourceVersion) }
                    }
                } else {
                    reportInvalidConfig(kit.updateConfigItem!!, localVerion)
                }
            } else if (sourceVersion == -2) {
                // Version -2 marks an invalid product or code, which is reported -2 with type 0.
                reportInvalidProduct(
                    kit.updateConfigItem!!.config_code!!, 0
                )
            } else if (sourceVersion == 0) { //对应的功能模块已被禁用
                // Version 0 means the config was disabled on the server, which is reported -3 with
                // type 0.
                val message = "后台已停用配置，配置项code [" + kit.updateConfigItem!!.config_code!! + "]，请检查对应配置项是否正确！！"
                logger.warn(
                    "DataSource", message
                )
                stateListener.onConfigFailed(
                    0, kit.updateConfigItem?.config_code!!, -3,
                    IllegalArgumentException(message)
                )
            }
            // Progress is position / size * 100, clamped to between 5 and 99. For example, 1 of 30
            // gives 3.3, raised to 5; 3 of 4 gives 75; 4 of 4 gives 100, lowered to 99. The final
            // 100 is left to the caller.
            var totalPercent = position.toFloat() / size * 100
            if (totalPercent < 5F) {
                totalPercent = 5f
            }
            if (totalPercent >= 100F) {
                totalPercent = 99f
            }
            // The CheckResult needs a non-null code, type and version. A missing one throws, is
            // logged, and the loop goes on to the next item.
            try {
                log("start update progress percent : $totalPercent", "Down[${kit.updateConfigItem?.config_code}]")
                notifyCallback(
                    CheckUpdateInfo(
                        selfVersion, moduleId, list, collectConfigCodes(kitList),
                        totalPercent.toInt()
                    ),
                    CheckResult(
                        kit.updateConfigItem?.config_code!!, kit.updateConfigItem?.type!!.toInt(),
                        kit.updateConfigItem?.version!!.toInt(), if (kit.updateConfigItem?.version!!.toInt() > 0)
                            kit.updateConfigItem?.config_version!!.toInt()
                        else kit.updateConfigItem?.version!!.toInt(),
                        selfVersion
                    )
                )
            } catch (e: Throwable) {
                log("start update progress throwable : $e", "Down[${kit.updateConfigItem?.config_code}]")
            }
        }
        // Only a fully successful pass stores the current time under
        // "<moduleId>-lastCheckUpdateTime". The local val shadows the field, which stays
        // unchanged.
        if (result) {
            val lastCheckUpdateTime = System.currentTimeMillis()
            controller.getDelayController().putLong(
                "$moduleId-lastCheckUpdateTime",
                lastCheckUpdateTime
            )
        }
        return result
    }

    /**
     * 处理远端和本地进行判断，确定是否进行下载
     */
    private fun handleConfigUpdates(
        list: List<String>, context: Context,
        configList: List<UpdateConfigItem>, productId: String,
        responseV3: CheckUpdateConfigResponse
    ): Boolean {
        // Returns the AND of the download results. Rejected, deleted and invalid items leave it
        // true.
        var result = true
        val size = configList.size
        var position = 0
        var configAliveList: MutableList<UpdateConfigItem> = mutableListOf()

        // Items with a null version are dropped before any further processing.
        for (configInfo in configList) {
            try { //items without a version are skipped
                if (configInfo.version == null) {
                    continue
                }
                configAliveList.add(configInfo)
            } catch (e: Throwable) {
            }
        }

        val configAliveListIterator: MutableIterator<UpdateConfigItem> =
            configAliveList.iterator()
        while (configAliveListIterator.hasNext()) {
            val configItem: UpdateConfigItem = configAliveListIterator.next()
            var sourceVersion = 0
            var localVersion = 0
            // For version 0 or less, that version is saved as both the config version and the max
            // version flag before the branching below. An exception, such as a null code, skips
            // the item without advancing position, so the progress for the rest stays below 100;
            // for example, 4 items with one skipped reach at most 75%.
            try {
                sourceVersion = configItem.version?.toInt() ?: 0
                val configCode = configItem.config_code!!
                localVersion = getLocalMaxVersion(configCode)
                if (sourceVersion <= 0) {
                    dirConfig.setConfigVersion(configItem.config_code!!, configItem.version!!.toInt())
                    dirConfig.setMaxVersionFlag(
                        configItem.config_code!!,
                        configItem.version!!.toInt()

                    )
                }
            } catch (e: Throwable) {
                continue
            }

            position++
            if (sourceVersion > 0) { //模块正常
                // Same version rules as for kit items: equal versions with no inline content
                // report -5, a newer local copy reports -5 (or -8 for type 3), and anything else
                // is downloaded.
                if (localVersion == sourceVersion && configItem.content == null) {
                    reportConfigAlreadyExists(configItem)
                } else {
                    if (localVersion > sourceVersion) {
                        if (configItem.type == null || configItem.type!!
                                .toInt() != 3
                        ) {
                            reportConfigAlreadyExists(configItem)
                        } else {
                            reportInvalidConfig(configItem, localVersion)
                        }
                    } else {
                        log(
                            "start download ConfigItem: " + configItem.toLogString(),
                            "Down[${configItem.config_code}]"
                        )
                        stateListener.onConfigLoading(
                            configItem.type!!.toInt(),
                            configItem.config_code!!,
                            sourceVersion
                        )
                        synchronized(
                            loadingLock
                        ) { loadingConfigs.add(configItem.config_code) }
                        // The non-short-circuit and means every remaining item is still downloaded
                        // after a failure.
                        result =
                            result and downloadAndHandleConfig(context, configItem, responseV3)
                    }
                }
            } else if (sourceVersion == -1) {
                // Version -1 deletes the local copy, and type 3 items are reported -8 instead.
                // Without a type, the database path is tried first, then the file path, and type 3
                // is used if neither exists.
                if (configItem.type == null || configItem.type!!
                        .toInt() != 3
                ) {
                    val configCode = configItem.config_code!!
                    //without a type, use the type whose local file exists
                    val type = if (configItem.type == null) {
                        val databasePath = ConfigPathHelper.buildPath(
                            dirConfig,
                            configCode,
                            getLocalMaxVersion(configCode),
                            1
                        )

                        if (File(databasePath).exists()) {
                            1
                        } else {
                            val filePath = ConfigPathHelper.buildPath(
                                dirConfig,
                                configCode,
                                getLocalMaxVersion(configCode),
                                2
                            )
                            if (File(filePath).exists()) {
                                2
                            } else {
                                3
                            }
                        }
                    } else {
                        configItem.type?.toInt()
                    }
                    val customRootPath = ConfigPathHelper.buildPath(
                        dirConfig,
                        configCode,
                        getLocalMaxVersion(configCode),
                        type!!
                    )
                    val file = File(customRootPath)
                    // A deletion is reported through onConfigDeleted with the type, the version -1
                    // and the path. A missing local copy is reported -8 with version -1.
                    if (file.exists()) {
                        dirConfig.deleteConfigData(configCode, type, file)
                        log("start delete local ConfigItem: $file", "Clean")
                        stateListener.onConfigDeleted(type, configItem.config_code!!, sourceVersion, file.getPath())
                    } else {
                        log("unavailable module was found $configCode", "Clean")
                        reportInvalidConfig(configItem, sourceVersion)
                    }
                } else {
                    reportInvalidConfig(configItem, localVersion)
                }
            } else if (sourceVersion == -2) {
                // Version -2 reports an invalid product with the item's own type, or 0 when that
                // is null.
                reportInvalidProduct(configItem.config_code!!, configItem.type)
            } else if (sourceVersion == 0) { //对应的功能模块已被禁用
                // Version 0 means the config was disabled on the server, which is reported -3 with
                // the item's type, or 0 when null.
                val message = "后台已停用配置，配置项code [" + configItem.config_code + "]，请检查对应配置项是否正确！！"
                logger.warn(
                    "DataSource",
                    message
                )
                stateListener.onConfigFailed(
                    if (configItem.type == null) {
                        0
                    } else {
                        configItem.type!!.toInt()
                    },
                    configItem.config_code!!, -3,
                    IllegalArgumentException(message)
                )
            }
            // Same clamp as the kit path: position / size * 100, kept between 5 and 99, with 100
            // left to doCheckUpdate.
            var totalPercent = position.toFloat() / size * 100
            if (totalPercent < 5F) {
                totalPercent = 5f
            }
            if (totalPercent >= 100F) {
                totalPercent = 99f
            }
            try {
                log("start update progress percent : $totalPercent", "Down[${configItem.config_code}]")
                notifyCallback(
                    CheckUpdateInfo(
                        responseV3.product_version!!.toInt(), productId,
                        list, extractConfigCodes(responseV3.item), totalPercent.toInt()
                    ),
                    CheckResult(
                        configItem.config_code!!, if (configItem.type == null) {
                            0
                        } else {
                            configItem.type!!.toInt()
                        }, configItem.version!!.toInt(), if (configItem.version!!.toInt() > 0)
                            configItem.config_version!!.toInt()
                        else configItem.version!!.toInt(),
                        responseV3.product_version!!.toInt()
                    )
                )
            } catch (e: Throwable) {
                log("start update progress throwable : $e", "Down[${configItem.config_code}]")
            }
        }
        // Only a pass in which every download succeeded stores the current time under
        // "<productId>-lastCheckUpdateTime".
        if (result) {
            val lastCheckUpdateTime = System.currentTimeMillis()
            controller.getDelayController().putLong(
                "$productId-lastCheckUpdateTime",
                lastCheckUpdateTime
            )
        }
        return result
    }

    /**
     * Loads a file the kit already supplied. Without an update item there is no stat, so the
     * failure and success reporting in finally is skipped, and the result stays true unless an
     * exception is thrown.
     */
    fun loadKitSource(context: Context, it: RemoteKitItem, version: Int): Boolean {
        var stat: TaskStat? = null
        if (it.updateConfigItem != null) {
            stat = logic.createStat(it.updateConfigItem!!)
        }
        var result = true
        val tid = "KitLoad[${it.updateConfigItem?.config_code}]"
        try {
            val downloadRet: SourceDownloadResult? = it.sourceDownRet

            downloadRet?.let { ret -> log("解压配置项00[${ret.configData()?.configId()}] 并存放至 数据库", tid) }
            log("解压配置项tempConfigFile : [${downloadRet?.filePath()}] 并存放至 数据库", tid)
            log("配置项downloadRet :  [$downloadRet]", tid)
            log("配置项downloadRet kit文件路径:  [${downloadRet?.filePath()}]", tid)
            // An empty or null encryption type sends the file through decryptConfigFile, which
            // checks the signature and writes a temp_config file. Any other value copies the file
            // unchanged to a temp_file path.
            val isEncry = downloadRet?.configData()?.encryptType()
            if (TextUtils.isEmpty(isEncry)) {
                downloadRet?.let { ret ->
                    ret.updateFilePath(decryptConfigFile(ret.filePath(), ret.configData()?.configId()))
                }
            } else {
                downloadRet?.let { ret -> ret.updateFilePath(copyKitToLocal(ret.filePath(), ret.configData())) }
            }
            // An empty path after that step is only logged. Whether the file is handled is decided
            // by isSuccess on the same result.
            if (downloadRet?.filePath().isNullOrEmpty()) {
                log("校验配置文件结果 :  [${downloadRet?.filePath()}] 失败", tid)
            }
            if (downloadRet != null && downloadRet.isSuccess()) {
                log(
                    "配置项 [" + downloadRet.configData()?.configId() + "]下载校验成功，文件目录为: "
                        + downloadRet.filePath(), tid
                )
                log("配置项downloadRet :  [$downloadRet]", tid)
                // Same type dispatch as for downloads: 2 file directory, 1 database, 3 plugin
                // directory, anything else only logged.
                when (it.updateConfigItem?.type?.toInt()) {
                    2 -> {
                        log("开始解压配置项[${downloadRet.configData()?.configId()}] 并存放至文件目录", tid)
                        FileHandleCloudTask(
                            dirConfig,
                            downloadRet,
                            stat
                        ).getLogicResult()
                    }
                    1 -> {
                        log("开始解压配置项[${downloadRet.configData()?.configId()}] 并存放至 数据库", tid)
                        log("开始解压配置项tempConfigFile+[${downloadRet.filePath()}] 并存放至 数据库", tid)
                        DatabaseHandleCloudTask(
                            dirConfig,
                            downloadRet,
                            stat
                        ).getLogicResult()
                    }
                    3 -> {
                        log("开始解压配置项[${downloadRet.configData()?.configId()}] 存放至插件包目录", tid)
                        PluginFileHandlerCloudTask(
                            dirConfig,
                            downloadRet,
                            stat
                        ).load()
                    }
                    else -> {
                        log("未知的配置项" + downloadRet.configData()?.configId() + "]，解压失败", tid)
                    }
                }
            } else if (downloadRet != null) {
                log(
                    "配置项 [${downloadRet.configData()?.configId()}] 下载失败...",
                    tid
                )
            }
        } catch (e: Throwable) {
            // The exception is recorded in stat when there is one, so the finally block below also
            // reports it as a failure.
            stat?.recordException(e)
            result = false
        } finally {
            // A failed stat reports its error code to the listener and forces the result to false.
            // A successful stat stores the version rule used elsewhere (config_version for a
            // positive version, else version) and reports success with the caller's product
            // version.
            stat?.let { taskStat ->
                if (!taskStat.isSuccess()) {
                    stateListener.onConfigFailed(
                        it.updateConfigItem?.type!!.toInt(),
                        it.updateConfigItem?.config_code!!,
                        taskStat.errorCode(),
                        IllegalStateException(
                            "下载失败异常配置项："
                                + it.updateConfigItem?.config_code +
                                ", 错误信息 ：message-> " + taskStat.errorMessage()
                        )
                    )
                    result = false
                } else {
                    dirConfig.setConfigVersion(
                        it.updateConfigItem!!.config_code!!,
                        if (it.updateConfigItem!!.version!!.toInt() > 0) it.updateConfigItem!!.config_version!!.toInt()
                        else it.updateConfigItem!!.version!!.toInt()
                    )
                    controller.getStatusReporter().onSuccess(
                        CheckResult(
                            it.updateConfigItem!!.config_code!!,
                            it.updateConfigItem!!.type!!.toInt(),
                            it.updateConfigItem!!.version!!.toInt(),
                            if (it.updateConfigItem!!.version!!.toInt() > 0) it.updateConfigItem!!.config_version!!.toInt()
                            else it.updateConfigItem!!.version!!.toInt(),
                            version
                        )
                    )
                }
            }
            // The stats event is recorded for both outcomes whenever a stat exists and toStatMap
            // returns a map.
            stat?.toStatMap(context)
                ?.let { map -> logic.recordEvent(context, "10010", "10011", map) }
        }
        return result
    }

    /**
     * Writes at debug level through the controller's logger, with tag DataSource by default. A
     * null message is logged as the text "null".
     */
    fun log(message: Any?, tag: String = "DataSource") {
        logger.debug(
            tag, message.toString()
        )
    }
}
