/*
 * Keeps the single floating panel view of this UI process and the AIDL binder through which
 * another process drives it: gestures, bar position, scene and tool data, and state switches.
 * Incoming binder calls mostly hand their work to post, execute or the main handler rather than
 * touching the view directly. A fling that arrives before the panel exists is parked in
 * mFlingPanelTask and replayed by onUIServiceCreate once the view is built. rebuildView and
 * onUIServiceDestroy share the same teardown order: clear caches, force-close overlays, destroy
 * the view, then remove its window.
 */
package com.oplus.view.data.viewdatahandlers

import android.content.res.Configuration
import android.os.IBinder
import android.os.Process.killProcess
import android.os.Process.myPid
import android.view.View
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.SurfaceConfigurationUtil
import com.oplus.models.dataHandlerImpls.ImageDataHandleImpl
import com.oplus.resident.models.aidl.IResidentProcessHandler
import com.oplus.resident.models.aidl.IUiProcessHandler
import com.oplus.resident.models.aidl.ResidentState
import com.oplus.resident.repository.database.OnlineEntryBean
import com.oplus.view.PanelMainView
import com.oplus.view.data.DataCache
import com.oplus.view.data.entrybeans.EntryBeanHelper
import com.oplus.view.data.entrybeans.proxies.ToolProxy
import com.oplus.view.dialogview.AutoHideBarTutorialBottomDialogView
import com.oplus.view.dialogview.SceneTurnOnBottomDialogView
import com.oplus.view.calvovo.scene.SceneCommonUtil
import com.oplus.view.calvovo.utils.SizeUtil
import com.oplus.view.utils.WindowUtil
import threading.MainHandlerHolder
import threading.execute
import threading.post

object ViewDataHandlerImpl {

    /**
     * Pending fling saved while mPanelMainView is null; it is replayed and cleared in
     * onUIServiceCreate, and dropped by a later scroll from FLOAT_BAR_SHOWING, a later fling once
     * the panel exists, or service destroy.
     */
    var mFlingPanelTask: (() -> Unit)? = null

    private const val TAG = "ViewDataHandlerImpl"

    /**
     * The only panel instance; replaced by rebuildView and nulled by onUIServiceDestroy, so every
     * access goes through a safe call.
     */
    var mPanelMainView: PanelMainView? = null

    /**
     * forceDismissTips is passed through to the scene guide close; the bar-position path passes
     * false, every other caller uses the default true.
     */
    fun forceClosePanelOrEditView(forceDismissTips: Boolean = true) {
        DebugLog.w(
            TAG,
            "forceClosePanelOrEditView  ${mPanelMainView?.x}" + "  ${mPanelMainView?.y}"
        )
        // The three removals are stored in vals first so all of them run; putting the calls
        // straight into the || chain would skip the later ones once one returned true.
        val hasShowingTutorialDialog = SceneTurnOnBottomDialogView.removeShowingTutorialDialog()
        val hasShowingConfirmDialog = SceneTurnOnBottomDialogView.removeShowingConfirmDialog()
        val hasShowingHidedTutorial = AutoHideBarTutorialBottomDialogView.removeShowingHidedTutorial()
        // Recorded on the panel so it can tell that a dialog was up before the close or rebuild.
        mPanelMainView?.mIsDialogShowBeforeRebuild = hasShowingTutorialDialog || hasShowingConfirmDialog || hasShowingHidedTutorial
        SceneCommonUtil.closeSceneGuideAnimationIfNeeded(forceDismissTips)
        WindowUtil.removeToast()
        WindowUtil.closeTips()
        WindowUtil.forceDismissAllAppDialog()
        mPanelMainView?.mPhysicsWorldHelper?.releasePhysicsWorld(false)
        mPanelMainView?.removeEditView()
        // The panel is hidden only when closePanelWidthAnimation reports true; on false or a null
        // panel, visibility is left unchanged.
        if (mPanelMainView?.closePanelWidthAnimation() == true) {
            mPanelMainView?.visibility = View.INVISIBLE
        }
    }

    /**
     * Set and cleared only through registerDataHandler and unRegisterDataHandler; every use is a
     * safe call, so state reports are silently skipped while it is null.
     */
    var mResidentProcessHandler: IResidentProcessHandler? = null

