package com.oplus.view.calvovo

import android.animation.Animator
import android.view.VelocityTracker
import android.view.View
import android.view.ViewGroup
import androidx.core.animation.addListener
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.coloros.calvovo.utils.DebugLog
import com.coloros.smartsidebar.R
import com.oplus.e.e.c_2
import com.oplus.models.dataHandlerImpls.DisplayDataHandlerImpl
import com.oplus.view.base.BaseViewGroup
import com.oplus.view.interfaces.IAddStateProvider
import com.oplus.view.interfaces.IEditStateSensitiveChild
import com.oplus.view.interfaces.ImageDataHandlerGetter
import com.oplus.view.utils.ResourceUtil
import com.oplus.view.utils.getCommonAnimator
import com.oplus.view.utils.setCommonAnimator
import kotlin.math.abs

class UserPanelView : BaseViewGroup<UserPanelView.UserPanelViewTouchHandler>(), c_2.a_2, IAddStateProvider,
    IEditStateSensitiveChild, ImageDataHandlerGetter {

    private var mVelocityTracker: VelocityTracker? = null
    private var isExpandAnimating = false

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        releasePhysic()
    }

    override fun onSteady(steadyX: Float, steadyY: Float) {
        DebugLog.d("UserPanelView", "onSteady=$steadyX  $steadyY")
        x = steadyX
        y = steadyY
        // The frame rect is moved to the settled position so it matches the view.
        mFrameRect.offsetTo(x.toInt(), y.toInt())
        // The panel is scheduled to close PANEL_STEADY_TIME after it settles.
        com.oplus.utils.d_2.b_4.a().postDelayed(closePanelViewRunnable, PANEL_STEADY_TIME)
    }

    private fun scrollThumbnailPanelBack() {
        DebugLog.d("UserPanelView", "scrollThumbnailPanelBack=")
        val scrollAni = getCommonAnimator(mPanelCell)!!
        // Listeners are removed before cancel(), because cancel() fires onCancel on whatever
        // listener an earlier run left attached, which would rebuild the float bar and release
        // physics a second time.
        scrollAni.removeAllUpdateListeners()
        scrollAni.removeAllListeners()
        scrollAni.cancel()
        // This is the starting x position, not a width. Travel distance is measured from it.
        val curWidth = x
        if (getStateProvider()?.isLeftSide() == true) {
            scrollAni.setFloatValues(x, x - mEndPanelCellWidth - PANEL_GAP)
        } else {
            scrollAni.setFloatValues(x, x + mEndPanelCellWidth + PANEL_GAP)
        }
        scrollAni.addUpdateListener {
            x = it.animatedValue as Float
            val moveDis = abs(curWidth - x)
            // The travel includes PANEL_GAP, so progress can pass 1. For example, a width of 200
            // and a gap of 50 give 250 / 200 = 1.25, which is clamped to 1 before the gap is fully
            // covered.
            val progress = moveDis / mEndPanelCellWidth
            getStateProvider()?.onThumbnailPanelClosing(progress.coerceIn(0f, 1f))
        }
        val next: (Animator) -> Unit = {
            val name = javaClass.simpleName
            DisplayDataHandlerImpl.toReBuildFloatBar(name, false, 2)
            setCommonAnimator(mPanelCell, null)
            releasePhysic()
        }
        // The same block handles end and cancel, so the float bar rebuild and animator cleanup run
        // however the scroll stops.
        scrollAni.addListener(onEnd = next, onCancel = next)
        scrollAni.interpolator = PANEL_COLLAPSE_INTERPOLATOR
        scrollAni.duration = PANEL_COLLAPSE_ANIMATION_DURATION
        scrollAni.start()
    }

    private fun initOrResetVelocityTracker() {
        DebugLog.d("UserPanelView", "initOrResetVelocityTracker= $mVelocityTracker ")
        // An existing tracker is cleared and reused rather than obtained again.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain()
        } else {
            mVelocityTracker?.clear()
        }
    }

    /**
     * 展开动画 收起分类面板区域
     */
    private fun collapseUserList() {
        val endListener: (Animator) -> Unit
        refreshEditBtnText()
        mDragBar.visibility = View.VISIBLE
        mRecentDivider.setBackgroundColor(ResourceUtil.getColor(R.color.divider_color))
        filterRecentData()
        mRecentZone.animate().alpha(1f).setInterpolator(ENTER_EDIT_INTERPOLATOR).setDuration(400).start()
        refreshRecentDataZone(true)
        mRecentDivider.visibility = if (mUserData.isNotEmpty() && mRecentDataShowing.isNotEmpty()
            && isShowRecentData()
        ) View.VISIBLE else View.GONE
        if (isShowSceneData()) {
            filterSceneData()
            refreshSceneList()
            fadeSceneListIn()
        } else {
            mSceneList.alpha = 1f
        }
        isExpandAnimating = true
        // Scrolling stays off while heights animate, and endListener turns it back on.
        mPanelCell.setScrollable(false)

        val maxCellHeight = getMaxCellHeight()
        val curCellHeight = mPanelCell.measuredHeight
        val curUserListHeight = mUserList!!.measuredHeight
        var endDividerHeight = (mUserList?.adapter as UserListAdapter).getItemHeight() + mRecentDivider.measuredHeight
        // The divider row adds no height when recent data is hidden or has nothing to show.
        if (!isShowRecentData() || mRecentDataShowing.isEmpty()) {
            endDividerHeight = 0
        }

        val showCount = calculateUserListShowCount(maxCellHeight)
        val endUserListHeight = (mUserList!!.adapter as UserListAdapter).getItemTotalHeight(showCount)
        resetRecentZoneBottomMargin()
        // The list target is its full item height, capped at the cell's maximum.
        val endMaxUserListHeight = (mUserList!!.adapter as UserListAdapter).getItemTotalHeight().coerceIn(0, maxCellHeight)
        val startMarginTop = (mUserList!!.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        val startMarginBottom = (mUserList!!.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
        val targetMarginTop = if (this.isPortrait()) {
            mDragBarViewHeight
        } else {
            targetMargin
        }
        val targerMaringBottom = if (isShowRecentData()) targetMargin else 0
        // The expected height is clamped to 0..maxCellHeight, so the cell never grows past the
        // maximum height.
        val expectHeight = (targetMarginTop +
                endDividerHeight + targerMaringBottom + endUserListHeight +
                (if (showCount == 0 && !isShowRecentData()) targetMargin else 0) +
                mEditDivider.measuredHeight + mEditText.measuredHeight - mPanelCell.getExcludedHeight())
            .coerceIn(0, maxCellHeight)
        /**
         * 单元格展开后的高度
         * 不能超过最大高度
         */
        val endCellHeight = expectHeight
        DebugLog.d("UserPanelView", "endCellHeight $endCellHeight")
        if (DebugLog.isDebuggable()) {
            DebugLog.d("UserPanelView",
                "recentZoneHeight=$endDividerHeight endCellHeight=$endCellHeight mDragBarViewHeight $mDragBarViewHeight targetMargin$targetMargin")
        }
        DebugLog.d("UserPanelView", "labelHideItemMargin=$labelHideItemMargin mEditText.measuredHeight =${mEditText.measuredHeight} mPanelCell.getExcludedHeight() ${mPanelCell.getExcludedHeight()}")
        DebugLog.d("UserPanelView", "maxCellHeight=$maxCellHeight")
        // An empty list outside edit state gets no top margin.
        val marginTopToSet = when {
            endMaxUserListHeight == 0 && getStateProvider()?.isInEditState() != true -> 0
            isShowRecentData() -> targetMargin
            else -> 0
        }
        val marginBottomToSet = when {
            endMaxUserListHeight == 0 ||
                    getStateProvider()?.isInEditState() == true -> 0
            else -> targetMargin
        }
        val userListAni = getCommonAnimator(mUserList!!)!!
        // Stale listeners from an earlier expand are removed before cancel(), so their endListener
        // cannot snap the layout to old targets.
        userListAni.removeAllUpdateListeners()
        userListAni.removeAllListeners()
        userListAni.cancel()
        userListAni.setIntValues(curUserListHeight, endMaxUserListHeight)
        userListAni.addUpdateListener {
            val progress = it.animatedFraction
            // Cell height is interpolated linearly from the current height. For example, 300 → 500
            // at fraction 0.5 gives 400.
            val toHeight = curCellHeight + ((endCellHeight - curCellHeight) * progress)
            mPanelCell.layoutParams.height = toHeight.toInt()
            mUserList!!.let { userList ->
                (userList.layoutParams as ViewGroup.MarginLayoutParams).apply {
                    height = (it.animatedValue as Int)
                    topMargin = (startMarginTop + (marginTopToSet - startMarginTop) * it.animatedFraction).toInt()
                    bottomMargin = (startMarginBottom + (marginBottomToSet - startMarginBottom) * it.animatedFraction).toInt()
                    userList.layoutParams = this
                }
                (userList.layoutManager as GridLayoutManager).scrollToPositionWithOffset(0, 0)
            }
            // Background alpha goes from 0.3 × 255 = 76 up to 255. At progress 0.5 it is 0.65 ×
            // 255 = 165.
            mPanelCell.background.alpha = ((progress * 0.7f + 0.3) * 255).toInt()
            getOnPanelCollapsing().invoke()
            mPanelCell.smoothScrollTo(0, 0)
        }
        endListener = {
            setExpandAnimating(false)
            mPanelCell.setMMaxScrollY(-1)
            mPanelCell.setScrollable(true)
            mPanelCell.layoutParams.height = endCellHeight
            mUserList!!.let { userList ->
                (userList.layoutParams as ViewGroup.MarginLayoutParams).apply {
                    topMargin = marginTopToSet
                    bottomMargin = marginBottomToSet
                    height = endMaxUserListHeight
                    userList.layoutParams = this
                }
            }
            mEditDivider.visibility = VISIBLE
            mEditText.visibility = VISIBLE
            setCommonAnimator(mPanelCell, null)
        }
        // Cancelling the animation still applies the final heights and margins and turns scrolling
        // back on.
        userListAni.addListener(onEnd = endListener, onCancel = endListener)
        userListAni.duration = 400L
        userListAni.interpolator = ENTER_EDIT_INTERPOLATOR
        userListAni.start()
        playUserListChangeAnimation(false)
    }

    private fun playUserListChangeAnimation(isEditing: Boolean) {
        for (pos in mUserData.indices) {
            // Only holders that are currently laid out are returned here, so off-screen positions
            // give null and are skipped.
            val holder = mUserList!!.findViewHolderForAdapterPosition(pos) as? UserDataHolder
            if (holder != null) {
                holder.notifyStateChange(isEditing, isShowAppLabel())
            }
        }
        // Holders kept in the recycler's cached view list are not attached, so the lookup above
        // misses them. They get the same state change here through reflection.
        val recycle = mRecyclerField.get(mUserList!!) as RecyclerView.Recycler
        val cachedViews = mCachedViewsField.get(recycle) as List<*>
        cachedViews.forEach {
            (it as? UserDataHolder)?.notifyStateChange(isEditing, isShowAppLabel())
        }
    }
}
