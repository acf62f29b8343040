/*
 * Turns MediaStore's Files table on the external volume into FileViewData items for the file bag.
 * queryMediaFiles picks a SQL selection builder by query type and runs the query with the
 * selection passed in a Bundle. readCursor then maps each row to a MediaItem. applyMediaType and
 * then setMediaTypeFromCategory set the item's type code, in that order. The builders share the
 * extension lists and the projection in the companion object, and every selection excludes two
 * storage roots, drops zero-size rows and can add an inclusive modification-time range.
 */
package com.oplus.smartsidebar.panelview.filebag.controller

import android.content.ContentResolver
import android.content.ContentUris
import android.database.Cursor
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import app.model2.MediaItem
import app.panelview.model.FileViewData
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.privivex.util.TRANSFER_DOCK_ROOT_DIR

class MediaStoreHelper {

    companion object {

        /**
         * buildNameFilter reads this list for the files selection and the APK-and-archive
         * selection.
         */
        private val archiveList = arrayListOf(".rar", ".zip", ".jar", ".7z")
        /**
         * buildNameFilter reads this list for the document selection and the files selection.
         */
        private val documentList = arrayListOf(".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx",
                    ".pdf", ".key", ".pages", ".numbers", ".md", ".dwg", ".dwt", ".dxf",
                    ".xmind", ".psd", ".ai", ".vsdx", ".vsdm", ".vstx", ".vstm", ".vssx",
                    ".vssm", ".vsd", ".vss", ".vst", ".vdw")
        /**
         * Within this class the audio, image and video lists are read only through the accessors
         * below. The selections match those categories by MEDIA_TYPE instead of by extension.
         */
        private val audioList = arrayListOf(".mp3", ".mpga", ".m4a", ".wav", ".amr", ".awb",
                    ".wma", ".ogg", ".oga", ".aac", ".mka", ".flac", ".mid", ".midi", ".xmf",
                    ".rtttl", ".smf", ".imy", ".rtx", ".ota", ".mxmf", ".ape", ".mp2", ".cue",
                    ".ra", ".dts", ".omc3", ".alm3", ".alm4", ".dsf", ".dff", ".ec3",
                    ".o-alm4", ".o-alm5", ".o-alm6", ".o-alm7")
        private val imageList = arrayListOf(".jpg", ".jpeg", ".gif", ".png", ".bmp", ".webp",
                    ".wbmp", ".dng", ".cr2", ".nef", ".nrw", ".arw", ".rw2", ".orf", ".raf",
                    ".pef", ".srw", ".gltf", ".glb", ".heic", ".tif", ".tiff", ".ico", ".svg",
                    ".svgz", ".heif")
        private val videoList = arrayListOf(".avi", ".dl", ".dif", ".dv", ".fli", ".m4v", ".ts",
                    ".mpeg", ".mpg", ".mpe", ".mp4", ".vob", ".qt", ".mov", ".mxu",
                    ".webm", ".lsf", ".lsx", ".mkv", ".mng", ".asf", ".asx", ".wm",
                    ".wmv", ".wmx", ".wvx", ".movie", ".wrf", ".navi", ".3gp", ".ram",
                    ".flv", ".f4v", ".rmvb", ".rm", ".qsv", ".mpeg1", ".mpeg2", ".divx",
                    ".xvid", ".mod", ".3g2")

        /**
         * readCursor looks up each of these columns but _ID with getColumnIndexOrThrow, so removing
         * one of them here makes every query fail in readCursor.
         */
        private val projection = arrayOf(
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.RELATIVE_PATH,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DURATION,
                MediaStore.Files.FileColumns.MEDIA_TYPE,
                MediaStore.Files.FileColumns.MIME_TYPE,
        )

        /**
         * Each accessor returns the companion's own list rather than a copy. A caller that mutates
         * documentExtensions() or archiveExtensions() therefore changes every filter this class
         * builds afterwards.
         */
        fun videoExtensions(): ArrayList<String> = videoList

        fun audioExtensions(): ArrayList<String> = audioList

        fun imageExtensions(): ArrayList<String> = imageList

        fun documentExtensions(): ArrayList<String> = documentList

        fun archiveExtensions(): ArrayList<String> = archiveList
    }

