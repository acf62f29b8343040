/*
 * Turns a checked download into a plugin directory and returns its validated TapManifest. run()
 * calls prepareManifestFile, which copies the downloaded file to a temp path and extracts it into
 * the directory for the config's id and version, then parseManifest on the returned directory,
 * then release when the manifest lists plugins. The inProgress flag is set when a copy starts and
 * cleared only in release; while it is set and the temp file exists, a later run deletes its
 * download and returns the temp path without extracting. A failed download skips copying, so the
 * existing plugin directory is parsed as it is.
 */
package com.heytap.nearx.tangramconfig.datasource.task

import com.heytap.nearx.tangramconfig.bean.OkioFiles
import com.heytap.nearx.tangramconfig.bean.TapManifest
import com.heytap.nearx.tangramconfig.stat.TaskStat
import com.heytap.nearx.tangramconfig.util.extractTo
import com.heytap.nearx.tangramconfig.util.md5
import logic.ConfigLogic
import config.ConfigPathHelper
import java.io.File
import java.io.IOException
import java.sql.SQLException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A task to manage plugins
 */
class PluginFileHandlerCloudTask(private val dirConfig: ConfigPathHelper, private val data: SourceDownloadResult, private val taskStat: TaskStat?) : ConfigLogic<SourceDownloadResult, TapManifest> {
    private var inProgress = AtomicBoolean(false)
    /**
     * Read on first use; data.configData() must be non-null by then or !! throws.
     */
    private val configItem = lazy {
        data.configData()!!
    }

    @Throws(IOException::class)
    override fun run(): TapManifest {
        // 1.缓存数据, 2.准备是否插件文件就绪 3.释放文件
        val tempDirPath = prepareManifestFile(data)
        val manifest = parseManifest(tempDirPath)
        if (manifest.pluginList.isNotEmpty()) {
            release(tempDirPath)
        }
        return manifest
    }

    /**
     * Differs from getPluginDirPath by the _plugin_temp suffix on the id and by the third filePath
     * argument.
     */
    private fun getTempDirPath(): String {
        return dirConfig.filePath(getConfigItem().configId() + "_plugin_temp", getConfigItem().version(), 2)
    }

    private fun prepareManifestFile(downloadResult: SourceDownloadResult): File {
        val tempPluginDir = File(getTempDirPath())
        val pluginDir = File(getPluginDirPath()).apply {
            if (!exists()) {
                mkdirs()
            }
        }
        //如果有新版配置项文件，就进行插件文件的更新
        if (downloadResult.isSuccess()) {
            taskStat?.recordStep(2)
            // If the flag was already set but the temp file is gone, the copy still goes ahead and
            // the flag stays set.
            if (!inProgress.compareAndSet(false, true) && tempPluginDir.exists()) {
                val downloadedFile = File(downloadResult.filePath())
                if (downloadedFile.exists()) {
                    downloadedFile.delete()
                }
                return tempPluginDir
            }
            try {
                // Copies the download into the temp file, deletes the download and extracts into
                // pluginDir; the temp file is deleted only if extractTo returns true, and on any
                // error it is recorded and pluginDir is still returned.
                val sink = OkioFiles.bufferSink(OkioFiles.sink(tempPluginDir))
                val source = OkioFiles.wrapSource(OkioFiles.source(File(downloadResult.filePath()!!)))
                sink.writeAll(source)
                sink.flush()
                sink.close()
                source.close()
                File(downloadResult.filePath()).delete()
                if (tempPluginDir.extractTo(pluginDir, taskStat)) tempPluginDir.delete()
            } catch (e: Exception) {
                taskStat?.recordError(e)
            }
        }
        return pluginDir
    }

    fun getPluginDirPath(): String {
        return dirConfig.filePath(getConfigItem().configId(), getConfigItem().version(), 3)
    }

    /**
     * Only SQLException is caught, so other exceptions from these file calls reach run()'s caller.
     */
    private fun release(file: File) {
        if (!file.exists()) return
        taskStat?.recordStep(3)
        try {
            file.setWritable(true)
            inProgress.set(false)
            if (file.canRead()) {
                taskStat?.recordStep(4, file.absolutePath)
            }
        } catch (e: SQLException) {
            taskStat?.recordError(e)
        }

    }

    //解析TapManifest
    @Throws(IOException::class)
    fun parseManifest(file: File): TapManifest {
        //如果插件文件不存在或者不是文件夹，就直接返回
        if (!file.exists() || !file.isDirectory) return TapManifest()
        //从插件文件夹下面取到(也就是存储 TapManifest 的文件）
        //如果插件文件夹下面没有文件写就返回一个“空”插件文件
        val manifestFile = file.listFiles { child: File -> child.name == "TapManifest" }?.firstOrNull()
            ?: return TapManifest()

        // An unreadable, empty or plugin-less manifest yields an empty TapManifest; errors from
        // decode are not caught here.
        val manifest = (if (manifestFile.canRead()) {
            manifestFile.readBytes().takeIf { it.isNotEmpty() }?.let {
                TapManifest.ADAPTER.decode(it)
            }
        } else null) ?: TapManifest()
        val plugins = manifest.pluginList
        if (plugins.isNullOrEmpty()) return TapManifest()
        val verifyMd5List = CopyOnWriteArrayList<String>()
        for (info in manifest.pluginList) {
            // A single plugin with an empty md5 rejects the whole manifest.
            if (info.md5.isNullOrEmpty()) {
                taskStat?.recordError(
                    RuntimeException(
                        "TapManifest中" + info.pluginName + "插件文件MD5值为空..." +
                                "请检查TapManifest文件!"
                    )
                )
                return TapManifest()
            } else {
                verifyMd5List.add(info.md5!!)
            }
        }

        //这里取插件文件夹下的所有文件，计算md5和pluginList中的做对比
        val listFiles = file.listFiles()?.let {
            // Every entry except TapManifest, subdirectories included, is hashed.
            it.filterNot { file ->
                file.name == "TapManifest"
            }
        }
        listFiles?.forEachIndexed { _, pluginFile ->
            val md5 = pluginFile.md5()
            // The check runs one way: each file's md5 must appear in the list, but a listed plugin
            // with no matching file still passes, so md5s {a, b} with only one file hashing to a
            // are accepted.
            if (!verifyMd5List.contains(md5)) {
                taskStat?.recordStep(-6)
                taskStat?.recordError(
                    RuntimeException(
                        pluginFile.name + "文件MD5值校验失败，" +
                                "" + pluginFile.name + " MD5：" + md5 + " PluginInfo MD5：" + verifyMd5List +
                                " ...请检查插件文件！"
                    )
                )
                return TapManifest()
            }
        }

        return manifest
    }

    private fun getConfigItem() = configItem.value
    @Throws(IOException::class)
    fun load(): TapManifest {
        // Delegates to execute() on a lazily built PluginFileHandlerLogic that wraps this task.
        return getLogic().execute()
    }

    private val logic = lazy { PluginFileHandlerLogic(this) }

    fun getLogic() = logic.value
}
