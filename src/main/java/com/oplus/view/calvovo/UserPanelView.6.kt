package com.oplus.view.calvovo

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.RecyclerView
import com.coloros.calvovo.R
import com.coloros.calvovo.utils.DebugLog
import com.oplus.e.e.b_2
import com.oplus.e.e.c_2
import com.oplus.utils.d_2
import com.oplus.utils.e_2
import com.oplus.view.base.BaseViewGroup
import com.oplus.view.data.AppLabelData
import com.oplus.view.data.SceneLabelData
import com.oplus.view.interfaces.IAddStateProvider
import com.oplus.view.interfaces.IEditStateProvider
import com.oplus.view.interfaces.IEditStateSensitiveChild
import com.oplus.view.interfaces.IImageDataHandler
import com.oplus.view.interfaces.IRecentDataHandler
import com.oplus.view.interfaces.ISceneViewDataHandler
import com.oplus.view.interfaces.ISettingDataHandler
import com.oplus.view.interfaces.IUserListDataHandler
import com.oplus.view.interfaces.IViewEditStateChildFinder
import com.oplus.view.interfaces.ImageDataHandlerGetter
import com.oplus.view.utils.ResourceUtil
import com.oplus.view.utils.WindowUtil
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.min

class UserPanelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : BaseViewGroup<UserPanelView.UserPanelViewTouchHandler>(
    context,
    attrs,
    defStyleAttr,
    defStyleRes
),
    c_2.a_2, IAddStateProvider, IEditStateSensitiveChild, ImageDataHandlerGetter {
    companion object {
        private const val TAG = "UserPanelView"
        private const val MOVER_LEFT = 1
        private const val MOVER_RIGHT = 2
        private const val MOVER_SPRING = 3
        val ENTER_EDIT_INTERPOLATOR = PathInterpolator(0.20f, 0.00f, 0.00f, 1.00f)

        /**
         * Number of user items per list row.
         */
        private const val LIST_ONE_LINE_ITEM_COUNT = 2
    }

    private lateinit var mSceneData: ArrayList<SceneLabelData>
    private lateinit var mRecentData: List<AppLabelData>
    internal lateinit var mUserData: ArrayList<AppLabelData>

    private var mRecentDataBinder: IRecentDataHandler? = null
    private var mSceneViewDataHandler: ISceneViewDataHandler? = null
    internal var mUserDataBinder: IUserListDataHandler? = null

    private var mSettingDataHandler: ISettingDataHandler? = null
    private var canHandleTouchEvent = true
    private var isTouched = false
    private var isCollapsed = false
    private var mRect = Rect()
    /**
     * Total time in milliseconds that physicUp keeps waiting for scaling to finish.
     */
    private val MAX_CHECK_TIME = 500
    private var checkTime = 0
    private val CHECK_TIME_INTERVAL = 30L
    private var physicUpRunnable: Runnable? = null
    private val mFrameRect = Rect()
    private var mIsDragging = false
    private var mIsPanelScaling: Boolean = false
    private var mVelocityTracker: VelocityTracker? = null
    private var mMaximumVelocity: Float = 0f
    private var mDragBarViewRect = Rect()
    internal val mDragBarViewHeight: Int = resources.getDimensionPixelSize(R.dimen.edge_panel_drag_bar_height)
    private lateinit var mMover: b_2
    internal var mEventX = 0f
    internal var mEventY: Float = 0f
    private val MAX_ICON_SINGLE_COUNT_HIDE_LABEL_STATUS = 6
    private lateinit var mItemTouchHelper: CustomItemTouchHelper

    private var isExpandAnimating: Boolean = false

    internal lateinit var mPanelCell: PanelNestedScrollView

    private lateinit var mDragBar: FrameLayout
    internal lateinit var mSceneList: RecyclerView
    internal lateinit var mRecentZone: ViewGroup
    internal lateinit var mEditDivider: View
    internal lateinit var mEditText: TextView
    internal var mUserList: RecyclerView? = null
    val dragBarLocation = IntArray(2)

    internal var mEndPanelCellWidth: Int = 0
    internal var mEndPanelCellHeight: Int = 0

    fun calculateUserListShowCount(availableHeight: Int): Int {
        val adapter = mUserList?.adapter as? UserListAdapter
        val itemHeight = adapter?.getItemHeight() ?: -1
        // A zero item height returns 0 before it can be used as a divisor.
        if (itemHeight == 0) {
            return 0
        }
        // 减去近期数据区域的上边距
        var heightAvailable = availableHeight
        val topMargin: Int
        if (mRecentData.isNotEmpty() && isShowRecentData()) {
            // The recent zone's top margin only takes space when that zone is shown with data.
            heightAvailable -= (mRecentZone.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0

            topMargin = (mUserList!!.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        } else {
            topMargin = (mUserList!!.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        }
        heightAvailable -= topMargin

        // Worked example: availableHeight 1000, top margin 40, itemHeight 100 gives 9.6 rows. Only
        // a fraction above 0.8 is rounded up, so 9.6 stays 9 and 9.85 becomes 10.
        val originalCount = heightAvailable / itemHeight.toFloat()
        val minCount = floor(originalCount).toInt()
        val delta: Float = originalCount - minCount
        val singleLineCount: Int = if (delta > 0.8f) {
            ceil(originalCount).toInt()
        } else {
            minCount
        }
        DebugLog.d(TAG, "originalCount = $originalCount minCount = $minCount delta = $delta singleLineCount = $singleLineCount")
        // Rows needed: two user items per row, plus one row for the recent zone when it is shown.
        // For example, 7 user items with recent shown gives ceil(3.5) + 1 = 5.
        val dataCount = ceil((mUserData.size) / 2.0).toInt() + if (mRecentData.isNotEmpty() && isShowRecentData()) 1 else 0

        val maxShow = if (dataCount < singleLineCount) dataCount else singleLineCount

        // At most 6 rows are counted, including the recent row.
        val singleCountHideStatus = maxShow.coerceAtMost(MAX_ICON_SINGLE_COUNT_HIDE_LABEL_STATUS)

        // The recent row is removed again, so only user-list rows remain. Continuing the example:
        // min(5, 9) = 5, capped at 6, minus 1 gives 4 rows, which returns 8 items.
        val lineCount = singleCountHideStatus - (if (mRecentData.isNotEmpty() && isShowRecentData()) 1 else 0)

        val realLineCount = lineCount.coerceAtLeast(0)
        DebugLog.d(TAG, "dataCount = $dataCount  singleLineCount = $realLineCount   delta = $delta")
        return realLineCount * LIST_ONE_LINE_ITEM_COUNT
    }

    fun init(
        recentDataBinder: IRecentDataHandler,
        sceneDataBinder: ISceneViewDataHandler,
        userDataBinder: IUserListDataHandler,
        handler: IImageDataHandler?,
        mSettingDataHandler: ISettingDataHandler?
    ) {
        this.mRecentDataBinder = recentDataBinder
        this.mSceneViewDataHandler = sceneDataBinder
        subscribeRecentList()
        subscribeSceneList()

        this.mUserDataBinder = userDataBinder
        this.mUserDataBinder?.subscribeUserDataList(mUserDataObserver)
        this.mImageDataHandler = handler
        this.mSettingDataHandler = mSettingDataHandler
        this.mSettingDataHandler?.subscribeRecentDataShow(mRecentSettingDataObserver)
        this.mSettingDataHandler?.subscribeShowAppLabel(mShowAppLabelDataObserver)
        this.mSettingDataHandler?.subscribeShowSceneData(mShowSceneDataObserver)
    }

    fun resetStateWhenBarShow() {
        // The fling is stopped before scrolling to the top, so it cannot move the panel away
        // again.
        mPanelCell.resetAnimateFling()
        mUserList?.scrollToPosition(0)
        mPanelCell.scrollTo(0, 0)
        // Touch handling stays off until it is enabled again explicitly.
        this.setCanHandleTouchEvent(false)
        isTouched = false
        mPanelCell.setTouched(false)
    }

    fun setCanHandleTouchEvent(canHandleTouchEvent: Boolean) {
        this.canHandleTouchEvent = canHandleTouchEvent
    }

    private fun moveUserListData(fromPosition: Int, toPosition: Int) {
        // Both indices must lie in the list. Otherwise the move is dropped with a warning.
        if (fromPosition < 0 || fromPosition >= mUserData.size ||
            toPosition < 0 || toPosition >= mUserData.size
        ) {
            DebugLog.w(TAG, "the index of item in userlist is null:$fromPosition")
            return
        }

        val movedItem = mUserData[fromPosition]
        mUserData.remove(movedItem)
        // toPosition indexes the list after removal, so the item ends up exactly at toPosition.
        mUserData.add(toPosition, movedItem)
        mUserDataBinder?.onPositionChange(movedItem, toPosition)
    }

    override fun onEditStateChange(provider: IEditStateProvider, inEdit: Boolean) {
        if (mStateProvider == null) {
            mStateProvider = provider
        }
        if (!inEdit) {
            expandUserList()
        } else {
            // An active drag is stopped before collapsing, so the reordered list is settled before
            // it goes to onComplete.
            if (mItemTouchHelper.isDragging()) {
                mItemTouchHelper.stopDrag()
            }

            collapseUserList()
            mUserDataBinder?.onComplete(mUserData)
        }
    }

    private var mStateProvider: IEditStateProvider? = null

    override fun getStateProvider(): IEditStateProvider? {
        if (mStateProvider != null) {
            return mStateProvider
        }

        // The provider is taken from the parent, either through the parent's own lookup or because
        // the parent is the provider itself.
        val p = when (val parent = this.parent) {
            is IEditStateSensitiveChild -> {
                parent.getStateProvider()
            }

            is IViewEditStateChildFinder -> {
                parent.getStateProvider()
            }

            is IEditStateProvider -> {
                parent
            }

            else -> {
                null
            }
        }
        // A null result is stored as null, so the lookup runs again on the next call until a
        // provider is found.
        mStateProvider = p
        return p
    }

    override fun resetToNotEditState() {
        mUserList?.adapter?.notifyItemRangeChanged(0, mUserData.size)
        // 仍处于编辑状态时提交用户列表数据
        getStateProvider()?.let {
            if (it.isInEditState()) {
                mUserDataBinder?.onComplete(mUserData)
            }
        }

        refreshEditBtnText()

        mRecentZone.alpha = 1.0f

        if (isPortrait()) {
            // In portrait, the scene list gets its full content height including padding, or 0
            // when there are no scenes.
            val height = if (mSceneData.isEmpty()) 0 else {
                val adapter = mSceneList.adapter as SceneAdapter
                (adapter.getItemTotalHeight() + mSceneList.getPaddingTop() + mSceneList.getPaddingBottom())
            }
            changeSceneListHeightWithNoAnimation(height)
        }
        mSceneList.visibility = View.VISIBLE
        mSceneList.alpha = 1.0f
        mEditDivider.visibility = View.VISIBLE
        mEditText.visibility = View.VISIBLE
        isExpandAnimating = false
        mPanelCell.setScrollable(true)
        mPanelCell.setMMaxScrollY(-1)
        mPanelCell.updateLayoutParams<ViewGroup.LayoutParams> { height = ViewGroup.LayoutParams.WRAP_CONTENT }
        refreshRecentDataZone()
        // 0xFF makes the panel background fully opaque again.
        mPanelCell.background.alpha = 0xFF
    }

    /**
     *  刷新边缘面板中应用列表的高度
     */
    private fun refreshUserListDataZoneHeightNoAnimation() {
        val userListAdapter = mUserList?.adapter as UserListAdapter
        val height = userListAdapter.getItemTotalHeight()
        val maxHeight = if (this.isCollapsed) {
            mPanelCell.getMMaxHeightCalculated()
        } else {
            getMaxPanelHeight()
        }
        // When collapsed, the height only needs capping. When expanded, it is clamped between the
        // expand bounds, and the max scroll follows the clamped height. coerceIn throws if the
        // minimum exceeds the maximum.
        val needChangeHeight = if (this.isCollapsed) {
            min(maxHeight, height)
        } else {
            height.coerceIn(
                userListExpandMinHeight(),
                userListExpandMaxHeight()
            ).also {
                mPanelCell.setMMaxScrollY(getPanelExpandMaxScrollY(it))
            }
        }
        mUserList!!.updateLayoutParams<ViewGroup.LayoutParams> { this.height = needChangeHeight }
    }

    fun isInDragViewRect(x: Float, y: Float): Boolean {
        if (mDragBar.visibility != View.VISIBLE) {
            return false
        }
        mDragBar.getLocationOnScreen(dragBarLocation)
        // The rect is in screen coordinates, so x and y must be raw screen positions. Its width
        // follows the panel cell, not the drag bar.
        mDragBarViewRect.set(
            dragBarLocation[0],
            dragBarLocation[1],
            dragBarLocation[0] + mPanelCell.measuredWidth,
            dragBarLocation[1] + mDragBarViewHeight
        )
        return mDragBarViewRect.contains(x.toInt(), y.toInt())
    }

    fun isInThumbnailPanelRect(downMotion: MotionEvent): Boolean {
        val offSet = IntArray(2)
        mPanelCell.getLocationOnScreen(offSet)
        // While the end size is still 0, the rect is empty and no point is inside.
        mRect.set(offSet[0], offSet[1], offSet[0] + mEndPanelCellWidth, offSet[1] + mEndPanelCellHeight)
        return mRect.contains(downMotion.rawX.toInt(), downMotion.rawY.toInt())
    }

    fun triggerDragState(ev: MotionEvent) {
        DebugLog.d(TAG, "triggerDragState:$mHasPhysicsInited ")
        // The scaling flag is set before the early return, so physicUp waits even when physics
        // already exists.
        mIsPanelScaling = true
        if (mHasPhysicsInited) {
            return
        }

        this.mEventX = ev.rawX
        this.mEventY = ev.rawY
        initOrResetVelocityTracker()
        mVelocityTracker?.addMovement(ev)

        ResourceUtil.performVibrate()
        // The drag state starts 50 ms after the vibration. The tracker is ready before that.
        e_2.a(50L) { enterDragState() }
    }

    fun updateEventXY(ev: MotionEvent) {
        this.mEventX = ev.rawX
        this.mEventY = ev.rawY
    }

    fun closeThumbnailPanel() {
        if (!mHasPhysicsInited) {
            return
        }
        // Removing before posting keeps at most one close pending.
        d_2.b_4.a().removeCallbacks(closePanelViewRunnable)
        d_2.b_4.a().post(closePanelViewRunnable)
    }

    private val closePanelViewRunnable: Runnable =
        Runnable {
            mPanelCell.resetAnimateFling()
            mPanelCell.scrollTo(0, 0)
            mPhysics.a(mEventX, mEventY, mFrameRect)
            mPhysics.d(0.0f, 0.0f)
            mMover.b(MOVER_RIGHT)
        }

    private var mHasPhysicsInited = false

    fun reDrager(downEvent: MotionEvent) {
        DebugLog.d(TAG, "reDrager: x: " + downEvent.rawX + " y: " + downEvent.rawY + "  mHasPhysicsInited: " + mHasPhysicsInited)
        mEventX = downEvent.rawX
        mEventY = downEvent.rawY

        // Coordinates are recorded above even when there is no physics state yet, so later moves
        // start from this point.
        if (!mHasPhysicsInited) {
            return
        }
        // Any pending close is cancelled first. A touch outside the panel then posts a fresh
        // close, and a touch inside resumes dragging.
        d_2.b_4.a().removeCallbacks(closePanelViewRunnable)
        if (!isInThumbnailPanelRect(downEvent)) {     // 第二次弹出点不在用户列表区
            d_2.b_4.a().post(closePanelViewRunnable)
            return
        }
        mIsDragging = true
        checkTime = 0
        // The tracker must already exist, because triggerDragState creates it. Otherwise this
        // throws.
        mVelocityTracker!!.addMovement(downEvent)
        mMover.b(MOVER_SPRING)
        mPhysics.a(downEvent.rawX, downEvent.rawY, mFrameRect)
    }

    fun physicMove(e: MotionEvent) {
        mEventX = e.rawX
        mEventY = e.rawY
        if (mIsDragging) {
            mVelocityTracker!!.addMovement(e)
            if (mHasPhysicsInited) {
                mPhysics.c(e.rawX, e.rawY)
            }
        }
    }

    /**
     * While the panel is still scaling, this call re-posts itself every 30 ms. It stops once
     * checkTime passes 500, which happens after 17 retries (510 ms). Each new call first cancels
     * any retry still pending.
     */
    fun physicUp(event: MotionEvent) {
        DebugLog.d(TAG, "physicUp() mIsDragging $mIsDragging mIsPanelScaling $mIsPanelScaling checkTime $checkTime")
        physicUpRunnable?.let { d_2.b_4.a().removeCallbacks(it) }
        if (mIsPanelScaling) {
            if (checkTime > MAX_CHECK_TIME) {
                DebugLog.w(TAG, "check time is run out of 500 mms")
                return
            }
            physicUpRunnable = Runnable { physicUp(event) }
            d_2.b_4.a()
                .postDelayed(physicUpRunnable!!, CHECK_TIME_INTERVAL)
            checkTime += CHECK_TIME_INTERVAL.toInt()
            return
        }
        if (mIsDragging) {
            // Velocity is in pixels per second, capped at mMaximumVelocity.
            mVelocityTracker!!.computeCurrentVelocity(1000, mMaximumVelocity)
            if (mHasPhysicsInited) {
                if (isBeginAndEndDragReallyShort()) {
                    // The side is chosen by which half of the screen the finger is released on.
                    if (event.rawX < WindowUtil.getScreenWidth() / 2) {
                        mMover.b(MOVER_LEFT)
                    } else {
                        mMover.b(MOVER_RIGHT)
                    }
                }

                mPhysics.d(
                    mVelocityTracker!!.xVelocity,
                    mVelocityTracker!!.yVelocity
                )
            }
            mIsDragging = false
        }
    }

    /**
     * True whenever physicUp had to wait at least once since checkTime was last reset in reDrager.
     */
    private fun isBeginAndEndDragReallyShort() = checkTime != 0

    private lateinit var mUserDataObserver: b.a.a.e.d_2<MutableList<AppLabelData>>

    private lateinit var mRecentSettingDataObserver: b.a.a.e.d_2<Boolean>
    private lateinit var mShowAppLabelDataObserver: b.a.a.e.d_2<Boolean>
    private lateinit var mShowSceneDataObserver: b.a.a.e.d_2<Boolean>
}
