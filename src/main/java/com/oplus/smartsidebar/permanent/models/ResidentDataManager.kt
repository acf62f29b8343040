/*
 * Connects the resident process to the UI process's service and carries requests between them.
 * bindUiService starts and binds that service as the current user. On connection the returned
 * IUiProcessHandler is stored, the residentProcessHandler stub is registered back so the UI
 * process can call in, and deferred work runs. While no handler is held, most requests store a
 * lambda in pendingTask or pendingRebuildTask and a StartUITaskType, then bind; onServiceConnected
 * runs the rebuild task, dispatches on the task type, then clears all three. Binder death, binding
 * death, disconnection and explicit unbinding all end in clearUiState, and the first two may
 * rebind with a growing delay.
 */
package com.oplus.smartsidebar.permanent.models

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.UserHandle
import com.coloros.common.App
import com.coloros.common.utils.CommonFeatureOption
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.coloros.calvovo.utils.StatisticsHelper
import com.oplus.smartsidebar.aidl.IResidentProcessHandler
import com.oplus.smartsidebar.aidl.IUiProcessHandler
import com.oplus.smartsidebar.aidl.SingleStateType
import com.oplus.smartsidebar.permanent.repository.datafusion.OnLineDataFusionManager
import com.oplus.smartsidebar.utils.AppPlatformUtils
import com.oplus.smartsidebar.utils.SidebarDeclarationUtil
import com.oplus.smartsidebar.utils.StartUITaskType
import com.oplus.smartsidebar.utils.UiProcessPriorityUtil
import com.oplus.smartsidebar.utils.postToMainHandler
import com.oplus.smartsidebar.utils.runInBackground
import com.oplus.smartsidebar.utils.runSafely
import compat.UserHandleCompat

object ResidentDataManager {

