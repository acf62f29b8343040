/*
 * Moves a downloaded file into its final path and checks that SQLite can open it read-only. run
 * calls decompressToFile and then openDatabase on the resulting file. It returns whether the open
 * succeeded, together with the path built from the config's code, version and type.
 * decompressToFile sets the writing flag, and openDatabase clears it only after
 * SQLiteDatabase.openDatabase returns without throwing. Because of this, a second decompress on
 * the same task that finds the target already present reuses that file instead of copying again.
 */
package com.heytap.nearx.tangramconfig.datasource.task

import android.database.sqlite.SQLiteDatabase
import com.heytap.nearx.tangramconfig.bean.OkioFiles
import com.heytap.nearx.tangramconfig.datasource.DirConfig
import com.heytap.nearx.tangramconfig.stat.TaskStat
import java.io.File
import android.database.SQLException
import java.util.concurrent.atomic.AtomicBoolean
import logic.ConfigLogic

class DatabaseHandleCloudTask(
    val dirConfig: DirConfig,
    val data: SourceDownloadResult,
    val taskStat: TaskStat?
) : ConfigLogic<SourceDownloadResult, Pair<Boolean, String>> {

    override fun run(): Pair<Boolean, String> {
        val sqliteFile = decompressToFile(data)
        val sqliteOpened = if (sqliteFile != null) {
            openDatabase(sqliteFile)
        } else false
        return Pair(sqliteOpened, buildFilePath())
    }

    fun buildFilePath() = dirConfig.buildPath(
        getConfigItem().configCode, getConfigItem().version, getConfigItem().type
    )

    private var writing = AtomicBoolean(false)

    fun decompressToFile(downloadResult: SourceDownloadResult): File? {
        // A failed download yields null, which makes run report false without touching the disk.
        if (!downloadResult.success) return null
        taskStat?.recordStep(2)
        val isWriting = writing.compareAndSet(false, true)
        val targetFile = File(buildFilePath())
        // When the flag was already held and the target exists, the existing file is kept and the
        // downloaded temp file is discarded.
        if (!isWriting && targetFile.exists()) {
            val tempFile = File(downloadResult.path)
            if (tempFile.exists()) {
                tempFile.delete()
            }
            return targetFile
        }
        val targetParent = targetFile.parentFile
        if (targetParent != null && !targetParent.exists()) {
            targetParent.mkdirs()
        }
        // Streams the temp file into the target and then deletes the temp file; any exception is
        // recorded and gives null.
        return try {
            val outputSink = OkioFiles.bufferedSink(OkioFiles.fileSink(targetFile))
            val inputSource = OkioFiles.bufferedFileSource(OkioFiles.fileSource(File(downloadResult.path!!)))
            outputSink.writeAll(inputSource)
            outputSink.flush()
            outputSink.close()
            inputSource.close()
            File(downloadResult.path).delete()
            targetFile
        } catch (e: Exception) {
            taskStat?.recordError(e)
            null
        }
    }

    fun openDatabase(file: File): Boolean {
        if (file.exists()) {
            taskStat?.recordStep(3)
            try {
                file.setWritable(true)
                val db = SQLiteDatabase.openDatabase(
                    file.absolutePath,
                    null,
                    SQLiteDatabase.OPEN_READONLY
                )
                writing.set(false)
                if (db.isOpen) {
                    db.close()
                    taskStat?.recordStepPath(4, buildFilePath())
                    return true
                }
            } catch (e: SQLException) {
                taskStat?.recordError(e)
            }
        }
        return false
    }

    /**
     * configData is force-unwrapped on first use, so a result without config data throws the first
     * time a path is built.
     */
    private val configItemLazy = lazy { data.configData!! }

    fun getConfigItem() = configItemLazy.value

    private val logicLazy = lazy { DatabaseHandleCloudLogic(this) }

    fun getLogicResult(): Pair<Boolean, String> {
        return getLogic().execute()
    }

    fun getLogic(): DatabaseHandleCloudLogic {
        return logicLazy.value
    }
}