    /**
     * Lazy, so one Stub is built on first access and the same binder is returned afterwards.
     */
    val mUiProcessHandler: IBinder by lazy {
        object : IUiProcessHandler.Stub() {
            override fun dispatchFlingEvent(velocityX: Float) {
                DebugLog.d(
                    TAG,
                    "dispatchFlingEvent state:${mPanelMainView?.mState} $velocityX UiLeft:${mPanelMainView?.mIsLeft} "
                )
                // Moving from FLOAT_BAR_SHOWING to EDGE_PANEL_PREPARE_DRAGGING first lets the
                // fling act on the panel instead of the bare bar.
                val flingPanelTask: (() -> Unit)? = {
                    if (mPanelMainView?.mState == PanelMainView.State.FLOAT_BAR_SHOWING) {
                        mPanelMainView?.changeState(PanelMainView.State.EDGE_PANEL_PREPARE_DRAGGING)
                    }
                    mPanelMainView?.flingHorizontally(velocityX)
                }
                // With a panel the fling is posted and any older parked fling is discarded; only
                // the most recent fling is ever kept.
                mPanelMainView?.let {
                    post {
                        flingPanelTask?.invoke()
                    }
                    mFlingPanelTask = null
                } ?: run {
                    // Panel not created yet: keep the fling until it is
                    mFlingPanelTask = flingPanelTask
                }
            }

            /**
             * When the scroll starts from FLOAT_BAR_SHOWING, a parked fling is cleared so it
             * cannot replay on top of the scroll.
             */
            override fun dispatchScrollEvent(distanceX: Float) {
                DebugLog.d(
                    TAG,
                    "dispatchScrollEvent state:${mPanelMainView?.mState} $distanceX"
                )
                post {
                    if (mPanelMainView?.mState == PanelMainView.State.FLOAT_BAR_SHOWING) {
                        mPanelMainView?.changeState(PanelMainView.State.EDGE_PANEL_PREPARE_DRAGGING)
                        mFlingPanelTask = null
                    }
                    mPanelMainView?.scrollHorizontally(-distanceX)
                }
            }

            /**
             * Only forwards the velocity to the dragging-back animation on the posted thread; the
             * panel state is not checked here.
             */
            override fun dispatchScrollUpEvent(velocityX: Float) {
                DebugLog.d(
                    TAG,
                    "dispatchEvent $velocityX"
                )
                post {
                    mPanelMainView?.animateCalvoVoDraggingBack(velocityX)
                }
            }

            /**
             * Replaces any earlier handler; a null argument has the same effect as
             * unRegisterDataHandler.
             */
            override fun registerDataHandler(handler: IResidentProcessHandler?) {
                mResidentProcessHandler = handler
            }

            override fun toUpdateBarPosChanged(
                isLeft: Boolean,
                yPos: Float,
                configuration: Configuration
            ) {
                // Runs synchronously on the calling thread, before the posted work, so the
                // rotation and fold state is reset before the panel is closed and moved.
                SurfaceConfigurationUtil.resetRotationAndFoldState(
                    App.sContext,
                    configuration
                )
                DebugLog.d(
                    TAG,
                    "toUpdateBarPosChanged $isLeft $yPos" + " ${mPanelMainView?.mDensity} ${App.sContext.resources.displayMetrics.density}"
                )
                post {
                    forceClosePanelOrEditView(forceDismissTips = false)
                    mPanelMainView?.updateBarPosChanged(
                        isLeft,
                        yPos
                    )
                }
            }

            /**
             * Passed straight to SceneDataHandlerImpl with no posting, so it runs on the binder
             * calling thread.
             */
            override fun toUpdateSceneEntriesMap(map: Map<Any?, Any?>?) {
                DebugLog.d(TAG, "toUpdateSceneEntriesList")
                SceneDataHandlerImpl.toNotifySceneChange(map)
            }

            /**
             * Returns the hover result for HOVER_MODE_CHANGE and true for every other value,
             * including null and unhandled values.
             */
            override fun toUpdateSingleState(ordinal: ResidentState?, state: Boolean): Boolean {
                DebugLog.d(TAG, "toUpdateValueState type $ordinal state $state")
                when (ordinal) {
                    ResidentState.LANGUAGE_CHANGE_STATE -> {
                        // The rebuild flag is reported as true before any teardown is queued, and
                        // as false only after rebuildView has run.
                        execute {
                            mResidentProcessHandler?.toUpdateSingleState(
                                ResidentState.PANEL_REBUILD_STATE,
                                true
                            )
                        }
                        MainHandlerHolder.mainHandler().post {
                            EntryBeanHelper.getActiveInstance()
                                ?.destroyAndResetAllData()
                            // Nested inside the main-handler task so the rebuild is queued only
                            // after destroyAndResetAllData has finished.
                            post {
                                rebuildView()
                                execute {
                                    mResidentProcessHandler?.toUpdateSingleState(
                                        ResidentState.PANEL_REBUILD_STATE,
                                        false
                                    )
                                }
                            }
                        }
                    }

                    ResidentState.SHOW_LABEL_STATE -> {
                        // This and the other label, recent and scene switches call mPanel directly
                        // on the binder thread, with nothing posted.
                        mPanelMainView?.mPanel?.onShowAppLabelStateChanged(state)
                    }

                    ResidentState.SHOW_RECENT_STATE -> {
                        mPanelMainView?.mPanel?.onShowRecentStateChanged(state)
                    }

                    ResidentState.PANEL_SHOW_STATE -> {
                        // false closes the panel on the posted thread; true reuses the fling path
                        // with zero velocity, so the show request is also parked if no panel
                        // exists yet.
                        if (!state) {
                            post {
                                forceClosePanelOrEditView()
                            }
                        } else {
                            dispatchFlingEvent(0f)
                        }
                    }

                    ResidentState.REBUILD_ALL_UI -> {
                        ImageDataHandleImpl.clearIconCache()
                        post {
                            rebuildView()
                        }
                    }

                    ResidentState.HOVER_MODE_CHANGE -> {
                        // Returns false when there is no panel; the physics world is released
                        // first in either case.
                        mPanelMainView?.mPhysicsWorldHelper?.releasePhysicsWorld(false) // hover mode需要重建物理世界
                        return mPanelMainView?.onHoverModeChanged() ?: false
                    }

                    ResidentState.DEBUG_LOG_SWITCH_CHANGED -> {
                        // Only true changes the debug mode; false is ignored here.
                        if (state) {
                            DebugLog.setDebugMode(true, true)
                        }
                    }

                    ResidentState.KILL_UI_PROCESS -> {
                        // The process kills itself from the execute task, so the binder call
                        // returns true before the process ends.
                        execute {
                            val pid = myPid()
                            DebugLog.d(TAG, "killUiProcess pid:$pid")
                            killProcess(pid)
                        }
                    }

                    ResidentState.SHOW_SCENE_STATE -> {
                        mPanelMainView?.mPanel?.onShowSceneStateChanged(state)
                    }

                    ResidentState.DEFAULT_THEME_STATE -> {
                        // The icon cache is cleared before the panel data refresh so the refresh
                        // reloads icons under the new theme setting.
                        DataCache.setColorOSTheme(state)
                        ImageDataHandleImpl.clearIconCache()
                        mPanelMainView?.mPanel?.refreshDataHolderForUserPanel()
                    }

                    else -> {}
                }
                return true
            }

            override fun toUpdateStableOnLineTools(usefulList: List<OnlineEntryBean>?) {
                DebugLog.d(TAG, "toUpdateSceneEntriesList $usefulList")
                // The list, which may be null, reaches ToolProxy on the main handler; nothing
                // happens if no ToolProxy instance exists.
                MainHandlerHolder.mainHandler()
                    .post {
                        ToolProxy.getInstance()
                            ?.updateOnlineTool(usefulList, false)

                    }
            }

            override fun unRegisterDataHandler() {
                mResidentProcessHandler = null
            }
        }
    }

