/*
 * Builds a batch check-update request for one product from the device match conditions, the
 * device-ID provider and the caller's config items, then posts it and decodes the reply.
 * batchCheckUpdate assembles the request and hands it to sendCheckUpdateRequest. That method first
 * checks a stored error-backoff window and network availability. After each HTTP call,
 * handleResponse either clears that window or opens a new randomized one through cacheErrorInfo,
 * so a failure suppresses later requests until the stored expiry passes. batchCheckUpdate sets
 * pkgName, which sendCheckUpdateRequest reads afterwards, so it is meant to run first.
 */
package com.heytap.nearx.tangramconfig.datasource

import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.heytap.mspsdk.core.MspKitInfo
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.bean.BatchCheckUpdateConfigRequest
import com.heytap.nearx.tangramconfig.bean.BatchCheckUpdateConfigResponse
import com.heytap.nearx.tangramconfig.bean.CheckUpdateConfigItem
import com.heytap.nearx.tangramconfig.bean.CheckUpdateConfigRequest
import com.heytap.nearx.tangramconfig.bean.CheckUpdateConfigResponse
import com.heytap.nearx.tangramconfig.bean.CommonSystemCondition
import com.heytap.nearx.tangramconfig.bean.OkioFiles
import com.heytap.nearx.tangramconfig.bean.SystemCondition
import com.heytap.nearx.tangramconfig.device.DeviceInfo
import com.heytap.nearx.tangramconfig.device.DeviceParams
import com.heytap.nearx.tangramconfig.net.CloudRequest
import com.heytap.nearx.tangramconfig.net.CloudResponse
import com.heytap.nearx.tangramconfig.net.ICloudHttpClient
import com.heytap.nearx.tangramconfig.util.BodyEncoder
import com.heytap.nearx.tangramconfig.util.CacheStore
import com.heytap.nearx.tangramconfig.util.prettyPrint
import com.heytap.nearx.tangramconfig.util.printFormatted
import strategy.BackoffStrategy
import java.io.IOException
import java.util.Random
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Description : 检查配置更新请求器
 * 负责发送检查配置更新的HTTP请求
 */
