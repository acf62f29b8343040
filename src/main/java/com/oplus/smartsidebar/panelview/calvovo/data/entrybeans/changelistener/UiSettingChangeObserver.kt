/*
 * Keeps the sidebar panel and the cloud-sync setting state in step with system settings through
 * eight settings observers. On a change, each handler reads one value through
 * CalvoVoSettingsValueProxy using App.sContext, and most treat only the value 1 as on. The result
 * goes one of two ways. Some handlers pass it to the live panel through
 * ViewDataHandlerImpl.mPanelMainView?.mPanel, and the safe calls skip this when no panel exists.
 * Others set a SettingCondition.CloudSettingState on DragReceptionController.cloudSyncManager.
 * register and unRegister take the observers in the same order and should be called as a pair with
 * the same context.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.changelistener

import android.content.Context

import com.coloros.common.App
import com.coloros.calvovo.observers.BlurObserver
import com.coloros.calvovo.observers.ConciseAppLabelObserver
import com.coloros.calvovo.observers.CalvoVoColumnStyleObserver
import com.coloros.calvovo.observers.CalvoVoToggleObserver
import com.coloros.calvovo.observers.RecentAppObserver
import com.coloros.calvovo.observers.PriviVexConnectObserver
import com.coloros.calvovo.observers.PriviVexSwitchObserver
import com.coloros.calvovo.observers.PriviVexSyncObserver
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoFeatureOption
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl
import com.oplus.smartsidebar.panelview.privivex.DragReceptionController
import com.oplus.smartsidebar.panelview.privivex.cloudsync.condition.SettingCondition
import com.oplus.smartsidebar.panelview.privivex.cloudsync.util.CloudSyncSwitchHelper

/**
 * Holds no state of its own beyond the observer objects, so one instance's register and unRegister
 * must be matched for the callbacks to stop.
 */
class UiSettingChangeObserver {
    companion object {
        private const val TAG = "UiSettingChangeObserver"
    }