    /**
     * Cleared by showBaseFunctionView and set to true when the UI process reports dialog event 4.
     */
    private var baseFunctionShown = false
    /**
     * Stamped just before each start/bind attempt so onServiceConnected can log how long the bind
     * took.
     */
    private var bindStartTime = 0L
    /**
     * Set to true only through setGestureGuideJumped, which the UI process reaches through
     * resolveGestureGuideSettingJumpCallBack.
     */
    private var gestureGuideJumped = false
    private var noticeShown = false
    /**
     * A slot kept apart from pendingTask, so a rebuild request and one other request can both wait
     * for the same connection; onServiceConnected runs it first.
     */
    private var pendingRebuildTask: (() -> Unit)? = null
    /**
     * Holds a single deferred request. A newer request overwrites an older one that has not run
     * yet, and clearUiState, reBindUIService and a connected bindUiService drop it.
     */
    private var pendingTask: (() -> Unit)? = null
    /**
     * Counts failed bindServiceAsUser calls. It sets the retry delay in reBindUIService and stops
     * retries past 10, and onServiceConnected resets it to 0.
     */
    private var reBindCount = 0
    /**
     * Built on the first getResidentProcessHandler call, and the same stub instance is registered
     * on every later connection.
     */
    private val residentProcessHandler = lazy {
        object : IResidentProcessHandler.Stub() {
            override fun resolveGestureGuideSettingJumpCallBack() {
                DebugLog.d(
                    "ResidentDataManager",
                    "resolveGestureGuideSettingJumpCallBack"
                )
                setGestureGuideJumped(true)
            }

            /**
             * The UI process pulls the current scene entries through this call, with
             * resetRepeatCheck passed straight through to SceneDataManager.
             */
            override fun getSceneEntriesMap(resetRepeatCheck: Boolean): MutableMap<Any, Any>? =
                SceneDataManager.getCurrentSceneData(resetRepeatCheck)

            /**
             * Codes 1, 2, 4 and 5 are handled; any other code is only logged.
             */
            override fun resolveNotiveViewCallBack(dialogEventCallType: Int) {
                DebugLog.d("ResidentDataManager", "dialogEventCallType = $dialogEventCallType")
                when (dialogEventCallType) {
                    // Agreed: the online rules may be fetched now.
                    1 -> OnLineDataFusionManager.updateIfNeeded("ResidentDataManager")
                    2 -> setNoticeShown(true)
                    4 -> setBaseFunctionShown(true)
                    5 -> setStillFunctionShown(true)
                }
            }

            /**
             * The work is posted to the main handler. Each panel or bar case returns without
             * effect while DisplayDataManager reports the system UI gesture as enabled.
             */
            override fun toUpdateSingleState(type: SingleStateType?, state: Boolean) {
                DebugLog.w("ResidentDataManager", "toUpdateSingleState type $type state $state")
                postToMainHandler {
                    when (type) {
                        // The state is inverted. When the UI process reports the panel shown
                        // (true), the bar side gets onModeAndEnableChanged(false, isModeChanged =
                        // true).
                        SingleStateType.PANEL_SHOW_STATE -> {
                            DisplayDataManager.run {
                                if (isSystemUiGestureEnable) {
                                    return@run
                                }
                                onModeAndEnableChanged(
                                    !state,
                                    isModeChanged = true
                                )
                            }
                        }

                        // A rebuild in progress (true) disables the bar mode; rebuild finished
                        // (false) enables it again.
                        SingleStateType.PANEL_REBUILD_STATE -> {
                            DisplayDataManager.run {
                                if (isSystemUiGestureEnable) {
                                    return@run
                                }
                                if (state) {
                                    onModeAndEnableChanged(false)
                                } else {
                                    onModeAndEnableChanged(true)
                                }
                            }
                        }

                        SingleStateType.BAR_SHOW_STATE -> {
                            DisplayDataManager.run {
                                if (isSystemUiGestureEnable) {
                                    return@run
                                }
                                onModeAndEnableChanged(state)
                            }
                        }

                        // Only a true state triggers the hint. Once the global-status check
                        // passes, the same state is echoed back to the UI process through the
                        // current uiHandler.
                        SingleStateType.BAR_TIPS_SHOW_FOR_FILE_DOCK -> {
                            if (!state) {
                                return@postToMainHandler
                            }
                            DisplayDataManager.playHintAnimWithGlobalStatueCheck(
                                tag = "ResidentDataManager"
                            ) {
                                runSafely {
                                    uiHandler?.toUpdateSingleState(
                                        SingleStateType.BAR_TIPS_SHOW_FOR_FILE_DOCK,
                                        true
                                    )
                                }
                            }
                        }

                        // Lets the UI process ask for its priority service to be bound or
                        // released.
                        SingleStateType.UI_PROCESS_PRIORITY_STATE -> {
                            if (state) {
                                UiProcessPriorityUtil.bindPriorityService()
                            } else {
                                UiProcessPriorityUtil.unbindPriorityService()
                            }
                        }

                        else -> {
                        }
                    }
                }
            }
        }
    }
    private var stillFunctionShown = false
    private var uiHandler: IUiProcessHandler? = null
    private var uiServiceBinding = false
    /**
     * Linked to the UI binder at the end of onServiceConnected. On death it clears the connection
     * state and records disconnect code 1. It refreshes the float bar only when the sidebar toggle
     * reads 1, and it rebinds only when keep-alive is on, no sidebar declaration is needed and the
     * toggle is on.
     */
    private val deathRecipient = object : IBinder.DeathRecipient {
        override fun binderDied() {
            DebugLog.d("ResidentDataManager", "DeathRecipient binderDied")

            clearUiState()
            StatisticsHelper.onServiceDisConnectSet("ui_service_disconnected", 1)
            val sidebarSwitch = CalvoVoSettingsValueProxy.getToggleState(
                App.sContext
            ) == 1
            if (sidebarSwitch) {
                DisplayDataManager.scheduleFloatBarVisibilityUpdate("ResidentDataManager")
            }
            if (CommonFeatureOption.sKeepAliveUiProcess && !SidebarDeclarationUtil.needsSidebarDeclaration() && sidebarSwitch) {
                reBindUIService()
            }
        }
    }
    /**
     * Disconnect statistics codes differ by path: 1 for binder death, 2 for disconnection, 3 for
     * binding death and 4 for explicit unbinding.
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onBindingDied(name: ComponentName?) {
            super.onBindingDied(name)
            DebugLog.d("ResidentDataManager", "onBindingDied")

            // Runs before the checks below, so a rebind started here always begins from a null
            // handler with no pending tasks.
            clearUiState()
            StatisticsHelper.onServiceDisConnectSet("ui_service_disconnected", 3)
            val sidebarSwitchChecked = CalvoVoSettingsValueProxy.getToggleState(
                App.sContext
            ) == 1
            if (sidebarSwitchChecked) {
                DisplayDataManager.scheduleFloatBarVisibilityUpdate("ResidentDataManager")
            }
            if (CommonFeatureOption.sKeepAliveUiProcess && !SidebarDeclarationUtil.needsSidebarDeclaration()
                && sidebarSwitchChecked
            ) {
                reBindUIService()
            }
        }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // Read before anything is cleared. It is only logged here; the dispatch below reads
            // the type again.
            val startTaskType = getStartTaskType()
            val bindServiceTime = System.currentTimeMillis() - bindStartTime
            DebugLog.d(
                "ResidentDataManager",
                "onServiceConnected , StartUITaskType:$startTaskType bindServiceTime:$bindServiceTime"
            )
            StatisticsHelper.onServiceConnectSet("ui_service_connected")
            // If asInterface yields null, none of the block runs and no deferred work executes,
            // but the retry count is still reset below.
            IUiProcessHandler.Stub.asInterface(service)?.let {
                setUiHandler(it)
                try {
                    // Registered before any deferred work runs, so the UI process can already call
                    // back while handling it.
                    it.registerDataHandler(getResidentProcessHandler())
                    // Runs before the task-type dispatch, so a pending rebuild reaches the UI
                    // process before any show request.
                    getPendingRebuildTask()?.invoke()
                    // The toShow methods called here now find uiHandler set, so they talk to the
                    // UI process directly instead of binding again. Reception-window, user-panel
                    // and NONE connections all just run pendingTask.
                    when (getStartTaskType()) {
                        StartUITaskType.PERMISSION -> {
                            // Rotation window is turned off before the permission notice is shown.
                            DisplayDataManager.setRotationWindow(false)
                            toShowNoticeView()
                        }
                        StartUITaskType.SAU -> uiHandler?.toShowSauView()
                        StartUITaskType.GESTURE_GUIDE -> toShowGestureGuideView()

                        StartUITaskType.START_LOGIN -> {
                            toShowAccountLoginPanel()
                        }

                        StartUITaskType.TRANSFER_DOCK -> {
                            toShowTransferDialog()
                        }

                        StartUITaskType.SHOW_FILE_DOCK_PANEL -> {
                            toShowFileDockPanel()
                        }

                        StartUITaskType.SHOW_RECEPTION_WINDOW,
                        StartUITaskType.SHOW_USER_PANEL -> {
                            getPendingTask()?.invoke()
                        }

                        else -> getPendingTask()?.invoke()
                    }
                    // Reset only after the dispatch. If any step above throws, the catch skips
                    // this reset and the linkToDeath call, so the type and tasks stay set.
                    setStartTaskType(StartUITaskType.NONE)
                    setRebuildTask(null)
                    setPendingTask(null)
                    // Linked last, so a failure earlier in the block leaves no death recipient
                    // attached to this binder.
                    service.linkToDeath(getDeathRecipient(), 0)
                } catch (e: Exception) {
                    DebugLog.e("ResidentDataManager", "registerDataHandler", e)
                }
            }
            //绑定成功，重试次数重置为0
            reBindCount = 0
        }

        // Unlike binder death and binding death, this path only clears state and records code 2;
        // it does not rebind.
        override fun onServiceDisconnected(name: ComponentName) {
            DebugLog.d("ResidentDataManager", "onServiceDisconnected")

            clearUiState()
            StatisticsHelper.onServiceDisConnectSet("ui_service_disconnected", 2)
        }
    }

    /**
     * Stored by bindUiService only when bindServiceAsUser returns true. onServiceConnected
     * consumes it and puts it back to NONE.
     */
    private var startTaskType: StartUITaskType =
        StartUITaskType.NONE

