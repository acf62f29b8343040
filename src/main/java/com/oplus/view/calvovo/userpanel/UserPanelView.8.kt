package com.oplus.view.calvovo.userpanel

import android.content.Context
import android.view.MotionEvent
import android.view.MotionEvent.ACTION_CANCEL
import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_UP
import android.view.animation.PathInterpolator
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.ItemTouchHelper.DOWN
import androidx.recyclerview.widget.ItemTouchHelper.LEFT
import androidx.recyclerview.widget.ItemTouchHelper.RIGHT
import androidx.recyclerview.widget.ItemTouchHelper.UP
import androidx.recyclerview.widget.RecyclerView
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.StatisticsHelper
import com.oplus.view.base.BaseViewGroup
import com.oplus.view.base.TouchHandler
import com.oplus.view.data.AppLabelData
import com.oplus.view.calvovo.utils.CustomItemTouchHelper
import com.oplus.view.calvovo.utils.SplitScreenHandler
import com.oplus.view.interfaces.IAddStateProvider
import com.oplus.view.interfaces.IEditStateSensitiveChild
import com.oplus.view.utils.WindowUtil

class UserPanelView : BaseViewGroup<UserPanelView.UserPanelViewTouchHandler>, IEditStateSensitiveChild,
    IAddStateProvider {
    private var mPanelData = ArrayList<AppLabelData>()
    private var isTouched = false
    private var canHandleTouchEvent = false
    private lateinit var mItemTouchHelper: CustomItemTouchHelper
    private var mUserList: COUIRecyclerView
    var mSplitHandler: SplitScreenHandler? = null

    constructor(context: Context) : this(context, null)

    enum class SceneLoadingState {
        UNDEFINE, STATE_ONE,
        STATE_TWO,
        STATE_THREE
    }

    // item拖动的函数
    inner class DragHelper : ItemTouchHelper.Callback() {

        override fun canDropOver(
            recyclerView: RecyclerView,
            current: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            val viewHolder = target as UserDataViewHolder?
            return when (viewHolder!!.viewType) {
                ViewType.MARGIN, ViewType.EMPTY, ViewType.APP_FOLDER -> {
                    // 不接受 滑动到 margin、空 item 和文件夹上
                    false
                }
                else -> super.canDropOver(recyclerView, current, target)
            }
        }
        /**
         * Dragging is allowed only while a drag is active and the panel is in edit state; swipe
         * flags are always 0, so onSwiped is never reached.
         */
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            return if (!mItemTouchHelper.isDragging) {
                0
            } else {
                if (stateProvider?.isInEditState() == true) {
                    makeMovementFlags(UP or DOWN or LEFT or RIGHT,0)
                } else {
                    0
                }
            }
        }

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            if (!mItemTouchHelper.isDragging) {
                return false
            }
            return if (stateProvider?.isInEditState() == true) {
                val adapter = recyclerView.adapter
                //移动的开始位置和经过的位置
                val adapterPosition = viewHolder.adapterPosition
                val targetPosition = target.adapterPosition
                DebugLog.d("UserPanelView", "adapterPosition $adapterPosition")
                // user list positions are relative to the first USER_APP item of the panel
                val userListStartPosition =
                    adapterPosition - mPanelData.map { data: AppLabelData -> data.viewType }.indexOf(ViewType.USER_APP)
                DebugLog.d("UserPanelView", "userListStartPosition $userListStartPosition")
                val userListTargetPosition =
                    targetPosition - mPanelData.map { data: AppLabelData -> data.viewType }.indexOf(ViewType.USER_APP)
                DebugLog.d("UserPanelView", "userListTargetPosition $userListTargetPosition")
                // The offset is the index of the first USER_APP entry in mPanelData. If that entry
                // is at 2, adapter positions 5 and 7 become user-list positions 3 and 5. With no
                // USER_APP entry, indexOf gives -1 and each position is shifted up by one.
                moveUserListData(userListStartPosition, userListTargetPosition)
                // Both lists are updated before notifyItemMoved, so the adapter reads the new
                // order when it rebinds.
                movePanelListData(adapterPosition, targetPosition)
                (viewHolder as UserDataViewHolder).onItemMoved()
                adapter?.notifyItemMoved(adapterPosition, targetPosition)
                true
            } else {
                false
            }
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

        }

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            // adapterPosition is -1 once the holder is detached from the adapter, and mPanelData
            // is indexed by adapter position, so the range check must come first.
            val position = viewHolder.adapterPosition
            if (position < 0 || position >= mPanelData.size)
                return
            val data = mPanelData[position]
            if (data.viewType == ViewType.USER_APP && data.entryBean != null) {
                StatisticsHelper.onOverlayEventOthers(
                    "overlay_action_sort", data.entryBean)
            }
        }
    }

    inner class UserPanelViewTouchHandler : TouchHandler {
        /**
         * Lifting or cancelling mid-drag restores the dragged item, so the list is not left in a
         * half-moved state.
         */
        private fun doActionUpCancel() {
            isTouched = false
            if (mItemTouchHelper.isDragging) {
                mItemTouchHelper.restore(mUserList)
            }
        }

        override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
            DebugLog.d("UserPanelView", "UserPanelViewTouchHandler action=${ev.action} count=${ev.pointerCount}")
            DebugLog.d("UserPanelView", "canHandleTouchEvent $canHandleTouchEvent")
            var result = false
            // While canHandleTouchEvent is false, events are not forwarded and false is returned,
            // so nothing in this view receives the gesture.
            if (canHandleTouchEvent) {
                isTouched = true
                when (ev.action) {
                    ACTION_DOWN -> {
                        WindowUtil.closeTips()
                    }
                    ACTION_UP, ACTION_CANCEL -> {
                        doActionUpCancel()
                    }
                }
                // The split-screen handler sees every event, including DOWN, before the normal
                // dispatch.
                mSplitHandler?.eventActionSplitScreen(ev)

                result = super.dispatchTouchEvent(ev)
            }
            return result
        }
    }
    companion object {
        /**
         * Control points of a cubic Bézier curve from (0,0) to (1,1).
         */
        val ENTER_EDIT_INTERPOLATOR = PathInterpolator(0.30f, 0f, 0.10f, 1f)
    }

}
