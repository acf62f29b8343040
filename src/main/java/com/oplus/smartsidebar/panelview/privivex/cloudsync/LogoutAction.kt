/*
 * On logout, clears the per-user sync settings by storing an empty user id and zero for both sync
 * flags, then tears down sync through destroySync.
 */
package com.oplus.smartsidebar.panelview.privivex.cloudsync

import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy

/**
 * 登出后处理
 * [CloudSyncManager.logoutCallback]
 */
internal class LogoutAction(private val manager: CloudSyncManager) : () -> Unit {
    override fun invoke() {
        DebugLog.w("CloudSyncManager", "onLogout")
        CalvoVoSettingsValueProxy.setCurrentUserSsoid(App.sContext, "")
        CalvoVoSettingsValueProxy.setOverlayPriviVexSync(App.sContext, 0)
        CalvoVoSettingsValueProxy.setTransmitAutoSyncSuccess(App.sContext, 0)
        // Runs last, so the settings are already cleared when the manager is torn down.
        manager.destroySync()
    }
}