    /**
     * Only turns cloud sync off: any toggle value other than 1 forces DISABLE, while a value of 1
     * changes nothing here, so no enabled state is restored by this handler.
     */
    private val mCalvoVoToggleObserver = object : CalvoVoToggleObserver() {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            val togglePanelState = CalvoVoSettingsValueProxy.getToggleState(App.sContext)
            // For example, a stored value of 0, or of 2, gives false and takes the DISABLE path.
            val normalPanelState = (togglePanelState == 1)
            if (!normalPanelState) {
                DragReceptionController.cloudSyncManager.getSettingCondition().setCloudSettingState(
                    SettingCondition.CloudSettingState.DISABLE)
            }
            DebugLog.d(TAG, "mCalvoVoToggleObserver onChange $normalPanelState")
        }
    }
    private val mPanelColumnStyleObserver = object : CalvoVoColumnStyleObserver() {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            // Sends the dual-column flag straight to the panel; if no panel view exists yet, the
            // change is dropped by the safe calls rather than queued.
            val groupListState = CalvoVoSettingsValueProxy.isPanelDualColumnStyle(App.sContext)
            ViewDataHandlerImpl.mPanelMainView?.mPanel?.onPanelColumnStyleChanged(groupListState)
            DebugLog.d(TAG, "mPanelColumnStyleObserver onChange $groupListState")
        }
    }
    private val mPriviVexSwitchObserver = object : PriviVexSwitchObserver() {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            DebugLog.d(TAG, "mPriviVexSwitchObserver onChange")
            // A value of 1 means the entry is shown; any other value is treated as off.
            val state: Int = CalvoVoSettingsValueProxy.getOverlayPriviVexSwitch(App.sContext)
            val enterState = state == 1
            try {
                // Either a shielded feature option or an off switch lands in the DISABLE branch,
                // so cloud sync is disabled in both cases.
                if (!CalvoVoFeatureOption.IS_SHIELD_TRANSFER_DOCK && enterState) {
                    // The work inside runs in the checkAccountInit callback and only when the
                    // cloud switch is open. A logged-in account starts auto sync, while a
                    // logged-out account has the sync setting written back to 0.
                    CloudSyncSwitchHelper.checkAccountInit {
                        if (CloudSyncSwitchHelper.isCloudSwitchOpen()) {
                            if (CloudSyncSwitchHelper.isAccountLogin()) {
                                CloudSyncSwitchHelper.setAutoSync(TAG)
                            }else {
                                CalvoVoSettingsValueProxy.setOverlayPriviVexSync(App.sContext, 0)
                            }
                        }
                    }
                }else {
                    DragReceptionController.cloudSyncManager.getSettingCondition().setCloudSettingState(
                    SettingCondition.CloudSettingState.DISABLE)
                }
                // The panel is told the enter state whichever branch ran, but an exception thrown
                // earlier in the try skips this call.
                ViewDataHandlerImpl.mPanelMainView?.mPanel?.onShowPriviVexEnterStateChanged(enterState)
            } catch (e: Exception) {
                // Failures are only logged, so an error leaves the cloud state and the panel
                // unchanged.
                DebugLog.e(TAG, "mPriviVexSwitchObserver", e)
            }
        }
    }

    private val mPriviVexSyncObserver = object : PriviVexSyncObserver() {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            DebugLog.d(TAG, "mPriviVexSyncObserver onChange")
            val syncState:Boolean = CalvoVoSettingsValueProxy.getOverlayPriviVexSync(App.sContext) == 1
            // Declared var because the callback below may replace it with the result of
            // checkAllowCellularSync.
            var syncByCellularState:Boolean = CalvoVoSettingsValueProxy.getOverlayCloudSyncByCellularConnect(App.sContext) == 1
            // Both flags are read before the callback, so the state applied inside reflects the
            // settings at the moment of the change.
            CloudSyncSwitchHelper.checkAccountInit {
                if (syncState) {
                    // The stored cellular preference can be overridden here. A stored 1 that this
                    // check rejects yields ENABLE_EXCEPT_CELLULAR.
                    syncByCellularState = CloudSyncSwitchHelper.checkAllowCellularSync(syncByCellularState)
                    if (syncByCellularState) {
                        DragReceptionController.cloudSyncManager.getSettingCondition().setCloudSettingState(
                    SettingCondition.CloudSettingState.ENABLE_ALLOW_CELLULAR)
                    } else {
                        DragReceptionController.cloudSyncManager.getSettingCondition().setCloudSettingState(
                    SettingCondition.CloudSettingState.ENABLE_EXCEPT_CELLULAR)
                    }
                    // The cloud state is set even when no account is logged in; only the auto-sync
                    // start depends on login.
                    if (CloudSyncSwitchHelper.isAccountLogin()) {
                        CloudSyncSwitchHelper.setAutoSync(TAG)
                    }
                }else {
                    DragReceptionController.cloudSyncManager.getSettingCondition().setCloudSettingState(
                    SettingCondition.CloudSettingState.DISABLE)
                }
            }
        }
    }

    /**
     * Unlike the sync observer, this does not wait for checkAccountInit or consult
     * checkAllowCellularSync. When sync is off it leaves the current state untouched instead of
     * disabling it.
     */
    private val mPriviVexCellularObserver = object : PriviVexConnectObserver() {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            DebugLog.d(TAG, "mPriviVexCellularObserver onChange")
            val syncState:Boolean = CalvoVoSettingsValueProxy.getOverlayPriviVexSync(App.sContext) == 1
            val syncByCellularState:Boolean = CalvoVoSettingsValueProxy.getOverlayCloudSyncByCellularConnect(App.sContext) == 1
            if (syncState) {
                if (syncByCellularState) {
                    DragReceptionController.cloudSyncManager.getSettingCondition().setCloudSettingState(
                    SettingCondition.CloudSettingState.ENABLE_ALLOW_CELLULAR)
                } else {
                    DragReceptionController.cloudSyncManager.getSettingCondition().setCloudSettingState(
                    SettingCondition.CloudSettingState.ENABLE_EXCEPT_CELLULAR)
                }
            }
        }
    }

    // 是否显示应用简洁名称（桌面备注）
    private val mConciseAppLabelObserver = object : ConciseAppLabelObserver() {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            DebugLog.d(TAG, "mConciseAppLabelObserver onChange")
            val state = CalvoVoSettingsValueProxy.getOverlayShowConcise(App.sContext)
            val showConciseLabel = state == 1
            // The flag is inverted: a stored 1, meaning concise labels, passes false to
            // onShowAppLabelStateChanged.
            ViewDataHandlerImpl.mPanelMainView?.mPanel?.onShowAppLabelStateChanged(!showConciseLabel)
        }
    }

    // 是否显示最近任务
    private val mRecentAppObserver = object : RecentAppObserver() {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            DebugLog.d(TAG, "mRecentAppObserver onChange")
            val state = CalvoVoSettingsValueProxy.getOverlayShowRecent(App.sContext)
            val showRecentList = state == 1
            // A stored 1 shows the recent list; any other value hides it.
            ViewDataHandlerImpl.mPanelMainView?.mPanel?.onShowRecentStateChanged(showRecentList)
        }
    }

    private val mBlurObserver = object : BlurObserver() {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            // Reads no setting itself; ViewDataHandlerImpl decides the new blur state.
            DebugLog.d(TAG, "mBlurObserver onChange")
            // 更新模糊状态
            ViewDataHandlerImpl.toUpdateBlurState()
        }
    }

    /**
     * Each observer is registered with the given context, but the handlers read App.sContext when
     * they fire.
     */
    fun register(context: Context) {
        mCalvoVoToggleObserver.register(context)
        mPanelColumnStyleObserver.register(context)
        mPriviVexSwitchObserver.register(context)
        mPriviVexSyncObserver.register(context)
        mPriviVexCellularObserver.register(context)
        mConciseAppLabelObserver.register(context)
        mRecentAppObserver.register(context)
        mBlurObserver.register(context)
    }

    /**
     * Mirrors register one for one, so an observer added there must also be removed here.
     */
    fun unRegister(context: Context) {
        mCalvoVoToggleObserver.unregister(context)
        mPanelColumnStyleObserver.unregister(context)
        mPriviVexSwitchObserver.unregister(context)
        mPriviVexSyncObserver.unregister(context)
        mPriviVexCellularObserver.unregister(context)
        mConciseAppLabelObserver.unregister(context)
        mRecentAppObserver.unregister(context)
        mBlurObserver.unregister(context)
    }
}
