/*
 * Turns shared files, dragged clip data and provider JSON into ShareForTransfer objects and hands
 * them to DragReceptionController, and also rebuilds and migrates the local file records kept in
 * the transfer dock folder. Intent shares run handleTransferByIntent → processSendIntent →
 * processSendFiles, drags run handleTransferByDragEvent → getShareForTransferFromClipData, and
 * provider calls run shareForTransferFromJson → handleTransferByProvider. While the sidebar
 * declaration still has to be accepted, each entry point stores its input in one of three pending
 * fields and shows a notice instead. handleLastTransferTask later replays the first pending input
 * that is set, checking the intent, then the drag bundle, then the provider transfer.
 * rebuildDBWhenFileExist and migratePrivateData match files on disk against MediaStore Downloads
 * rows and the FileInfoDbHelper/AppDatabase records.
 */
package com.oplus.smartsidebar.panelview.privivex.util

import andes.oplus.transmitFileKit.pojo.LinkInfo

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ContentProviderClient
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.media.MediaMetadataRetriever
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.Patterns
import android.view.DragEvent

import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.google.gson.Gson
import com.oplus.smartsidebar.aidl.IUiProcessHandler
import com.oplus.smartsidebar.manager.ToastManager
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl
import com.oplus.smartsidebar.panelview.filebag.controller.MimeTypeHelper
import com.oplus.smartsidebar.panelview.filebag.utils.PermissionUtils
import com.oplus.smartsidebar.panelview.privivex.DragReceptionController
import com.oplus.smartsidebar.panelview.privivex.cloudsync.util.CloudSyncUtil
import com.oplus.smartsidebar.panelview.privivex.cloudsync.util.IdGenerator
import com.oplus.smartsidebar.panelview.privivex.filetransfer.ShareForTransfer
import com.oplus.smartsidebar.panelview.privivex.filetransfer.TransferContentInfo
import com.oplus.smartsidebar.panelview.privivex.filetransfer.PriviVexFile
import com.oplus.smartsidebar.permanent.repository.database.AppDatabase
import com.oplus.smartsidebar.permanent.repository.database.privivex.PriviVexFileInfo
import com.oplus.smartsidebar.permanent.repository.network.fromJson
import com.oplus.smartsidebar.utils.SidebarDeclarationUtil
import com.oplus.smartsidebar.utils.runAsyncIfOnMain
import com.oplus.smartsidebar.utils.runInBackground
import com.oplus.smartsidebar.utils.runOnMainThread

import app.res.StringIds
import app.privivex.database.FileInfoDbHelper

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.util.Base64
import java.util.regex.Pattern

object PriviVexUtil {
    private const val TAG = "PriviVexUtil"

    /**
     * Bundle key for the drag's ClipData inside lastHandleDragEventBundle;
     * handleTransferByDragEvent falls back to it when a replayed event yields no clip data.
     */
    const val DRAG_EVENT_CLIP_DATA_KEY = "drag_event_clip_data"

    private const val BRICK_MODE_PACKAGE = "com.oneplus.brickmode"

    /**
     * Boolean extra in a ClipDescription; when it is true, isClipDataAvailable,
     * grandUriPermissionForUIService and processSendFiles all reject the share.
     */
    const val DISABLE_SIDE_ABR_FILE_TRANSFER_RECEIVE = "disable_sidebar_file_transfer_receive"

    /**
     * Boolean extra in a ClipDescription; isClipDataAvailable returns false when it is true.
     */
    const val IS_FOLDER = "is_folder"
    /**
     * Passed through the onEmpty callback of processFileUriSendIntent so that processSendIntent
     * can pick which toast to show; 1 means every stream uri was filtered out.
     */
    private const val SHARE_TOAST_DEFAULT = 0
    private const val SHARE_TOAST_FILE_FILTERED = 1

    /**
     * Key for the DragEvent itself inside lastHandleDragEventBundle, read by
     * handleLastTransferTask when it replays the drag.
     */
    private const val DRAG_EVENT_KEY = "drag_event"

    /**
     * Intent share deferred while the declaration is pending; handleLastTransferTask gives it
     * first priority and clears it after the replay.
     */
    private var lastHandleShareIntent: Intent? = null

    /**
     * Assigned outside this object; copied into fromPackage for intent shares by
     * grandUriPermissionForUIService and processSendFiles.
     */
    var callingApp: String? = null

    /**
     * Deferred drag holding the event under DRAG_EVENT_KEY and its clip data under
     * DRAG_EVENT_CLIP_DATA_KEY; second priority in handleLastTransferTask.
     */
    var lastHandleDragEventBundle: Bundle? = null
    /**
     * Provider transfer deferred by handleTransferByProvider; third priority in
     * handleLastTransferTask.
     */
    private var lastHandleShareTransfer: ShareForTransfer? = null

    /**
     * Separator inside a dock folder name once it has been Base64 URL-decoded; the four index
     * constants below give the position of each field after the split.
     */
    const val NAME_DELIMITER = "|"
    private const val FILE_ID_INDEX = 0
    private const val GROUP_UUID_INDEX = 1
    private const val UPDATE_TIME_INDEX = 2
    private const val SUB_FILE_NAME_INDEX = 3
    private const val FOLDER_NAME_PARAM_SIZE = 4

    /**
     * Items that carry both text and a uri starting with this prefix are stored as text content,
     * not as a file uri.
     */
    private const val GOOGLE_SHEET_TXT_DRAG_URI =
            "content://com.google.android.apps.docs.editors.trix.editors.dragdrop"
    private const val SOURCE_NAME = "source"

