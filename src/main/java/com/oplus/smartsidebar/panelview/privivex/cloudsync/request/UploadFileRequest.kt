/*
 * Uploads one stored entry (a file, a text snippet or a link) through TransmitSdkAgent and reports
 * the outcome to a FileUploadCallback. The constructor picks the upload kind, and for files it
 * builds an UploadTask ahead of time; startRequest and resumeRequest then dispatch to the matching
 * start method. SDK callbacks hop to runInBackground, where a successful upload is written to the
 * database by syncToDb before the request is marked COMPLETE. A shared GroupFileInfo tracks the
 * entries of a batch, and the request that completes the last pending entry closes the group with
 * finishGroup. All calls observe and change one atomic RequestState, so pause, resume, start and
 * terminate each act only from particular states.
 */
package com.oplus.smartsidebar.panelview.privivex.cloudsync.request

import andes.oplus.transmitFileKit.TransmitSdkAgent
import andes.oplus.transmitFileKit.pojo.LinkInfo
import andes.oplus.transmitFileKit.task.UploadTask
import callback.FinishGroupCallback
import callback.UploadCallback
import callback.UploadResultCallback
import com.coloros.calvovo.utils.DebugLog
import com.google.gson.Gson
import com.oplus.smartsidebar.panelview.privivex.cloudsync.bean.GroupFileInfo
import com.oplus.smartsidebar.panelview.privivex.cloudsync.operation.IFileRequest
import com.oplus.smartsidebar.panelview.privivex.cloudsync.operation.RequestState
import com.oplus.smartsidebar.panelview.privivex.filetransfer.TransferContentInfo
import com.oplus.smartsidebar.permanent.repository.database.PriviVexRepository
import com.oplus.smartsidebar.permanent.repository.database.privivex.PriviVexFileInfo
import com.oplus.smartsidebar.utils.CalvoVoFileUtil
import com.oplus.smartsidebar.utils.runAsyncIfOnMain
import com.oplus.smartsidebar.utils.runInBackground
import com.oplus.smartsidebar.utils.runSafely
import com.oplus.smartsidebar.utils.runSafelyWithCallback
import app.privivex.database.FileInfoDbHelper
import java.io.File
import java.util.concurrent.atomic.AtomicReference

/**
 * authToken is passed to every SDK call. A null groupFileInfo makes this a standalone upload with
 * no batch id and no group bookkeeping.
 */
