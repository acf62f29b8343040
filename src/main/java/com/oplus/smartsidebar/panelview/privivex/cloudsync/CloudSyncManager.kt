/*
 * Keeps a local store of private files in step with a cloud copy, one pass at a time. A pass is
 * allowed only when the setting, network and account conditions pass. It then fetches the remote
 * file list and reconciles it with the local database. After that it queues upload and download
 * requests in requestManager and starts them together. Control runs startSync →
 * accountCond.checkAccessible → fetchCloudFileList → handleFetchFileList, which under lock deletes
 * stale remote entries, queries free space, builds uploads and downloads, and waits on condition
 * until the upload side signals before startSyncData starts the queue. Request callbacks come back
 * through handleRequestFinish and handleRequestException, which read the shared atomics syncState,
 * errorCode, syncOrder and the two shortfall counters to choose the SyncData sent to syncUpdater.
 * Network and setting callbacks pause, resume, restart or tear down passes as conditions change.
 */
package com.oplus.smartsidebar.panelview.privivex.cloudsync

import andes.oplus.transmitFileKit.TransmitSdkAgent
import andes.oplus.transmitFileKit.pojo.FileInfo
import callback.CreateGroupCallback
import callback.SpaceCallback
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.coloros.calvovo.utils.StatisticsHelper
import com.oplus.smartsidebar.panelview.privivex.DragReceptionController
import com.oplus.smartsidebar.panelview.privivex.cloudsync.bean.GroupFileInfo
import com.oplus.smartsidebar.panelview.privivex.cloudsync.bean.SyncData
import com.oplus.smartsidebar.panelview.privivex.cloudsync.condition.AccountCondition
import com.oplus.smartsidebar.panelview.privivex.cloudsync.condition.NetworkCondition
import com.oplus.smartsidebar.panelview.privivex.cloudsync.condition.SettingCondition
import com.oplus.smartsidebar.panelview.privivex.cloudsync.condition.SpecialModeCondition
import com.oplus.smartsidebar.panelview.privivex.cloudsync.operation.CloudSyncState
import com.oplus.smartsidebar.panelview.privivex.cloudsync.operation.ErrorUtil
import com.oplus.smartsidebar.panelview.privivex.cloudsync.operation.ISyncCondition
import com.oplus.smartsidebar.panelview.privivex.cloudsync.operation.ISyncOperation
import com.oplus.smartsidebar.panelview.privivex.cloudsync.request.DeleteFileRequest
import com.oplus.smartsidebar.panelview.privivex.cloudsync.request.DownloadFileRequest
import com.oplus.smartsidebar.panelview.privivex.cloudsync.request.FetchFileListRequest
import com.oplus.smartsidebar.panelview.privivex.cloudsync.request.UploadFileRequest
import com.oplus.smartsidebar.panelview.privivex.cloudsync.util.CloudSyncSwitchHelper
import com.oplus.smartsidebar.panelview.privivex.cloudsync.util.CloudSyncUtil
import com.oplus.smartsidebar.panelview.privivex.util.PriviVexUtil
import com.oplus.smartsidebar.panelview.privivex.util.deleteFiles
import com.oplus.smartsidebar.permanent.repository.database.AppDatabase
import com.oplus.smartsidebar.permanent.repository.database.privivex.PriviVexDeletedFileInfo
import com.oplus.smartsidebar.permanent.repository.database.privivex.PriviVexFileInfo
import com.oplus.smartsidebar.utils.CalvoVoFileUtil
import com.oplus.smartsidebar.utils.runAsyncIfOnMain
import java.io.File
import java.util.ArrayList
import java.util.Vector
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import java.util.concurrent.locks.ReentrantLock
import app.privivex.database.FileInfoDbHelper

/**
 * Implements ISyncOperation on top of the atomic state below. pauseSync, resumeSync, stopSync and
 * destroySync run their bodies through runAsyncIfOnMain; startSync and syncDelFiles do not.
 */
class CloudSyncManager : ISyncOperation {
    companion object {
        const val TAG = "CloudSyncManager"
        /**
         * Compared with FileInfo.status from the fetched list. Entries equal to it are reconciled
         * and downloaded; all others, including null entries, go to the upload-error check.
         */
        const val CLOUD_UPLOAD_COMPLETE = 1

        /**异步操作等待时间 10分钟*/
        private const val AWAIT_TIME_OUT = 10 * 60 * 1000L

        /**加密数据迁移等待时间 3秒*/
        private const val WAIT_MIGRATE_TIME = 3 * 1000L
        /**
         * With WAIT_MIGRATE_TIME, waitMigratePrivateData polls at most 20 times, 3 s apart, so
         * startSync(init = true) can block for about 60 s.
         */
        private const val WAIT_MIGRATE_COUNT = 20

        /**最大文件内存  2GB*/
        private const val CLOUD_FILES_MAX_SIZE = 2L * 1024L * 1024L * 1024L
    }

    /**
     * startSync claims a pass by moving IDLE to FETCH_LIST, and startSyncData sets SYNC_DATA while
     * requests run. Every stop, failure or finish path sets it back to IDLE so the next startSync
     * can claim it.
     */
    internal val syncState = AtomicReference(CloudSyncState.IDLE)
    /**
     * 0 means no error. stopSync sets -1, which makes handleRequestException return early and
     * startSyncData abandon the pass until startSync resets it to 0. Any other value is the last
     * request error and decides the final SyncData.
     */
    internal val errorCode = AtomicInteger(0)
    /**
     * True while pauseSync(false) is in effect; handleRequestException and startSyncData then drop
     * the pass without reporting errors.
     */
    internal val inEditState = AtomicBoolean(false)
    /**
     * Set when an edit pause interrupted a non-idle pass, so resumeSync(false) knows to restart
     * it; it is cleared as it is read.
     */
    internal val needResumeExitEdit = AtomicBoolean(false)

    internal val accountCond = AccountCondition()
    /**
     * Filled in init; destroySync releases every entry.
     */
    internal val syncCondList = ArrayList<ISyncCondition>()
    internal val networkCond = NetworkCondition()
    internal val settingCond = SettingCondition()

    /**
     * Counts files left out for lack of cloud space. uploadLocalFiles sets it and
     * handleStorageError raises it for upload requests. A nonzero value here or in noDownloadCount
     * makes hasStorageError true and turns the end of a pass into the storage SyncData.
     */
    internal val noUploadCount = AtomicInteger(0)
    /**
     * The download counterpart: downloadCloudFiles sets it from the local storage shortfall, and
     * handleStorageError raises it for download requests.
     */
    internal val noDownloadCount = AtomicInteger(0)

    /**
     * Holds every pending upload and download request keyed by the file's uuId. Its size tells
     * whether a pass has work, and containsRequest keeps a file from being queued twice.
     */
    internal val requestManager = RequestManager()
    internal val syncUpdater = SyncStateUpdater()
    /**
     * A fair lock. handleFetchFileList holds it across the whole reconcile step and waits on
     * condition, which is made from it. Condition.signalAll must be called while the lock is held,
     * so every signal here is wrapped in runInLock.
     */
    internal val lock = ReentrantLock(true)
    internal val condition = lock.newCondition()
    /**
     * Set when startSync finds a pass already running. handleRequestFinish consumes it to start
     * one more pass after the current one ends cleanly, so a start asked for mid-pass is not lost.
     */
    internal val syncOrder = AtomicBoolean(false)
    /**
     * Passed to accountCond.checkAccessible by startSync; a successful login goes straight on to
     * fetching the cloud list.
     */
    internal val loginCallback = object : AccountCondition.LoginCallBack {
        override fun onLoginSuccess() {
            runAsyncIfOnMain { fetchCloudFileList() }
        }

        override fun onLoginFailed(errorCode: Int) {
            runAsyncIfOnMain {
                // Releases the FETCH_LIST claim made by startSync, so a later start is not turned
                // into a deferred syncOrder request.
                syncState.set(CloudSyncState.IDLE)
                // Same pair that checkCondition returns when accountCond is unavailable.
                syncUpdater.updateUIState(SyncData(104, 1003))
            }
        }
    }

