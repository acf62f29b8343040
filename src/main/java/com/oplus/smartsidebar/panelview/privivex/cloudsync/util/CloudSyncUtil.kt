/*
 * Converts cloud FileInfo records into PriviVexFileInfo entries marked as web-located with
 * cloudStatus 1, manages each entry's folder under a cache directory and a save directory, and
 * sends remote delete requests. Every on-disk path derives from getFolderName, a URL-safe Base64
 * of localFileId, groupUUId, updateTime and the tail of the file name. As a result,
 * createCacheFile, deleteCacheFile, makeCacheDir, makeSaveDir and moveCacheFile agree on one
 * subfolder only while those four fields stay unchanged. The intended order is createCacheFile,
 * which also makes the folder, then writing, then moveCacheFile into the save directory.
 * isInsideDir guards each of these so a file name cannot resolve outside its folder.
 */
package com.oplus.smartsidebar.panelview.privivex.cloudsync.util

import andes.oplus.transmitFileKit.pojo.FileInfo
import callback.DeleteCallback
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.google.gson.Gson
import com.oplus.smartsidebar.panelview.privivex.cloudsync.request.DeleteFileRequest
import com.oplus.smartsidebar.panelview.privivex.util.deleteFiles
import com.oplus.smartsidebar.permanent.repository.database.privivex.PriviVexFileInfo
import android.text.format.Formatter
import java.io.File
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.util.Base64
import java.util.HashMap
import java.util.stream.Collectors
import kotlin.math.max

/**
 * CloudSyncUtil
 */
object CloudSyncUtil {
    const val TAG = "CloudSyncUtil"

    /**
     * Maximum number of trailing file-name characters kept in a folder name.
     */
    private const val SUB_FILE_NAME_LENGTH = 20

    /**
     * convertFileInfoEntry
     *
     * @param info info
     * @return PriviVexFileInfo
     */
    @JvmStatic
    fun convertFileInfoEntry(info: FileInfo): PriviVexFileInfo {
        // A missing upload time falls back to the current time and is used for both the create and
        // update times.
        val uploadTime = info.uploadTime ?: System.currentTimeMillis()
        // The local id prefers sdkFileId, then the cloud id, and only then a fresh random UUID.
        val localId = info.sdkFileId ?: info.id ?: IdGenerator.getUUId()
        // Missing name, URL and size become "" or 0. A missing sdkGroupId gets a new random UUID,
        // so converting the same record twice can give different group ids and therefore different
        // folder names.
        return PriviVexFileInfo.Builder()
            .cloudFileId(info.id)
            .fileType(info.fileType)
            .createTime(uploadTime)
            .updateTime(uploadTime)
            .displayName(info.fileName ?: "")
            .fileName(info.fileName ?: "")
            .ocsUrl(
                info.ocsUrl ?: ""
            )
            .fileSize(info.fileSize ?: 0) // size
            .locationType(LocationType.WEB)
            .localFileId(localId)
            .groupUUId(info.sdkGroupId ?: IdGenerator.getUUId())
            .cloudStatus(1)
            .build()
    }

    /**
     * convertLinkInfoEntry
     *
     * @param info info
     * @return PriviVexFileInfo
     */
    @JvmStatic
    fun convertLinkFileInfoEntry(info: FileInfo): PriviVexFileInfo? {
        DebugLog.d(TAG, "convertLinkInfoEntry fileSize: ${info.fileSize}")
        val uploadTime = info.uploadTime ?: System.currentTimeMillis()
        val localId = info.sdkFileId ?: info.id ?: IdGenerator.getUUId()
        // Returns null when linkInfo is absent or when building the entry throws.
        try {
            val linkInfo = info.linkInfo
            if (linkInfo != null) {
                // The name is built from the upload time alone, so an upload time of 1000 gives
                // "link_file_1000.link".
                val linkFileName = "link_file_$uploadTime.link"
                // The link details are stored as Gson JSON text on the entry.
                val linkInfoJson = Gson().toJson(linkInfo)
                // fileType and originType are fixed values here rather than taken from info, and
                // no ocsUrl is set.
                return PriviVexFileInfo.Builder()
                    .cloudFileId(info.id)
                    .fileType(6)
                    .createTime(uploadTime)
                    .updateTime(uploadTime)
                    .displayName(linkFileName)
                    .fileName(linkFileName)
                    .originType(1)
                    .linkInfo(linkInfoJson)
                    .fileSize(info.fileSize ?: 0) // size
                    .locationType(LocationType.WEB)
                    .localFileId(localId)
                    .groupUUId(info.sdkGroupId ?: IdGenerator.getUUId())
                    .cloudStatus(1)
                    .build()
            } else {
                DebugLog.e(TAG, "convertLinkInfoEntry linkInfo is null")
            }
        } catch (exception: Exception) {
            DebugLog.e(TAG, "convertLinkInfoEntry $exception")
        }
        return null
    }

