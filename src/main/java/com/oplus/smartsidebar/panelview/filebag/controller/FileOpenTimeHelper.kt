/*
 * Queries the file manager's open-time provider for files opened up to 2592000000 ms before a
 * given time and sorts each row into a result map. queryOpenTimeFiles builds the SQL text, runs it
 * through the content resolver and hands the cursor to collectRecentFiles. collectRecentFiles
 * keeps the paths that pass one of three checks picked by type, and it tracks the most recently
 * opened row. The three checks share the same path filters and differ only in the extension set
 * they use and in a shortcut for ".apk".
 */
package com.oplus.smartsidebar.panelview.filebag.controller

import android.database.Cursor
import android.net.Uri
import app.model2.OpenTimeBean
import com.coloros.common.App
import com.coloros.common.utils.CommonFeatureOption
import com.coloros.calvovo.utils.DebugLog

class FileOpenTimeHelper {
    /**
     * 判断文件路径是否属于其他文件类型
     *
     * @param fileTypes  其他文件类型集合
     * @param filePath   文件路径
     * @return  是否属于其他文件类型
     */
    fun isInOtherFileSet(fileTypes: HashSet<String>, filePath: String): Boolean {
        // Paths with a dot-prefixed segment, or containing "/storage/emulated/999", are rejected
        // before the extension is looked at. For example, "/sdcard/.cache/a.zip" returns false.
        if (filePath.contains("/.")) {
            return false
        }
        if (filePath.contains("/storage/emulated/999")) {
            return false
        }
        // The extension is whatever follows the last dot, lowercased, with a dot put back for the
        // lookup. "/sdcard/Report.PDF" looks up ".pdf". A path with no dot gives "" and returns
        // false. A dot in a folder name gives text with a slash in it, such as "b/file" from
        // "/x/a.b/file".
        val extension = filePath.substringAfterLast(".", "").lowercase()
        if (extension.isEmpty()) {
            return false
        }
        return fileTypes.contains(".$extension")
    }

    /**
     * 判断文件路径是否属于文档文件类型
     *
     * @param documentFileTypes  文档文件类型集合
     * @param filePath  文件路径
     * @return  是否属于文档文件类型
     */
    fun isInDocumentSet(documentFileTypes: HashSet<String>, filePath: String): Boolean {
        if (filePath.contains("/.")) {
            return false
        }
        if (filePath.contains("/storage/emulated/999")) {
            return false
        }
        val extension = filePath.substringAfterLast(".", "").lowercase()
        if (extension.isEmpty()) {
            return false
        }
        return documentFileTypes.contains(".$extension")
    }

    /**
     * 判断文件路径是否属于apk或其他需要显示的文件类型
     *
     * @param apkAndFileHashset  apk及其他文件类型集合
     * @param filePath   文件路径
     * @return   是否属于apk或其他需要显示的文件类型
     */
    fun isInApkOrFileSet(apkAndFileHashset: HashSet<String>, filePath: String): Boolean {
        if (filePath.contains("/.")) {
            return false
        }
        if (filePath.contains("/storage/emulated/999")) {
            return false
        }
        // Any ".apk" path passes whatever the set holds, and case is ignored, so
        // "/sdcard/Game.APK" returns true.
        if (filePath.endsWith(".apk", true)) {
            return true
        }
        val extension = filePath.substringAfterLast(".", "").lowercase()
        if (extension.isEmpty()) {
            return false
        }
        return apkAndFileHashset.contains(".$extension")
    }

