/*
 * Downloads one cloud-synced file record to local storage and reports its progress and outcome
 * through FileDownloadCallback, keyed by the record's uuId. The constructor picks a mode from
 * fileType. Link records have their linkSource text written into a file under the save directory.
 * All other records get a DownloadTask whose callbacks update requestState and forward each event.
 * requestState is shared by those background callbacks and the public control methods, and it
 * decides which action each control call takes. Success ends with the record written through
 * FileInfoDbHelper, and terminateRequest cleans up and returns the request to IDLE.
 */
package com.oplus.smartsidebar.panelview.privivex.cloudsync.request

import andes.oplus.transmitFileKit.task.DownloadTask
import app.privivex.database.FileInfoDbHelper
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.filebag.controller.MimeTypeHelper
import com.oplus.smartsidebar.panelview.privivex.DragReceptionController
import com.oplus.smartsidebar.panelview.privivex.cloudsync.operation.IFileRequest
import com.oplus.smartsidebar.panelview.privivex.cloudsync.operation.RequestState
import com.oplus.smartsidebar.panelview.privivex.cloudsync.util.CloudSyncUtil
import com.oplus.smartsidebar.panelview.privivex.util.PriviVexUtil
import com.oplus.smartsidebar.permanent.repository.database.privivex.PriviVexFileInfo
import com.oplus.smartsidebar.utils.runInBackground
import com.oplus.smartsidebar.utils.runSafely
import com.oplus.smartsidebar.utils.runSafelyWithCallback
import callback.DownloadCallback
import java.io.File
import java.io.FileOutputStream
import java.nio.charset.StandardCharsets
import java.util.concurrent.atomic.AtomicReference

/**
 * authToken and fileName go to the DownloadTask, cacheDir holds the downloaded bytes, and saveDir
 * is the target for written link files and for releaseCacheCapacity.
 */
