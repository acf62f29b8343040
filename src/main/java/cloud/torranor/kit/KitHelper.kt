/*
 * Connects a Tangram config controller to a kit through CallbackRouter and KeyFilter, sending it
 * request JSON and turning its replies into local config items. Every public action first passes
 * ensureInitialized, which reruns initialize until canUseKit succeeds; the AtomicBoolean flag is
 * the only mutable state the class holds. Requests are built from DirConfig's device parameters,
 * the controller's settings and hostUrl, which is worked out again from AreaHost on each access.
 * Replies from the kit are checked for product id and version before they become RemoteKitItem
 * objects, and gateway notifications reach the caller's callback only when they carry a newer
 * version.
 */
package cloud.torranor.kit

import android.content.Context
import android.os.Build
import android.text.TextUtils
import app.callback.CallbackRouter
import app.callback.ValueCallback
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.bean.ConfigData
import com.heytap.nearx.tangramconfig.bean.UpdateConfigItem
import com.heytap.nearx.tangramconfig.datasource.DataSourceManager
import com.heytap.nearx.tangramconfig.datasource.DirConfig
import com.heytap.nearx.tangramconfig.datasource.RemoteKitItem
import com.heytap.nearx.tangramconfig.datasource.task.SourceDownloadResult
import com.heytap.nearx.tangramconfig.device.DeviceParams
import com.heytap.nearx.tangramconfig.util.ConfigDebugHelper
import com.heytap.nearx.tangramconfig.util.DebugConfig
import com.heytap.nearx.tangramconfig.TangramConfigHelper
import ipc.ConfigIpcResponse
import ipc.ConfigNotifyRequest
import logging.Logger2
import java.util.concurrent.atomic.AtomicBoolean
import java.util.regex.Pattern
import okio.Buffer
import okio.ByteString
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import api.AreaHost

/**
 * Works for a single product, the one in dirConfig; its logger, data source manager and context
 * are taken from the controller when it is built.
 */
class KitHelper(private val controller: TangramConfigCtrl, val dirConfig: DirConfig) {
    private val TAG = "CloudConfig-KitHelper"
    private val logger: Logger2
    private val dataSourceManager: DataSourceManager?
    private val context: Context?

    private val initialized = AtomicBoolean(false)

    /**
     * These are read once here, so a later change to the controller's logger or context does not
     * reach this helper.
     */
    init {
        this.logger = controller.logger
        this.dataSourceManager = controller.dataSourceManager
        this.context = controller.context
    }

    /**
     * Reading this may run initialize as a side effect, and it gives false when the kit still
     * cannot be used after that.
     */
    val isKitSupported: Boolean
        get() {
            if (ensureInitialized()) {
                return KeyFilter.instance.isSupported(context!!)
            }
            return false
        }

    /**
     * Sends the full check request, whose reply is only logged, and then asks KeyFilter to refresh
     * with the current product id and host; nothing happens if initialization fails or the built
     * JSON is empty.
     */
    fun checkUpdateConfig() {
        if (!ensureInitialized()) {
            return
        }
        val checkInfo = buildCheckRequestJson()
        if (TextUtils.isEmpty(checkInfo)) {
            return
        }
        CallbackRouter.instance.checkUpdateConfig(context, checkInfo, { t ->
            log(
                "kit侧反馈了checkUpdateConfig result : $t",
                "checkUpdateConfig"
            )
        })

        KeyFilter.instance.refresh(context!!, controller.productId, this.hostUrl)
    }