    /**
     * Reads the cursor from its current position to the end and returns the kept files keyed by
     * path, along with the latest row overall.
     */
    fun collectRecentFiles(
        cursor: Cursor,
        type: Int
    ): Pair<HashMap<String, OpenTimeBean>, OpenTimeBean?> {
        var latestOne: OpenTimeBean? = null
        val recentFileMap = HashMap<String, OpenTimeBean>()
        // The extension sets are rebuilt from FileTypeRules on each call. Type 1 uses the document
        // and document-extra types, and type 3 uses the apk types together with the file types.
        val documentAndFileSet = HashSet(FileTypeRules.getDocumentTypes().toSet())
        documentAndFileSet.addAll(FileTypeRules.getDocumentExtraTypes().toSet())
        val otherFileType = HashSet(FileTypeRules.getOtherTypes().toSet())
        val apkFileTypes = FileTypeRules.getApkTypes().toSet()
        val apkAndFileHashset = HashSet(apkFileTypes)
        apkAndFileHashset.addAll(FileTypeRules.getFileTypes())
        val pathIndex: Int = cursor.getColumnIndex("file_path")
        val timeIndex: Int = cursor.getColumnIndex("file_open_time")
        val createdTimeIndex: Int = cursor.getColumnIndex("file_create_time")
        while (cursor.moveToNext()) {
            val file = cursor.getString(pathIndex)
            val openTime = cursor.getLong(timeIndex)
            val createTime = cursor.getLong(createdTimeIndex)
            var needSave = false
            // Type 1 checks documents, 2 checks other files and 3 checks apk or files. Any other
            // value keeps no rows.
            if (type == 1) {
                needSave = isInDocumentSet(documentAndFileSet, file)
            }
            if (type == 2) {
                needSave = isInOtherFileSet(otherFileType, file)
            }
            if (type == 3) {
                needSave = isInApkOrFileSet(apkAndFileHashset, file)
            }
            if (needSave) {
                val bean = OpenTimeBean()
                bean.filePath = file
                bean.createTime = createTime
                bean.openTime = openTime
                // If a path appears more than once, the later row replaces the earlier one in the
                // map.
                recentFileMap[file] = bean
            }
            // The latest row is tracked across every row, even rows the type check rejected.
            // Because the comparison is strict, of two rows with the same open time the first one
            // read is kept.
            if (latestOne == null) {
                latestOne = OpenTimeBean(file, openTime)
            } else if (latestOne.openTime < openTime) {
                latestOne = OpenTimeBean(file, openTime)
            }
        }
        return Pair(recentFileMap, latestOne)
    }

    /**
     * 查询最近打开文件
     */
    fun queryOpenTimeFiles(
        type: Int, queryLatestOne: Boolean, now: Long
    ): Triple<HashMap<String, OpenTimeBean>, OpenTimeBean?, Boolean> {
        var recentFileMap = HashMap<String, OpenTimeBean>()
        val builder = StringBuilder()
        // The window is inclusive at both ends: from now minus 2592000000 up to now.
        builder.append("SELECT * FROM ").append("file_open_time").append(" WHERE ")
            .append("file_open_time").append(" BETWEEN ").append(now - 2592000000L)
            .append(" AND ")
            .append(now)
        // When queryLatestOne is set, one row is fetched, ordered by open time descending and then
        // by path. On light builds the list is capped at 20 rows. Otherwise it is not ordered.
        if (queryLatestOne) {
            builder.append(" ORDER BY ").append("file_open_time")
                .append(" DESC,file_path").append(" LIMIT ").append(1)
        } else if (CommonFeatureOption.sIsLightOS) {
            builder.append(" ORDER BY ").append("file_open_time")
                .append(" DESC,file_path").append(" LIMIT ")
                .append(20)
        }
        val sql = builder.toString()
        val uri = Uri.parse("content://com.oplus.filemanager.FileManagerOpenProvider")
        var cursor: Cursor? = null
        var latestOne: OpenTimeBean? = null
        var queryResult = false
        try {
            val queryStartTime = System.currentTimeMillis()
            // The whole statement is passed as the selection argument, with no projection,
            // arguments or sort order.
            cursor = App.sContext.contentResolver.query(uri, null, sql, null, null)
            val queryCompleteTime = System.currentTimeMillis()
            DebugLog.d(
                TAG,
                "queryOpenTimeFiles",
                "queryLatestOne $queryLatestOne cursor size: ${cursor?.count} query spend ${queryCompleteTime - queryStartTime} ms"
            )
            // The flag is set before collecting, so an exception thrown while collecting still
            // returns true with an empty map. A null cursor or a failed query returns false.
            if (cursor != null) {
                queryResult = true
                val result = collectRecentFiles(cursor, type)
                recentFileMap = result.first
                latestOne = result.second
            }
            DebugLog.d(
                TAG,
                "queryType $type ; get data spend ${System.currentTimeMillis() - queryCompleteTime} ms ; data size ${recentFileMap.size}"
            )
        } catch (e: Exception) {
            DebugLog.e(TAG, "queryFiles", e)
        } finally {
            // The cursor is closed whether or not the query or collection threw.
            cursor?.close()
        }
        return Triple(recentFileMap, latestOne, queryResult)
    }

    companion object {
        const val TAG = "FileOpenTimeHelper"
    }
}