    internal val networkCallback = object : NetworkCondition.NetworkCallback {
        override fun onNetworkStateChanged(
            oldState: NetworkCondition.NetworkState,
            newState: NetworkCondition.NetworkState
        ) {
            runAsyncIfOnMain { handleNetworkStateChange(oldState, newState) }
        }
    }

    internal val settingCallback = object : SettingCondition.CloudSettingCallback {
        override fun onSettingStateChanged(
            oldState: SettingCondition.CloudSettingState,
            newState: SettingCondition.CloudSettingState
        ) {
            runAsyncIfOnMain { handleCloudSettingStateChange(oldState, newState) }
        }
    }

    internal val logoutCallback = object : AccountCondition.LogoutCallBack {
        override fun onLogout() {
            // Logout handling is handed to LogoutAction together with this manager.
            runAsyncIfOnMain(LogoutAction(this@CloudSyncManager))
        }
    }

    /**
     * Property initializers run in textual order before this block, so the conditions and
     * callbacks referenced here already exist when they are registered.
     */
    init {
        syncCondList.add(settingCond)
        syncCondList.add(networkCond)
        syncCondList.add(accountCond)
        syncCondList.add(SpecialModeCondition())
        networkCond.registerCallback(networkCallback)
        settingCond.registerCallback(settingCallback)
        accountCond.registerCallback(logoutCallback)
    }

    fun getLogoutCallBack(): AccountCondition.LogoutCallBack {
        return logoutCallback
    }

    fun getSettingCondition(): SettingCondition {
        return settingCond
    }

    /**
     * forbid = false is the edit pause: it sets inEditState and remembers whether a pass was
     * active. forbid = true, used by the network and setting handlers, only stops the pass without
     * entering edit state. Both drop queued requests and return to IDLE.
     */
    override fun pauseSync(forbid: Boolean) {
        runAsyncIfOnMain {
            DebugLog.d(TAG, "pauseSync forbid $forbid syncState ${syncState.get()}")
            if (!forbid) {
                inEditState.set(true)
                if (syncState.get() != CloudSyncState.IDLE) {
                    needResumeExitEdit.set(true)
                }
            }
            requestManager.clearRequests()
            syncState.set(CloudSyncState.IDLE)
        }
    }

    /**
     * allowCondCheck = true restarts at once through startSync, which rechecks all conditions.
     * With false it ends the edit pause and restarts only if pauseSync(false) interrupted a
     * running pass; getAndSet clears the flag, so one pause yields at most one restart.
     */
    override fun resumeSync(allowCondCheck: Boolean) {
        runAsyncIfOnMain {
            DebugLog.d(TAG, "resumeSync allowCondCheck $allowCondCheck")
            if (!allowCondCheck) {
                inEditState.set(false)
                if (!needResumeExitEdit.getAndSet(false)) {
                    return@runAsyncIfOnMain
                }
            }
            startSync()
        }
    }

    /**
     * Only whether the token is nonempty is logged, never the token itself. The list result goes
     * to handleFetchFileList. A failure clears requests, returns to IDLE and reports the code with
     * an empty uniqueId.
     */
    internal fun fetchCloudFileList() {
        DebugLog.d(
            TAG,
            "fetchCloudFileList authToken " + (accountCond.authToken.isNotEmpty()) + " ssoid " + CalvoVoSettingsValueProxy.getCurrentUserSsoid()
        )
        syncState.set(CloudSyncState.FETCH_LIST)
        FetchFileListRequest(
            accountCond.authToken,
            object : FetchFileListRequest.FetchFileInfoCallBack {
                override fun onFetchFileList(remainSpace: Long, list: List<FileInfo>) {
                    handleFetchFileList(remainSpace, list)
                }

                override fun onFailed(code: Int) {
                    DebugLog.e(TAG, "onFetchFileList onFailed code= $code")
                    requestManager.clearRequests()
                    syncState.set(CloudSyncState.IDLE)
                    handleRequestException("", code)
                }
            }).startRequest()
    }

    /**
     * Finished entries (status 1) are reconciled and downloaded. The rest, including null entries
     * because a null status is not 1, are candidates for remote cleanup. Every step runs under
     * lock, so the wait at the end can be woken by the upload side, and startSyncData runs only
     * after both uploads and downloads are registered in requestManager.
     */
    internal fun handleFetchFileList(remainSpace: Long, fileList: List<FileInfo?>?) {
        val syncCloudFiles = fileList?.filter { file -> file?.status == CLOUD_UPLOAD_COMPLETE }
        val noneFinishFiles = fileList?.filter { file -> file?.status != CLOUD_UPLOAD_COMPLETE }
        DebugLog.d(
            TAG,
            "handleFetchFileList remainSpace ${CloudSyncUtil.displaySize(remainSpace)} fileList ${fileList?.size} " +
                    "syncCloudFiles ${syncCloudFiles?.size} noneFinishFiles ${noneFinishFiles?.size}"
        )
        // The local DB is rebuilt and checked against finished remote files before remote
        // deletion. handleUploadRequest is passed as the deletion callback, so free space is
        // queried only after the delete request has ended.
        runInLock("handleFetchFileList") {
            PriviVexUtil.rebuildDBWhenFileExist()
            checkUploadingFiles(syncCloudFiles)
            checkSyncFiles(syncCloudFiles)
            val errorFileMap = getUploadErrorFiles(noneFinishFiles)
            // Returns the pending-delete records that carry a webFileId. Their ids are removed
            // from the cloud list next, so they are neither downloaded nor treated as present
            // remotely.
            val delNoSyncFiles = deleteRemoteFiles(
                errorFileMap
            ) { handleUploadRequest() }
            val realSyncFiles = removeDelNoSyncFiles(delNoSyncFiles, syncCloudFiles)
            DebugLog.d(
                TAG,
                "handleFetchFileList real syncCloudFiles ${realSyncFiles?.size}"
            )
            // realSyncFiles lacks the ids being deleted, so local synced files with those ids are
            // removed here too, along with any whose id the server no longer lists.
            val deleteFiles = deleteLocalFileSyncWithServer(realSyncFiles)
            if (deleteFiles.isNotEmpty()) {
                DebugLog.w(
                    TAG,
                    "handleFetchFileList notify update ui , delete files ${deleteFiles.size}"
                )
                // Sent only when at least one local file was removed.
                syncUpdater.updateUIState(SyncData(105, 0))
            }
            if (!realSyncFiles.isNullOrEmpty()) {
                downloadCloudFiles(realSyncFiles)
            }
            // 等待上传任务准备完成，超时则结束本次同步
            val handled = try {
                DebugLog.w(TAG, "await: handleFetchFileList")
                // Condition.await releases the lock while waiting, at most 600000 ms, and returns
                // false on timeout; an exception is treated the same way. A false result clears
                // queued requests and records 1000001 through handleRequestException, so the
                // following startSyncData sees a nonzero errorCode and ends the pass.
                condition.await(AWAIT_TIME_OUT, TimeUnit.MILLISECONDS)
            } catch (e: Exception) {
                DebugLog.e(TAG, "condition.await $e")
                false
            }
            if (!handled) {
                requestManager.clearRequests()
                syncState.set(CloudSyncState.IDLE)
                handleRequestException("", 1000001)
            }
            // Runs whether or not the wait succeeded; its own checks of errorCode and inEditState
            // decide whether to start requests, report, or stop.
            startSyncData()
        }
    }

