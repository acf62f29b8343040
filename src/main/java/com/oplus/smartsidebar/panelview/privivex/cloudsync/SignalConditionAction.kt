/*
 * Wakes every thread waiting on the manager's condition; GroupUploadFailureAction runs it inside
 * manager.runInLock.
 */
package com.oplus.smartsidebar.panelview.privivex.cloudsync

import com.coloros.calvovo.utils.DebugLog

internal class SignalConditionAction(private val manager: CloudSyncManager) : () -> Unit {
    override fun invoke() {
        manager.condition.signalAll()
        DebugLog.w("CloudSyncManager", "createGroup onFailure signalAll")
    }
}
