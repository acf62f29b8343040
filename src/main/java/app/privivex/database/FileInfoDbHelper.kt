package app.privivex.database

import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.privivex.cloudsync.util.IdGenerator
import com.oplus.smartsidebar.panelview.privivex.util.PriviVexUtil
import com.oplus.smartsidebar.permanent.repository.database.AppDatabase
import com.oplus.smartsidebar.permanent.repository.database.privivex.PriviVexDeletedFileInfo
import com.oplus.smartsidebar.permanent.repository.database.privivex.PriviVexFileInfo
import java.io.File

object FileInfoDbHelper {

    /**
     * Each incoming record is matched to a stored row by localFileId. Records with no match are
     * inserted, and changed records are updated. Note that isValidFileInfo's result does not
     * filter records here.
     */
    fun syncFileInfoList(fileInfoList: List<PriviVexFileInfo>): Boolean {
        var result = true
        val insertList = mutableListOf<PriviVexFileInfo>()
        val updateList = mutableListOf<PriviVexFileInfo>()
        fileInfoList.forEach {
            isValidFileInfo(it)
            val clearLocalInfo = it.localFileId?.let { clearLocalId ->
                getFileInfoByLocalId(clearLocalId)
            }
            if (clearLocalInfo == null){
                insertList.add(it)
            } else {
                // The stored row's id is copied onto the incoming record first, so the update
                // targets that row. A record that then equals the stored row is skipped.
                it.id = clearLocalInfo.id
                if (it != clearLocalInfo){
                    updateList.add(it)
                }
            }
        }
        if (insertList.isNotEmpty()) {
            result = saveNewFileInfos(insertList)
        }
        if (updateList.isNotEmpty()) {
            // The update runs even if the insert failed, because it is evaluated before `&&
            // result`. The result is false if either step failed.
            result = updateFileInfoBatch(updateList) && result
        }
        return result
    }

    fun updateDb(action: Int, fileInfo: PriviVexFileInfo): Boolean {
        DebugLog.d(TAG, "updateDb() cmd= $action")
        // Action 0 returns before fillDefaults, so the record is left untouched. Action 1 inserts
        // and action 2 updates. Any other value only fills defaults and reports success.
        if (action == 0) {
            return true
        }
        var result = true
        fillDefaults(fileInfo)
        if (action == 1) {
            result = insertFileInfo(fileInfo)
        }
        if (action == 2) {
            result = updateFileInfo(fileInfo)
        }
        return result
    }

    fun updateDeletedFileStatus(webFileId: String, status: Int): Boolean {
        val delFileInfo = AppDatabase.instance.getPriviVexDeletedFileDao().getDeletedFileByWebId(webFileId)
        if (delFileInfo == null) {
            DebugLog.d(TAG, "the deleted file webFileId=$webFileId not found!")
            // A missing deleted record counts as success.
            return true
        }
        if (delFileInfo.status != status) {
            delFileInfo.status = status
            delFileInfo.updateTime = System.currentTimeMillis()
            // Success only when exactly one row was updated.
            if (AppDatabase.instance.getPriviVexDeletedFileDao().updateDeletedFile(delFileInfo) != 1) {
                return false
            }
            return true
        }
        DebugLog.d(
            TAG,
            "file webFileId=$webFileId status not change! delFileInfo.status ${delFileInfo.status}"
        )
        return true
    }

    fun updateFileInfo(info: PriviVexFileInfo): Boolean {
        DebugLog.d(TAG, "updateFileInfoIntoDb() path= ${info.localPath}")
        return AppDatabase.instance.getPriviVexFileInfoDao().updateFileInfo(info) == 1
    }

    fun updateFileInfoListIntoDb(list: List<PriviVexFileInfo>): Int {
        DebugLog.d(TAG, "updateFileInfoListIntoDb() size= ${list.size}")
        return AppDatabase.instance.getPriviVexFileInfoDao().updateFileInfoList(list)
    }

    fun updateFileInfoBatch(list: List<PriviVexFileInfo>): Boolean {
        list.forEach { fillDefaults(it) }
        // Success only when the affected row count equals the list size. For example, 3 items with
        // 2 rows updated returns false.
        return updateFileInfoListIntoDb(list) == list.size
    }

    fun isValidFileInfo(config: PriviVexFileInfo): Boolean {
        if (config.fileType == null) {
            DebugLog.e(TAG, "fileType can not be null")
            return false
        }
        // A record is a link only when fileType is 1 and linkType is 1 or 2. Links need
        // linkSource, and all other records need an existing local file.
        val isLink = (config.fileType == 1
                && (config.linkType == 2
                || config.linkType == 1))
        if (isLink && config.linkSource == null) {
            DebugLog.e(TAG, "deep link type linkSource can not be null")
            return false
        }
        if (!isLink) {
            if (config.localPath == null) {
                DebugLog.e(TAG, "file localPath can not be null")
                return false
            }
            if (!File(config.localPath!!).exists()) {
                DebugLog.e(TAG, "${config.localPath} file is not exist")
                return false
            }
        }
        return true
    }