    /**
     * Drops from the cloud list every file whose id matches a pending-delete record. Entries with
     * a null id are kept, since the set holds only non-null strings. Example: pending ids {a} and
     * cloud ids [a, b] give [b]. A null syncFiles gives null.
     */
    internal fun removeDelNoSyncFiles(
        delNoSyncFiles: List<PriviVexDeletedFileInfo>,
        syncFiles: List<FileInfo?>?
    ): List<FileInfo?>? {
        val deleteFileIdSet = HashSet<String>()
        delNoSyncFiles.forEach { file ->
            file.webFileId?.let { deleteFileIdSet.add(it) }
        }
        return syncFiles?.filter { file -> !deleteFileIdSet.contains(file?.id) }
    }

    /**
     * Picks unfinished remote entries to delete on the server. This happens only when
     * requestManager holds no requests, and only for entries with both an id and an sdkGroupId
     * whose group still has local records or deleted-record entries. The map serves as an id set;
     * every value is an empty string.
     */
    internal fun getUploadErrorFiles(noFinishFiles: List<FileInfo?>?): HashMap<String, String> {
        val errorFileMap = HashMap<String, String>()
        if (requestManager.getSize() == 0 && !noFinishFiles.isNullOrEmpty()) {
            noFinishFiles.forEach { file ->
                val fileId = file?.id
                if (fileId != null && file?.sdkGroupId != null) {
                    val groupId = file.sdkGroupId ?: return@forEach
                    val groupItems = FileInfoDbHelper.getGroupItemsCount(groupId)
                    if (groupItems > 0) {
                        errorFileMap[fileId] = ""
                    } else {
                        val deletedGroupItemsCount =
                            FileInfoDbHelper.getDeletedGroupItemsCount(file.sdkGroupId)
                        if (deletedGroupItemsCount > 0) {
                            errorFileMap[fileId] = ""
                        }
                    }
                }
            }
        }
        return errorFileMap
    }

    /**
     * Keys each remote file by sdkFileId, falling back to id, so checkLocalSyncFiles can match it
     * against a local record's localFileId. On duplicate keys the later entry wins; null entries
     * and entries with neither field are skipped.
     */
    internal fun getCloudFileMap(fileList: List<FileInfo?>?): HashMap<String, FileInfo> {
        val cloudFileIdMap = HashMap<String, FileInfo>()
        fileList?.forEach { cloudFile ->
            val sdkFileId = cloudFile?.sdkFileId ?: cloudFile?.id
            if (cloudFile != null && sdkFileId != null) {
                cloudFileIdMap[sdkFileId] = cloudFile
            }
        }
        return cloudFileIdMap
    }

    /**
     * Records whose local file is gone are dropped first, then the remaining prepared records are
     * linked to their remote copies.
     */
    internal fun checkSyncFiles(fileList: List<FileInfo?>?) {
        checkDbSyncFileInfo()
        checkLocalSyncFiles(fileList)
    }

    /**
     * Resets records from getCompletedFileInfos against the finished remote ids. A record whose
     * webFileId the server lists gets status 0. Every other record, including one with a null
     * webFileId, gets status 4 and loses its webFileId. Each record is saved individually.
     */
    internal fun checkUploadingFiles(fileList: List<FileInfo?>?) {
        val processingIdSet = HashSet<String>()
        fileList?.forEach { file ->
            if (file?.id != null) {
                processingIdSet.add(file.id)
            }
        }
        val uploadingFiles = FileInfoDbHelper.getCompletedFileInfos()
        uploadingFiles.forEach { file ->
            when {
                file.webFileId != null && processingIdSet.contains(file.webFileId) -> {
                    file.status = 0
                }

                else -> {
                    file.status = 4
                    file.webFileId = null
                }
            }
            FileInfoDbHelper.saveFileInfo(file)
        }
    }

    /**
     * Records from getInitializedFiles whose webFileId is missing from the cloud id set are marked
     * status 7. Their local folder and DB record are removed, and they are returned so the caller
     * can refresh the UI. A null webFileId never matches, so such records are removed too.
     * Example: cloud ids {a} and local ids a, b remove b.
     */
    internal fun deleteLocalFileSyncWithServer(cloudFileList: List<FileInfo?>?): List<PriviVexFileInfo> {
        val syncedFiles = FileInfoDbHelper.getInitializedFiles()
        val deleteFiles = ArrayList<PriviVexFileInfo>()
        val cloudFileIdSet = HashSet<String>()
        cloudFileList?.forEach { cloudFileInfo ->
            if (cloudFileInfo != null) {
                cloudFileInfo.id?.let { cloudFileIdSet.add(it) }
            }
        }
        syncedFiles.forEach { syncFile ->
            if (!cloudFileIdSet.contains(syncFile.webFileId)) {
                syncFile.status = 7
                deleteFiles.add(syncFile)
                deletePriviVexFile(syncFile)
            }
        }
        DebugLog.d(
            TAG,
            "deleteLocalFileSyncWithServer syncedFiles ${syncedFiles.size} cloudFileList ${cloudFileList?.size}"
        )
        return deleteFiles
    }

    internal fun deletePriviVexFile(priviVexFileInfo: PriviVexFileInfo) {
        deleteLocalFile(priviVexFileInfo)
        FileInfoDbHelper.deleteFileAndRecord(priviVexFileInfo, 2)
    }

    /**
     * Deletes the whole parent directory of localPath, not just the file; a null localPath deletes
     * nothing.
     */
    internal fun deleteLocalFile(priviVexFileInfo: PriviVexFileInfo) {
        val filePath = priviVexFileInfo.localPath
        filePath?.let { deleteFiles(File(it).parentFile) }
    }

    /**
     * For prepared records not yet linked to the server, finds a remote copy whose sdkFileId (or
     * id) equals the record's localFileId. It stores the remote id and status 0 so the file is not
     * queued for upload. Skipped when the remote list is null or empty; matches are written in one
     * batch update.
     */
    internal fun checkLocalSyncFiles(fileList: List<FileInfo?>?) {
        if (!fileList.isNullOrEmpty()) {
            val noSyncedFileList = FileInfoDbHelper.getPreparedFileInfos()
            val updateFileList = ArrayList<PriviVexFileInfo>()
            if (noSyncedFileList.isNotEmpty()) {
                val cloudFileIdMap = getCloudFileMap(fileList)
                noSyncedFileList.forEach { localFile ->
                    if (cloudFileIdMap.containsKey(localFile.localFileId)) {
                        val cloudFile = cloudFileIdMap[localFile.localFileId]
                        localFile.webFileId = cloudFile?.id
                        localFile.status = 0
                        updateFileList.add(localFile)
                    }
                }
                DebugLog.d(
                    TAG,
                    "checkLocalSyncFiles cloudFileIdMap ${cloudFileIdMap.size} " + "noSyncedFileList ${noSyncedFileList.size} updateFileList ${updateFileList.size}"
                )
            }
            if (updateFileList.isNotEmpty()) {
                AppDatabase.instance.getPriviVexFileInfoDao().updateFileInfoList(updateFileList)
            }
        }
    }

