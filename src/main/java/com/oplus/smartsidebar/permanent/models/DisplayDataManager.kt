/*
 * Holds the floating sidebar bar's display state in one singleton and drives a FloatBarMainView
 * window from it. That state covers permanent mode, side, vertical position, rotation, hover, and
 * the requested and global enable flags. Most public entry points update these fields, then post
 * view work to the main handler or forward a state change to the running UI process through
 * ResidentDataManager. onModeAndEnableChanged is the central reconciliation step: it creates or
 * tears down the bar view when the system UI slide gesture toggles, recomputes
 * isCurrentSideBarEnable, and persists it. initState loads saved settings into the fields, and
 * updateGlobalEnable feeds the global flag from the active CalvoVoSubjectManager.
 */
package com.oplus.smartsidebar.permanent.models

import android.view.View
import com.coloros.common.App
import com.coloros.calvovo.scene.subjects.CalvoVoSubjectManager
import com.coloros.calvovo.scene.subjects.GameSpaceSubject
import com.coloros.calvovo.utils.CommonUtils
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoFeatureOption
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.coloros.calvovo.utils.CalvoVoUtils
import com.oplus.smartsidebar.aidl.SingleStateType
import com.oplus.smartsidebar.panelview.calvovo.data.FloatBarPropertiesForWindow
import com.oplus.smartsidebar.permanent.floatbar.FloatBarMainView
import com.oplus.smartsidebar.utils.FloatBarUtil
import com.oplus.smartsidebar.utils.InputUtils
import com.oplus.smartsidebar.utils.ResourceUtil
import com.oplus.smartsidebar.utils.ThreadUtil
import com.oplus.smartsidebar.utils.WindowUtil
import com.oplus.smartsidebar.utils.postToMainHandler
import com.oplus.smartsidebar.utils.runInBackground
import com.oplus.smartsidebar.utils.runOnMainThread
import com.oplus.smartsidebar.utils.TipsStore
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

object DisplayDataManager {
    fun dismissExpandingPanel(tag: String) = toDismissExpandingPanel(tag)

    /**
     * The callback runs right after onModeAndEnableChanged returns, in the same main-thread block.
     * Passing enable=true still leaves the bar hidden when isGlobalSideBarEnable is false, because
     * the current flag is computed as enable && global.
     */
    fun playHintAnimWithGlobalStatueCheck(tag: String, afterAnimCallback: (() -> Unit)?) {
        runOnMainThread {
            DebugLog.d("DisplayDataManager", "playHintAnimWithGlobalStatueCheck $tag")
            onModeAndEnableChanged(true, isSystemUiGestureEnable, false, true, false)
            afterAnimCallback?.invoke()
        }
    }

    /**
     * Writes only the side bar state setting, unlike saveSideBarState, which also updates the
     * float bar visibility setting.
     */
    fun resetSideBarState() {
        DebugLog.d("DisplayDataManager", "saveFloatBarVisibility reset")
        CalvoVoSettingsValueProxy.setSideBarState(App.sContext, 0)
    }

    fun saveSideBarState(sidebarEnable: Boolean) {
        val result = if (sidebarEnable) 1 else 0
        DebugLog.d("DisplayDataManager", "saveFloatBarVisibility result:$result")
        CalvoVoSettingsValueProxy.setSideBarState(App.sContext, result)
        // The side bar state is written synchronously on the caller's thread, while the visibility
        // setting is written in the background, so the two settings can briefly disagree.
        runInBackground {
            CalvoVoSettingsValueProxy.setFloatBarVisibility(App.sContext, result)
        }
    }

    fun setRotationWindow(enabled: Boolean) {
        isRotationWindow = enabled
    }

    /**
     * Clears the jump flag first, so each jump is handled once. In a rotation window the tutorial
     * setting is set to -1 instead of showing the guide. Otherwise the "Gesture_Task_Id" token
     * debounces the guide: repeated calls within 20 ms leave one pending task.
     */
    fun updateGestureTutorial() {
        if (ResidentDataManager.isGestureGuideJumped()) {
            ResidentDataManager.setGestureGuideJumped(false)
            if (isRotationWindow) {
                CalvoVoSettingsValueProxy.setGestureTutorial(App.sContext, -1)
            } else {
                ThreadUtil.mIOHandler.removeCallbacksAndMessages("Gesture_Task_Id")
                ThreadUtil.mIOHandler.postDelayed(Runnable {
                    onGestureTutorialDelayed()
                }, "Gesture_Task_Id", 20L)
            }
        }
    }

