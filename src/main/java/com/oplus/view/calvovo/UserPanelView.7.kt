package com.oplus.view.calvovo

import android.animation.Animator
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.VelocityTracker
import android.view.View
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.animation.addListener
import androidx.core.view.iterator
import androidx.recyclerview.widget.RecyclerView
import com.coloros.calvovo.utils.DebugLog
import com.coloros.smartsidebar.R
import com.oplus.e.e.b_2
import com.oplus.e.e.c_2
import com.oplus.view.base.BaseViewGroup
import com.oplus.view.base.CombinedImageView
import com.oplus.view.interfaces.IAddStateProvider
import com.oplus.view.interfaces.IEditStateSensitiveChild
import com.oplus.view.interfaces.ImageDataHandlerGetter
import com.oplus.view.utils.ResourceUtil
import com.oplus.view.utils.WindowUtil
import com.oplus.view.utils.getCommonAnimator
import com.oplus.view.utils.setCommonAnimator
import kotlin.math.ceil

class UserPanelView constructor(context: Context, attr: AttributeSet? = null, defStyleAttr: Int = 0) :
    BaseViewGroup<UserPanelView.UserPanelViewTouchHandler>(context, attr, defStyleAttr),
    c_2.a_2, IAddStateProvider, IEditStateSensitiveChild,
    ImageDataHandlerGetter {
    private var checkTime = 0
    var mEndPanelCellHeight = 0
    var mEndPanelCellWidth = 0
    var mEventX = 0f
    var mEventY = 0f

    private var mIsDragging = false
    private var mIsPanelScaling = false
    private var mHasPhysicsInited = false
    private lateinit var mMover: b_2
    private var mVelocityTracker: VelocityTracker? = null

    private var mPanelWidth = 0
    private val PANEL_GAP = 5.dp2Px

    private val mActiveRect = Rect()
    private val mFrameRect = Rect()
    var mPanelCell: PanelNestedScrollView? = null
    var mInnerView: View? = null
    private var mDragBar: FrameLayout? = null
    var mRecentZone: ViewGroup? = null
    var mEditDivider: View? = null
    var mEditText: TextView? = null
    var mRecentData1: View? = null
    var mRecentData2: View? = null
    var mUserList: RecyclerView? = null

    class UserPanelViewTouchHandler(rootView: BaseViewGroup<UserPanelViewTouchHandler>) : TouchHandler(rootView)


    fun releasePhysic() {
        DebugLog.d(TAG, "releasePhysic:mHasPhysicsInited:$mHasPhysicsInited")
        try {
            // Does nothing unless physics was set up, so repeated calls are harmless. Any
            // exception during teardown is logged and swallowed.
            if (mHasPhysicsInited) {
                mIsPanelScaling = false
                mIsDragging = false
                mVelocityTracker?.recycle()
                mVelocityTracker = null
                checkTime = 0
                mHasPhysicsInited = false
                mPhysics.b()
                mPhysics.c()
            }
        } catch (e: Exception) {
            DebugLog.e(TAG, "relasePhysic exception:$e")
        }
    }

    fun enterDragState() {
        DebugLog.d(TAG, "enterDragState() mHasPhysicsInited:$mHasPhysicsInited")
        // Skips a second scaling run once the cell already has its shrunk width.
        // mEndPanelCellWidth starts at 0, so the first call always passes this check.
        if (mPanelCell!!.layoutParams.width == mEndPanelCellWidth && mEndPanelCellWidth != 0) {
            DebugLog.d(TAG, "enterDragState() cannot enter scaling animate twice:")
            return
        }

        // basic settings
        var startRadius = mPanelCell!!.clipRadius
        var endRadius: Float = ResourceUtil.getDimension(R.dimen.panel_cell_radius_min).toFloat()
        val dragBar: View = mDragBar!!.findViewById(R.id.dragbar_line)
        val startTopPadding = mPanelCell!!.paddingTop
        val endTopPadding: Int = ResourceUtil.getDimension(R.dimen.drag_bar_height_min)
        // Screens wider than 700 dp subtract a tablet offset from the grid-based height.
        val offsetHeight = if (context.resources.configuration.screenWidthDp > 700)
            ResourceUtil.getDimension(R.dimen.tablet_offset_height) else 0

        // hide padding bottom view in recent data view
        val recentData1Padding = mRecentData1!!.findViewById<TextView>(R.id.label_margin)
        val recentData2Padding = mRecentData2!!.findViewById<TextView>(R.id.label_margin)
        recentData1Padding.visibility = View.GONE
        recentData2Padding.visibility = View.GONE
        val data = mUserList!!
        for (pos in data) {
            val paddingView = pos.findViewById<TextView>(R.id.label_margin)
            paddingView?.visibility = View.GONE
        }

        // inner view settings
        val startPadding = mInnerView!!.paddingLeft
        // Keeps 20% of the start padding. For example, 40 px becomes 8 px.
        val endPadding = (startPadding * (1f - DRAG_SCALE_FACTOR)).toInt()

        // user list settings
        var startMargin = 0
        var endMargin = 0
        val params = mUserList!!.layoutParams as LinearLayout.LayoutParams
        startMargin = params.topMargin

        val recentIcon1 = mRecentData1!!.findViewById<CombinedImageView>(R.id.img_icon)
        val recentIcon2 = mRecentData2!!.findViewById<CombinedImageView>(R.id.img_icon)
        val recentLabel1 = mRecentData1!!.findViewById<TextView>(R.id.text_label)
        val recentLabel2 = mRecentData2!!.findViewById<TextView>(R.id.text_label)

        // calculate the real value for scale animation
        val startRecentItemHeight = recentIcon1.measuredHeight
        val startRecentItemWidth = recentIcon1.measuredWidth
        val startRecentZoneHeight = mRecentZone!!.measuredHeight

        val endRecentItemHeight = startRecentItemHeight * DRAG_SCALE_FACTOR
        val offsetRecentZoneEndHeight = ResourceUtil.getDimension(R.dimen.coloros_ep_icon_label_cell_width_padding_top) * 2
        var endRecentZoneHeight = endRecentItemHeight + offsetRecentZoneEndHeight
        // With no recent data, the recent zone collapses to zero height.
        if (!isShowRecentData) endRecentZoneHeight = 0f

        var itemHeight = 0
        var itemWidth = 0
        var textHeight = 0
        var textWidth = 0
        // Only the first child that has an icon supplies the item and text sizes. Children without
        // an icon are skipped. If no child has one, all four sizes stay 0.
        val it = mUserList!!.iterator()
        while (it.hasNext()) {
            val userView = it.next()
            val icon = userView.findViewById<CombinedImageView>(R.id.img_icon)
            val text = userView.findViewById<TextView>(R.id.text_label)
            if (icon == null) {
                continue
            }
            itemHeight = icon.measuredHeight
            itemWidth = icon.measuredWidth
            textHeight = text.measuredHeight
            textWidth = text.measuredWidth
            break
        }

        val startTextHeight = recentLabel1.measuredHeight
        val startTextWidth = recentLabel1.measuredWidth
        val endTextHeight = 0
        val maxCellHeight = maxCellHeight
        // Start sizes are capped so the animation never starts larger than the allowed maximum or
        // the panel width.
        val startCellHeight = Math.min(mPanelCell!!.measuredHeight, maxCellHeight)
        val startCellWidth = Math.min(mPanelCell!!.measuredWidth, mPanelWidth)
        var endCellWidth = 0
        var endCellHeight = 0

        var excludeEditHeight = mPanelCell!!.excludedHeight
        var startEditHeight = 0
        // Edit text and divider heights are counted only when the cell excludes nothing. Otherwise
        // the start edit height stays 0, and so does the end edit height.
        if (excludeEditHeight == 0) {
            startEditHeight = mEditText!!.measuredHeight + mEditDivider!!.measuredHeight
        }

        val endEditHeight = (startEditHeight * DRAG_SCALE_FACTOR).toInt()

        // The adapter must be a UserListAdapter. A null or different adapter makes this cast
        // throw.
        val adapter = mUserList?.adapter as UserListAdapter
        val totalItemCount = adapter.itemCountWithRecentData
        var totalItemHeight = 0
        var totalItemGap = 0
        var endTotalItemHeight = 0
        // With an empty list, the empty view's height and top padding drive the animation instead
        // of item rows.
        if (totalItemCount == 0) {
            val emptyView = (mUserList?.adapter as UserListAdapter).itemEmptyView
            totalItemGap = emptyView.paddingTop
            totalItemHeight =
                (mUserList?.adapter as UserListAdapter).itemEmptyHeight //get height of empty view
        }

        // calculate value finally
        // width
        endCellWidth =
            Math.min((startCellWidth * DRAG_SCALE_FACTOR).toInt(), mPanelWidth)

        // height
        endTotalItemHeight = if (totalItemCount == 0) {
            (totalItemHeight * DRAG_SCALE_FACTOR).toInt() + endTopPadding
        } else {
            // Items are laid out two per row. For example, 5 items give ceil(2.5) = 3 rows, and
            // each row takes the scaled icon height plus twice the top padding.
            val totalRecentRow = ceil(totalItemCount / 2.0)
            (totalRecentRow * (recentIcon1.layoutParams.height * DRAG_SCALE_FACTOR + offsetRecentZoneEndHeight) + endTopPadding).toInt()
        }
        // With 12 or more items, the height comes from the shrunk width times 0.93, minus the
        // tablet offset. Otherwise it is the summed row height plus the top padding.
        endCellHeight = if (totalItemCount >= DEFAULT_MAX_SIZE_IN_DRAG_PANEL) {
            (endCellWidth * DRAG_VIEW_HEIGHT_WIDTH_RATIO).toInt() - offsetHeight
        } else {
            endTotalItemHeight + endTopPadding
        }
        // The edit area is counted only when the cell reports no excluded height, which matches
        // how startEditHeight was set.
        if (excludeEditHeight == 0) endCellHeight += endEditHeight


        // Caps the end height at the same maximum used for the start height, so the panel never
        // grows past it.
        endCellHeight = Math.min(endCellHeight, maxCellHeight)
        mEndPanelCellWidth = endCellWidth
        mEndPanelCellHeight = endCellHeight

        val startX = x
        val startY = y
        // Centres the shrunk cell horizontally on the touch point.
        val endX: Float = mEventX - mEndPanelCellWidth / 2
        // Subtracts the cell's top because the cell sits below this view's top edge, so the view
        // must move higher by that amount.
        val endY: Float = mEventY - mPanelCell!!.top - mEndPanelCellHeight / 2
        val startParentX = parentView.x
        val startParentY = parentView.y
        val endParentX = 0f
        val endParentY = 0f

        DebugLog.d(
            TAG,
            "startCellHeight: $startCellHeight startCellWidth: $startCellWidth"
        )
        DebugLog.d(
            TAG,
            "endCellWidth: $endCellWidth endCellHeight $endCellHeight"
        )
        DebugLog.d(
            TAG,
            "startItemHeight: $itemHeight startItemWidth:$itemWidth"
        )
        DebugLog.d(TAG, "endRecentZoneHeight:$endRecentZoneHeight")
        DebugLog.d(TAG, "startRecentItemHeight:$startRecentItemHeight")
        DebugLog.d(
            TAG,
            "totalItemCount:$totalItemCount totalItemHeight: $totalItemHeight totalItemHeight:$endTotalItemHeight"
        )
        DebugLog.d(
            TAG,
            "excludeEditHeight:$excludeEditHeight startEditHeight:$startEditHeight"
        )
        DebugLog.d(
            TAG,
            "startX: $startX  startY: $startY endX: $endX  startY: $startY"
        )
        DebugLog.d(TAG, "start event point : mEventX: $mEventX  mEventY: $mEventY")

        // init scaling animate
        val animator = getCommonAnimator(mPanelCell as View?)!!
        // Listeners are removed before cancel() so that cancelling an earlier run does not fire
        // its end or cancel callback, which would apply stale sizes and start physics a second
        // time.
        animator.removeAllUpdateListeners()
        animator.removeAllListeners()
        animator.cancel()
        animator.setIntValues(startCellWidth, endCellWidth)
        // update
        animator.addUpdateListener(
            scalingUpdateListener(
                this, startCellHeight, endCellHeight, startCellWidth, endCellWidth,
                startRecentZoneHeight, endRecentZoneHeight,
                textHeight, endTextHeight, startTextHeight, recentLabel1, startTextWidth, recentLabel2,
                startMargin, endMargin, params,
                startPadding, endPadding, startTopPadding, endTopPadding,
                recentIcon1, recentIcon2, startRecentItemHeight, startRecentItemWidth,
                itemHeight, itemWidth, textWidth, totalItemGap, totalItemHeight,
                startRadius, endRadius,
                startX, startY, endX, endY,
                startParentX, endParentX, startParentY, endParentY,
                excludeEditHeight, startEditHeight, endEditHeight
            )
        )
        // after the animation, apply the final sizes and start the physics
        val doLast: (animator: Animator) -> Unit = { _ ->
            DebugLog.d(
                TAG,
                "doLast scaling animation $endCellWidth $endCellHeight $startRecentItemHeight $startRecentItemWidth "
            )
            mPanelCell!!.layoutParams.height = endCellHeight
            mPanelCell!!.layoutParams.width = endCellWidth
            mInnerView!!.setPadding(endPadding, 0, endPadding, 0)
            mPanelCell!!.setPadding(0, endTopPadding, 0, 0)
            setCommonAnimator(mPanelCell as View?, null)

            // icon size settings
            recentIcon1.layoutParams.height =
                (endCellWidth.toFloat() / startCellWidth * startRecentItemHeight).toInt()
            recentIcon1.layoutParams.width =
                (endCellWidth.toFloat() / startCellWidth * startRecentItemWidth).toInt()
            recentIcon2.layoutParams.height =
                (endCellWidth.toFloat() / startCellWidth * startRecentItemHeight).toInt()
            recentIcon2.layoutParams.width =
                (endCellWidth.toFloat() / startCellWidth * startRecentItemWidth).toInt()
            recentLabel1.height = endTextHeight
            recentLabel1.width = textWidth
            recentLabel2.height = endTextHeight
            recentLabel2.width = textWidth
            mPanelCell!!.clipRadius = endRadius
            params.topMargin = endMargin
            mUserList!!.layoutParams = params
            x = endX
            y = endY
            if (excludeEditHeight == 0) {
                mEditText!!.layoutParams.height = endEditHeight
            }
            initPhysicsWorld()
        }
        // Runs on both end and cancel, so an interrupted animation still applies the final sizes
        // and starts physics.
        animator.addListener(onEnd = doLast, onCancel = doLast)
        // start animate
        animator.duration = DRAG_VIEW_DURATION
        animator.interpolator = DRAG_VIEW_INTERPOLATOR
        animator.start()
        // The drag bar is hidden as soon as the animation starts, not when it ends.
        dragBar.visibility = View.GONE
    }

    /**
     * Throws if the view is detached or the parent is not a ViewGroup.
     */
    val parentView: ViewGroup
        get() {
            return (parent
                ?: throw TypeCastException("null cannot be cast to non-null type android.view.ViewGroup")) as ViewGroup
        }

    /**
     * Init physics world
     */
    fun initPhysicsWorld() {
        DebugLog.d(TAG, "initPhysicsWorld:$mHasPhysicsInited")
        // adjust active rect
        val gap = ((1 - DRAG_SCALE_FACTOR) * mPanelWidth - PANEL_GAP).toInt()
        // Space left inside this view below the shrunk cell, used to stretch the bottom bound.
        val trayOffsetY: Int = measuredHeight - mEndPanelCellHeight - mPanelCell!!.top
        // vertical margin of a tenth of the screen height
        val topMargin = (0.1 * WindowUtil.screenHeight).toInt();

        // Bounds are shifted up by the cell's top so that they apply to the cell rather than to
        // this view. Top and bottom are each inset by a tenth of the screen height.
        mActiveRect.set(
            0 + PANEL_GAP,
            0 - mPanelCell!!.top + topMargin,
            WindowUtil.screenWidth + gap,
            WindowUtil.screenHeight + trayOffsetY - topMargin
        )
        // Starts as this view's current bounds. onMoving keeps it in step with later position
        // changes.
        mFrameRect.set(
            x.toInt(), y.toInt(),
            x.toInt() + measuredWidth,
            y.toInt() + measuredHeight
        )

        // init physics
        mPhysics.a(15.0f, 0.6f)
        mPhysics.b(5.0f, 1.1f)
        mPhysics.a(this)
        mMover = b_2.b_3()
            .a(b_2.a_2.RECTANGLE)
            .a(mFrameRect)
            .a(true)
            .a(2)
            .b(3)
            .a(this)
            .b(mActiveRect)
            .a(6.0f)
            .a()
        mPhysics.a(mMover)
        // Starts the physics from the centre of the shrunk cell in parent coordinates.
        mPhysics.a(
            this.x + mEndPanelCellWidth / 2,
            this.y + mPanelCell!!.top + mEndPanelCellHeight / 2,
            mFrameRect
        )
        // Flags are set only after setup completes, so releasePhysic tears down only a fully built
        // world.
        mHasPhysicsInited = true
        mIsDragging = true
        mIsPanelScaling = false

        DebugLog.d(
            TAG,
            "x=$x y=$y parent_x=${parentView.x} parent_y=${parentView.y}"
        )
        DebugLog.d(
            TAG,
            "width=$measuredWidth height=$measuredHeight parent_width=${parentView.measuredWidth} parent_height=${parentView.measuredHeight}"
        )
        DebugLog.d(
            TAG,
            "initPhysicsWorld activeRect=${mActiveRect.toString()} mFrame=${mFrameRect.toString()}"
        )
    }

    // ********** view gesture method **********
    override fun onMoving(x: Float, y: Float) {
        this.x = x
        this.y = y
        // Keeps the frame rect aligned with the view after each move, so later physics steps see
        // the current position.
        mFrameRect.offsetTo(this.x.toInt(), this.y.toInt())
    }

    companion object {

        private const val TAG = "UserPanelView"

        private val DRAG_VIEW_INTERPOLATOR = PathInterpolator(0.2f, 0f, 0.4f, 1f)
        /**
         * 进入拖拽面板的动画时间
         */
        private var DRAG_VIEW_DURATION = 300L

        /**
         * 拖拽面板缩小比例
         */
        private var DRAG_SCALE_FACTOR = 0.8f

        /**
         * 拖拽面板 列 高宽比
         */
        private var DRAG_VIEW_HEIGHT_WIDTH_RATIO = 0.93f

        /**
         * 默认进入拖拽面板，展示的列 item 数量
         */
        private var DEFAULT_MAX_SIZE_IN_DRAG_PANEL = 12

        val ENTER_EDIT_INTERPOLATOR = PathInterpolator(0.33f, 0f, 0.67f, 1f)
    }
}