    /**
     * Removes initialized records whose localPath names a file that no longer exists, from both
     * the DAO and the media store. Records with a null localPath are kept. Returns the
     * localFileIds of the kept records.
     */
    internal fun checkDbSyncFileInfo(): HashSet<String> {
        val syncFileInfoList = FileInfoDbHelper.getInitializedFiles()
        val uniqueIdSet = HashSet<String>()

        syncFileInfoList.forEach { file ->
            file.localFileId?.let { uniqueIdSet.add(it) }
        }

        val syncFilePathSet = HashSet<String>()
        val noLocalFiles = ArrayList<PriviVexFileInfo>()
        syncFileInfoList.forEach { file ->
            val path = file.localPath
            val localFile = path?.let { File(it) }
            if (localFile != null && !localFile.exists()) {
                noLocalFiles.add(file)
            } else {
                file.localFileId?.let { syncFilePathSet.add(it) }
            }
        }
        if (noLocalFiles.isNotEmpty()) {
            AppDatabase.instance.getPriviVexFileInfoDao().deleteFileInfoList(noLocalFiles)
            PriviVexUtil.deleteMediaStoreData(noLocalFiles)
        }
        return syncFilePathSet
    }

    /**
     * Sends one DeleteFileRequest for the webFileIds of pending-delete records plus the ids in
     * errorFileMap. callback is invoked on every path here: at once when there is nothing to
     * delete, or from the request's finish or exception callback, so a failed delete still lets
     * the pass go on to uploads.
     */
    internal fun deleteRemoteFiles(
        errorFileMap: HashMap<String, String> = HashMap(),
        callback: () -> Unit = {}
    ): List<PriviVexDeletedFileInfo> {
        val deletedRemoteFiles = FileInfoDbHelper.getPendingDeletePathList()
        if (deletedRemoteFiles.isEmpty() && errorFileMap.isEmpty()) {
            DebugLog.d(TAG, "no deleted file need sync")
            callback()
            return deletedRemoteFiles
        }

        val delNoSyncFiles = ArrayList<PriviVexDeletedFileInfo>()
        val fileIdMap = HashMap<String, String>()
        // Records without a webFileId are left out of both the request and the returned list.
        deletedRemoteFiles.forEach { file ->
            file.webFileId?.let { fileId ->
                fileIdMap[fileId] = ""
                delNoSyncFiles.add(file)
            }
        }
        DebugLog.d(
            TAG,
            " deletedRemoteFiles delNoSyncFiles ${delNoSyncFiles.size} errorFileMap ${errorFileMap.size}"
        )
        if (fileIdMap.isNotEmpty() || errorFileMap.isNotEmpty()) {
            // Both sources are merged into a fresh map, so an id present in both is sent once.
            val deleteFiles = HashMap<String, String>(fileIdMap)
            deleteFiles.putAll(errorFileMap)
            DeleteFileRequest(
                accountCond.authToken,
                deleteFiles,
                object : DeleteFileRequest.FileDeleteCallback {
                    override fun onDeleteFinish() {
                        DebugLog.d(TAG, "deleteRemoteFiles finish ${fileIdMap.size}")
                        callback()
                    }

                    override fun onDeleteException(code: Int) {
                        DebugLog.e(TAG, "deleteRemoteFiles exception code $code")
                        callback()
                    }
                }
            ).startRequest()
        } else {
            callback()
        }
        return delNoSyncFiles
    }

    /**
     * Needs both the cache and storage folder paths; otherwise nothing is queued. Skips remote
     * files whose local record already has a mediaStoreUri and files already in requestManager. It
     * converts the rest by fileType and lets allocatedDownloadStorage choose which fit locally.
     * Returns the fileInfo of each queued request.
     */
    internal fun downloadCloudFiles(fileList: List<FileInfo?>): List<PriviVexFileInfo> {
        val allowDownLoadFiles = ArrayList<PriviVexFileInfo>()
        val mPriviVexFileManager = DragReceptionController.mPriviVexFileManager
        val cacheDir = mPriviVexFileManager.cacheFolderPath
        val saveDir = mPriviVexFileManager.storageFolderPath
        DebugLog.d(
            TAG,
            "downloadCloudFiles cacheDir ${cacheDir != null} saveDir ${saveDir != null}"
        )
        if (saveDir != null && cacheDir != null) {
            val needDownloadFiles = fileList.filterNotNull()
                .filter { file -> null == FileInfoDbHelper.getFileInfoByWebId(file.id)?.mediaStoreUri }
            DebugLog.d(
                TAG,
                "downloadCloudFiles needDownloadFiles ${needDownloadFiles.size}"
            )
            if (needDownloadFiles.isNotEmpty()) {
                val allowDownloadFiles = ArrayList<PriviVexFileInfo>()
                needDownloadFiles.forEach { file ->
                    val fileInfo = when (file.fileType?.toInt()) {
                        // fileType 1 goes to convertTextInfoEntry, 6 to convertLinkFileInfoEntry,
                        // and anything else, null included, to convertFileInfoEntry. A null
                        // conversion result is dropped.
                        1 -> CloudSyncUtil.convertTextInfoEntry(file)
                        6 -> CloudSyncUtil.convertLinkFileInfoEntry(file)
                        else -> CloudSyncUtil.convertFileInfoEntry(file)
                    }
                    fileInfo?.let { transferFileInfo ->
                        if (!requestManager.containsRequest(transferFileInfo.uuId)) {
                            allowDownloadFiles.add(transferFileInfo)
                        }
                    }
                }
                if (allowDownloadFiles.isNotEmpty()) {
                    val downloadFiles =
                        mPriviVexFileManager.allocatedDownloadStorage(allowDownloadFiles)
                    DebugLog.d(TAG, "downloadCloudFiles downloadFiles ${downloadFiles.size}")
                    // Example: 5 allowed and 3 allocated sets noDownloadCount to 2. removeAll then
                    // leaves only the 2 unallocated files so their sizes, with null counted as 0,
                    // can be logged.
                    if (downloadFiles.size < allowDownloadFiles.size) {
                        val noDownloadSize = allowDownloadFiles.size - downloadFiles.size
                        noDownloadCount.set(noDownloadSize)
                        allowDownloadFiles.removeAll(downloadFiles.toSet())
                        var downloadSize = 0L
                        allowDownloadFiles.forEach { file -> downloadSize += file.fileSize ?: 0L }
                        DebugLog.e(
                            TAG,
                            "local space is not enough. " + "download part files" +
                                    " ; no download size $noDownloadSize" +
                                    " no download size ${CloudSyncUtil.displaySize(downloadSize)}"
                        )
                    } else {
                        noDownloadCount.set(0)
                    }
                    // Building the request registers it in requestManager; startSyncData starts it
                    // later with the rest.
                    downloadFiles.forEach { file ->
                        val request = buildDownloadFileRequest(file, cacheDir, saveDir)
                        allowDownLoadFiles.add(request.fileInfo)
                        DebugLog.d(
                            TAG,
                            "download file to local : id ${file.webFileId}"
                        )
                    }
                } else {
                    DebugLog.w(TAG, "downloadCloudFiles there are not download files")
                }
            }
        }
        return allowDownLoadFiles
    }