    /**
     * Returns an OR chain of suffix matches on the display name, or an empty string for an empty
     * list. For example, [".zip", ".7z"] gives "_display_name LIKE '%.zip' OR _display_name LIKE
     * '%.7z'".
     */
    fun buildNameFilter(names: ArrayList<String>): String {
        if (names.isEmpty()) {
            return ""
        }
        val builder = StringBuilder()
        var index = 0
        names.forEach { ext ->
            if (TextUtils.isEmpty(ext)) {
                // Empty entries add no clause, but index is not advanced for them.
                return@forEach
            }
            // The extension is inlined into the SQL text as is, and the leading % makes the
            // pattern a suffix match.
            builder.append(MediaStore.Files.FileColumns.DISPLAY_NAME)
                .append(" LIKE '%")
                .append(ext)
                .append("'")
            // No separator follows the entry at the list's last position, so a single-entry list
            // yields one bare LIKE clause.
            if (index < (names.size - 1)) {
                builder.append(" OR ")
            }
            index++
        }
        return builder.toString()
    }

    /**
     * Matches rows whose name ends in a document extension, outside the two excluded roots, with a
     * size above zero. With the default nulls the selection has no date clause.
     */
    fun buildDocumentSelection(startTime: Long? = null, endTime: Long? = null): String {
        //exclude /storage/emulated/999
        val builder = StringBuilder().append("${MediaStore.Files.FileColumns.DATA} NOT LIKE '/storage/emulated/999%' ")
                //exclude transfer dock folder
                .append(" AND ${MediaStore.Files.FileColumns.DATA} NOT LIKE '${TRANSFER_DOCK_ROOT_DIR}%' ")
                .append(" AND (")
                .append("(${buildNameFilter(documentList)})")
                .append(")")
                .append(" AND ${MediaStore.Files.FileColumns.SIZE} > 0")
        // The range applies only when both bounds are given. BETWEEN includes both ends, and
        // DATE_MODIFIED holds seconds, so the bounds must be in seconds too; readCursor multiplies
        // the same column by 1000.
        if (startTime != null && endTime != null) {
            builder.append(" AND ${MediaStore.Files.FileColumns.DATE_MODIFIED} between $startTime and $endTime")
        }

        return builder.toString()
    }

    /**
     * The OR group admits audio, video and image rows by MEDIA_TYPE, documents and archives by
     * name suffix, and APKs by a name pattern.
     */
    fun buildFilesSelection(startTime: Long?, endTime: Long?): String {
        // Column name compared against 12289 in the APK branch, so rows whose format equals 12289
        // are left out of that branch.
        val format = "format"
        val builder = StringBuilder().append("${MediaStore.Files.FileColumns.DATA} NOT LIKE '/storage/emulated/999%' ")
                //exclude transfer dock folder
                .append(" AND ${MediaStore.Files.FileColumns.DATA} NOT LIKE '${TRANSFER_DOCK_ROOT_DIR}%' ")
                .append(" AND (")
                .append("(${MediaStore.Files.FileColumns.MEDIA_TYPE} = ${MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO})")
                .append(" OR (${buildNameFilter(documentList)})")
                .append(" OR ($format != 12289 AND ${MediaStore.Files.FileColumns.DISPLAY_NAME} LIKE '%.apk%' AND ${MediaStore.Files.FileColumns.DATA} NOT LIKE '%/.%' )")
                .append(" OR (${MediaStore.Files.FileColumns.MEDIA_TYPE} = ${MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO})")
                .append(" OR (${MediaStore.Files.FileColumns.MEDIA_TYPE} = ${MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE})")
                .append(" OR (${buildNameFilter(archiveList)})")
                .append(")")
                .append(" AND ${MediaStore.Files.FileColumns.SIZE} > 0")
        if (startTime != null && endTime != null) {
            builder.append(" AND ${MediaStore.Files.FileColumns.DATE_MODIFIED} between $startTime and $endTime")
        }

        return builder.toString()
    }

