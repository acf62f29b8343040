/*
 * Declares the storage operations for deleted-file records: single and batch insert, update,
 * clearing the table, and lookups by web id, by status and by group count.
 */
package app.privivex.database

import com.oplus.smartsidebar.permanent.repository.database.privivex.PriviVexDeletedFileInfo

interface DeletedFileDao {
    fun insertDeletedFile(info: PriviVexDeletedFileInfo): Long

    fun insertDeletedFiles(infoList: List<PriviVexDeletedFileInfo>): LongArray

    fun updateDeletedFile(info: PriviVexDeletedFileInfo): Int

    fun deleteAllDeletedFiles(): Int

    /**
     * Returns null when no row matches, which updateDeletedFileStatus treats as success without
     * writing.
     */
    fun getDeletedFileByWebId(webId: String): PriviVexDeletedFileInfo?

    fun getDeletedFilesByStatus(state: Int): List<PriviVexDeletedFileInfo>

    /**
     * When locationType is omitted it defaults to 0, as in the helper's group count.
     */
    fun getLocalDelGroupItemsCount(groupId: String, locationType: Int = 0): Int
}
