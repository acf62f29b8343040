/*
 * Decides when the next config request may be sent and how long to wait before sending it.
 * initIntervalParams must run first: it loads the stored params string and the last check time
 * from PreferenceHelper, and it sets the key that the parse fallback reads. setIntervalParams
 * turns a six-field comma string into IntervalTimeParams. isIntervalElapsed then gates requests on
 * the minimum interval, and nextDelay picks a random wait while counting calls in a per-product
 * counter. updateIntervalParams and updateLastCheckTime keep the memory and preference values in
 * step.
 */
package com.heytap.nearx.tangramconfig.datasource

import android.text.TextUtils
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.util.PreferenceHelper
import logging.Logger2
import kotlin.random.Random

class DelayManager(private val cloudConfigCtrl: TangramConfigCtrl) {
    companion object {
        /**
         * Fallback of zeros, so the switch and every interval become 0 when parsing fails.
         */
        private val defaultParams = listOf(0L, 0L, 0L, 0L, 0L, 0L)
    }

    private val logger = cloudConfigCtrl.logger

    /**
     * Empty until initIntervalParams sets it.
     */
    private var intervalParamsKey = ""
    /**
     * Milliseconds since epoch of the last check.
     */
    private var lastCheckTime = 0L
    var intervalParams = IntervalTimeParams()//时间参数

    /**
     * Example: "1,1440,2880,10080,3,10" gives switch 1, a random value between 86400000 and
     * 172800000, maxInterval 604800000, discreteTime1 180000 and discreteTime2 600000. The input
     * has six fields but the result has five values.
     */
    fun parseIntervalParams(params: String): List<Long> {
        return try {
            val values = if (isValidParams(params)) {
                params.split(",")
            } else {
                // Invalid input falls back to the string stored under intervalParamsKey, and then
                // to defaultParams.
                val localParams = PreferenceHelper.getString(intervalParamsKey, null)
                if (TextUtils.isEmpty(localParams) || localParams == null || !isValidParams(localParams)) {
                    //当本地参数不正确时,直接使用默认参数
                    return defaultParams
                } else {
                    localParams.split(",")
                }
            }
            with(values) {
                listOf(
                    get(0).toLong(),                                 //DecentralizedSwitch
                    ((get(1).toLong() * 60 * 1000)..(get(2).toLong() * 60 * 1000)).random(), //IntervalRandom
                    get(3).toLong() * 60 * 1000,                 //: MaxInterval
                    get(4).toLong() * 60 * 1000,                 //: DiscreteTime1
                    get(5).toLong() * 60 * 1000                  //: DiscreteTime2
                )
            }
        } catch (e: Exception) {
            logger.info(
                "Delay",
                "analyzeParams 服务端设置未配置离散参数或格式不正确"
            )
            logger.debug("Delay", "analyzeParams $e")
            defaultParams
        }
    }

    //请求次数自增1
    fun incrementAbsoluteTime() {
        // The key includes productId, so each product keeps its own count.
        val absoluteTime = PreferenceHelper.getLong(cloudConfigCtrl.productId + "-ABSOLUTETIME", 0)
        PreferenceHelper.putLong(
            cloudConfigCtrl.productId + "-ABSOLUTETIME",
            absoluteTime + 1
        )

    }

    /**
     * 请求次数是否超过2次
     */
    fun isAbsoluteTimeOverLimit(): Boolean {
        // The check is strictly greater than 2, so it becomes true only after the third increment.
        return PreferenceHelper.getLong(
            cloudConfigCtrl.productId + "-ABSOLUTETIME",
            0
        ) > 2
    }

    /**
     * 重置绝对时间
     */
    fun resetAbsoluteTime() {
        PreferenceHelper.putLong(
            cloudConfigCtrl.productId + "-ABSOLUTETIME",
            0
        )
    }

    /**
     * 离散总开关是否打开
     */
    fun isDecentralizedSwitchOn(): Boolean {
        return intervalParams.decentralizedSwitch == 1L
    }

