package com.oplus.smartsidebar.panelview.calvovo.mainpanel

import com.coloros.smartsidebar.R

import android.animation.ValueAnimator
import android.animation.ValueAnimator.AnimatorUpdateListener
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.PathInterpolator
import androidx.core.animation.addListener
import androidx.recyclerview.widget.COUIRecyclerView
import com.coloros.calvovo.utils.DebugLog
import com.garberex.appcompat.cardview.COUICardView
import com.oplus.smartsidebar.panelview.data.ViewType
import com.oplus.smartsidebar.panelview.calvovo.PanelMainView
import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.TitleLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl
import com.oplus.smartsidebar.panelview.calvovo.editpanel.EditGridLayoutManager
import com.oplus.smartsidebar.panelview.calvovo.interfaces.IAddStateProvider
import com.oplus.smartsidebar.panelview.calvovo.interfaces.IEditStateProvider
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.BaseUserViewHolder
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.recentapp.RecentAppDataControl
import com.oplus.smartsidebar.panelview.calvovo.utils.MainPanelSizeHelper
import com.oplus.smartsidebar.utils.FloatBarUtil
import com.oplus.smartsidebar.utils.ResourceUtil
import com.oplus.smartsidebar.utils.WindowUtil
import com.oplus.smartsidebar.utils.getAddAnimator
import com.oplus.smartsidebar.utils.postToMainHandler
import com.oplus.smartsidebar.utils.runDelayed
import kotlin.jvm.internal.Ref.FloatRef
import kotlin.jvm.internal.Ref.IntRef

class UserPanelView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : COUICardView(context, attrs, defStyleAttr), IAddStateProvider, PanelSetting {

    companion object {
        private const val TAG = "UserPanelView"
        private const val ITEM_COUNT = 20
        val ENTER_EDIT_INTERPOLATOR = PathInterpolator(0.3f, 0f, 0.1f, 1f)
    }

    private var mPanelLayoutTop = 0
    private var mPanelWidth = 0
    private var mMaxPanelHeight = 0
    private lateinit var mUserData: ArrayList<AppLabelData>
    private lateinit var mPanelData: ArrayList<TitleLabelData>
    private lateinit var mUserListPanel: UserListPanel
    lateinit var mUserList: COUIRecyclerView
    private lateinit var mAllIconData: AppLabelData
    private lateinit var mEditIconData: AppLabelData
    private lateinit var mEditOccupancyData: AppLabelData
    private lateinit var mRecentAppData: AppLabelData
    private lateinit var mRecentFileData: AppLabelData
    private lateinit var mPriviVexData: AppLabelData
    override var isDualColumnStyle = false
    override var isShowRecentAppData = false
    override var isShowRecentFileEnter = false
    override var isShowPriviVexEnter = false
    var mAnimator: ValueAnimator? = null
    private var isCollapseAnimating = false
    override var isSlideOutByGesture = false

    fun updateUserData(userData: List<AppLabelData>) {
        this.mUserData.clear()
        this.mUserData.addAll(userData)
        this.mPanelData.clear()
        // The order here is entries first (transfer dock, recent file, recent app), then user
        // items, then the all and edit icons last. collapseUserList relies on this order when it
        // re-inserts these items.
        if (isShowPriviVexEnter) {
            mPanelData.add(mPriviVexData)
        }
        if (isShowRecentFileEnter) {
            mPanelData.add(mRecentFileData)
        }
        if (isShowRecentAppData) {
            mPanelData.add(mRecentAppData)
        }
        addMarginItemData()
        mPanelData.addAll(this.mUserData)
        mPanelData.add(mAllIconData)
        mPanelData.add(mEditIconData)
        DebugLog.d(TAG, "panel data view type " + mPanelData.map { it.viewType })
    }