    /**
     * Reads the migrate setting, then while it reads 0 sleeps 3 s and reads again, up to 20 times.
     * Any nonzero value ends the loop early, but only 1 counts as done. An interrupted sleep is
     * logged and still uses up one attempt.
     */
    internal fun waitMigratePrivateData(): Boolean {
        var completed =
            CalvoVoSettingsValueProxy.getMigratePrivateData(App.sContext)
        var count = 0
        while (completed == 0 && count < WAIT_MIGRATE_COUNT) {
            try {
                Thread.sleep(WAIT_MIGRATE_TIME)
            } catch (e: Exception) {
                DebugLog.e(TAG, "waitMigratePrivateData", e)
            }
            count++
            completed =
                CalvoVoSettingsValueProxy.getMigratePrivateData(App.sContext)
        }
        return completed == 1
    }

    /**
     * handleFetchFileList is waiting on condition, so every outcome must end in signalAll or the
     * wait runs to its timeout. A space query failure reports and signals here. uploadLocalFiles
     * returning false also signals here, and a true result leaves signalling to the group creation
     * callbacks.
     */
    internal fun handleUploadRequest() {
        TransmitSdkAgent.getInstance().querySpace(accountCond.authToken, object : SpaceCallback {
            override fun onFailure(code: Int) {
                runAsyncIfOnMain {
                    handleRequestException("", code)
                    runInLock("handleUploadRequest") { condition.signalAll() }
                }
            }

            override fun onSuccessful(remainSpace: Long) {
                DebugLog.d(
                    TAG,
                    "getRemainingSpace onSuccessful remainSpace ${CloudSyncUtil.displaySize(remainSpace)}"
                )
                runAsyncIfOnMain {
                    if (!uploadLocalFiles(remainSpace)) {
                        runInLock("handleUploadRequest") { condition.signalAll() }
                    }
                }
            }
        })
    }

    /**
     * A prepared record is skipped when its file is missing, when it is a fileType 1 file whose
     * trimmed text is empty, or when its uuId already has a request. Returns true only when group
     * uploads were started; the signal to the waiting fetch step then comes from uploadGroupFiles.
     */
    internal fun uploadLocalFiles(remainSpace: Long): Boolean {
        val noSyncedFileList = FileInfoDbHelper.getPreparedFileInfos()

        val uploadFileList = ArrayList(noSyncedFileList)

        if (uploadFileList.isNullOrEmpty()) {
            DebugLog.i(TAG, "no file need upload to server")
            return false
        }

        val fileList = ArrayList<PriviVexFileInfo>()
        uploadFileList.forEach { localFile ->
            val filePath = localFile.localPath
            val file = filePath?.let { File(it) }
            if (file != null && file.exists()) {
                if (localFile.fileType?.toInt() == 1
                    && CalvoVoFileUtil.getInstance()
                        .getTextFromFile(localFile.localPath).trim().isEmpty()) {
                    DebugLog.e(TAG, " text is empty.")
                } else {
                    if (!requestManager.containsRequest(localFile.uuId)) {
                        fileList.add(localFile)
                    } else {
                        DebugLog.w(TAG, " file ${localFile.fileContent} is  uploading.")
                    }
                }
            } else {
                DebugLog.e(TAG, "file ${localFile.fileName} is not exist")
            }
        }

        val allowUploadFiles = ArrayList<PriviVexFileInfo>()
        if (fileList.isNotEmpty()) {
            val groupFileList = getSortGroupFileList(fileList)
            DebugLog.d(
                TAG,
                "uploadLocalFiles upload group ${groupFileList.size}  remainSpace ${CloudSyncUtil.displaySize(
                    remainSpace
                )}"
            )

            val groupUploadList = getGroupUploadList(groupFileList, remainSpace, allowUploadFiles)

            // 记录空间不足未能上传的文件数，并通知等待中的同步流程
            val hasAllowUpload: () -> Unit = {
                val noUploadSize = fileList.size - allowUploadFiles.size
                noUploadCount.set(if (noUploadSize > 0) noUploadSize else 0)
                runInLock("uploadLocalFiles") { condition.signalAll() }
            }