    /**
     * The NOT LIKE name clauses here bind by SQL precedence, where AND is tighter than OR. The
     * group therefore reads as video OR (image AND not .psd AND not .dxf AND not .dwg), so videos
     * are never filtered by those names.
     */
    fun buildExcludedDesignSelection(startTime: Long?, endTime: Long?): String {
        val builder = StringBuilder().append("${MediaStore.Files.FileColumns.DATA} NOT LIKE '/storage/emulated/999%' ")
                //exclude transfer dock folder
                .append(" AND ${MediaStore.Files.FileColumns.DATA} NOT LIKE '${TRANSFER_DOCK_ROOT_DIR}%' ")
                .append(" AND (")
                .append("(${MediaStore.Files.FileColumns.MEDIA_TYPE} = ${MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO})")
                .append(" OR (${MediaStore.Files.FileColumns.MEDIA_TYPE} = ${MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE})")
                .append(" AND (${MediaStore.Files.FileColumns.DISPLAY_NAME} NOT LIKE '%.psd'")
                .append(")")
                .append(" AND (${MediaStore.Files.FileColumns.DISPLAY_NAME} NOT LIKE '%.dxf'")
                .append(")")
                .append(" AND (${MediaStore.Files.FileColumns.DISPLAY_NAME} NOT LIKE '%.dwg'")
                .append(")")
                .append(")")
                .append(" AND ${MediaStore.Files.FileColumns.SIZE} > 0")
        if (startTime != null && endTime != null) {
            builder.append(" AND ${MediaStore.Files.FileColumns.DATE_MODIFIED} between $startTime and $endTime")
        }

        return builder.toString()
    }

    /**
     * Besides APKs and archives, the OR group also admits every audio row by MEDIA_TYPE.
     */
    fun buildApkAndArchiveSelection(startTime: Long?, endTime: Long?): String {
        val format = "format"
        val builder = StringBuilder().append("${MediaStore.Files.FileColumns.DATA} NOT LIKE '/storage/emulated/999%' ")
                //exclude transfer dock folder
                .append(" AND ${MediaStore.Files.FileColumns.DATA} NOT LIKE '${TRANSFER_DOCK_ROOT_DIR}%' ")
                .append(" AND (")
                .append("(${MediaStore.Files.FileColumns.MEDIA_TYPE} = ${MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO})")
                .append(" OR ($format != 12289 AND ${MediaStore.Files.FileColumns.DISPLAY_NAME} LIKE '%.apk%' AND ${MediaStore.Files.FileColumns.DATA} NOT LIKE '%/.%' )")
                .append(" OR (${buildNameFilter(archiveList)})")
                .append(")")
                .append(" AND ${MediaStore.Files.FileColumns.SIZE} > 0")
        if (startTime != null && endTime != null) {
            builder.append(" AND ${MediaStore.Files.FileColumns.DATE_MODIFIED} between $startTime and $endTime")
        }

        return builder.toString()
    }

