package com.oplus.smartsidebar.permanent.repository.database

import app.privivex.database.FileInfoDbHelper

import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.privivex.filetransfer.TransferContentInfo
import com.oplus.smartsidebar.panelview.privivex.util.PriviVexUtil
import com.oplus.smartsidebar.permanent.repository.database.privivex.PriviVexFileInfo
import com.oplus.smartsidebar.permanent.repository.network.fromJson2
import com.oplus.smartsidebar.utils.CalvoVoFileUtil

import java.io.File

object PriviVexRepository {

    fun getAllDeletedFileInfos() = FileInfoDbHelper.moveAllToDeleted()

    fun insertDeletedFileInfo(fileInfo: PriviVexFileInfo, status: Int = 1) =
        FileInfoDbHelper.deleteFileAndRecord(fileInfo, status)

    fun saveFileInfos(fileInfos: List<PriviVexFileInfo>) {
        // An empty list skips the helper call entirely.
        if (fileInfos.isNotEmpty()) {
            FileInfoDbHelper.deleteFileInfoList(fileInfos)
        }
    }

    fun getAllFileInfos(): List<PriviVexFileInfo>? {
        return FileInfoDbHelper.allFileInfos?.let { filterValidFileInfos(it) }
    }

    fun containsFileInfo(fileInfo: PriviVexFileInfo): Boolean =
        FileInfoDbHelper.saveFileInfo(fileInfo)

    fun deleteFileInfoList(fileInfos: List<PriviVexFileInfo>, uuidGroup: String? = null): Boolean {
        return FileInfoDbHelper.saveFileInfoByGroup(fileInfos, uuidGroup)
    }

    /**
     * Works on a copy, so the caller's list is never modified. Returns the entries that survive,
     * and deletes the rest from the database and media store.
     */
    fun filterValidFileInfos(fileInfos: List<PriviVexFileInfo>): ArrayList<PriviVexFileInfo> {
        val deleteFileList = ArrayList<PriviVexFileInfo>()
        val currentAllFileList = ArrayList(fileInfos)
        for (fileInfo in currentAllFileList) {
            val file = fileInfo.localPath?.let { File(it) }
            // A null localPath counts the same as a missing file.
            if (file == null || file.exists().not()) {
                deleteFileList.add(fileInfo)
            }
            // 文本类型的内容和本地文件都为空时也删除
            if (fileInfo.fileType != null && fileInfo.fileType == 1) {
                val contentInfo = fileInfo.fileContent
                    ?.fromJson2<TransferContentInfo>(TransferContentInfo::class.java)
                val text = contentInfo?.content ?: ""
                if (text.trim().length == 0) {
                    val text2 = CalvoVoFileUtil.getInstance()
                        .getTextFromFile(fileInfo.localPath)
                    if (text2.trim().length == 0) {
                        deleteFileList.add(fileInfo)
                    }
                }
            }
        }

        if (deleteFileList.isNotEmpty()) {
            DebugLog.d("PriviVexRepository", "verifyDataBaseAndExistFile deleteFileList:${deleteFileList.size}")
            val priviVexDeletedFileDao = AppDatabase.instance.getPriviVexFileInfoDao()
            priviVexDeletedFileDao.deleteFileInfoList(deleteFileList)
            // 再把mediadata的数据也删除
            PriviVexUtil.deleteMediaStoreData(deleteFileList)

            // Converting to a set collapses those duplicate entries before removal.
            currentAllFileList.removeAll(deleteFileList.toSet())
        }
        return currentAllFileList
    }

}
