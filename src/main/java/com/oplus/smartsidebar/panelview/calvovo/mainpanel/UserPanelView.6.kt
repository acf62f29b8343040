package com.oplus.smartsidebar.panelview.calvovo.mainpanel

import android.content.Context
import android.view.View
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.garberex.appcompat.cardview.COUICardView
import com.oplus.smartsidebar.panelview.calvovo.PanelMainView
import com.oplus.smartsidebar.panelview.calvovo.allpanel.AllAppPanelView
import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.TitleLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl
import com.oplus.smartsidebar.panelview.calvovo.interfaces.IAddStateProvider
import com.oplus.smartsidebar.panelview.calvovo.utils.MainPanelSizeHelper
import com.oplus.smartsidebar.panelview.calvovo.utils.NoticeManager
import com.oplus.smartsidebar.panelview.privivex.cloudsync.util.CloudSyncSwitchHelper
import physics.PhysicsAnimation
import physics.SpringConfig
import physics.SpringPhysicsAnimation
import java.util.ArrayList
import kotlin.math.abs

class UserPanelView(context: Context) : COUICardView(context), IAddStateProvider, PanelSetting {

    private var mPanelData: ArrayList<TitleLabelData>

    private val expansionAnimCallback: (Boolean, Float) -> Unit

    private var mUserListPanel: UserListPanel

    private var mAllAppPanel: AllAppPanelView? = null

    // all app panel enter and exit animations
    private var enterAllPanelAnimation: SpringPhysicsAnimation? = null
    private var enterAllPanelAlphaAnimation: SpringPhysicsAnimation? = null
    private var exit2UserPanelAnimation: SpringPhysicsAnimation? = null
    private var exit2UserPanelAlphaAnimation: SpringPhysicsAnimation? = null

    // all app animation params
    private var lastTranlationX = 0f
    private var startWidth = 0
    private var startHeight = 0
    private var startPanelX = 0f
    private var startPanelY = 0f
    private var endWidth = 0
    private var endHeight = 0
    private var endPanelX = 0f
    private var endPanelY = 0f
    private var backupTranlationX = 0f
    private var backupTranlationY = 0f
    private var backupWidth = 0
    private var backupHeight = 0

    private var allAppPanelWidth = 0
    private var allAppPanelHeight = 0
    private var allAppPanelMarginTop = 0

    private var mPanelWidth = 0
    private var mPanelHeight = 0

    // all app panel to float bar animation
    private var exit2FloatBarAlphaAnimation: SpringPhysicsAnimation? = null
    private var exit2FloatBarScaleAnimation: SpringPhysicsAnimation? = null

    // is all app panel animation running
    private var isAllAppAnimRunning = false

