// Stand-in for the config SDK's task plumbing: the result of fetching a config file
// (SourceDownloadResult), the runner of a task (BaseCloudLogic) and the record of configs being
// requested (LogicDispatcher).
package com.heytap.nearx.tangramconfig.datasource.task

import com.heytap.nearx.tangramconfig.bean.ConfigData
import logic.ConfigLogic
import java.util.concurrent.ConcurrentHashMap

class SourceDownloadResult(
    val success: Boolean,
    path: String?,
    val configData: ConfigData?
) {
    var path: String? = path
        private set

    fun isSuccess() = success
    fun filePath() = path
    fun configData() = configData

    fun updateFilePath(newPath: String) {
        path = newPath
    }

    override fun toString() = "SourceDownloadResult(success=$success, path=$path, config=$configData)"
}

open class BaseCloudLogic<I, O>(private val task: ConfigLogic<I, O>) {
    fun execute(): O = task.run()
}

class LogicDispatcher private constructor() {
    private val requesting = ConcurrentHashMap.newKeySet<String>()

    fun isRequesting(configId: String) = requesting.contains(configId)

    fun markRequesting(configId: String, on: Boolean) {
        if (on) requesting.add(configId) else requesting.remove(configId)
    }

    companion object {
        private val INSTANCE = LogicDispatcher()
        fun instance() = INSTANCE
    }
}