    /**
     * Description extras for a note card; when the link extra is a valid URL it becomes the
     * deeplink, and the title, subtitle and cover extras fill the rest of the SourceInfo.
     */
    private const val NOTE_CARD_KEY_LINK = "data_card_url"
    private const val NOTE_CARD_KEY_TITLE = "data_card_title"
    private const val NOTE_CARD_KEY_SUBTITLE = "data_card_subtitle"
    private const val NOTE_CARD_KEY_URL = "data_card_cover"

    /**
     * Query parameter appended to the Downloads uri when deleteMediaStoreData is called with
     * deleteData = false.
     */
    private const val PARAM_DELETE_DATA = "deletedata"
    private const val URL_RULE: String =
            "/^((http[s]?|ftp):\\/\\/)?([^:\\/\\s]+)((\\/\\w+)*\\/)([\\w\\-\\.]+[^#?\\s]+)(.*)?(#[\\w\\-]+)?\$/"
    /**
     * Compiled once and case-insensitive; it is the third and last check in isUrlAvailable.
     */
    private val pattern = Pattern.compile(URL_RULE, Pattern.CASE_INSENSITIVE)
    /**
     * Prefix checked by isMediaUri; grantPermissionToApp skips uris that start with it.
     */
    private const val MEDIA_MARK = "content://media/"

    @JvmStatic
    private fun decodeFileInfo(file: File, fileInfoList: ArrayList<PriviVexFileInfo>) {
        try {
            val nameStr = Base64.getUrlDecoder().decode(file.name).let { String(it, Charsets.UTF_8) }
            val param = nameStr.split(NAME_DELIMITER)
            if (param.size == FOLDER_NAME_PARAM_SIZE) {
                val fileId = param[FILE_ID_INDEX]
                val groupId = param[GROUP_UUID_INDEX]
                // Throws NumberFormatException for a non-numeric field; the catch below turns that
                // into a skipped folder.
                val updateTime = param[UPDATE_TIME_INDEX].toLong()
                val fileName = param[SUB_FILE_NAME_INDEX]
                val childFileInfo = file.listFiles()?.find { it.name.contains(fileName) }
                if (childFileInfo != null) {
                    val fileInfo = PriviVexFileInfo().apply {
                        this.fileName = childFileInfo.name
                        this.localFileId = fileId
                        this.groupUUId = groupId
                        this.updateTime = updateTime
                        this.createTime = updateTime
                        this.localPath = childFileInfo.absolutePath
                    }
                    fileInfoList.add(fileInfo)
                }
            }
        } catch (e: Exception) {
            DebugLog.e(TAG, "scanFileInfo $e")
        }
    }

    @JvmStatic
    fun deleteMediaStoreData(
        list: ArrayList<PriviVexFileInfo>,
        deleteData: Boolean = true
    ) {
        if (list.isEmpty()) {
            return
        }
        val selection = StringBuilder()
        val result = App.sContext.contentResolver
        try {
            val selectionArgs = ArrayList<String>()
            list.forEach {
                val path = it.localPath
                if (!path.isNullOrBlank()) {
                    selectionArgs.add(path)
                    // Builds one "?" for each added argument, so two valid paths give "_data IN
                    // (?,?)" and the placeholder and argument counts always match.
                    if (selection.isNotEmpty()) {
                        selection.append(",")
                    }
                    selection.append("?")
                }
            }
            val uri = if (deleteData) {
                MediaStore.Downloads.EXTERNAL_CONTENT_URI
            } else {
                MediaStore.Downloads.EXTERNAL_CONTENT_URI.buildUpon()
                    .appendQueryParameter(PARAM_DELETE_DATA, "false")
                    .build()
            }
            val count = result.delete(
                uri,
                "${MediaStore.MediaColumns.DATA} IN ($selection)",
                selectionArgs.toTypedArray()
            )
            DebugLog.d(TAG, "delete size: ${selectionArgs.size} ,   delete rows: $count")
        } catch (e: Exception) {
            DebugLog.e(TAG, e.toString())
        }
    }

    @JvmStatic
    fun extractLinkSource(fileInfo: PriviVexFileInfo): String? {
        val filePath = fileInfo.localPath ?: return null
        val file = File(filePath)
        if (!file.exists()) {
            DebugLog.e(TAG, "extractTextContent file is not exit")
            return null
        }
        return try {
            val reader = FileReader(file)
            reader.use { it.readText() }
        } catch (e: Exception) {
            DebugLog.e(TAG, "extractTextContent $e")
            null
        }
    }

    @JvmStatic
    fun extractTextContent(fileInfo: PriviVexFileInfo): String? {
        val filePath = fileInfo.localPath ?: return null
        val file = File(filePath)
        if (file.exists()) {
            try {
                val reader = BufferedReader(FileReader(file))
                reader.use {
                    val textInfo = readText(it)
                    return Gson().toJson(textInfo, TransferContentInfo::class.java)
                }
            } catch (e: Exception) {
                DebugLog.e(TAG, "extractTextContent $e")
            }
        } else {
            DebugLog.e(TAG, "extractTextContent file is not exit")
        }
        return ""
    }

    @JvmStatic
    fun extractVideoTime(fileInfo: PriviVexFileInfo): String {
        try {
            val file = fileInfo.localPath?.let { File(it) }
            if (file != null && file.exists()) {
                val duration = getMediaDuration(App.sContext, file)
                val textInfo = TransferContentInfo(duration = duration)
                return Gson().toJson(textInfo, TransferContentInfo::class.java)
            } else {
                DebugLog.e(TAG, "extractVideoTime file is not exist")
            }
        } catch (e: Exception) {
            DebugLog.e(TAG, "extractVideoTime $e")
        }
        return ""
    }

