/*
 * Handles a failed login by discarding queued requests, setting the state back to IDLE, and
 * reporting the code with an empty message.
 */
package com.oplus.smartsidebar.panelview.privivex.cloudsync

import com.oplus.smartsidebar.panelview.privivex.cloudsync.operation.CloudSyncState

/**
 * 登录失败
 * [CloudSyncManager.loginCallback]
 */
internal class LoginFailedAction(private val manager: CloudSyncManager, private val code: Int) :
    () -> Unit {
    override fun invoke() {
        manager.run {
            requestManager.clearRequests()
            syncState.set(CloudSyncState.IDLE)
            handleRequestException("", code)
        }
    }
}