            // Single-file uploads may already be queued even with no group uploads. Shortfall is
            // candidates minus queued: 6 candidates with 4 queued sets noUploadCount to 2, and it
            // never goes below 0.
            if (groupUploadList.isEmpty()) {
                hasAllowUpload()
                return false
            }  else {
                uploadGroupFiles(groupUploadList, allowUploadFiles,hasAllowUpload)
                return true
            }
        } else {
            DebugLog.i(TAG, "no file need upload to server")
            return false
        }
    }

    /**
     * Buckets files by groupUUId, putting null under "", and orders groups by their earliest
     * updateTime, with null as 0. It sorts each group's files by updateTime ascending and sets
     * groupTime to the first one. Example: group A at 30 and 10, group B at 20 → A comes first,
     * its files become [10, 30], and groupTime is 10.
     */
    internal fun getSortGroupFileList(fileList: ArrayList<PriviVexFileInfo>): List<GroupFileInfo> {
        val groupFileMap = HashMap<String, GroupFileInfo>()
        fileList.forEach { file ->
            val groupUUId = file.groupUUId ?: ""
            val group = groupFileMap[groupUUId]
            if (group == null) {
                val groupFileInfo = GroupFileInfo(groupUUId)
                groupFileInfo.fileList.add(file)
                groupFileMap[groupUUId] = groupFileInfo
            } else {
                group.fileList.add(file)
            }
        }
        val groupFileList = groupFileMap.values.toList()
            .sortedBy { group -> group.fileList.minOfOrNull { file -> file.updateTime ?: 0L } }
        val uploadGroupFileList = ArrayList(groupFileList)
        val emptyGroupFileList = ArrayList<GroupFileInfo>()

        uploadGroupFileList.forEach { group ->
            val sortFileList = group.fileList.toList().sortedBy { file -> file.updateTime }
            group.fileList = ArrayList(sortFileList)
            if (group.fileList.size > 0) {
                val time = group.fileList[0].updateTime ?: 0L
                group.groupTime = time
            } else {
                emptyGroupFileList.add(group)
            }
        }
        uploadGroupFileList.removeAll(emptyGroupFileList.toSet())
        return uploadGroupFileList
    }

    /**
     * Spends storageSpace over files in group order. A file that fits is queued at once when its
     * group has one file both here and in the database. Otherwise the group is recorded and the
     * file joins its uploadList. Example: space 100, A [30, 50], B [40] → A takes 80, and B brings
     * it to -20 and is left out.
     */
    internal fun getGroupUploadList(
        groupFileList: List<GroupFileInfo>,
        storageSpace: Long,
        allowUploadFiles: ArrayList<PriviVexFileInfo>
    ): ArrayList<GroupFileInfo> {
        var remainSpace = storageSpace
        val groupUploadMap = HashMap<String, GroupFileInfo>()
        groupFileList.forEach noStorage@{ group ->
            val dbGroupFiles = FileInfoDbHelper.getFileInfosByGroup(group.groupUUID)
            group.fileList.forEach { file ->
                remainSpace -= file.fileSize ?: 0L
                if (remainSpace >= 0) {
                    if (group.fileList.size == 1 && dbGroupFiles.size == 1) {
                        val uploadRequest = buildUploadFileRequest(file, null)
                        allowUploadFiles.add(uploadRequest.fileInfo)
                    } else {
                        if (groupUploadMap[group.groupUUID] == null) {
                            groupUploadMap[group.groupUUID] = group
                        }
                        groupUploadMap[group.groupUUID]?.uploadList?.add(file)
                    }
                } else {
                    // Leaves only the current group's lambda; the outer forEach moves on, but
                    // remainSpace stays negative, so no later file fits.
                    return@noStorage
                }
            }
        }

        val groupUploadList = ArrayList(groupUploadMap.values.toList())
        return groupUploadList
    }


    /**
     * First registers an upload request for every file in each group's uploadList, then asks the
     * SDK to create each group with its groupTime. When every group has succeeded, hasAllowUpload
     * records the shortfall and wakes the fetch step; any failure reports its code and wakes it at
     * once.
     */
    internal fun uploadGroupFiles(
        groupUploadList: ArrayList<GroupFileInfo>,
        allowUploadFiles: ArrayList<PriviVexFileInfo>,
        hasAllowUpload: () -> Unit
    ) {
        DebugLog.d(
            TAG,
            "uploadGroupFiles ${groupUploadList.size}"
        )
        // Vector methods are synchronized, so success callbacks can add to it and read its size
        // consistently from any thread.
        val createCompleteGroups = Vector<GroupFileInfo>()
        val uploadGroupList = Vector<GroupFileInfo>()
        groupUploadList.forEach { groupFileInfo ->
            groupFileInfo.uploadList.forEach { uploadFile ->
                val uploadRequest = buildUploadFileRequest(uploadFile, groupFileInfo)
                allowUploadFiles.add(uploadRequest.fileInfo)
            }
            uploadGroupList.add(groupFileInfo)
        }

        groupUploadList.forEach { uploadGroup ->
            val groupUUId = uploadGroup.groupUUID
            val groupTime = uploadGroup.groupTime
            // True only when the group's whole file list fits in this pass; stored on the group
            // object the requests were built with.
            uploadGroup.uploadAll.set(uploadGroup.fileList.size == uploadGroup.uploadList.size)
            DebugLog.d(
                TAG,
                "createGroup $groupUUId uploadTime $groupTime"
            )
            val createCallback = object : CreateGroupCallback {
                override fun onSuccessful() {
                    DebugLog.d(TAG, "createGroup $groupUUId success")
                    createCompleteGroups.add(uploadGroup)
                    // Fires hasAllowUpload on the success that brings the count up to the number
                    // of groups.
                    if (createCompleteGroups.size == uploadGroupList.size) {
                        hasAllowUpload()
                    }
                }

                override fun onFailure(code: Int) {
                    DebugLog.e(TAG, "createGroup $groupUUId failed code $code")
                    handleRequestException("", code)
                    runInLock("createGroup") { condition.signalAll() }
                }
            }
            TransmitSdkAgent.getInstance().createGroup(
                accountCond.authToken, groupUUId, createCallback, groupTime
            )
        }
    }

    /**
     * Registers an upload request keyed by the file's uuId; this method does not call
     * startRequest. A null group means the file is sent on its own. Completion and errors go to
     * the shared finish and exception handlers.
     */
    internal fun buildUploadFileRequest(
        priviVexFileInfo: PriviVexFileInfo,
        uploadGroupFileInfo: GroupFileInfo?
    ): UploadFileRequest {
        val request = UploadFileRequest(accountCond.authToken,
            priviVexFileInfo,
            uploadGroupFileInfo,
            object : UploadFileRequest.FileUploadCallback {
                override fun onUploadBegin(uniqueId: String) {}

                override fun onUploading(uniqueId: String, uploadSize: Int) {}

                override fun onUploadFinish(uniqueId: String) {
                    handleRequestFinish(uniqueId)
                }

                override fun onUploadException(uniqueId: String, errorCode: Int) {
                    handleRequestException(uniqueId, errorCode)
                }
            })
        requestManager.addRequest(priviVexFileInfo.uuId, request)
        return request
    }

    /**
     * Same pattern for downloads, keyed by the uuId of the request's fileInfo.
     */
    internal fun buildDownloadFileRequest(
        priviVexFileInfo: PriviVexFileInfo,
        saveDir: String,
        storageDir: String
    ): DownloadFileRequest {
        val downloadRequest = DownloadFileRequest(accountCond.authToken,
            priviVexFileInfo,
            saveDir,
            storageDir,
            object : DownloadFileRequest.FileDownloadCallback {
                override fun onDownloadBegin(uniqueId: String) {}

                override fun onDownloading(uniqueId: String, downloadSize: Int) {}

                override fun onDownloadFinish(uniqueId: String) {
                    handleRequestFinish(uniqueId)
                }

                override fun onDownloadException(uniqueId: String, errorCode: Int) {
                    handleRequestException(uniqueId, errorCode)
                }
            })
        requestManager.addRequest(downloadRequest.fileInfo.uuId, downloadRequest)
        return downloadRequest
    }

    /**
     * Stops the pass, then releases every condition in syncCondList, including the
     * SpecialModeCondition created in init.
     */
    override fun destroySync() {
        runAsyncIfOnMain {
            DebugLog.d(TAG, "destroySync")
            stopSync()
            syncCondList.forEach { condition -> condition.release() }
        }
    }

    /**
     * Failing conditions are shown without changing state. init = true also waits for data
     * migration and, if it does not complete, gives up and returns to IDLE. Counters are reset
     * only after the claim, so a deferred start leaves the running pass's counts alone.
     */
    override fun startSync(init: Boolean) {
        TransmitSdkAgent.getInstance().setLogEnabled(DebugLog.isDebuggable())
        DebugLog.d(TAG, "startSync ...")
        CloudSyncSwitchHelper.checkAccountInit {
            val syncData = checkCondition()
            if (syncData.syncCode != 103) {
                syncUpdater.updateUIState(syncData)
                return@checkAccountInit
            }
            // A sync is already running. syncOrder makes handleRequestFinish start another pass
            // when the current one completes. The pass is claimed in the same step as the check,
            // so that starts on two threads at once do not both fetch the list.
            if (!syncState.compareAndSet(CloudSyncState.IDLE, CloudSyncState.FETCH_LIST)) {
                syncOrder.set(true)
                return@checkAccountInit
            }
            if (init && !waitMigratePrivateData()) {
                DebugLog.e(TAG, "startSync migrate private data is not completed")
                syncState.set(CloudSyncState.IDLE)
                return@checkAccountInit
            }
            // Clears the -1 left by stopSync and any earlier error, so this pass reports its own
            // outcome.
            errorCode.set(0)
            noUploadCount.set(0)
            noDownloadCount.set(0)
            accountCond.checkAccessible(loginCallback)
        }
    }

    /**
     * Besides dropping requests, it sets errorCode to -1, so later exceptions are ignored by
     * handleRequestException and startSyncData abandons the pass. It also clears every
     * deferred-start and edit flag.
     */
    override fun stopSync() {
        runAsyncIfOnMain {
            DebugLog.d(TAG, "stopSync syncState ${syncState.get()} request size ${requestManager.getSize()}")
            requestManager.clearRequests()
            syncState.set(CloudSyncState.IDLE)
            errorCode.set(-1)
            syncOrder.set(false)
            syncUpdater.lastSyncDone.set(false)
            inEditState.set(false)
            needResumeExitEdit.set(false)
        }
    }

    /**
     * Sends pending remote deletions alone, without fetching the list or queuing uploads, once
     * conditions pass and the account is accessible. It also ends edit state, and failures are
     * only logged.
     */
    fun syncDelFiles(){
        inEditState.set(false)
        CloudSyncSwitchHelper.checkAccountInit {
            val syncData = checkCondition()
            if (syncData.syncCode != 103) {
                DebugLog.e(TAG, "syncDelFiles check condition is not all available. return")
                return@checkAccountInit
            }
            accountCond.checkAccessible(object : AccountCondition.LoginCallBack {
                override fun onLoginSuccess() {
                    deleteRemoteFiles()
                }

                override fun onLoginFailed(errorCode: Int) {
                    DebugLog.e(TAG, "syncDelFiles account is not accessible.")
                }
            })
        }
    }

    /**
     * uniqueId is empty when no single request is involved. It cancels any deferred restart, then
     * returns early if the pass was stopped (errorCode < 0) or paused for edit. Otherwise it
     * records the code and dispatches: token errors end the pass, storage errors count a
     * shortfall, and other errors drop the request and report once none are left.
     */
    internal fun handleRequestException(uniqueId: String, code: Int) {
        DebugLog.e(
            TAG,
            "handleRequestException syncState ${syncState.get()} errorCode ${errorCode.get()} " +
                    "inEditState ${inEditState.get()} requestSize ${requestManager.getSize()} " +
                    "uniqueId $uniqueId code $code "
        )
        syncOrder.set(false)
        syncUpdater.lastSyncDone.set(false)
        if (errorCode.get() < 0 || inEditState.get()) {
            syncState.set(CloudSyncState.IDLE)
            return
        }

        // 10014 不记为同步错误，错误码置 0
        if (code != 10014) {
            errorCode.set(code)
        } else {
            errorCode.set(0)
        }

        when {
            ErrorUtil.isTokenError(code) -> handleTokenError()
            ErrorUtil.isStorageError(code) -> handleStorageError(uniqueId)
            else -> {
                requestManager.removeRequest(uniqueId)
                // Other requests may still be running; the error is shown only when the last one
                // is gone, and only if ErrorUtil maps the code to a nonzero state.
                if (requestManager.getSize() == 0) {
                    syncState.set(CloudSyncState.IDLE)
                    val errorState = ErrorUtil.errorCodeMap(code);
                    if (errorState != 0) {
                        val syncData = buildSyncErrorData(errorState)
                        syncUpdater.updateUIState(syncData)
                    }
                }
            }
        }
        StatisticsHelper.onPriviVexCloudSyncResult(code)
    }

    /**
     * Records result 1, then logs used space as CLOUD_FILES_MAX_SIZE (2147483648 bytes) minus the
     * reported remainder; 1.5 GB remaining logs 0.5 GB used. The query does not affect sync state.
     */
    internal fun statisticsCloudSyncFinish(){
        StatisticsHelper.onPriviVexCloudSyncResult(1)
        TransmitSdkAgent.getInstance().querySpace(
            accountCond.authToken,
            object : SpaceCallback {
                override fun onFailure(code: Int) {
                    DebugLog.e(TAG, "statisticsCloudSyncFinish query space failed code $code")
                }

                override fun onSuccessful(remainSpace: Long) {
                    DebugLog.d(
                        TAG,
                        "statisticsCloudSyncFinish used space ${CloudSyncUtil.displaySize(CLOUD_FILES_MAX_SIZE - remainSpace)}"
                    )
                }
            }
        )
    }

    /**
     * Gives syncDoneCallback to requestManager.finishRequest. Whenever it runs, it picks the end
     * report in this order: a recorded errorCode, a storage shortfall, a deferred restart, then
     * SyncData(103, 0). A deferred restart sets lastSyncDone so the new pass can still report
     * completion if it finds nothing to do.
     */
    internal fun handleRequestFinish(uniqueId: String) {
        DebugLog.d(
            TAG,
            "handleRequestFinish uniqueId $uniqueId isStorageLimit ${hasStorageError()} " +
                    "requestSize ${requestManager.getSize()} errorCode ${errorCode.get()} startOrder $syncOrder"
        )
        val syncDoneCallback: () -> Unit = {
            syncState.set(CloudSyncState.IDLE)
            if (errorCode.get() != 0) {
                val errorState = ErrorUtil.errorCodeMap(errorCode.get())
                val syncData = buildSyncErrorData(errorState)
                syncUpdater.updateUIState(syncData)

                statisticsCloudSyncFinish()

                DebugLog.w(TAG, "handleRequestFinish has sync error.")
            } else {
                if (hasStorageError()) {
                    val errorData = buildStorageErrorData()
                    syncUpdater.updateUIState(errorData)
                    statisticsCloudSyncFinish()
                    DebugLog.w(TAG, "handleRequestFinish has sync storage error.")
                } else {
                    if (syncOrder.get()) {
                        DebugLog.w(TAG, "handleRequestFinish sync again.")
                        syncOrder.set(false)
                        syncUpdater.lastSyncDone.set(true)
                        startSync()
                    } else {
                        syncUpdater.lastSyncDone.set(false)
                        val syncData = SyncData(103, 0)
                        syncUpdater.updateUIState(syncData)
                        statisticsCloudSyncFinish()
                        DebugLog.w(TAG, "handleRequestFinish sync done!")
                    }
                }
            }
        }
        requestManager.finishRequest(uniqueId, syncDoneCallback)
    }


    /**
     * Drops every request, invalidates the account token and shows the same pair as an unavailable
     * account.
     */
    internal fun handleTokenError() {
        DebugLog.e(TAG, "handleTokenError token is wrong.")
        requestManager.clearRequests()
        syncState.set(CloudSyncState.IDLE)
        accountCond.invalidToken()
        val syncData = SyncData(104, 1003)
        syncUpdater.updateUIState(syncData)
    }

    /**
     * Counts the failed request as an upload or download shortfall by its type. When it was the
     * last request, the pass ends with the storage SyncData carrying both counts. A uniqueId with
     * no matching request changes no counter.
     */
    internal fun handleStorageError(uniqueId: String) {
        DebugLog.d(TAG, "handleStorageError")
        val request = requestManager.removeRequest(uniqueId)
        if (request is UploadFileRequest) {
            noUploadCount.incrementAndGet()
        }
        if (request is DownloadFileRequest) {
            noDownloadCount.incrementAndGet()
        }
        val requestSize = requestManager.getSize()
        if (requestSize == 0) {
            syncState.set(CloudSyncState.IDLE)
            val syncData = buildStorageErrorData()
            syncUpdater.updateUIState(syncData)
        }
    }

    internal fun hasStorageError(): Boolean =
        noUploadCount.get() > 0 || noDownloadCount.get() > 0

    /**
     * Carries both shortfall counts so the UI can show how many uploads and downloads were left
     * out.
     */
    internal fun buildStorageErrorData(): SyncData {
        val syncData = SyncData(104, 1004)
        syncData.noUploadSize = noUploadCount.get()
        syncData.noDownloadSize = noDownloadCount.get()
        return syncData
    }

    /**
     * Also passes the two values from requestManager.getSyncFiles; code defaults to 104, and the
     * setting handler passes 106.
     */
    internal fun buildSyncErrorData(
        errorState: Int,
        code: Int = 104
    ): SyncData {
        val syncFiles = requestManager.getSyncFiles()
        return SyncData(code, errorState, syncFiles.first, syncFiles.second)
    }

    /**
     * On a disconnect, or a drop to cellular-only while the setting excludes cellular, it shows
     * the matching checkCondition pair (1001 or 1002) if requests were queued. It then stops with
     * pauseSync(true), which does not enter edit state.
     */
    internal fun handleNetworkStateChange(
        oldState: NetworkCondition.NetworkState,
        newState: NetworkCondition.NetworkState
    ) {
        DebugLog.d(
            TAG,
            "handleNetworkStateChange oldState=$oldState newState=$newState " +
                    "settingState ${settingCond.settingState}"
        )
        if (newState == NetworkCondition.NetworkState.DISCONNECT) {
            if (requestManager.getSize() != 0) {
                val syncData = buildSyncErrorData(1001)
                syncUpdater.updateUIState(syncData)
            }
            pauseSync(true)
        }

        if (oldState == NetworkCondition.NetworkState.CONNECT &&
            newState == NetworkCondition.NetworkState.CONNECT_ONLY_CELLULAR &&
            settingCond.settingState == SettingCondition.CloudSettingState.ENABLE_EXCEPT_CELLULAR
        ) {
            if (requestManager.getSize() != 0) {
                val syncData = buildSyncErrorData(1002)
                syncUpdater.updateUIState(syncData)
            }
            pauseSync(true)
        }

        // Resuming goes through resumeSync(true), which reruns startSync with its condition
        // checks. It happens on DISCONNECT to CONNECT under either enabled setting, or on
        // CONNECT_ONLY_CELLULAR to CONNECT under ENABLE_EXCEPT_CELLULAR.
        val openNetSync = oldState == NetworkCondition.NetworkState.DISCONNECT &&
                newState == NetworkCondition.NetworkState.CONNECT &&
                settingCond.settingState == SettingCondition.CloudSettingState.ENABLE_ALLOW_CELLULAR
        val dataSaverSync = oldState == NetworkCondition.NetworkState.DISCONNECT &&
                newState == NetworkCondition.NetworkState.CONNECT &&
                settingCond.settingState == SettingCondition.CloudSettingState.ENABLE_EXCEPT_CELLULAR
        val limitData2Sync =
            oldState == NetworkCondition.NetworkState.CONNECT_ONLY_CELLULAR &&
                    newState == NetworkCondition.NetworkState.CONNECT &&
                    settingCond.settingState == SettingCondition.CloudSettingState.ENABLE_EXCEPT_CELLULAR
        if (openNetSync || dataSaverSync || limitData2Sync) {
            resumeSync(true)
        }
    }

    /**
     * Enabling from DISABLE starts a pass, and switching to DISABLE tears everything down and
     * shows (106, 3001), the pair checkCondition returns when the setting is off. Choosing
     * ENABLE_EXCEPT_CELLULAR while only cellular is available pauses just as the network handler
     * does.
     */
    internal fun handleCloudSettingStateChange(
        oldState: SettingCondition.CloudSettingState,
        newState: SettingCondition.CloudSettingState
    ) {
        DebugLog.d(
            TAG,
            "handleCloudSettingStateChange oldState=$oldState newState=$newState " +
                    "networkState ${networkCond.networkState}"
        )
        if (oldState == SettingCondition.CloudSettingState.DISABLE &&
            (newState == SettingCondition.CloudSettingState.ENABLE_EXCEPT_CELLULAR ||
                    newState == SettingCondition.CloudSettingState.ENABLE_ALLOW_CELLULAR)
        ) {
            startSync()
        }

        if (newState == SettingCondition.CloudSettingState.DISABLE) {
            destroySync()
            val syncData = buildSyncErrorData(
                3001,
                106
            )
            syncUpdater.updateUIState(syncData)
        }

        if (networkCond.networkState == NetworkCondition.NetworkState.CONNECT_ONLY_CELLULAR &&
            newState == SettingCondition.CloudSettingState.ENABLE_EXCEPT_CELLULAR
        ) {
            if (requestManager.getSize() != 0) {
                val syncData = buildSyncErrorData(1002)
                syncUpdater.updateUIState(syncData)
            }
            pauseSync(true)
        }
    }

    /**
     * Checks in a fixed order and returns the first failure: setting off (106, 3001), no network
     * (104, 1001), no account (104, 1003), cellular excluded on cellular-only (104, 1002).
     * startSync and syncDelFiles proceed only on (103, 0).
     */
    internal fun checkCondition(): SyncData {
        if (!settingCond.checkAvailable()) {
            DebugLog.e(TAG, "cloud sync function is not opened.")
            return SyncData(106, 3001)
        }

        if (!networkCond.checkAvailable()) {
            DebugLog.e(TAG, "network is disable.")
            return SyncData(104, 1001)
        }

        if (!accountCond.checkAvailable()) {
            DebugLog.e(TAG, "account is not login.")
            return SyncData(104, 1003)
        }

        if (networkCond.networkState == NetworkCondition.NetworkState.CONNECT_ONLY_CELLULAR
            && settingCond.settingState == SettingCondition.CloudSettingState.ENABLE_EXCEPT_CELLULAR
        ) {
            DebugLog.e(TAG, "cellular network disallow sync.")
            return SyncData(104, 1002)
        }
        return SyncData(103, 0)
    }

    /**
     * Always unlocks in finally, even if runnable throws. The lock is reentrant, so a nested
     * runInLock on a thread that already holds it does not deadlock.
     */
    internal fun runInLock(msg: String, runnable: () -> Unit) {
        DebugLog.d(TAG, "$msg runInLock try lock")
        lock.lock()
        DebugLog.d(TAG, "$msg runInLock get lock")
        try {
            runnable()
        } finally {
            lock.unlock()
            DebugLog.d(TAG, "$msg runInLock unlock")
        }
    }

    /**
     * With an error or edit state it abandons the pass and clears queued work. With queued
     * requests it reports (102, 0), enters SYNC_DATA and starts them all. With nothing queued it
     * returns to IDLE and reports the storage shortfall, or (103, 0) after a deferred restart, or
     * (101, 0).
     */
    internal fun startSyncData() {
        DebugLog.w(
            TAG,
            "startSyncData syncState ${syncState.get()} syncOrder $syncOrder " +
                    "requestSize ${requestManager.getSize()} isStorageLimit ${hasStorageError()} " +
                    "errorCode ${errorCode.get()} inEditState ${inEditState.get()}"
        )
        if (errorCode.get() != 0 || inEditState.get()) {
            DebugLog.d(TAG, "startSyncData : sync has error or in edit state,return")
            syncState.set(CloudSyncState.IDLE)
            requestManager.clearRequests()
            syncOrder.set(false)
            syncUpdater.lastSyncDone.set(false)
        } else if (requestManager.getSize() > 0) {
            DebugLog.d(TAG, "startSyncData : start real sync...")
            val syncData = SyncData(102, 0)
            syncUpdater.updateUIState(syncData)
            syncUpdater.lastSyncDone.set(false)
            syncState.set(CloudSyncState.SYNC_DATA)
            requestManager.startRequests()
        } else {
            syncState.set(CloudSyncState.IDLE)
            if (hasStorageError()) {
                DebugLog.d(TAG, "startSyncData : sync has storage error, return")
                val syncData = buildStorageErrorData()
                syncUpdater.updateUIState(syncData)
            } else {
                DebugLog.d(
                    TAG,
                    "startSyncData : do not need sync. lastSyncDone ${syncUpdater.lastSyncDone.get()}"
                )
                // True only when handleRequestFinish launched this pass as a deferred restart; it
                // is cleared here so completion is reported once.
                val syncDone = syncUpdater.lastSyncDone
                if (syncDone.get()) {
                    syncDone.set(false)
                    val syncData = SyncData(103, 0)
                    syncUpdater.updateUIState(syncData)
                } else {
                    val syncData = SyncData(101, 0)
                    syncUpdater.updateUIState(syncData)
                }
            }
        }
    }
}