    @JvmStatic
    fun filterStrings(inputStr: String): String {
        var result = inputStr
        var previous: String
        do {
            previous = result
            result = result.replace("../", "")
        } while (result != previous)
        return result
    }

    @SuppressLint("SuspiciousIndentation")
    @JvmStatic
    fun getFileTypeByUri(uri: Uri): PriviVexFile? {
        var cursor: Cursor? = null
        try {
            val contentResolver = App.sContext.contentResolver
            cursor = contentResolver?.query(uri, null, null, null, null)
            if (cursor == null || cursor.count <= 0) {
                cursor?.close()
                return null
            }
            cursor.moveToFirst()
            var displayName: String? = null
            var path: String? = null
            // The mime type comes from getType on the uri, not from the cursor, and becomes ""
            // when the provider reports none, so the checks below fall through to the name-based
            // flag.
            val mime = App.sContext.contentResolver?.getType(uri) ?: ""
            if (cursor.columnNames.contains(OpenableColumns.DISPLAY_NAME)) {
                val indexOfName = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)
                displayName = cursor.getString(indexOfName)
                if (!displayName.isNullOrEmpty()) {
                    // Display names come from another app's provider, so "../" sequences are
                    // removed before the name is used.
                    displayName = filterStrings(displayName)
                }
            }
            if (cursor.columnNames.contains(MediaStore.MediaColumns.DATA)) {
                val index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)
                path = cursor.getString(index)
            }
            // file flags: CAD drawing, image, video, audio, otherwise derived from the name
            val fileType =
                if (mime.endsWith(".dwg") || mime.endsWith(".dwt") || mime.endsWith(".dxf"))
                    1879048196
                else if (mime.startsWith("image/"))
                    4
                else if (mime.startsWith("video/"))
                    16
                else if (mime.startsWith("audio/"))
                    8
                else MimeTypeHelper.getFileFlag(displayName)
            val priviVexFile =
                PriviVexFile(fileType, displayName, path)
            cursor.close()
            return priviVexFile
        } catch (e: Exception) {
            DebugLog.e(TAG, "getFileThumbnailByUri $e")
        } finally {
            cursor?.close()
        }
        return null
    }

    @SuppressLint("UseKtx")
    @JvmStatic
    fun getMediaDuration(context: Context?, file: File): Long {
        var durationStr: String? = null
        try {
            val mmr = MediaMetadataRetriever()
            mmr.setDataSource(context, Uri.fromFile(file))
            durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            mmr.release()
            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "getMediaDuration duration = $durationStr")
            }
        } catch (e: Exception) {
            DebugLog.e(TAG, "getMediaDuration $e")
        }
        return durationStr?.toLongOrNull() ?: 0
    }

    @JvmStatic
    private fun getShareForTransfer(uriList: ArrayList<String>?, clipData: ClipData?, type: Int):
            ShareForTransfer {
        val shareForTransfer = ShareForTransfer()
        if (uriList != null && uriList.isNotEmpty()) {
            uriList.forEach { value ->
                if (isUrlAvailable(value)) {
                    shareForTransfer.source = ShareForTransfer.SourceInfo(
                        title = "",
                        subTitle = "",
                        deeplink = value,
                        url = ""
                    )
                } else {
                    val currentContent = ShareForTransfer.ContentInfo(type, value)
                    shareForTransfer.contents.add(currentContent)
                }
            }
        } else if (isClipDataAvailable(clipData)) {
            return getShareForTransferFromClipData(clipData!!)
        }
        return shareForTransfer
    }

    @SuppressLint("UseKtx")
    @JvmStatic
    fun getShareForTransferFromClipData(clipData: ClipData): ShareForTransfer {
        val shareForTransfer = ShareForTransfer()
        try {
            var isValueEmpty = false
            clipData.description?.extras?.let {
                // A non-String value here throws at the cast below; the outer catch logs it, and
                // the transfer so far is still returned.
                val source = it.get(SOURCE_NAME)
                if (null != source) {
                    val sourceInfo = Gson().fromJson(
                        source as String,
                        ShareForTransfer.SourceInfo::class.java
                    )
                    shareForTransfer.source = sourceInfo
                }
            }
            val count = clipData.itemCount
            for (index in 0 until count) {
                val item = clipData.getItemAt(index)
                var currentContent: ShareForTransfer.ContentInfo? = null
                // content type 0 is text, 1 is a file uri
                if (item.uri != null) {
                    if (!item.text.isNullOrEmpty() &&
                        item.uri.toString().startsWith(GOOGLE_SHEET_TXT_DRAG_URI)
                    ) {
                        DebugLog.d(TAG, "sheet app drag event")
                        currentContent =
                            ShareForTransfer.ContentInfo(0, item.text.toString())
                        // Whitespace-only text is not added; the flag makes the method show the
                        // cannot-drag toast once after the loop.
                        if (currentContent.value.trim().isEmpty()) {
                            isValueEmpty = true
                        } else {
                            shareForTransfer.contents.add(currentContent)
                        }
                    } else {
                        currentContent =
                            ShareForTransfer.ContentInfo(1, item.uri.toString())
                        shareForTransfer.contents.add(currentContent)
                    }
                } else if (!item.text.isNullOrEmpty()) {
                    var url: String = item.text.toString()
                    // toString on a missing extra gives the text "null", which then has to fail
                    // isUrlAvailable before the plain item text is checked.
                    val cardUrl =
                        clipData.description?.extras?.getString(NOTE_CARD_KEY_LINK).toString()

                    // A note card link takes priority over the item's own text, so the item text
                    // is dropped when the card URL is valid.
                    if (isUrlAvailable(cardUrl)) {
                        url = cardUrl
                        val title =
                            clipData.description?.extras?.getString(NOTE_CARD_KEY_TITLE).toString()
                        val subTitle = clipData.description?.extras
                            ?.getString(NOTE_CARD_KEY_SUBTITLE).toString()
                        val coverUrl =
                            clipData.description?.extras?.getString(NOTE_CARD_KEY_URL).toString()
                        shareForTransfer.source = ShareForTransfer.SourceInfo(
                            title = title,
                            subTitle = subTitle,
                            deeplink = url,
                            url = coverUrl
                        )
                    } else if (isUrlAvailable(url)) {
                        shareForTransfer.source = ShareForTransfer.SourceInfo(
                            title = "",
                            subTitle = "",
                            deeplink = url,
                            url = ""
                        )
                    } else {
                        currentContent = ShareForTransfer.ContentInfo(0, url)
                        if (currentContent.value.trim().isNotEmpty()) {
                            shareForTransfer.contents.add(currentContent)
                        } else {
                            isValueEmpty = true
                        }
                    }
                }
            }
            if (isValueEmpty) {
                runOnMainThread {
                    ToastManager.showToast(StringIds.file_can_not_drag_tips)
                }
            }
        } catch (e: Exception) {
            DebugLog.e(TAG, "getShareForTransferFromClipData", e)
        }
        return shareForTransfer
    }

    @JvmStatic
    fun getTransferFileTypeByMimeType(mimeType: String): Int {
        // maps the image, audio and video flags to the transfer file types
        return when (MimeTypeHelper.getFlagFromMimeType(mimeType)) {
            4 -> {
                2
            }

            8 -> {
                5
            }

            16 -> {
                3
            }

            else -> {
                4
            }
        }
    }

    @SuppressLint("MissingPermission")
    @JvmStatic
    private fun grandUriPermissionForUIService(args: Intent) {
        val action = args.action
        val type = args.type

        if (action == null) {
            DebugLog.e(TAG, "not check share data")
            return
        }
        val uriListStr: ArrayList<String>?
        val fromPackage = callingApp
        uriListStr = if (type == "text/plain") {
            null
        } else {
            // When every uri is filtered out, the default onEmpty does nothing, so no toast
            // appears on this deferred path.
            processFileUriSendIntent(
                action == Intent.ACTION_SEND_MULTIPLE,
                args,
            )?.let { ArrayList(it) }
        }
        if (uriListStr == null || uriListStr.isEmpty()) {
            DebugLog.d(TAG, "grandUriPermissionForUIService return case uriList is empty")
            return
        }
        var clipData = args.clipData
        clipData?.let {
            it.description?.extras?.let {
                if (it.getBoolean(DISABLE_SIDE_ABR_FILE_TRANSFER_RECEIVE)) {
                    DebugLog.d(TAG, "grandUriPermissionForUIService  DISABLE_SIDE_ABR_FILE_TRANSFER_RECEIVE")
                    return
                }
            }
        }
        val shareForTransfer = getShareForTransfer(
            uriListStr,
            clipData,
            1
        )
        if (!shareForTransfer.isAvailable()) {
            return
        }
        shareForTransfer.fromPackage = fromPackage
        grantPermissionToApp(shareForTransfer)
    }

    @SuppressLint("MissingPermission")
    @JvmStatic
    fun grantPermissionToApp(transfer: ShareForTransfer) {
        if (!transfer.isHaveContentInfo()) {
            return
        }
        if (transfer.contents.size < 1) {
            return
        }
        try {
            for (fileData in transfer.contents) {
                if (1 != fileData.type) {
                    continue
                }
                val uri: Uri? = Uri.parse(fileData.value)
                uri ?: continue
                if (isMediaUri(uri.toString())) {
                    DebugLog.d(TAG, " media uri not request permission")
                    continue
                }
                App.sContext.grantUriPermission(
                    App.sContext.packageName,
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
            }
        } catch (e: Throwable) {
            DebugLog.d(TAG, "has exception ${e.message}")
        }
    }

    @JvmStatic
    fun handleLastTransferTask(): Boolean {
        if (lastHandleShareIntent != null) {
            DebugLog.d(TAG, "handleLastTransferTask lastHandleShareIntent")
            handleTransferByIntent(lastHandleShareIntent!!)
            lastHandleShareIntent = null
            return true
        } else if (lastHandleDragEventBundle != null) {
            DebugLog.d(TAG, "handleLastTransferTask lastHandleDragEvent")
            handleTransferByDragEvent(lastHandleDragEventBundle!!.getParcelable(DRAG_EVENT_KEY))
            // Also covers the case where the handler stored a new bundle because the declaration
            // is still pending, so that stored bundle is discarded here.
            lastHandleDragEventBundle = null
            return true
        } else if (lastHandleShareTransfer != null) {
            DebugLog.d(TAG, "handleLastTransferTask lastHandleShareTransfer")
            handleTransferByProvider(lastHandleShareTransfer!!)
            lastHandleShareTransfer = null
            return true
        }
        return false
    }

    @JvmStatic
    fun handleTransferByDragEvent(dragEvent: DragEvent? = null) {
        if (isShowUserKnowDialog()) {
            // A new bundle is created even when dragEvent is null, so a later replay still takes
            // this branch of handleLastTransferTask and then finds no event.
            lastHandleDragEventBundle = Bundle()
            lastHandleDragEventBundle?.apply {
                if (dragEvent != null) {
                    putParcelable(DRAG_EVENT_KEY, dragEvent)
                    dragEvent.clipData?.let {
                        lastHandleDragEventBundle?.putParcelable(DRAG_EVENT_CLIP_DATA_KEY, it)
                    }
                }
            }
            DragReceptionController.dismissDragReceptionWindowIfNeeded()
            val handler = ViewDataHandlerImpl.mUiProcessHandler
            if (handler is IUiProcessHandler) {
                handler.toshowNoticeView()
            }
            return
        }
        if (!PermissionUtils.showPermissionDialog(
                msg = StringIds.coloros_ep_transfer_all_file_permission_desc
            )
        ) {
            return DragReceptionController.dismissDragReceptionWindowIfNeeded()
        }
        var data: ClipData? = dragEvent?.clipData ?: lastHandleDragEventBundle?.getParcelable(
            DRAG_EVENT_CLIP_DATA_KEY
        )
        if (!isClipDataAvailable(data)) {
            DebugLog.d(TAG, "dismissDragReceptionWindow case ClipData is not Available")
            DragReceptionController.dismissDragReceptionWindowIfNeeded()
            lastHandleDragEventBundle = null
            return
        }
        data?.let {
            val shareForTransfer = getShareForTransferFromClipData(it)
            if (shareForTransfer.isAvailable()) {
                // The clip description label serves as the source package of a drag; it is null
                // when the transfer comes from the stored clip data without an event.
                shareForTransfer.fromPackage = dragEvent?.clipDescription?.label?.toString()
                runAsyncIfOnMain {
                    DragReceptionController.saveFileToTransfer(shareForTransfer)
                }
            } else {
                DebugLog.d(
                    TAG,
                    "dismissDragReceptionWindow case shareForTransfer is not Available"
                )
                DragReceptionController.dismissDragReceptionWindowIfNeeded()
            }
        }
        lastHandleDragEventBundle = null
    }

    @SuppressLint("MissingPermission")
    @JvmStatic
    fun handleTransferByIntent(intent: Intent) {
        toBindServiceIfNeed()
        if (isShowUserKnowDialog()) {
            lastHandleShareIntent = intent
            ViewDataHandlerImpl.toShowNoticeView()
            grandUriPermissionForUIService(intent)
            return
        }
        if (!PermissionUtils.showPermissionDialog(
                msg = StringIds.coloros_ep_transfer_all_file_permission_desc
            )
        ) {
            return
        }
        val action = intent.action
        val type = intent.type

        if (action == null) {
            DebugLog.e(TAG, "not check share data $action $type")
            return
        }
        DebugLog.d(TAG, "action = $action  type = $type")
        processSendIntent(
            action, type, intent
        )
        lastHandleShareIntent = null
    }

    @JvmStatic
    fun handleTransferByProvider(
        shareForTransfer: ShareForTransfer? = null,
    ): Boolean {
        if (isShowUserKnowDialog()) {
            lastHandleShareTransfer = shareForTransfer
            ViewDataHandlerImpl.toShowNoticeView()
            return true
        }
        if (!PermissionUtils.showPermissionDialog(
                msg = StringIds.coloros_ep_transfer_all_file_permission_desc
            )
        ) {
            lastHandleShareTransfer = null
            return false
        }
        shareForTransfer?.let {
            DragReceptionController.saveFileToTransfer(it)
        }
        lastHandleShareTransfer = null
        return true
    }

    @JvmStatic
    fun insertFileToMediaStore(context: Context, fileInfo: PriviVexFileInfo): Uri? {
        try {
            val fileToInsert = fileInfo.localPath?.let { File(it) }
            if (fileToInsert != null) {
                if (!fileToInsert.exists()) {
                    DebugLog.e(TAG, "insertFileToMediaStore file not exists")
                    return null
                }
            }

            val values = ContentValues()
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileInfo.fileName)
            values.put(MediaStore.MediaColumns.MIME_TYPE, fileInfo.mimeType)
            values.put(MediaStore.MediaColumns.DATE_MODIFIED, fileInfo.updateTime)
            values.put(MediaStore.MediaColumns.SIZE, fileInfo.fileSize)
            values.put(MediaStore.MediaColumns.DATA, fileInfo.localPath)

            val uri: Uri? =
                context.contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
            if (uri != null) {
                DebugLog.d(
                    TAG,
                    "insertFileToMediaStore success  name:${fileInfo.fileName}" +
                        " mimeType:${fileInfo.mimeType}"
                )
                fileInfo.mediaStoreUri = uri.toString()
                MediaScannerConnection.scanFile(
                    context,
                    arrayOf(fileInfo.localPath), null, null
                )
                return uri
            }
        } catch (e: Exception) {
            DebugLog.e(TAG, "insertFileToMediaStore fileInfo.localPath ${fileInfo.localPath} $e")
        }
        return null
    }

    @JvmStatic
    fun isClipDataAvailable(clipData: ClipData?): Boolean {
        if (clipData == null) {
            DebugLog.d(TAG, "clipDate is null")
            return false
        }
        DebugLog.d(TAG, "itemCount = ${clipData.itemCount}")
        val noDataFile = clipData.itemCount > 0
            && ((clipData.getItemAt(0).uri != null)
            || (!clipData.getItemAt(0).text.isNullOrEmpty()))
        val extras = clipData.description?.extras
        val source = extras?.get(SOURCE_NAME)
        val sourceName = source as? String
        val webCap = !sourceName.isNullOrEmpty()
        val disable =
            extras?.getBoolean(DISABLE_SIDE_ABR_FILE_TRANSFER_RECEIVE) == true
        if (disable) {
            return false
        }
        val isFolder =
            extras?.getBoolean(IS_FOLDER) == true
        if (isFolder) {
            return false
        }
        // A uri whose authority is this app's package means the drag started from the sidebar
        // itself, and the drop is refused so the app does not receive its own content.
        val fromSidebar = clipData.getItemAt(0)
            ?.uri
            ?.authority == App.sContext.packageName
        if (fromSidebar) {
            return false
        }
        // card content is not accepted
        val isBrickModeSens = clipData.description?.filterMimeTypes("card/*")
        if (isBrickModeSens != null && isBrickModeSens.isNotEmpty()) {
            return false
        }
        return noDataFile || webCap
    }

    @JvmStatic
    fun isDragBySideBar(clipData: ClipData?): Boolean {
        val extras = clipData?.description?.extras
        val fromPackage = extras?.get("from_package") as? String

        return fromPackage?.let {
            it == App.sContext.packageName
        } ?: false
    }

    @JvmStatic
    fun isLinkFile(name: String?): Boolean {
        // For example "link_file_42.link" matches, while "my_link_file_42.link" fails the prefix
        // check.
        return name?.endsWith(".link") == true && name.startsWith("link_file_")
    }

    @JvmStatic
    fun isMediaUri(fromPackageName: String?): Boolean {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, " isMediaUri from $fromPackageName")
        }
        return if (fromPackageName?.startsWith(MEDIA_MARK) == true) {
            true
        } else {
            false
        }
    }

    @JvmStatic
    fun isPureTextFile(name: String?, type: Int = 1): Boolean {
        val isPureTextType = type == 1

        val doesEndWithTxt = name?.endsWith(".txt") ?: false

        val doesContainPriviVex = name?.contains("privivex_") ?: false

        // Needs type 1, a ".txt" suffix and "privivex_" anywhere in the name.
        return isPureTextType && doesEndWithTxt && doesContainPriviVex
    }

    @JvmStatic
    fun isShowPriviVexDialog(): Boolean =
        CalvoVoSettingsValueProxy.getPriviVexGuideShow(App.sContext) != 1

    @JvmStatic
    private fun isShowUserKnowDialog(): Boolean {
        return SidebarDeclarationUtil.needsSidebarDeclaration()
    }

    @JvmStatic
    fun isSinglePathApp(packageName: String?): Boolean {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "isSinglePathApp from $packageName")
        }
        return if (packageName?.contains(BRICK_MODE_PACKAGE) == true) {
            true
        } else {
            false
        }
    }

    @JvmStatic
    fun isUriForNoteToDoc(uriStr: String?): Boolean = if (uriStr == null) {
        false
    } else {
        uriStr.startsWith("content://com.coloros.draganddrop/data_files/note_to_doc/") ||
                uriStr.startsWith("content://com.oneplus.draganddrop/data_files/note_to_doc/") ||
                uriStr.startsWith("content://com.oplus.note.draganddrop/data_files/note_to_doc/")
    }

    @JvmStatic
    fun isUrlAvailable(url: String): Boolean {
        return Patterns.WEB_URL.matcher(url).matches()
            || url.toHttpUrlOrNull() != null
            || pattern.matcher(url).matches()
    }

    @JvmStatic
    fun migratePrivateData(privateFolder: File) {
        val startTime = System.currentTimeMillis()
        val saveFileInfo = FileInfoDbHelper.getUnsyncedFileInfos()
        val infoList = ArrayList<PriviVexFileInfo>()
        val fileList = ArrayList<File>()
        saveFileInfo.forEach { fileInfo ->
            val file = fileInfo.localPath?.let { File(it) }
            if (file != null && file.exists()) {
                // A record that has no web id gets a new UUID. That UUID becomes both the
                // folder-name id and the new localFileId, which keeps the folder name and the
                // record consistent for decodeFileInfo.
                val webFileId = fileInfo.webFileId
                    ?: IdGenerator.getUUId()
                val folderName = CloudSyncUtil.getFolderName(
                    localFileId = webFileId,
                    groupUUId = fileInfo.groupUUId,
                    updateTime = fileInfo.updateTime,
                    name = fileInfo.fileName
                )
                val directory = File(TRANSFER_DOCK_FOLDER_PATH + File.separator + folderName)
                if (!directory.exists()) {
                    directory.mkdirs()
                }
                val fileName = fileInfo.fileName
                val targetFile = fileName?.let { File(directory, it) }
                if (targetFile != null) {
                    try {
                        file.copyTo(targetFile, true)
                        fileInfo.localPath = targetFile.absolutePath
                        fileInfo.localFileId = webFileId

                        infoList.add(fileInfo)
                        fileList.add(file)
                    } catch (e: Exception) {
                        DebugLog.d(TAG, "migratePrivateData $e")
                    }
                }
            }
        }
        infoList.forEach {
            insertFileToMediaStore(App.sContext, it)
            FileInfoDbHelper.updateFileInfo(it)
        }
        fileList.forEach {
            it.delete()
        }
        if (saveFileInfo.size == fileList.size) {
            deleteFiles(privateFolder)
        }
        DebugLog.d(
            TAG,
            "migrate spend ${System.currentTimeMillis() - startTime} ms."
        )
    }

    @JvmStatic
    private fun processFileUriSendIntent(isSendMultiple: Boolean,
        intent: Intent, onEmpty: (Int) -> Unit = {}): List<String>? {
        val fromPackage = intent.getStringExtra("from_package")
        val uriList: List<Uri>? = if (isSendMultiple) {
            intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM)
        } else {
            val itemUri = intent.getParcelableExtra<Uri?>(Intent.EXTRA_STREAM)
            itemUri?.let { arrayListOf(it) }
        }

        var list = uriList?.filter {
            if (it.authority == App.sContext.packageName && !(it.authority == App.sContext.packageName && fromPackage == App.sContext.packageName)) {
                false
            } else {
                true
            }
        }?.map { uri -> uri.toString() }
        if (uriList != null && uriList.isNotEmpty() && (list == null || list.isEmpty())) {
            onEmpty(SHARE_TOAST_FILE_FILTERED)
        }
        return list
    }

    @JvmStatic
    private fun processSendFiles(uriListStr: ArrayList<String>, fileType: Int, args: Intent) {
        var clipData = args.clipData
        clipData?.let {
            it.description?.extras?.let {
                if (it.getBoolean(DISABLE_SIDE_ABR_FILE_TRANSFER_RECEIVE)) {
                    DebugLog.d(TAG, "handleSendFiles  DISABLE_SIDE_ABR_FILE_TRANSFER_RECEIVE")
                    return
                }
            }
        }
        val shareForTransfer = getShareForTransfer(uriListStr, clipData, fileType)
        if (!shareForTransfer.isAvailable()) {
            return
        }
        shareForTransfer.fromPackage = callingApp
        DragReceptionController.saveFileToTransfer(shareForTransfer)
        grantPermissionToApp(shareForTransfer)
    }

    @JvmStatic
    private fun processSendIntent(action: String, type: String?, args: Intent) {
        var uriList: ArrayList<String>? = null
        if (type == "text/plain") {
            uriList = processTextSendIntent(
                action == Intent.ACTION_SEND_MULTIPLE,
                args
            )
        }
        // 0: shared text, 1: shared file uris
        var fileType = 0
        // The onEmpty lambda writes this local during processFileUriSendIntent, so the toast
        // choice is known before the empty check below.
        var shareToast = SHARE_TOAST_DEFAULT
        if (uriList == null || uriList.isEmpty()) {
            val list = processFileUriSendIntent(action == Intent.ACTION_SEND_MULTIPLE, args,
                onEmpty = {
                    shareToast = it
                })
                ?.let { ArrayList(it) }
            uriList = list
            fileType = 1
        }
        if (uriList == null || uriList.isEmpty()) {
            runOnMainThread {
                if (shareToast == SHARE_TOAST_FILE_FILTERED) {
                    ToastManager.showToast(StringIds.video_open_from_dock_notice
                    )
                } else {
                    ToastManager.showToast(StringIds.file_can_not_share_tips
                    )
                }
            }
            DebugLog.d(TAG, "processSendIntent return case uriList is empty")
            return
        }
        DebugLog.d(TAG, "action = $action  list = $uriList  fileType = $fileType")
        processSendFiles(uriList, fileType, args)
    }

    @JvmStatic
    private fun processTextSendIntent(isSendMultiple: Boolean, intent: Intent): ArrayList<String>? {
        var uriList: ArrayList<String>? = null
        uriList = if (isSendMultiple) {
            intent.getStringArrayListExtra(Intent.EXTRA_TEXT)
        } else {
            intent.getStringExtra(Intent.EXTRA_TEXT)?.let { arrayListOf(it) }
        }
        uriList?.takeIf { urls ->
            urls.any { it.trim().isEmpty() }
        }?.clear()
        return uriList
    }

    @JvmStatic
    private fun queryMediaFileInfo(): HashMap<String, PriviVexFileInfo> {
        val selection =
            MediaStore.Files.FileColumns.DATA +
                " LIKE '" + TRANSFER_DOCK_FOLDER_PATH + "%'"
        val resultMap = HashMap<String, PriviVexFileInfo>()
        var cursor: Cursor? = null
        try {
            val queryArgs = Bundle().apply {
                putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection)
            }
            val projection = arrayOf(
                MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.MIME_TYPE
            )
            cursor = App.sContext.contentResolver?.query(
                MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                projection,
                queryArgs,
                null
            )
            DebugLog.d(
                TAG,
                "queryTransferInfoFromMediaStore",
                "query  $cursor"
            )
            if (null != cursor) {
                val indexID = cursor.getColumnIndex(MediaStore.MediaColumns._ID)
                val indexData = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
                val indexDisplayName = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)
                val indexMimeType = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)
                while (cursor.moveToNext()) {
                    val fileInfo = PriviVexFileInfo()
                    val id =
                        if (indexID > -1) cursor.getLong(indexID) else -1
                    if (id > -1) {
                        fileInfo.localPath = cursor.getString(indexData)
                        fileInfo.fileName = cursor.getString(indexDisplayName)
                        fileInfo.mimeType = cursor.getString(indexMimeType)
                        fileInfo.mediaStoreUri = ContentUris
                            .withAppendedId(
                                MediaStore.Files.getContentUri("external"),
                                id
                            ).toString()
                        fileInfo.localPath?.let {
                            resultMap[it] = fileInfo
                        }
                    }
                }
            }
        } catch (e: Exception) {
            DebugLog.e(TAG, "queryFileInfoFromMediaStore", e)
        } finally {
            cursor?.close()
        }
        return resultMap
    }

    @JvmStatic
    private fun readText(reader: BufferedReader): TransferContentInfo {
        val stringBuilder = StringBuilder()
        var line: String?
        var isEnd = false
        var currentLength = 0
        while (reader.readLine().also { line = it } != null) {
            stringBuilder.append(line).append("\n")
            currentLength += line?.length ?: 0
            if (currentLength >= 100) {
                isEnd = reader.readLine()?.let { false } ?: true
                break
            }
        }
        if (currentLength < 100) {
            isEnd = true
        }
        val content = stringBuilder.toString()
        return TransferContentInfo(isAll = isEnd, content = content)
    }

    @JvmStatic
    fun rebuildDBWhenFileExist() {
        val count = FileInfoDbHelper.getFileInfoCount()
        if (count == 0) {
            val start = System.currentTimeMillis()
            val fileInfoList = scanFileInfo()
            val mediaFileInfoMap = queryMediaFileInfo()
            val delList = arrayListOf<PriviVexFileInfo>()
            fileInfoList.forEach {
                val mediaFileInfo = mediaFileInfoMap[it.localPath]
                it.mediaStoreUri = mediaFileInfo?.mediaStoreUri
                it.mimeType = mediaFileInfo?.mimeType
                setFileInfoAttr(it)
                if (it.mediaStoreUri == null) {
                    delList.add(it)
                }
            }
            if (delList.isNotEmpty()) {
                deleteMediaStoreData(delList, deleteData = false)
                delList.forEach {
                    insertFileToMediaStore(App.sContext, it)
                }
            }
            if (fileInfoList.isNotEmpty()) {
                AppDatabase.instance.getPriviVexFileInfoDao().insertFileInfoList(fileInfoList)
            }
            val end = System.currentTimeMillis()
            DebugLog.d(
                TAG, "rebuildDBWhenFileExist scanFileInfoList " +
                    "${fileInfoList.size} , spend ${end - start} ms"
            )
        }
    }

    @JvmStatic
    private fun scanFileInfo(): ArrayList<PriviVexFileInfo> {
        val filePath = TRANSFER_DOCK_FOLDER_PATH
        val fileInfoList = arrayListOf<PriviVexFileInfo>()
        val rootFile = File(filePath)
        if (rootFile.exists()) {
            rootFile.listFiles()?.forEach { file ->
                if (file.isDirectory) {
                    decodeFileInfo(file, fileInfoList)
                }
            }
        }
        return fileInfoList
    }

    @JvmStatic
    private fun setFileInfoAttr(priviVexFileInfo: PriviVexFileInfo): PriviVexFileInfo? {
        val file = priviVexFileInfo.localPath?.let { File(it) }
        if (file == null || !file.exists() || !file.isFile) {
            return null
        }
        priviVexFileInfo.fileOName = priviVexFileInfo.fileName
        // fall back to the mime type of the file name
        if (priviVexFileInfo.mimeType == null) {
            priviVexFileInfo.mimeType = MimeTypeHelper.getMimeTypeFromPath(file.name)
        }
        priviVexFileInfo.mimeType?.let { tType ->
            priviVexFileInfo.fileType = getTransferFileTypeByMimeType(tType)
        }
        priviVexFileInfo.apply {
            fileSize = file.length()

            if (isPureTextFile(priviVexFileInfo.fileName)) {
                fileType = 1
                mimeType = "text/plain"
                fileContent = extractTextContent(this)
            }

            if (isLinkFile(priviVexFileInfo.fileName)) {
                val linkSource = extractLinkSource(this)
                val linkInfo = linkSource?.fromJson<LinkInfo>(LinkInfo::class.java)
                // Both checks have to pass, so a link file whose body is not valid LinkInfo JSON
                // keeps the type derived from its mime type.
                if (linkSource != null && linkInfo != null) {
                    fileType = 6
                    mimeType = "text/plain"
                    this.linkSource = linkSource
                }
            }

            if (fileType == 3) {
                fileContent = extractVideoTime(this)
            }
            status = 4
            if (updateTime == null) {
                updateTime = System.currentTimeMillis()
            }
            createTime = updateTime
            locationType = 0
        }
        return priviVexFileInfo
    }

    @SuppressLint("UseKtx")
    @JvmStatic
    fun shareForTransferFromJson(arg: Bundle): Boolean {
        val json = arg.getString("json")
        val callerPackage = arg.getString("callerPackage")
        var result = false
        if (json.isNullOrBlank()) {
            return false
        }
        val shareForTransfer = try {
            Gson().fromJson(json, ShareForTransfer::class.java)
        } catch (e: Exception) {
            DebugLog.e(TAG, "saveToPriviVex = ${e.message}")
            null
        }
        shareForTransfer?.let {
            shareForTransfer.takeIf { !it.isHaveSource() }?.source = null
            shareForTransfer.fromPackage = callerPackage
            result = handleTransferByProvider(shareForTransfer)
        }
        return result
    }

    @JvmStatic
    private fun toBindServiceIfNeed() {
        runInBackground {
            var client: ContentProviderClient? = null
            try {
                val uri = Uri.parse("content://" + "com.coloros.sidebar")
                client = App.sContext.contentResolver?.acquireUnstableContentProviderClient(uri)
                client?.call("com.coloros.sidebar", "bindServiceForPriviVex", null, null)
            } catch (e: Exception) {
                DebugLog.e(TAG, "toBindServiceIfNeed error = ", e)
            } finally {
                client?.close()
            }
        }
    }
}