    /**
     * Calculate panel container top.
     * @return panel container top
     */
    fun calculatePanelLayoutTop(isCollapse: Boolean? = null): Int {
        val mainPanelView: IEditStateProvider? = mUserListPanel.stateProvider
        val barPercentY: Float = mainPanelView?.barPercentY ?: 0f
        // Phone layout and hover mode return early, so they skip the bottom-limit clamp below.
        if (ResourceUtil.isPhoneLayout()) {
            return FloatBarUtil.getCompatLandScapeVerticalPos()
        }
        if (ResourceUtil.isInHoverMode(showLog())) {
            if (showLog()) {
                DebugLog.d(TAG, "FloatBarUtil.getHoverModeFloatBarPos() " +
                        "${FloatBarUtil.getCenterPositionRatio()} ")
            }
            return (FloatBarUtil.getCenterPositionRatio() * WindowUtil.getLayoutParamsMap(showLog()))
                    .toInt()
        }
        val barTop: Int
        if (isSlideOutByGesture) {
            // Requires the parent to be a PanelMainView; the cast throws otherwise.
            val mainPanelView = parent as PanelMainView
            val rect = mainPanelView.panelSourceRect
            barTop = rect.top
        } else {
            barTop = FloatBarUtil.getCompatibleFloatBarPosition(barPercentY)
        }
        // With no explicit state, the list counts as expanded only when neither the recent file
        // nor the transfer dock entry is shown.
        val isExpand = if (isCollapse != null) {
            !isCollapse
        } else {
            !(mUserListPanel.showRecentFile() || mUserListPanel.showPriviVex())
        }
        val height: Int = if (isExpand) {
            calculateSuitableHeight(
                MainPanelSizeHelper.getUserListHeight(),
                mMaxPanelHeight
            )
        } else {
            mMaxPanelHeight
        }
        val bottomLimitMaxPosition: Int = FloatBarUtil.getBottomLimitMaxPosition()
        var layoutTop: Int = barTop
        // Only the bottom edge is clamped. For example, barTop 1800, height 600 and limit 2200
        // give 1600. A height above the limit yields a negative top.
        if (barTop + height > bottomLimitMaxPosition) {
            // keep the panel above the bottom limit
            layoutTop = bottomLimitMaxPosition - height
        }
        DebugLog.d(
            TAG, "calculatePanelLayoutTop layoutTop:$layoutTop " +
                "$height $bottomLimitMaxPosition $barTop"
        )
        return layoutTop
    }

    /**
     * Returns the smaller value, maxHeight on a tie. For example, 900 and 700 give 700.
     */
    fun calculateSuitableHeight(defaultHeight: Int, maxHeight: Int): Int {
        return if (defaultHeight < maxHeight) {
            defaultHeight
        } else {
            maxHeight
        }
    }

    override fun canAdd(key: String): Boolean {
        // The key is not checked. Adding stops at 20 user items and while an edit animation runs.
        return mUserData.size < ITEM_COUNT && !isEditAnimating()
    }

    /**
     * Change panel size for search state.
     * If the search state changes while editing, the panel height needs to be adjusted.
     */
    fun changeHeightForSearchState(isSearch: Boolean) {
        DebugLog.d(TAG, "changeHeightForSearchState isSearch = $isSearch")
        val mainPanelView: IEditStateProvider? = mUserListPanel.stateProvider
        // The height only changes in edit state. Entering search adds the edit title height and
        // leaving search removes it.
        if (mainPanelView?.isInEditState == true) {
            val editTitleHeight: Int = ResourceUtil.getDimensionInt(R.dimen.edit_panel_title_height)
            val curHeight: Int = mUserListPanel.height
            val futureHeight: Int =
                if (isSearch) curHeight + editTitleHeight else curHeight - editTitleHeight
            animalChangeHeight(curHeight, futureHeight)
        } else {
            DebugLog.d(TAG, "changeHeightForSearchState return case not in edit")
        }
    }

    fun changePanelWidth(needAnimation: Boolean, layoutParamsWidth: Int, needRerequestLayout: Boolean,
                         needUpdateEditZonePosition: Boolean) {
        // The method does nothing when the width is unchanged, even if a relayout is requested.
        if (mPanelWidth != layoutParamsWidth) {
            mPanelWidth = layoutParamsWidth
            if (needAnimation) {
                val mainPanelView = ViewDataHandlerImpl.mPanelMainView
                // The translation is updated only while the edge or edit panel is showing. The
                // edit zone moves only in the edit panel state.
                if (mainPanelView != null &&
                    (mainPanelView.mState == PanelMainView.State.EDGE_PANEL_SHOWING ||
                    mainPanelView.mState == PanelMainView.State.EDIT_PANEL_SHOWING)
                ) {
                    mainPanelView.updatePanelTransXForWidthChanged(mPanelWidth)
                    if (needUpdateEditZonePosition) {
                        if (mainPanelView.mState == PanelMainView.State.EDIT_PANEL_SHOWING) {
                            mainPanelView.updateEditZonePositionForWidthChanged()
                        }
                    }
                }
            }
            if (needRerequestLayout) {
                requestLayout()
            }
        }
    }

    /**
     * Check and reset user data.
     */
    fun checkResetUserData() {
        try {
            runDelayed {
                if (!isNeedResetUserData()) {
                    if (checkRefreshUserList()) {
                        postToMainHandler {
                            ViewDataHandlerImpl.mUserDataHandler?.refreshUserListIfNeeded(mUserData)
                        }
                    }
                    DebugLog.d(TAG, "checkResetUserData isNeedReset is false return")
                    return@runDelayed
                }
                DebugLog.d(TAG, "checkResetUserData need setUserData")
                // The handler gets its own list, so a later clear of mUserData in updateUserData
                // does not empty it.
                val newUserList = ArrayList<AppLabelData>()
                for (data in mUserData) {
                    newUserList.add(data)
                }
                postToMainHandler {
                    ViewDataHandlerImpl.mUserDataHandler?.setUserData(newUserList)
                }
            }
        } catch (e: Throwable) {
            DebugLog.e(TAG, "checkResetUserData ${e.message}")
        }
    }

