package com.oplus.smartsidebar.panelview.calvovo.mainpanel

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.coloros.common.App
import com.coloros.calvovo.controllers.SplitScreenController
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.StatisticsHelper
import com.garberex.appcompat.cardview.COUICardView
import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.TitleLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl
import com.oplus.smartsidebar.panelview.calvovo.interfaces.IAddStateProvider
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.UserViewHolder
import com.oplus.smartsidebar.panelview.calvovo.utils.MainPanelSizeHelper
import com.oplus.smartsidebar.utils.RecyclerViewUtil
import com.oplus.smartsidebar.utils.ResourceUtil
import com.oplus.view.inputmethod.OplusInputMethodManager
import kotlin.math.max
import kotlin.math.min

class UserPanelView(context: Context, attrs: AttributeSet?) : COUICardView(context, attrs), IAddStateProvider,
    PanelSetting {

    companion object {
        const val TAG = "UserPanelView"
    }

    private var isCollapseAnimating = false
    private var isExpandAnimating = false
    private var isImeShowing = false
    private var isShowAppLabel = false
    private var mMaxPanelHeight = 0
    private var mPanelHeightInEdit = 0
    private var mEditOccupancyData: AppLabelData? = null
    private var mUserData = ArrayList<AppLabelData>()
    private var mPanelData = ArrayList<TitleLabelData?>()
    private var mRecentData = ArrayList<AppLabelData>()
    private val mUserListPanel: UserListPanel
    lateinit var mUserList: COUIRecyclerView

    private val isPortrait: Boolean
        get() =
            ResourceUtil.isLargeScreenLayout()

    /**
     * Starts from -1, so no arguments, or only values below -1, give -1. Example: maxNum(3, 7, 5)
     * is 7.
     */
    private fun maxNum(vararg values: Int): Int {
        var result = -1
        values.forEach { value ->
            result = value.coerceAtLeast(result)
        }
        return result
    }

    private fun measureLandscape(): Int {
        val maxHeight = maxPanelHeightLandscape
        val userListPanelLayoutParams = mUserListPanel.layoutParams
        val panelHeight = userListPanelLayoutParams?.height
        // Only a positive layout height is trusted here. A zero, negative or missing height falls
        // back to the computed list height.
        val suitableHeight = if (panelHeight != null && panelHeight > 0) {
            min(maxHeight, panelHeight)
        } else {
            calculateSuitableHeight(
                MainPanelSizeHelper.getUserListHeight(), maxHeight
            )
        }
        return suitableHeight
    }

    private fun measurePortraitOrHoverMode(hoverMode: Boolean): Int {
        val isEditing = mUserListPanel.stateProvider?.isInEditState == true
        val noAnim = !isCollapseAnimating && !isExpandAnimating
        // The hover-mode limit applies only when no collapse or expand animation is running and
        // the panel is not being edited. Otherwise mMaxPanelHeight is used.
        val maxHeight = if (hoverMode &&
            (hoverMode && noAnim && !isEditing)
        ) {
            getMaxPanelHeightHoverMode()
        } else {
            mMaxPanelHeight
        }
        val userListPanelHeight = mUserListPanel.layoutParams.height
        val suitableHeight = if (mUserListPanel.stateProvider?.isInEditState == true) {
            // While editing, the height is at least mPanelHeightInEdit, capped by an explicit
            // layout height. Example: edit height 800, max 600 and layout height 700 give 700.
            val editHeight = max(mPanelHeightInEdit, maxHeight).let {
                if (userListPanelHeight >= 0) {
                    min(it, userListPanelHeight)
                } else {
                    it
                }
            }
            editHeight
        } else {
            // Any explicit height, including 0, caps the result. Negative layout params such as
            // MATCH_PARENT or WRAP_CONTENT fall through to the computed height.
            if (userListPanelHeight >= 0) {
                min(maxHeight, userListPanelHeight)
            } else {
                calculateSuitableHeight(
                    MainPanelSizeHelper.getUserListHeight(), maxHeight
                )
            }
        }
        return suitableHeight
    }

    /**
     * Both indices must lie in the current list. Otherwise the move is logged and dropped.
     * Example: [A,B,C,D] moving 0 to 2 gives [B,C,D] after the removal, then [B,C,A,D].
     */
    private fun movePanelListData(indexFrom: Int, indexTo: Int) {
        if (indexFrom < 0 || indexFrom >= mPanelData.size
            || (indexTo < 0 || indexTo >= mPanelData.size)
        ) {
            DebugLog.w(TAG, "the index of item in panel data list is null:$indexFrom")
            return
        }
        val item = mPanelData[indexFrom]
        mPanelData.remove(item)
        mPanelData.add(indexTo, item)
    }

    private fun moveUserListData(indexFrom: Int, indexTo: Int) {
        if (indexFrom < 0 || indexFrom >= mUserData.size
            || (indexTo < 0 || indexTo >= mUserData.size)
        ) {
            DebugLog.w(TAG, "the index of item in user list is null:$indexFrom")
            return
        }
        val item = mUserData[indexFrom]
        mUserData.remove(item)
        mUserData.add(indexTo, item)
        // The handler receives the item's final index in the list.
        ViewDataHandlerImpl.mUserDataHandler?.onPositionChange(item, indexTo)
    }

    /**
     * 传递给main panel
     */
    private fun notifyParentEditButtonClicked() {
        // A tap while the edit animation is running is dropped instead of being forwarded.
        if (isEditAnimating()) {
            return
        }
        mUserListPanel.stateProvider?.onEdit()
    }

    /**
     * Handle the click events
     *
     * @param viewType   position of the clicked item in the panel data
     * @param clickType  the type of item click, stored in the item's entry bean
     * @param mEditStart true means the click is inside the edit area; in edit state other clicks are ignored.
     */
    private fun onItemClick(
        viewType: Int, clickType: Int, mEditStart: Boolean,
    ) {
        if (viewType < 0 || viewType >= mPanelData.size || isAnimating()) {
            return
        }
        val data = mPanelData[viewType] as? AppLabelData
        DebugLog.i(TAG, "onItemClick key " + data?.key + " clickType " + clickType)
        data?.let {
            val key = it.key
            val stateProvider = mUserListPanel.stateProvider
            if (stateProvider?.isInEditState == true) {
                if (!mEditStart) {
                    DebugLog.i(TAG, "onItemClick not in edit area")
                    return
                }
                mUserData.remove(data)
                // In edit state the entries from the clicked one up to the occupancy placeholder
                // shift left by one, and the freed last slot takes the placeholder. Example:
                // [A,B,C,P] with B clicked: endPos is 3, and the list becomes [A,C,P,P]. Only
                // positions 1 and 2 are reported as changed.
                var endPos = mPanelData.indexOf(mEditOccupancyData)
                if (endPos < 0) {
                    // With no placeholder in the list the shift runs to the end, so the last entry
                    // is overwritten with mEditOccupancyData.
                    endPos = mPanelData.size
                }
                if (viewType < endPos) {
                    for (i in viewType until endPos) {
                        if (i < mPanelData.size - 1) {
                            mPanelData[i] = mPanelData[i + 1]
                        } else {
                            mPanelData[i] = mEditOccupancyData
                        }
                    }
                }
                mUserList.adapter?.notifyItemRangeChanged(viewType, endPos - viewType)
                notifyRemoved(key)
                if (isImeShowing) {
                    ViewDataHandlerImpl.mPanelMainView?.mEditPanel?.searchHelper?.searchView?.searchEditText?.isCursorVisible =
                        false
                    OplusInputMethodManager.hideSoftInput(App.sContext)
                }
                // drop pending callbacks, then scroll after a delay
                mUserList.handler.removeCallbacksAndMessages(null)
                mUserList.postDelayed({
                    val layoutManager = mUserList.layoutManager as GridLayoutManager
                    val firstCompletelyVisibleItemPosition =
                        layoutManager.findFirstCompletelyVisibleItemPosition()
                    DebugLog.d(
                        TAG,
                        "onItemClick $firstCompletelyVisibleItemPosition ${mUserData.size} $endPos"
                    )
                    // This scrolls only when some user entries remain and their count is below
                    // both the first fully visible position and the old placeholder index. The
                    // entry at index mUserData.size is then snapped to the top.
                    if (mUserData.size in 1 until firstCompletelyVisibleItemPosition && mUserData.size < endPos) {
                        val smoothScroller = object : LinearSmoothScroller(mUserList.context) {
                            override fun getVerticalSnapPreference(): Int = SNAP_TO_START
                        }
                        smoothScroller.targetPosition = mUserData.size
                        layoutManager.startSmoothScroll(smoothScroller)
                        // On the next frame, if the first visible item moved, the list is shifted
                        // back up by the list top margin over 150 ms.
                        mUserList.post {
                            val currentFp = layoutManager.findFirstCompletelyVisibleItemPosition()
                            if (currentFp != firstCompletelyVisibleItemPosition) {
                                val smoothScrollDis =
                                    -MainPanelSizeHelper.getListTopMargin()
                                if (smoothScrollDis != 0) {
                                    mUserList.smoothScrollBy(
                                        0, smoothScrollDis, DecelerateInterpolator(),
                                        150
                                    )
                                }
                            }
                        }
                    }
                }, 250L)
                StatisticsHelper.onOverlayEventOthers(
                    "overlay_action_remove",
                    data.entryBean
                )
            } else {
                // The click type is stored on the entry bean before the handler runs, so the
                // handler sees this click's type.
                data.entryBean?.clickType = clickType
                ViewDataHandlerImpl.mUserDataHandler?.onItemClick(data)
                stateProvider?.closePanelImmediately(1)
            }
        }
    }

    // long click in edit state starts dragging the item, otherwise prepares split screen
    private fun onItemLongClick(holder: RecyclerView.ViewHolder) {
        // The bounds check also rejects NO_POSITION (-1) for a holder that is being removed.
        val currentPosition = holder.absoluteAdapterPosition
        if (currentPosition < 0 || currentPosition >= mPanelData.size || isAnimating()) {
            return
        }
        if (mUserListPanel.stateProvider?.isInEditState == true) {
            startEditStrag(holder)
        } else {
            val appLabelData = mPanelData[currentPosition] as? AppLabelData
            appLabelData?.let {
                val itemView = holder.itemView
                SplitScreenController.splitScreenPrepare(
                    it,
                    itemView
                ) {
                    startSplitScreen(
                        holder.itemView,
                        it
                    )
                }
            }
        }
    }

    private fun onRecentItemClick(position: Int) {
        if (position < 0 || position >= mRecentData.size || isAnimating()) {
            return
        }
        ViewDataHandlerImpl.mRecentDataHandler?.let {
            val appLabelData = mRecentData[position]
            if (it.onItemClick(
                    appLabelData,
                    mUserListPanel.stateProvider?.isInEditState != false
                )
            ) {
                mUserListPanel.stateProvider?.closePanelImmediately()
            }
        }
    }

    private fun onRecentItemLongClick(currentPosition: Int, itemView: View) {
        DebugLog.d(TAG, "isAnimating() " + isAnimating())
        if (currentPosition < 0 || currentPosition >= mRecentData.size || isAnimating()) {
            return
        }
        // Split screen is never offered from recent items while editing.
        if (mUserListPanel.stateProvider?.isInEditState == true) {
            return
        }
        val appLabelData = mRecentData[currentPosition] as? AppLabelData
        appLabelData?.let {
            SplitScreenController.splitScreenPrepare(
                it,
                itemView
            ) { startSplitScreen(itemView, it) }
        }
    }

    private fun playUserListChangeAnimation(isExpanded: Boolean) {
        // Posted so the holders are looked up after the pending layout pass.
        mUserList.post {
            for (i in mPanelData.indices) {
                val holder = mUserList.findViewHolderForAdapterPosition(i)
                val userViewHolder = holder as? UserViewHolder
                userViewHolder?.notifyStateChange(isExpanded)
                // A relayout is forced only when labels are hidden and the list is collapsing.
                if (!isShowAppLabel() && !isExpanded) {
                    holder?.itemView?.requestLayout()
                }
            }
            // holders cached by the recycler are not reachable through the adapter positions
            val recycler = RecyclerViewUtil.recyclerField.get(mUserList) as RecyclerView.Recycler
            for (view in RecyclerViewUtil.cachedViewsField.get(recycler) as List<*>) {
                val holder = view as? UserViewHolder
                holder?.notifyStateChange(isExpanded)
            }
        }
    }
}