    fun setStillFunctionShown(stillFunctionShown: Boolean) {
        this@ResidentDataManager.stillFunctionShown = stillFunctionShown
    }

    fun showBaseFunctionView() {
        // Reset before the request, so the flag reads false until the UI process reports dialog
        // event 4. With no handler, nothing is shown and no bind starts.
        baseFunctionShown = false
        if (uiHandler != null) {
            runSafely {
                uiHandler?.showBaseFunctionView()
            }
        }
    }

    fun showStillFunctionView() {
        // Same pattern as showBaseFunctionView: the flag returns to true only through UI event
        // code 5.
        stillFunctionShown = false
        if (uiHandler != null) {
            runSafely {
                uiHandler?.showStillFunctionView()
            }
        }
    }

    fun startFlingEvent(velocityX: Float, isLeft: Boolean? = null, toShow: Boolean = true) {
        runSafely {
            // Bar rect and mask color are captured now, at call time, so a deferred panel opens
            // from where the bar was when the fling happened. Color falls back to 0 without a
            // float bar.
            val barRect = DisplayDataManager.floatBarView?.getBarRect()
            val color =
                DisplayDataManager.floatBarView?.mFloatBar?.getPanelToBarMaskColor() ?: 0
            val handler = uiHandler
            // A hide (toShow false) with no handler falls to the else branch, where the null-safe
            // call does nothing.
            if (handler == null && toShow) {
                setPendingTask {
                    uiHandler?.showScalePanelFromRect(
                        velocityX,
                        SingleStateType.PANEL_SHOW_STATE,
                        toShow, barRect, color
                    )
                }
                // Avoids starting a second bind while one is still in flight; the pending task set
                // above still replaces any earlier one.
                if (!uiServiceBinding) {
                    DebugLog.d("ResidentDataManager", "startFlingEvent to bindUIService")
                    bindUiService(StartUITaskType.SHOW_USER_PANEL)
                }
            } else {
                uiHandler?.showScalePanelFromRect(
                    velocityX,
                    SingleStateType.PANEL_SHOW_STATE,
                    toShow, barRect, color
                )
            }
        }
    }

