package app.privivex.database

import com.oplus.smartsidebar.permanent.repository.database.privivex.PriviVexFileInfo

/**
 * 文件数据的增删改查
 */
interface FileInfoDao {
    fun insertFileInfo(info: PriviVexFileInfo): Long

    /**
     * Returns one row id per input item. The helper maps ids back by index and treats -1 as a
     * failed insert.
     */
    fun insertFileInfoList(infoList: List<PriviVexFileInfo>): LongArray

    fun updateFileInfo(info: PriviVexFileInfo): Int

    fun updateFileInfoList(infoList: List<PriviVexFileInfo>): Int

    /**
     * Returns the number of rows removed. The helper treats zero as the record not being stored.
     */
    fun deleteFileInfo(vararg infoList: PriviVexFileInfo): Int

    fun deleteFileInfoList(infoList: List<PriviVexFileInfo>): Int

    fun getAll(): List<PriviVexFileInfo>

    fun getFileInfoCount(): Int

    fun getFileInfoByWebId(webId: String): PriviVexFileInfo?

    fun getFileInfosByGroup(groupId: String): List<PriviVexFileInfo>

    fun getFileInfoByLocalId(clearLocalId: String): PriviVexFileInfo?

    fun getLocalGroupItemsCount(groupId: String, status: Int = 0): Int

    /**
     * getPreparedFileInfos passes 4, the same status fillDefaults assigns when none is set.
     */
    fun getPendingFileInfos(state: Int): MutableList<PriviVexFileInfo>

    fun getUnsyncedFileInfos(): List<PriviVexFileInfo>

    fun getCompletedFileInfos(state: Int): List<PriviVexFileInfo>

    fun getInactiveFileInfos(state: Int): MutableList<PriviVexFileInfo>
}