class CheckUpdateRequester(
    private val client: ICloudHttpClient,
    private val controller: TangramConfigCtrl,
    private val productId: String,
    private val matchConditions: DeviceParams
) {
    /**
     * Holds the package name from the last batchCheckUpdate call and stays empty until then. With
     * an empty name, the contains check in sendCheckUpdateRequest is true for any non-empty kit
     * package.
     */
    private var pkgName: String = ""

    private val logger = controller.logger
    /**
     * May be null; every device-ID lookup below uses a safe call, so a missing provider sets imei,
     * duid, ouid and guid to null.
     */
    private val deviceIdProvider = controller.configSettings

    // 异常缓存相关字段
    private val cacheTimeKey = "error_cache_time"
    /**
     * These key names are fixed strings, so they are the same for every productId, unlike
     * intervalParameterKey.
     */
    private val cacheCodeKey = "error_cache_code"
    private val cacheMessageKey = "error_cache_message"
    private val intervalParameterKey = "$productId-intervalParameter"

    fun logError(log: Any?, tag: String = "Request") {
        logger.error(tag, log.toString())
    }

    fun logDebug(log: Any?, tag: String = "Request") {
        logger.debug(tag, log.toString())
    }

    /**
     * 发送批量检查更新请求
     * @param context 上下文
     * @param checkUpdateUrl 请求URL
     * @param items 配置信息列表
     */
    @Throws(IOException::class)
    fun batchCheckUpdate(
        context: Context,
        checkUpdateUrl: String,
        items: List<CheckUpdateConfigItem?>,
        localVersion: Int
    ): BatchCheckUpdateConfigResponse? {

        val productList = ArrayList<CheckUpdateConfigRequest>()
        val innerProduct = CheckUpdateConfigRequest.Builder()
        
        logDebug("++ matchConditions : ${matchConditions.prettyPrint()}")
        // Stored so that sendCheckUpdateRequest can use it as the X-PkgName header and in its
        // kit-version check.
        pkgName = matchConditions.packageName
        
        // 构建系统条件
        val systemBuilder = SystemCondition.Builder()
        systemBuilder.max_sdk_version_param(matchConditions.maxSdkVersion)
        systemBuilder.min_appver_param(matchConditions.minAppVersion)
        systemBuilder.max_appver_param(matchConditions.maxAppVersion)
        systemBuilder.pname_param(matchConditions.packageName)

        systemBuilder.mcc_list(matchConditions.mccList)
        systemBuilder.mnc_list(matchConditions.mncList)
        systemBuilder.regionmark_list(matchConditions.regionMarks)
        systemBuilder.hasnavi(matchConditions.hasNavi)
        systemBuilder.api_level_list(matchConditions.apiLevels)
        systemBuilder.tz = matchConditions.timeZone
        systemBuilder.screen_sizes = matchConditions.screenSizes
        systemBuilder.support_rigion = matchConditions.supportRegion
        systemBuilder.imei = deviceIdProvider?.getImei()

        // 构建通用系统条件
        val commonSystemBuilder = CommonSystemCondition.Builder()
        commonSystemBuilder.duid = deviceIdProvider?.getDuid()
        commonSystemBuilder.ouid = deviceIdProvider?.getOuid()
        commonSystemBuilder.guid = deviceIdProvider?.getGuid()
        commonSystemBuilder.did = matchConditions.did

        commonSystemBuilder.country = matchConditions.country
        commonSystemBuilder.osversion = Build.VERSION.RELEASE
        commonSystemBuilder.firmwareversion = controller.getRomVersion()

        logDebug("++ SystemCondition : ${systemBuilder.build().prettyPrint()}")

        // 构建配置项目列表
        val configItemList = ArrayList<CheckUpdateConfigItem>()
        // Set when any item has never been fetched, marked by both config_version and version
        // equal to Int.MIN_VALUE; it forces product_version to 0 after the version lookup.
        var isNeedSetVersion_0 = false
        items.forEach {
            // Null entries are skipped and do not appear in configinfo.
            if (it == null)
                return@forEach
            
            val configBuilder = CheckUpdateConfigItem.Builder()
            configBuilder.config_code(it.config_code)
            // version is copied only when non-null, so a null version leaves the builder's version
            // unset.
            it.version?.run { configBuilder.version(toInt()) }
            configBuilder.config_version = it.config_version
            configItemList.add(configBuilder.build())

            // The !isNeedSetVersion_0 check only limits the log to one line; once set, the flag
            // stays true.
            if (it.config_version == Int.MIN_VALUE && it.version == Int.MIN_VALUE && !isNeedSetVersion_0) {
                logDebug("++ batchRequestV2 : 说明存在未拉取过的配置,重置请求产品版本")
                isNeedSetVersion_0 = true
            }
        }

        innerProduct.configinfo(configItemList)
        innerProduct.sysinfo(systemBuilder.build())
        innerProduct.major_region_mark = productId
        innerProduct.client_id(UUID.randomUUID().toString())
        innerProduct.tag.putAll(matchConditions.tags)

        // 设置产品版本
        val versionNameAndCode = controller.getVersionInfo()
        if (versionNameAndCode != null) {
            // Uses the second element of the pair from getVersionInfo as the version code; a null
            // pair sends 0.
            innerProduct.product_version(versionNameAndCode.second)
        } else {
            innerProduct.product_version(0)
        }
        // Example: items with versions (3, 5) and (Int.MIN_VALUE, Int.MIN_VALUE) send
        // product_version 0 even when getVersionInfo returns code 42.
        if (isNeedSetVersion_0) {
            innerProduct.product_version(0)
        }
        productList.add(innerProduct.build())

        val batchRequest = BatchCheckUpdateConfigRequest.Builder()
        batchRequest.product_list.addAll(productList)
        batchRequest.common_sysinfo(commonSystemBuilder.build())

        logDebug("++ batchRequestV2 : ${batchRequest.build().prettyPrint()}")
        return sendCheckUpdateRequest(context, checkUpdateUrl, batchRequest.build())
    }

    /**
     * 发送检查更新请求
     * @param context 上下文
     * @param url 请求URL
     * @param request 请求数据
     */
    @Throws(IOException::class)
    fun sendCheckUpdateRequest(context: Context, url: String, request: BatchCheckUpdateConfigRequest): BatchCheckUpdateConfigResponse? {
        // Stays null on the early returns and on failed calls, so null means no decoded reply; a
        // decoded reply is returned whatever its error_code.
        var batchResponse: BatchCheckUpdateConfigResponse? = null
        
        // 检查是否有异常缓存，如果有则直接返回null
        if (shouldBlockRequest()) {
            logDebug("sendCheckUpdateRequest: 请求被异常缓存屏蔽，跳过本次请求")
            return batchResponse
        }
        
        // 检查网络可用性
        if (!DeviceInfo(context).isNetworkAvailable()) {
            logDebug("sendCheckUpdateRequest: 当前网络不可用")
            return batchResponse
        }
        
        // describeRequest serializes and encodes the request a second time for this log line. It
        // runs outside the try, so its IOException reaches the caller.
        logDebug("sendCheckUpdateRequest url : ${describeRequest(url, request).printFormatted()}")
        var extUrl = ""
        val getKit1InfoPkg =
            MspKitInfo.getInstance(controller.getDataSourceManager()).getKitPackageName()
        // kitversion is appended only when the kit package name is non-empty and contains pkgName;
        // otherwise the URL is sent unchanged.
        if (!TextUtils.isEmpty(getKit1InfoPkg)) {
            if (getKit1InfoPkg.contains(pkgName)) {
                extUrl =
                    "?kitversion=${
                        MspKitInfo.getInstance(controller.getDataSourceManager()).getKitVersion()
                    }"
            }
        }
        logDebug("sendCheckUpdateRequest extUrl : ${extUrl}")

        val tmpUrl = url + extUrl
        // encodeBody also runs outside the try, so an encoding IOException propagates instead of
        // being logged.
        val httpRequest = CloudRequest.Builder().setUrl(tmpUrl)
            .addParam("body", encodeBody(request))
            .addHeader("X-PkgName", pkgName)
            .addHeader("Content-Type", "application/x-www-form-urlencoded")
            .addHeader("Content-Encoding", "gzip")
            .setTimeout(TimeUnit.SECONDS.toMillis(10).toInt(), TimeUnit.SECONDS.toMillis(10).toInt(), -1)
            .build()


        try {

            // 发送请求
            val continuation: CloudResponse = client.execute(httpRequest)
            // handleResponse, called next, runs on every reply before decoding, so the backoff
            // state is already updated if decoding later throws.
            logDebug("sendCheckUpdateRequest batchResponse isSuccess : ${continuation.isSuccess}")
            
            // 处理异常缓存逻辑
            handleResponse(continuation)
            
            if (continuation.isSuccess && continuation.body != null) {
                // Decodes the whole body with the response ADAPTER; a malformed body throws into
                // the catch below before batchResponse is assigned.
                val response = BatchCheckUpdateConfigResponse.ADAPTER.decode(OkioFiles.source(continuation.body!!))
                logDebug("url: ${httpRequest.url.printFormatted()} \n request: ${request.prettyPrint()} \n response: $response")
                batchResponse = response

                // The reply is already kept in batchResponse; error_code 200 with a non-empty
                // product list only adds the logging and the parting-product-minutes save.
                if (batchResponse != null && batchResponse.error_code == 200) {
                    batchResponse.product?.let { list ->
                        if (list.isNotEmpty()) {
                            logDebug("batchResponse : ${batchResponse.printFormatted()}")
                            logDebug("batchResponse productList : ${list.printFormatted()}")
                            savePartingProductMinutes(continuation)
                            val checkUpdateResponse: CheckUpdateConfigResponse = list[0]
                        }
                    }
                }

            } else {
                logError("url: ${httpRequest.url.printFormatted()} , request: ${request.prettyPrint()} \n " +
                        "error response: code[${continuation.code}], reason: ${continuation.message}, \n header[${continuation.headers}],\n body:[${continuation.body?.toString(Charsets.UTF_8)}] ")
            }
        } catch (e: Throwable) {
            // Catches any Throwable from execute, decoding, logging or the header save; the method
            // then returns whatever batchResponse held, which is null unless the decode had
            // finished.
            logError("url: ${httpRequest.url.printFormatted()} , request: ${request.prettyPrint()} \n " + "error :$e  ")
        }


        return batchResponse
    }

    /**
     * 检查是否应该屏蔽请求
     * @return true表示需要屏蔽请求，false表示可以发送请求
     */
    fun shouldBlockRequest(): Boolean {
        // 0 means no window; cacheErrorInfo stores an absolute expiry in epoch milliseconds.
        val cacheExpireTime = CacheStore.getLong(cacheTimeKey, 0L)
        val currentTime = System.currentTimeMillis()
        
        logDebug("shouldBlockRequest: expireTime $cacheExpireTime currentTime $currentTime")
        
        if (cacheExpireTime > 0) {
            // Example: with expiry 10000 and now 9950, the request is blocked with 50 ms left; at
            // now 10000 the window is over and the stored entry is cleared.
            if (currentTime < cacheExpireTime) {
                // 缓存未过期，屏蔽请求
                val cachedErrorCode = CacheStore.getString(cacheCodeKey) ?: "unknown"
                val cachedErrorMessage = CacheStore.getString(cacheMessageKey) ?: "unknown"
                logDebug("shouldBlockRequest: 异常缓存未过期，屏蔽请求。错误码: $cachedErrorCode, 错误信息: $cachedErrorMessage, 剩余屏蔽时间: ${cacheExpireTime - currentTime}ms")
                return true
            } else {
                // 缓存已过期，清除缓存并允许请求
                clearErrorCache()
                logDebug("shouldBlockRequest: 异常缓存已过期，清除缓存并允许请求")
            }
        }
        
        return false
    }

    /**
     * 缓存异常信息
     * @param errorCode 错误码
     * @param errorMessage 错误信息
     */
    fun cacheErrorInfo(errorCode: Int, errorMessage: String?) {
        val currentTime = System.currentTimeMillis()
        
        // 解析策略文件获取最大屏蔽时长
        val strategyJson = CacheStore.getString("strategy")
        // Fallback used when no strategy is stored or parsing throws; the value is added straight
        // to currentTimeMillis, so it acts as milliseconds.
        var maxBlockTime = 120L // 默认值
        if (!strategyJson.isNullOrEmpty()) {
            try {
                maxBlockTime = BackoffStrategy.parse(strategyJson).backoffTime
            } catch (e: Exception) {
                // 策略解析失败，使用默认值
            }
        }
        
        // 生成不超过最大屏蔽时长的随机时长
        val randomBlockTime = Random().nextInt((maxBlockTime + 1).toInt())
        
        logDebug("cacheErrorInfo: randomBackoffTime $randomBlockTime backoffTime $maxBlockTime")
        // nextInt(n) returns 0 to n-1, so the +1 makes maxBlockTime itself reachable: with 120,
        // the wait is 0 to 120 ms. A draw of 0 gives an expiry equal to now, which
        // shouldBlockRequest treats as expired.
        val cacheExpireTime = currentTime + randomBlockTime
        
        // 缓存异常信息
        CacheStore.putLong(cacheTimeKey, cacheExpireTime)
        CacheStore.putString(cacheCodeKey, errorCode.toString())
        CacheStore.putString(cacheMessageKey, errorMessage ?: "Unknown error")
        
        logDebug("cacheErrorInfo: 缓存异常信息 - 当前时间: $currentTime, 到期时间: $cacheExpireTime, " +
                "最大屏蔽时长: ${maxBlockTime}ms, 随机屏蔽时长: ${randomBlockTime}ms, " +
                "错误码: $errorCode, 错误信息: $errorMessage")
    }

    /**
     * 清除异常缓存
     */
    fun clearErrorCache() {
        CacheStore.putLong(cacheTimeKey, 0L)
        CacheStore.putString(cacheCodeKey, "")
        CacheStore.putString(cacheMessageKey, "")
        logDebug("clearErrorCache: 清除异常缓存")
    }

    /**
     * 处理请求响应，包括成功和失败的情况
     * @param response 请求响应
     */
    fun handleResponse(response: CloudResponse) {
        try {
            // isBlocked is treated like success, so a blocked reply ends any backoff window
            // instead of opening one.
            if (response.isSuccess || response.isBlocked) {
                // 请求成功或被屏蔽，清除错误缓存
                clearErrorCache()
            } else {
                // 请求失败，缓存错误信息
                cacheErrorInfo(response.code, response.message)
            }
        } catch (e: Throwable) {
            // A failure while updating the cache is only logged, so it does not abort
            // sendCheckUpdateRequest.
            logError(e)
        }
    }

    /**
     * 编码请求体
     * @param request 请求数据
     * @return 编码后的请求体
     */
    @Throws(IOException::class)
    fun encodeBody(request: BatchCheckUpdateConfigRequest): String {
        val encoder: BodyEncoder.Encoder = BodyEncoder.create()
        // Serializes the request with its ADAPTER, wraps the bytes as a ByteString and has
        // BodyEncoder turn it into text, then adds the body= prefix and a fixed sdkVersion field.
        val bodyString = "body=" + encoder.encode(
            OkioFiles.byteString(BatchCheckUpdateConfigRequest.ADAPTER.encode(request))
        ) + "&sdkVersion=1216"
        return bodyString
    }

    /**
     * 描述请求
     * @param url 请求URL
     * @param request 请求数据
     * @return 请求描述
     */
    @Throws(IOException::class)
    fun describeRequest(url: String?, request: BatchCheckUpdateConfigRequest): String {
        val encoder: BodyEncoder.Encoder = BodyEncoder.create()
        // Repeats encodeBody's encoding with the URL in front; sendCheckUpdateRequest uses the
        // result for its debug log.
        val bodyString = "host : $url\n" +
                "body : " + encoder.encode(
            OkioFiles.byteString(BatchCheckUpdateConfigRequest.ADAPTER.encode(request))
        ) + "&sdkVersion=1216"
        return bodyString
    }

    /**
     * 保存响应头中的 parting-product-minutes
     * @param rsp 响应数据
     */
    fun savePartingProductMinutes(rsp: CloudResponse) {
        // Reads the header by name and stores its string form in the sync controller under
        // intervalParameterKey, which is scoped by productId.
        val value = rsp.headers["parting-product-minutes"].toString()
        logger.debug("partingProductMinutes",
            "partingProductMinutes is $value")
        controller.getSyncController().putString(intervalParameterKey, value)
    }

    companion object
}
