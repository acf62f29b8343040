package com.oplus.smartsidebar.panelview.privivex.cloudsync.request

import andes.oplus.transmitFileKit.TransmitSdkAgent
import app.privivex.database.FileInfoDbHelper
import callback.DeleteCallback
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.privivex.cloudsync.operation.IFileRequest
import com.oplus.smartsidebar.panelview.privivex.cloudsync.operation.RequestState
import com.oplus.smartsidebar.utils.runAsyncIfOnMain
import java.util.concurrent.atomic.AtomicReference

/**
 * Deletes files on the server by their cloud ids (the keys of deleteFiles).
 */
class DeleteFileRequest(
    val authToken: String,
    val deleteFiles: HashMap<String, String>,
    val callBack: DeleteCallback
) : IFileRequest {

    /**
     * FileDeleteCallback: the dock's deleted-file records the server did not report as failed are
     * marked done (status 2) before onDeleteFinish.
     */
    interface FileDeleteCallback {
        fun onDeleteFinish()

        fun onDeleteException(code: Int)
    }

    constructor(authToken: String, deleteFiles: HashMap<String, String>, callBack: FileDeleteCallback) :
        this(authToken, deleteFiles, object : DeleteCallback {
            override fun onSuccessful(successFileIds: List<String>, failFileIds: List<String>) {
                runAsyncIfOnMain {
                    for ((webId) in deleteFiles) {
                        if (webId in failFileIds) continue
                        FileInfoDbHelper.updateDeletedFileStatus(webId, 2)
                    }
                    callBack.onDeleteFinish()
                }
            }

            override fun onFailure(code: Int) {
                callBack.onDeleteException(code)
            }
        })

    override var requestState: AtomicReference<RequestState> = AtomicReference(RequestState.IDLE)

    override fun startRequest() {
        requestState.set(RequestState.SYNCING)
        TransmitSdkAgent.getInstance().deleteFile(authToken, deleteFiles, null, object : DeleteCallback {
            override fun onSuccessful(successFileIds: List<String>, failFileIds: List<String>) {
                DebugLog.d(TAG, "delete success ${successFileIds.size} failure ${failFileIds.size}")
                requestState.set(RequestState.COMPLETE)
                callBack.onSuccessful(successFileIds, failFileIds)
            }

            override fun onFailure(code: Int) {
                DebugLog.e(TAG, "delete failed code $code")
                requestState.set(RequestState.FAILED)
                callBack.onFailure(code)
            }
        })
    }

    override fun pauseRequest() {
    }

    override fun resumeRequest() {
    }

    override fun terminateRequest() {
    }

    companion object {
        private const val TAG = "DeleteFileRequest"
    }
}
