package com.oplus.smartsidebar.panelview.filebag.utils

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.manager.ToastManager
import com.oplus.smartsidebar.utils.postToMainHandler
import com.oplus.smartsidebar.utils.runInBackground
import app.model2.MediaItem
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.StandardCopyOption
import java.util.concurrent.Executors
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import app.panelview.model.FileViewData
import app.panelview.model.ViewData
import app.res.StringIds

object FileBagUtils {
    private const val TAG = "FileBagUtils"

    private const val RECYCLE_CONTENT_PROVIDER_URI = "content://com.oplus.filemanager.recyclebin.db.exported.recycleprovider"

    private const val INTERNAL_CONTENT_PROVIDER_URI = "content://com.oplus.filemanager.recyclebin.db.exported.recycleprovider/internal/file"

    private const val RECYCLE_PROVIDER_GETDIRECTORY_METHOD_CALL = "getRecycleDirectory"

    private const val RECYCLE_PROVIDER_OBTAIN_CONTENT_VALUES_CALL = "obtainRecycleContentValues"

    private const val RECYCLE_PROVIDER_OBTAIN_BULK_CONTENT_VALUES_CALL = "bulkObtainRecycleContentValues"

    private const val PARAM_IS_FILE = "isFile"

    private const val PARAM_LAST_MODIFIED = "lastModified"

    private const val PARAM_FILE_SIZE = "fileSize"

    private const val PARAM_ORIGIN_PATH = "originPath"

    private const val PARAM_RESULT_RECYCLE_DIR = "resultRecycleDir"

    private const val PARAM_SUPPORT_BATCH_DELETION = "supportBatchDeletion"

    private const val PARAM_RESULT_CONTENT_VALUES = "resultContentValues"

    private const val PARAM_RECYCLE_DATA_CONTENT_VALUES_LIST = "recycleDataContentValuesList"

    private const val PARAM_RECYCLE_PATH_LISTS = "recyclePathLists"

    private const val CONTENT_COLUMN_ORIGINAL_FILENAME = "_display_name"

    private const val CONTENT_COLUMN_ORIGINAL_RECYCLE_PATH = "recycle_path"

    private const val CONTENT_COLUMN_ORIGINAL_ORIGIN_PATH = "origin_path"

    /**
     * Stays false until getRecycleBinDirectory reads the provider's batch flag. deleteMediaData
     * takes the bulk path only if that call has already run and returned true.
     */
    private var supportBulkOption = false

    /**
     * One 10-thread pool is created with the object and shared by every bulkMoveFileToRecycleBin
     * call.
     */
    private val dispatcher = Executors.newFixedThreadPool(10).asCoroutineDispatcher()

    /**
     * Insert recycle content value into recycle bin database.
     *
     * @param contentValues the content values of the file.
     */
    fun insertRecycleContentValue(contentValues: ContentValues) {
        val contentResolver = App.sContext.contentResolver
        contentResolver.insert(Uri.parse(INTERNAL_CONTENT_PROVIDER_URI), contentValues)
    }

    /**
     * Obtain the content value from Recycle Bin database.
     *
     * @param viewData the original file or media relative bean.
     * @param callback the callback that receive and process the value.
     */
    private fun obtainRecycleContentValue(viewData: ViewData, callback: (ContentValues) -> Unit) {
        val contentResolver = App.sContext.contentResolver
        val result = contentResolver.call(
            Uri.parse(RECYCLE_CONTENT_PROVIDER_URI),
            RECYCLE_PROVIDER_OBTAIN_CONTENT_VALUES_CALL,
            null,
            createFileBundle(viewData),
        )
        // The callback fires only when the result holds a non-null ContentValues. Otherwise the
        // item is left untouched.
        if (result?.containsKey(PARAM_RESULT_CONTENT_VALUES) == true) {
            val contentValues: ContentValues? = result.getParcelable(
                PARAM_RESULT_CONTENT_VALUES,
                ContentValues::class.java,
            )
            contentValues?.let {
                callback.invoke(it)
            }
        }
    }