    private fun startEnterAllAppPanelAnimation() {
        if (mAllAppPanel == null) {
            mAllAppPanel = AllAppPanelView(context).apply {
                // If the main view is missing, the panel is laid out as if on the left.
                showAllPanel(ViewDataHandlerImpl.mPanelMainView?.mIsLeft ?: true)
                searchHelper.loadData()
            }
        } else {
            mAllAppPanel?.searchHelper?.resetListIfNeed()
            mAllAppPanel?.resetCloseTitleRipple()
        }
        // A reused panel may still be a child. It is removed only when the exit-to-user-panel
        // animation ends.
        if (indexOfChild(mAllAppPanel!!) == -1) {
            addView(mAllAppPanel)
        }
        initAllPanelSize()

        // init tanlation x params
        startPanelX = translationX
        // On the right side, the panel shifts by the width difference. For example, a user width
        // of 200 and an all-app width of 600 give startPanelX - 400. On the left side the sign
        // flips, giving startPanelX + 400.
        endPanelX = if (ViewDataHandlerImpl.mPanelMainView?.mIsLeft == false) {
            startPanelX + MainPanelSizeHelper.getUserPanelWidth() - allAppPanelWidth
        } else {
            startPanelX + allAppPanelWidth - MainPanelSizeHelper.getUserPanelWidth()
        }
        DebugLog.d(TAG, "startEnterAllAppPanelAnimation mPanel startPanelX = $startPanelX, endPanelX = $endPanelX")
        // The pre-expansion geometry is saved here. startExitAllApp2UserPanelAnimation later
        // animates back to these backup values.
        backupTranlationX = startPanelX
        // init tanlation y params
        startPanelY = translationY
        // y already includes the current translationY.
        endPanelY = allAppPanelMarginTop - y
        DebugLog.d(TAG, "startEnterAllAppPanelAnimation mPanel startPanelY = $startPanelY, endPanelY = $endPanelY")
        backupTranlationY = startPanelY
        // init width params
        startWidth = mPanelWidth
        endWidth = allAppPanelWidth
        DebugLog.d(TAG, "startEnterAllAppPanelAnimation mPanel startWidth = $startWidth, endWidth = $endWidth")
        backupWidth = startWidth
        // init height params
        startHeight = mPanelHeight
        endHeight = allAppPanelHeight
        DebugLog.d(TAG, "startEnterAllAppPanelAnimation mPanel startHeight = $startHeight, endHeight = $endHeight")
        backupHeight = startHeight

        // The animation is built once. Its listener reads the start and end fields, not locals, so
        // every run must reset the start value and final position, as done below.
        if (enterAllPanelAnimation == null) {
            enterAllPanelAnimation = SpringPhysicsAnimation(this, PhysicsAnimation.TRANSLATION_X).apply {
                setSpring(SpringConfig().setBounce(0.0f).setResponse(0.3f).setFinalPosition(endPanelX))
                setStartValue(startPanelX)
                setMinimumVisibleChange(1.0f)
                addUpdateListener { _, value, _ ->
                    if (abs(value - lastTranlationX) < 1f) {
                        return@addUpdateListener
                    }
                    // Progress is how far translationX has travelled, from 0 at the start to 1 at
                    // the end. For example, start 0, end -400 and value -100 give 0.25, so width
                    // moves a quarter of the way from startWidth to endWidth. The same fraction
                    // drives translationY, height and the all-app panel's alpha.
                    val progress = abs((value - startPanelX) / (endPanelX - startPanelX))
                    translationY = startPanelY + (endPanelY - startPanelY) * progress
                    mPanelWidth = (startWidth + (endWidth - startWidth) * progress).toInt()
                    mPanelHeight = (startHeight + (endHeight - startHeight) * progress).toInt()
                    requestLayout()

                    lastTranlationX = value

                    mAllAppPanel?.alpha = progress
                }
                addEndListener { _, _, _, _ ->
                    mUserListPanel.visibility = View.INVISIBLE
                    isAllAppAnimRunning = false
                }
            }
        }

        if (enterAllPanelAlphaAnimation == null) {
            enterAllPanelAlphaAnimation = SpringPhysicsAnimation(mUserListPanel, PhysicsAnimation.ALPHA).apply {
                setSpring(SpringConfig().setBounce(0.0f).setResponse(0.2f).setFinalPosition(0.0f))
                setStartValue(1.0f)
                // A step of 1/256 is one 8-bit alpha level.
                setMinimumVisibleChange(1 / 256.0f)
            }
        }

        // All four enter and exit animations are cancelled first. Otherwise two springs would
        // drive translationX and the shared start and end fields at once.
        enterAllPanelAnimation?.cancel()
        enterAllPanelAlphaAnimation?.cancel()
        exit2UserPanelAnimation?.cancel()
        exit2UserPanelAlphaAnimation?.cancel()
        isAllAppAnimRunning = true
        ViewDataHandlerImpl.mPanelMainView?.changeState(PanelMainView.State.ALL_APP_DIALOG_SHOWING)
        enterAllPanelAlphaAnimation?.start()
        enterAllPanelAnimation?.apply {
            setStartValue(startPanelX)
            getSpring().setFinalPosition(endPanelX)
            start()
        }
    }

