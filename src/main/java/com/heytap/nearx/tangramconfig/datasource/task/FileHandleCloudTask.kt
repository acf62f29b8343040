/*
 * Moves a downloaded file to its final path for file-type configs and returns that absolute path.
 * run calls decompressToFile, which copies the temp download into the path built from the config's
 * code, its version and the fixed type 2. It then calls markReadable, which clears the writing
 * flag and records progress steps when the file exists. Unlike the database task, this task
 * returns the target path even when the download failed or the copy threw.
 */
package com.heytap.nearx.tangramconfig.datasource.task

import com.heytap.nearx.tangramconfig.bean.OkioFiles
import com.heytap.nearx.tangramconfig.datasource.DirConfig
import com.heytap.nearx.tangramconfig.stat.TaskStat
import java.io.File
import java.sql.SQLException
import java.util.concurrent.atomic.AtomicBoolean
import logic.ConfigLogic

class FileHandleCloudTask(
    val dirConfig: DirConfig,
    val data: SourceDownloadResult,
    val taskStat: TaskStat?
) : ConfigLogic<SourceDownloadResult, String> {

    override fun run(): String {
        val targetFile = decompressToFile(data)
        markReadable(targetFile)
        return targetFile.absolutePath
    }

    private fun decompressToFile(downloadResult: SourceDownloadResult): File {
        val targetFile = File(buildFilePath())
        // A failed download skips copying but still returns the target path, which may not exist.
        if (!downloadResult.success) return targetFile

        taskStat?.recordStep(2)
        val isWriting = writing.compareAndSet(false, true)
        if (!isWriting && targetFile.exists()) {
            val tempFile = File(downloadResult.path)
            if (tempFile.exists()) {
                tempFile.delete()
            }
            return targetFile
        }
        try {
            // 有内容时直接复制原始数据，否则通过缓冲源复制
            if (getConfigItem().content == null || getConfigItem().content!!.length == 0) {
                val outputSink = OkioFiles.bufferedSink(OkioFiles.fileSink(targetFile))
                val inputSource = OkioFiles.bufferedFileSource(OkioFiles.fileSource(File(downloadResult.path!!)))
                outputSink.writeAll(inputSource)
                outputSink.flush()
                outputSink.close()
                inputSource.close()
            } else {
                val outputSink = OkioFiles.bufferedSink(OkioFiles.fileSink(targetFile))
                val inputSource = OkioFiles.fileSource(File(downloadResult.path!!))
                outputSink.writeAll(inputSource)
                outputSink.flush()
                outputSink.close()
                inputSource.close()
            }
            // The temp file is deleted only when the copy finishes without throwing.
            File(downloadResult.path).delete()
        } catch (e: Exception) {
            taskStat?.recordError(e)
        }
        return targetFile
    }

    /**
     * Type is fixed at 2 here, whereas the database task passes the config's own type.
     */
    fun buildFilePath() = dirConfig.buildPath(
        getConfigItem().configCode, getConfigItem().version, 2
    )

    private var writing = AtomicBoolean(false)

    fun markReadable(file: File) {
        if (file.exists()) {
            taskStat?.recordStep(3)
            try {
                file.setWritable(true)
                // Clearing the flag lets a later decompressToFile call on this task copy again
                // instead of reusing the target; the flag stays set when the file is absent.
                writing.set(false)
                if (file.canRead()) {
                    taskStat?.recordStepPath(4, buildFilePath())
                }
            } catch (e: SQLException) {
                taskStat?.recordError(e)
            }
        }
    }

    private val configItemLazy = lazy { data.configData!! }

    private fun getConfigItem() = configItemLazy.value

    private val logicLazy = lazy { FileHandleCloudLogic(this) }

    fun getLogicResult(): String {
        return getLogic().execute()
    }

    fun getLogic(): FileHandleCloudLogic {
        return logicLazy.value
    }
}