    fun checkScrollable(): Boolean {
        // Portrait uses the stored maximum. Landscape picks the hover-mode or landscape maximum,
        // and the check always compares the non-edit list height.
        val maxHeight = if(isPortrait()) {
            mMaxPanelHeight
        } else {
            if (ResourceUtil.isHoverMode()) {
                getMaxPanelHeightHoverMode(false)
            } else {
                getMaxPanelHeightLandscape()
            }
        }
        return MainPanelSizeHelper.getUserListHeight(isEditState = false) > maxHeight
    }

    fun collapseUserList(isReset: Boolean) {
        DebugLog.d(
            TAG, "collapseUserList ...viewTypes ${mPanelData.map { it.viewType }}"
        )
        ViewDataHandlerImpl.mUserDataHandler?.onComplete(mUserData)
        isCollapseAnimating = true
        val expandedHeight: Int = MainPanelSizeHelper.getUserListHeight()
        val listPanelOriginHeight: Int = mUserListPanel.measuredHeight
        // The collapsed list never exceeds the panel maximum.
        val targetHeight: Int = calculateSuitableHeight(expandedHeight, getMaxPanelHeight())
        val startHeight: Int = listPanelOriginHeight
        val endHeight: Int = targetHeight
        // This is positive when the panel shrinks.
        val heightDiff: Int = listPanelOriginHeight - targetHeight
        val startLayoutTop: Int = mPanelLayoutTop
        val endLayoutTop: Int = calculatePanelLayoutTop()
        val layoutTopDiff: Int = startLayoutTop - endLayoutTop
        // The panel is pinned to its current measured height so the animation starts from what is
        // on screen.
        mUserListPanel.setMListMarginTop(0)
        mUserListPanel.setMListHeight(startHeight)
        mUserListPanel.layoutParams = mUserListPanel.layoutParams.apply {
            height = startHeight
        }
        val manager: EditGridLayoutManager = mUserList.layoutManager as EditGridLayoutManager
        manager.changEditState(true)
        var position: Int = manager.findFirstVisibleItemPosition()
        val child: View? = manager.findViewByPosition(position)
        val top: Int? = child?.top
        val recyclerTotalHeight = mUserList.measuredHeight
        DebugLog.d(
            TAG, "collapseUserList position:" +
                    "$position top:$top  $startHeight>$targetHeight $recyclerTotalHeight"
        )
        // Without an item animator, the notify calls below change the list at once instead of
        // animating alongside the height animation.
        mUserList.itemAnimator = null
        // remove edit occupancy item
        val editOccupancyIndex = mPanelData.indexOf(mEditOccupancyData)
        // Computed before removeIf shrinks the list. When the occupancy item is absent, indexOf
        // gives -1, and the range check below skips the removal and the notify call.
        val removeCount = mPanelData.size - 1 - editOccupancyIndex
        if (editOccupancyIndex in 0 until mPanelData.size) {
            mPanelData.removeIf { it == mEditOccupancyData }
            mUserList.adapter?.notifyItemRangeRemoved(editOccupancyIndex, removeCount)
        }

        // add back all icon and edit icon
        if (!mPanelData.contains(mAllIconData)) mPanelData.add(mAllIconData)
        if (!mPanelData.contains(mEditIconData)) mPanelData.add(mEditIconData)
        val insertCount = 2
        // The two trailing icons sit at the end of the list, so with 12 items the range starts at
        // 10. coerceAtLeast keeps the start at 0 or above when the list holds fewer than two
        // items.
        val allIconIndex = (mPanelData.size - insertCount).coerceAtLeast(0)
        mUserList.adapter?.notifyItemRangeInserted(allIconIndex, insertCount)

        if (isShowPriviVexEnter) {
            // The transfer dock entry always goes first. Later entries are placed after whichever
            // entries already exist, which matches the order updateUserData builds.
            val index = 0
            addLabelAndScroll2Top(index, mPriviVexData, needNotifyData = false)
            // The insert at the front shifts every item down by one. Scrolling to position + 1
            // with the old top offset keeps the same content in view, so position 3 becomes 4.
            // coerceIn keeps the target inside the list.
            val priviVexEnterIndex = (position + 1).coerceIn(0, mPanelData.size - 1)
            DebugLog.d(TAG, "collapse priviVexEnterIndex index $priviVexEnterIndex position $position " +
                    " priviVexEnterIndex $index ")
            manager.scrollToPositionWithOffset(priviVexEnterIndex, top ?: 0)
        }
        if (isShowRecentFileEnter) {
            // The recent file entry goes right after the transfer dock entry, or at 0 when that
            // entry is absent (indexOf gives -1).
            val recentIndex = maxNum(-1, mPanelData.indexOf(mPriviVexData)) + 1
            addLabelAndScroll2Top(recentIndex, mRecentFileData, needNotifyData = false)
            // This accounts for all entries now ahead of the old first visible item. With position
            // 3 and the transfer dock present (recentIndex 1), the target is 5.
            val fileBagBottomIndex = (position + recentIndex + 1).coerceIn(0, mPanelData.size - 1)
            DebugLog.d(TAG, "collapse fileBag index $fileBagBottomIndex position $position " +
                    " recentIndex $recentIndex ")
            manager.scrollToPositionWithOffset(fileBagBottomIndex, top ?: 0)
        }
        if (isShowRecentAppData) {
            val recentIndex =
                maxNum(-1, mPanelData.indexOf(mRecentFileData),
                    mPanelData.indexOf(mPriviVexData)) + 1
            RecentAppDataControl.setNeedAnim(false)
            addLabelAndScroll2Top(recentIndex, mRecentAppData, needNotifyData = false)
            val recentBottomIndex = (position + recentIndex + 1).coerceIn(0, mPanelData.size - 1)
            DebugLog.d(TAG, "collapse recent index $recentBottomIndex position $position " +
                    " recentIndex $recentIndex ")
            manager.scrollToPositionWithOffset(recentBottomIndex, top ?: 0)
        }

        DebugLog.d(
            TAG, "collapseUserList viewTypes ${mPanelData.map { it.viewType }}"
        )
        position = manager.findFirstCompletelyVisibleItemPosition()
        val columnCount: Float = if (isDualColumnStyle) {
            2f
        } else {
            1f
        }
        // rows ahead of the first completely visible item
        val aheadCount: Float = Math.ceil((position / columnCount).toDouble()).toFloat()
        // pixels ahead of the first completely visible item, including the entry items
        var needScrollY: Float = (MainPanelSizeHelper.getItemHeight(false) * aheadCount
                + MainPanelSizeHelper.getRecentAppHeight()
                + MainPanelSizeHelper.getRecentFileHeight()
                + MainPanelSizeHelper.getPriviVexHeight())
        DebugLog.d(TAG, "collapseUserList needScrollY $needScrollY")

        val frontScrollY = FloatRef()
        val hasBottomEnter = IntRef()
        val isPortrait = isPortrait()
        val isHoverMode = ResourceUtil.isHoverMode()
        val priviVexEnterView: BaseUserViewHolder? =
            findViewHolder(ViewType.TRANSFER_DOCK_ENTER)
        val fileBagBottomView: BaseUserViewHolder? =
            findViewHolder(ViewType.RECENT_FILE_ENTER)
        val recentAppView: BaseUserViewHolder? =
            findViewHolder(ViewType.RECENT_APP)
        // Listeners are removed before cancel() so that cancelling a reused animator does not run
        // the previous collapse's end action. Only then are the new values and listener attached.
        mAnimator = getAddAnimator(mUserListPanel)?.apply {
            removeAllUpdateListeners()
            removeAllListeners()
            cancel()
            setIntValues(startHeight, endHeight)
            addUpdateListener(AnimatorUpdateListener {
                onCollapseAnimationUpdate(
                    hasBottomEnter, isPortrait, isHoverMode,
                    startLayoutTop, layoutTopDiff,
                    priviVexEnterView, fileBagBottomView,
                    recentAppView,
                    frontScrollY, needScrollY, expandedHeight,
                    endHeight, listPanelOriginHeight, heightDiff,
                    it
                )
            })
        }
        //collapse end
        val collapseUserListDoLast = collapseUserListDoLast(
            isPortrait, isHoverMode, endLayoutTop,
            priviVexEnterView, fileBagBottomView,
            recentAppView, targetHeight, hasBottomEnter
        )
        // The end action is bound to both end and cancel, so the final layout is applied even if
        // the animation is interrupted. Without reset, it runs at once with no animator.
        if (isReset) {
            mAnimator?.addListener(onEnd = collapseUserListDoLast, onCancel = collapseUserListDoLast)
            mAnimator?.duration = 400
            mAnimator?.interpolator = ENTER_EDIT_INTERPOLATOR
            mAnimator?.start()
        } else {
            collapseUserListDoLast.invoke(null)
        }
        playUserListChangeAnimation(false)
    }

}
