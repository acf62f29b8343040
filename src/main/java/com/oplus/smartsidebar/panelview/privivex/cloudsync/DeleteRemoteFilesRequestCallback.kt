/*
 * Receives the result of a remote delete request and passes each outcome, wrapped as a failure or
 * success action, to runAsyncIfOnMain rather than handling it inside the callback.
 */
package com.oplus.smartsidebar.panelview.privivex.cloudsync

import callback.DeleteCallback
import com.oplus.smartsidebar.utils.runAsyncIfOnMain

/**
 * 删除云端文件请求回调
 * [CloudSyncManager.deleteRemoteFiles]
 */
class DeleteRemoteFilesRequestCallback(
    private val fileMap: HashMap<String, String>,
    private val deletedCallback: () -> Unit,
    private val manager: CloudSyncManager
) : DeleteCallback {
    override fun onFailure(code: Int) {
        runAsyncIfOnMain(DeleteRemoteFilesFailure(code, manager))
    }

    /**
     * Both lists go only to the success action, and fileMap and deletedCallback are passed on
     * unchanged.
     */
    override fun onSuccessful(successList: List<String>, failureList: List<String>) {
        runAsyncIfOnMain(
            DeleteRemoteFilesSuccess(
                successList,
                failureList,
                fileMap,
                deletedCallback
            )
        )
    }
}