    /**
     * convertTextInfoEntry
     *
     * @param info info
     * @return PriviVexFileInfo
     */
    @JvmStatic
    fun convertTextInfoEntry(info: FileInfo): PriviVexFileInfo {
        val uploadTime = info.uploadTime ?: System.currentTimeMillis()
        val localId = info.sdkFileId ?: info.id ?: IdGenerator.getUUId()
        // Unlike convertFileInfoEntry, ocsUrl is passed through unchanged and may stay null.
        return PriviVexFileInfo.Builder()
            .cloudFileId(info.id)
            .createTime(uploadTime)
            .updateTime(uploadTime)
            .ocsUrl(info.ocsUrl)
            .fileType(info.fileType)
            .displayName(info.fileName ?: "")
            .fileName(info.fileName ?: "")
            .fileSize(info.fileSize ?: 0) // size
            .locationType(LocationType.WEB)
            .groupUUId(info.sdkGroupId ?: IdGenerator.getUUId())
            .localFileId(localId)
            .cloudStatus(1)
            .build()
    }

    /**
     * createCacheFile
     *
     * @param fileInfo fileInfo
     * @param cacheFolderPath cacheFolderPath
     * @return cacheFile
     */
    @JvmStatic
    @Throws(IOException::class)
    fun createCacheFile(fileInfo: PriviVexFileInfo, cacheFolderPath: String?): File? {
        DebugLog.d(
            TAG,
            "cacheFolderPath ${cacheFolderPath != null} " +
                "fileName ${fileInfo.fileName != null} localFileId ${fileInfo.localFileId != null}"
        )
        // Returns null if the folder, the name or the local id is missing; the local id only
        // matters through the folder name.
        if (cacheFolderPath != null &&
            fileInfo.fileName != null &&
            fileInfo.localFileId != null
        ) {
            // The per-entry folder is created before the path check, so it can be left behind even
            // when null is returned.
            val filePath = makeCacheDir(fileInfo, cacheFolderPath)
            val fileName = fileInfo.fileName!!
            val file = File(filePath, fileName)
            // Rejects names that canonicalize outside the folder or to the folder itself, such as
            // "../x" or "".
            if (!isInsideDir(File(filePath), file)) {
                DebugLog.e(TAG, "createCacheFile fileName is not inside cache folder")
                return null
            }
            // An existing file is returned as is, not truncated.
            if (!file.exists()) {
                file.createNewFile()
            }
            return file
        }
        return null
    }

    /**
     * deleteCacheFile
     *
     * @param fileInfo fileInfo
     * @param cacheFolderPath cacheFolderPath
     */
    @JvmStatic
    fun deleteCacheFile(fileInfo: PriviVexFileInfo, cacheFolderPath: String?) {
        val fileName = fileInfo.fileName
        val fileId = fileInfo.localFileId
        if (fileName != null &&
            fileId != null &&
            cacheFolderPath != null
        ) {
            // The path is built the same way as in makeCacheDir, but no directory is created.
            val filePath = cacheFolderPath +
                File.separator +
                getFolderName(fileInfo) +
                File.separator +
                fileName
            val file = File(filePath)
            val folder = File(cacheFolderPath + File.separator + getFolderName(fileInfo))
            if (!isInsideDir(folder, file)) {
                DebugLog.e(TAG, "deleteCacheFile fileName is not inside cache folder")
                return
            }
            // Only the file is removed; the per-entry folder stays.
            deleteFiles(file)
        }
    }

