// Stand-in for the config SDK's task statistics: the steps a config update went through (download
// 0, verify 1, unpack 2, open 3, done 4; negative on failure), its error, and the statistics map.
package com.heytap.nearx.tangramconfig.stat

import android.content.Context
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.impl.ConfigRepository

class TaskStat(
    private val category: Int,
    private val productId: String,
    private val configCode: String,
    private val type: Int,
    private val version: Int,
    private val packageName: String,
    private val appVersion: Int,
    private val log: (String) -> Unit
) {
    private var step = -1
    private var path: String? = null
    private var errorCode = 0
    private var errorMessage: String? = null

    fun recordStep(step: Int) {
        this.step = step
        if (step < 0 && errorCode == 0) errorCode = step
        log("[$configCode] step $step")
    }

    fun recordStep(step: Int, path: String) = recordStepPath(step, path)

    fun recordStepPath(step: Int, path: String) {
        recordStep(step)
        this.path = path
    }

    fun recordError(e: Throwable) {
        if (errorCode == 0) errorCode = -1
        errorMessage = e.toString()
        log("[$configCode] error $e")
    }

    fun recordException(e: Throwable) = recordError(e)

    fun updateErrorCode(code: Int) {
        errorCode = code
    }

    fun isSuccess() = step == 4 && errorCode == 0
    fun errorCode() = errorCode
    fun errorMessage() = errorMessage ?: ""

    fun toStatMap(context: Context): Map<String, String>? = mapOf(
        "category" to category.toString(), "productId" to productId, "configCode" to configCode,
        "type" to type.toString(), "version" to version.toString(), "package" to packageName,
        "appVersion" to appVersion.toString(), "step" to step.toString(), "errorCode" to errorCode.toString(),
        "path" to (path ?: "")
    )

    companion object {
        fun create(
            category: Int, productId: String, configCode: String, type: Int, version: Int,
            packageName: String, appVersion: Int, controller: TangramConfigCtrl, repository: ConfigRepository,
            log: (String) -> Unit
        ) = TaskStat(category, productId, configCode, type, version, packageName, appVersion, log)
    }
}