class UploadFileRequest(
    private val authToken: String,
    val fileInfo: PriviVexFileInfo,
    val groupFileInfo: GroupFileInfo?,
    val callback: FileUploadCallback,
) : IFileRequest {
    /**
     * Read and written both from caller threads and from background SDK callbacks. For files it
     * moves IDLE to START_SYNC to SYNCING, then to COMPLETE, ERROR, FAILED or PAUSE.
     * terminateRequest returns it to IDLE.
     */
    override var requestState: AtomicReference<RequestState> = AtomicReference(RequestState.IDLE)

    /**
     * Non-null only for file uploads whose local file existed at construction. For text and link
     * uploads the ?. calls in pause, resume and terminate do nothing.
     */
    private var uploadTask: UploadTask? = null
    private val uploadType: Int

    init {
        // status 2 is the same value the upload callbacks re-apply while running; syncToDb
        // replaces it with 0 on success.
        fileInfo.status = 2
        // file type 6 is a link, 1 is text; anything else is uploaded as a file
        if (fileInfo.fileType == 6) {
            uploadType = UPLOAD_LINK
        } else if (fileInfo.fileType == 1) {
            uploadType = UPLOAD_TEXT
        } else {
            uploadType = UPLOAD_FILE
            // This runs inside the constructor. If the file is missing, the state becomes FAILED
            // and the callback fires before the caller holds the object, so a later startRequest
            // finds a non-IDLE state and starts nothing.
            buildFileUploadRequest(fileInfo, callback)
        }
    }

    private fun buildFileUploadRequest(fileInfo: PriviVexFileInfo, callback: FileUploadCallback) {
        // Two different ids go to the SDK: the batch's groupUUID as the batch number and the
        // entry's own groupUUId as the group id.
        val groupId = groupFileInfo?.groupUUID
        val file = fileInfo.localPath?.let { File(it) }

        // A null localPath and a path to a missing file are treated the same way.
        if (file == null || !file.exists()) {
            DebugLog.d(TAG, "file is not exit")
            requestState.set(RequestState.FAILED)
            callback.onUploadException(fileInfo.uuId, 1000001)
            return
        }

        // Building the task does not start it; execute is called only from startUploadFile.
        uploadTask = UploadTask.builder()
            .setFile(file).setToken(authToken)
            .setUploadTime(fileInfo.updateTime).setFileSize(fileInfo.fileSize)
            .setFileName(fileInfo.fileName).setBatchNum(groupId)
            .setGroupId(fileInfo.groupUUId).setSdkFileId(fileInfo.localFileId)
            .setCallback(object : UploadCallback {
                override fun onUploadBegin() {
                    runInBackground {
                        DebugLog.d(TAG, "onUploadBegin ${fileInfo.fileName} ")
                        requestState.set(RequestState.SYNCING)
                        fileInfo.status = 2
                        callback.onUploadBegin(fileInfo.uuId)
                    }
                }

                override fun onUploading(percent: Int) {
                    runInBackground {
                        showSyncProgress(TAG, "onUploading ${fileInfo.fileName}", percent)
                        requestState.set(RequestState.SYNCING)
                        fileInfo.status = 2
                        callback.onUploading(fileInfo.uuId, percent)
                    }
                }

                // An upload counts as finished only after the database save succeeds. A failed
                // save reports ERROR instead of FAILED, with code 1000001.
                override fun onUploadFinish(fileId: String?) {
                    runInBackground {
                        DebugLog.d(TAG, "onUploadFinish id=$fileId requestState ${requestState.get()}")
                        if (syncToDb(fileInfo, fileId)) {
                            requestState.set(RequestState.COMPLETE)
                            callback.onUploadFinish(fileInfo.uuId)
                            handleGroupFileUploadFinish()
                        } else {
                            requestState.set(RequestState.ERROR)
                            callback.onUploadException(fileInfo.uuId, 1000001)
                        }
                    }
                }

                override fun onUploadException(errorCode: Int) {
                    runInBackground {
                        DebugLog.e(TAG, "onUploadException ${fileInfo.fileName}  code=$errorCode")
                        requestState.set(RequestState.FAILED)
                        callback.onUploadException(fileInfo.uuId, errorCode)
                    }

                }

                // The remote id can arrive before onUploadFinish. It is saved early only when a
                // row with the same localFileId already exists. Otherwise an exception is
                // reported, but requestState is left as it is.
                override fun callbackId(fileId: String?) {
                    runInBackground {
                        DebugLog.d(TAG, "callbackId $fileId ")
                        fileInfo.status = 2
                        fileInfo.webFileId = fileId
                        val localFileInfo = FileInfoDbHelper.getFileInfoByLocalId(fileInfo.localFileId)
                        if (localFileInfo != null) {
                            FileInfoDbHelper.saveFileInfo(fileInfo)
                        } else {
                            DebugLog.e(TAG, "local fileInfo ${fileInfo.fileName} not exist")
                            callback.onUploadException(
                                this@UploadFileRequest.fileInfo.uuId,
                                1000001
                            )

                        }
                    }
                }
            }).build()
    }

    /**
     * Removes this entry from the batch's shared uploadList. finishGroup is called only if
     * uploadAll is set, the list is now empty and this request is COMPLETE. For example, in a
     * batch of three, the third successful completion brings the size from 1 to 0 and closes the
     * group. The result of finishGroup is only logged.
     */
    internal fun handleGroupFileUploadFinish() {
        groupFileInfo?.apply {
            uploadList.remove(fileInfo)
            DebugLog.d(TAG, "handleGroupFileUploadFinish ${uploadList.size} ${requestState.get()}")
            if (uploadAll.get() && uploadList.size == 0 && requestState.get() == RequestState.COMPLETE) {
                DebugLog.d(TAG, "finishGroup id $groupUUID")
                TransmitSdkAgent.getInstance().finishGroup(
                    authToken,
                    groupUUID,
                    object : FinishGroupCallback {
                        override fun onSuccessful(p0: Boolean) {
                            DebugLog.d(TAG, "finishGroup onSuccessful p0 $p0")
                        }

                        override fun onFailure(errorCode: Int) {
                            DebugLog.e(TAG, " finishGroup onFailure code $errorCode")
                        }
                    })
            }
        }
    }


    private fun startUpload() {
        DebugLog.d(TAG, "uploadFile uploadType $uploadType")
        when (uploadType) {
            UPLOAD_LINK -> {
                startUploadLink()
            }

            UPLOAD_TEXT -> {
                startUploadText()
            }

            else -> {
                startUploadFile()
            }
        }
    }

    /**
     * The state is set to START_SYNC before execute. SYNCING follows only once the task calls
     * onUploadBegin or onUploading.
     */
    private fun startUploadFile() {
        requestState.set(RequestState.START_SYNC)
        uploadTask?.let {
            it.execute()
        }
    }

    /**
     * linkSource holds JSON for a LinkInfo. A parse error, or any exception thrown synchronously
     * by uploadLink, is caught and reported as FAILED with code 1000001.
     */
    private fun startUploadLink() {
        if (fileInfo.linkType != null) {
            fileInfo.linkType = 1
        }
        val linkInfoStr = fileInfo.linkSource ?: ""
        DebugLog.d(TAG, "startUploadLink ...")
        try {
            val linkInfo = Gson().fromJson(linkInfoStr, LinkInfo::class.java)
            val uploadCallback = object : UploadResultCallback {
                override fun onSuccessful(id: String?) {
                    runInBackground {
                        DebugLog.d(TAG, "upload success id= $id")
                        if (syncToDb(fileInfo, id)) {
                            requestState.set(RequestState.COMPLETE)
                            callback.onUploadFinish(fileInfo.uuId)
                            handleGroupFileUploadFinish()
                        } else {
                            requestState.set(RequestState.ERROR)
                            callback.onUploadException(fileInfo.uuId, 1000001)
                        }
                    }

                }

                override fun onFailure(errorCode: Int) {
                    runInBackground {
                        DebugLog.e(TAG, "Upload text onException code= $errorCode")
                        requestState.set(RequestState.FAILED)
                        callback.onUploadException(fileInfo.uuId, errorCode)
                    }
                }

            }

            val groupId = groupFileInfo?.groupUUID
            val updateTime = fileInfo.updateTime
            val sdkFileId = fileInfo.localFileId
            // Link uploads never move on to SYNCING, so pauseRequest leaves them untouched and
            // they stay in START_SYNC until the result callback arrives.
            requestState.set(RequestState.START_SYNC)
            TransmitSdkAgent.getInstance().uploadLink(
                authToken,
                linkInfo,
                uploadCallback,
                groupId,
                fileInfo.groupUUId,
                sdkFileId,
                updateTime
            )
        } catch (e: Exception) {
            DebugLog.e(TAG, "uploadLink $e")
            requestState.set(RequestState.FAILED)
            callback.onUploadException(fileInfo.uuId, 1000001)
        }
    }


    /**
     * The whole body runs inside runAsyncIfOnMain, so failures caught here reach the callback from
     * that block and not directly from the caller.
     */
    private fun startUploadText() {
         runAsyncIfOnMain {
            val content = fileInfo.fileContent
             val fileName = fileInfo.fileName
             val updateTime = fileInfo.updateTime
             try {
                // fileContent is JSON for a TransferContentInfo. When isAll is true, its content
                // is uploaded as is; otherwise the text is read from the file at localPath. For
                // example, isAll false with a null localPath gives null text, which fails below
                // without any SDK call.
                val transferContentInfo = Gson().fromJson(content, TransferContentInfo::class.java)
                val text =
                    if (transferContentInfo.isAll) transferContentInfo.content else fileInfo.localPath?.let {
                        CalvoVoFileUtil.getInstance()
                            .getTextFromFile(it)
                    }
                 DebugLog.d(TAG, "fileName ${fileName != null} content ${text != null} ")
                // Both the text and the file name are required; a missing one reports FAILED with
                // code 1000001.
                if (text != null && fileName != null) {
                    val uploadCallback = object : UploadResultCallback {
                        override fun onSuccessful(fileId: String?) {
                            DebugLog.d(TAG, "upload text success id = $fileId")
                            runInBackground {
                                if (syncToDb(fileInfo, fileId)) {
                                    requestState.set(RequestState.COMPLETE)
                                    callback.onUploadFinish(fileInfo.uuId)
                                    handleGroupFileUploadFinish()
                                } else {
                                    requestState.set(RequestState.ERROR)
                                    callback.onUploadException(
                                        fileInfo.uuId,
                                        1000001
                                    )
                                }
                            }
                        }

                        override fun onFailure(errorCode: Int) {
                            DebugLog.e(TAG, "upload text onFailure code = $errorCode")
                            runInBackground {
                                requestState.set(RequestState.FAILED)
                                callback.onUploadException(fileInfo.uuId, errorCode)
                            }
                        }
                    }
                    // Despite its name, this is the batch's groupUUID, which plays the same
                    // batch-number role as in the file and link paths.
                    val groupFileId = groupFileInfo?.groupUUID
                    val sdkFileId = fileInfo.localFileId
                    requestState.set(RequestState.START_SYNC)
                    TransmitSdkAgent.getInstance().uploadText(
                        authToken,
                        fileName,
                        text,
                        uploadCallback,
                        groupFileId,
                         fileInfo.groupUUId,
                        sdkFileId,
                        updateTime
                    )
                } else {
                    requestState.set(RequestState.FAILED)
                    callback.onUploadException(fileInfo.uuId, 1000001)
                }
            } catch (e: Exception) {
                DebugLog.e(TAG, "startUploadText $e")
                requestState.set(RequestState.FAILED)
                callback.onUploadException(fileInfo.uuId, 1000001)
            }
        }
    }

    /**
     * Sets the status and webFileId on the passed object, then saves it to the repository. The
     * result reports whether the save succeeded.
     */
    internal fun syncToDb(fileInfo: PriviVexFileInfo, fileId: String?): Boolean {
        DebugLog.d(TAG, "upload done. syncToDb...")
        fileInfo.status = 0
        fileInfo.webFileId = fileId
        if (PriviVexRepository.saveFileInfo(fileInfo)) return true
        return false
    }

    /**
     * Acts only while SYNCING, which only file-upload callbacks set. It sets status 5, pauses the
     * task and moves to PAUSE. Any exception inside the block turns into FAILED plus an exception
     * callback.
     */
    override fun pauseRequest() {
        DebugLog.d(TAG, "pauseRequest requestState $requestState")
        runSafelyWithCallback({
            if (requestState.get() == RequestState.SYNCING) {
                fileInfo.status = 5
                uploadTask?.pause()
                requestState.set(RequestState.PAUSE)
            }
        }, {
            requestState.set(RequestState.FAILED)
            callback.onUploadException(fileInfo.uuId, 1000001)
        })
    }

    /**
     * An IDLE request of any kind starts fresh. A PAUSE state is resumed only for file uploads.
     * After resume, the state stays PAUSE until the next onUploadBegin or onUploading callback
     * sets SYNCING.
     */
    override fun resumeRequest() {
        DebugLog.d(TAG, "resumeRequest uploadType $uploadType requestState $requestState")
        if (uploadType == UPLOAD_LINK) {
            if (requestState.get() == RequestState.IDLE) {
                startUploadLink()
            }
        }
        if (uploadType == UPLOAD_TEXT) {
            if (requestState.get() == RequestState.IDLE) {
                startUploadText()
            }
        }
        if (uploadType == UPLOAD_FILE) {
            // The IDLE branch sets START_SYNC, so the PAUSE check below cannot also fire in the
            // same call.
            if (requestState.get() == RequestState.IDLE) {
                startUploadFile()
            }
            if (requestState.get() == RequestState.PAUSE) {

                runSafelyWithCallback({
                    uploadTask?.resume()
                }, {
                    requestState.set(RequestState.FAILED)
                    callback.onUploadException(fileInfo.uuId, 1000001)
                })
            }
        }
    }

    /**
     * Only IDLE and PAUSE lead anywhere; COMPLETE, ERROR, FAILED and in-flight states are ignored.
     * Retrying a failed request therefore needs terminateRequest first to return it to IDLE.
     */
    override fun startRequest() {
        DebugLog.d(TAG, "startRequest requestState $requestState")
        if (requestState.get() == RequestState.IDLE) {
            startUpload()
        }
        if (requestState.get() == RequestState.PAUSE) {
            resumeRequest()
        }
    }

    /**
     * Errors from abort are swallowed by runSafely. The batch state is reset and the request goes
     * back to IDLE. A later file upload reuses the same uploadTask instead of building a new one.
     */
    override fun terminateRequest() {
        runSafely {
            uploadTask?.abort()
        }
        groupFileInfo?.apply {
            reset()
        }
        requestState.set(RequestState.IDLE)
    }

    /**
     * Every event is keyed by this entry's uuId. The events do not always arrive on the same
     * thread: most come from runInBackground, but the missing-file case fires from the
     * constructing thread.
     */
    interface FileUploadCallback {
        fun onUploadBegin(uuid: String)
        fun onUploading(uuid: String, percent: Int)
        fun onUploadFinish(uuid: String)
        fun onUploadException(uuid: String, errorCode: Int)
    }

    companion object {
        private const val TAG = "UploadFileRequest"
        /**
         * These values only select a branch inside this class and are never passed to the SDK.
         */
        private const val UPLOAD_FILE = 1
        private const val UPLOAD_TEXT = 2
        private const val UPLOAD_LINK = 0

    }
}
