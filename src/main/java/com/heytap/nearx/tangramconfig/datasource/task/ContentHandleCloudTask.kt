/*
 * Writes an update item's inline content to disk and reports it as a download result that carries
 * the item's config metadata. run passes the content to writeToFile. writeToFile writes the
 * content to a temp_un_file path, copies it to a temp_file path, deletes the first file and
 * returns success plus the second path. runLogic sends execution through a lazily created
 * ContentHandleCloudLogic that wraps this task.
 */
package com.heytap.nearx.tangramconfig.datasource.task

import android.util.Log
import com.heytap.nearx.tangramconfig.bean.ConfigData
import com.heytap.nearx.tangramconfig.bean.OkioFiles
import com.heytap.nearx.tangramconfig.bean.UpdateConfigItem
import com.heytap.nearx.tangramconfig.datasource.DirConfig
import com.heytap.nearx.tangramconfig.stat.TaskStat
import com.heytap.nearx.tangramconfig.util.FileUtils
import okio.ByteString
import java.io.File
import logic.ConfigLogic

class ContentHandleCloudTask(
    val dirConfig: DirConfig,
    val taskStat: TaskStat?,
    val configItem: UpdateConfigItem,
    val publicKey: String
) : ConfigLogic<UpdateConfigItem, SourceDownloadResult> {
    override fun run(): SourceDownloadResult {
        // content, config_code, type, version and config_version are all force-unwrapped, so an
        // item missing any of them throws NullPointerException here or while ConfigData is built.
        val content: ByteString = configItem.content!!
        val result = writeToFile(content)
        return SourceDownloadResult(
            result.first,
            result.second,
            ConfigData(
                configItem.config_code!!,
                configItem.type!!,
                configItem.version!!,
                configItem.config_version!!,
                configItem.content?.toString() ?: ""
            )
        )
    }

    fun writeToFile(content: ByteString): Pair<Boolean, String> {
        val configFileName = dirConfig.buildPath(
            configItem.config_code!!,
            configItem.version!!, tempName = "temp_un_file"
        )
        val targetFileName = dirConfig.buildPath(
            configItem.config_code!!,
            configItem.version!!, tempName = "temp_file"
        )
        Log.e("CloudConfig", "writeToFile configFileName : $targetFileName")
        Log.e("CloudConfig", "writeToFile content : $content")
        Log.e("CloudConfig", "writeToFile content.toByteArray() : ${content.toByteArray()}")
        val source = File(configFileName)
        // use closes the sink, which flushes the buffered bytes to disk before copyFile reads the
        // file below.
        OkioFiles.bufferedSink(OkioFiles.fileSink(source)).use {
            it.write(content)
        }
        FileUtils.copyFile(source, targetFileName)
        if (source.exists()) {
            source.delete()
        }

        val file = File(targetFileName)
        if (file.exists()) {
            Log.e("CloudConfig", "checkAndCopyFile " + file.exists())
        }
        // Returns true whenever it returns; an I/O failure above escapes as an exception rather
        // than as a false result.
        return Pair(true, targetFileName)
    }

    /**
     * Created on first access only, so repeated runLogic calls share one logic wrapper.
     */
    private val logicLazy = lazy { ContentHandleCloudLogic(this) }

    fun runLogic(): SourceDownloadResult {
        return getLogic().execute()
    }

    fun getLogic(): ContentHandleCloudLogic {
        return logicLazy.value
    }

}