    /**
     * Load the content value list from Recycle Bin database.
     *
     * @param list the original file or media relative bean list.
     * @param callback the callback that receive and process the value list.
     */
    private fun bulkLoadRecycleContentValue(
        list: List<ViewData>,
        callback: (ArrayList<ContentValues>) -> Unit,
    ) {
        val contentResolver = App.sContext.contentResolver
        val loadRecycleContentValues: ArrayList<ContentValues>?
        val recycleMethodResult = contentResolver.call(
            Uri.parse(RECYCLE_CONTENT_PROVIDER_URI),
            RECYCLE_PROVIDER_OBTAIN_BULK_CONTENT_VALUES_CALL,
            null,
            Bundle().apply {
                val bundleList = createBundleList(list)
                putParcelableArrayList(PARAM_RECYCLE_PATH_LISTS, bundleList)
                DebugLog.d(TAG, "bulkLoadRecycleContentValue bundleList.size = ${bundleList.size}")
            },
        )
        if (recycleMethodResult?.containsKey(PARAM_RECYCLE_DATA_CONTENT_VALUES_LIST) == true) {
            loadRecycleContentValues = recycleMethodResult.getParcelableArrayList(
                PARAM_RECYCLE_DATA_CONTENT_VALUES_LIST,
                ContentValues::class.java,
            )

            // A size mismatch is only logged, and the returned list is still handed to the
            // callback. createBundleList drops entries without a FileViewData path, so the result
            // can legitimately be shorter than the input.
            if (loadRecycleContentValues == null || loadRecycleContentValues.size != list.size) {
                DebugLog.e(
                    TAG,
                    "bulkLoadRecycleContentValue error for size not equal," +
                            "list.size =${list.size},result.size = ${loadRecycleContentValues?.size}",
                )
            }
        } else {
            loadRecycleContentValues = null
            DebugLog.e(
                TAG,
                "bulkLoadRecycleContentValue error, bundle is null = " +
                        "${recycleMethodResult == null}"
            )
        }

        loadRecycleContentValues?.let {
            callback.invoke(it)
        }
    }

    /**
     * Insert recycle content values into recycle bin database.
     *
     * @param contentValues the content value array of the files.
     */
    fun bulkInsertRecycleContentValues(contentValues: Array<ContentValues>) {

        val contentResolver = App.sContext.contentResolver
        contentResolver.bulkInsert(
            Uri.parse(INTERNAL_CONTENT_PROVIDER_URI),
            contentValues,
        )
    }

    /**
     * Move the files into the recycle bin folder one by one.
     *
     * @param list the original file or media relative bean list.
     * @param deleteEndCallback the callback invoke on delete stage finished.
     */
    fun moveFileToRecycleBin(
        list: ArrayList<ViewData>,
        deleteEndCallback: () -> Unit,
    ) {
        var executeError = false
        list.forEach { viewData ->
            try {
                obtainRecycleContentValue(viewData, { contentValues ->
                    val recyclePath =
                        contentValues.getAsString(CONTENT_COLUMN_ORIGINAL_RECYCLE_PATH)
                            ?: return@obtainRecycleContentValue
                    // A missing origin path makes this non-null assignment throw, and the outer
                    // catch counts the item as failed.
                    val oldPath: String =
                        contentValues.getAsString(CONTENT_COLUMN_ORIGINAL_ORIGIN_PATH)
                    val originalSrcPath: Path = Paths.get(oldPath)
                    val targetSrcPath: Path = Paths.get(recyclePath)
                    // The move comes before the database insert. If the move throws, the insert is
                    // skipped and the item counts as failed. REPLACE_EXISTING overwrites any file
                    // already at the recycle path.
                    Files.move(originalSrcPath, targetSrcPath, StandardCopyOption.REPLACE_EXISTING)
                    insertRecycleContentValue(contentValues)
                })
            } catch (e: Exception) {
                val fileName = viewData.name
                DebugLog.e(TAG, "move file error:$e ,fileName = $fileName")
                if (!executeError) {
                    executeError = true
                }
            }
        }

        // At most one toast is shown per call, however many items failed. The end callback always
        // runs afterwards, even when some items failed.
        if (executeError) {
            postToMainHandler {
                ToastManager.showToast(StringIds.retry_delete_failed)
            }
        }
        DebugLog.d(TAG, "moveFileToRecycleBin deleteEndCallback.invoke()")
        deleteEndCallback.invoke()
    }