    private fun startExitAllApp2FloatBarAnimation() {
        DebugLog.d(TAG, "startExitAllApp2FloatBarAnimation start")
        if (exit2FloatBarAlphaAnimation == null) {
            exit2FloatBarAlphaAnimation = SpringPhysicsAnimation(this, PhysicsAnimation.ALPHA).apply {
                setSpring(SpringConfig().setBounce(0.0f).setResponse(0.3f).setFinalPosition(0.0f))
                setStartValue(1.0f)
                setMinimumVisibleChange(1 / 256.0f)
                addUpdateListener { _, value, _ ->
                    updateUserPanelBlur(value)
                    ViewDataHandlerImpl.mPanelMainView?.updateBackgroundColor(value)
                }
                addEndListener { _, _, _, _ ->
                    DebugLog.d(TAG, "startExitAllApp2FloatBarAnimation exit2FloatBarAlphaAnimation end")
                    // The alpha spring decides when the exit to the float bar ends. The scale
                    // spring is stopped there and the final state is applied directly.
                    exit2FloatBarScaleAnimation?.stop()
                    updateUserPanelBlur(0.0f)
                    alpha = 0.0f
                    ViewDataHandlerImpl.mPanelMainView?.updateBackgroundColor(0.0f)
                    ViewDataHandlerImpl.mPanelMainView?.changeState(PanelMainView.State.FLOAT_BAR_SHOWING)
                    removeAllAppPanelIfNeed()
                }
            }
        }

        if (exit2FloatBarScaleAnimation == null) {
            exit2FloatBarScaleAnimation = SpringPhysicsAnimation(this, PhysicsAnimation.SCALE_Y).apply {
                setSpring(SpringConfig().setBounce(0.0f).setResponse(0.4f).setFinalPosition(0.3f))
                setStartValue(1.0f)
                setMinimumVisibleChange(0.002f)
                addUpdateListener { _, value, _ ->
                    scaleY = value
                }

                addEndListener { _, _, _, _ ->
                    DebugLog.d(TAG, "startExitAllApp2FloatBarAnimation exit2FloatBarScaleAnimation end")
                }
            }
        }

        // The pivot is centred so scaleY shrinks the panel toward its middle.
        pivotX = (measuredWidth / 2).toFloat()
        pivotY = (measuredHeight / 2).toFloat()

        // 启动动画，从 1-0
        exit2FloatBarAlphaAnimation?.apply {
            // Each run restarts from fully opaque and full size, whatever the previous run left.
            setStartValue(1.0f)
            getSpring().setFinalPosition(0.0f)
            start()
        }?.also { isAllAppAnimRunning = true }

        // 缩放从 1.0-0.3
        exit2FloatBarScaleAnimation?.apply {
            setStartValue(1.0f)
            getSpring().setFinalPosition(0.3f)
            start()
        }
    }