    /**
     * If the UI process is neither connected nor running, the language change is dropped.
     * Otherwise a NONE bind makes onServiceConnected run the stored task.
     */
    fun toChangeLanguageForRunningUiProcess() {
        if (uiHandler != null) {
            runSafely {
                uiHandler?.toChangeLanguage(App.getInstance().configuration)
            }
        } else if (UiProcessPriorityUtil.isUiProcessRunning()) {
            pendingTask = {
                runSafely {
                    uiHandler?.toChangeLanguage(App.getInstance().configuration)
                }
            }
            bindUiService()
        }
    }

    /**
     * Tells the UI process that the scene changed; it reads the scene entries back through
     * getSceneEntriesMap. [shouldTip] asks it to remind the user of the scene.
     */
    fun updateSceneData(sceneData: Map<Any, Any?>, shouldTip: Boolean) {
        // Only the SceneName entry is read here, for logging; the map itself is not sent across.
        DebugLog.d("ResidentDataManager", "updateSceneData ${sceneData["SceneName"]} shouldTip:$shouldTip")
        toNotifyRunningUiProcess(SingleStateType.SHOW_SCENE_STATE, shouldTip)
    }

    /**
     * Shared by state notifications. When not connected it only defers and binds if the UI process
     * is already running, and the stored task overwrites any earlier pendingTask.
     */
    fun toNotifyRunningUiProcess(taskType: SingleStateType, state: Boolean = true) {
        if (uiHandler != null) {
            runSafely {
                uiHandler?.toUpdateSingleState(taskType, state)
            }
        } else if (UiProcessPriorityUtil.isUiProcessRunning()) {
            pendingTask = {
                runSafely {
                    uiHandler?.toUpdateSingleState(taskType, state)
                }
            }
            bindUiService()
        }
    }

    fun toReBuildRunningUiProcess() {
        if (uiHandler != null) {
            // Drops any rebuild still waiting, since the current configuration is sent right away.
            pendingRebuildTask = null
            runSafely {
                uiHandler?.toRebuildView(App.getInstance().configuration)
            }
        } else if (UiProcessPriorityUtil.isUiProcessRunning()) {
            pendingRebuildTask = {
                runSafely {
                    uiHandler?.toRebuildView(App.getInstance().configuration)
                }
            }
            bindUiService()
        }
    }

    /**
     * When connected the task runs directly and is not wrapped in runSafely, so its exceptions
     * reach the caller. If the UI process is not running, the task is dropped.
     */
    fun runOrDeferTask(task: () -> Unit) {
        if (uiHandler != null) {
            task.invoke()
        } else if (UiProcessPriorityUtil.isUiProcessRunning()) {
            pendingTask = task
            bindUiService()
        }
    }

    /**
     * Unlike the notify methods, this binds even when the UI process is not running. The
     * START_LOGIN type makes onServiceConnected call this method again, and the second call sends
     * the state over the connection.
     */
    fun toShowAccountLoginPanel() {
        DebugLog.d("ResidentDataManager", "toShowAccountLoginPanel")
        if (uiHandler != null) {
            runSafely {
                // The login request is sent with state false.
                uiHandler?.toUpdateSingleState(
                    SingleStateType.START_CLOUD_SYNC_ACCOUNT_LOGIN,
                    false
                )
            }
        } else {
            bindUiService(StartUITaskType.START_LOGIN)
        }
    }

