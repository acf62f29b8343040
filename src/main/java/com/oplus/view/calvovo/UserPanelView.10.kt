package com.oplus.view.calvovo

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import android.widget.FrameLayout
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.coloros.calvovo.utils.DebugLog
import com.coloros.smartsidebar.R
import com.oplus.e.e.c_2
import com.oplus.repository.a.b_2
import com.oplus.view.base.BaseViewGroup
import com.oplus.view.base.CustomDrawableUnit
import com.oplus.view.base.TouchHandler
import com.oplus.view.data.AppLabelData
import com.oplus.view.interfaces.IAddStateProvider
import com.oplus.view.interfaces.IEditStateSensitiveChild
import com.oplus.view.interfaces.IUserListDataHandler
import com.oplus.view.interfaces.ImageDataHandlerGetter
import com.oplus.view.utils.GtUtil
import com.oplus.view.utils.ResourceUtil
import com.oplus.view.utils.WindowUtil
import com.oplus.view.utils.getCommonAnimator

private const val TAG = "UserPanelView"

class UserPanelView : BaseViewGroup<UserPanelView.UserPanelViewTouchHandler>(), c_2.a_2, IAddStateProvider,
    IEditStateSensitiveChild, ImageDataHandlerGetter {
    companion object {
        val ENTER_EDIT_INTERPOLATOR = PathInterpolator(0.3f, 0f, 0.1f, 1f)
    }

    var mDownX: Float = 0f
    var mDownY: Float = 0f
    var isTouched = false
    private val mPhysics by lazy { c_2(this) }
    lateinit var mSceneList: RecyclerView
    lateinit var mRecentZone: ViewGroup
    lateinit var mUserList: RecyclerView
    private lateinit var mPanelCell: PanelNestedScrollView
    private lateinit var mRecentData1: View
    private lateinit var mDragBar: FrameLayout
    private var canHandleTouchEvent = false
    private var isSplittingScreen = false
    var mUserDataBinder: IUserListDataHandler? = null
    lateinit var mUserData: ArrayList<AppLabelData>
    lateinit var mOriginRect: IntArray
    private var mDragBarViewHeight = 0

    var hasShowPanelDragTips = false
    var hasShowRecentTips = false
    var hasShowSplitScreenTips = false
    var hasShowGTSceneTips = false

    /**
     * Every read builds a new CustomDrawableUnit around the scene list.
     */
    val sceneGuideAnimationUnit: CustomDrawableUnit
        get() = CustomDrawableUnit(mSceneList)

    inner class UserPanelViewTouchHandler : TouchHandler {
        override fun dispatchTouchEvent(event: MotionEvent): Boolean {
            // Events are refused before the touched flags are set, so a refused gesture never
            // marks the panel as touched.
            if (!canHandleTouchEvent) {
                return false
            }
            isTouched = true
            mPanelCell.setTouched(true)
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    mDownX = event.rawX
                    mDownY = event.rawY
                    WindowUtil.closeTips()
                }

                MotionEvent.ACTION_MOVE -> {
                    moveSplitScreen(event.rawX - mDownX, event.rawY - mDownY, event.rawX, event.rawY)
                    moveDrag(event.y)
                }

                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> {
                    // The deltas use raw screen coordinates from ACTION_DOWN, so they are
                    // unaffected by the view moving during the gesture; moveDrag takes the
                    // view-local y instead.
                    val dx = event.rawX - mDownX
                    val dy = event.rawY - mDownY
                    // Touched state is cleared before finishing split screen and restoring an item
                    // drag, so those steps see the panel as released.
                    isTouched = false
                    mPanelCell.setTouched(false)
                    finishSplitScreen(dx, dy, event.rawX, event.rawY)
                    if (mItemTouchHelper.isDragging) {
                        mItemTouchHelper.restore(mUserList)
                    }
                    moveDrag(event.y)
                }
            }
            // While a split-screen gesture is in progress the event is consumed here, so children
            // such as the user list never receive it.
            return if (isSplittingScreen) true else super.dispatchTouchEvent(event)
        }
    }

    fun tryShowToolTips() {
        mUserDataBinder?.run {
            val isLeftSide = stateProvider?.isLeftSide() ?: false
            val xOffset =
                if (isLeftSide) ResourceUtil.getDimension(R.dimen.tool_tip_icon_cell_offset_x)
                else -ResourceUtil.getDimension(R.dimen.tool_tip_icon_cell_offset_x)
            val labelView = mRecentData1.findViewById<View>(R.id.text_label)
            // This starts at half the label height and becomes half the icon height once the
            // split-screen tip is shown; the tips that follow in the same call use that value.
            var yOffset = labelView.measuredHeight / 2
            // Flags are reloaded from storage only until the drag bar tip has been shown.
            if (!hasShowPanelDragTips) {
                checkTipsState()
            }

            // Tip types: 1 recent zone, 2 split screen, 3 scene, 4 drag bar
            var hasShowTuchPanelTipsThisTime = false
            if (!hasShowSplitScreenTips) {
                if (mUserData.isNotEmpty()) {

                    val labelPosition = IntArray(2)
                    mRecentData1.getLocationOnScreen(labelPosition)
                    var userDataShowCount = calculateUserListShowCount(getMaxCellHeight())

                    DebugLog.d(TAG, "tryShowToolTips from 0 to userDataShowCount $userDataShowCount check ${mUserData.size}")

                    // The end index is clamped to the list size; for example, a show count of 6
                    // with 4 items gives subList(0, 4).
                    showToolTip(
                        2,
                        mUserData.subList(0, if (userDataShowCount > mUserData.size) mUserData.size else userDataShowCount)
                    ) { position ->
                        if (position !is Int) return@showToolTip false
                        val itemView = mUserList.findViewHolderForAdapterPosition(position)?.itemView
                        DebugLog.w(TAG, "showSplitScreenToolTip $position $itemView")
                        if (itemView != null) {
                            val position = IntArray(2)
                            mRecentData1.getLocationOnScreen(position)

                            // Skip while the panel moved since the tip was requested
                            if (!isTouched && !mPanelCell.isAnimating && labelPosition[1] == position[1]) {
                                val icon = itemView.findViewById<View>(R.id.img_icon)
                                yOffset = icon.measuredHeight / 2
                                WindowUtil.showToolTips(
                                    icon,
                                    xOffset,
                                    -yOffset,
                                    !isLeftSide,
                                    ResourceUtil.getString(R.string.coloros_ep_guide_start_splite_screen)
                                )
                                hasShowTuchPanelTipsThisTime = true
                                hasShowSplitScreenTips = true
                                true
                            } else false
                        } else false
                    }
                }
            }

            var showRecentToolTip = false
            // The recent tip needs the zone to have been measured; a height of 0 means it has not
            // been laid out or is hidden.
            if (!hasShowRecentTips && !hasShowTuchPanelTipsThisTime && mRecentZone.measuredHeight != 0) {
                // getCommonAnimator must return non-null for the recent zone here, or this throws;
                // while its animation is running the tip is not shown.
                if (!getCommonAnimator(mRecentZone)!!.isRunning) {
                    showToolTip(
                        1,
                        onHandle = {
                            DebugLog.w(TAG, "showRecentToolTip ${mRecentZone.measuredWidth} ${mRecentZone.measuredHeight}")
                            WindowUtil.showToolTips(
                                mRecentZone,
                                xOffset,
                                -yOffset,
                                !isLeftSide,
                                ResourceUtil.getString(R.string.coloros_ep_recent_app_used),
                                mOriginRect[1]
                            )
                            showRecentToolTip = true
                            hasShowRecentTips = true
                            true
                        })
                }
            }

            // At most one of the split-screen, recent and scene tips is shown per call, in that
            // priority; the drag bar tip is checked independently of them.
            if (GtUtil.showGtView() && !hasShowGTSceneTips && !hasShowTuchPanelTipsThisTime && !showRecentToolTip) {
                showToolTip(
                    3,
                    onHandle = {
                        DebugLog.w(TAG, "showGtToolTip")
                        mSceneList.findViewHolderForAdapterPosition(0)?.itemView?.let { itemView ->
                            WindowUtil.showToolTips(
                                itemView,
                                xOffset,
                                -yOffset,
                                !isLeftSide,
                                ResourceUtil.getString(R.string.coloros_ep_gt_notice)
                            )
                            hasShowGTSceneTips = true

                            true
                        } ?: false
                    })
            }

            if (!hasShowPanelDragTips && ResourceUtil.isCompatPortrait()) {
                // The flag becomes whatever showToolTip returns, so a tip that was not shown is
                // tried again on the next call.
                hasShowPanelDragTips = showToolTip(
                    4,
                    onHandle = {
                        mDragBar.getLocationOnScreen(dragBarLocation)
                        WindowUtil.showToolTips(
                            mDragBar,
                            xOffset,
                            mDragBarViewHeight / 2,
                            !isLeftSide,
                            ResourceUtil.getString(R.string.drag_float_bar_guide_animation_tips_new),
                            dragBarLocation[1]
                        )
                        true
                    })
            }
        }


    }

    /**
     * A tip counts as shown only when its stored value is exactly 1; any other value leaves it
     * eligible.
     */
    fun checkTipsState() {
        hasShowPanelDragTips =
            b_2.b.a("TIPS_KEY_4") == 1
        hasShowRecentTips =
            b_2.b.a("TIPS_KEY_1") == 1
        hasShowSplitScreenTips =
            b_2.b.a("TIPS_KEY_2") == 1
        hasShowGTSceneTips =
            b_2.b.a("TIPS_KEY_3") == 1

    }

    fun refreshShowingText() {
        refreshEditBtnText()

    }

    /**
     * The adapter must be a SceneAdapter or this throws; for example, a width of 300 with a
     * collapse width of 200 gives 100.
     */
    val collapsedWidthDiff: Int
        get() = mSceneList.measuredWidth - (mSceneList.adapter as SceneAdapter).itemCollapseWidth

    inner class DragHelper : ItemTouchHelper.Callback() {

        /**
         * No movement is allowed unless a drag is in progress and edit state is on; the swipe
         * flags are always 0, so onSwiped is never called.
         */
        override fun getMovementFlags(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder
        ): Int {
            if (!mItemTouchHelper.isDragging) {
                return 0
            }
            return stateProvider?.run {
                if(isInEditState){
                    makeMovementFlags(
                        ItemTouchHelper.DOWN or ItemTouchHelper.UP or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT,
                        0
                    )
                }else{0}
            } ?: 0
        }

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            if (!mItemTouchHelper.isDragging) {
                return false
            }
            stateProvider?.run {
               if(isInEditState){
                   val adapter = recyclerView.adapter
                   val from = viewHolder.adapterPosition
                   val to = target.adapterPosition
                   // The backing data is reordered before notifyItemMoved so the adapter binds
                   // from the new order.
                   moveUserListData(from, to)
                   if (adapter != null) {
                       adapter.notifyItemMoved(from, to)
                   }
                   return true
               }else{
                   return false
               }
            }?:run {
                return false
            }
        }

        /**
         * Returning 0 turns off auto-scrolling when a dragged item is held past the list's edge.
         */
        override fun interpolateOutOfBoundsScroll(
            recyclerView: RecyclerView,
            viewSize: Int,
            viewSizeOutOfBounds: Int,
            totalSize: Int,
            msSinceStartScroll: Long
        ): Int {
            return 0
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

        }

    }

}
