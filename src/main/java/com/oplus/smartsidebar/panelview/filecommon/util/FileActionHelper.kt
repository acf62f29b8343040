/*
 * Opens, previews and shares sidebar items (file-bag files and transferred files, text and links)
 * by building Android intents and starting them from the application context. openFile, openText
 * and openTransferLink prefer a document reader's preview action and otherwise fall back to any
 * resolving app or an in-app text preview, often as a zoom window. shareFiles feeds the system
 * chooser and reports a result code. shareDocuments exports items to a Word document behind a
 * timed wait dialog. shareToNotes sends rich items to the note app. buildShareInfoList produces
 * the RichDataItem list that the document and note paths share.
 */
package com.oplus.smartsidebar.panelview.filecommon.util

import com.coloros.smartsidebar.R

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipDescription
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.TransactionTooLargeException
import android.view.KeyEvent
import andes.oplus.transmitFileKit.pojo.LinkInfo
import androidx.appcompat.app.AlertDialog
import app.export.ExportDocManager
import app.model2.PanelCoordinateBean
import app.panelview.model.FileViewData
import app.panelview.model.ViewData
import app.res.StringIds
import app.res.ViewIds
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoUtils
import com.coloros.calvovo.utils.StatisticsHelper
import com.google.gson.Gson
import com.oplus.anim.EffectiveAnimationView
import com.oplus.smartsidebar.manager.ToastManager
import com.oplus.smartsidebar.panelview.calvovo.utils.PageRoutUtils
import com.oplus.smartsidebar.panelview.filebag.controller.FileBagController
import com.oplus.smartsidebar.panelview.filebag.controller.MimeTypeHelper
import com.oplus.smartsidebar.panelview.filebag.utils.OpenFileUtil
import com.oplus.smartsidebar.panelview.filecommon.storage.StorageUtils
import com.oplus.smartsidebar.panelview.privivex.filetransfer.TransferContentInfo
import com.oplus.smartsidebar.panelview.privivex.superlink.SuperLinkPopWindowFactory
import com.oplus.smartsidebar.panelview.privivex.view.data.TransferData
import com.oplus.smartsidebar.panelview.privivex.view.data.TransferDeepLinkData
import com.oplus.smartsidebar.panelview.privivex.view.data.TransferFileData
import com.oplus.smartsidebar.panelview.privivex.view.data.TransferTextData
import com.oplus.smartsidebar.permanent.repository.network.fromJson
import com.oplus.smartsidebar.permanent.repository.network.toJson
import com.oplus.smartsidebar.utils.AppPlatformUtils
import com.oplus.smartsidebar.utils.BlurUtil
import com.oplus.smartsidebar.utils.CalvoVoFileUtil
import com.oplus.smartsidebar.utils.ResourceUtil
import com.oplus.smartsidebar.utils.postToMainHandler
import com.oplus.smartsidebar.utils.runInBackground
import flags.FlagUtil
import note.NoteShareBuilder
import richdata.RichDataItem
import noteutil.NoteContentHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.oplus.smartsidebar.utils.AlertDialogBuilder
import java.io.File

/**
 * Stateless singleton; every entry point reads App.sContext, so it must only be used after the
 * application context is set.
 */
object FileActionHelper {

    private const val TAG = "FileActionHelper"

    // ==================== 文件操作 ====================

