/*
 * Deletes stale files from the shared collection directories on a background coroutine.
 * startAsyncClean launches one job on the Default dispatcher. The job walks each existing
 * directory from ShareFileHelper.listShareDirs, checks every direct child with isFileObsoleted and
 * deletes the stale ones. The job field is the only shared state: it is cleared when the walk
 * ends, so isJobScheduled reports whether a pass is running.
 */
package com.oplus.smartsidebar.panelview.filecommon.storage

import android.content.Context
import com.coloros.calvovo.utils.DebugLog
import java.io.File
import java.nio.file.Files
import java.nio.file.attribute.BasicFileAttributes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ObsoletedFileCleaner(
    private val context: Context
) {
    private val cleanerScope: CoroutineScope by lazy {
        CoroutineScope(Dispatchers.Default)
    }

    /**
     * Volatile because isJobScheduled reads this without a lock, while the synchronized starter
     * writes it and the finished coroutine clears it.
     */
    @Volatile
    private var job: Job? = null

    private fun currentTime(): Long = System.currentTimeMillis()

    private companion object {
        const val TAG = "ObsoleteFileCleaner"
    }

    // 遍历目录下的所有文件，逐个检查并清除过期文件
    private fun cleanDir(dir: File) {
        if (!dir.isDirectory) {
            DebugLog.e(TAG, "executeCleanDir ERROR! Not directory: ${dir.absolutePath}")
            return
        }

        val subFiles = dir.listFiles()
        DebugLog.d(TAG, "executeCleanDir", "check in ${dir.absolutePath}, sub files count: ${subFiles?.size.toString()}")
        // Only direct children are visited: a subdirectory reaches cleanFile, is logged and
        // skipped. When listFiles returns null, nothing is checked.
        subFiles?.forEach { f -> cleanFile(f) }
    }

    private fun cleanAllDirs() {
        val allDirs = ShareFileHelper.listShareDirs(context)
        allDirs.forEach { d -> cleanDir(d) }
    }

    private fun cleanFile(file: File) {
        // 判断是否是文件而不是文件夹
        if (!file.isFile) {
            DebugLog.e(TAG, "executeCleanFile ERROR! Not file: ${file.absolutePath}")
            return
        }

        // 判断文件是否过期，是否需要清除
        if (!isFileObsoleted(file)) return

        runCatching {
            // 直接删除
            Files.deleteIfExists(file.toPath())
        }.onFailure { t ->
            // 删除失败，打印异常日志
            DebugLog.e(TAG, "executeCleanFile Delete Error! file=${file.absolutePath}", t)
        }

        // Existence is checked afterwards, so the log shows the real outcome whether or not
        // deleteIfExists threw.
        if (file.exists()) {
            DebugLog.e(TAG, "executeCleanFile Failed to delete file ${file.absolutePath}")
        } else {
            DebugLog.d(TAG, "executeCleanFile", "Success to delete file ${file.absolutePath}")
        }
    }

    private fun isFileObsoleted(file: File): Boolean {
        val fileAttrs = runCatching {
            Files.readAttributes(file.toPath(), BasicFileAttributes::class.java)
        }.onFailure { t ->
            DebugLog.e(TAG, "isFileObsolete Failed to read attr for ${file.absolutePath}", t)
        }.getOrNull()

        // If the attributes can't be read, creation time becomes 0 and modification time falls
        // back to File.lastModified, so the max below still uses the modification time.
        val createTime = fileAttrs?.creationTime()?.toMillis() ?: 0L
        val modifiedTime = fileAttrs?.lastModifiedTime()?.toMillis() ?: file.lastModified()
        val comparedTime = maxOf(createTime, modifiedTime)
        val currentTime = currentTime()
        // 超过 10 秒视为过期
        val obsoletedBase = 10000L
        // Example: last change at 1,000 ms and now at 11,001 ms gives 10,001 > 10,000, so the file
        // is deleted; at exactly 11,000 ms it is kept.
        val obsoleted = currentTime - comparedTime > obsoletedBase
        DebugLog.d(
            TAG, "isFileObsolete",
            "obsoleted=$obsoleted, " +
                    "currentTime=$currentTime, " +
                    "createTime=$createTime, " +
                    "file=${file.absolutePath}"
        )
        return obsoleted
    }

    fun isJobScheduled(): Boolean {
        return job?.isActive == true
    }

    @Synchronized
    fun startAsyncClean() {
        if (isJobScheduled()) {
            DebugLog.e(TAG, "startAsyncClean already scheduled")
            return
        }
        DebugLog.d(TAG, "startAsyncClean", "schedule clean job")
        job = cleanerScope.launch {
            cleanAllDirs()
            job = null
        }
    }
}
