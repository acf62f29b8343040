/*
 * Serves a config whose data lives in a directory on disk, whose path comes from the trace. The
 * `file` field starts from that path, is replaced by onConfigChanged and is read by query, and the
 * one registered listener is told about it whenever it changes or is already usable at
 * registration. A query first checks the trace state for a placeholder manifest. Otherwise it
 * parses the directory's `TapManifest` entry and gives each plugin listed there the path of a
 * sibling file whose name contains the plugin name. Every return path reports to QueryTracker.
 */
package com.heytap.nearx.tangramconfig.impl

import com.heytap.nearx.tangramconfig.bean.ConfigTrace
import com.heytap.nearx.tangramconfig.bean.PluginInfo
import com.heytap.nearx.tangramconfig.bean.QueryParams
import com.heytap.nearx.tangramconfig.bean.TapManifest
import com.heytap.nearx.tangramconfig.bean.isStepReady
import com.heytap.nearx.tangramconfig.bean.isStepSuccess
import api.DataProvider
import track.QueryTracker
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 提供ConfigFile数据
 */
class ConfigFileProvider(private val configTrace: ConfigTrace) :
    DataProvider<TapManifest> {

    /**
     * Captured once at construction and passed as the id argument to the listener.
     */
    private val configId = configTrace.configId

    /**
     * Only one listener is held, so registering another replaces the previous one.
     */
    var fileListener: ((String, File) -> Unit)? = null
    /**
     * The directory holding the manifest and plugin files, read fresh by every query.
     */
    private var file: File = File(configTrace.filePath)

    private fun notifyFileListener() {
        fileListener?.invoke(configId, file)
    }

    override fun onConfigChanged(configId: String, version: Int, moduleName: String) {
        // The path is re-read from the trace on each change and adopted only if it exists on disk;
        // otherwise the old file is kept and no one is notified.
        val newFile = File(configTrace.filePath)
        if (configTrace.configId == configId) {
            if (newFile.exists()) {
                file = newFile
                notifyFileListener()
            }
        }
    }

    /**
     * Adds a placeholder manifest when the trace state says the config is not usable.
     */
    private fun addStatusManifest(result: MutableList<TapManifest>) {
        // States -3, -2, -8 and -1 each add exactly one manifest with an empty plugin list; any
        // other state adds nothing, which lets query go on to read the directory.
        when (configTrace.state) {
            -3 -> result.add(TapManifest(configId, -2, emptyList(), null, false, 1))
            -2 -> result.add(TapManifest(configId, -3, emptyList(), null, false, 2))
            -8, -1 -> result.add(
                TapManifest(configId, configTrace.version, emptyList(), null, false, 1)
            )
        }
    }

    fun registerFileListener(fileListener: (String, File) -> Unit) {
        // Registering the same lambda again is ignored, so it is not notified a second time.
        if (this.fileListener != fileListener) {
            this.fileListener = fileListener
            // the file is already in place, so report it right away
            if (isStepSuccess(configTrace.currStep) || isStepReady(configTrace.currStep)) {
                notifyFileListener()
            }
        }
    }

    @Throws(IOException::class)
    fun query(queryParams: QueryParams): List<TapManifest> {
        val result = CopyOnWriteArrayList<TapManifest>()
        val pluginFileMap = ConcurrentHashMap<String, String>()
        val plugins = CopyOnWriteArrayList<PluginInfo>()
        addStatusManifest(result)
        // A placeholder from the trace state short-circuits the query, so the disk is not read at
        // all.
        if (result.isNotEmpty()) {
            QueryTracker.onQueryResult(configTrace, (result.isNotEmpty()).toString())
            return result
        }
        if (file.exists() && file.isDirectory) {
            // The lambda parameter shadows the `file` field. The entry named `TapManifest` is
            // parsed, and every other entry is indexed by file name to its absolute path.
            file.listFiles()?.forEach { file ->
                if (file.name == "TapManifest") {
                    val byteArray = file.readBytes()
                    if (file.canRead() && byteArray.isNotEmpty()) {
                        result.add(TapManifest.ADAPTER.e(byteArray))
                    }
                } else {
                    pluginFileMap[file.name] = file.absolutePath
                }
            }

            result[0].pluginList.forEach { pluginInfo ->
                val filePathList = pluginFileMap.filter {
                    // Matching is by substring. Plugin "video" matches both "video.apk" and
                    // "myvideo", and the first hit in the map's iteration order wins; with no
                    // match the copied plugin gets a null path.
                    it.key.contains(pluginInfo.pluginName!!)
                }

                val pluginFile = filePathList.values.firstOrNull()

                plugins.add(pluginInfo.copy(path = pluginFile))
            }
            // Rebuilds the first manifest with the plugin list that now carries paths, setting its
            // last two fields to true and 0.
            result[0] = result[0].copy(
                result[0].artifactId,
                result[0].artifactVersion,
                plugins,
                result[0].extInfo,
                true,
                0
            )
        } else {
            // A missing path, or one that is not a directory, yields a single default-built
            // manifest.
            val defaultResult = listOf(TapManifest())
            QueryTracker.onQueryResult(configTrace, defaultResult.isNotEmpty().toString())
            return defaultResult
        }
        QueryTracker.onQueryResult(configTrace, result.isNotEmpty().toString())
        return result
    }
}