    /**
     * Appends one FileViewData per remaining row to fileList and, when paths is given, records
     * each row's DATA path there. It reads from the cursor's current position with moveToNext and
     * does not close the cursor. Any column other than _ID that is missing makes
     * getColumnIndexOrThrow throw before any row is read.
     */
    fun readCursor(cursor: Cursor, fileList: ArrayList<FileViewData>, paths: HashSet<String>?) {
        // _ID is looked up without throwing. When it is absent, id
        // stays -1 and the item gets no content uri.
        val columnIdIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID)
        val columnRelativePathIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.RELATIVE_PATH)
        val columnDateModifiedIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED)
        val columnSizeIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE)
        val columnDisplayNameIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME)
        val columnDataIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)
        val columnDurationIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DURATION)
        val columnMediaTypeIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MEDIA_TYPE)
        val columnMimeTypeIndex = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE)

        DebugLog.d("MediaStoreHelper", "queryData", "cursor size:  ${cursor.count} $columnIdIndex")
        while (cursor.moveToNext()) {
            // Only an index of -1 means the column is absent; any other index is read as the row
            // id.
            val id = if (columnIdIndex > -1) cursor.getLong(columnIdIndex) else -1L
            // Null strings become "", so a row with a null DATA adds "" to paths.
            val relativePath = cursor.getString(columnRelativePathIndex) ?: ""
            val path = cursor.getString(columnDataIndex) ?: ""
            // Converts seconds to milliseconds, for example 1,234 s becomes 1,234,000 ms.
            val lastModifiedDate = cursor.getLong(columnDateModifiedIndex) * 1000
            val size = cursor.getLong(columnSizeIndex)
            val name = cursor.getString(columnDisplayNameIndex) ?: ""
            val mediaType = cursor.getInt(columnMediaTypeIndex)
            val duration = cursor.getLong(columnDurationIndex)
            val mimeType = cursor.getString(columnMimeTypeIndex) ?: ""

            val mediaItem = MediaItem(name, lastModifiedDate)
            mediaItem.absolutePath = path
            mediaItem.description = relativePath
            mediaItem.size = size
            // setMediaTypeFromCategory runs after this and remaps whatever was stored here. A .psd
            // row set to 1879048200 matches none of its cases, so it falls to that method's else
            // branch and takes the flag derived from its name.
            applyMediaType(mediaItem, mimeType, mediaType)
            mediaItem.duration = duration
            mediaItem.mimeType = mimeType
            if (id > -1) {
                // The id is appended to the external-volume Files uri, the same collection
                // queryMediaFiles queries.
                mediaItem.uri = ContentUris.withAppendedId(MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL), id)
            }
            setMediaTypeFromCategory(mediaItem)
            fileList.add(FileViewData(mediaItem))
            // paths is a set, so rows sharing a path are recorded once, while fileList still gets
            // one entry per row.
            paths?.add(path)
        }
    }

    /**
     * Query types 1 to 4 choose a builder, and each passes both bounds so the date clause is
     * always added. Any other type sends an empty selection string.
     */
    fun queryMediaFiles(queryType: Int, startTime: Long, endTime: Long): Pair<List<FileViewData>, HashSet<String>> {
        val retList = ArrayList<FileViewData>()
        val paths = HashSet<String>()

        val selection = when (queryType) {
            4 -> {
                buildFilesSelection(startTime, endTime)
            }
            3 -> {
                buildApkAndArchiveSelection(startTime, endTime)
            }
            1 -> {
                buildExcludedDesignSelection(startTime, endTime)
            }
            2 -> {
                buildDocumentSelection(startTime, endTime)
            }
            else -> ""
        }
        var cursor: Cursor? = null
        // Any exception is logged and swallowed. The returned lists then hold whatever rows
        // readCursor added before the failure, possibly none.
        try {
            var bundle = Bundle()
            // The selection goes in the Bundle form of query with no sort argument, so rows arrive
            // in whatever order the provider returns.
            bundle.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection)
            cursor = App.sContext.contentResolver.query(MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL),
                    projection, bundle, null)
            DebugLog.d("MediaStoreHelper", "queryMediaFiles-queryType", "query  ${cursor?.count}")
            cursor?.use {
                readCursor(it, retList, paths)
            }
        } catch (e: Exception) {
            DebugLog.e("MediaStoreHelper", "queryFiles", e)
        } finally {
            cursor?.close()
        }
        return Pair(retList, paths)
    }

    /**
     * Checks run in this order and the first substring found wins. A MIME type containing none of
     * them keeps the MediaStore MEDIA_TYPE value passed in.
     */
    fun applyMediaType(mediaItem: MediaItem, mimeType: String, type: Int) {
        when {
            mimeType.contains("photoshop") -> {
                mediaItem.mediaType = 1879048200
            }
            mimeType.contains("dxf") -> {
                mediaItem.mediaType = 1879048198
            }
            mimeType.contains("dwg") -> {
                mediaItem.mediaType = 1879048196
            }
            else -> {
                mediaItem.mediaType = type
            }
        }
    }

    /**
     * 设置类型标识
     */
    fun setMediaTypeFromCategory(mediaItem: MediaItem) {
        // Maps MediaStore's image, audio and video constants to the flags 4, 8 and 16. Every other
        // value, including documents, archives and the codes set by applyMediaType, is replaced by
        // MimeTypeHelper.getFileFlag of the item's display name.
        when (mediaItem.mediaType) {
            MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE -> mediaItem.mediaType = 4
            MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO -> mediaItem.mediaType = 8
            MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO -> mediaItem.mediaType = 16
            else -> mediaItem.mediaType = MimeTypeHelper.getFileFlag(mediaItem.displayName)
        }
    }
}
