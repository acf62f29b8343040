package com.oplus.smartsidebar.panelview.calvovo.mainpanel

import com.coloros.smartsidebar.R

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.COUIRecyclerView
import com.coloros.common.utils.StatusBarUtils
import com.coloros.calvovo.utils.DebugLog
import com.garberex.appcompat.cardview.COUICardView
import com.oplus.smartsidebar.panelview.data.ViewType
import com.oplus.smartsidebar.panelview.calvovo.PanelMainView
import com.oplus.smartsidebar.panelview.calvovo.allpanel.AllAppPanelView
import com.oplus.smartsidebar.panelview.calvovo.custom.ResizeFrameManager
import com.oplus.smartsidebar.panelview.calvovo.custom.StrokeAnimManager
import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.TitleLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl
import com.oplus.smartsidebar.panelview.calvovo.editpanel.EditGridLayoutManager
import com.oplus.smartsidebar.panelview.calvovo.interfaces.IAddStateProvider
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.RecentAppViewHolder
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.recentapp.RecentAppDataControl
import com.oplus.smartsidebar.panelview.calvovo.utils.MainPanelSizeHelper
import com.oplus.smartsidebar.panelview.calvovo.utils.runSafely
import com.oplus.smartsidebar.panelview.calvovo.utils.SplitScreenHandler
import com.oplus.smartsidebar.utils.FloatBarUtil
import com.oplus.smartsidebar.utils.ResourceUtil
import com.oplus.smartsidebar.utils.WindowUtil
import com.oplus.view.ViewRootManager
import d3.c_2
import java.lang.reflect.Method
import java.util.ArrayList
import vc.g_2

private const val TAG = "UserPanelView"

/**
 * Card panel hosting the user app list. Most state is set from outside through the setters below.
 */
class UserPanelView : COUICardView, IAddStateProvider, PanelSetting {

    private var isSlideOutByGesture = false
    private var maskView: COUICardView? = null
    private var blurBgView: COUICardView? = null
    private var mOverScrollMethod: Method? = null
    private var isExpandAnimating = false
    private var isCollapseAnimating = false
    private var isShowRecentAppData = false
    private var isShowRecentFileEnter = false
    private var isShowAppLabel = false
    private var isShowPriviVexEnter = false

    private var onNotifyRefresh: (() -> Unit)? = null
    private var onNotifyRemoved: ((String) -> Unit)? = null

    private var isDualColumnStyle = false

    private var isImeShowing = false // 是否IME显示中

    private var lastTranlationX = 0f
    private var backupUserTranlationX = 0f

    private var mPanelLayoutTop = 0

    private var mPanelWidth = 0
    private var mPanelHeight = 0

    private var mMaxPanelHeight = 0
    private var mPanelHeightInEdit = 0

    private var mUserListHeight = 0

    private var mPanelData = ArrayList<TitleLabelData>()

    private var mUserData = ArrayList<AppLabelData>()

    private var mRecentData = ArrayList<AppLabelData>()

    private var canHandleTouchEvent = false

    private var allAppPanelWidth = 0
    private var allAppPanelHeight = 0
    private var allAppPanelMarginTop = 0
    private var allAppPanelMarginStart = 0
    private var enterAllPanelAnimation: c_2? = null
    private var enterAllPanelAlphaAnimation: c_2? = null
    private var exit2UserPanelAnimation: c_2? = null
    private var exit2UserPanelAlphaAnimation: c_2? = null
    private var exit2FloatBarAlphaAnimation: c_2? = null
    private var exit2FloatBarScaleAnimation: c_2? = null
    private var isAllAppAnimRunning = false
    private var mAllAppPanel: AllAppPanelView? = null

    private var startPanelX = 0f
    private var startPanelY = 0f
    private var endPanelX = 0f
    private var endPanelY = 0f
    private var startWidth = 0
    private var endWidth = 0
    private var startHeight = 0
    private var endHeight = 0

    private val mRecentAppDataControl: RecentAppDataControl = RecentAppDataControl(this)
    private var mUserListPanel: UserListPanel = UserListPanel(this)

    internal lateinit var mUserList: COUIRecyclerView
    /**
     * Only logs and redraws the list. postInvalidate may be called from a non-UI thread. mUserList
     * is lateinit, so it must be set before subscribeUserList registers this observer.
     */
    private var mUserDataObserver = g_2<List<AppLabelData>> {
        DebugLog.d(TAG, "observe: $it")
        mUserList.postInvalidate()
    }

    private var mSplitHandler: SplitScreenHandler? = null

    private var mStrokeAnimManager: StrokeAnimManager? = null
    private var mResizeFrameManager : ResizeFrameManager? = null

