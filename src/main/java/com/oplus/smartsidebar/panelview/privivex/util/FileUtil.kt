/*
 * Builds the hidden shared-storage paths for transferred files and cache, and walks directory
 * trees to delete them, total their byte sizes, or format a size as B/KB/MB/GB text. deleteFiles
 * and getFileSize recurse into subdirectories and catch I/O failures with runCatching, and
 * getCurrentUsedSpaceForFolder formats the total from getFileSize.
 */
package com.oplus.smartsidebar.panelview.privivex.util

import android.os.Environment
import android.util.Log
import com.coloros.common.App
import java.io.File

private const val UNIT = 1024F

const val CACHE_FOLDER = "cache"

private const val TAG = "FileUtil"

const val TRANSFER_DOCK_DIR = "privivex"

// 外部存储共享数据隐藏根目录
val TRANSFER_DOCK_ROOT_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath +
        File.separator + "." + App.sContext.packageName.replace(".", "_")

// 外部存储共享数据隐藏主目录
val TRANSFER_DOCK_FOLDER_PATH = TRANSFER_DOCK_ROOT_DIR + File.separator + TRANSFER_DOCK_DIR

// 缓存临时目录
val TRANSFER_DOCK_CACHE_FOLDER_PATH = TRANSFER_DOCK_ROOT_DIR + File.separator + CACHE_FOLDER

/**
 * Deletes the children before the directory itself, since a non-empty directory cannot be removed.
 * An unreadable directory makes listFiles() null, the !! throws, and the error is only logged.
 */
fun deleteFiles(file: File?) {
    runCatching {
        file?.let {
            if (!it.exists()) {
                return
            }
            if (it.isDirectory) {
                for (file in it.listFiles()!!) {
                    if (file.isFile) {
                        file.delete()
                    } else if (file.isDirectory) {
                        deleteFiles(file)
                    }
                }
            }
            it.delete()
        }
    }.onFailure {
        Log.i(TAG, "deleteFiles error = ${it.message}")
    }
}

/**
 * For example, 1572864 bytes gives 1536.00KB, then the truncated 1536 divides to 1.50MB. Each step
 * drops the fraction before it tests the next unit.
 */
fun getCurrentUsedSpaceForFolder(file: File?): String {
    var fileS = getFileSize(file)
    var fileSizeString = fileS.toString() + "B"
    if (Math.floor((fileS / UNIT).toDouble()) > 0) {
        fileSizeString = String.format("%.2f", fileS / UNIT) + "KB"
        fileS = (fileS / UNIT).toLong()
        if (Math.floor((fileS / UNIT).toDouble()) > 0) {
            fileSizeString = String.format("%.2f", fileS / UNIT) + "MB"
            fileS = (fileS / UNIT).toLong()
            if (Math.floor((fileS / UNIT).toDouble()) > 0) {
                fileSizeString = String.format("%.2f", fileS / UNIT) + "GB"
            }
        }
    }
    return fileSizeString
}

/**
 * Returns 0 for null or missing input. A failure stops the walk of that directory but keeps the
 * bytes summed before it.
 */
fun getFileSize(file: File?): Long {
    var size: Long = 0
    runCatching {
        file?.let {
            if (!it.exists()) {
                return 0
            }
            if (it.isDirectory) {
                for (file in it.listFiles()!!) {
                    if (file.isFile) {
                        size += file.length()
                    } else if (file.isDirectory) {
                        size += getFileSize(file)
                    }
                }
            } else if (it.isFile) {
                size = it.length()
            }
        }
    }
    return size
}

/**
 * Counts only direct entries, not recursively, and gives 0 when listFiles() returns null.
 */
fun getFilesNumber(file: File?): Int {
    return file?.listFiles()?.size ?: 0
}

fun getPriviVexDirPath(): String {
    return TRANSFER_DOCK_FOLDER_PATH
}