    fun fillDefaults(config: PriviVexFileInfo) {
        val nowTime = System.currentTimeMillis()
        if (config.createTime == null) {
            config.createTime = nowTime
        }
        // When both createTime and arrangeNum are null, they get the same timestamp.
        if (config.arrangeNum == null) {
            config.arrangeNum = nowTime
        }
        if (config.status == null) {
            config.status = 4
        }
        if (config.updateTime == null) {
            config.updateTime = System.currentTimeMillis()
        }
        // default value
        if (config.groupUUId == null){
            config.groupUUId = IdGenerator.getUUId()
        }
        // type 1 entries that are not pure text take nothing from the local path
        if (config.fileType == 1 && !PriviVexUtil.isPureTextFile(config.fileName)) {
            return
        }
        val file = config.localPath?.let {
            File(it)
        }
        if (file != null) {
            if (config.fileContent == null) {
                config.fileContent = file.name
            }
            if (config.fileName == null) {
                config.fileName = file.name
            }

            if (config.fileOName == null) {
                config.fileOName = file.name
            }
        }
        if (file != null) {
            config.fileSize = file.length()
        }
    }

    fun clearDeletedFileInfos() {
        AppDatabase.instance.getPriviVexDeletedFileDao().deleteAllDeletedFiles()
    }

    fun moveAllToDeleted(): List<PriviVexDeletedFileInfo> {
        val fileInfos = AppDatabase.instance.getPriviVexFileInfoDao().getAll()
        var deleteInfos = emptyList<PriviVexDeletedFileInfo>()
        // This removes every stored row and records each one as deleted. It is not a plain read.
        if (!fileInfos.isNullOrEmpty()) {
            deleteInfos = moveToDeleted(fileInfos)
        }
        return deleteInfos
    }

    fun deleteFileAndRecord(
        info: PriviVexFileInfo,
        status: Int
    ): PriviVexDeletedFileInfo? {
        var delFileInfo: PriviVexDeletedFileInfo? = null
        val clearLocalId = info.localFileId?.let {
            AppDatabase.instance.getPriviVexFileInfoDao().getFileInfoByLocalId(it)
        }
        val fileUris = arrayListOf<PriviVexFileInfo>()
        fileUris.add(info)
        PriviVexUtil.deleteMediaStoreData(fileUris)
        // MediaStore data is removed before the row, whatever the row deletion returns.
        val deleteResult = AppDatabase.instance.getPriviVexFileInfoDao().deleteFileInfo(info)
        if (deleteResult != 0) {
            // The deleted record is built from the stored row when localFileId matches one,
            // otherwise from the passed info.
            val saveFileInfo = clearLocalId ?: info
            delFileInfo = PriviVexDeletedFileInfo(saveFileInfo, status)
            delFileInfo.updateTime = System.currentTimeMillis()
            insertDeletedFileInfo(delFileInfo)
        } else {
            DebugLog.d(TAG, "the file ${info.fileName} is not record in DB")
        }
        return delFileInfo
    }

    fun moveToDeleted(infoList: List<PriviVexFileInfo>): List<PriviVexDeletedFileInfo> {
        val deleteInfos = mutableListOf<PriviVexDeletedFileInfo>()
        // All items moved in one call share this timestamp.
        val updateTime = System.currentTimeMillis()
        for (item in infoList) {
            val deleteResult = AppDatabase.instance.getPriviVexFileInfoDao().deleteFileInfo(item)
            if (deleteResult != 0) {
                val fileInfo = PriviVexDeletedFileInfo(item, 1)
                fileInfo.updateTime = updateTime
                deleteInfos.add(fileInfo)
            } else {
                DebugLog.d(TAG, "delete file ${item.localPath} failed!")
            }
        }
        // Only rows that were actually removed are recorded as deleted, with status 1.
        if (deleteInfos.isNotEmpty()) {
            insertDeletedFileInfos(deleteInfos)
        }
        return deleteInfos
    }

    fun deleteFileInfoList(infoList: List<PriviVexFileInfo>) {
        AppDatabase.instance.getPriviVexFileInfoDao().deleteFileInfoList(infoList)
    }

    val allFileInfos: List<PriviVexFileInfo>
        get() = AppDatabase.instance.getPriviVexFileInfoDao().getAll()

    fun getFileInfoCount(): Int {
        return AppDatabase.instance.getPriviVexFileInfoDao().getFileInfoCount()
    }

    fun getFileInfoByWebId(webFileId: String): PriviVexFileInfo? {
        return AppDatabase.instance.getPriviVexFileInfoDao().getFileInfoByWebId(webFileId)
    }

