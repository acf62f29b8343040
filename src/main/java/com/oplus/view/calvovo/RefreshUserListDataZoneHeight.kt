/*
 * Invoked as a plain function, this computes target heights for the user list and the panel cell,
 * then animates the list from its measured height to the target over 200 ms on the list's shared
 * press animator. The animator is stripped of earlier listeners and cancelled first, so a new
 * refresh takes over from a running one. Per-frame work goes to RefreshUserListUpdateListener with
 * the start and end margins and cell heights, and the finishing work goes to one
 * RefreshUserListDoLast. The cell target is computed only when no item is being removed and the
 * panel is not in edit state; otherwise it stays 0.
 */
package com.oplus.view.calvovo

import android.animation.ValueAnimator
import android.view.ViewGroup
import com.coloros.calvovo.utils.DebugLog
import com.oplus.view.utils.getCommonPressAnimator

private const val TAG = "UserPanelView"

/**
 * 刷新用户列表数据区高度, 以动画过渡用户列表高度、边距及面板高度
 */
internal class RefreshUserListDataZoneHeight(private val panelView: UserPanelView, private val isRemoveItem: Boolean) : () -> Unit {
    override fun invoke() {
        panelView.resetSplitView()
        val isInEditState: Boolean = panelView.stateProvider?.isInEditState() == true
        // The cast requires the list and a UserListAdapter to be present, otherwise it throws.
        val totalHeight: Int = (panelView.mUserList?.adapter as UserListAdapter).getItemTotalHeight()
        val mCommonAnimator: ValueAnimator = getCommonPressAnimator(panelView.mUserList!!)!!
        // Listeners are removed before cancel so that cancelling does not fire the previous run's
        // callbacks.
        mCommonAnimator.removeAllUpdateListeners()
        mCommonAnimator.removeAllListeners()
        mCommonAnimator.cancel()

        val maxCellHeight: Int = panelView.maxCellHeight
        val startCellHeight = panelView.mPanelCell.measuredHeight
        var endCellHeight = 0
        if (!isRemoveItem && !isInEditState) {
            var recentZoneHeight = (panelView.mUserList?.adapter as UserListAdapter).itemHeight + panelView.mRecentDivider.measuredHeight
            // The recent zone adds no height when recent data is hidden or has nothing to show.
            if (!panelView.isShowRecentData() || panelView.mRecentDataShowing.isEmpty()) {
                recentZoneHeight = 0
            }
            val userDataShowCount: Int = panelView.calculateUserListShowCount(maxCellHeight)
            var userListShowDataHeight = (panelView.mUserList!!.adapter as UserListAdapter).getItemTotalHeight(userDataShowCount)
            panelView.resetRecentZoneBottomMargin()
            // Example: portrait, drag bar 20, recent hidden (so 0 and no margin), list rows 300,
            // count above 0, edit divider 2, edit text 48, excluded 10 gives 20+300+2+48-10 = 360,
            // then clamped to 0..maxCellHeight.
            endCellHeight = ((if (panelView.isPortrait()) panelView.mDragBarViewHeight else panelView.targetMargin) + recentZoneHeight +
                    (if (!panelView.isShowRecentData()) 0 else panelView.targetMargin) + userListShowDataHeight +
                    (if (userDataShowCount == 0 && !panelView.isShowRecentData()) panelView.targetMargin else 0) + panelView.mEditDivider.measuredHeight +
                    panelView.mEditText.measuredHeight - panelView.mPanelCell.excludedHeight).coerceIn(0, maxCellHeight)
            if (DebugLog.isDebuggable()) {
                DebugLog.d(
                    TAG, "userDataShowCount = " + userDataShowCount + " userListShowDataHeight=" + userListShowDataHeight + " recentZoneHeight=" +
                            recentZoneHeight + " endCellHeight=" + endCellHeight + " maxCellHeight=" + maxCellHeight
                )
            }
            if (DebugLog.isDebuggable()) {
                DebugLog.d(
                    TAG,
                    "recentZoneHeight=" + recentZoneHeight + " endCellHeight=" + endCellHeight + " mDragBarViewHeight " + panelView.mDragBarViewHeight + " targetMargin" + panelView.targetMargin
                )
            }
            // Unlike the two logs above, these are not wrapped in an isDebuggable check.
            DebugLog.d(
                TAG, "labelHideItemMargin=" + panelView.labelHideItemMargin + " mEditText.measuredHeight =" +
                        panelView.mEditText.measuredHeight + " mPanelCell.getExcludedHeight() " + panelView.mPanelCell.excludedHeight
            )
            DebugLog.d(TAG, "maxCellHeight=" + maxCellHeight)
        }
        // Outside edit state the list height is its total capped at maxCellHeight, for example
        // total 900 and max 600 give 600. In edit state it is clamped to the expand range, and the
        // panel's maximum scroll is derived from that result.
        val endHeight = if (!isInEditState) {
            //正常非编辑情况
            minOf(maxCellHeight, totalHeight)
        } else {
            //编辑面板
            val element = totalHeight.coerceIn(panelView.userListExpandMinHeight(), panelView.userListExpandMaxHeight())
            panelView.mPanelCell.setMMaxScrollY(panelView.getPanelExpandMaxScrollY(element))
            element
        }
        DebugLog.d(TAG, "endHeight = $endHeight")

        if (endCellHeight == panelView.mPanelCell.height && endHeight == panelView.mUserList!!.height) {
            DebugLog.d(TAG, "commonAnimator height is same return ")
            return
        }
        // Starts from the measured height, or from 0 when the list is null.
        mCommonAnimator.setIntValues(panelView.mUserList?.measuredHeight ?: 0, endHeight)
        val oldParam = panelView.mUserList!!.layoutParams as? ViewGroup.MarginLayoutParams
        val startTopMargin = oldParam?.topMargin ?: 0
        val startBottomMargin = oldParam?.bottomMargin ?: 0
        // Bottom margin is 0 for an empty list outside edit state, otherwise targetMargin only
        // while recent data shows.
        val endBottomMargin = if (totalHeight == 0 && panelView.stateProvider?.isInEditState() != true) 0 else if (panelView.isShowRecentData()) panelView.targetMargin else 0
        val endTopMargin = if (totalHeight == 0 || panelView.stateProvider?.isInEditState() == true) 0 else panelView.targetMargin
        mCommonAnimator.addUpdateListener(
            RefreshUserListUpdateListener(this, startTopMargin, endBottomMargin, startBottomMargin, endTopMargin, isInEditState, startCellHeight, endCellHeight)
        )
        val doLast = RefreshUserListDoLast(this, endHeight, endBottomMargin, endTopMargin, isInEditState, endCellHeight)
        // The same RefreshUserListDoLast is given for both arguments.
        mCommonAnimator.addListener(RefreshUserListAnimatorListener(doLast, doLast))
        mCommonAnimator.setDuration(200L).start()
    }
}