    /**
     * deleteRemoteErrorFiles
     *
     * @param autoToken autoToken
     * @param fileList fileList
     */
    @JvmStatic
    fun deleteRemoteErrorFiles(autoToken: String, fileList: List<FileInfo>?) {
        // Keeps every entry whose status is not 1, and also keeps null entries; the loop below
        // then skips the nulls.
        val errorFileList = fileList?.stream()
            ?.filter { fileInfo ->
                !(fileInfo != null && fileInfo.status == 1)
            }
            ?.collect(Collectors.toList())
        DebugLog.d(TAG, "deleteRemoteErrorFiles ${errorFileList?.size}")
        if (errorFileList != null) {
            val deleteFileMap = HashMap<String, String>()
            for (fileInfo in errorFileList) {
                // Null entries and entries without an id are skipped.
                if (fileInfo == null || fileInfo.id == null) {
                    continue
                }
                // Ids are map keys with empty values, so a duplicate id is sent only once.
                deleteFileMap.put(fileInfo.id!!, "")
            }
            // No request is made when there is nothing to delete, and the result is only logged.
            if (deleteFileMap.isNotEmpty()) {
                DeleteFileRequest(
                    authToken = autoToken,
                    deleteFileMap,
                    object : DeleteCallback {
                        override fun onFailure(errorCode: Int) {
                            DebugLog.e(TAG, "deleteRemoteErrorFiles code $errorCode")
                        }

                        override fun onSuccessful(
                            successFileIds: List<String>,
                            failFileIds: List<String>
                        ) {
                            DebugLog.w(
                                TAG,
                                "deleteRemoteErrorFiles success " +
                                    successFileIds.size +
                                    " failure " +
                                    failFileIds.size
                            )
                        }
                    }
                ).startRequest()
            }
        }
    }

    /**
     * deleteRemoteAllFiles
     *
     * @param autoToken autoToken
     * @param fileList fileList
     */
    @JvmStatic
    fun deleteRemoteAllFiles(autoToken: String, fileList: List<FileInfo>?) {
        // Same request as deleteRemoteErrorFiles but without the status filter, so every entry
        // with an id is deleted.
        DebugLog.d(TAG, "deleteRemoteErrorFiles ${fileList?.size}")
        val deleteFileMap = HashMap<String, String>()
        if (fileList != null) {
            for (fileInfo in fileList) {
                if (fileInfo == null || fileInfo.id == null) {
                    continue
                }
                deleteFileMap.put(fileInfo.id!!, "")
            }
        }
        if (deleteFileMap.isNotEmpty()) {
            DeleteFileRequest(
                authToken = autoToken,
                deleteFileMap,
                object : DeleteCallback {
                    override fun onFailure(errorCode: Int) {
                        DebugLog.e(TAG, "deleteRemoteErrorFiles code $errorCode")
                    }

                    override fun onSuccessful(
                        successFileIds: List<String>,
                        failFileIds: List<String>
                    ) {
                        DebugLog.w(
                            TAG,
                            "deleteRemoteErrorFiles success " +
                                successFileIds.size +
                                " failure " +
                                failFileIds.size
                        )
                    }
                }
            ).startRequest()
        }
    }

    /**
     * displaySize
     *
     * @param displaySize fileSize
     * @return 1M
     */
    @JvmStatic
    fun displaySize(displaySize: Long): String {
        var size = ""
        try {
            // Formats with the app context; if formatting throws, the empty string is returned.
            size = Formatter.formatFileSize(App.sContext, displaySize)
        } catch (e: Exception) {
            DebugLog.d("RecentFileViewHolder", "byteCountToDisplaySize ${e.localizedMessage}")
        }
        return size
    }

    /**
     * getFolderName
     *
     * @param localFileId localFileId
     * @param groupUUId groupUUId
     * @param updateTime updateTime
     * @param name name
     * @return String
     */
    @JvmStatic
    fun getFolderName(
        localFileId: String?,
        groupUUId: String?,
        updateTime: Long?,
        name: String?
    ): String {
        // A null name contributes the literal text "null", as null ids and times do in the string
        // below.
        var subName = "null"
        if (name != null) {
            subName = name
            if (subName.length > SUB_FILE_NAME_LENGTH) {
                // A 25-character name keeps its last 20 characters (substring from index 5).
                subName = subName.substring(max(subName.length - SUB_FILE_NAME_LENGTH, 0))
            }
        }
        // Fields are joined with "|"; for example "a|b|5|x.txt" is what gets encoded.
        val folderId = "$localFileId|$groupUUId|$updateTime|$subName"
        // The URL-safe alphabet uses "-" and "_" instead of "/", so the result is one path
        // segment. It can still end in "=" padding.
        return Base64.getUrlEncoder().encode(folderId.toByteArray(StandardCharsets.UTF_8))
            .toString(StandardCharsets.UTF_8)
    }

    /**
     * getFolderName
     *
     * @param fileInfo fileInfo
     * @return String
     */
    @JvmStatic
    fun getFolderName(fileInfo: PriviVexFileInfo): String {
        // Uses fileName as the name part, so renaming the entry changes its folder.
        return getFolderName(
            fileInfo.localFileId,
            fileInfo.groupUUId,
            fileInfo.updateTime,
            fileInfo.fileName
        )
    }