    @JvmStatic
    fun openFile(fileData: ViewData, fromFileBag: Boolean, isWhiteListApp: Boolean?) {
        // Only FileViewData and TransferFileData carry a path; any other ViewData yields null and
        // is rejected by the existence check below.
        val file: String? = when (fileData) {
            is FileViewData -> {
                DebugLog.d(TAG, "openFile ${fileData.fileBean.displayName}")
                fileData.fileBean.absolutePath
            }

            is TransferFileData -> {
                DebugLog.d(TAG, "openFile ${fileData.fileInfo.fileName}")
                fileData.fileInfo.localPath
            }

            else -> null
        }

        // Stops early for a null, empty or missing path, or one whose check throws, so no intent
        // is ever built for a file that is not on disk.
        if (!fileExists(file)) {
            DebugLog.e(TAG, "file is not exists")
            return
        }

        // Read and write grants are set up front so that whichever app finally receives the intent
        // can access the content URI.
        var operateIntent = Intent()
        operateIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        operateIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

        var needOtherApp = true
        // The numeric flag picks the intent builder: 4 goes to the image builder, 8 to audio, 16
        // to video, and any other value to the generic type-based builder.
        val fileType = MimeTypeHelper.getFileFlag(file)

        // File-bag items reuse their stored URI when present; transferred files always get a
        // transfer URI derived from their path.
        val uri = if (fileData is FileViewData) {
            fileData.fileBean.uri ?: UriHelper.getFileUri(file)
        } else {
            UriHelper.getTransferUri(file)
        }
        DebugLog.d(TAG, "openFile type $fileType  uri $uri")
        val context = App.sContext

        operateIntent = when (fileType) {
            4 -> OpenFileUtil.buildImageIntent(file, uri, operateIntent)
            8 -> OpenFileUtil.buildAudioIntent(context, uri, operateIntent)
            16 -> OpenFileUtil.buildVideoIntent(uri, operateIntent)
            else -> OpenFileUtil.buildIntentForType(context, fileType, file, uri, operateIntent)
        }

        val resolveInfo = ArrayList<ResolveInfo>()
        // The reader is asked whether it resolves its preview action for this URI with a wildcard
        // type; only a positive answer makes it the direct target.
        if (PageRoutUtils.checkAppInstalled("andes.oplus.documentsreader")) {
            val query = Intent().apply {
                action = "oplus.intent.action.FILE_PREVIEW"
                setPackage("andes.oplus.documentsreader")
                setDataAndType(uri, "*/*")
            }
            val resolve = App.sContext.packageManager.resolveActivity(query, 0)
            if (resolve != null) {
                resolveInfo.add(resolve)
            } else {
                DebugLog.d(TAG, "documentsreader not support all file preview")
            }

            // When the reader accepts the file, the already built intent is retargeted at it,
            // needOtherApp is cleared so no zoom window is used, and file metadata plus panel
            // position are attached as extras.
            if (resolveInfo.isNotEmpty()) {
                needOtherApp = false
                operateIntent.setPackage("andes.oplus.documentsreader")
                operateIntent.action = "oplus.intent.action.FILE_PREVIEW"
                // The builder may leave the type unset; a wildcard type is filled in so the intent
                // still carries the URI.
                if (operateIntent.type.isNullOrBlank()) {
                    operateIntent.setDataAndType(uri, "*/*")
                }
                operateIntent.putExtra("file_name_key", fileData.name)
                operateIntent.putExtra("file_size_key", fileData.getFileSize())
                operateIntent.putExtra("file_modify_key", fileData.modifyTime)
                operateIntent.putExtra("intent_from", App.sContext.packageName)
                // panelType is 1 with the file bag launch coordinates when opened from the file
                // bag, otherwise 2 with no coordinates; the bean travels as a JSON string extra.
                val panelShowInfo = PanelCoordinateBean().apply {
                    rotation = ResourceUtil.getSurfaceRotation()
                    if (fromFileBag) {
                        panelType = 1
                        x = FileBagController.launchX
                        y = FileBagController.launchY
                    } else {
                        panelType = 2
                    }
                }
                DebugLog.d(TAG, "openFile fromFileBag $fromFileBag $panelShowInfo")
                operateIntent.putExtra("panelShowInfo", panelShowInfo.toJson())
            } else {
                // 列表内的文件类型仍强制交给阅读器处理
                if (MimeTypeHelper.fileFlags.contains(fileType)) {
                    operateIntent.setPackage("andes.oplus.documentsreader")
                }
            }
        } else {
            DebugLog.d(TAG, "documentsreader not installed")
        }

        // A builder that could not map the file type leaves the action empty, which is treated as
        // an unsupported type and reported with a toast.
        if (operateIntent.action.isNullOrBlank()) {
            DebugLog.e(TAG, "openFile failed, type not in supported list")
            ToastManager.showToast(ResourceUtil.getStringRes(StringIds.file_bag_can_not_open_file_tip))
            return
        }

        var infos: List<ResolveInfo>? = resolveInfo
        // Without a reader match, all activities resolving the prepared intent are collected; the
        // cached file bag view is also released when the request came from the file bag.
        if (resolveInfo.isEmpty()) {
            infos = App.sContext.packageManager.queryIntentActivities(operateIntent, 0)
            infos?.let {
                resolveInfo.addAll(it)
            }
            if (fromFileBag) {
                FileBagController.destroyCachedFileBagViewIfNeeded()
            }
        }
        if (resolveInfo.isNotEmpty()) {
            try {
                // Grants the URI to every resolved activity before launch so the receiver can read
                // it even though the intent targets another task.
                uri?.let { UriPermissionUtil.grantToResolveInfos(uri, resolveInfo) }
                operateIntent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                            or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            or Intent.FLAG_DEBUG_LOG_RESOLUTION
                )
                // Third-party targets go through the zoom-window launcher; a level of -1 from its
                // callback means it did not start the window, so the intent is started normally
                // instead.
                if (needOtherApp) {
                    PageRoutUtils.startActivityAsZoomWindow(
                        operateIntent,
                        false,
                        isWhiteListApp
                    ) { level ->
                        if (level == -1) {
                            AppPlatformUtils.startActivity(operateIntent)
                        }
                    }
                } else {
                    AppPlatformUtils.startActivity(operateIntent)
                }

                // 记录文件打开埋点
                if (fileData is FileViewData) {
                    val extension = MimeTypeHelper.getExtension(fileData.fileBean.displayName)
                    StatisticsHelper.onFileBagFileOpen(extension)
                } else if (fileData is TransferFileData) {
                    StatisticsHelper.onPriviVexActionSet("transfer_file_preview")
                }
            } catch (e: Exception) {
                DebugLog.e(TAG, "openFile exception", e)
                ToastManager.showToast(ResourceUtil.getStringRes(StringIds.file_bag_can_not_open_file_tip))
            }
        } else {
            DebugLog.e(TAG, "openFile has no supported app")
            ToastManager.showToast(ResourceUtil.getStringRes(StringIds.file_bag_can_not_open_file_tip))
        }
    }

    /**
     * Returns true only for a non-empty path that exists; exceptions from the file system are
     * logged and treated as absent.
     */
    private fun fileExists(path: String?): Boolean {
        if (path != null && path.length != 0) {
            try {
                return File(path).exists()
            } catch (e: Exception) {
                DebugLog.e(TAG, "exists file failed: $path, ${e.message}")
                return false
            }
        }
        return false
    }

    /**
     * Launches the URI with ACTION_VIEW, preferring a zoom window and falling back to a plain
     * start when the launcher reports level -1.
     */
    private fun openDeepLink(uri: Uri, isWhiteListApp: Boolean?) {
        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        PageRoutUtils.startActivityAsZoomWindow(intent, false, isWhiteListApp) { level ->
            if (level == -1) {
                AppPlatformUtils.startActivity(intent)
            }
        }
    }

    /**
     * Parses the JSON link source into LinkInfo and opens its link after fixUrl; a missing link
     * becomes an empty string, and any parse or launch exception is only logged.
     */
    fun openTransferLink(data: TransferDeepLinkData, isWhiteListApp: Boolean?) {
        try {
            val linkInfo = data.fileInfo.linkSource?.fromJson<LinkInfo>(LinkInfo::class.java)
            val link = linkInfo?.link
            val uri = Uri.parse(SuperLinkPopWindowFactory.fixUrl(link ?: ""))
            openDeepLink(uri, isWhiteListApp)
            StatisticsHelper.onPriviVexActionSet("transfer_file_preview")
        } catch (e: Exception) {
            DebugLog.e(TAG, e.message)
        }
    }

    /**
     * First tries the reader's preview action with text/plain; if the transfer URI is null or the
     * reader does not resolve, it falls back to this app's own text preview activity.
     */
    fun openText(data: TransferTextData, fromFileBag: Boolean, isWhiteListApp: Boolean?) {
        try {
            val readerIntent = Intent()
            readerIntent.action = "oplus.intent.action.FILE_PREVIEW"
            readerIntent.setPackage("andes.oplus.documentsreader")
            val uri = UriHelper.getTransferUri(data.fileInfo.localPath)
            if (uri != null) {
                readerIntent.setDataAndType(uri, "text/plain")
                if (App.sContext.packageManager.resolveActivity(readerIntent, 0) != null) {
                    readerIntent.addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                                or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                or Intent.FLAG_DEBUG_LOG_RESOLUTION
                    )
                    // Access is granted explicitly to the reader package because this intent is
                    // started directly rather than through a resolved list.
                    UriPermissionUtil.grantToPackage(uri, "andes.oplus.documentsreader")
                    readerIntent.putExtra("file_name_key", data.name)
                    readerIntent.putExtra("file_size_key", data.getFileSize())
                    readerIntent.putExtra("file_modify_key", data.modifyTime)
                    readerIntent.putExtra("intent_from", App.sContext.packageName)
                    val panelShowInfo = PanelCoordinateBean().apply {
                        rotation = ResourceUtil.getSurfaceRotation()
                        if (fromFileBag) {
                            panelType = 1
                            x = FileBagController.launchX
                            y = FileBagController.launchY
                        } else {
                            panelType = 2
                        }
                    }
                    DebugLog.d(TAG, "openFile fromFileBag $fromFileBag $panelShowInfo")
                    readerIntent.putExtra("panelShowInfo", panelShowInfo.toJson())
                    DebugLog.d(TAG, "text is opened by oplusReader")
                    AppPlatformUtils.startActivity(readerIntent)
                    // Returning here keeps the fallback preview from also being launched after the
                    // reader started.
                    return
                }
                DebugLog.d(TAG, "text can't be opened by oplusReader")
            }
            if (fromFileBag) {
                FileBagController.destroyCachedFileBagViewIfNeeded()
            }
            // The fallback passes the stored content, update time and the whole fileInfo object as
            // extras; dataType 1 is sent as-is to the preview activity.
            val previewIntent = Intent()
            previewIntent.setPackage(App.sContext.packageName)
            previewIntent.action = "com.oplus.filecommon.TextPreViewActivity"
            previewIntent.putExtra("name", data.fileInfo.fileContent)
            val updateTime = data.fileInfo.updateTime
            previewIntent.putExtra("dataType", 1)
            previewIntent.putExtra("modifyTime", updateTime)
            previewIntent.putExtra("fileInfo", data.fileInfo)
            previewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            PageRoutUtils.startActivityAsZoomWindow(previewIntent, false, isWhiteListApp)
            StatisticsHelper.onPriviVexActionSet("transfer_file_preview")
        } catch (e: Exception) {
            DebugLog.e(TAG, e.message)
        }
    }

    // ==================== 分享相关 ====================

    @JvmStatic
    private fun createShareIntent(source: List<ViewData>, callback: (Int) -> Unit): Intent? {
        // Collects URIs for existing files and strings for text and link items, then builds a
        // single or multiple send intent; with nothing collected it posts callback(-1) on the main
        // thread and returns null.
        val now = System.currentTimeMillis()
        val shareFiles = ArrayList<Uri>()
        val shareText = ArrayList<String>()
        var mimeType: String? = null
        // Guards the one-time revocation so earlier grants are cleared before the first
        // transferred file is granted, and later files in the same batch are not revoked again.
        var grantsRevoked = false

        for (data in source) {
            when (data) {
                is FileViewData -> {
                    val file = data.fileBean.absolutePath
                    if (file?.let { File(it).exists() } == true) {
                        val uri = data.fileBean.uri ?: UriHelper.getFileUri(data.fileBean.absolutePath)
                        DebugLog.d(TAG, "shareFiles uri : $uri ")
                        uri?.let {
                            mimeType = resolveMimeType(mimeType, file)
                            shareFiles.add(it)
                        }
                    }
                }

                is TransferTextData -> {
                    val textInfo = data.fileInfo.fileContent?.fromJson<TransferContentInfo>(TransferContentInfo::class.java)
                    var content: String? = null
                    // Text whose JSON info is marked as complete is shared from the JSON content;
                    // otherwise the full text is read from the local file, and a null result is
                    // shared as an empty string.
                    content = if (textInfo != null && textInfo.isAll) {
                        textInfo.content
                    } else {
                        data.fileInfo.localPath?.let {
                            CalvoVoFileUtil.getInstance().getTextFromFile(it)
                        }
                    }
                    shareText.add(content ?: "")
                }

                is TransferDeepLinkData -> {
                    // Link items contribute only the raw link string; items whose link source is
                    // missing or unparsable are skipped.
                    val linkInfo = data.fileInfo.linkSource?.fromJson<LinkInfo>(LinkInfo::class.java)
                    linkInfo?.let {
                        shareText.add(it.link)
                    }
                }

                is TransferFileData -> {
                    val file = data.fileInfo.localPath
                    if (file?.let { File(it).exists() } == true) {
                        val uri = UriHelper.getTransferUri(file)
                        uri?.let {
                            if (!grantsRevoked) {
                                UriPermissionUtil.revokeAll()
                                grantsRevoked = true
                            }
                            // 授权给系统分享面板所在的包
                            if (CalvoVoUtils.isLowerOS14()) {
                                UriPermissionUtil.grantToPackage(uri, "android")
                            } else {
                                UriPermissionUtil.grantToPackage(uri, "com.android.intentresolver")
                            }
                            DebugLog.d(TAG, "shareFiles uri : $uri ")
                            mimeType = resolveMimeType(mimeType, file)
                            shareFiles.add(it)
                        }
                    }
                }
            }
        }
        // Missing files, null URIs and unparsable links can leave both lists empty even for a
        // non-empty selection.
        if (shareFiles.size == 0 && shareText.size == 0) {
            postToMainHandler {
                callback(-1)
            }
            return null
        }

        val realIntent = Intent()
        realIntent.putExtra("from_package", App.sContext.packageName)
        realIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        realIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        // Exactly one item in total uses ACTION_SEND; for example one file and no text sends that
        // file with its own MIME type, while two files, or one file plus one text, use
        // ACTION_SEND_MULTIPLE.
        if ((shareFiles.size == 1 && shareText.isEmpty()) || (shareFiles.isEmpty() && shareText.size == 1)) {
            realIntent.action = Intent.ACTION_SEND
            if (shareFiles.size == 1) {
                realIntent.type = mimeType
                realIntent.putExtra(Intent.EXTRA_STREAM, shareFiles[0])
            } else {
                realIntent.type = "text/plain"
                realIntent.putExtra(Intent.EXTRA_TEXT, shareText[0])
            }
        } else {
            realIntent.action = Intent.ACTION_SEND_MULTIPLE
            // Text-only multiple shares fall back to text/plain because no file MIME type was ever
            // resolved.
            realIntent.type = mimeType ?: "text/plain"
            realIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareFiles)
            if (shareText.isNotEmpty()) {
                realIntent.putStringArrayListExtra(Intent.EXTRA_TEXT, shareText)
            }
            // The URIs are also placed in ClipData, because Android applies the intent's grant
            // flags to ClipData URIs.
            if (shareFiles.isNotEmpty()) {
                val clipDescription = ClipDescription("", arrayOf())
                val clipData = ClipData(clipDescription, ClipData.Item(shareFiles[0]))
                for (uri in shareFiles) {
                    clipData.addItem(ClipData.Item(uri))
                }
                realIntent.clipData = clipData
            }
        }
        DebugLog.d(
            TAG,
            "share spend time : ${System.currentTimeMillis() - now} ms mimeType $mimeType"
        )
        return realIntent
    }

    @JvmStatic
    private fun resolveMimeType(currentMimeType: String?, path: String): String {
        if (currentMimeType != null && "*/*".contains(currentMimeType)) {
            return currentMimeType
        }
        val mimeType = MimeTypeHelper.getMimeTypeFromPath(path) ?: return "*/*"
        DebugLog.d(TAG, "originMimeType=$currentMimeType mimeType=$mimeType")
        if (mimeType == currentMimeType) {
            return mimeType
        }
        return if ("*/*" == mimeType || currentMimeType == null) {
            mimeType
        } else {
            val originList = currentMimeType.split("/")
            val thisList = mimeType.split("/")
            if (originList.size == 2 && thisList.size == 2 && originList[0] == thisList[0] && originList[1] != thisList[1]) {
                "${originList[0]}/*"
            } else {
                "*/*"
            }
        }
    }

    /**
     * Opens the system chooser and posts a result code to the main thread: 0 when started, -2 when
     * the failure's cause is TransactionTooLargeException, and -1 for any other failure.
     */
    @JvmStatic
    private fun launchShareChooser(intent: Intent, callback: (Int) -> Unit) {
        try {
            val chooser = Intent.createChooser(
                intent,
                App.sContext.getText(StringIds.file_bag_share)
            )
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            App.sContext.startActivity(chooser)
            postToMainHandler { callback(0) }
        } catch (e: ActivityNotFoundException) {
            DebugLog.e(TAG, e.toString())
            postToMainHandler { callback(-1) }
        } catch (e: Exception) {
            DebugLog.e(TAG, e.toString())
            postToMainHandler {
                if (e.cause is TransactionTooLargeException) {
                    callback(-2)
                } else {
                    callback(-1)
                }
            }
        }
    }

    /**
     * Runs on a background thread: exports the transfer items in shareList to a Word document,
     * adds media URIs from shareOther, and opens the chooser. A wait dialog appears only if work
     * is still running after 500 ms, and once shown stays visible about one second. The local
     * flags are shared between this thread and the main-thread posts.
     */
    @JvmStatic
    fun shareDocuments(shareList: ArrayList<ViewData>, shareOther: ArrayList<ViewData>) {
        runInBackground {
            val timeStart = System.currentTimeMillis()
            var docDealRet = true
            var delayShowDialogFlag = true
            var cancelDocDealFlag = true
            var dialog: Dialog? = null
            postToMainHandler(500) {
                if (delayShowDialogFlag) {
                    // Pressing back on the dialog sets cancelDocDealFlag to false, which later
                    // suppresses the chooser even though the export has already run.
                    dialog = showWaitDialog {
                        cancelDocDealFlag = false
                    }
                }
            }

            var shareInfoList = buildShareInfoList(shareList)
            // Obsolete export files are cleared before the space check so they do not count
            // against available storage.
            StorageUtils.cleanObsoleteFiles()

            runCatching {
                if (ExportDocManager.hasEnoughSpace(
                        App.sContext.applicationContext, shareInfoList
                    )
                ) {
                    val intent: Intent? = buildDocIntent(shareInfoList, shareOther)
                    // A cancelled dialog or a failed export both mark docDealRet false, which
                    // makes onSuccess dismiss the dialog right away.
                    if (!cancelDocDealFlag || intent == null) {
                        docDealRet = false
                    } else {
                        val chooser = Intent.createChooser(
                            intent, App.sContext.getText(StringIds.file_bag_share)
                        )
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        App.sContext.startActivity(chooser)
                    }
                    if (intent == null) {
                        postToMainHandler {
                            ToastManager.showToast(StringIds.save_word_failed)
                        }
                    }
                } else {
                    postToMainHandler {
                        ToastManager.showToast(StringIds.doc_export_storage_not_enough)
                    }
                    DebugLog.e(TAG, "exportDocFile storage not enough")
                    // Clearing the flag stops the delayed post from showing the dialog; the
                    // labelled return leaves the whole background block, so neither onSuccess nor
                    // onFailure runs on this path.
                    delayShowDialogFlag = false
                    return@runInBackground
                }
            }.onFailure {
                DebugLog.e(TAG, "shareForIntent: $it")
                delayShowDialogFlag = false
                dialog?.dismiss()
                postToMainHandler {
                    ToastManager.showToast(StringIds.save_word_failed)
                }
            }.onSuccess {
                // Time since the dialog was scheduled to appear. For example, finishing after 800
                // ms gives 300, so the dialog is dismissed 700 ms later; a negative value means it
                // was never shown, and clearing the flag keeps it from appearing.
                val dialogShowTime = System.currentTimeMillis() - timeStart - 500
                DebugLog.d(TAG, "dialog show time: $dialogShowTime docDealRet: $docDealRet")
                if (!docDealRet) {
                    delayShowDialogFlag = false
                    dialog?.dismiss()
                } else {
                    if (dialogShowTime < 0) {
                        delayShowDialogFlag = false
                    } else if (dialogShowTime > 1000) {
                        dialog?.dismiss()
                    } else {
                        postToMainHandler(1000 - dialogShowTime) {
                            dialog?.dismiss()
                        }
                    }
                }
            }
        }
    }

    /**
     * Ignores an empty list; otherwise builds the share intent off the main thread and launches
     * the chooser, with each outcome reported through callback on the main thread.
     */
    @JvmStatic
    fun shareFiles(list: List<ViewData>, callback: (Int) -> Unit) {
        if (list.isEmpty()) {
            return
        }
        runInBackground {
            val intent = createShareIntent(list, callback)
            if (intent == null) {
                return@runInBackground
            }
            launchShareChooser(intent, callback)
        }
    }

    /**
     * Builds rich items on Dispatchers.Default, sends them through note quick share only when the
     * note app declares support, and logs the outcome on the main thread; errors are logged and
     * count as failure.
     */
    @JvmStatic
    fun shareToNotes(shareList: ArrayList<ViewData>) {
        CoroutineScope(Dispatchers.Default).launch {
            val shareInfoList = buildShareInfoList(shareList)
            var ret = false

            runCatching {
                ret = if (checkQuickShareSupported()) {
                    shareQuickToNotes(shareInfoList)
                } else {
                    false
                }
            }.onFailure {
                DebugLog.e(TAG, "shareForNotes: ERROR", it)
            }

            withContext(Dispatchers.Main) {
                if (ret) {
                    DebugLog.d(TAG, "shareForNotes: SUCCESS")
                } else {
                    DebugLog.e(TAG, "shareForNotes: ERROR")
                }
            }
        }
    }

    // ==================== Quick Share ====================

    @JvmStatic
    private fun checkQuickShareSupported(): Boolean {
        // Support is read from the boolean meta-data of the first activity resolving the
        // quick-share intent; no match, missing meta-data or any exception yields false.
        var noteAppSupportQuickShare = false
        runCatching {
            val resolveInfo = App.sContext.packageManager?.queryIntentActivities(
                createQuickShareIntent(), PackageManager.GET_META_DATA)?.firstOrNull()
            noteAppSupportQuickShare = resolveInfo?.activityInfo?.metaData?.getBoolean(
                "com.oplus.note.share.support_rich_note", false) ?: false
        }.onFailure {
            DebugLog.e(TAG, "checkProviderEnable: ERROR", it)
        }
        DebugLog.d(TAG, "checkQuickShareEnable: $noteAppSupportQuickShare")
        return noteAppSupportQuickShare
    }

    /**
     * Adds each item to the builder according to its type and sends the builder only if at least
     * one item was added. The flag-16 test comes before the exact type checks, and items from
     * buildShareInfoList carry type 1 or 16, so images from that path are added as URIs. Items
     * with a null text are skipped.
     */
    @JvmStatic
    private fun shareQuickToNotes(infoList: List<RichDataItem>): Boolean {
        val noteShareBuilder = NoteShareBuilder()
        var isShareSuccess = false

        infoList.forEach { info ->
            val text = info.getText(TAG) ?: return@forEach
            val oneShareSuccess = when {
                info.type == 1 -> addTextToNote(text, noteShareBuilder)
                FlagUtil.hasFlag(info.type, 16) -> addUriToNote(text, noteShareBuilder)
                info.type == 2 -> addImageToNote(text, noteShareBuilder)
                info.type == 8 || info.type == 4 -> addFileToNote(text, noteShareBuilder)
                else -> false
            }
            if (oneShareSuccess) {
                isShareSuccess = true
            }
        }

        if (!isShareSuccess) {
            DebugLog.e(TAG, "shareForQuick: can't obtain share info for notes")
            return false
        }

        // The accumulated content builder is written into the content field only after all items
        // are added, so the serialized builder carries the final text.
        noteShareBuilder.setContent(noteShareBuilder.getContentBuilder().toString())
        return shareToNoteApp(noteShareBuilder)
    }

    /**
     * Serializes the whole builder to JSON with Gson and sends it as the content extra of the
     * quick-share intent; returns false if serialization or the launch throws.
     */
    @JvmStatic
    private fun shareToNoteApp(shareBuilder: NoteShareBuilder): Boolean {
        val throwable = runCatching {
            val shareArguments = Gson().toJson(shareBuilder)
            val shareIntent = createQuickShareIntent().apply {
                putExtra("content", shareArguments)
            }
            DebugLog.d(TAG, "shareForNote: new flag")
            App.sContext.startActivity(shareIntent)
        }.exceptionOrNull()

        if (throwable != null) {
            DebugLog.e(TAG, "shareForProvider: ERROR", throwable)
            return false
        }
        return true
    }

    /**
     * Appends the text to the builder's content buffer; it reports success unconditionally.
     */
    @JvmStatic
    private fun addTextToNote(shareText: String, shareBuilder: NoteShareBuilder): Boolean {
        NoteContentHelper.addText(shareBuilder.getContentBuilder(), shareText)
        return true
    }

    /**
     * Besides adding the URI to the content, grants the note package access to it through
     * UriPermissionUtil, since the note app reads it outside this process.
     */
    @JvmStatic
    private fun addUriToNote(shareUri: String, shareBuilder: NoteShareBuilder): Boolean {
        NoteContentHelper.addUri(shareBuilder.getContentBuilder(), shareUri)
        val uri = Uri.parse(shareUri)
        UriPermissionUtil.grantToPackage(uri, NoteShareBuilder.getNotePackage())
        return true
    }

    @JvmStatic
    private fun addImageToNote(shareImage: String, shareBuilder: NoteShareBuilder): Boolean {
        shareBuilder.appendImage(shareImage)
        return true
    }

    /**
     * Hands the path to the builder as a file attachment and reports success unconditionally.
     */
    @JvmStatic
    private fun addFileToNote(shareFile: String, shareBuilder: NoteShareBuilder): Boolean {
        shareBuilder.appendFile(shareFile)
        return true
    }

    /**
     * Targets the note package returned by NoteShareBuilder with NEW_TASK so it can be started
     * from the application context.
     */
    @JvmStatic
    private fun createQuickShareIntent(): Intent {
        return Intent("action.nearme.note.quickshare").apply {
            `package` = NoteShareBuilder.getNotePackage()
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
    }

    /**
     * Size of file-bag and transferred files; other item types and null sizes give 0.
     */
    private fun ViewData.getFileSize(): Long {
        return when (this) {
            is FileViewData -> this.fileBean.size
            is TransferFileData -> this.fileInfo.fileSize
            else -> 0
        } ?: 0
    }

    // ==================== 文档分享相关 ====================

    private fun createWaitDialogBuilder(): AlertDialogBuilder {
        // Uses the application's dialog context and the rotating alert style, which the wait
        // dialog relies on for its progress view.
        return AlertDialogBuilder(
            App.getInstance().dialogContext,
            R.style.COUIAlertDialog_Rotating
        )
    }

    /**
     * Builds a non-cancelable wait dialog whose only exit is back key release, which runs
     * keyCancelCallback and dismisses it. The dialog variable is assigned after create so the key
     * listener, built earlier, can reach it. The window type is set before show, since Android
     * fixes the type when the window is added.
     */
    fun showWaitDialog(keyCancelCallback: () -> Unit): Dialog {
        var dialog: AlertDialog? = null
        DebugLog.d(TAG, "showDialog: ")
        val builder = createWaitDialogBuilder().apply {
            setTitle(StringIds.collection_dialog_wait)
            setOnKeyListener { _, _, event ->
                if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                    keyCancelCallback.invoke()
                    dialog?.dismiss()
                    return@setOnKeyListener true
                }
                return@setOnKeyListener false
            }
            setCancelable(false)
            BlurUtil.applyDialogBlur(this)
        }

        val waitDialog = builder.create()
        dialog = waitDialog
        // 系统级窗口类型
        waitDialog.window?.setType(2314)
        waitDialog.show()
        // The listener receives the dialog's progress animation view so it is driven by the window
        // attach and detach events.
        waitDialog.window?.decorView?.let {
            val animationView = waitDialog.findViewById<EffectiveAnimationView>(ViewIds.progress)
            it.viewTreeObserver?.addOnWindowAttachListener(NoteAttachListener(animationView))
        }
        builder.onDialogShown()
        return waitDialog
    }

    /**
     * Converts transfer items into RichDataItem values: text becomes type 1, links become type 1
     * with an optional title line, and images become type 16 carrying the media store URI and a
     * decoded bitmap. Non-transfer items and other file types are skipped.
     */
    @JvmStatic
    fun buildShareInfoList(shareList: ArrayList<ViewData>): List<RichDataItem> {
        val shareInfoList = ArrayList<RichDataItem>()

        shareList.forEach { data ->
            if (data !is TransferData) {
                return@forEach
            }

            when (data.fileInfo.fileType) {
                1 -> {
                    DebugLog.d(TAG, "shareInfo: text")
                    val textInfo = data.fileInfo.fileContent?.fromJson<TransferContentInfo>(TransferContentInfo::class.java)
                    // Same source rule as sharing: the JSON content when marked complete,
                    // otherwise the text read from the local file.
                    val content = if (textInfo != null && textInfo.isAll) {
                        textInfo.content
                    } else {
                        CalvoVoFileUtil.getInstance().getTextFromFile(data.fileInfo.localPath)
                    }
                    shareInfoList.add(RichDataItem(1, content!!))
                }

                6 -> {
                    DebugLog.d(TAG, "shareInfo: link")
                    val linkInfo = data.fileInfo.linkSource?.fromJson<LinkInfo>(LinkInfo::class.java)
                    linkInfo?.let { link ->
                        val content = if (link.title != null) {
                            "${link.title}\n${link.link}"
                        } else {
                            link.link
                        }
                        shareInfoList.add(RichDataItem(1, content))
                    }
                }

                2 -> {
                    DebugLog.d(TAG, "shareInfo: img")
                    val uri: String = data.fileInfo.mediaStoreUri.toString()
                    val bitmap = BitmapFactory.decodeFile(data.fileInfo.localPath)
                    shareInfoList.add(RichDataItem(16, uri, bitmap))
                    bitmap?.recycle()
                }

                else -> {}
            }
        }
        DebugLog.d(TAG, "shareInfo: $shareInfoList")
        return shareInfoList
    }

    @JvmStatic
    private fun buildDocIntent(infoList: List<RichDataItem>, shareList: ArrayList<ViewData>): Intent? {
        val uri = ExportDocManager.exportDocFile(App.sContext, infoList) ?: return null

        val uris = ArrayList<Uri>()
        if (shareList.size > 0) {
            shareList.forEach {
                if (it is TransferData) {
                    val path = it.fileInfo.mediaStoreUri?.let {
                        Uri.parse(it)
                    }
                    path?.let { uris.add(it) }
                }
            }
        }

        // The action is chosen before the document URI is appended: two media URIs give
        // ACTION_SEND_MULTIPLE with three streams, while none gives ACTION_SEND with the document
        // alone.
        val shareIntent = createSendIntent(uris).apply {
            putExtra("from_package", App.sContext.packageName)
        }

        return if (uris.size > 0) {
            shareIntent.apply {
                type = "*/*"
                uris.add(uri)
                putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
            }
        } else {
            shareIntent.apply {
                type = "application/vnd.ms-word"
                putExtra(Intent.EXTRA_STREAM, uri)
            }
        }
    }

    /**
     * Picks ACTION_SEND_MULTIPLE for a non-empty list and ACTION_SEND otherwise, and adds read and
     * write grant flags; type and streams are left to the caller.
     */
    fun createSendIntent(uris: ArrayList<Uri>): Intent {
        return Intent().apply {
            action = if (uris.size > 0) Intent.ACTION_SEND_MULTIPLE else Intent.ACTION_SEND
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }
    }

}
