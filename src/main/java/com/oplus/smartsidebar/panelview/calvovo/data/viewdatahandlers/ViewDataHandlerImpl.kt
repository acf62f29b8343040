/*
 * Keeps the side-bar UI process's single panel view, its three list data handlers and two binder
 * endpoints in one object, and decides whether a show or close request for the user panel goes
 * ahead. Calls from other processes arrive through the two lazily built binders and are forwarded
 * either to this object's methods or, on the main thread, to the current PanelMainView.
 * onUIServiceCreate builds the view on the IO thread and hands the window setup to the main
 * thread, while rebuildView tears everything down and builds a fresh hidden view. Gesture-driven
 * requests pass through showScalePanelFromGesture, whose guards may divert to the notice, the user
 * declaration or the gesture tutorial before showOrCloseUserPanel runs the panel task or stores
 * it.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers

import android.graphics.Rect
import android.os.Bundle
import android.os.IBinder
import android.os.SystemClock
import android.view.View
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.SurfaceConfigurationUtil
import com.oplus.smartsidebar.aidl.IResidentProcessHandler
import com.oplus.smartsidebar.aidl.ISideBarUiServiceHandler
import com.oplus.smartsidebar.aidl.ISystemUiHandler
import com.oplus.smartsidebar.aidl.IUiProcessHandler
import com.oplus.smartsidebar.aidl.SingleStateType
import com.oplus.smartsidebar.manager.SnackBarManager
import com.oplus.smartsidebar.manager.ToastManager
import com.oplus.smartsidebar.panelview.calvovo.PanelMainView
import com.oplus.smartsidebar.panelview.calvovo.custom.AutoHideBarTutorialBottomDialogView
import com.oplus.smartsidebar.panelview.calvovo.custom.GestureTutorialBottomDialogView
import com.oplus.smartsidebar.panelview.calvovo.data.DataCache
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.EntryBeanHelper
import com.oplus.smartsidebar.panelview.calvovo.utils.MainPanelSizeHelper
import com.oplus.smartsidebar.panelview.calvovo.utils.NoticeManager
import com.oplus.smartsidebar.panelview.filebag.controller.FileBagController
import com.oplus.smartsidebar.panelview.filebag.utils.AlertDialogUtil
import com.oplus.smartsidebar.panelview.filebag.utils.PopupWindowUtil
import com.oplus.smartsidebar.panelview.privivex.DragReceptionController
import com.oplus.smartsidebar.panelview.privivex.view.PriviVexPanel
import com.oplus.smartsidebar.utils.SidebarDeclarationUtil
import com.oplus.smartsidebar.utils.ThreadUtil
import com.oplus.smartsidebar.utils.TipsUtil
import com.oplus.smartsidebar.utils.WindowUtil
import com.oplus.smartsidebar.utils.clearAllAnimators
import com.oplus.smartsidebar.utils.postToMainHandler
import com.oplus.smartsidebar.utils.runInBackground
import com.oplus.smartsidebar.utils.runOnMainThread
import com.oplus.smartsidebar.utils.runSafely

object ViewDataHandlerImpl {

    private const val TAG = "ViewDataHandlerImpl"

    /**
     * Key set to true in every dismissGestureIcon bundle built here.
     */
    private val EXTRA_NEED_ANIM_KEY = "needDismissWithAnim"

    /**
     * Key carrying the panel's side, taken from mPanelMainView.mIsLeft, or false when no view
     * exists.
     */
    private val EXTRA_IS_LEFT_KEY = "isLeft"

    private val EXTRA_SHOW_RECT_KEY = "showRect"

    private val EXTRA_SHOW_STATE_KEY = "showState"

    private val EXTRA_VELOCITY_KEY = "velocityX"

    private val EXTRA_GESTURE_ICON_DISMISS_TIME_KEY = "gestureIconDismissTime"

    private val EXTRA_CORNER_RADIUS_KEY = "cornerRadius"

    private val EXTRA_BG_COLOR_KEY = "backgroundColor"

    private val EXTRA_STROKE_WIDTH_KEY = "strokeWidth"

    private val EXTRA_STROKE_COLOR_KEY = "strokeColor"

    /**
     * Created by initDataHandler and set back to null by resetDataHandler, so the three handlers
     * are replaced together with the panel view.
     */
    var mUserDataHandler: UserListDataHandlerImpl? = null

    var mRecentDataHandler: RecentDataHandlerImpl? = null

    var mSceneDataHandler: SceneDataHandlerImpl? = null

    /**
     * Target of dismissGestureIcon; while it is null the dismiss calls do nothing.
     */
    var mSystemUiHandler: ISystemUiHandler? = null

    /**
     * Null until the first gesture request asks SidebarDeclarationUtil; after that the cached
     * answer decides whether gestures are diverted to the declaration path.
     */
    var isShowUserKnow: Boolean? = null

    /**
     * Null until first checked, and set to false as soon as the tutorial is offered, so only the
     * first qualifying gesture is diverted to it.
     */
    var isShowGestureGuide: Boolean? = null

    var mResidentProcessHandler: IResidentProcessHandler? = null

    /**
     * The single live panel view; replaced by rebuildView and created by onUIServiceCreate only
     * when absent.
     */
    var mPanelMainView: PanelMainView? = null

    /**
     * Holds a show or close request made while mPanelMainView was null; cleared whenever a request
     * runs against an existing view.
     */
    var mFlingPanelTask: (() -> Unit)? = null

    /** Whether the user notice is still to be confirmed; cleared once it is. */
    var showUserKnow = false

    /**
     * Binder for IUiProcessHandler calls; each override logs and moves the work to the main
     * thread, reading mPanelMainView only when the work runs, so a call that arrives while no view
     * exists does nothing.
     */
    val mUiProcessHandler: IBinder by lazy {
        // The resident side's calls (IUiProcessHandler) are served by UiProcessHandler; the
        // methods below are this process's own entry points.
        object : UiProcessHandler() {
            override fun updateThemeMode() {
                DebugLog.d(TAG, "updateThemeMode")
                runOnMainThread {
                    mPanelMainView?.updateThemeMode()
                }
            }

            override fun onTransferDraggingStart(funcId: String?) {
                DebugLog.d(TAG, "onTransferDraggingStart funcId: $funcId")
                runOnMainThread {
                    mPanelMainView?.onTransferDraggingStart(funcId, false)
                }
            }

            override fun increaseTransferItemCount() {
                DebugLog.d(TAG, "increaseTransferItemCount")
                runOnMainThread {
                    mPanelMainView?.increaseTransferItemCount()
                }
            }

            override fun decreaseTransferItemCount() {
                DebugLog.d(TAG, "decreaseTransferItemCount")
                runOnMainThread {
                    mPanelMainView?.decreaseTransferItemCount()
                }
            }
            override fun setCloudItemCount(count: Int) {
                DebugLog.d(TAG, "setCloudItemCount count: $count")
                runOnMainThread {
                    mPanelMainView?.setCloudItemCount(count)
                }
            }

            override fun onTransferDraggingEnd() {
                DebugLog.d(TAG, "onTransferDraggingEnd")
                runOnMainThread {
                    mPanelMainView?.onTransferDraggingEnd()
                }
            }

            /**
             * Ends in postToMainHandler, so the whole view is rebuilt on the main thread.
             */
            override fun notifyMigrateDataComplete() {
                DebugLog.d(TAG, "notifyMigrateDataComplete")
                this@ViewDataHandlerImpl.notifyMigrateDataComplete()
            }

            override fun onClosePanelForConfigurationChange() {
                DebugLog.d(TAG, "onClosePanelForConfigurationChange")
                runOnMainThread {
                    mPanelMainView?.onClosePanelForConfigurationChange()
                }
            }

            override fun onShowPanelForConfigurationChange() {
                DebugLog.d(TAG, "onShowPanelForConfigurationChange")
                runOnMainThread {
                    mPanelMainView?.onShowPanelForConfigurationChange()
                }
            }

            /**
             * The label is only logged; the drag starts exactly as in onTransferDraggingStart,
             * with false as the second argument.
             */
            override fun onTransferDraggingStartWithEntryBean(id: String?, label: String?) {
                DebugLog.d(TAG, "onTransferDraggingStartWithEntryBean id: $id, label: $label")
                runOnMainThread {
                    mPanelMainView?.onTransferDraggingStart(id, false)
                }
            }

            /**
             * The inherited dialog logic runs inside runSafely.
             */
            override fun toShowTransferDialog() {
                DebugLog.d(TAG, "toShowTransferDialog")
                runSafely {
                    super.toShowTransferDialog()
                }
            }

            /**
             * Posted with no delay, so on the main thread the drag reception window is dismissed
             * first and the inherited notice logic runs after it.
             */
            override fun toshowNoticeView() {
                DebugLog.d(TAG, "toshowNoticeView")
                postToMainHandler(0) {
                    DragReceptionController.dismissDragReceptionWindowIfNeeded()
                    super.toshowNoticeView()
                }
            }

            /**
             * The check whether the tutorial will show runs off the main thread; only a positive
             * answer posts the dialog back to the main handler.
             */
            override fun toshowGestureGuideView() {
                DebugLog.d(TAG, "toshowGestureGuideView")
                runInBackground(0) {
                    if (GestureTutorialBottomDialogView.isTutorialDialogWillShow()) {
                        postToMainHandler(0) {
                            GestureTutorialBottomDialogView.showGestureTutorial()
                        }
                    } else {
                        DebugLog.d(TAG, "toshowGestureGuideView: do not need show GestureGuide dialog")
                    }
                }
            }
        }
    }

    /**
     * Binder for ISideBarUiServiceHandler; the panel, state and dialog calls go to this object's
     * own methods, and the three dialog ones call back into mUiProcessHandler.
     */
    val mSideBarUiServiceHandler: IBinder by lazy {
        object : ISideBarUiServiceHandler.Stub() {
            /**
             * isShowScale is only logged; the panel is always shown with the default
             * PANEL_SHOW_STATE.
             */
            override fun toShowUserPanel(isShowScale: Boolean) {
                DebugLog.d(TAG, "toShowUserPanel isShowScale: $isShowScale")
                this@ViewDataHandlerImpl.toShowUserPanel()
            }

            override fun toUpdateSingleState(type: SingleStateType, isNewState: Boolean) {
                DebugLog.d(TAG, "toUpdateSingleState $type")
                this@ViewDataHandlerImpl.toUpdateSingleState(type, isNewState)
            }

            override fun toShowTransferDialog() {
                DebugLog.d(TAG, "toShowTransferDialog")
                this@ViewDataHandlerImpl.toShowTransferDialog()
            }

            override fun toshowNoticeView() {
                DebugLog.d(TAG, "toshowNoticeView")
                this@ViewDataHandlerImpl.toShowNoticeView()
            }

            override fun toshowGestureGuideView() {
                DebugLog.d(TAG, "toshowGestureGuideView")
                this@ViewDataHandlerImpl.toshowGestureGuideView()
            }

            // The gesture side's calls are served by the factory's handler.
            private val gestureHandler by lazy { SideBarUiServiceHandlerFactory() }

            /**
             * Both gesture calls share one factory instance, created by the first of them.
             */
            override fun registerSystemuiHandler(handler: ISystemUiHandler) {
                gestureHandler.registerSystemuiHandler(handler)
            }

            override fun toShowSideBar(data: Bundle?) {
                gestureHandler.toShowSideBar(data)
            }
        }
    }

    /**
     * Order matters: caches and size data are cleared and every open panel, dialog and notice is
     * closed while the old view still exists, then the old view is destroyed, removed from its
     * window and emptied before new handlers and a new view are made.
     */
    internal fun rebuildView() {
        DebugLog.d(TAG, "rebuildView")
        DataCache.clear()
        MainPanelSizeHelper.clear()
        forceClosePanelOrEditView()
        forceCloseFileBagPanel()
        DragReceptionController.dismissDragReceptionWindowIfNeeded()
        NoticeManager.removeAllNotice()
        mPanelMainView?.apply {
            onDestroy()
            WindowUtil.removeWindow(this)
            WindowUtil.removeAllViews()
            removeAllViews()
            resetDataHandler()
            clearAllAnimators()
            mPanelMainView = null
        }
        // The new view is shown, so its window exists, but it stays INVISIBLE until a show request
        // arrives.
        initDataHandler()
        mPanelMainView = PanelMainView(App.sContext).apply {
            show()
            visibility = View.INVISIBLE
        }
    }

    private fun initDataHandler() {
        mUserDataHandler = UserListDataHandlerImpl()
        mRecentDataHandler = RecentDataHandlerImpl()
        mSceneDataHandler = SceneDataHandlerImpl()
    }

    private fun resetDataHandler() {
        mUserDataHandler = null
        mRecentDataHandler = null
        mSceneDataHandler = null
    }

    /**
     * Any queued IO work is dropped first, and the setup is posted to the front of the IO queue so
     * it runs before anything posted later.
     */
    fun onUIServiceCreate() {
        ThreadUtil.getIOHandler().removeCallbacksAndMessages(null)
        val onUIServiceCreateStartTime = System.currentTimeMillis()
        ThreadUtil.getIOHandler().postAtFrontOfQueue {
            // Raises the IO thread's priority for the startup work; nothing here lowers it again.
            ThreadUtil.getIOHandler().looper.thread.priority = Thread.MAX_PRIORITY
            val initEntryBeanStartTime = System.currentTimeMillis()
            EntryBeanHelper.createAndGetInstance().init(App.sContext)
            val onUIServiceCreateMiddleTime = System.currentTimeMillis()
            SurfaceConfigurationUtil.resetScreenConfiguration()
            DataCache.initColorOSTheme()
            // A call made while a view already exists only redoes the entry, screen and theme
            // setup.
            if (mPanelMainView == null) {
                initDataHandler()
                mPanelMainView = PanelMainView(App.sContext)
                val onUIServiceCreateEndTime = System.currentTimeMillis()
                DebugLog.d(TAG, "new PanelMainView")
                // The main thread's priority is raised too before the main-thread part of the
                // setup is posted.
                App.getInstance().getBaseContext().getMainLooper().getThread().priority = Thread.MAX_PRIORITY
                postToMainHandler(0L, false) {
                    // Entry-bean cost is middle minus init start and total is end minus service
                    // start: start 1000, init start 1040, middle 1120 and end 1150 log 80 and 150.
                    DebugLog.d(TAG, "onUIServiceCreate initEntryBean cost=" +
                        (onUIServiceCreateMiddleTime - initEntryBeanStartTime) +
                        " total cost=" + (onUIServiceCreateEndTime - onUIServiceCreateStartTime))
                    // The new view's window is added on the main thread (hidden until the panel
                    // is asked to show).
                    UiServiceCreateTask(initEntryBeanStartTime, onUIServiceCreateStartTime,
                        onUIServiceCreateMiddleTime, onUIServiceCreateEndTime).invoke()
                }
            } else {
                DebugLog.d(TAG, "onUIServiceCreate PanelMainView is not null")
            }
        }
        // The user and recent queries are started on their own, apart from the IO-queue setup
        // above.
        runInBackground {
            mUserDataHandler!!.queryUserData()
            mRecentDataHandler!!.queryRecentData()
        }
    }

    internal fun notifyMigrateDataComplete() {
        postToMainHandler {
            rebuildView()
        }
    }

    /**
     * Closes everything the panel may have open, from tutorial dialogs, toasts and tooltips to
     * popups and notices, then the user panel itself; shouldRemoveTooltip is passed on to the
     * dialog removals, the cloud tip and closeUserPanel.
     */
    fun forceClosePanelOrEditView(shouldRemoveTooltip: Boolean = false) {
        DebugLog.w(TAG, "forceClosePanelOrEditView  " + mPanelMainView?.x + "  " + mPanelMainView?.y)
        val removeEnableTipDialog = AutoHideBarTutorialBottomDialogView.removeShowingDialog(shouldRemoveTooltip)
        val removeGestureTipDialog = GestureTutorialBottomDialogView.removeShowingDialog(shouldRemoveTooltip)
        // Records whether either tutorial dialog was removed, so the view knows a dialog was
        // showing before a rebuild.
        mPanelMainView?.mIsDialogShowBeforeRebuild = removeEnableTipDialog || removeGestureTipDialog
        ToastManager.removeToast()
        SnackBarManager.dismiss()
        TipsUtil.dismissTooltip()
        WindowUtil.forceRemoveAttachedFullScreenTips()
        mPanelMainView?.removeEditView()
        mPanelMainView?.mPanel?.dismissAllPanel()
        AlertDialogUtil.postDismissAll()
        PopupWindowUtil.dismissAllAsync()
        NoticeManager.removeAllNotice()
        // With shouldRemoveTooltip the cloud tip is dismissed with true; otherwise it is only
        // released.
        if (shouldRemoveTooltip) {
            mPanelMainView?.mPanel?.userListPanel?.mPriviVexPanel?.dismissCloudTipDialog(true)
        } else {
            mPanelMainView?.mPanel?.userListPanel?.mPriviVexPanel?.releaseCloudTipDialog()
        }
        mPanelMainView?.releaseDraggingWindowIfNeeded()
        // When closeUserPanel does not report true, or there is no view, the recent file and
        // transfer panels are checked for auto close and the list visibility is rechecked instead.
        if (mPanelMainView?.closeUserPanel(shouldRemoveTooltip) != true) {
            mPanelMainView?.mPanel?.userListPanel?.checkAutoCloseRecentFilePanel(false)
            mPanelMainView?.mPanel?.userListPanel?.checkAutoCloseTransferPanel(false)
            mPanelMainView?.mPanel?.userListPanel?.checkListViewVisibility()
        }
    }

    /**
     * Closes the file bag only while it is visible.
     */
    fun forceCloseFileBagPanel() {
        if (FileBagController.isPanelVisible()) {
            FileBagController.closeFileBagPanel()
        }
    }

    fun toUpdateBlurState() {
        runOnMainThread {
            // The blur backgrounds are built again with the new blur state.
            UpdateBlurStateTask().invoke()
        }
    }

    /**
     * Any exception from the view update is contained by runSafely; with no view nothing happens.
     */
    fun toUpdateSingleState(type: SingleStateType, isNewState: Boolean) {
        runSafely {
            mPanelMainView?.updateSingleState(type, isNewState)
        }
    }

    /**
     * Routes through the override in mUiProcessHandler; if that object is not an IUiProcessHandler
     * the cast yields null and the call is skipped.
     */
    fun toShowNoticeView() {
        (mUiProcessHandler as? IUiProcessHandler)?.toshowNoticeView()
    }

    fun toShowTransferDialog() {
        (mUiProcessHandler as? IUiProcessHandler)?.toShowTransferDialog()
    }

    fun toshowGestureGuideView() {
        (mUiProcessHandler as? IUiProcessHandler)?.toshowGestureGuideView()
    }

    /**
     * Returns false when the panel is already in the requested state or the view intercepts the
     * request, and true once the request has been run or stored.
     */
    fun showOrCloseUserPanel(
        isShow: Boolean,
        showState: SingleStateType = SingleStateType.PANEL_SHOW_STATE,
        velocityX: Float? = null,
        rect: Rect? = null,
        fromColor: Int? = null,
        showRadius: Float? = null,
        showStrokeColor: Int? = null,
        strokeWidth: Float? = null,
        gestureIconDismissTime: Long = 0,
        shouldSetSystemUiIconEnableForHide: Boolean = false,
    ): Boolean {
        mPanelMainView.let {
            // With no view, it?.isPanelToShow() is null and never equals isShow, so the request
            // goes on.
            if (it?.isPanelToShow() == isShow) {
                DebugLog.d(TAG, "showOrCloseUserPanel return for repeat")
                // A repeated request coming from a gesture still has the system UI icon dismissed.
                if (shouldSetSystemUiIconEnableForHide) {
                    dismissSystemUiIconIfNeed(gestureIconDismissTime)
                }
                return false
            }
        }
        mPanelMainView?.apply {
            // Checked for show and close requests alike.
            if (shouldInterceptClosePanel()) {
                DebugLog.d(TAG, "showOrCloseUserPanel return for shouldInterceptClosePanel")
                return false
            }
        }
        // Wraps every parameter into one task so it can run now or later unchanged.
        val flingPanelTask: () -> Unit = {
            ShowOrCloseUserPanelPostTask(isShow,
                showState,
                velocityX,
                rect,
                gestureIconDismissTime,
                fromColor,
                showRadius,
                showStrokeColor,
                strokeWidth,
                shouldSetSystemUiIconEnableForHide).invoke()
        }
        // Without a panel view yet, the task is kept until the view is created
        mPanelMainView?.apply {
            flingPanelTask.invoke()
            // Running directly also discards any older stored task.
            this@ViewDataHandlerImpl.mFlingPanelTask = null
        } ?: run {
            this@ViewDataHandlerImpl.mFlingPanelTask = flingPanelTask
        }
        return true
    }

    fun toShowUserPanel(showState: SingleStateType = SingleStateType.PANEL_SHOW_STATE) {
        showOrCloseUserPanel(true, showState)
    }

    /**
     * Dismisses the gesture icon in the system UI at the time given by gestureIconDismissTime, an
     * elapsedRealtime value, and runs the optional callback alongside.
     */
    private fun dismissSystemUiIconIfNeed(gestureIconDismissTime: Long, onShowUserKnowDismissed: (() -> Unit)? = null) {
        if (gestureIconDismissTime == 0L) {
            DebugLog.d(TAG, "dismissSystemUiIconIfNeed return for iconDismissTime = $gestureIconDismissTime")
        }
        val currentTime = SystemClock.elapsedRealtime()
        // For a dismiss time of 10500 and a current time of 10200 the delay is 300 ms; a zero or
        // past time gives zero or a negative value.
        val dismissDelay = gestureIconDismissTime - currentTime
        DebugLog.d(TAG, "dismissSystemUiIconIfNeed delayTime =$dismissDelay , iconDismissTime =$gestureIconDismissTime currentTime=$currentTime")

        val bundle = Bundle()
        bundle.putBoolean(EXTRA_NEED_ANIM_KEY, true)
        bundle.putBoolean(EXTRA_IS_LEFT_KEY, mPanelMainView?.mIsLeft ?: false)
        // Only a future time waits, and then the callback runs before the dismiss; otherwise the
        // dismiss is tried first inside runSafely and the callback follows.
        if (gestureIconDismissTime > 0 && dismissDelay > 0) {
            postToMainHandler(dismissDelay) {
                onShowUserKnowDismissed?.invoke()
                mSystemUiHandler?.dismissGestureIcon(bundle)
            }
        } else {
            runSafely {
                mSystemUiHandler?.dismissGestureIcon(bundle)
            }
            onShowUserKnowDismissed?.invoke()
        }
    }

    /**
     * Entry point for gesture shows and closes; the file bag is closed first, then each guard that
     * diverts the gesture dismisses the gesture icon and returns false.
     */
    fun showScalePanelFromGesture(
        isShow: Boolean,
        rect: Rect?,
        backgroundColor: Int,
        cornerRadius: Float = 0.0f,
        strokeColor: Int = 0,
        strokeWidth: Float = 0.0f,
        velocityX: Float = 0.0f,
        stateType: SingleStateType = SingleStateType.PANEL_SHOW_STATE,
        gestureIconDismissTime: Long = 0): Boolean {
        if (FileBagController.isPanelVisible()) {
            FileBagController.closeFileBagPanel(false)
        }
        // A showing notice blocks a show but not a close.
        if (isShow && NoticeManager.isAnyNoticeShowing()) {
            DebugLog.d(TAG, "showOrCloseUserPanel return for notice showing")
            dismissSystemUiIconIfNeed(gestureIconDismissTime)
            return false
        }
        if (isShowUserKnow == null) {
            isShowUserKnow = SidebarDeclarationUtil.needsSidebarDeclaration()
        }
        // While the declaration is needed, every gesture, show or close, only dismisses the icon;
        // the callback then shows the user panel unless its excess animation is running.
        if (isShowUserKnow == true) {
            val onShowUserKnowDismissedTask: () -> Unit = {
                runSafely {
                    if (mPanelMainView?.isUserPanelExcessAnimRunning() != true) {
                        WindowUtil.forceRemoveAttachedFullScreenTips()
                        toShowUserPanel()
                    }
                }
            }
            dismissSystemUiIconIfNeed(gestureIconDismissTime, onShowUserKnowDismissedTask)
            return false
        }
        // A visible gesture tutorial blocks a show.
        if (isShow && GestureTutorialBottomDialogView.isShowing()) {
            DebugLog.d(TAG, "showOrCloseUserPanel return for gesture guide dialog showing")
            dismissSystemUiIconIfNeed(gestureIconDismissTime)
            return false
        }

        if (isShowGestureGuide == null) {
            isShowGestureGuide = GestureTutorialBottomDialogView.isTutorialDialogWillShow()
        }
        // Cleared before the diversion so later gestures reach the panel; the tutorial is
        // requested through toshowGestureGuideView once the icon is dismissed.
        if (isShowGestureGuide == true) {
            isShowGestureGuide = false
            val onShowGestureGuideTask: () -> Unit = {
                runSafely {
                    toshowGestureGuideView()
                }
            }
            dismissSystemUiIconIfNeed(gestureIconDismissTime, onShowGestureGuideTask)
            return false
        }
        // Passes true as the last argument, so a repeated request from here still dismisses the
        // gesture icon.
        return showOrCloseUserPanel(
            isShow,
            stateType,
            velocityX,
            rect,
            backgroundColor,
            cornerRadius,
            strokeColor,
            strokeWidth,
            gestureIconDismissTime,
            true
        )
    }
}