    fun toShowFileDockPanel() {
        DebugLog.d("ResidentDataManager", "toShowUserPanel")
        if (uiHandler != null) {
            runSafely {
                uiHandler?.toUpdateSingleState(SingleStateType.FILE_DOCK_SHOW_STATE, true)
            }
        } else {
            bindUiService(StartUITaskType.SHOW_FILE_DOCK_PANEL)
        }
    }

    fun toShowGestureGuideView() {
        DebugLog.d("ResidentDataManager", "toShowGestureGuideView")
        if (uiHandler != null) {
            runSafely {
                uiHandler?.toshowGestureGuideView()
            }
        } else {
            bindUiService(StartUITaskType.GESTURE_GUIDE)
        }
    }

    /**
     * The flag is cleared before the notice is requested; dialog event 2 from the UI process sets
     * it back to true.
     */
    fun toShowNoticeView() {
        DebugLog.d("ResidentDataManager", "toShowNoticeView")
        noticeShown = false
        if (uiHandler != null) {
            runSafely {
                uiHandler?.toshowNoticeView()
            }
        } else {
            bindUiService(StartUITaskType.PERMISSION)
        }
    }

    /**
     * Closing while unconnected cancels a pending open only when the bind in flight was started
     * for the reception window; other pending tasks are kept.
     */
    fun toShowOrCloseFileDockReceptionWindow(
        showOrClose: Boolean,
        isDragEvent: Boolean = false,
        extras: Bundle? = null
    ) {
        try {
            val handler = uiHandler
            if (handler == null) {
                if (showOrClose) {
                    // The lambda reads uiHandler when it runs, which is after onServiceConnected
                    // has stored the new handler.
                    pendingTask = {
                        uiHandler?.toShowTransferReceptionView(showOrClose, isDragEvent, extras)
                    }
                    if (!uiServiceBinding) {
                        DebugLog.d(
                            "ResidentDataManager",
                            "toShowOrCloseFileDockReceptionWindow to bindUIService"
                        )
                        bindUiService(StartUITaskType.SHOW_RECEPTION_WINDOW)
                    }
                } else if (startTaskType == StartUITaskType.SHOW_RECEPTION_WINDOW) {
                    startTaskType = StartUITaskType.NONE
                    pendingTask = null
                }
            } else {
                handler.toShowTransferReceptionView(showOrClose, isDragEvent, extras)
            }
        } catch (e: Exception) {
            DebugLog.e("ResidentDataManager", "toShowOrCloseFileDockReceptionWindow", e)
        }
    }

    /**
     * This also clears noticeShown, the same flag toShowNoticeView uses.
     */
    fun toShowTransferDialog() {
        noticeShown = false
        if (uiHandler != null) {
            runSafely {
                uiHandler?.toShowTransferDialog()
            }
        } else {
            bindUiService(StartUITaskType.TRANSFER_DOCK)
        }
    }

    /**
     * The UI process is told to hide the panel first, then the death link is removed and the
     * service stopped and unbound. A failure in any of these steps is logged, and the state
     * clearing after the block runs whether or not a handler was held.
     */
    fun unbindUiService() {
        DebugLog.d("ResidentDataManager", "unBindUIService")
        val handler = uiHandler
        if (handler != null) {
            try {
                handler.toUpdateSingleState(SingleStateType.PANEL_SHOW_STATE, false)
                (uiHandler as? Binder)?.unlinkToDeath(deathRecipient, 0)
                val intent = Intent()
                intent.component = ComponentName(
                    App.sContext.packageName,
                    "com.oplus.smartsidebar.panelview.calvovo.UIService"
                )
                App.sContext.stopService(intent)
                App.sContext.unbindService(serviceConnection)
            } catch (e: Exception) {
                DebugLog.e("ResidentDataManager", "unBindUIService", e)
            }
        }
        clearUiState()
        StatisticsHelper.onServiceDisConnectSet("ui_service_disconnected", 4)
    }

    fun bindUiServiceNoTask(): Boolean {
        return bindUiService()
    }