    fun showPrivacyNoticeIfNeeded() {
        // The notice status is captured now, at call time, but isRotationWindow is read when the
        // delayed task runs.
        val privacyStatus = ResidentDataManager.isNoticeShown()
        DebugLog.d(
            "DisplayDataManager",
            "showPrivacyNoticeIfNeed  mIsRotationWindow $isRotationWindow mOnClickPrivacy $privacyStatus"
        )
        ThreadUtil.mIOHandler.removeCallbacksAndMessages("Privacy_Notice_Task_Id")
        ThreadUtil.mIOHandler.postDelayed(Runnable {
            runPrivacyNoticeCheck(privacyStatus)
        }, "Privacy_Notice_Task_Id", 20L)
    }

    fun toDismissExpandingPanel(tag: String) {
        DebugLog.w("DisplayDataManager", "toDismissExpandingPanel tag=$tag")
        ResidentDataManager
            .toNotifyRunningUiProcess(SingleStateType.PANEL_SHOW_STATE, false)
    }

    fun toDismissPanelForAppSwitch(tag: String) {
        val currentTime = System.currentTimeMillis()
        // App switches are ignored for 5 s after an auto-expansion, and a zero timestamp also
        // counts as recent. Example: expanding at t=1000 ms and switching at 3000 ms gives 2000 <
        // 5000, so the switch is skipped. A switch at 7000 ms proceeds with reset=true, which
        // clears isAutoExpanding.
        val shouldSkip = isAutoExpanding.get() &&
                (lastAutoExpandTime.get() == 0L || currentTime - lastAutoExpandTime.get() < 5000)

        if (shouldSkip) {
            DebugLog.d("DisplayDataManager", "toDismissPanelForAppSwitch return for autoExpand")
            return
        }
        scheduleFloatBarVisibilityUpdate(tag, true, 0L)
    }

    fun toHideFloatBarForSetting() {
        // Only raises the edit-mode flag and touches no view. Within this object, releaseFloatBar
        // is where the flag is cleared.
        isEditMode.set(true)
        DebugLog.d(
            "DisplayDataManager",
            "toHideFloatBarForSetting and isEditMode ${isEditMode.get()}"
        )
    }

    fun toHideFloatBarTemporarily(tag: String) {
        // When the slide gesture is on there is no bar view to hide. Passing enable=false makes
        // the current flag false and persists 0 if it was true.
        if (!isSystemUiGestureEnable) {
            runOnMainThread {
                DebugLog.d("DisplayDataManager", "toHideFloatBarTemporarily $tag")
                onModeAndEnableChanged(false, isSystemUiGestureEnable, false, false, false)
            }
        }
    }

    fun toReBuildAllUI(tag: String, needUpdateBarState: Boolean = false) {
        DebugLog.d("DisplayDataManager", "toReBuildAllUI tag=$tag needUpdateBarState=$needUpdateBarState")
        // Exceptions from scheduling or from the rebuild are logged, not thrown. A needed state
        // update is scheduled without reset.
        try {
            if (needUpdateBarState) {
                scheduleFloatBarVisibilityUpdate(tag, false, 0L)
            }
            ResidentDataManager.toReBuildRunningUiProcess()
        } catch (e: Exception) {
            DebugLog.e("DisplayDataManager", "toReBuildAllUI", e)
        }
    }

    fun scheduleFloatBarVisibilityUpdate(tag: String, reset: Boolean = false, delay: Long = 0L) {
        // The reset and dismissal run even when no CalvoVoSubjectManager instance exists. Only
        // the visibility refresh depends on it.
        if (reset) {
            isAutoExpanding.set(false)
            dismissExpandingPanel(tag)
        }
        if (CalvoVoSubjectManager.getActiveInstance() == null) {
            DebugLog.d(
                "DisplayDataManager",
                "toUpdateFloatBarVisibility failed; case CalvoVoSubjectManager is null"
            )
            return
        }
        // Cancels the previously scheduled refresh if it has not run yet, so among calls that land
        // before the handler runs, only the latest tag's refresh runs.
        pendingVisibilityTask?.let { ThreadUtil.mainHandler.removeCallbacks(it) }
        pendingVisibilityTask = Runnable { updateFloatBarVisibility(tag) }
        pendingVisibilityTask?.let {
            ThreadUtil.mainHandler.postDelayed(it, delay)
        }
    }

