/*
 * Base class for remote-config controls. Each instance builds one TangramConfigCtrl for its
 * productId, region and the tags its subclass supplies, then throttles on-demand refreshes and
 * routes product-scoped update notices to it. The controller is set up from GlobalConfigHelper
 * (context, env, debug flag) and PhoneMsgUtil device info, with CloudConfigLogHook for logging and
 * ConfigSwitchChecker gating network use. lastCheckTime is the only mutable state and is shared by
 * every checkUpdate call on an instance.
 */
package com.oplus.nearx.track.internal.remoteconfig.control

import android.content.Context
import android.os.SystemClock
import cloudretry.RetryStrategy
import com.heytap.common.LogLevel
import com.heytap.nearx.tangramconfig.DefaultDataProviderFactory
import com.heytap.nearx.tangramconfig.Env
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.device.DeviceProfile
import com.oplus.nearx.track.internal.common.TrackEnv
import com.oplus.nearx.track.internal.common.content.GlobalConfigHelper
import com.oplus.nearx.track.internal.remoteconfig.CloudConfigLogHook
import com.oplus.nearx.track.internal.utils.LogHolder
import com.oplus.nearx.track.internal.utils.PhoneMsgUtil
import kotlin.math.absoluteValue

abstract class BaseControl(
        timeout: Long,
        val productId: String,
        val region: String,
        val enableCheck: Boolean = false
) {

    protected var lastCheckTime = 0L
    /**
     * Built while the base constructor runs, so getTagList() is called before any subclass
     * property initializers; overrides must not depend on them.
     */
    val tangramConfigCtrl: TangramConfigCtrl = newTangramConfigCtrl(
            productId = productId, tags = getTagList(), region = region)

    fun checkUpdate(): Boolean {
        val currentTime = SystemClock.elapsedRealtime()
        // absoluteValue keeps the gap positive even if lastCheckTime is ahead of the clock. Since
        // lastCheckTime starts at 0, the first call updates once the device has been up over two
        // minutes, e.g. elapsedRealtime 300000 gives interval 300000.
        val interval = (currentTime - lastCheckTime).absoluteValue
        // 距上次检查超过 2 分钟才更新
        val isTimeToUpdate = interval > 120000L
        LogHolder.logger.logDebug(TAG, "[$productId] [${this::class.java.simpleName}] checkUpdate lastCheckTime=$lastCheckTime, interval =${(currentTime - lastCheckTime).absoluteValue}, isTimeToUpdate=$isTimeToUpdate")
        return if (isTimeToUpdate) {
            // The time is recorded before updateNow(), so a failed update still blocks retries for
            // two minutes; the method returns updateNow()'s own result.
            lastCheckTime = currentTime
            tangramConfigCtrl.updateNow().also { updateResult ->
                if (updateResult) {
                    LogHolder.logger.logDebug(TAG, "[$productId] [${this::class.java.simpleName}] checkUpdate productId of [$productId], checkUpdate success!")
                } else {
                    LogHolder.logger.logDebug(TAG, "[$productId] [${this::class.java.simpleName}] checkUpdate productId of [$productId], checkUpdate fail!")
                }
            }
        } else {
            // false here means the call was throttled, not that an update failed.
            false
        }
    }

    companion object {
        private const val TAG = "BaseControl"
    }

    fun newTangramConfigCtrl(context: Context = GlobalConfigHelper.getContext(), productId: String, tags: List<String>, region: String): TangramConfigCtrl {
        TangramConfigCtrl.Builder().run {
            setEnv(toTangramEnv())
            setLogLevel(LogLevel.LEVEL_VERBOSE)
            setLogHook(CloudConfigLogHook())
            setProductId(productId)
            setDataProviderFactory(DefaultDataProviderFactory())
            setConfigTags(tags)
            setDeviceProfile(DeviceProfile(
                    regionCode = region,
                    deviceInfo = PhoneMsgUtil.getDeviceInfo(),
                    extras = mapOf(
                            "C_OS_VERSION" to (PhoneMsgUtil.getOsVersion()
                                    ?: ""))
            ))
            setRetryStrategy(RetryStrategy(3, 30))
            setNetworkCallback(ConfigSwitchChecker())
            setEnableCheck(enableCheck)
            setVersionCode(30419)
            setVersionName("3.4.19")
            if (GlobalConfigHelper.isDebugMode()) {
                enableDebug()
            }
            return build(context)
        }
    }

    fun toTangramEnv() = when (GlobalConfigHelper.getEnv()) {
        TrackEnv.TEST -> Env.TEST
        else -> Env.RELEASE
    }

    abstract fun getTagList(): List<String>

    fun getVersionPair(): Pair<String, Int> = tangramConfigCtrl.getVersionInfo()

    /**
     * Notices for other products are ignored, so one notice can be sent to every control.
     */
    fun updateTangramConfig(productId: String, type: Int) {
        if (this.productId != productId) return
        tangramConfigCtrl.notifyUpdate(type)
    }

    open fun forceUpdate() {
        tangramConfigCtrl.release()
    }
}
