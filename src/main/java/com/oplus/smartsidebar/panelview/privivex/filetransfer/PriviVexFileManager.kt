/*
 * Saves shared content into a capped local storage folder and keeps a running byte reservation so
 * that concurrent saves and downloads stay within the cap together. saveFileWithTransfer turns a
 * ShareForTransfer into PriviVexFileInfo records (text, link JSON or URI-backed file) and reserves
 * their total size with allocatedStorage. saveFileInPriviVex then writes each record to the cache
 * folder on a fixed thread pool and moves it into the storage folder through CloudSyncUtil.
 * cacheCapacity holds bytes reserved but not yet counted in PriviVexRepository; changes to it are
 * made under storageLock, and the save routines give their share back once written or failed.
 * Listener callbacks report prepare, start, space, per-file progress and finish, and
 * clearSavingTasks cancels running saves through the deferreds kept in asyncSavingTasksList.
 */
package com.oplus.smartsidebar.panelview.privivex.filetransfer

import andes.oplus.transmitFileKit.pojo.LinkInfo
import android.annotation.SuppressLint
import android.content.Context
import android.database.Cursor
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.OpenableColumns
import android.text.TextUtils
import android.util.Log
import app.res.StringIds
import com.coloros.calvovo.utils.DebugLog
import com.google.gson.Gson
import com.oplus.smartsidebar.manager.ToastManager
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl
import com.oplus.smartsidebar.panelview.filebag.controller.MimeTypeHelper
import com.oplus.smartsidebar.panelview.privivex.cloudsync.util.CloudSyncUtil
import com.oplus.smartsidebar.panelview.privivex.cloudsync.util.IdGenerator
import com.oplus.smartsidebar.panelview.privivex.util.PriviVexUtil
import com.oplus.smartsidebar.panelview.privivex.util.deleteFiles
import com.oplus.smartsidebar.panelview.privivex.util.TRANSFER_DOCK_CACHE_FOLDER_PATH
import com.oplus.smartsidebar.panelview.privivex.util.TRANSFER_DOCK_FOLDER_PATH
import com.oplus.smartsidebar.panelview.privivex.util.TRANSFER_DOCK_ROOT_DIR
import com.oplus.smartsidebar.permanent.repository.database.PriviVexRepository
import com.oplus.smartsidebar.permanent.repository.database.privivex.PriviVexFileInfo
import com.oplus.smartsidebar.utils.runAsyncIfOnMain
import com.oplus.smartsidebar.utils.runInBackground
import com.oplus.smartsidebar.utils.runOnMainThread
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.InputStream
import java.util.concurrent.Executors
import java.util.concurrent.locks.ReentrantLock
import kotlin.coroutines.resume

/**
 * Takes a context, used for content resolver queries and media duration, and an optional listener;
 * construction fixes both folder paths and prepares them on disk.
 */
