/*
 * A manual resume only leaves the edit state, while an automatic resume restarts sync after an
 * automatic pause that stopped work.
 */
package com.oplus.smartsidebar.panelview.privivex.cloudsync

import com.coloros.calvovo.utils.DebugLog

/**
 * 恢复上云
 * [CloudSyncManager.resumeSync]
 */
internal class ResumeSyncAction(private val autoResume: Boolean, private val manager: CloudSyncManager) :
    () -> Unit {
    override fun invoke() {
        DebugLog.d(
            "CloudSyncManager",
            "resumeSync $autoResume errorCode ${manager.errorCode.get()} needResumeExitEdit ${manager.needResumeExitEdit.get()}"
        )
        if (!autoResume) {
            manager.inEditState.set(false)
        }
        // Example: an auto pause during an upload sets errorCode to -2, so a later auto resume
        // with no edit open calls startSync; after a manual pause, inEditState stays true and
        // blocks this.
        if (autoResume && manager.errorCode.get() == -2 && !manager.inEditState.get()) {
            manager.startSync()
        }
    }
}