    fun toUpdateHoverMode(hover: Boolean) {
        if (hover == isHoverMode) {
            return
        }
        // The flag is set before the notification, so if notifying throws, the new value is kept
        // anyway.
        isHoverMode = hover
        try {
            DebugLog.d(
                "DisplayDataManager",
                "toUpdateHoverMode isLeft $isFloatBarLeft mIsHoverMode $hover"
            )
            ResidentDataManager
                .toNotifyRunningUiProcess(SingleStateType.HOVER_MODE_CHANGE, hover)
            postToMainHandler {
                floatBarView?.updateDynamicPosition()
            }
        } catch (e: Exception) {
            DebugLog.e("DisplayDataManager", "toUpdateHoverMode", e)
        }
    }

    fun toUpdateRotationOrSize(tag: String, needRebuild: Boolean) {
        // isRotationWindow becomes true unless the top activity is that statement page and the
        // device is unfolded.
        if ("com.coloros.bootreg.security.activity.StatementPage" != CalvoVoUtils.getTopActivity()
            || !ResourceUtil.isUnfolded()
        ) {
            isRotationWindow = true
        }
        floatBarView?.post { hideFloatBarView() }
        floatBarRotation = ResourceUtil.getSurfaceRotation()
        // Prefers the side reported by the view and keeps the stored side when there is no view.
        isFloatBarLeft = floatBarView?.isLeftSide ?: isFloatBarLeft
        isHoverMode = ResourceUtil.isHoverMode()
        DebugLog.d(
            "DisplayDataManager",
            "toUpdateRotationOrSize tag $tag mFloatBarRotation $floatBarRotation " +
                "mIsFloatBarLeft $isFloatBarLeft mIsHoverMode $isHoverMode needRebuild $needRebuild"
        )
        // A rebuild recreates the UI process views; otherwise only the panel's position data is
        // pushed, with isDismissIm=true.
        if (needRebuild) {
            toReBuildAllUI(tag, false)
        } else {
            updatePosChangedForPanel(true)
        }
        // After rotation or resize the bar height is reapplied with
        // FloatBarUtil.compatibleFloatBarHeight and its position recomputed on the main thread.
        postToMainHandler {
            WindowUtil.forceRemoveAttachedFullScreenTips()
            val floatBar = floatBarView?.mFloatBar
            if (floatBar != null) {
                floatBar.updateFloatBarSize(FloatBarUtil.compatibleFloatBarHeight)
            }
            floatBarView?.updateDynamicPosition()
        }
    }

    fun updatePosChangedForPanel(isDismissIm: Boolean = false) {
        // The lambda reads the position fields when it executes, not when it is created, so a
        // deferred run sends the state current at that time. When getUiHandler returns null the
        // update is skipped.
        val updateTask: () -> Unit = {
            val configuration = App.getInstance().configuration
            val surfaceRotation = ResourceUtil.getSurfaceRotation()
            DebugLog.d(
                "DisplayDataManager",
                "updatePosChangedForPanel $isFloatBarLeft $floatBarPosition $floatBarRotation $surfaceRotation $isDismissIm $configuration"
            )
            try {
                ResidentDataManager.getUiHandler()?.toUpdateBarPosChanged(
                    isFloatBarLeft,
                    floatBarPosition,
                    isHoverMode,
                    surfaceRotation,
                    isDismissIm,
                    configuration
                )
            } catch (e: Exception) {
                DebugLog.e("DisplayDataManager", "updatePosChangedForPanel", e)
            }
        }
        ResidentDataManager.runOrDeferTask(updateTask)
    }

    fun autoShowPanelForTripApp(isLeft: Boolean?) {
        try {
            // Starts a fling with zero velocity toward the given side, then hides the bar. The two
            // flags set afterwards make toDismissPanelForAppSwitch ignore app switches for 5 s.
            ResidentDataManager.startFlingEvent(0.0f, isLeft)
            DebugLog.d("DisplayDataManager", "autoShowPanelForTripApp updateVisibility to HIDE")
            toHideFloatBarTemporarily("DisplayDataManager")
            isAutoExpanding.set(true)
            lastAutoExpandTime.set(System.currentTimeMillis())
        } catch (e: Exception) {
            DebugLog.e("DisplayDataManager", "showPanelForTripApp", e)
            // Clearing the flag on failure keeps app switches from being suppressed.
            isAutoExpanding.set(false)
        }
    }

