package com.oplus.smartsidebar.panelview.calvovo.mainpanel

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.COUIRecyclerView
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.StatisticsHelper
import com.garberex.appcompat.cardview.COUICardView
import com.oplus.smartsidebar.panelview.data.ViewType
import com.oplus.smartsidebar.panelview.calvovo.PanelMainView
import com.oplus.smartsidebar.panelview.calvovo.allpanel.AllAppPanelView
import com.oplus.smartsidebar.panelview.calvovo.custom.CustomItemTouchHelper
import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.TitleLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl
import com.oplus.smartsidebar.panelview.calvovo.interfaces.IAddStateProvider
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.AppFolderViewHolder
import com.oplus.smartsidebar.panelview.calvovo.utils.SplitScreenHandler
import com.oplus.smartsidebar.panelview.calvovo.utils.notifyItemChangedNoAnimateSafely
import com.oplus.smartsidebar.panelview.calvovo.utils.runSafely
import com.oplus.smartsidebar.utils.ResourceUtil
import com.oplus.smartsidebar.utils.runDelayed
import kotlin.math.max

class UserPanelView @JvmOverloads constructor(
    context: Context
) : COUICardView(context), IAddStateProvider, PanelSetting {

    private var allAppPanelHeight = 0
    private var blurBgView: COUICardView? = null
    private var isAllAppAnimRunning = false
    private var isImeShowing = false
    private var mAllAppPanel: AllAppPanelView? = null
    private var mAllBtnView: View? = null
    private lateinit var mItemTouchHelper: CustomItemTouchHelper
    private var mPanelHeight = 0
    private var mPanelWidth = 0
    private var mUserListHeight = 0
    private var maskView: COUICardView? = null
    private var isShowRecentAppData = false
    private var isDualColumnStyle = false
    private var mUserData = ArrayList<AppLabelData>()
    private var mPanelData = ArrayList<TitleLabelData>()
    private var mRecentData = ArrayList<AppLabelData>()
    private val singleColumnUserPanelWidth: Int
    private val dualColumnUserPanelWidth: Int
    private var mUserListPanel: UserListPanel
    private lateinit var mUserList: COUIRecyclerView
    private var mSplitHandler: SplitScreenHandler? = null

    fun onDynamicIconChanged(dynamicPkgs: Array<String>) {
        DebugLog.d("UserPanelView", "onDynamicIconChanged")
        // The index into mPanelData is passed as the adapter position, so the two must stay in
        // step. Only USER_APP items whose package is listed are redrawn.
        mPanelData.forEachIndexed { index, any ->
            if (any is AppLabelData && any.viewType == ViewType.USER_APP &&
                any.entryBean?.pkg in dynamicPkgs) {
                DebugLog.d("UserPanelView", "onDynamicIconChanged index $index pkg ${any.entryBean?.pkg}")
                mUserList.notifyItemChangedNoAnimateSafely(index)
            }
        }
        if (isShowRecentAppData()) {
            val recentPkgs = mutableListOf<String?>()
            mRecentData.forEach {
                recentPkgs.add(it.entryBean?.pkg)
            }
            // Null recent packages never match. One match is enough to refresh the whole recent
            // zone once.
            val filter = recentPkgs.filter {
                it in dynamicPkgs
            }
            DebugLog.d("UserPanelView", "onDynamicIconChanged recent data $filter")
            if (!filter.isNullOrEmpty()) {
                refreshRecentDataUi(true)
            }
        }
        mAllAppPanel?.searchHelper?.onDynamicIconChanged()
    }

    fun onEditStateChange(editState: Boolean) {
        DebugLog.e("UserPanelView", "onEditStateChange $editState")
        if (!editState) {
            mUserList.runSafely {
                expandUserList()
            }
            setWindowInsetsAnimationCallback()
        } else {
            // Any drag in progress is stopped before the list collapses on entering edit state.
            if (mItemTouchHelper.isDragging()) {
                mItemTouchHelper.stopDrag()
            }
            collapseUserList()
            resetWindowInsetsAnimationCallback()
        }
    }

    fun onHoverModeChanged() {
        mUserListPanel.onHoverModeChanged()
        refreshUserListHeight()
    }

    /**
     * While the all-app animation runs, the user list keeps its measured width and is pinned to
     * the edge opposite the docked side. With a 400 px panel and a 200 px list docked left (or
     * with no main view), the list spans x 200..400. Otherwise it sits at x 0.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        if (isAllAppAnimRunning) {
            val mainView = ViewDataHandlerImpl.mPanelMainView
            if (mainView == null || mainView.mIsLeft) {
                mUserListPanel.layout(
                    measuredWidth - mUserListPanel.measuredWidth,
                    0, measuredWidth, mUserListPanel.measuredHeight
                )
            } else {
                mUserListPanel.layout(0, 0, mUserListPanel.measuredWidth, mUserListPanel.measuredHeight)
            }
        } else {
            mUserListPanel.layout(0, 0, mUserListPanel.measuredWidth, mUserListPanel.measuredHeight)
        }
        mAllAppPanel?.let { it.layout(0, 0, it.measuredWidth, it.measuredHeight) }
        blurBgView?.let { it.layout(0, 0, it.measuredWidth, it.measuredHeight) }
        maskView?.let { it.layout(0, 0, it.measuredWidth, it.measuredHeight) }
        refreshSideBarIconLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val isPad = ResourceUtil.isLargeScreenLayout()
        val isHoverMode = ResourceUtil.isHoverMode()
        // Large screens and hover mode use the portrait/hover measurement, and everything else
        // uses the landscape one.
        if (isPad || isHoverMode) {
            mUserListHeight = measurePortraitOrHoverMode(isHoverMode)
        } else {
            mUserListHeight = measureLandscape()
        }
        // During the all-app animation mPanelHeight is not recomputed, so the panel keeps its last
        // height. The all-app dialog state selects allAppPanelHeight, and every other state uses
        // the user list height.
        if (!isAllAppAnimRunning) {
            val mainView = ViewDataHandlerImpl.mPanelMainView
            mPanelHeight = if (mainView?.mState ==
                PanelMainView.State.ALL_APP_DIALOG_SHOWING) {
                allAppPanelHeight
            } else {
                mUserListHeight
            }
        }
        setMeasuredDimension(mPanelWidth, mPanelHeight)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(mPanelHeight, View.MeasureSpec.EXACTLY)
        val userListHeightSpec =
            View.MeasureSpec.makeMeasureSpec(mUserListHeight, View.MeasureSpec.EXACTLY)
        // While animating, the user list is measured at its fixed single or dual column width
        // rather than mPanelWidth.
        val userListWidthSpec = if (!isAllAppAnimRunning) {
            View.MeasureSpec.makeMeasureSpec(mPanelWidth, View.MeasureSpec.EXACTLY)
        } else {
            if (isDualColumnStyle()) {
                View.MeasureSpec.makeMeasureSpec(dualColumnUserPanelWidth,
                    View.MeasureSpec.EXACTLY)
            } else {
                View.MeasureSpec.makeMeasureSpec(singleColumnUserPanelWidth,
                    View.MeasureSpec.EXACTLY)
            }
        }
        mUserListPanel.measure(userListWidthSpec, userListHeightSpec)
        val widthSpec = View.MeasureSpec.makeMeasureSpec(mPanelWidth, View.MeasureSpec.EXACTLY)
        mAllAppPanel?.measure(widthSpec, heightSpec)
        blurBgView?.measure(widthSpec, heightSpec)
        maskView?.measure(widthSpec, heightSpec)
        // The side bar icon view gets the parent's original specs, not the panel's exact size.
        getSideBarIconView()?.measure(widthMeasureSpec, heightMeasureSpec)
    }

    fun onOrientationChanged() {
        mUserListPanel.onOrientationChanged()
        refreshUserListHeight()
    }

    /**
     * Runs delayed and is skipped while editing. The size is reset before the layout manager is
     * rebuilt, and the list height is refreshed before the parent is asked to lay out again.
     */
    override fun onPanelColumnStyleChanged(isDualColumn: Boolean) = runDelayed {
        super.onPanelColumnStyleChanged(isDualColumn)
        if (mUserListPanel.stateProvider?.isInEditState() != true) {
            getMUserListPanel().exitTransferPanel()
            resetSize()
            setLayoutManager(context, mUserList.adapter as UserListAdapter)
            mUserList.adapter?.notifyDataSetChanged()
            refreshUserListHeight()
            parent?.requestLayout()
        }
    }

    /**
     * The field is cleared only when the mask is still a child. A detached mask stays referenced.
     */
    fun onRemoveMaskView() {
        maskView?.let {
            if (indexOfChild(it) != -1) {
                removeView(maskView)
                maskView = null
            }
        }
    }

    fun onReset() {
        resetAnimateFlags()
        resetUserListPositionTop()
        mAllBtnView = null
        // reset ime state
        isImeShowing = false
    }

    override fun onShowAppLabelStateChanged(state: Boolean) = runDelayed {
        super.onShowAppLabelStateChanged(state)
        mUserList.adapter?.notifyDataSetChanged()
        refreshUserListHeight()
    }

    override fun onShowRecentFileEnterStateChanged(recentFileState: Boolean) = runDelayed {
        super.onShowRecentFileEnterStateChanged(recentFileState)
        getMUserListPanel().exitRecentPanel()
        refreshRecentFileShowStatus(recentFileState)
        refreshRecentDataUi()
        refreshPriviVexEnterUi()
        refreshUserListHeight()
    }

    override fun onShowRecentStateChanged(state: Boolean) = runDelayed {
        super.onShowRecentStateChanged(state)
        refreshRecentAppDataZone()
        refreshRecentFileEnterUi()
        refreshPriviVexEnterUi()
        refreshUserListHeight()
    }

    override fun onShowPriviVexEnterStateChanged(priviVexState: Boolean) = runDelayed {
        super.onShowPriviVexEnterStateChanged(priviVexState)
        getMUserListPanel().exitTransferPanel()
        refreshPriviVexShowStatus(priviVexState)
        refreshRecentDataUi()
        refreshRecentFileEnterUi()
        refreshUserListHeight()
    }

    override fun onSlideOutModeChanged(gestureEnable: Boolean) = runDelayed {
        super.onSlideOutModeChanged(gestureEnable)
        resetSize()
        parent?.requestLayout()
    }

    fun onSplitEventChanged(state: SplitScreenHandler.SplitState) {
        val mainView = ViewDataHandlerImpl.mPanelMainView
        // The split handler is told the side bar shows unless the all-app dialog is showing, which
        // includes when no main view exists.
        val showSideBar = mainView?.mState != PanelMainView.State.ALL_APP_DIALOG_SHOWING
        mSplitHandler?.onDropAndDragListener(showSideBar, state)
    }

    fun onUpdateMaskViewAlpha(maskAlpha: Float) {
        maskView?.alpha = maskAlpha
    }

    /**
     * Adds are only taken in edit state and are dropped otherwise.
     */
    override fun performAdd(data: AppLabelData) {
        if (mUserListPanel.stateProvider?.isInEditState() == true) {
            StatisticsHelper.onOverlayEventOthers("overlay_action_add",
                data.entryBean)
            mUserData.add(data)
            val panelTypeList = mPanelData.map {
                it.viewType
            }
            // indexOf gives -1 when no EDIT_OCCUPANCY item exists. That is clamped to 0, so the
            // list then scrolls to the top.
            var targetIndex = panelTypeList.indexOf(ViewType.EDIT_OCCUPANCY)
            targetIndex = max(targetIndex, 0)
            mUserListPanel.mUserList.scrollToPosition(targetIndex)
            // The 16 ms delay, about one 60 Hz frame, lets the scroll happen before the delayed
            // add uses targetIndex. mUserData already holds the new item by then.
            mUserListPanel.mUserList.postDelayed(
                { performAddDelayed(this, targetIndex, data) }, 16)
        }
    }

    fun refreshAllAppIcon() {
        val allIconHolder = findViewHolder(ViewType.ALL_ICON) as? AppFolderViewHolder
        // The all-app folder icon is rebound only outside edit state and only when its holder is
        // currently bound.
        if (mUserListPanel.stateProvider?.isInEditState() != true && allIconHolder != null) {
            allIconHolder.bindAppFolderData(mUserData, false)
        }
    }

    companion object {
        private const val EDIT_OCCUPANCY = "edit_occupancy_view"
    }
}