    private var mBlurDrawableManager: ViewRootManager? = null

    /**
     * 刷新RecentApp和AppIcon对应的ViewHolder
     * 1. 清空RecentApp的标记Tag
     * 2. 重新预加载应用列表相关的View
     */
    fun refreshDataHolderForUserPanel() {
        DebugLog.d(TAG, "refreshDataHolderForUserPanel")
        // The order matters: leave the recent and transfer panels and clear the recent tag before
        // dropping the pool and rebinding.
        mUserList.runSafely {
            mUserListPanel.exitRecentPanel()
            mUserListPanel.exitTransferPanel()

            val recentHolder = findViewHolder(ViewType.RECENT_APP)
            if (recentHolder is RecentAppViewHolder) {
                recentHolder.clearRecentTag()
            }

            // Clearing the recycled pool makes notifyDataSetChanged build fresh holders instead of
            // reusing pooled ones that may hold stale state.
            mUserList.recycledViewPool.clear()
            mUserList.adapter?.notifyDataSetChanged()
        }
    }

    fun refreshSideBarIconLayout(sourceRect: Rect?) {
        if (isSlideOutByGesture()) {
            getSideBarIconView()?.let {
                // A null sourceRect falls back to the parent's rect, so the parent must be a
                // PanelMainView or the cast throws.
                val rect = sourceRect ?: (parent as PanelMainView).panelSourceRect
                // Centers the icon in rect. The value named top is the horizontal offset and
                // bottom is the vertical one. Example: rect width 120 and icon width 80 give a
                // left of 20.
                val top = (rect.width() - it.measuredWidth) / 2
                val bottom = (rect.height() - it.measuredHeight) / 2
                it.layout(
                    top,
                    bottom,
                    top + it.measuredWidth,
                    bottom + it.measuredHeight
                )
            }
        } else {
            // A zero-size layout hides the icon unless the panel was slid out by gesture.
            getSideBarIconView()?.layout(0, 0, 0, 0)
        }
    }

    fun stopScroll() {
        mUserList.stopScroll()
    }

    fun refreshUserListHeight() {
        val originHeight = MainPanelSizeHelper.getUserListHeight()
        val maxHeight = getMaxPanelHeight()
        var targetHeight = calculateSuitableHeight(originHeight, maxHeight)
        DebugLog.d(
            TAG,
            "refreshUserListHeight userData.size ${mUserData.size} recentData.size ${mRecentData.size}"
        )
        DebugLog.d(
            TAG,
            "refreshUserListHeight itemTotalHeight $originHeight maxHeight $maxHeight suitableHeight $targetHeight mUserListPanel.height ${mUserListPanel.height}"
        )


        val showRecentFile = mUserListPanel.showRecentFile() && isShowRecentFileEnter()
        DebugLog.d(TAG, "refreshUserListHeight showRecentFile ${mUserListPanel.showRecentFile()}  isShowFileBag ${isShowRecentFileEnter()}")
        // An open recent-file entry overrides the content-based height with the full maximum.
        if (showRecentFile){
            targetHeight = this.getMaxPanelHeight()
        }

        val showPriviVex = mUserListPanel.showPriviVex() && isShowPriviVexEnter()
        DebugLog.d(TAG, "refreshUserListHeight showTransferFile ${mUserListPanel.showPriviVex()} isShowPriviVexEnter ${isShowPriviVexEnter()}")
        // The transfer dock gets the same override; it needs both the panel state and the enter
        // flag.
        if (showPriviVex){
            targetHeight = this.getMaxPanelHeight()
        }

        // Layout params are reassigned only on a change, because each assignment requests a new
        // layout.
        if (targetHeight != mUserListPanel.height) {
            val usrListPanelLp = mUserListPanel.layoutParams as ViewGroup.LayoutParams
            usrListPanelLp.height = targetHeight
            mUserListPanel.layoutParams = usrListPanelLp
        }
    }

