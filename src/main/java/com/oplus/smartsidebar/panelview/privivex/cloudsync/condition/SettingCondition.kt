/*
 * Combines the cloud-sync setting and the cellular-sync setting into one CloudSettingState and
 * reports whether sync is enabled at all. checkAvailable rereads both settings on every call.
 * setCloudSettingState lets other code push a new state and notify the CloudSettingCallback set by
 * registerCallback. The state stays DISABLE until one of those two methods runs.
 */
package com.oplus.smartsidebar.panelview.privivex.cloudsync.condition

import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.oplus.smartsidebar.panelview.privivex.cloudsync.operation.ISyncCondition
import com.oplus.smartsidebar.panelview.privivex.cloudsync.util.CloudSyncSwitchHelper

/**
 * 云同步设置条件
 */
class SettingCondition : ISyncCondition {

    companion object {
        const val TAG = "SettingCondition"
    }

    // current setting state
    var settingState: CloudSettingState =
        CloudSettingState.DISABLE

    /**
     * Null until registerCallback is called; until then, setCloudSettingState changes the state
     * without notifying anyone.
     */
    private var settingCallback: CloudSettingCallback? = null

    private fun initCloudSettingState() {
        // Each setting counts as on only when its stored value is 1, and that flag then passes
        // through CloudSyncSwitchHelper.
        val localSetting = CloudSyncSwitchHelper.checkCloudSync(
            CalvoVoSettingsValueProxy.getOverlayPriviVexSync(
                App.sContext
            ) == 1
        )
        val cellularSetting = CloudSyncSwitchHelper.checkAllowCellularSync(
            CalvoVoSettingsValueProxy.getOverlayCloudSyncByCellularConnect(
                App.sContext
            ) == 1
        )
        // The cellular setting matters only when sync is on. For example, sync 1 with cellular 0
        // gives ENABLE_EXCEPT_CELLULAR, while sync 0 gives DISABLE whatever the cellular value is.
        settingState = when {
            localSetting && cellularSetting -> CloudSettingState.ENABLE_ALLOW_CELLULAR
            localSetting && !cellularSetting -> CloudSettingState.ENABLE_EXCEPT_CELLULAR
            else -> {
                CloudSettingState.DISABLE
            }
        }
    }

    override fun checkAvailable(): Boolean {
        initCloudSettingState()
        DebugLog.d(TAG, "checkAvailable settingState $settingState")
        return settingState != CloudSettingState.DISABLE
    }

    override fun registerCallback(callback: ISyncCondition.ConditionCallback) {
        // The cast requires the callback to implement CloudSettingCallback; a later call replaces
        // the earlier receiver.
        this.settingCallback = callback as CloudSettingCallback
    }

    override fun release() {
        // nothing to do
    }


    /**
     * 云同步状态回调由外部调用
     */
    fun setCloudSettingState(newState: CloudSettingState) {
        // The callback runs before the field is written, so it gets the old state first, and
        // reading settingState inside it still returns the old value. It also fires when the new
        // state equals the old one.
        settingCallback?.onSettingStateChanged(settingState, newState)
        this.settingState = newState
    }

    enum class CloudSettingState {
        // disable
        DISABLE,

        // enable except cellular
        ENABLE_EXCEPT_CELLULAR,

        // enable and allow cellular
        ENABLE_ALLOW_CELLULAR
    }

    interface CloudSettingCallback : ISyncCondition.ConditionCallback {
        fun onSettingStateChanged(oldState: CloudSettingState, newState: CloudSettingState)
    }

}
