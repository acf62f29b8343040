/*
 * Builds names and paths for shared export files and creates the files. A path is
 * root/collection/<type dir>, where root is the app's internal files dir or its external files
 * dir, chosen by a preference read once and cached. createNewShareFile asks buildFileName for
 * candidate names until one is free, then creates that file. listShareDirs returns the same
 * directories, without creating them, for the obsolete-file cleaner.
 */
package com.oplus.smartsidebar.panelview.filecommon.storage

import android.content.Context
import com.coloros.calvovo.utils.DebugLog
import richdata.RichDataItem
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.ThreadLocalRandom
import java.util.regex.Pattern

object ShareFileHelper {
    private const val ROOT_COLLECTION = "collection"
    private const val MAX_TRY_COUNT_FOR_NEW_FILE_NAME = 20
    @Volatile
    private var internalStorageCache: Boolean? = null
    /**
     * Matches newline, colon, asterisk, question mark, angle brackets, double quote, pipe and both
     * slashes; these are removed from document names.
     */
    private val invalidFileNameChars: Pattern = Pattern.compile("[\n:*?<>\"|/\\\\]")

    @JvmStatic
    fun createNewShareFile(
        context: Context,
        fileType: ShareFileType,
        saveObj: List<RichDataItem>
    ): File {
        var newFile: File
        var tryCount = 0
        do {
            newFile = resolveShareFile(context, fileType, generateFileName(saveObj, fileType))
        } while (newFile.exists() && tryCount++ < MAX_TRY_COUNT_FOR_NEW_FILE_NAME)

        if (newFile.exists()) {
            DebugLog.e(TAG, "createNewShareFile ERROR! New file is still exists. type=$fileType, path=${newFile.absolutePath}")
        } else {
            // createNewFile runs inside this log message, so removing or changing the log also
            // stops the file from being created on disk.
            DebugLog.d(TAG, "createNewShareFile", "type=$fileType, path=${newFile.absolutePath} =${newFile.createNewFile()}")
        }
        return newFile
    }

    @JvmStatic
    fun generateFileName(saveObj: List<RichDataItem>, fileType: ShareFileType): String {
        return buildFileName(saveObj, fileType.fileExtension)
    }

    private fun currentTime(): Long = System.currentTimeMillis()

    private fun lastChars(text: String, size: Int = 8): String {
        if (text.length <= size) return text
        // Example: "-123456789" becomes "23456789", while "-1234" is no longer than 8 and is kept
        // whole, sign included.
        return text.substring(text.length - size)
    }

    private fun buildFileName(saveObj: List<RichDataItem>, extension: String): String {
        val builder: StringBuilder
        if (extension == ShareFileType.DOC.fileExtension) {
            var textClip :String? = ""
            // Each item of type 1 overwrites textClip, so the last such item names the document,
            // cut to its first 50 characters. With no such item, the name is only the timestamp.
            for (b in saveObj) {
                if (b.type == 1) {
                    val text = b.getText(TAG)
                    val length = text?.length ?: 0
                    textClip = if (length > 50) {
                        text?.substring(0,50)
                    } else {
                        text?.substring(0,length)
                    }
                }
            }
            // 去除非法字符
            val matcher = invalidFileNameChars.matcher(textClip)
            val intValue = matcher.replaceAll("")
            var text_format: String = (intValue + SimpleDateFormat("yyyyMMddHHmmss").format(Date()))
            DebugLog.d(TAG, "generateFileName  " + text_format)
            builder = StringBuilder(text_format)
        } else {
            // Other types get "<epoch millis>_<last 8 chars of the list hash>_<last 8 chars of a
            // random int>".
            builder = StringBuilder(String.format("%s_%s_%s",
                currentTime().toString(),
                lastChars(saveObj.hashCode().toString()),
                lastChars(randomInt().toString())
            ))
        }

        // Extensions that contain a dot are appended unchanged; every ShareFileType extension is
        // dotless, so "doc" becomes ".doc".
        if (extension.contains('.')) {
            builder.append(extension)
        } else {
            builder.append(".$extension")
        }

        return builder.toString()
    }

    private fun randomInt(): Int = ThreadLocalRandom.current().nextInt()

    private fun getShareDir(context: Context, type: ShareFileType): File {
        return getCollectionDir(context, type.getDirName(context))
    }

    private fun getCollectionDir(context: Context, dirName: String, doMkdirs: Boolean = true): File {
        val useInternalStorage = useInternalStorage(context)
        val rootDir = if (useInternalStorage) context.filesDir else context.getExternalFilesDir(null)
        val collectionRootDir = File(rootDir, ROOT_COLLECTION)
        val isDirExisted = File(collectionRootDir, dirName)
        if (doMkdirs && !isDirExisted.exists()) {
            isDirExisted.mkdirs()
        }
        return isDirExisted
    }

    @JvmStatic
    fun useInternalStorage(context: Context): Boolean {
        var result = internalStorageCache
        if (result != null) return result

        result = StorageConfigStore(context).isUseInternalStorage
        internalStorageCache = result
        return result
    }

    // 取出所有看图或者数据的目录（目测最多也是两个目录）
    @JvmStatic
    fun listShareDirs(context: Context): Set<File> {
        // Types that share a directory collapse here, so at most two directories come back: one
        // for images and one for exports.
        val dirNames = LinkedHashSet<String>()
        ShareFileType.entries.forEach {
            dirNames.add(it.getDirName(context))
        }
        val result = LinkedHashSet<File>()
        dirNames.forEach { d ->
            val dir = getCollectionDir(context = context, dirName = d, doMkdirs = false)
            if (dir.exists() && dir.isDirectory) {
                result.add(dir)
            }
        }
        return result
    }

    @JvmStatic
    fun resolveShareFile(context: Context, fileType: ShareFileType, fileName: String): File {
        return File(getShareDir(context, fileType), fileName)
    }

    private const val TAG = "ShareFileHelper"
}