    /**
     * Call on the view thread: the old panel is closed, destroyed and its window removed before
     * the replacement is created, so two panel windows never coexist.
     */
    fun rebuildView() {
        DebugLog.d(TAG, "rebuildView")
        DataCache.clear()
        SizeUtil.clear()
        forceClosePanelOrEditView()
        mPanelMainView?.let {
            it.onDestroy()
            WindowUtil.removeWindow(view = it)
            WindowUtil.removeCacheRootViews()
        }
        // The new panel is shown but left INVISIBLE until a later state change or fling reveals
        // it.
        mPanelMainView = PanelMainView(App.sContext).apply {
            show()
            visibility = View.INVISIBLE
            initUserData()
        }
    }

    /**
     * Setup is split into two steps: entry data and screen configuration are prepared on the main
     * handler, then the panel is created in a later post.
     */
    fun onUIServiceCreate() {
        MainHandlerHolder.mainHandler()
            .post {
                EntryBeanHelper.createAndGetInstance().init(App.sContext)
                SurfaceConfigurationUtil.resetScreenConfiguration()
                post {
                    // The null check makes repeated service creates harmless; an existing panel is
                    // kept as is.
                    if (mPanelMainView == null) {
                        DebugLog.d(TAG, "new PanelMainView")
                        // UX mode is turned on only around the panel construction and turned off
                        // again right after.
                        WindowUtil.setUxMode(true)
                        mPanelMainView = PanelMainView(App.sContext).apply {
                            show()
                            visibility = View.INVISIBLE
                            initUserData()
                        }
                        // Replays a fling that arrived before the panel existed, then clears it so
                        // it runs once.
                        mFlingPanelTask?.invoke()
                        mFlingPanelTask = null
                        WindowUtil.setUxMode(false)
                    } else {
                        DebugLog.d(TAG, "onUIServiceCreate PanelMainView is not null")
                    }
                }
            }
    }

    fun onUIServiceDestroy() {
        MainHandlerHolder.mainHandler()
            .post {
                // Only this step is posted, so the entry data is destroyed after the synchronous
                // teardown below has already finished.
                EntryBeanHelper.getActiveInstance()
                    ?.destroy()
            }
        ImageDataHandleImpl.clearIconCache()
        forceClosePanelOrEditView()
        DataCache.clear()
        SizeUtil.clear()
        mPanelMainView?.let {
            it.onDestroy()
            WindowUtil.removeWindow(it)
            WindowUtil.removeCacheRootViews()
        }
        // Both fields are nulled so a later onUIServiceCreate builds a new panel and replays no
        // old fling.
        mPanelMainView = null
        mFlingPanelTask = null
    }
}