class PriviVexFileManager(
    private val context: Context,
    internal val listener: PriviVexFileListener?
) {
    //文件保存总线程池：最大线程数THREAD_COUNT
    internal val coroutineDispatcher =
        Executors.newFixedThreadPool(THREAD_COUNT).asCoroutineDispatcher()

    /**
     * Bytes reserved by allocatedStorage or allocatedDownloadStorage for files not yet recorded in
     * the repository; getAvailableSpace subtracts it from the cap, and the save routines and
     * releaseCacheCapacity lower it again, clamped at zero.
     */
    private var cacheCapacity: Long = 0L
    /**
     * Guards cacheCapacity and the check-then-reserve steps; getAvailableSpace does not take it
     * itself, so its callers hold it.
     */
    private val storageLock = ReentrantLock()

    /**
     * Items currently being saved, marked with status 8; saveFileInPriviVex adds and removes them,
     * clearSavingTasks empties the list, and savingPriviVexFiles hands out this same list.
     */
    @Volatile
    private var savingFiles: ArrayList<PriviVexFileInfo> = ArrayList()

    /**
     * Deferreds of saves in flight, kept so clearSavingTasks can cancel them; each one is removed
     * once it has been awaited.
     */
    internal val asyncSavingTasksList = mutableListOf<Deferred<SaveResult>>()

    var storageFolderPath: String? = null
    var cacheFolderPath: String? = null

    /**
     * Both paths are set before createFolder runs because it reads them.
     */
    init {
        storageFolderPath = TRANSFER_DOCK_FOLDER_PATH
        cacheFolderPath = TRANSFER_DOCK_CACHE_FOLDER_PATH
        createFolder()
    }

    /**
     * Resolves the segment under the storage folder and accepts it only if the canonical path
     * still begins with that folder; with a folder of /x/store, "a.txt" gives /x/store/a.txt and
     * passes, while "../b" gives /x/b and is rejected. A null segment fails at once.
     */
    private fun checkPathSegment(lastPathSegment: String?): Boolean {
        lastPathSegment ?: return false
        val file = File(storageFolderPath, lastPathSegment)

        val canonicalPath = file.canonicalPath
        return canonicalPath.startsWith(storageFolderPath!!)
    }

    /**
     * clearAllFiles会删除所有的暂存task/清空文件夹内的文件
     */
    fun clearAllFiles(
        beforeCallback: () -> Unit = {},
        endCallback: () -> Unit
    ) {
        // The whole sequence runs off the calling thread; any throw stops the remaining steps and
        // is only logged, so endCallback is not called in that case.
        runInBackground {
            DebugLog.d(TAG,"clearAllFiles}")
            try {
                beforeCallback()
                // Running saves are cancelled first so they take their cancelled branch, then the
                // reservation is reset to zero before the folder contents and the repository
                // records go.
                clearSavingTasks()
                clearCacheCapacity()
                deleteFiles(File(storageFolderPath!!))
                PriviVexRepository.moveAllToDeleted()
                //重新创建文件夹
                createFolder()
                endCallback()
            } catch (e: Throwable) {
                Log.e(TAG, "clearAllFiles error = ${e.message}")
            }
        }
    }

    /**
     * Makes sure the storage folder exists, schedules removal of its empty subfolders, recreates
     * the cache folder and places a .nomedia marker in the root folder so the media scanner skips
     * it.
     */
    private fun createFolder() {
        storageFolderPath?.let {
            val file = File(it)
            if (!file.exists()) {
                file.mkdirs()
            }
            deleteEmptyFolder()
        }
        cacheFolderPath?.let {
            val file = File(it)
            if(file.exists()){ //先删除之前的缓存
                file.delete()
            }
            if (!file.exists()) {
                file.mkdirs()
            }
        }
        File(TRANSFER_DOCK_ROOT_DIR,NO_MEDIA).let {
            if(!it.exists()){
                it.createNewFile()
            }
        }
    }

    /**
     * Runs in the background and looks only one level down: each direct subfolder of the storage
     * folder that has no entries, or whose listing returns null, is deleted; top-level files are
     * left alone.
     */
    private fun deleteEmptyFolder() {
        runInBackground {
            storageFolderPath?.let { path ->
                val rootFolder = File(path)
                rootFolder.listFiles()?.let { subFolders ->
                    subFolders.forEach { folder ->
                        if (folder.isDirectory) {
                            val fileList = folder.listFiles()
                            if (fileList == null || fileList.isEmpty()) {
                                deleteFiles(folder)
                            }
                        }
                    }
                }
            }
        }
    }
    //获取当前可用空间大小
    private fun getAvailableSpace(): Long {
        // Free bytes are the 2 GiB cap minus the sizes of every repository record minus the live
        // reservation; with 1.5 GiB recorded and 0.6 GiB reserved the difference is negative and 0
        // is returned. A missing size counts as 0.
        val allFiles = PriviVexRepository.getAllFileInfos()
        var usedSize = 0L
        allFiles?.forEach {
            usedSize += (it.fileSize ?: 0L)
        }

        // A negative reservation is reset here so it cannot inflate the free space.
        if (cacheCapacity < 0L) cacheCapacity = 0L

        val available = TOTAL_CAPACITY - usedSize - cacheCapacity
        DebugLog.d(
            TAG,
            "getAvailableSpace usedSize $usedSize cacheCapacity $cacheCapacity available $available "
        )
        return if (available > 0) available else 0
    }

    // 纯deeplink转化为TransferDockFileInfo
    private fun getPriviVexFromSourceInfo(
        sourceInfo: ShareForTransfer.SourceInfo?,
        priviVexId: String
    ): PriviVexFileInfo? {
        // Returns null when sourceInfo is null or anything throws; otherwise the link fields are
        // serialized to JSON, and that JSON becomes the record's linkSource, which
        // saveFileWithLink later writes out.
        try {
            if (sourceInfo != null) {
                val linkInfo = LinkInfo()
                linkInfo.link = sourceInfo.deeplink
                linkInfo.imgUrl = sourceInfo.url
                linkInfo.title = sourceInfo.title
                linkInfo.subTitle = sourceInfo.subTitle
                val sourceInfoGson: String = Gson().toJson(linkInfo, LinkInfo::class.java)!!
                // The size is the UTF-8 byte length of that JSON, which is exactly what
                // saveFileWithLink writes, so the reservation and the later deduction match.
                val fileSize: Long = sourceInfoGson.toByteArray().size.toLong()
                val now = System.currentTimeMillis()
                val fileName: String = "link_file_$now$LINK_SUFFIX"
                return PriviVexFileInfo.Builder()
                    .fileName(fileName)
                    .fileType(6)
                    .sourceType(1)
                    .fileSize(fileSize)
                    .linkSource(sourceInfoGson)
                    .createTime(now)
                    .updateTime(now)
                    .transferId(priviVexId)
                    .id(IdGenerator.getUUId())
                    .status(0)
                    .build()
            }
        }catch (e:Throwable){
            Log.e(TAG,"getPriviVexFromSourceInfo error = ${e.message}")
        }

        return null
    }

    // 纯文本转化为TransferDockFileInfo
    private fun getTransferInfoFromContent(
        content: String,
        priviVexId: String,
        currentTimeStamp: Long
    ): PriviVexFileInfo {
        // The timestamp differs per item because saveFileInIO bumps it for each content entry,
        // which keeps these file names distinct within one transfer.
        val fileName: String = "privivex_${currentTimeStamp}$TEXT_SUFFIX"
        val builder = PriviVexFileInfo.Builder()
            .fileType(1)
            .mimeType("text/plain")
            .fileName(fileName)
            .fileContent(content)
            .fileOName(fileName)
            .createTime(currentTimeStamp)
            .updateTime(currentTimeStamp)
            .transferId(priviVexId)
            .id(IdGenerator.getUUId())
            .status(0)
        // The size is counted in UTF-8 bytes, not characters: "héllo" has 5 characters but 6
        // bytes, and this matches what saveFileWithContent writes to disk.
        val fileSize = content.toByteArray().size.toLong()
        return builder.fileSize(fileSize).build()
    }

    // 外部文件，根据URI获取文件属性
    @SuppressLint("getLastPathSegmentRisk")
    private fun getTransferInfoWithUri(
        uriString: String?,
        priviVexId: String,
        currentTimeStamp: Long
    ): PriviVexFileInfo? {
        // The record is built one of two ways. If the content resolver returns a row, the name,
        // MIME type and (unless filtered) size come from it, and fileOName keeps the full URI
        // string. Otherwise the last path segment is treated as a file inside the storage folder,
        // accepted only if checkPathSegment passes. Any other outcome shows a save-failed toast
        // and returns null, so saveFileInIO drops the item.
        uriString ?: return null
        var cursor: Cursor? = null
        try {
            // For URIs matched by isUriForNoteToDoc, SIZE is not queried and fileSize stays 0, so
            // allocatedStorage reserves nothing for them; saveFileWithUri checks their real size
            // against free space after copying.
            val filterUri: Boolean = PriviVexUtil.isUriForNoteToDoc(uriString)
            val projection = if (filterUri) {
                arrayOf(OpenableColumns.DISPLAY_NAME)
            } else {
                arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)
            }

            val uri = Uri.parse(uriString)
            cursor = context.contentResolver?.query(uri, projection, null, null, null)

            if (cursor != null && cursor.count > 0) {
                cursor.moveToFirst()

                var mimeType: String = context.contentResolver?.getType(uri) ?: ""
                var fileName: String? = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME))
                if (fileName == null) fileName = uriString.substringAfterLast("/")
                // The resolver's MIME type wins; the name-based lookup is used only when it is
                // blank.
                if (mimeType.isBlank() && fileName != null && !fileName.isBlank()) {
                    mimeType = MimeTypeHelper.getMimeType(fileName) ?: ""
                }
                if (!fileName.isNullOrEmpty()) {
                    fileName = PriviVexUtil.filterStrings(fileName)
                }
                var fileSize = 0L
                if (!filterUri) {
                    fileSize = cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE))
                }
                val fileType: Int = PriviVexUtil.getTransferFileTypeByMimeType(mimeType)
                DebugLog.d(TAG, "getTransferInfoWithUri mimeType = $mimeType fileName = $fileName size = $fileSize")
                return PriviVexFileInfo.Builder()
                    .fileType(fileType)
                    .mimeType(mimeType)
                    .fileName(fileName)
                    .fileOName(uriString)
                    .createTime(currentTimeStamp)
                    .updateTime(currentTimeStamp)
                    .fileSize(fileSize)
                    .transferId(priviVexId)
                    .id(IdGenerator.getUUId())
                    .status(0)
                    .build()
            }else{
                // No size is set on the record in this branch, and fileOName is the bare segment,
                // which saveFileWithUri later parses as a Uri.
                val fileName = uri.lastPathSegment
                if(checkPathSegment(fileName)){
                    // getMimeTypeFromName falls back to text/plain only when it throws; a null
                    // from the retriever becomes an empty string here.
                    val mimeType = getMimeTypeFromName(fileName, "text/plain") ?: ""
                    val fileType: Int = 4
                    return PriviVexFileInfo.Builder()
                        .fileType(fileType)
                        .mimeType(mimeType)
                        .fileName(fileName!!)
                        .fileOName(fileName)
                        .createTime(currentTimeStamp)
                        .updateTime(currentTimeStamp)
                        .transferId(priviVexId)
                        .id(IdGenerator.getUUId())
                        .status(0)
                        .build()
                }
            }
            // Reached both for an empty or null query result and for a segment that
            // checkPathSegment rejects.
            Log.d(TAG, "queryFileInfoWithUri return null")
            runOnMainThread {
                ToastManager.showToast(StringIds.transfer_dock_saving_failed)
            }
            return null
        } catch (e: Throwable) {
            Log.e(TAG, "queryFileInfoWithUri error = ${e.message}")
            runOnMainThread {
                ToastManager.showToast(StringIds.transfer_dock_saving_failed)
            }
            return null
        } finally {
            // The cursor is closed on every path, including the early returns.
            cursor?.close()
        }
    }

    /**
     * Builds the records on the calling thread, tells the listener which files are starting, then
     * reserves space and saves; when transfer or its contents are null, nothing happens after
     * onTransferPrepare. A deep link without content yields one link record; otherwise each
     * non-null entry becomes a text record (type 0) or a URI record, and entries whose URI cannot
     * be resolved are left out.
     */
    private fun saveFileInIO(transferId: Int, transfer: ShareForTransfer?, priviVexFileId: String) {
        listener?.onTransferPrepare(transferId)
        val fileList = ArrayList<PriviVexFileInfo>()
        // Incremented before each entry, so with now = 1000 three entries get the timestamps 1001,
        // 1002 and 1003.
        var now = System.currentTimeMillis()
        if (transfer != null) {
            val contents = transfer.contents
            if (contents != null) {
                // 纯deeplink场景
                if (transfer.isDeepLinkWithoutContent()) {
                    val info = getPriviVexFromSourceInfo(transfer.source, priviVexFileId)
                    info?.let { fileList.add(it) }
                }else{
                    contents.filterNotNull().forEach { contentItem ->
                        now++
                        if (contentItem.type == 0) { //文本
                            // Text is cut to at most 30000 characters before it is stored; a
                            // shorter string is kept whole.
                            val realContent: String = contentItem.value
                                .substring(0, contentItem.value.length.coerceAtMost(TEXT_MAX_SAVE_LENGTH))
                            fileList.add(getTransferInfoFromContent(realContent, priviVexFileId, now))
                        } else {
                            getTransferInfoWithUri(contentItem.value, priviVexFileId, now)?.let {
                                fileList.add(it)
                            }
                        }
                    }
                }

                // fileList may be empty here, and onTransferStart still fires.
                listener?.onTransferStart(transferId, fileList)
                runAsyncIfOnMain {
                    PriviVexUtil.rebuildDBWhenFileExist()
                    val noError: Boolean = allocatedStorage(fileList)
                    // The listener hears the allocation outcome either way, and saving starts only
                    // when the whole batch fit, so space is granted to a batch all at once or not
                    // at all.
                    listener?.onTransferWithNoSpace(transferId, noError, transfer, 2)
                    if (noError) {
                        saveFileInPriviVex(transferId, fileList)
                    }
                }
            }
        }
    }

    /**
     * Blocks its thread in runBlocking until every file has finished. Each item is marked status
     * 8, added to savingFiles and dispatched to the pool by fileType: 1 goes to
     * saveFileWithContent, 6 to saveFileWithLink, anything else to saveFileWithUri. Results are
     * then awaited in list order.
     */
    private fun saveFileInPriviVex(transferId: Int, fileList: ArrayList<PriviVexFileInfo>) {
        if (DebugLog.isDebuggable()) DebugLog.d(TAG, "saveFileInPriviVex start")
            runBlocking {
                val successList = ArrayList<PriviVexFileInfo>()
                val failList = ArrayList<PriviVexFileInfo>()
                val asyncResult: MutableList<Deferred<SaveResult>> = ArrayList()
                fileList.forEach { item ->
                    item.status = 8
                    savingFiles.add(item)
                    asyncResult.add(
                        async(coroutineDispatcher) {
                            val saveResult = when (item.fileType) {
                                1 -> {
                                    saveFileWithContent(transferId,item)
                                }
                                6 -> {
                                    saveFileWithLink(transferId,item)
                                }
                                else -> saveFileWithUri(transferId,item)
                            }
                            return@async saveResult
                        }
                    )
                }
                // Registering the deferreds lets clearSavingTasks cancel them while this method
                // waits on them.
                asyncSavingTasksList.addAll(asyncResult)

                DebugLog.d(TAG,"asyncResult is start. size:${asyncResult.size} ")
                asyncResult.forEach { save ->
                    val saveResult: SaveResult = save.await()
                    val item = saveResult.priviVexFileInfo
                    DebugLog.d(TAG,"save result:${saveResult.result} fileName = ${item?.fileName}")
                    // A failed item is removed from fileList before saveFileInfoList runs, so the
                    // repository receives only saved items; successes are marked status 4.
                    if (!saveResult.result) {
                        fileList.remove(item)
                        item?.let { failList.add(item) }
                    } else {
                        //保存成功后的状态
                        item?.status = 4
                    }
                    asyncSavingTasksList.remove(save)
                }
                DebugLog.d(TAG, "successList.size = ${successList.size}, failList.size = ${failList.size}" +
                        ", savingPriviVexFiles.size = ${savingFiles.size}")

                // fileList now holds only successes, and that same list fills successList below.
                val success = PriviVexRepository.saveFileInfoList(fileList)

                fileList.forEach { item ->
                    successList.add(item)
                }

                // The panel is updated only when it is currently showing this list; the UI work is
                // posted to the main thread while the rest continues here.
                runOnMainThread {
                    DebugLog.d(TAG, "notifyFileSaveResult")
                    //通知panel更新列表
                    if (ViewDataHandlerImpl.mPanelMainView?.mPanel?.userListPanel?.showPriviVex() == true) {
                        ViewDataHandlerImpl.mPanelMainView?.mPanel?.userListPanel?.mPriviVexPanel?.updateListForSaveResult(successList,failList)
                    }
                }
                // Both outcomes leave savingFiles, so a finished batch no longer shows as in
                // progress.
                savingFiles.removeAll(successList)
                savingFiles.removeAll(failList)

                // The value returned by saveFileInfoList for the saved items is passed on as the
                // finish result.
                listener?.onTransferFinish(transferId, success)
            }
    }

    /**
     * The whole write runs synchronously inside the suspend block, so cont.isCancelled reflects a
     * cancellation by clearSavingTasks while the work is under way. The full text goes to a new
     * cache file, whose length replaces fileSize and is taken off the reservation. Unless the task
     * was cancelled, the file is then moved into storage and fileContent is replaced by a short
     * preview.
     */
    private suspend fun saveFileWithContent(transferId: Int,item: PriviVexFileInfo?): SaveResult =
        suspendCancellableCoroutine { cont ->
            if (DebugLog.isDebuggable()) DebugLog.d(TAG, "saveFileWithContent start: ${item?.fileName}")
            var cacheFile: File? = null
            var result = false
            item?.apply {
                var outputStream: FileOutputStream? = null
                try {
                    val content: String? = item.fileContent
                    val bytes: ByteArray? = content?.toByteArray()
                    cacheFile = CloudSyncUtil.createCacheFile(item, cacheFolderPath)
                    if (bytes != null && cacheFile != null) {
                        outputStream = cacheFile?.outputStream()
                        outputStream?.write(bytes, 0, bytes.size)

                        // The stored size becomes the bytes actually written, which equals what
                        // getTransferInfoFromContent reserved.
                        item.fileSize = cacheFile?.length() ?: 0L
                        storageLock.lock()
                        DebugLog.d(TAG, "saveFileWithContent get lock")
                        // Deducted before the cancel check and the move, so a cancelled task or a
                        // failed move still frees its reservation.
                        cacheCapacity -= cacheFile!!.length()
                        DebugLog.d(TAG,"saveFileWithContent cacheCapacity $cacheCapacity")
                        cacheCapacity = cacheCapacity.coerceAtLeast(0L)
                        if (cont.isCancelled) {
                            DebugLog.d(TAG,"clearSavingTasks: saveFileWithContent task isCancelled, delete cache! ->${item.fileName}")
                            cacheFile?.let { if (it.exists()) it.delete() }
                            storageLock.unlock()
                            return@apply
                        }

                        result = CloudSyncUtil.moveCacheFile(item, cacheFolderPath, storageFolderPath)
                        storageLock.unlock()
                        DebugLog.d(TAG, "saveFileWithContent unlock")
                        //写入缓存操作后，文件内容设置成：截取的前100个字符或者一些简要描述。用于展示；全量用本地文件的方式存在了Transfer目录
                        item.let { fileItem ->
                            fileItem.fileContent?.let { content ->
                                val shouldClear = (content.length <= TEXT_MAX_SHOW_LENGTH)
                                // For a 250-character text, shouldClear is false and the preview
                                // holds the first 100 characters; an 80-character text gives
                                // shouldClear true and keeps all 80.
                                val realContent: String = content.substring(0, content.length.coerceAtMost(TEXT_MAX_SHOW_LENGTH))
                                val contentInfo = TransferContentInfo(shouldClear, realContent)
                                fileItem.fileContent = Gson().toJson(contentInfo,TransferContentInfo::class.java)
                            }
                        }
                    }
                } catch (e: Throwable) {
                    DebugLog.e(TAG, "saveFileWithContent error = ${e.message}")
                    // On any throw, the item's current fileSize is given back to the reservation
                    // and result stays false.
                    releaseCacheCapacity(item)
                }finally {
                    outputStream?.close()
                }
            }

            // Reports this file's outcome to the listener before the result is handed to
            // saveFileInPriviVex.
            listener?.onTransferContentProcess(transferId,result,null)
            cont.resume(SaveResult(result, item))
        }

    /**
     * Same flow as saveFileWithContent, but writes linkSource (the JSON built in
     * getPriviVexFromSourceInfo) and leaves it unchanged on the item afterwards.
     */
    private suspend fun saveFileWithLink(transferId: Int,item: PriviVexFileInfo?): SaveResult =
        suspendCancellableCoroutine { cont ->
            if (DebugLog.isDebuggable()) DebugLog.d(TAG, "saveFileWithLink start: ${item?.fileName}")
            var result = false
            item?.apply {
                var outputStream: FileOutputStream? = null
                try {
                    val content: String? = item.linkSource
                    val bytes: ByteArray? = content?.toByteArray()
                    val cacheFile = CloudSyncUtil.createCacheFile(item, cacheFolderPath)
                    if (bytes != null && cacheFile != null) {
                        outputStream = cacheFile.outputStream()
                        outputStream?.write(bytes, 0, bytes.size)

                        item.fileSize = cacheFile.length()
                        storageLock.lock()
                        DebugLog.d(TAG, "saveFileWithLink get lock")
                        // Matches the reservation because the JSON byte length was used as
                        // fileSize.
                        cacheCapacity -= cacheFile.length()
                        DebugLog.d(TAG,"saveFileWithLink cacheCapacity $cacheCapacity")
                        cacheCapacity = cacheCapacity.coerceAtLeast(0L)
                        if (cont.isCancelled) {
                            DebugLog.d(TAG,"clearSavingTasks: saveFileWithLink task isCancelled, delete cache! ->${item.fileName}")
                            cacheFile.let { if (it.exists()) it.delete() }
                            storageLock.unlock()
                            return@apply
                        }

                        result = CloudSyncUtil.moveCacheFile(item, cacheFolderPath, storageFolderPath)
                        storageLock.unlock()
                        DebugLog.d(TAG, "saveFileWithLink unlock")
                    }
                } catch (e: Throwable) {
                    DebugLog.e(TAG, "saveFileWithLink error = ${e.message}")
                    releaseCacheCapacity(item)
                }finally {
                    outputStream?.close()
                }
            }

            listener?.onTransferContentProcess(transferId,result,null)
            cont.resume(SaveResult(result, item))
        }

    /**
     * Copies the URI's stream into a cache file in 1024-byte chunks, reporting the running total
     * to the listener after each chunk. When fileType is 3, the media duration is stored in
     * fileContent as TransferContentInfo JSON. Then, under storageLock, the copy is discarded on
     * cancel, or checked against free space for note-to-doc URIs, or its bytes are deducted from
     * the reservation; finally the file is moved into storage.
     */
    private suspend fun saveFileWithUri(transferId: Int,item: PriviVexFileInfo?): SaveResult =
        suspendCancellableCoroutine { cont ->
            if (DebugLog.isDebuggable()) DebugLog.d(TAG, "saveFileWithUri start: ${item?.fileName}")
            var result = false
            item?.apply {
                var inputStream: InputStream? = null
                var outputStream: FileOutputStream? = null
                try {

                    val uri: Uri = Uri.parse(item.fileOName)
                    val cacheFile: File? = CloudSyncUtil.createCacheFile(item, cacheFolderPath)
                    // Decides the accounting: note-to-doc URIs reserved nothing up front, so they
                    // are checked against free space here and never subtracted from cacheCapacity.
                    val filterUri = PriviVexUtil.isUriForNoteToDoc(item.fileOName)
                    cacheFile?.let { file ->
                        // A provider that gives no stream fails the save; a null stream would
                        // never read -1 and the copy loop below would not end.
                        inputStream = context.contentResolver?.openInputStream(uri)
                            ?: throw FileNotFoundException(uri.toString())
                        outputStream = file.outputStream()
                        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                        var count: Int?
                        var totalSize = 0L
                        // Each read result is kept in count; the loop ends at end of stream (-1)
                        // or as soon as the task is cancelled, leaving a partial cache file that
                        // the cancelled branch below deletes.
                        while (inputStream?.read(buffer, 0, buffer.size).also {
                                count = it
                            } != -1 && !cont.isCancelled) {
                            totalSize += count ?: 0
                            outputStream!!.write(buffer, 0, count ?: 0)
                            listener?.onTransferFileProcess(transferId,totalSize,totalSize,uri,item.fileName)
                        }
                        //媒体文件需要把时长算出来
                        val fileType = item.fileType
                        if (fileType != null && fileType == 3) {
                            //存时长
                            val duration = PriviVexUtil.getMediaDuration(context, file)
                            val transferContentInfo = TransferContentInfo(false, "", duration)
                            val sourceInfoGson = Gson().toJson(
                                transferContentInfo,
                                TransferContentInfo::class.java
                            )
                            item.fileContent = sourceInfoGson
                        }
                        // The on-disk length replaces whatever size the provider reported, so the
                        // repository records the copied size.
                        item.fileSize = file.length()
                        storageLock.lock()
                        DebugLog.d(TAG, "saveFileWithUri get lock")
                        // A cancelled copy deletes its cache file and, except for note-to-doc
                        // URIs, returns the copied bytes to the reservation.
                        if (cont.isCancelled) {
                            DebugLog.d(TAG,"clearSavingTasks: saveFileWithUri task isCancelled, delete cache! ->${item.fileName}")
                            cacheFile.let { if (it.exists()) it.delete() }
                            if(!filterUri){
                                cacheCapacity -= totalSize
                                cacheCapacity = cacheCapacity.coerceAtLeast(0L)
                            }
                            storageLock.unlock()
                            return@apply
                        }

                        // Checked while storageLock is held, so no reservation changes between the
                        // check and the move; for example, 300 MB copied with 200 MB free fails,
                        // tells the listener there is no space and deletes the cache file.
                        if(filterUri){
                            val available: Long = getAvailableSpace()
                            if(totalSize > available){
                                DebugLog.d(TAG,"saveFileWithUri for noteToDoc no capacity total $totalSize available = $available;release cacheCapacity unlock")
                                listener?.onTransferWithNoSpace(transferId,false,null,2)
                                cacheFile.let { if (it.exists()) it.delete() }
                                storageLock.unlock()
                                DebugLog.d(TAG, "saveFileWithUri unlock")
                                return@apply
                            }
                        }else{
                            // The bytes actually copied are deducted, not the reported size; if
                            // the provider reported 1000 bytes but 1200 were copied, the
                            // reservation drops by 1200, and the clamp keeps it at zero or above.
                            cacheCapacity -= totalSize
                            DebugLog.d(TAG,"saveFileWithUri cacheCapacity $cacheCapacity")
                            cacheCapacity = cacheCapacity.coerceAtLeast(0L)
                        }

                        // result is true only when CloudSyncUtil.moveCacheFile reports success.
                        result = CloudSyncUtil.moveCacheFile(item, cacheFolderPath, storageFolderPath)
                        storageLock.unlock()
                        DebugLog.d(TAG, "saveFileWithUri unlock")

                        if(filterUri){
                            Log.d(TAG,"saveFileWithUri for noteToDoc is successful")
                        }
                    }
                } catch (e: Throwable) {
                    Log.e(TAG, "saveFileWithUri error = ${e.message}")
                    releaseCacheCapacity(item)
                }finally {
                    inputStream?.close()
                    outputStream?.close()
                }
            }
            cont.resume(SaveResult(result, item))
        }

    /**
     * Closes the pool that every save is dispatched to.
     */
    fun destory(){
        coroutineDispatcher.close()
    }

    /**
     * Treats the argument as a data source path for MediaMetadataRetriever and returns the MIME
     * type it extracts, which may be null; default is returned only when the retriever throws.
     */
    fun getMimeTypeFromName(lastPathSegment: String?, default: String): String? {
        val mediaMetadataRetriever = MediaMetadataRetriever()
        try {
            mediaMetadataRetriever.setDataSource(lastPathSegment)
            return mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)
        }catch (e:Throwable){
            Log.e(TAG,"getMimeTypeFromFileName error = ${e.message}")
        }
        return default
    }

    /*********部分对外接口*******/

    /**
     * 分配存储空间
     */
    private fun allocatedStorage(fileList: List<PriviVexFileInfo>): Boolean {
        // Sums the batch, compares it with free space and, if it fits, adds it to the reservation,
        // all under storageLock, so two batches cannot both pass against the same free space; 300
        // MB requested with 250 MB free returns false and reserves nothing.
        DebugLog.d(TAG,"allocatedStorage...")
        var totalSize = 0L
        storageLock.lock()
        DebugLog.d(TAG, "allocatedStorage get lock")

        fileList.forEach {
            totalSize += (it.fileSize ?: 0L)
        }
        val available = getAvailableSpace()
        if (totalSize > available) {
            storageLock.unlock()
            DebugLog.e(TAG,"allocatedStorage local storage is not enough totalSize $totalSize available $available,storageLock unlock.")
            return false
        }
        cacheCapacity += totalSize
        storageLock.unlock()
        DebugLog.d(
            TAG,
            "allocatedStorage totalSize $totalSize cacheCapacity $cacheCapacity. storageLock unlock"
        )
        return true
    }

    /**
     * Returns the live list, not a copy, so callers see items being added and removed.
     */
    val savingPriviVexFiles: ArrayList<PriviVexFileInfo>
        get() = savingFiles


    /**
     * 计算可下载到内部文件夹的云文件信息
     */
    fun allocatedDownloadStorage(fileList: List<PriviVexFileInfo>): ArrayList<PriviVexFileInfo> {
        // Chooses which cloud files can be downloaded: files sorted by updateTime ascending (null
        // counts as 0) are taken in order while the running total fits the free space, and each
        // taken file's size is added to the reservation. The first file that does not fit ends the
        // scan, so files after it are not considered; with 100 free and sizes 40, 50 and 30, the
        // first two are selected and 90 is reserved.
        DebugLog.d(TAG,"allocatedDownloadStorage...")
        storageLock.lock() //同步加锁
        DebugLog.d(TAG, "allocatedDownloadStorage get lock")
        val available = getAvailableSpace()
        var totalSize = 0L
        val operationList = fileList.asSequence().sortedBy {
            it.updateTime ?: 0L
        }
        val selectOperationFiles = ArrayList<PriviVexFileInfo>()
        for (operation in operationList) {
            totalSize += (operation.fileSize ?: 0L)
            if (totalSize > available) {
                break
            } else {
                cacheCapacity += (operation.fileSize ?: 0L)
                selectOperationFiles.add(operation)
            }
        }
        storageLock.unlock()
        DebugLog.d(
            TAG,
            "allocatedDownloadStorage total $totalSize cacheCapacity $cacheCapacity canDownloadFiles ${selectOperationFiles.size} ; storageLock unlock"
        )
        return selectOperationFiles
    }

    /**
     * 释放缓存空间
     */
    fun clearCacheCapacity() {
        // Drops the whole reservation at once; clearAllFiles calls it before emptying the folder.
        DebugLog.d(TAG,"clearCacheCapacity...")
        storageLock.lock()
        cacheCapacity = 0L
        storageLock.unlock()
    }

    /**
     * 取消所有正在保存的异步任务
     */
    fun clearSavingTasks() {
        // Cancels every deferred registered by saveFileInPriviVex and forgets them; saves still
        // running see cont.isCancelled and take their cancelled branch. savingFiles is emptied
        // too.
        DebugLog.d(TAG, "clearSavingTasks:${asyncSavingTasksList.size} ")
        asyncSavingTasksList.forEach {
            it.cancel()
        }
        asyncSavingTasksList.clear()
        savingFiles.clear()
    }

    /**
     * 根据已保存的transferDockFileInfo删除文件夹
     */
    fun deleteFiles(
        fileList: List<PriviVexFileInfo>,
        beforeCallback: () -> Unit,
        endCallback: () -> Unit
    ) {
        // Runs in the background; for each record, the whole folder holding its localPath is
        // deleted, then the file and its record are removed through PriviVexRepository. A throw
        // stops the loop and skips endCallback.
        runInBackground {
            DebugLog.d(TAG, "deleteFiles fileList ${fileList.size}")
            try {
                beforeCallback()
                fileList.forEach {
                    val path = it.localPath
                    if (!TextUtils.isEmpty(path)) {
                        // With a single File argument, this call resolves to the imported
                        // deleteFiles utility, not to this method.
                        deleteFiles(File(path!!).parentFile)
                    }
                    PriviVexRepository.deleteFileAndRecord(it)
                }
                endCallback()
            } catch (e: Throwable) {
                DebugLog.e(TAG, "deleteFiles error = ${e.message}")
            }
        }
    }

    /**
     * 释放缓存空间
     */
    fun releaseCacheCapacity(fileInfo:PriviVexFileInfo,cacheDir: String,saveDir: String): Boolean {
        // Moves a file from cacheDir into saveDir, then gives back the fileSize that
        // allocatedDownloadStorage adds for each chosen file, whether or not the move succeeded;
        // the clamp keeps the total at zero or above.
        DebugLog.d(TAG, "releaseCacheCapacity...")
        storageLock.lock()
        DebugLog.d(TAG, "releaseCacheCapacity get lock ; cacheCapacity $cacheCapacity")
        val result: Boolean = CloudSyncUtil.moveCacheFile(fileInfo, cacheDir, saveDir)
        cacheCapacity -= (fileInfo.fileSize ?: 0L)
        DebugLog.d(
            TAG,
            "releaseCacheCapacity fileInfo.fileSize ${(
                fileInfo.fileSize
                    ?: 0L
                )} cacheCapacity $cacheCapacity"
        )
        cacheCapacity = cacheCapacity.coerceAtLeast(0L)
        storageLock.unlock()
        DebugLog.d(TAG, "releaseCacheCapacity result $result ; cacheCapacity unlock")
        return result
    }

    /**
     * Gives back only the item's current fileSize, without moving any file; the save routines call
     * it when they throw.
     */
    fun releaseCacheCapacity(fileInfo:PriviVexFileInfo) {
        DebugLog.d(TAG, "releaseCacheCapacity2...")
        storageLock.lock()
        DebugLog.d(TAG, "releaseCacheCapacity2 get lock ; cacheCapacity $cacheCapacity")
        cacheCapacity -= (fileInfo.fileSize ?: 0L)
        DebugLog.d(
            TAG,
            "releaseCacheCapacity2 fileInfo.fileSize ${(
                fileInfo.fileSize
                    ?: 0L
                )} cacheCapacity $cacheCapacity"
        )
        cacheCapacity = cacheCapacity.coerceAtLeast(0L)
        storageLock.unlock()
        DebugLog.d(TAG, "releaseCacheCapacity2 cacheCapacity unlock")
    }

    /**
     * Returns true as soon as the transfer is non-null and available, even if preparing the save
     * throws, since errors are only logged; false means nothing was attempted. The new id becomes
     * the transferId shared by every record of this transfer.
     */
    fun saveFileWithTransfer(transferId: Int, transfer: ShareForTransfer?): Boolean {
        if (transfer != null && transfer.isAvailable()) {
            try {
                val priviVexFileId = IdGenerator.getUUId()
                saveFileInIO(transferId, transfer, priviVexFileId)
            } catch (e: Throwable) {
                Log.e(TAG, "saveFileWithTransfer occur error = ${e.message}")
            }
            return true
        }
        return false
    }

    /**
     * Pairs the outcome with its item so saveFileInPriviVex can match results to entries.
     */
    data class SaveResult(val result: Boolean, val priviVexFileInfo: PriviVexFileInfo?)

    companion object {
        private const val TAG = "PriviVexFileManager"

        //buffer length
        private const val DEFAULT_BUFFER_SIZE = 1024

        /**
         * Counted in characters when saveFileInIO cuts incoming text.
         */
        private const val TEXT_MAX_SAVE_LENGTH = 30000
        const val TEXT_MAX_SHOW_LENGTH = 100
        const val TEXT_SUFFIX = ".txt"

        private const val THREAD_COUNT = 10

        //暂存总容量：2G
        private const val TOTAL_CAPACITY = 2 * 1024 * 1024 * 1024L

        private const val COUNT_CAPACITY = 2

        const val NO_MEDIA = ".nomedia"

        const val LINK_FILE = "link_file"
        const val LINK_SUFFIX = ".link"
    }
}
