/*
 * Holds the old and new network states captured at construction and passes them to
 * handleNetworkStateChange when invoked later.
 */
package com.oplus.smartsidebar.panelview.privivex.cloudsync

import com.oplus.smartsidebar.panelview.privivex.cloudsync.condition.NetworkCondition

/**
 * 网络状态变化处理
 * [CloudSyncManager.networkCallback]
 */
internal class NetworkStateChangeAction(
    private val manager: CloudSyncManager,
    private val oldState: NetworkCondition.NetworkState,
    private val newState: NetworkCondition.NetworkState
) :
    () -> Unit {
    override fun invoke() {
        manager.handleNetworkStateChange(oldState, newState)
    }
}