    /**
     * 获取离散延迟时间
     */
    fun nextDelay(): Long {
        // Once the limit is passed, returns a fixed 1 and resets the counter, so counting starts
        // again on the next call.
        return if (isAbsoluteTimeOverLimit()) {
            logger.info("Delay", "不再请求延迟时间: 1 seconds")
            resetAbsoluteTime()
            1
        } else {
            //超过最长间隔时间，则使用离散时间段1
            val discreteTime =
                if (System.currentTimeMillis() - lastCheckTime >= intervalParams.maxInterval) {
                    logger.info("Delay", "离散时间1: ${intervalParams.discreteTime1 / 1000}seconds")
                    intervalParams.discreteTime1

                } else {
                    logger.info("Delay", "离散时间2: ${intervalParams.discreteTime2 / 1000}seconds")
                    intervalParams.discreteTime2
                }
            // Uniform over 0..discreteTime inclusive, so all-zero params always give 0.
            val nextDelay = (0L..discreteTime).random()
            logger.info("Delay", "请求延迟时间: ${nextDelay / 1000}seconds")
            incrementAbsoluteTime()
            nextDelay
        }
    }

    /**
     * When needUpdate is false, all-zero params are set whatever is stored, which turns the switch
     * off and zeroes every interval.
     */
    fun initIntervalParams(
        needUpdate: Boolean,
        intervalParamsKey: String,
        lastCheckUpdateTimeKey: String,
        defaultIntervalParams: String
    ) {
        val localIntervalParams = PreferenceHelper.getString(
            intervalParamsKey, null
        )
        val localLastCheckUpdateTime = PreferenceHelper.getLong(lastCheckUpdateTimeKey, 0)
        this@DelayManager.intervalParamsKey = intervalParamsKey
        this@DelayManager.lastCheckTime = localLastCheckUpdateTime
        // Spaces are stripped because toLong rejects them; a blank value uses the built-in string.
        val defaultParams = if (!TextUtils.isEmpty(defaultIntervalParams)) {
            defaultIntervalParams.replace(" ", "")
        } else {
            "1,1440,2880,10080,3,10"
        }
        if (TextUtils.isEmpty(localIntervalParams)) {
            if (needUpdate) {
                setIntervalParams(defaultParams)
            } else {
                setIntervalParams("0,0,0,0,0,0")
            }
        } else {
            if (needUpdate) {
                logger.info("Delay", "intervalParameter is $localIntervalParams")
                // The stored string is used only when needUpdate is true.
                localIntervalParams?.replace(" ", "")?.run {
                    setIntervalParams(this)
                }
            } else {
                setIntervalParams("0,0,0,0,0,0")
            }
        }
        logger.info("Delay", "intervalParameter is $intervalParams")
    }

    /**
     * The threshold is the random value picked when the params were last parsed, so it stays the
     * same until they are set again.
     */
    fun isIntervalElapsed(): Boolean {
        val delay = intervalParams.intervalRandom
        return if (System.currentTimeMillis() - lastCheckTime >= delay) {
            true
        } else {
            logger.info("Delay", "当前时间不满足请求必须间隔时间:${(delay / 1000 / 60)}minutes")
            false
        }
    }

    /**
     * Reads indices 0 to 4 of the parsed list.
     */
    fun setIntervalParams(partingProductMinutes: String) {
        val timeParams = IntervalTimeParams()
        with(parseIntervalParams(partingProductMinutes)) {
            timeParams.decentralizedSwitch = this[0]
            timeParams.intervalRandom = this[1]
            timeParams.maxInterval = this[2]
            timeParams.discreteTime1 = this[3]
            timeParams.discreteTime2 = this[4]
        }
        intervalParams = timeParams
    }

    fun updateIntervalParams(intervalParamsKey: String, partingProductMinutes: String) {
        // An empty or wrongly counted string leaves both the current and the stored params
        // unchanged.
        if (!TextUtils.isEmpty(partingProductMinutes)) {
            if (isValidParams(partingProductMinutes)) {
                val formatStr = partingProductMinutes.replace(" ", "")
                setIntervalParams(formatStr)
                PreferenceHelper.putString(intervalParamsKey, formatStr)
            }
        }
    }

    fun updateLastCheckTime( lastCheckUpdateTimeKey: String,currentTimeMillis: Long) {
        // Memory and preference are written together so both agree after a restart.
        this.lastCheckTime = currentTimeMillis
        PreferenceHelper.putLong(lastCheckUpdateTimeKey, currentTimeMillis)
    }

    /**
     * Only the number of comma-separated fields is checked; the field contents are checked later
     * by parseIntervalParams.
     */
    fun isValidParams(partingProductMinutes: String): Boolean {
        if (TextUtils.isEmpty(partingProductMinutes)) {
            return false
        }
        //7,5,10080,2880,30,120 这样的格式
        val values = partingProductMinutes.split(",")
        return if (values.size == 6) {
            true
        } else {
            logger.info(
                "Delay",
                "$partingProductMinutes 服务端设置未配置离散参数或格式不正确"
            )
            false
        }
    }
}
