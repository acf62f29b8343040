/*
 * Serves IUiProcessHandler calls arriving on its Binder stub and turns them into work on the UI
 * side. Most calls log, then queue a task object or lambda through runDelayedTask, runOnMainThread
 * or runSafely instead of acting during the call. Transfer reception, the scale panel and several
 * state types act directly. All shared state lives in ViewDataHandlerImpl: the resident handler
 * set and cleared by registerDataHandler and unRegisterDataHandler, the panel main view, the
 * showUserKnow flag and the open/close panel helpers.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers

import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.SurfaceConfigurationUtil
import com.oplus.smartsidebar.aidl.IResidentProcessHandler
import com.oplus.smartsidebar.aidl.IUiProcessHandler
import com.oplus.smartsidebar.aidl.SingleStateType
import com.oplus.smartsidebar.panelview.calvovo.custom.GestureTutorialBottomDialogView
import com.oplus.smartsidebar.panelview.calvovo.data.DataCache
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.EntryBeanHelper
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.proxies.ToolProxy
import com.oplus.smartsidebar.permanent.repository.database.OnlineEntryBean
import com.oplus.smartsidebar.panelview.calvovo.utils.NoticeManager
import com.oplus.smartsidebar.panelview.privivex.DragReceptionController
import com.oplus.smartsidebar.panelview.privivex.cloudsync.util.CloudSyncSwitchHelper
import com.oplus.smartsidebar.panelview.privivex.util.PriviVexUtil
import com.oplus.smartsidebar.utils.runDelayedTask
import com.oplus.smartsidebar.utils.runOnMainThread
import com.oplus.smartsidebar.utils.runSafely

private const val TAG = "ViewDataHandlerImpl"

/**
 * UiProcess端的IUiProcessHandler实现
 */
open class UiProcessHandler : IUiProcessHandler.Stub() {

    override fun getUserDataSize(): Int {
        // Returns 0 when there is no active EntryBeanHelper instance; otherwise the size of its
        // userData list.
        val dataList = EntryBeanHelper.getActiveInstance()?.userData ?: return 0
        return dataList.size
    }

    override fun registerDataHandler(handler: IResidentProcessHandler?) {
        // Replaces any earlier handler; a null argument clears it exactly as unRegisterDataHandler
        // does.
        ViewDataHandlerImpl.mResidentProcessHandler = handler
    }

    override fun showBaseFunctionView() {
        // The dialog is shown later by runDelayedTask, not while the Binder call is running.
        runDelayedTask {
            NoticeManager.showBaseFunctionDialog(ShowBaseFunctionViewCallback(this))
        }
    }

    override fun showScalePanelFromRect(
            velocityX: Float, stateType: SingleStateType, toShow: Boolean, rect: Rect?, fromColor: Int
    ) {
        DebugLog.w(TAG, "showScalePanelFromRect toShow:$toShow rect:$rect state:${ViewDataHandlerImpl.mPanelMainView?.mState}")
        // Passes every argument on unchanged; toShow decides between opening and closing the user
        // panel.
        ViewDataHandlerImpl.showOrCloseUserPanel(toShow, stateType, velocityX, rect, fromColor)
    }

    override fun showStillFunctionView() {
        runDelayedTask {
            NoticeManager.showStillFunctionDialog(ShowStillFunctionViewCallback(this))
        }
    }

    override fun toChangeLanguage(configuration: Configuration?) {
        // RebuildStateOnTask runs first, with failures contained by runSafely, before the language
        // change is posted to the main thread with the new configuration.
        runSafely(RebuildStateOnTask)
        DebugLog.d(TAG, "toChangeLanguage configuration = $configuration")
        runOnMainThread(ChangeLanguageTask(configuration))
    }

    override fun toRebuildView(configuration: Configuration?) {
        DebugLog.d(TAG, "toRebuildView...")
        // Both icon caches are cleared and the theme reinitialized before the rebuild is queued,
        // so the rebuilt views cannot pick up icons cached under the old configuration.
        ImageDataHandleImpl.clearIconCache()
        ImageDataHandleImpl.clearToolIconCache()
        DataCache.initColorOSTheme()
        runDelayedTask(RebuildViewTask(configuration))
    }

    override fun toShowSauView() {
        runDelayedTask(ShowSauViewTask)
    }

    override fun toShowTransferDialog() {
        runDelayedTask(ShowTransferDialogTask)
    }

    override fun toShowTransferReceptionView(showOrClose: Boolean, isDragEvent: Boolean, bundle: Bundle?) {
        DebugLog.d(TAG, "toShowTransferReceptionView showOrClose:$showOrClose isDragEvent:$isDragEvent bundle:$bundle")
        // A non-null bundle wins: it goes to shareForTransferFromJson and showOrClose is ignored.
        // Only with a null bundle does showOrClose pick between popping up and dismissing the drag
        // reception window.
        if (bundle != null) {
            PriviVexUtil.shareForTransferFromJson(bundle)
        } else {
            if (showOrClose) {
                DragReceptionController.popupDragReceptionWindow(isDragEvent)
            } else {
                DragReceptionController.dismissDragReceptionWindowIfNeeded(isDragEvent)
            }
        }
    }