    /**
     * If a JSONException is thrown partway through, the catch keeps the object as built so far, so
     * the string returned can lack the later sections.
     */
    fun buildCheckRequestJson(): String {
        if (dirConfig == null) {
            return ""
        }
        val info: DeviceParams? = dirConfig.device
        val checkJson = JSONObject()
        try {
            checkJson.put("ProductId", dirConfig.productId)
            checkJson.put("ProductMaxVersion", dirConfig.productVersion)
            checkJson.put("spkey", dirConfig!!.sharePreferenceKey)

            // The ConfigCode array is added only when the repository holds codes, so a product
            // with none sends no such key.
            val configCodes = dataSourceManager!!.configRepository.configCodes()
            if (configCodes != null && !configCodes.isEmpty()) {
                val configCodeArr = JSONArray()
                for (code in configCodes) {
                    configCodeArr.put(code)
                }
                checkJson.put("ConfigCode", configCodeArr)
            }

            val matchConditions = JSONObject()
            matchConditions.put("processName", info!!.processName)
            matchConditions.put("regionCode", info.regionCode)
            matchConditions.put("package_name", info.packageName)
            matchConditions.put("version_code", info.versionCode)
            matchConditions.put("build_number", info.buildNumber)
            matchConditions.put("channel_id", info.channelId)
            matchConditions.put("platform_brand", info.platformBrand)
            matchConditions.put("platform_android_version", info.platformAndroidVersion)
            matchConditions.put("platform_os_version", info.platformOsVersion)
            matchConditions.put("model", info.model)
            matchConditions.put("adg", info.adg)
            matchConditions.put("preview", info.preview)
            matchConditions.put("width", info.width)
            matchConditions.put("height", info.height)
            matchConditions.put("versionName", info.versionName)
            val customMap = info.customMap
            // CustomMap becomes a nested object only when it has entries; otherwise the key is
            // left out.
            if (customMap != null && !customMap.isEmpty()) {
                val customMapJson = JSONObject()
                for (key in customMap.keys) {
                    customMapJson.put(key, customMap[key])
                }
                matchConditions.put("CustomMap", customMapJson)
            }
            checkJson.put("MatchConditions", matchConditions)

            // When configSettings is null each put gets null, and org.json removes or omits that
            // key instead of writing a null value.
            val commonSystemCondition = JSONObject()
            commonSystemCondition.put("imei", controller.configSettings?.imei)
            commonSystemCondition.put("ouid", controller.configSettings?.ouid)
            commonSystemCondition.put("guid", controller.configSettings?.guid)
            commonSystemCondition.put("duid", controller.configSettings?.duid)
            commonSystemCondition.put("android_version", Build.VERSION.RELEASE)
            commonSystemCondition.put("platform_brand", info.platformBrand)
            commonSystemCondition.put("model", info.model)
            commonSystemCondition.put(
                "os_version", controller.romVersion
            )
            checkJson.put("CommonSystemCondition", commonSystemCondition)

            val extraParams = JSONObject()
            // Here SdkVersionCode goes out as a long; notifyGatewayUpdate sends the same code as a
            // string.
            extraParams.put("SdkVersionCode", 1216L)
            extraParams.put("hostUrl", this.hostUrl)
            checkJson.put("ExtraParams", extraParams)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return checkJson.toString()
    }

    /**
     * Builds the same shape as buildCheckRequestJson, but the product id and config codes come
     * from the caller instead of the repository.
     */
    fun buildProductRequestJson(dataKeys: List<String>?, productId: String): String {
        if (dirConfig == null) {
            return ""
        }
        val info: DeviceParams? = dirConfig.device

        val checkJson = JSONObject()
        try {
            checkJson.put("ProductId", productId)
            checkJson.put("ProductMaxVersion", dirConfig.productVersion)
            checkJson.put("spkey", dirConfig!!.sharePreferenceKey)

            if (dataKeys != null && !dataKeys.isEmpty()) {
                val configCodeArr = JSONArray()
                for (code in dataKeys) {
                    configCodeArr.put(code)
                }
                checkJson.put("ConfigCode", configCodeArr)
            }

            val matchConditions = JSONObject()
            matchConditions.put("processName", info!!.processName)
            matchConditions.put("regionCode", info.regionCode)
            matchConditions.put("package_name", info.packageName)
            matchConditions.put("version_code", info.versionCode)
            matchConditions.put("build_number", info.buildNumber)
            matchConditions.put("channel_id", info.channelId)
            matchConditions.put("platform_brand", info.platformBrand)
            matchConditions.put("platform_android_version", info.platformAndroidVersion)
            matchConditions.put("platform_os_version", info.platformOsVersion)

            matchConditions.put("model", info.model)
            matchConditions.put("adg", info.adg)
            matchConditions.put("preview", info.preview)
            matchConditions.put("width", info.width)
            matchConditions.put("height", info.height)
            matchConditions.put("versionName", info.versionName)

            val customMap = info.customMap
            if (customMap != null && !customMap.isEmpty()) {
                val customMapJson = JSONObject()
                for (key in customMap.keys) {
                    customMapJson.put(key, customMap[key])
                }
                matchConditions.put("CustomMap", customMapJson)
            }

            val commonSystemCondition = JSONObject()
            commonSystemCondition.put("imei", controller.configSettings?.imei)
            commonSystemCondition.put("ouid", controller.configSettings?.ouid)
            commonSystemCondition.put("guid", controller.configSettings?.guid)
            commonSystemCondition.put("duid", controller.configSettings?.duid)
            commonSystemCondition.put("android_version", Build.VERSION.RELEASE)
            commonSystemCondition.put("platform_brand", info.platformBrand)
            commonSystemCondition.put("model", info.model)
            commonSystemCondition.put("os_version",  controller.romVersion)
            checkJson.put("CommonSystemCondition", commonSystemCondition)

            val extraParams = JSONObject()
            extraParams.put("SdkVersionCode", 1216L)
            extraParams.put("hostUrl", this.hostUrl)
            checkJson.put("ExtraParams", extraParams)

            checkJson.put("MatchConditions", matchConditions)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return checkJson.toString()
    }

    /**
     * Gives back only the reply items whose configCode appears in keyList, and gives an empty list
     * at once if the product or version checks fail.
     */
    fun convertKitItems(
        ipcResponse: ConfigIpcResponse,
        keyList: List<String>
    ): List<RemoteKitItem> {
        val resultList: MutableList<RemoteKitItem> = ArrayList<RemoteKitItem>()

        // productId不一致的配置需要过滤掉
        if (!dirConfig!!.productId.equals(ipcResponse.productId, ignoreCase = true)) {
            log(
                "kit侧反馈了不同的productid配置",
                "convKitItems"
            )

            return resultList
        }

        // A reply version of 0 is read as having no usable config.
        if (ipcResponse.productMaxVersion!!.toInt() == 0) {
            log("kit侧反馈的配置版本为0", "convKitItems")
            return resultList
        }

        // An equal version is accepted: with a local version of 5, a reply of 5 passes, while a
        // reply of 4 is rejected.
        if (dirConfig!!.productVersion > ipcResponse.productMaxVersion!!) {
            log(
                "kit侧反馈的配置版本低于本地的版本",
                "convKitItems"
            )
            return resultList
        }

        if (ipcResponse.configDatas == null) {
            log("kit侧反馈的configDatas配置为null", "convKitItems")
            return resultList
        }

        val configList = ipcResponse.configDatas!!

        for (configItem in configList) {
            val kitItem = RemoteKitItem()

            var modelSourceStr: String? = null
            val sourceStr = configItem.configCode
            if (sourceStr != null) {
                // Each code in the reply is recorded, including codes that keyList later filters
                // out.
                dirConfig!!.recordConfigCode(sourceStr)
            }
            modelSourceStr = configItem.configCode

            // 只有configCode和数据都不为空时才构造配置数据
            var configData: ConfigData? = null
            // ConfigData is built only when both the code and the data are present; otherwise the
            // download result carries null data.
            val modelStr = if (sourceStr != null) configItem.data else null
            if ((modelSourceStr != null) && (modelStr != null)) {
                configData = ConfigData(
                    modelSourceStr,
                    configItem.configType,
                    configItem.configVersion,
                    configItem.configFlag,
                    modelStr
                )
            }

            // The result is marked successful even when configData is null.
            kitItem.sourceDownRet = SourceDownloadResult(
                true,
                configItem.configPath,
                configData
            )

            // Fields the kit reply does not supply are filled with empty strings and zeros, and
            // the data is stored as UTF-8 bytes, or null when it is empty.
            kitItem.updateConfigItem = UpdateConfigItem(
                configItem.configCode,
                configItem.configVersion, "", "", 0, configItem.configType, 0, configItem.configFlag,
                if (configItem.data == null) null else encodeToByteString(configItem.data)
            )

            // An empty keyList matches nothing, so the whole result is empty.
            if (keyList.isNotEmpty() && keyList.contains(configItem.configCode)) {
                resultList.add(kitItem)
            }
        }

        return resultList
    }

    /**
     * group(0) is the whole match, which includes the scheme: an update URL of the form https,
     * then ://, then a host, a port and a path gives only the scheme, the :// and the host,
     * because the class stops at the first colon or slash. It is empty when there is no AreaHost
     * or no match.
     */
    val hostUrl: String
        get() {
            val areaHost = controller.getService(
                AreaHost::class.java
            )
            if (areaHost != null) {
                val pattern =
                    Pattern.compile(HEADER_REGEX)
                val matcher = pattern.matcher(areaHost.configUpdateUrl)
                if (matcher.find()) {
                    return matcher.group(0)
                }
            }
            return ""
        }

    /**
     * The debug helper is set up on every call; if canUseKit passes, the flag is set and KeyFilter
     * and TangramConfigHelper register this product, and a second successful call registers them
     * again.
     */
    fun initialize() {
        ConfigDebugHelper.getInstance().setup(controller.context)
        if (canUseKit()) {
            initialized.compareAndSet(false, true)
            KeyFilter.instance.register(context!!, controller.productId, this.hostUrl)

            TangramConfigHelper.instance()
                .registerKit(context, controller.productId, controller)
        }
    }

    /**
     * All three checks must pass; short-circuit && skips the KeyFilter check once an earlier one
     * fails, and debug mode always blocks use of the kit.
     */
    private fun canUseKit(): Boolean {
        var canUse = CallbackRouter.instance.isKitAvailable(context)
        // debug模式下不注册
        canUse = canUse && !DebugConfig.getInstance().isDebugMode
        canUse = canUse && KeyFilter.instance.isEnabled(context)
        return canUse
    }

    /**
     * Gives false when initialization fails; otherwise it asks KeyFilter and logs the answer.
     */
    fun isFixedKitMode(): Boolean {
        var result = false
        if (ensureInitialized()) {
            result = KeyFilter.instance.isFixedKitMode(context!!)
            log("固定kit模式 : $result", TAG)
        }
        return result
    }

    /**
     * While the flag is false, each call runs initialize again, so every public entry point
     * retries the availability checks until one succeeds.
     */
    private fun ensureInitialized(): Boolean {
        if (initialized.get()) {
            return true
        }
        log("kit mode not initialized !!!", TAG)
        initialize()
        return initialized.get()
    }

    /**
     * The callback gets "productId:version" only when the gateway reply names this product with a
     * version above the local one, for example local 3 and reply 5 gives "id:5", while a reply of
     * 3 gives nothing.
     */
    fun notifyGatewayUpdate(productVersion: Int, callback: ValueCallback<String?>?) {
        if (!ensureInitialized()) {
            return
        }

        val info = ConfigNotifyRequest()
        info.productId = dirConfig!!.productId
        info.productMaxVersion = productVersion

        log("gateway notifytation : $info", TAG)

        info.extraParams.put("hostUrl", this.hostUrl)
        info.extraParams.put("SdkVersionCode", "1216")
        log("gatewayUpdate gatewayInfo : " + info.extraParams + " --- ",TAG)

        CallbackRouter.instance.notifyGatewayUpdate(context, info, onResult@{ result ->
            if (result == null || result.length == 0) return@onResult
            log( "gatewayUpdate result : $result",TAG)
            val newObject = JSONObject(result)
            val productId = newObject.optString("productId")
            // optInt gives 0 and optString gives an empty string when the field is missing, so
            // both cases fall into the invalid check below.
            val productMaxVersion = newObject.optInt("productMaxVersion")
            log("gatewayUpdate productId : " + productId + " --- productMaxVersion : " + productMaxVersion,TAG)
            log("gatewayUpdate productId : " + productId + " --- local productMaxVersion : " + dirConfig!!.productVersion,TAG)
            if (productId == null || productId.length == 0 || productMaxVersion <= 0) {
                log("gatewayUpdate 产品id为空，或者产品最大版本非法",TAG)
                return@onResult
            }
            // This comparison is case-sensitive, unlike the ignoreCase check in convertKitItems.
            if (productId == dirConfig!!.productId) {
                if (productMaxVersion > dirConfig!!.productVersion) {
                    if (callback != null) {
                        callback.accept("$productId:$productMaxVersion")
                    }
                }
            } else {
                log("gatewayUpdate 产品ID不符合当前云控实例对应的产品ID",TAG)
            }
        })
    }

    private fun log(msg: Any?, tag: String) {
        logger.debug(tag, msg.toString())
    }

    /**
     * Gives null for null or empty text; otherwise the bytes are the UTF-8 encoding of the text.
     */
    private fun encodeToByteString(text: String?): ByteString? {
        if (TextUtils.isEmpty(text)) return null
        val buffer = Buffer()
        if (text != null) {
            buffer.writeString(text, Charsets.UTF_8)
        }
        return buffer.readByteString()
    }

    /**
     * Refreshes KeyFilter without sending a check request; it does nothing if initialization
     * fails.
     */
    fun refreshKitConfig() {
        if (!ensureInitialized()) {
            return
        }
        KeyFilter.instance.refresh(context!!, controller.productId, this.hostUrl)
    }

    companion object {
        /**
         * Matches an http or https prefix followed by the host, which is everything up to the
         * first slash or colon.
         */
        private const val HEADER_REGEX = "https?://([^/:]*)"
    }
}