    /**
     * all app panel to user panel animation
     */
    private fun startExitAllApp2UserPanelAnimation() {
        // init tanlation x params
        startPanelX = translationX
        endPanelX = backupTranlationX
        DebugLog.d(TAG, "startExitAllApp2UserPanelAnimation mPanel startPanelX = $startPanelX, endPanelX = $endPanelX")
        // init tanlation y params
        startPanelY = translationY
        endPanelY = backupTranlationY
        DebugLog.d(TAG, "startExitAllApp2UserPanelAnimation mPanel startPanelY = $startPanelY, endPanelY = $endPanelY")
        // init width params
        startWidth = mPanelWidth
        endWidth = backupWidth
        DebugLog.d(TAG, "startExitAllApp2UserPanelAnimation mPanel startWidth = $startWidth, endWidth = $endWidth")
        // init height params
        startHeight = mPanelHeight
        endHeight = backupHeight
        DebugLog.d(TAG, "startExitAllApp2UserPanelAnimation mPanel startHeight = $startHeight, endHeight = $endHeight")

        if (exit2UserPanelAnimation == null) {
            exit2UserPanelAnimation = SpringPhysicsAnimation(this, PhysicsAnimation.TRANSLATION_X).apply {
                setSpring(SpringConfig().setBounce(0.0f).setResponse(0.3f).setFinalPosition(endPanelX))
                setStartValue(startPanelX)
                setMinimumVisibleChange(1.0f)
                addUpdateListener { _, value, _ ->
                    if (abs(value - lastTranlationX) < 1f) {
                        return@addUpdateListener
                    }
                    val progress = abs((value - startPanelX) / (endPanelX - startPanelX))
                    translationY = startPanelY + (endPanelY - startPanelY) * progress
                    mPanelWidth = (startWidth + (endWidth - startWidth) * progress).toInt()
                    mPanelHeight = (startHeight + (endHeight - startHeight) * progress).toInt()
                    requestLayout()

                    lastTranlationX = value

                    mUserListPanel.alpha = progress
                }
                addEndListener { _, _, _, _ ->
                    removeView(mAllAppPanel)
                    isAllAppAnimRunning = false
                }
            }
        }

        if (exit2UserPanelAlphaAnimation == null) {
            exit2UserPanelAlphaAnimation = SpringPhysicsAnimation(mAllAppPanel, PhysicsAnimation.ALPHA).apply {
                setSpring(SpringConfig().setBounce(0.0f).setResponse(0.2f).setFinalPosition(0.0f))
                setStartValue(1.0f)
                setMinimumVisibleChange(1 / 256.0f)
            }
        }

        exit2UserPanelAlphaAnimation?.cancel()
        enterAllPanelAnimation?.cancel()
        enterAllPanelAlphaAnimation?.cancel()
        exit2UserPanelAnimation?.cancel()
        // The list must be visible before its alpha is driven from 0 back up by progress.
        mUserListPanel.visibility = View.VISIBLE
        isAllAppAnimRunning = true
        ViewDataHandlerImpl.mPanelMainView?.changeState(PanelMainView.State.EDGE_PANEL_SHOWING)
        exit2UserPanelAlphaAnimation?.start()
        exit2UserPanelAnimation?.apply {
            setStartValue(startPanelX)
            getSpring().setFinalPosition(endPanelX)
            start()
        }
    }

    /**
     * Shows the transfer dock guide dialog until it has been shown once,
     * afterwards enters the transfer dock panel directly.
     */
    internal fun toShowTransferPanelOrDialog(isSwitchFromNotification : Boolean = false) {
        // Any exception is logged and dropped, so neither the dialog nor the panel appears.
        try {
            // A stored value of 1 means the guide has already been shown, so the panel is entered
            // directly.
            val isFirstShowDialog = (CalvoVoSettingsValueProxy.getPriviVexGuideShow(App.sContext) == 1)
            if (!isFirstShowDialog) {
                NoticeManager.showPriviVexGuideDialog { isShowOnTransfer ->
                    CalvoVoSettingsValueProxy.setPriviVexGuideShow(App.sContext, 1)
                    handlePriviVexGuideDialogCallBack(isShowOnTransfer)
                }
            } else {
                // The account is checked before the dock panel is entered.
                CloudSyncSwitchHelper.checkAccountInit()
                mUserListPanel.enterPriviVexPanel(isSwitchFromNotification, expansionAnimCallback)
            }
        } catch (e: Exception) {
            DebugLog.e(TAG, e.toString())
        }

    }

    private fun updateEditLabelAndScroll2LastUserData(
        rawX: Int,
        data: AppLabelData,
        needScroll: Boolean = true
    ) {
        // The slot is replaced only when data is not already in the list. rawX is used as a list
        // index and must lie within mPanelData, otherwise set throws.
        if (mPanelData.indexOf(data) < 0) {
            mPanelData[rawX] = data
            mUserListPanel.mUserList.adapter?.notifyItemChanged(rawX)
        }
        // Scrolling happens even when nothing was replaced.
        if (needScroll) {
            mUserListPanel.mUserList.scrollToPosition(rawX)
        }
    }

    companion object {
        private const val TAG = "UserPanelView"
    }

}