class DownloadFileRequest(
    private val authToken: String,
    val fileInfo: PriviVexFileInfo,
    private val cacheDir: String,
    private val saveDir: String,
    private val callback: FileDownloadCallback,
) : IFileRequest {

    companion object {
        private const val TAG = "DownloadFileRequest"
        private const val DOWNLOAD_LINK = 0
        private const val DOWNLOAD_FILE = 1
    }

    /**
     * Starts IDLE. startRequest acts only from IDLE or PAUSE, and pauseRequest acts only from
     * SYNCING.
     */
    override var requestState = AtomicReference(RequestState.IDLE)

    private var downloadTask: DownloadTask? = null
    /**
     * Stays -1 only until init runs, which always replaces it with DOWNLOAD_LINK or DOWNLOAD_FILE.
     */
    private var downloadType = -1

    init {
        // File type 6 is a link: its source text is saved locally instead of downloaded
        when (fileInfo.fileType) {
            6 -> {
                downloadType = DOWNLOAD_LINK
            }
            else -> {
                downloadType = DOWNLOAD_FILE
                // Only file records build a task, so for links downloadTask stays null and every
                // downloadTask?. call does nothing.
                buildDownloadRequest()
            }
        }
    }

    private fun buildDownloadRequest() {
        val dir = CloudSyncUtil.makeCacheDir(fileInfo, cacheDir)
        val fileName = fileInfo.fileName
        DebugLog.d(TAG, "buildDownloadRequest start $dir fileName $fileName updateTime ${fileInfo.updateTime}")
        downloadTask = DownloadTask.builder()
            .setOcsUrl(fileInfo.ocsUrl)
            .setToken(authToken)
            .setFileName(fileName)
            .setSaveDirectory(dir)
            .setCallback(object : DownloadCallback {
                // Each task event is handled inside runInBackground, so state changes and outer
                // callbacks run through that helper rather than directly in the task's callback.
                override fun onDownloadBegin() {
                    runInBackground {
                        DebugLog.d(TAG, "onDownloadBegin fileName : ${fileInfo.fileName}")
                        requestState.set(RequestState.SYNCING)
                        callback.onDownloadBegin(fileInfo.uuId)
                    }
                }

                override fun onDownloading(progress: Int) {
                    runInBackground {
                        showSyncProgress(TAG, "onDownloading fileName : ${fileInfo.fileName}", progress)
                        requestState.set(RequestState.SYNCING)
                        callback.onDownloading(fileInfo.uuId, progress)
                    }
                }

                override fun onDownloadFinish() {
                    runInBackground {
                        DebugLog.d(TAG, "onDownloadFinish() info= ${fileInfo.fileName} ${fileInfo.fileType}")
                        // The three-argument releaseCacheCapacity returns a Boolean, and false
                        // later turns the finish into ERROR with code 1000001.
                        var result = DragReceptionController.mPriviVexFileManager
                            .releaseCacheCapacity(fileInfo, cacheDir, saveDir)
                        // Only types 1 and 3 get fileContent filled, from extractTextContent and
                        // extractVideoTime respectively. Every type gets a mimeType computed from
                        // fileName.
                        if (fileInfo.fileType == 1) {
                            fileInfo.fileContent = PriviVexUtil.extractTextContent(fileInfo)
                        }
                        if (fileInfo.fileType == 3) {
                            fileInfo.fileContent = PriviVexUtil.extractVideoTime(fileInfo)
                        }
                        fileInfo.mimeType = MimeTypeHelper.getMimeTypeFromPath(fileInfo.fileName)
                        // Success needs both the cache release and the database write. status is
                        // set to 0 before saveFileInfo stores the info.
                        result = if (result) {
                            fileInfo.status = 0
                            FileInfoDbHelper.saveFileInfo(fileInfo)
                        } else {
                            result
                        }
                        if (result) {
                            requestState.set(RequestState.COMPLETE)
                            callback.onDownloadFinish(fileInfo.uuId)
                        } else {
                            // ERROR marks a download that arrived but could not be stored. That
                            // differs from FAILED, which terminateRequest treats differently when
                            // deciding whether to release cache capacity.
                            requestState.set(RequestState.ERROR)
                            callback.onDownloadException(fileInfo.uuId, 1000001)
                        }
                    }
                }

                // The task's own error code is forwarded unchanged, and the state becomes FAILED,
                // not ERROR.
                override fun onDownloadException(code: Int) {
                    runInBackground {
                        DebugLog.e(TAG, "onDownloadException() code= $code")
                        requestState.set(RequestState.FAILED)
                        callback.onDownloadException(fileInfo.uuId, code)
                    }
                }
            })
            .build()
    }

    /**
     * If the task cannot be executed, the error branch sets FAILED and reports 1000001. Normal
     * progress arrives later through the task callbacks.
     */
    private fun downloadFile() {
        runSafelyWithCallback(runnable = {
            downloadTask?.execute()
        }, errorCallback = {
            requestState.set(RequestState.FAILED)
            callback.onDownloadException(fileInfo.uuId, 1000001)
        })
    }

    /**
     * Runs synchronously on the caller's thread and never enters SYNCING, so the state goes
     * straight from IDLE to COMPLETE or ERROR. status and mimeType are set first so the saved
     * record carries them. The one-argument releaseCacheCapacity runs whatever the write result,
     * and its return value is ignored.
     */
    private fun downloadLink() {
        DebugLog.d(TAG, "downloadLink...")
        fileInfo.status = 0
        fileInfo.mimeType = "text/plain"
        var isSuccess = saveLinkWithLink(fileInfo)
        DragReceptionController.mPriviVexFileManager.releaseCacheCapacity(fileInfo)
        isSuccess = if (isSuccess) {
            FileInfoDbHelper.saveFileInfo(fileInfo)
        } else {
            isSuccess
        }
        if (isSuccess) {
            requestState.set(RequestState.COMPLETE)
            callback.onDownloadFinish(fileInfo.uuId)
        } else {
            requestState.set(RequestState.ERROR)
            callback.onDownloadException(fileInfo.uuId, 10003)
        }
    }

    /**
     * Returns true only when the name and linkSource are non-null, the target stays inside the
     * save directory, and the write succeeds. On success it also fills fileSize and localPath. Any
     * exception is logged and yields false.
     */
    private fun saveLinkWithLink(info: PriviVexFileInfo): Boolean {
        val linkName = info.fileName
        val linkUrl = info.linkSource
        if (linkName != null && linkUrl != null) {
            var fos: FileOutputStream? = null
            try {
                val bytes = linkUrl.toByteArray(StandardCharsets.UTF_8)
                val saveDir = CloudSyncUtil.makeSaveDir(info, saveDir)

                val saveFile = File(saveDir, linkName)
                // With save dir /s, the name "../x.txt" resolves to /x.txt, whose ancestors never
                // equal /s, so it is rejected. The name "a/b.txt" passes, but fails in
                // createNewFile if /s/a does not exist.
                if (!isInsideDir(File(saveDir, "."), saveFile)) {
                    DebugLog.e(TAG, "saveLinkWithLink invalid name $linkName")
                    return false
                }
                if (!saveFile.exists()) {
                    saveFile.createNewFile()
                }
                fos = FileOutputStream(saveFile)
                fos.write(bytes, 0, bytes.size)

                // FileOutputStream writes straight to the file without buffering, so length()
                // already counts the bytes before close.
                info.fileSize = saveFile.length()
                info.localPath = saveFile.absolutePath
                return true
            } catch (e: Exception) {
                DebugLog.e(TAG, "saveLinkWithLink $e")
            } finally {
                fos?.close()
            }
        } else {
            DebugLog.e(TAG, "saveLinkWithLink $linkName $linkUrl")
        }
        return false
    }

    /**
     * Compares canonical paths, so ".." segments and symlinks are resolved first. Walks up from
     * the file's parent until it meets base or runs out of parents.
     */
    private fun isInsideDir(dir: File, file: File): Boolean {
        val base = dir.canonicalFile
        var parent = file.canonicalFile.parentFile
        while (parent != null) {
            if (parent == base) {
                return true
            }
            parent = parent.parentFile
        }
        return false
    }

    private fun startDownload() {
        DebugLog.d(TAG, "startDownload requestState $requestState downloadType $downloadType")
        if (downloadType == DOWNLOAD_LINK) {
            downloadLink()
        } else {
            downloadFile()
        }
    }

    /**
     * Pausing applies only to file downloads already in SYNCING. Link requests and other states
     * are left untouched. status is set to 6 before the task is paused.
     */
    override fun pauseRequest() {
        DebugLog.d(TAG, "pauseRequest requestState $requestState downloadType $downloadType")
        runSafelyWithCallback(runnable = {
            if (requestState.get() == RequestState.SYNCING && downloadType == DOWNLOAD_FILE) {
                fileInfo.status = 6
                downloadTask?.pause()
                requestState.set(RequestState.PAUSE)
            }
        }, errorCallback = {
            requestState.set(RequestState.FAILED)
            callback.onDownloadException(fileInfo.uuId, 1000001)
        })
    }

    /**
     * Link requests ignore resume. A file request in IDLE starts executing, one in PAUSE resumes
     * its task, and any other state does nothing.
     */
    override fun resumeRequest() {
        DebugLog.d(TAG, "resumeRequest requestState $requestState downloadType $downloadType")
        if (downloadType == DOWNLOAD_FILE) {
            if (requestState.get() == RequestState.IDLE) {
                downloadFile()
            } else if (requestState.get() == RequestState.PAUSE) {
                runSafelyWithCallback(runnable = {
                    downloadTask?.resume()
                }, errorCallback = {
                    requestState.set(RequestState.FAILED)
                    callback.onDownloadException(fileInfo.uuId, 1000001)
                })
            }
        }
    }

    override fun startRequest() {
        DebugLog.d(TAG, "startRequest requestState $requestState")
        if (requestState.get() == RequestState.IDLE) {
            startDownload()
        }
        // The state is read again after the first branch. A link request started here has already
        // reached COMPLETE or ERROR, so the resume branch does not fire.
        if (requestState.get() == RequestState.PAUSE) {
            resumeRequest()
        }
    }

    override fun terminateRequest() {
        // Abort failures are swallowed so that the cleanup below always runs.
        runSafely {
           downloadTask?.abort()
        }
        with(DragReceptionController.mPriviVexFileManager) {
            // Capacity is released unless the request ended COMPLETE or ERROR, so FAILED, PAUSE,
            // SYNCING and IDLE requests all release it.
            if (requestState.get() != RequestState.COMPLETE &&
                requestState.get() != RequestState.ERROR) {
                releaseCacheCapacity(fileInfo)
            }
            // The cache file is deleted from the manager's cacheFolderPath, not from the
            // constructor's cacheDir.
            CloudSyncUtil.deleteCacheFile(fileInfo, cacheFolderPath)
        }
        // Resetting to IDLE lets a later startRequest run the same request, and its existing task,
        // again.
        requestState.set(RequestState.IDLE)
    }

    /**
     * Every callback carries the record's uuId so that one listener can follow several requests.
     */
    interface FileDownloadCallback {
        fun onDownloadBegin(uuid: String)
        fun onDownloading(uuid: String, progress: Int)
        fun onDownloadException(uuid: String, errorCode: Int)
        fun onDownloadFinish(uuid: String)
    }

}
