/*
 * Tracks cloud-sync file requests, letting at most 50 run at once and parking the rest in a wait
 * map under the same unique id. addRequest places a request by the current running count.
 * finishRequest drops a finished request, then promotes and starts waiting ones. When nothing is
 * left running or waiting, it fires the done callback and reports the mix of file types, collected
 * in uploadList and downloadList, which are then cleared.
 */
package com.oplus.smartsidebar.panelview.privivex.cloudsync

import com.coloros.calvovo.utils.StatisticsHelper
import com.oplus.smartsidebar.panelview.filebag.controller.MimeTypeHelper
import com.oplus.smartsidebar.panelview.privivex.cloudsync.operation.IFileRequest
import com.oplus.smartsidebar.panelview.privivex.cloudsync.request.DownloadFileRequest
import com.oplus.smartsidebar.panelview.privivex.cloudsync.request.UploadFileRequest
import com.oplus.smartsidebar.utils.runSafely
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap

/**
 * Manager cloud sync request
 */
class RequestManager {

    companion object {
        const val TAG = "RequestManager"
        /**
         * Cap on entries in requestMap; addRequest and moveRequest keep the running count at or
         * below it.
         */
        private const val MAX_REQUEST_COUNT = 50
        private const val REQUEST_TYPE_UPLOAD = 0
        private const val REQUEST_TYPE_DOWNLOAD = 1
        /**
         * Codes sent to statistics: "1" and "2" pass the matching fileType through, and "4" means
         * the batch mixed types.
         */
        private const val REQUEST_TYPE_TEXT = "1"
        private const val REQUEST_TYPE_IMAGE = "2"
        private const val REQUEST_TYPE_AND = "4"
    }

    /**
     * Requests allowed to run, keyed by unique id; addRequest's duplicate check and moveRequest's
     * remove-then-put keep an id out of waitMap at the same time.
     */
    private val requestMap: ConcurrentHashMap<String, IFileRequest> = ConcurrentHashMap()
    /**
     * Requests over the cap, waiting for a free slot in requestMap.
     */
    private val waitMap: ConcurrentHashMap<String, IFileRequest> = ConcurrentHashMap()
    /**
     * Every upload added since the last report, running or waiting; filled by addRequest, pruned
     * by removeRequest and cleared by statisticSyncFiles.
     */
    private val uploadList: ArrayList<UploadFileRequest> = ArrayList()
    private val downloadList: ArrayList<DownloadFileRequest> = ArrayList()

    /**
     * 获取同步的文件类型
     * @param compareFileType 新增文件类型
     * @param requestType 上传/下载请求类型  0：上传，1：下载
     */
    private fun getFileTypeData(compareFileType: Int?, requestType: Int): String {
        // -1 marks an empty list (see statisticSyncFiles), so that direction reports "".
        if (compareFileType == -1) {
            return ""
        }
        var mFileTypeData = ""
        if (requestType == REQUEST_TYPE_UPLOAD) {
            // For types 1 and 2 the whole list must share the first item's fileType; e.g. [1, 1]
            // gives "1", while [1, 2] returns "4" at the first mismatch.
            if (compareFileType == 1 || compareFileType == 2) {
                uploadList.forEach {
                    if (compareFileType != it.fileInfo.fileType) {
                        return REQUEST_TYPE_AND
                    }
                }
            } else {
                // Other types compare file-name extensions against the first request's name, so
                // same extensions report that extension and any difference reports "4"; the list
                // is non-empty here because empty lists arrive as -1.
                mFileTypeData = uploadList[0].fileInfo.fileName.toString()
                val fileType = MimeTypeHelper.getExtension(mFileTypeData)
                uploadList.forEach {
                    if (fileType != MimeTypeHelper.getExtension(it.fileInfo.fileName)) {
                        return REQUEST_TYPE_AND
                    }
                }
            }
        } else {
            // Same rules as the upload branch, applied to downloadList.
            if (compareFileType == 1 || compareFileType == 2) {
                downloadList.forEach {
                    if (compareFileType != it.fileInfo.fileType) {
                        return REQUEST_TYPE_AND
                    }
                }
            } else {
                mFileTypeData = downloadList[0].fileInfo.fileName.toString()
                val fileType = MimeTypeHelper.getExtension(mFileTypeData)
                downloadList.forEach {
                    if (fileType != MimeTypeHelper.getExtension(it.fileInfo.fileName)) {
                        return REQUEST_TYPE_AND
                    }
                }
            }
        }

        // Reached only when no mismatch was found.
        return when (compareFileType) {
            1 -> REQUEST_TYPE_TEXT
            2 -> REQUEST_TYPE_IMAGE
            else -> MimeTypeHelper.getExtension(mFileTypeData).toString()
        }
    }

    /**
     * Move request from wait queue.
     *
     * @return need start request list.
     */
    private fun moveRequest(): ArrayList<IFileRequest> {
        val requestList: ArrayList<IFileRequest> = ArrayList<IFileRequest>()
        runSafely {
            if (waitMap.size <= 0) {
                return@runSafely
            }
            // Free slots; e.g. 47 running leaves 3, so at most 3 requests move.
            var needAddCount: Int = MAX_REQUEST_COUNT - requestMap.size
            if (needAddCount <= 0) {
                return@runSafely
            }
            // Iteration follows ConcurrentHashMap order, not the order requests were added; a null
            // from remove uses no slot.
            for (key: String in waitMap.keys) {
                val request: IFileRequest? = waitMap.remove(key)
                if (request != null) {
                    requestMap[key] = request
                    requestList.add(request)
                    needAddCount--
                }
                if (needAddCount <= 0) {
                    break
                }
            }
        }
        return requestList
    }