    fun releaseFloatBar() {
        // Resets the enable flags without calling onModeAndEnableChanged, then clears the input
        // region, persists state 0 and releases the view's resources.
        isEditMode.set(false)
        isCurrentSideBarEnable = false
        isGlobalSideBarEnable = false
        InputUtils.resetSidebarRegion()
        resetSideBarState()
        floatBarView?.releaseAll()
    }

    fun buildFloatBarProperties(): FloatBarPropertiesForWindow {
        return FloatBarPropertiesForWindow(
            isFloatBarPermanent && isCurrentSideBarEnable && !isSystemUiGestureEnable,
            if (isFloatBarLeft) {
                0
            } else {
                // Right-side x is display width minus bar width, for example 1080 − 24 = 1056.
                // With no view the width is 0, so x equals the display width.
                WindowUtil.getDisplayWidth() - (floatBarView?.mFloatBar?.measuredWidth ?: 0)
            },
            FloatBarUtil.getCompatibleFloatBarPosition(floatBarPosition),
            WindowUtil.getDisplayWidth(),
            WindowUtil.getDisplayHeight(),
            floatBarView?.mFloatBar?.measuredWidth ?: 0,
            floatBarView?.mFloatBar?.measuredHeight ?: 0,
            floatBarView?.mFloatBar?.measuredWidth ?: 0
        )
    }

    fun updateFloatBarAlpha(alpha: Int) {
        floatBarView?.updateFloatBarAlpha(FloatBarUtil.toFloatBarAlpha(alpha))
    }

    fun notifyFloatBarLeft(isLeft: Boolean, showAnimal: Boolean = true) {
        postToMainHandler {
            // The view moves later on the main thread, but the field and panel update run
            // immediately on the caller's thread, so the panel can learn the new side first.
            floatBarView?.updatePositionByDrag(isLeft, showBar = showAnimal)
        }
        isFloatBarLeft = isLeft
        updatePosChangedForPanel(false)
    }

    fun notifyFloatBarPermanent(permanent: Boolean) {
        DebugLog.d("DisplayDataManager", "notifyFloatBarPermanent $permanent")
        isFloatBarPermanent = permanent
        // Runs on the caller's thread; the visibility pass is then posted with isModeChanged=true
        // and animation, so it recomputes even when the enable flags are unchanged.
        floatBarView?.updatePermanentMode(permanent)
        postToMainHandler {
            onModeAndEnableChanged(isGlobalSideBarEnable, isSystemUiGestureEnable, true, true, false)
            updateFloatBarAlpha(FloatBarUtil.getFloatBarAlpha())
        }
    }

    fun notifyFloatBarPosition(position: Float) {
        DebugLog.d("DisplayDataManager", "notifyFloatBarPosition yPosition == $position")
        // In non-permanent mode, an enabled bar with no view or a non-visible view is brought back
        // without animation before the new position is applied. This call runs on the caller's
        // thread.
        if (isCurrentSideBarEnable && !isFloatBarPermanent) {
            if (floatBarView == null || floatBarView?.visibility != View.VISIBLE) {
                onModeAndEnableChanged(true, isSystemUiGestureEnable, true, false, false)
            }
        }
        floatBarPosition = position
        floatBarView?.updateFloatBarYPosition(position)
        updatePosChangedForPanel(false)
    }

    fun notifyFloatBarSize(height: Int) {
        // Same reveal rule as notifyFloatBarPosition. The height is not stored here, only
        // forwarded to the view.
        if (isCurrentSideBarEnable && !isFloatBarPermanent) {
            if (floatBarView == null || floatBarView?.visibility != View.VISIBLE) {
                onModeAndEnableChanged(true, isSystemUiGestureEnable, true, false, false)
            }
        }
        floatBarView?.updateFloatBarSize(height)
    }

    fun notifySystemUiSlideGestureChange(gestureEnable: Boolean) {
        DebugLog.d("DisplayDataManager", "notifySystemUiSlideGestureChange $gestureEnable")
        // Local state changes later on the main thread, but the UI process is notified
        // immediately, so it can see the new gesture mode before isSystemUiGestureEnable changes
        // here.
        postToMainHandler {
            onModeAndEnableChanged(isGlobalSideBarEnable, gestureEnable, false, false, false)
        }
        ResidentDataManager
            .toNotifyRunningUiProcess(SingleStateType.SLIDE_OUT_MODE_CHANGED, gestureEnable)
    }