    /**
     * Compares canonical paths, which resolves ".." and symbolic links. The file must lie strictly
     * below dir, and any IOException counts as outside.
     */
    private fun isInsideDir(dir: File, file: File): Boolean {
        return try {
            val dirPath = dir.canonicalFile.toPath()
            val filePath = file.canonicalFile.toPath()
            filePath != dirPath && filePath.startsWith(dirPath)
        } catch (e: IOException) {
            DebugLog.e(TAG, "isInsideDir $e")
            false
        }
    }

    /**
     * makeCacheDir
     *
     * @param fileInfo fileInfo
     * @return cacheDir
     */
    @JvmStatic
    fun makeCacheDir(fileInfo: PriviVexFileInfo, cacheDir: String): String {
        // The mkdirs result is not checked; the path string is returned either way.
        val cacheDirPath = cacheDir + File.separator + getFolderName(fileInfo)
        val file = File(cacheDirPath)
        if (!file.exists()) {
            file.mkdirs()
        }
        return cacheDirPath
    }

    /**
     * makeSaveDir
     *
     * @param fileInfo fileInfo
     * @return saveDir
     */
    @JvmStatic
    fun makeSaveDir(fileInfo: PriviVexFileInfo, saveDir: String): String {
        // Same folder naming as makeCacheDir, but under the save directory.
        val newSaveDir = saveDir +
            File.separator +
            getFolderName(fileInfo)
        val file = File(newSaveDir)
        if (!file.exists()) {
            file.mkdirs()
        }
        return newSaveDir
    }

    /**
     * moveCacheFile
     *
     * @param fileInfo fileInfo
     * @param cacheFolder cacheFolder
     * @param saveDir saveDir
     * @return Boolean
     */
    @JvmStatic
    fun moveCacheFile(fileInfo: PriviVexFileInfo, cacheFolder: String?, saveDir: String?): Boolean {
        try {
            val fileName = fileInfo.fileName
            val fileId = fileInfo.localFileId
            DebugLog.d(
                TAG,
                "moveFile fileName $fileName fileId $fileId " +
                    "cacheFolder ${cacheFolder != null} saveDir ${saveDir != null}"
            )
            if (fileName != null &&
                fileId != null &&
                cacheFolder != null &&
                saveDir != null
            ) {
                val filePath = cacheFolder +
                    File.separator +
                    getFolderName(fileInfo) +
                    File.separator +
                    fileName
                val file = File(filePath)
                val cacheFileFolder = File(cacheFolder + File.separator + getFolderName(fileInfo))
                val newSaveDirName = saveDir + File.separator + getFolderName(fileInfo)
                // Both the cache source and the save destination must pass the containment check
                // before anything moves.
                if (!isInsideDir(cacheFileFolder, file) ||
                    !isInsideDir(File(newSaveDirName), File(newSaveDirName, fileName))
                ) {
                    DebugLog.e(TAG, "moveFile fileName is not inside folder")
                    return false
                }
                if (file.exists()) {
                    val newSaveDir = File(newSaveDirName)
                    if (!newSaveDir.exists()) {
                        newSaveDir.mkdirs()
                    }

                    val newFile = File(newSaveDir, fileName)
                    // File.renameTo can fail, for example across file systems; localPath is then
                    // left unchanged and false is returned.
                    if (!file.renameTo(newFile)) {
                        DebugLog.e(TAG, "moveFile rename failed")
                        return false
                    }
                    // localPath is set only after a successful move.
                    fileInfo.localPath = newFile.absolutePath
                    // Delete cache folder
                    val deleteFolder = File(
                        cacheFolder + File.separator + getFolderName(fileInfo)
                    )
                    // File.delete removes the folder only if it is empty, so leftover files keep
                    // it in place.
                    if (deleteFolder.exists()) {
                        deleteFolder.delete()
                    }
                    DebugLog.d(
                        TAG,
                        "moveFile success " + fileInfo.localPath
                    )
                    return true
                } else {
                    // The temporary cache file does not exist
                    DebugLog.e(
                        TAG,
                        "moveFile cacheFile is not exist"
                    )
                }
            }
        } catch (e: Exception) {
            // Any exception, including one from the checks or mkdirs, results in false.
            DebugLog.e(TAG, "moveFile $e")
        }
        return false
    }
}