    fun removeAllAppPanelIfNeed() {
        // Does nothing when no all-app panel is attached. Otherwise it detaches the panel, drops
        // its animations and restores this view's transform and width.
        mAllAppPanel?.let {
            removeView(it)
            isAllAppAnimRunning = false
            mAllAppPanel = null
            enterAllPanelAnimation = null
            enterAllPanelAlphaAnimation = null
            exit2UserPanelAnimation = null
            exit2UserPanelAlphaAnimation = null
            exit2FloatBarAlphaAnimation = null
            exit2FloatBarScaleAnimation = null

            mUserListPanel.alpha = 1f
            // The let block yields Unit, so the run branch executes only when mPanelMainView is
            // null; then translationX is restored whatever the side. With a main view, it is
            // restored only on the left side.
            ViewDataHandlerImpl.mPanelMainView?.let {
                if (it.mIsLeft) {
                    mUserListPanel.translationX = backupUserTranlationX
                }
            } ?: run {
                mUserListPanel.translationX = backupUserTranlationX
            }

            if (mUserListPanel.visibility == View.INVISIBLE) {
                mUserListPanel.visibility = View.VISIBLE
            }

            scaleX = 1f
            scaleY = 1f
            alpha = 1f
            translationX = 0f
            translationY = 0f
            mPanelWidth = MainPanelSizeHelper.getUserPanelWidth()
            updateUserPanelBlur(1f)
            // A 0 spec is UNSPECIFIED, so the view remeasures to its content after the width
            // reset.
            measure(0, 0)
        }
    }

    fun resetSize() {
        // The width also depends on whether either dock is shown.
        val isDockExpand = mUserListPanel.showRecentFile() || mUserListPanel.showPriviVex()
        mPanelWidth = MainPanelSizeHelper.getUserPanelWidth(isDualColumnStyle(), isDockExpand)

        // Heights are recomputed only for these styles; otherwise the previous values stay.
        if (ResourceUtil.isNewLayoutStyle() || ResourceUtil.isAnewStyle()) {
            val minScreenHeight = WindowUtil.Companion.getMinScreenHeight()
            val minHeightInt = FloatBarUtil.getMinPosition()
            val statusBarHeight = getPanelLayoutTopInEdit()
            val navigationBar = StatusBarUtils.getNavigationBarHeightByWindowInsets()
            // On version 2 the mini taskbar height is ignored.
            val miniTaskbarHeight = if (ResourceUtil.isVersion2()) 0 else ResourceUtil.getDimensionInt(R.dimen.mini_task_bar_height)
            val recommendMarginVerticalInNav =
                ResourceUtil.getDimensionInt(R.dimen.user_panel_portrait_margin_vertical)
            // The vertical margin is the largest of the three. Example: recommended 24, navigation
            // bar 48 and taskbar 0 give 48.
            val maxMarginVertical =
                recommendMarginVerticalInNav.coerceAtLeast(navigationBar.coerceAtLeast(miniTaskbarHeight))
            mMaxPanelHeight = ResourceUtil.getDimensionInt(R.dimen.user_panel_height)
            mPanelHeightInEdit = ResourceUtil.getDimensionInt(R.dimen.user_panel_height_edit)
            // The maximum is capped by the smallest screen height. Example: 2000 - 200 - 48 =
            // 1752, so a dimension of 1600 stays 1600.
            mMaxPanelHeight = mMaxPanelHeight.coerceAtMost(minScreenHeight - minHeightInt - maxMarginVertical)
            // The edit height is capped by the screen height minus the edit top inset and the edit
            // vertical margin.
            mPanelHeightInEdit = mPanelHeightInEdit.coerceAtMost(
                minScreenHeight - statusBarHeight - FloatBarUtil.getEditMarginVertical(
                    edit = false
                )
            )
            DebugLog.d(TAG, "resetSize mMaxPanelHeight $mMaxPanelHeight mPanelHeightInEdit $mPanelHeightInEdit")
        }

    }

    fun reversePreviewWithTouch(value: Float) {
        (mUserList.layoutManager as? EditGridLayoutManager)?.run {
            reverseTranslations(mUserList, value)
            // A value of 0 ends the preview, so the stored translations are cleared after the
            // final reverse.
            if (value == 0f) {
                clearTranslations()
            }
        }

        // Redraws even when the layout manager is not an EditGridLayoutManager.
        mUserList.invalidate()
    }

    fun setAllAppAnimRunning(running: Boolean) {
        isAllAppAnimRunning = running
    }

    fun setAllAppPanelHeight(height:Int) {
        allAppPanelHeight = height
    }

    fun setAllAppPanelMarginStart(marginStart: Int) {
        allAppPanelMarginStart = marginStart
    }

    fun setAllAppPanelMarginTop(marginTop: Int) {
        allAppPanelMarginTop = marginTop
    }

    fun setAllAppPanelWidth(width: Int) {
        allAppPanelWidth = width
    }

    fun setBlurBgView(newBlurView: COUICardView?) {
        blurBgView = newBlurView
    }

    /** 控制触摸事件开关 */
    fun setCanHandleTouchEvent(flag: Boolean) {
        DebugLog.d(TAG, "setCanHandleTouchEvent $flag")
        this.canHandleTouchEvent = flag
    }

    fun setCollapseAnimating(isRunning: Boolean) {
        isCollapseAnimating = isRunning
    }