    fun notifyHomeKeyClick() {
        ResidentDataManager.toNotifyRunningUiProcess(SingleStateType.HOME_KEY_CLICK)
    }

    fun onModeAndEnableChanged(
        enable: Boolean = isGlobalSideBarEnable,
        gestureEnable: Boolean = isSystemUiGestureEnable,
        isModeChanged: Boolean = false,
        animate: Boolean = false,
        forceHide: Boolean = false
    ) {
        // Compared against the old field value, which is only overwritten at the end of the
        // rebuild branch below.
        val gestureChanged = gestureEnable != isSystemUiGestureEnable

        // Nothing to rebuild when the gesture mode is unchanged and the bar is either not needed or still attached
        val isGestureChangedNeedUpdate = if (!gestureChanged && (gestureEnable || floatBarView?.isAttachedToWindow() == true)) {
            false
        } else {
            // The rebuild branch runs when the gesture mode changed, or when gesture mode is off
            // and the bar is missing or detached. Gesture mode on releases the view, removes its
            // window if attached and drops the reference.
            if (gestureEnable) {
                floatBarView?.apply {
                    releaseAll()
                    if (isAttachedToWindow()) {
                        WindowUtil.removeWindow(this)
                    }
                    floatBarView = null
                }
            } else {
                // Reuses an existing view after reloading its user settings; when floatBarView is
                // null a new FloatBarMainView is created and attached.
                floatBarView?.initUserSettingData() ?: run {
                    floatBarView = FloatBarMainView(App.sContext)
                }
                floatBarView?.updatePermanentMode(isFloatBarPermanent)
                floatBarView?.addFloatBarMainViewIfNeeded()
                floatBarView?.mFloatBar?.initInnerTranslation()
                updateFloatBarAlpha(FloatBarUtil.getFloatBarAlpha())
            }
            isSystemUiGestureEnable = gestureEnable
            true
        }
        val lastSideBarEnable = isCurrentSideBarEnable
        val enableChanged = enable != lastSideBarEnable
        if (isGestureChangedNeedUpdate || enableChanged || isModeChanged) {
            // There is no bar view in slide gesture mode, so visibility is only pushed when the
            // mode is off. A rebuild always animates.
            if (!isSystemUiGestureEnable) {
                val needAnimate = isGestureChangedNeedUpdate || animate
                floatBarView?.updateFloatBarVisibility(
                    enable && isGlobalSideBarEnable,
                    needAnimate,
                    forceHide
                )
            }
            // For example, enable=true with global=false yields false, keeping the bar hidden.
            isCurrentSideBarEnable = enable && isGlobalSideBarEnable
        }
        // Persisted only when the flag actually changed from the value captured before the update.
        if (lastSideBarEnable != isCurrentSideBarEnable) {
            saveSideBarState(isCurrentSideBarEnable)
        }
        DebugLog.d(
            "DisplayDataManager",
            "onModeAndEnableChanged mIsFloatBarPermanent:$isFloatBarPermanent " +
                "mIsSystemUiGestureEnable:$isSystemUiGestureEnable " +
                "mGlobalSideBarEnable:$isGlobalSideBarEnable " +
                "mCurrentSideBarEnable:$isCurrentSideBarEnable"
        )
    }

    @JvmField
    var floatBarView: FloatBarMainView? = null

    @JvmField
    var isFloatBarPermanent: Boolean = false

    @JvmField
    var isSystemUiGestureEnable: Boolean = false

    @JvmField
    var isFloatBarLeft: Boolean = false

    @JvmField
    var floatBarRotation: Int = 0

    @JvmField
    var pendingVisibilityTask: Runnable? = null

    /**
     * Stays at -1 until initState loads the stored position; getCompatibleFloatBarPosition maps it
     * for the window properties.
     */
    @JvmField
    var floatBarPosition: Float = -1.0f

    @JvmField
    var isHoverMode: Boolean = false

    @JvmField
    var isEditMode: AtomicBoolean = AtomicBoolean(false)

    /**
     * Set by rotation or size updates and read and cleared by runPrivacyNoticeCheck.
     */
    @JvmField
    var isRotationWindow: Boolean = false

    /**
     * The requested enable combined with the global one. The persisted side bar state follows this
     * field.
     */
    @JvmField
    var isCurrentSideBarEnable: Boolean = false

    /**
     * Global enable, taken from the active subject manager or passed to updateGlobalEnable.
     */
    @JvmField
    var isGlobalSideBarEnable: Boolean = false

