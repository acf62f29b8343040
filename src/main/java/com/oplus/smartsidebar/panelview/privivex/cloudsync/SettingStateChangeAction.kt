/*
 * When invoked, forwards a cloud setting change to the manager's handler, with the old and new
 * states captured at construction.
 */
package com.oplus.smartsidebar.panelview.privivex.cloudsync

import com.oplus.smartsidebar.panelview.privivex.cloudsync.condition.SettingCondition

/**
 * 处理云同步设置状态变化
 */
internal class SettingStateChangeAction(
    private val manager: CloudSyncManager,
    private val oldState: SettingCondition.CloudSettingState,
    private val newState: SettingCondition.CloudSettingState
) : () -> Unit {
    override fun invoke() {
        manager.handleCloudSettingStateChange(oldState, newState)
    }
}