    /**
     * Move the files into the recycle bin folder in batches.
     *
     * @param list the original file or media relative bean list.
     * @param deleteEndCallback the callback invoke on delete stage finished.
     */
    fun bulkMoveFileToRecycleBin(
        list: ArrayList<ViewData>,
        deleteEndCallback: () -> Unit,
    ) {
        // runBlocking holds the calling thread until every chunk has joined, so the toast decision
        // and deleteEndCallback come only after all moves and inserts finish. The callback runs on
        // this thread, not the main thread.
        runBlocking {
            var executeError = false
            // Each chunk of 500 items is processed in parallel on the shared dispatcher.
            list.chunked(500).map { listChunk ->
                launch(dispatcher) {
                    try {
                        val contentValuesList = ArrayList<ContentValues>()
                        // If the provider returns no list, the callback never runs, so nothing in
                        // this chunk is moved or recorded and no error is flagged.
                        bulkLoadRecycleContentValue(listChunk, { contentValues ->
                            contentValues.forEach {
                                try {
                                    val recyclePath =
                                        it.getAsString(CONTENT_COLUMN_ORIGINAL_RECYCLE_PATH)
                                    // An entry with no recycle path is skipped silently, without
                                    // counting as a failure.
                                    if (recyclePath != null) {
                                        val oldPath: String =
                                            it.getAsString(CONTENT_COLUMN_ORIGINAL_ORIGIN_PATH)
                                        val originalSrcPath: Path =
                                            Paths.get(oldPath)
                                        val targetSrcPath: Path =
                                            Paths.get(recyclePath)
                                        Files.move(
                                            originalSrcPath,
                                            targetSrcPath,
                                            StandardCopyOption.REPLACE_EXISTING,
                                        )
                                        // Only files that were actually moved are collected, so
                                        // each chunk makes one bulk insert that records just those
                                        // files.
                                        contentValuesList.add(it)
                                    }
                                } catch (e: Exception) {
                                    val fileName = it.getAsString(CONTENT_COLUMN_ORIGINAL_FILENAME)
                                    DebugLog.e(
                                        TAG,
                                        "move file error:$e ,fileName = $fileName"
                                    )
                                    if (!executeError) {
                                        executeError = true
                                    }
                                }
                            }
                            // This runs even when no file in the chunk moved, in which case an
                            // empty array is passed.
                            bulkInsertRecycleContentValues(contentValuesList.toTypedArray())
                            DebugLog.d(
                                TAG,
                                "moveFileToRecycleBin success,resultList.size = ${contentValuesList.size}"
                            )
                        })
                    } catch (e: Exception) {
                        DebugLog.e(TAG, "recycle file error:$e")
                        if (!executeError) {
                            executeError = true
                        }
                    }
                }
            }.joinAll()
            if (executeError) {
                postToMainHandler {
                    ToastManager.showToast(StringIds.retry_delete_failed)
                }
            }
            DebugLog.d(TAG, "moveFileToRecycleBin deleteEndCallback.invoke()")
            deleteEndCallback.invoke()
        }
    }

    /**
     * Create a folder if it doesn't exist.
     *
     * @param path the target path to store the new folder
     */
    private fun ensureDirectory(path: String) {
        val file = File(path)
        if (!file.exists()) {
            file.mkdirs()
        }
    }

    /**
     * Move the media items into the recycle bin folder, creating it if it doesn't exist,
     * or delete them directly when there is no recycle bin path.
     *
     * @param path the recycle bin folder path.
     * @param list the media item list which wants delete.
     * @param deleteEndCallback the callback that will invoke after file delete.
     */
    fun deleteMediaData(
        path: String?,
        list: ArrayList<ViewData>,
        deleteEndCallback: () -> Unit,
    ) {
        // An empty list returns here, and deleteEndCallback is not invoked.
        if (list.isEmpty()) return
        // A null or blank recycle path means the files are deleted directly instead of being moved
        // to the recycle bin.
        if (path.isNullOrBlank()) {
            runInBackground {
                deleteFromMediaStore(list, deleteEndCallback)
            }
        } else {
            // The folder is created on the caller's thread before the background move starts.
            ensureDirectory(path)
            runInBackground {
                if (supportBulkOption) {
                    bulkMoveFileToRecycleBin(list, deleteEndCallback)
                } else {
                    moveFileToRecycleBin(list, deleteEndCallback)
                }
            }
        }
    }

