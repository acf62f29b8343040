/*
 * Pauses cloud sync, automatically or for a user edit, and records the reason that
 * ResumeSyncAction later checks.
 */
package com.oplus.smartsidebar.panelview.privivex.cloudsync

import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.privivex.cloudsync.operation.CloudSyncState

/**
 * 暂停上云
 * [CloudSyncManager.pauseSync]
 */
internal class PauseSyncAction(private val autoPause: Boolean, private val manager: CloudSyncManager) :
    () -> Unit {
    override fun invoke() {
        DebugLog.d(
            "CloudSyncManager",
            "pauseSync $autoPause errorCode ${manager.errorCode.get()} needResumeExitEdit ${manager.needResumeExitEdit.get()}"
        )
        // Only a manual pause sets the edit state, which blocks an automatic resume until a manual
        // resume clears it.
        if (!autoPause) {
            manager.inEditState.set(true)
        }
        // Counts as busy when the state is not IDLE or requests are still queued; pausing while
        // idle leaves errorCode and needResumeExitEdit unchanged.
        if (manager.syncState.get() != CloudSyncState.IDLE || manager.requestManager.getSize() > 0) {
            if (autoPause) {
                // ResumeSyncAction checks for -2, so only an automatic pause that stopped running
                // work can be resumed automatically.
                manager.errorCode.set(-2)
            } else {
                manager.needResumeExitEdit.set(true)
            }
            manager.syncState.set(CloudSyncState.IDLE)
            manager.requestManager.clearRequests()
        }
        manager.syncOrder.set(false)
        manager.syncUpdater.lastSyncDone.set(false)
    }
}