    fun getFileInfosByGroup(groupUUId: String): List<PriviVexFileInfo>{
        return AppDatabase.instance.getPriviVexFileInfoDao().getFileInfosByGroup(groupUUId)
    }

    fun getFileInfoByLocalId(clearLocalId: String?): PriviVexFileInfo? {
        // A null id returns null without querying.
        if (clearLocalId == null) {
            return null
        }
        return AppDatabase.instance.getPriviVexFileInfoDao().getFileInfoByLocalId(clearLocalId)
    }

    fun getDeletedGroupItemsCount(groupUUId: String): Int {
        return AppDatabase.instance.getPriviVexDeletedFileDao().getLocalDelGroupItemsCount(groupUUId)
    }

    fun getGroupItemsCount(groupUUId: String): Int {
        return AppDatabase.instance.getPriviVexFileInfoDao().getLocalGroupItemsCount(groupUUId)
    }

    fun getPendingDeletePathList(): List<PriviVexDeletedFileInfo> {
        return AppDatabase.instance.getPriviVexDeletedFileDao().getDeletedFilesByStatus(1)
    }

    fun getPreparedFileInfos(): List<PriviVexFileInfo> {
        return AppDatabase.instance.getPriviVexFileInfoDao().getPendingFileInfos(4)
    }

    fun getUnsyncedFileInfos(): List<PriviVexFileInfo> {
        return AppDatabase.instance.getPriviVexFileInfoDao().getUnsyncedFileInfos()
    }

    fun getInitializedFiles(): List<PriviVexFileInfo> {
        return AppDatabase.instance.getPriviVexFileInfoDao().getInactiveFileInfos(0)
    }

    fun getCompletedFileInfos(): List<PriviVexFileInfo> {
        return AppDatabase.instance.getPriviVexFileInfoDao().getCompletedFileInfos(2)
    }

    fun insertDeletedFileInfo(info: PriviVexDeletedFileInfo) {
        AppDatabase.instance.getPriviVexDeletedFileDao().insertDeletedFile(info)
    }

    fun insertDeletedFileInfos(infoList: List<PriviVexDeletedFileInfo>) {
        AppDatabase.instance.getPriviVexDeletedFileDao().insertDeletedFiles(infoList)
    }

    fun insertFileInfo(fileInfo: PriviVexFileInfo): Boolean {
        DebugLog.d(TAG, "insertFileInfoIntoDb() path= ${fileInfo.localPath}")
        // The MediaStore insert happens before the row insert, and regardless of its result.
        PriviVexUtil.insertFileToMediaStore(App.sContext, fileInfo)
        return AppDatabase.instance.getPriviVexFileInfoDao().insertFileInfo(fileInfo) != -1L
    }

    fun insertFileInfoList(list: List<PriviVexFileInfo>): LongArray {
        DebugLog.d(TAG, "insertFileInfoListIntoDb() size= ${list.size}")
        for (item in list) {
            PriviVexUtil.insertFileToMediaStore(App.sContext, item)
        }
        return AppDatabase.instance.getPriviVexFileInfoDao().insertFileInfoList(list)
    }

    fun saveNewFileInfos(list: List<PriviVexFileInfo>): Boolean {
        for (item in list) {
            fillDefaults(item)
        }
        val idArray = insertFileInfoList(list)
        for (id in idArray) {
            if (id == -1L) {
                return false
            }
        }
        // Ids are written back by index, which relies on the DAO returning one id per item in
        // input order. Any -1 returns false earlier, so no ids are assigned in that case.
        for (i in idArray.indices) {
            list[i].id = idArray[i]
        }
        return true
    }

    fun saveFileInfo(info: PriviVexFileInfo): Boolean {
        if (!isValidFileInfo(info)) {
            return false
        }
        var action = 1
        // Action 1 inserts a new record. Action 0 means an unchanged match and does nothing.
        // Action 2 updates a changed match.
        val clearLocalInfo = getFileInfoByLocalId(info.localFileId)
        if (clearLocalInfo != null) {
            action = 0
            info.id = clearLocalInfo.id
            if (info != clearLocalInfo) {
                action = 2
            }
        }
        return updateDb(action, info)
    }

    fun saveFileInfoByGroup(infoList: List<PriviVexFileInfo>, groupId: String?): Boolean {
        if (infoList.isEmpty()){
            DebugLog.d(TAG, "saveFileInfoByGroup() file list is empty!")
            return true
        }
        // One generated group id is shared by all items lacking one. Items that already have a
        // groupUUId keep it.
        val group = groupId ?: IdGenerator.getUUId()
        infoList.forEach { if (it.groupUUId == null) it.groupUUId = group }
        return syncFileInfoList(infoList)
    }

    private const val TAG = "FileInfoDbHelper"
}