    override fun toUpdateBarPosChanged(
            markLeft: Boolean, yPosition: Float, isHoverMode: Boolean,
            rotation: Int, needUpdateUserList: Boolean, configuration: Configuration?
    ) {
        DebugLog.d(TAG, "toUpdateBarPosChanged isLeft" + markLeft + " yPosition" + yPosition + " isHoverMode" + isHoverMode +
                ViewDataHandlerImpl.mPanelMainView?.mDensity + " " + App.sContext.resources.displayMetrics.density + " rotation $rotation configuration $configuration")
        if (configuration != null) {
            // Rotation and fold state are reset synchronously, before the bar position task is
            // queued; a null configuration leaves them as they were.
            SurfaceConfigurationUtil.resetRotationAndFoldState(App.sContext, configuration, rotation)
        }
        runDelayedTask(UpdateBarPosChangedTask(needUpdateUserList, markLeft, yPosition, isHoverMode))
    }



    /**
     * Returns false only when HOVER_MODE_CHANGE finds no panel view or onHoverModeChanged returns
     * false, or when KILL_UI_PROCESS is refused during a PriviVex file save. Every other type,
     * including null and unlisted ones, returns true.
     */
    override fun toUpdateSingleState(type: SingleStateType?, state: Boolean): Boolean {
        DebugLog.w(TAG, "toUpdateValueState type $type state $state")
        when (type) {
            SingleStateType.DEFAULT_THEME_STATE -> {
                // The theme flag and edit occupancy are updated and the icon caches emptied at
                // once; only ThemeChangedTask is delayed.
                DataCache.changeColorOSTheme(state)
                DataCache.resetEditOccupancy()
                ImageDataHandleImpl.clearIconCache()
                ImageDataHandleImpl.clearToolIconCache()
                runDelayedTask(ThemeChangedTask)
            }
            SingleStateType.FILE_DOCK_SHOW_STATE, SingleStateType.PANEL_SHOW_STATE ->  {
                // A false state force-closes the panels later; a true state opens the user panel
                // immediately, passing the same type.
                if (!state){
                    runDelayedTask(ForceClosePanelsAction)
                } else {
                    ViewDataHandlerImpl.showOrCloseUserPanel(true, type)
                }
            }
            SingleStateType.HOVER_MODE_CHANGE ->  {
                return ViewDataHandlerImpl.mPanelMainView?.onHoverModeChanged(state) ?: false
            }
            SingleStateType.DEBUG_LOG_SWITCH_CHANGED -> {
                DebugLog.setDebugMode(state, true)
            }
            SingleStateType.KILL_UI_PROCESS -> {
                // Refusing the kill while a file save is in progress keeps that save from being
                // cut off; the caller sees false.
                if (DragReceptionController.isPriviVexFileSaving) {
                    DebugLog.d(TAG, "killUiProcess return cese priviVexFileSaving")
                    return false
                }
                runSafely(KillUiProcessAction)
            }
            SingleStateType.START_CLOUD_SYNC_ACCOUNT_LOGIN -> {
                CloudSyncSwitchHelper.checkAccountInit(AccountLoginCheckAction)
            }
            SingleStateType.HOME_KEY_CLICK -> {
                // A home key click closes the panels and dismisses through one queued action.
                runDelayedTask(ForceCloseAndDismissAction)
            }
            SingleStateType.MIGRATE_DATA_COMPLETE -> {
                ViewDataHandlerImpl.notifyMigrateDataComplete()
            }
            SingleStateType.BAR_TIPS_SHOW_FOR_FILE_DOCK -> {
                runDelayedTask(ShowPriviVexTipsAction)
            }
            SingleStateType.SLIDE_OUT_MODE_CHANGED -> {
                ViewDataHandlerImpl.mPanelMainView?.mPanel?.onSlideOutModeChanged(state)
            }
            else -> {
                // ignored
            }
        }
        return true
    }

    override fun toUpdateStableOnLineTools(usefulList: List<OnlineEntryBean>?) {
        DebugLog.d(TAG, "toUpdateSceneEntriesList $usefulList")
        // The online tool list, possibly null, is applied on the main thread, and only if a
        // ToolProxy instance exists.
        runOnMainThread {
            ToolProxy.getInstance()?.updateOnlineTool(usefulList, false)
        }
    }

    override fun toshowGestureGuideView() {
        runDelayedTask(ShowGestureGuideAction)
    }

    override fun toshowNoticeView() {
        runDelayedTask {
            NoticeManager.showUserKnowDialog(callback = NoticeResultCallback(this))
        }
    }

    override fun unRegisterDataHandler() {
        ViewDataHandlerImpl.mResidentProcessHandler = null
    }

    /**
     * isShowNoticeDialog为1时，用户须知确认后处理上次的传送任务
     */
    fun handleLastTransferTaskAfterUserNoticeIfNeed(isShowNoticeDialog: Int) {
        // Only the value 1 clears showUserKnow and handles the last transfer task; any other value
        // skips straight to ResolveNotiveViewTask.
        if (isShowNoticeDialog == 1) {
            ViewDataHandlerImpl.showUserKnow = false
            runCatching {
                // When there is no last transfer task to handle, the user panel opens only if the
                // gesture tutorial was not shown. Any exception in this block is logged and
                // swallowed.
                if (!PriviVexUtil.handleLastTransferTask()) {
                    // 手势教程未展示时，直接show panel
                    if (!GestureTutorialBottomDialogView.checkAndShowGestureTutorial()) {
                        ViewDataHandlerImpl.showOrCloseUserPanel(true, SingleStateType.PANEL_SHOW_STATE)
                    }
                }
            }.onFailure {
                DebugLog.d(TAG, "handleLastTransferTaskAfterUserNoticeIfNeed error: $it")
            }
        }
        // Runs for every value of isShowNoticeDialog, after the transfer handling above.
        runSafely(ResolveNotiveViewTask(isShowNoticeDialog))
    }
}