    /**
     * When the file cannot be moved to the recycle bin,
     * a direct deletion is performed.
     *
     * @param list the media item list which wants delete.
     * @param deleteEndCallback the callback that will invoke after file delete.
     */
    fun deleteFromMediaStore(
        list: ArrayList<ViewData>,
        deleteEndCallback: () -> Unit,
    ) {
        val contentResolver = App.sContext.contentResolver
        val queryArgs = StringBuilder()
        val uri = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL).buildUpon().build()
        try {
            val fileList = mutableListOf<String>()
            list.forEach {
                // Only FileViewData backed by a MediaItem with a non-null path is deleted, with
                // one "?" per path. For example, three paths give "_data IN (?,?,?)" with three
                // arguments.
                if (it is FileViewData && it.fileBean is MediaItem) {
                    val absolutePath = it.fileBean.absolutePath
                    absolutePath?.run {
                        fileList.add(this)
                        if (queryArgs.isNotEmpty()) {
                            queryArgs.append(",")
                        }
                        queryArgs.append("?")
                    }
                }
            }
            val trashMediaItems = fileList.toTypedArray()
            val deleteRows = contentResolver.delete(
                uri,
                "_data IN ($queryArgs)",
                trashMediaItems,
            )
            // The callback is posted to the main thread only after delete returns. If anything
            // throws, only the log runs and the callback is never invoked.
            postToMainHandler {
                deleteEndCallback.invoke()
            }
            DebugLog.d(
                TAG,
                "delete size: ${trashMediaItems.size} " +
                        ",   " + "delete rows: $deleteRows",
            )
        } catch (e: Exception) {
            DebugLog.e(TAG, e.toString())
        }
    }

    /**
     * Using the open API to obtain the recycle bin file path.
     */
    fun getRecycleBinDirectory(): String {
        // Returns "" when the call fails or the bundle is null. deleteMediaData then takes the
        // direct-delete path.
        var resultStr = ""
        try {
            val contentResolver = App.sContext.contentResolver
            val bundle = contentResolver.call(
                Uri.parse(RECYCLE_CONTENT_PROVIDER_URI),
                RECYCLE_PROVIDER_GETDIRECTORY_METHOD_CALL,
                null,
                null,
            )
            bundle?.let {
                // supportBulkOption is updated only when the provider returns a bundle. On failure
                // it keeps its previous value.
                supportBulkOption = it.getBoolean(PARAM_SUPPORT_BATCH_DELETION, false)
                DebugLog.d(TAG, "isSupportBulkOption:$supportBulkOption")
                resultStr = it.getString(PARAM_RESULT_RECYCLE_DIR, "")
            }
        } catch (e: Exception) {
            DebugLog.d(TAG, "create recycle bin file path error:$e")
        }
        return resultStr
    }

    /**
     * Create the file path bundle to use with method call.
     */
    private fun createFileBundle(viewData: ViewData): Bundle {
        val bundle = Bundle()
        // A non-file item, or one with a null path, still produces an empty bundle, and that
        // bundle is sent to the provider.
        if (viewData is FileViewData) {
            val absolutePath = viewData.fileBean.absolutePath
            absolutePath?.let { path ->
                bundle.putString(PARAM_ORIGIN_PATH, path)
                bundle.putLong(PARAM_LAST_MODIFIED, viewData.fileBean.dateModified)
                bundle.putBoolean(PARAM_IS_FILE, true)
                bundle.putLong(PARAM_FILE_SIZE, viewData.fileBean.size)
            }
        }
        return bundle
    }

    /**
     * Create the file bundle list to use with method call.
     *
     *  @param list the view data's list.
     */
    private fun createBundleList(list: List<ViewData>): ArrayList<Bundle> {
        // Items that are not FileViewData, or that have a null path, are left out, so the result
        // may be shorter than the input.
        val bundleList = ArrayList<Bundle>()
        list.forEach {
            if (it is FileViewData) {
                val absolutePath = it.fileBean.absolutePath
                absolutePath?.let { path ->
                    val bundle = Bundle()
                    bundle.putString(PARAM_ORIGIN_PATH, path)
                    bundle.putLong(PARAM_LAST_MODIFIED, it.fileBean.dateModified)
                    bundle.putBoolean(PARAM_IS_FILE, true)
                    bundle.putLong(PARAM_FILE_SIZE, it.fileBean.size)
                    bundleList.add(bundle)
                }
            }
        }
        return bundleList
    }

    /**
     * Copy text to [ClipboardManager].
     *
     * @param text string will is copy to ClipboardManager
     */
    @SuppressLint("ClipboardManagerDetector")
    fun copyTextToClipBoard(text: String?) {
        // Null or empty text leaves the clipboard unchanged.
        if (text.isNullOrEmpty()) {
            return
        }

        try {
            val cbMgr = App.sContext.getSystemService(Context.CLIPBOARD_SERVICE)
                    as ClipboardManager
            // The package name is used as the clip label.
            val clip = ClipData.newPlainText(App.sContext.packageName, text)
            cbMgr.setPrimaryClip(clip)
        } catch (e: Exception) {
            DebugLog.e(TAG, "copyTextToClipBoard exception:", e)
        }
    }
}