    /**
     * Together with lastAutoExpandTime, suppresses app-switch dismissal after an automatic panel
     * expansion.
     */
    @JvmField
    var isAutoExpanding: AtomicBoolean = AtomicBoolean(false)

    @JvmField
    var lastAutoExpandTime: AtomicLong = AtomicLong(0L)

    private fun onGestureTutorialDelayed() {
        ResidentDataManager.toShowGestureGuideView()
    }

    private fun runPrivacyNoticeCheck(isPrivacyAccepted: Boolean) {
        // Outside a rotation window, the notice and the base and still function views are shown
        // when flagged.
        if (!isRotationWindow && isPrivacyAccepted) {
            ResidentDataManager.toShowNoticeView()
        }
        if (!isRotationWindow && ResidentDataManager.isBaseFunctionShown()) {
            ResidentDataManager.showBaseFunctionView()
        }
        if (!isRotationWindow && ResidentDataManager.isStillFunctionShown()) {
            ResidentDataManager.showStillFunctionView()
        }
        if (!isRotationWindow) {
            return
        }
        // In a rotation window, pending base and still flags are cleared without showing their
        // views, and the rotation flag is reset so the next check shows views normally.
        if (ResidentDataManager.isBaseFunctionShown()) {
            ResidentDataManager.setBaseFunctionShown(false)
        }
        if (ResidentDataManager.isStillFunctionShown()) {
            ResidentDataManager.setStillFunctionShown(false)
        }
        isRotationWindow = false
    }

    private fun updateFloatBarVisibility(tag: String) {
        // Recomputes the global flag, which may re-run onModeAndEnableChanged.
        val enable = updateGlobalEnable(null)
        DebugLog.d(
            "DisplayDataManager",
            "toUpdateFloatBarVisibility  tag=$tag  enable=$enable"
        )
        if (GameSpaceSubject::class.java.simpleName == tag) {
            val toggleState = CalvoVoSettingsValueProxy.getToggleState(App.sContext)
            val shieldPriviVex = CalvoVoFeatureOption.IS_SHIELD_TRANSFER_DOCK
            // The component is enabled only when the global flag is on, the toggle state is 1, the
            // shield option is off and the overlay switch is 1. Example: toggle 1, shield off,
            // switch 0 leaves it disabled.
            val sysShow =
                1 == toggleState && !shieldPriviVex &&
                    1 == CalvoVoSettingsValueProxy.getOverlayPriviVexSwitch(App.sContext)
            CommonUtils.setComponentEnabledSetting(enable && sysShow)
        }
    }

    private fun hideFloatBarView() {
        floatBarView?.setVisibility(View.INVISIBLE)
    }

    @JvmStatic
    fun initState() {
        // Loads only display settings; the enable flags and the view are left untouched.
        isFloatBarPermanent =
            CalvoVoSettingsValueProxy.getFloatBarPermanentEnable(App.sContext) == 1
        isSystemUiGestureEnable =
            CalvoVoSettingsValueProxy.isSystemUiSlideGestureEnableAndResetSetting(App.sContext)
        isFloatBarLeft = FloatBarUtil.getFloatBarIsLeft()
        floatBarPosition = FloatBarUtil.getFloatBarPosition()
        isHoverMode = ResourceUtil.isHoverMode(true)
        DebugLog.d(
            "DisplayDataManager",
            "init mIsFloatBarPermanent $isFloatBarPermanent mIsFloatBarLeft $isFloatBarLeft pos $floatBarPosition mIsHoverMode $isHoverMode"
        )
    }

    @JvmStatic
    fun updateGlobalEnable(enable: Boolean? = null): Boolean {
        // A null argument reads the active manager's global flag, defaulting to false when none
        // exists.
        val result = enable
            ?: (CalvoVoSubjectManager.getActiveInstance()?.isSidebarGlobalEnable() ?: false)
        // Also re-runs when global is already true but current is false, for example after a
        // temporary hide, so the bar can be shown again. The result is returned in every case.
        if (result != isGlobalSideBarEnable || result != isCurrentSideBarEnable) {
            isGlobalSideBarEnable = result
            TipsStore.putBoolean(
                "float_bar_global_enable_status",
                isGlobalSideBarEnable
            )
            DisplayDataManager.onModeAndEnableChanged(
                isGlobalSideBarEnable,
                isSystemUiGestureEnable,
                false,
                false,
                false
            )
        }
        return result
    }
}