    private fun statisticSyncFiles() {
        // The first request's type is the reference; -1 tells getFileTypeData the list is empty.
        val uploadFileType = if (uploadList.size > 0) uploadList[0].fileInfo.fileType else -1
        val downloadFileType = if (downloadList.size > 0) downloadList[0].fileInfo.fileType else -1
        val uploadFileTypeData = getFileTypeData(uploadFileType, REQUEST_TYPE_UPLOAD)
        val downloadFileTypeData = getFileTypeData(downloadFileType, REQUEST_TYPE_DOWNLOAD)
        StatisticsHelper.onPriviVexCloudSyncFilesType(uploadFileTypeData, downloadFileTypeData)
        // Clearing starts a fresh batch for the next report.
        uploadList.clear()
        downloadList.clear()
    }

    /**
     *  Add request into manager.
     *
     * @param uniqueId request unique id , can't duplicate.
     * @param request request need manager.
     */
    fun addRequest(uniqueId: String, request: IFileRequest) {
        // Duplicate ids, running or waiting, are ignored and not added to the type lists.
        if (containsRequest(uniqueId)) {
            return
        }
        // Requests are only placed here, not started; startRequests or finishRequest start them.
        if (requestMap.size < MAX_REQUEST_COUNT) {
            requestMap[uniqueId] = request
        } else {
            waitMap[uniqueId] = request
        }
        if (request is UploadFileRequest) {
            uploadList.add(request)
        }
        if (request is DownloadFileRequest) {
            downloadList.add(request)
        }
    }

    /**
     * Clear all request.
     */
    fun clearRequests() {
        runSafely {
            // Only running requests are terminated; waiting ones are just dropped.
            requestMap.forEach { (_, value) ->
                value.terminateRequest()
            }
            requestMap.clear()
            waitMap.clear()
            uploadList.clear()
            downloadList.clear()
        }
    }

    /**
     * Whether the request is already added.
     *
     * @param uniqueId reqeust id.
     * @return true if the request is running or waiting.
     */
    fun containsRequest(uniqueId: String): Boolean {
        return requestMap.containsKey(uniqueId) || waitMap.containsKey(uniqueId)
    }

    /**
     * Finish request.
     *
     * @param uniqueId reqeust id.
     * @param syncDoneCallback sync done callback function.
     */
    fun finishRequest(uniqueId: String, syncDoneCallback: () -> Unit) {
        runSafely {
            requestMap.remove(uniqueId)
            val requestList: ArrayList<IFileRequest> = moveRequest()
            // Both being empty means nothing remains, since any waiting request would have filled
            // the freed slot; the callback runs before the report clears the lists.
            if (requestList.isEmpty() && requestMap.isEmpty()) {
                syncDoneCallback.invoke()
                statisticSyncFiles()
            } else {
                // Only newly promoted requests are started; ones already running are left alone.
                requestList.forEach {
                    it.startRequest()
                }
            }
        }
    }

    /**
     * Get size.
     *
     * @return request size.
     */
    fun getSize(): Int {
        return requestMap.size + waitMap.size
    }

    /**
     * Get sync count.
     *
     * @return first->upload count , second->download count
     */
    fun getSyncFiles(): Pair<Int, Int> {
        var uploadCount = 0
        var downloadCount = 0
        requestMap.values.forEach {
            if (it is UploadFileRequest) {
                uploadCount++
            }
            if (it is DownloadFileRequest) {
                downloadCount++
            }
        }
        waitMap.values.forEach {
            if (it is UploadFileRequest) {
                uploadCount++
            }
            if (it is DownloadFileRequest) {
                downloadCount++
            }
        }
        return Pair(uploadCount, downloadCount)
    }

    /**
     * Pause single request.
     *
     * @param uniqueId request id.
     */
    fun pauseRequest(uniqueId: String) {
        // Waiting requests are not in requestMap, so pausing one has no effect.
        requestMap[uniqueId]?.pauseRequest()
    }

    /**
     * Pause all request.
     */
    fun pauseRequests() {
        requestMap.values.forEach {
            it.pauseRequest()
        }
    }

    /**
     * Remove request.
     *
     * @param uniqueId reqeust id.
     */
    fun removeRequest(uniqueId: String): IFileRequest? {
        var request: IFileRequest? = null
        runSafely {
            request = requestMap.remove(uniqueId)
            // A running request is terminated, while a waiting one is only taken out of waitMap;
            // an unknown id returns null.
            if (request != null) {
                request!!.terminateRequest()
            } else {
                request = waitMap.remove(uniqueId)
            }
            val mRequest = request
            // Removing it from the report lists keeps a cancelled request out of the type
            // statistics.
            if (mRequest is UploadFileRequest) {
                uploadList.remove(mRequest)
            }
            if (mRequest is DownloadFileRequest) {
                downloadList.remove(mRequest)
            }
        }
        return request
    }

    /**
     * Resume all request.
     */
    fun resumeRequests() {
        // Promotion comes first so the loop also resumes newly admitted requests.
        moveRequest()
        requestMap.values.forEach {
            it.resumeRequest()
        }
    }

    /**
     * Start all request.
     */
    fun startRequests() {
        // Starts every request in requestMap after promotion, including ones started earlier.
        moveRequest()
        requestMap.values.forEach {
            it.startRequest()
        }
    }
}
