/*
 * Holds six boolean panel options behind abstract getter and setter pairs; an implementing class
 * stores the values, and the default methods seed and update them. initSetting reads each option
 * once from CalvoVoSettingsValueProxy using App.sContext and pushes it through the setters. The
 * on...Changed callbacks then apply later changes one at a time. Each callback calls its setter
 * only when the new value differs from what the getter returns, so implementers see no repeated
 * writes. The getters must already work during initSetting, since its closing log reads three
 * options back through them.
 */
package com.oplus.smartsidebar.panelview.calvovo.mainpanel

import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoFeatureOption
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy

/**
 * Implementers supply the storage for the six flags; the default methods below only read and write
 * through these accessors.
 */
interface PanelSetting {

    /** 划出面板显示 / 常显 */
    fun isSlideOutByGesture(): Boolean

    /** 单列/双列样式 */
    fun isDualColumnStyle(): Boolean

    /** 显示最近应用 */
    fun isShowRecentAppData(): Boolean

    /** 显示最近文件入口 */
    fun isShowRecentFileEnter(): Boolean

    /** 显示中转站入口 */
    fun isShowPriviVexEnter(): Boolean

    /** 显示图标名称 */
    fun isShowAppLabel(): Boolean

    /** 划出面板显示 / 常显 */
    fun setSlideOutByGesture(value: Boolean)

    /** 单列/双列样式 */
    fun setDualColumnStyle(value: Boolean)

    /** 显示最近应用 */
    fun setShowRecentAppData(value: Boolean)

    /** 显示最近文件入口 */
    fun setShowRecentFileEnter(value: Boolean)

    /** 显示图标名称 */
    fun setShowAppLabel(value: Boolean)

    /** 显示中转站入口 */
    fun setShowPriviVexEnter(value: Boolean)

    companion object {
        private const val TAG = "PanelSetting"
    }

    fun initSetting() {
        DebugLog.d(TAG, "initSetting...")
        // The setting is stored as an integer flag, so any value other than 1, including 0, yields
        // false.
        val isShowRecentAppData =
            CalvoVoSettingsValueProxy.getOverlayShowRecent(App.sContext) == 1
        setShowRecentAppData(isShowRecentAppData)
        val conciseStyle =
            CalvoVoSettingsValueProxy.getOverlayShowConcise(App.sContext) == 1
        // The label is shown exactly when the concise overlay style is off; for example, a stored
        // concise value of 1 gives setShowAppLabel(false).
        setShowAppLabel(!conciseStyle)
        // The feature option overrides the setting: when IS_SHIELD_TRANSFER_DOCK is true, the
        // switch is never read and false is stored.
        val isShowPriviVexEnter =
            !CalvoVoFeatureOption.IS_SHIELD_TRANSFER_DOCK &&
                    CalvoVoSettingsValueProxy.getOverlayPriviVexSwitch(App.sContext) == 1
        setShowPriviVexEnter(isShowPriviVexEnter)
        // This uses the same gating as the transfer entry, with IS_SHIELD_FILE_BAG deciding
        // whether the file-bag setting is consulted.
        val isShowRecentFile =
            !CalvoVoFeatureOption.IS_SHIELD_FILE_BAG &&
                    CalvoVoSettingsValueProxy.getOverlayShowFileBag(App.sContext) == 1
        setShowRecentFileEnter(isShowRecentFile)
        val isOpenSlideGesture =
            CalvoVoSettingsValueProxy.isSystemUiSlideGestureEnable(App.sContext)
        setSlideOutByGesture(isOpenSlideGesture)
        val isPanelDualColumnStyle =
            CalvoVoSettingsValueProxy.isPanelDualColumnStyle(App.sContext)
        setDualColumnStyle(isPanelDualColumnStyle)
        DebugLog.d(
            TAG,
            "showRecent $isShowRecentAppData showLabel ${!conciseStyle} " +
                    "showPriviVexEnter ${isShowPriviVexEnter()} " +
                    " recentFileEnter $isShowRecentFile " +
                    "isFloatBarPermanent:${isSlideOutByGesture()} " +
                    "isDualColumnStyle:${isDualColumnStyle()}"
        )
    }


    fun onPanelColumnStyleChanged(value: Boolean) {
        DebugLog.d(TAG, "onPanelColumnStyleChanged $value, ${isDualColumnStyle()}")
        // Comparing against the current getter skips the setter when the value is unchanged; the
        // other callbacks follow the same pattern.
        if (value != isDualColumnStyle()) {
            setDualColumnStyle(value)
        }
    }

    fun onShowAppLabelStateChanged(value: Boolean) {
        DebugLog.d(TAG, "onShowAppLabelStateChanged $value, ${isShowAppLabel()}")
        if (value != isShowAppLabel()) {
            setShowAppLabel(value)
        }
    }

    fun onShowRecentFileEnterStateChanged(value: Boolean) {
        DebugLog.d(TAG, "onShowRecentFileEnterStateChanged $value, ${isShowRecentFileEnter()}")
        if (value != isShowRecentFileEnter()) {
            setShowRecentFileEnter(value)
        }
    }

    fun onShowRecentStateChanged(value: Boolean) {
        DebugLog.d(TAG, "onShowRecentStateChanged $value, ${isShowRecentAppData()}")
        if (value != isShowRecentAppData()) {
            setShowRecentAppData(value)
        }
    }

    fun onShowPriviVexEnterStateChanged(value: Boolean) {
        DebugLog.d(TAG, "onShowPriviVexEnterStateChanged $value, ${isShowPriviVexEnter()}")
        if (value != isShowPriviVexEnter()) {
            setShowPriviVexEnter(value)
        }
    }

    fun onSlideOutModeChanged(value: Boolean) {
        DebugLog.d(TAG, "onSlideOutModeChanged $value, ${isSlideOutByGesture()}")
        if (value != isSlideOutByGesture()) {
            setSlideOutByGesture(value)
        }
    }
}
