package com.oplus.smartsidebar.panelview.privivex.cloudsync.operation

import com.coloros.calvovo.utils.DebugLog
import java.util.concurrent.atomic.AtomicReference

/**
 * One request to the transfer server, run and stopped by RequestManager.
 */
interface IFileRequest {

    var requestState: AtomicReference<RequestState>

    fun startRequest()

    fun pauseRequest()

    fun resumeRequest()

    fun terminateRequest()

    fun showSyncProgress(title: String, content: String, progress: Int) {
        DebugLog.d(title, "$content progress $progress")
    }
}