    /**
     * Returns true only when a handler is already held, and then drops pendingTask. After starting
     * a bind it returns false even on success, because the handler arrives later in
     * onServiceConnected.
     */
    fun bindUiService(taskType: StartUITaskType =
        StartUITaskType.NONE): Boolean {
        DebugLog.w("ResidentDataManager", "bindService mUIHandler:$uiHandler")
        if (uiHandler == null) {
            val intent = Intent()
            intent.component =
                ComponentName(
                    App.sContext.packageName,
                    "com.oplus.smartsidebar.panelview.calvovo.UIService"
                )
            try {
                bindStartTime = System.currentTimeMillis()
                val currentUser = AppPlatformUtils.getCurrentUser(true)
                // startServiceAsUser is looked up by reflection and called before binding, so the
                // service is started for the current user as well as bound.
                val method = App.sContext::class.java.getMethod(
                    "startServiceAsUser",
                    Intent::class.java,
                    UserHandle::class.java
                )
                method.invoke(App.sContext, intent, UserHandleCompat.getUserHandle(currentUser))
                // BIND_IMPORTANT is passed as the bind flag. The result marks whether a bind is in
                // flight, which the fling and reception-window paths check before binding again.
                uiServiceBinding = App.sContext.bindServiceAsUser(
                    intent, serviceConnection, Context.BIND_IMPORTANT,
                    UserHandleCompat.getUserHandle(currentUser)
                )
                StatisticsHelper.onBindServiceSet("ui_service_bind", currentUser)
                DebugLog.d("ResidentDataManager", "bindService mIsUiServiceBinding:$uiServiceBinding")
                // On failure the task type is not stored. reBindUIService also clears pendingTask,
                // so a deferred request does not survive a failed bind, and the retry binds with
                // NONE.
                if (!uiServiceBinding) {
                    reBindCount++
                    DebugLog.d("ResidentDataManager", "bindService failed mReBindCount=$reBindCount")
                    reBindUIService()
                } else {
                    startTaskType = taskType
                }
            } catch (e: Exception) {
                DebugLog.e("ResidentDataManager", "bindService err", e)
            }
        } else {
            pendingTask = null
            return true
        }
        return false
    }

    fun getBindStartTime(): Long {
        return bindStartTime
    }

    fun getDeathRecipient(): IBinder.DeathRecipient {
        return deathRecipient
    }

    fun getPendingRebuildTask(): (() -> Unit)? {
        return pendingRebuildTask
    }

    fun getPendingTask(): (() -> Unit)? {
        return pendingTask
    }

    fun isNoticeShown(): Boolean {
        return noticeShown
    }

    fun getResidentProcessHandler(): IResidentProcessHandler {
        return residentProcessHandler.value
    }

    fun getStartTaskType(): StartUITaskType {
        return startTaskType
    }

    fun getUiHandler(): IUiProcessHandler? = uiHandler

    fun isBaseFunctionShown(): Boolean {
        return baseFunctionShown
    }

    fun isGestureGuideJumped(): Boolean {
        return gestureGuideJumped
    }

    fun isStillFunctionShown(): Boolean {
        return stillFunctionShown
    }

    /**
     * The delay grows with the failure count. After the third failed bind the count is 3, so the
     * retry waits 3000 ms; after a successful connection the count is 0 and a death-triggered
     * retry starts at once. Past 10 failures no retry is scheduled.
     */
    fun reBindUIService() {
        uiHandler = null
        pendingTask = null
        if (reBindCount > 10) {
            DebugLog.d("ResidentDataManager", "reBindUIService failed! out of count")
            return
        }
        runInBackground(reBindCount * 1000L) {
            bindUiService()
        }
    }

    /**
     * Leaves startTaskType and reBindCount untouched, so a later connection still dispatches on
     * the last stored type.
     */
    fun clearUiState() {
        uiHandler = null
        pendingTask = null
        pendingRebuildTask = null
        uiServiceBinding = false
    }

    fun setRebuildTask(task: (() -> Unit)?) {
        pendingRebuildTask = task
    }

    fun setPendingTask(value: (() -> Unit)?) {
        pendingTask = value
    }

    fun setNoticeShown(shown: Boolean) {
        noticeShown = shown
    }

    fun setStartTaskType(value: StartUITaskType) {
        startTaskType = value
    }

    fun setUiHandler(item: IUiProcessHandler?) {
        uiHandler = item
    }

    fun setBaseFunctionShown(baseFunctionClicked: Boolean) {
        this@ResidentDataManager.baseFunctionShown = baseFunctionClicked
    }

    fun setGestureGuideJumped(gestureGuideJumped: Boolean) {
        this@ResidentDataManager.gestureGuideJumped = gestureGuideJumped
    }
}