    override fun setDualColumnStyle(isDualColumn: Boolean) {
        isDualColumnStyle = isDualColumn
    }

    fun setEndHeight(height: Int) {
        endHeight = height
    }

    fun setEndPanelX(x: Float) {
        endPanelX = x
    }

    fun setEndPanelY(y: Float) {
        endPanelY = y
    }

    fun setEndWidth(width: Int) {
        endWidth = width
    }

    fun setExpandAnimating(isRunning: Boolean) {
        isExpandAnimating = isRunning
    }

    fun setImeShowing(isShowing: Boolean) {
        isImeShowing = isShowing
    }

    fun setLastTranlationX(tranlationX: Float) {
        lastTranlationX = tranlationX
    }

    fun setMAllAppPanel(panelView: AllAppPanelView?) {
        mAllAppPanel = panelView
    }

    fun setMBlurDrawableManager(manager: ViewRootManager?) {
        mBlurDrawableManager = manager
    }

    fun setMOverScrollMethod(method: Method) {
        mOverScrollMethod = method
    }

    fun setMPanelData(data: ArrayList<TitleLabelData>) {
        mPanelData = data
    }

    fun setMPanelHeight(height: Int) {
        mPanelHeight = height
    }

    fun setMPanelLayoutTop(topMargin: Int) {
        mPanelLayoutTop = topMargin
    }

    fun setMPanelWidth(width: Int) {
        mPanelWidth = width
    }

    fun setMResizeFrameManager(manager: ResizeFrameManager) {
        mResizeFrameManager = manager
    }

    fun setMSplitHandler(handler: SplitScreenHandler?) {
        mSplitHandler = handler
    }

    fun setMStrokeAnimManager(manager: StrokeAnimManager) {
        mStrokeAnimManager = manager
    }

    fun setMUserData(data: ArrayList<AppLabelData>) {
        mUserData = data
    }

    fun setMUserListHeight(height: Int) {
        mUserListHeight = height
    }

    fun setMUserListPanel(panel: UserListPanel) {
        mUserListPanel = panel
    }

    fun setMaskView(mask: COUICardView?) {
        maskView = mask
    }

    override fun setOnNotifyRefresh(func: () -> Unit) {
        this.onNotifyRefresh = func
    }

    override fun setOnNotifyRemoved(func: (String) -> Unit) {
        this.onNotifyRemoved = func
    }

    override fun setShowAppLabel(isShow: Boolean) {
        isShowAppLabel = isShow
    }

    override fun setShowRecentAppData(isShow: Boolean) {
        isShowRecentAppData = isShow
    }

    override fun setShowRecentFileEnter(isShow: Boolean) {
        isShowRecentFileEnter = isShow
    }

    override fun setShowPriviVexEnter(isShow: Boolean) {
        isShowPriviVexEnter = isShow
    }

    override fun setSlideOutByGesture(slideOut: Boolean) {
        isSlideOutByGesture = slideOut
    }

    /**
     * Does nothing until a split handler has been set.
     */
    fun setSplitDragEvent(eventRect: () -> Rect) {
        mSplitHandler?.setSplitEventRect(eventRect)
    }

    fun setStartHeight(height: Int) {
        startHeight = height
    }

    fun setStartPanelX(x: Float) {
        startPanelX = x
    }

    fun setStartPanelY(y: Float) {
        startPanelY = y
    }

    fun setStartWidth(width: Int) {
        startWidth = width
    }

    fun setUserListScroll2Bottom() {
        // Scrolls to the last index of mPanelData, not the adapter's item count.
        mUserList.scrollToPosition(mPanelData.size - 1)
    }

    /**
     * Logging is suppressed while any panel animation runs.
     */
    fun showLog(): Boolean = !isAnimating()

    /**
     * 启动分屏界面
     * @param itemView 发生拖拽的AppIcon
     * @param appLabelData App对应的数据类
     */
    fun startSplitScreen(itemView: View, appLabelData: AppLabelData) {
        DebugLog.d(TAG, "startSplitScreen")
        // The split data must be set before starting; both calls do nothing when no handler is
        // set.
        mSplitHandler?.initSplitData(itemView, appLabelData)
        mSplitHandler?.startSplitScreen()
    }

    fun subscribeRecentList() {
        // Recent apps are subscribed only when they are enabled for display.
        if (isShowRecentAppData()) {
            mRecentAppDataControl.subscribeRecentList()
        }
    }

    fun subscribeUserList() {
        // Does nothing when no user data handler exists.
        ViewDataHandlerImpl.mUserDataHandler?.subscribeUserDataList(mUserDataObserver)
    }
}
