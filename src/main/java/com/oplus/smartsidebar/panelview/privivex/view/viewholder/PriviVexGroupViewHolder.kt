/*
 * Shows one collapsible group row in a file list, with a selection checkbox, a child-count label
 * and an expand/collapse control. `bindData` copies counts and edit state from a
 * `PriviVexGroupData` into local fields, refreshes the checkbox and count label, and then binds
 * the top view through the two helpers unless an animation is running. The owner pushes later
 * changes through the `onGroup*` lambdas, which write into both `mData` and the local copies
 * before refreshing. Expanding and collapsing go through the animation helper, which receives the
 * shared `mIsGroupExpand` list and this row's `mGroupPosition`.
 */
package com.oplus.smartsidebar.panelview.privivex.view.viewholder

import com.coloros.smartsidebar.R

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.panelview.model.ViewData
import app.res.ViewIds
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.privivex.view.data.PriviVexGroupData
import com.oplus.smartsidebar.permanent.repository.database.privivex.PriviVexFileInfo
import com.oplus.smartsidebar.utils.ResourceUtil
import com.oplus.smartsidebar.utils.ActivityHelper

@SuppressLint("ObjectAnimatorBinding")
class PriviVexGroupViewHolder(itemView: View, docViewType: Int) :
    PriviVexCloudViewHolder(itemView, docViewType) {
    /**
     * May be null; when collapsed with more than one child, `refreshChildCount` puts the plural
     * child-count text on its accessibility description.
     */
    private val coverView: ConstraintLayout? = itemView.findViewById(ViewIds.transfer_item_back_view)
    private val fileOption: TextView? = itemView.findViewById(ViewIds.file_option)
    private val mPriviVexGroupHelper = PriviVexGroupTopHelper(itemView)
    private val mPriviVexGroupAnimationHelper = PriviVexGroupAnimationHelper(itemView)

    /**
     * These fields mirror the same values in `mData`, and `bindData` reloads them on every bind;
     * the callbacks keep the two copies in step.
     */
    private var currentEditStatus = false
    private var currentSelectCount = 0
    var totalChildCount = 0
    private var mIsExpanded = false
    private var mData: PriviVexGroupData? = null
    private var mGroupData: ArrayList<PriviVexGroupData>? = null
    private var mGroupPosition = -1


    /**
     * Set only in `bindData`, so a collapse click before the first bind would throw
     * `UninitializedPropertyAccessException`.
     */
    private lateinit var mIsGroupExpand: ArrayList<Boolean>

    /**
     * No-op by default; the animation helper receives it and is handed the new expanded state and
     * the group position.
     */
    var onExpandOrCollapseGroupCallBack: (
        (nowStateIsExpanded: Boolean, mGroupPosition: Int) -> Unit
    ) = { _: Boolean, _: Int ->

    }

    /**
     * The click listener reads `mIsGroupExpand` and `mGroupPosition` at click time, so it always
     * uses the values from the latest bind.
     */
    init {
        ActivityHelper.setViewVisible(
            mPriviVexGroupAnimationHelper.groupContentBackground, false
        )
        mPriviVexGroupAnimationHelper.groupCollapse.setOnClickListener {
            mPriviVexGroupAnimationHelper.expandOrCollapseGroup(
                mIsGroupExpand, mGroupPosition, onExpandOrCollapseGroupCallBack
            )
        }
    }

    var onGroupChildSingClick: (click: View, mGroupPosition: Int) -> Unit = { _: View, _: Int ->

    }

    var onGroupSelected: (position: Int, selected: Boolean) -> Unit = { _: Int, _: Boolean ->

    }

    /**
     * Entering edit mode sets the selected count to all children when `isAll` is true and to zero
     * otherwise; leaving edit mode keeps the old count.
     */
    var onGroupEditStatus: (status: Boolean, isAll: Boolean) -> Unit = { status, isAll ->
        mData?.currentEditStatus = status
        currentEditStatus = status
        if (currentEditStatus) {
            currentSelectCount = if (isAll) totalChildCount else 0
        }
        DebugLog.d(
            TAG,
            "mIsExpanded $mIsExpanded totalChildCount $totalChildCount"
        )
        refreshItemShowContent()
    }

    /**
     * The count is always stored, but the checkbox and label are redrawn only when `showCheck` is
     * true.
     */
    var onGroupSelectCount: (count: Int, showCheck: Boolean) -> Unit = { count, showCheck ->
        mData?.currentSelectCount = count
        currentSelectCount = count
        if (showCheck) {
            refreshCheckBok()
            refreshChildCount()
        }
    }

    /**
     * The label is redrawn only while the group is collapsed.
     */
    var onGroupTotalCount: (count: Int, showCheck: Boolean) -> Unit = { count, showCheck ->
        mData?.totalCount = count
        totalChildCount = count
        if (!mIsExpanded && showCheck) {
            refreshChildCount()
        }
    }

    private fun bindTopView(
        data: PriviVexFileInfo?,
        docViewType: Int,
    ) {
        mPriviVexGroupAnimationHelper.bindAnimationView(mIsExpanded)
        mPriviVexGroupHelper.setTopViewBackground(
            totalChildCount, mPriviVexGroupAnimationHelper.groupContentBackground
        )
        mPriviVexGroupHelper.bindTopView(data, docViewType)
    }

    /**
     * When collapsed, the state comes from the counts: with 5 children, 5 selected gives 2, 3
     * selected gives 1 and 0 selected gives 0. When expanded, it mirrors the child's
     * `selectState`.
     */
    private fun refreshCheckBok(): Unit {
        checkbox?.visibility = View.VISIBLE
        var state: Int? = null
        if (!mIsExpanded) {
            // Equal counts are treated as fully selected even when both are 0.
            if (totalChildCount == currentSelectCount) {
                mData?.selectState?.setExpanded()
                mData?.currentSelectCount = mData?.totalCount!!
                checkbox?.state = 2
            } else {
                if (currentSelectCount > 0) {
                    mData?.selectState?.setDropped()
                    checkbox?.state = 1
                } else {
                    mData?.selectState?.setDragging()
                    mData?.currentSelectCount = 0
                    checkbox?.state = 0
                }
            }
        } else {
            state = mData?.groupChild?.selectState?.state
            // Child state 1 shows an unchecked box, state 2 shows a checked box, and any other
            // value hides the box.
            when (state) {
                1 -> {
                    checkbox?.visibility = View.VISIBLE
                    checkbox?.state = 0
                }

                2 -> {
                    checkbox?.visibility = View.VISIBLE
                    checkbox?.state = 2
                }

                else -> {
                    checkbox?.visibility = View.GONE
                    checkbox?.state = 0
                }
            }
        }
        // Applies the new state without playing the drawable's transition.
        checkbox?.jumpDrawablesToCurrentState()
    }

    /**
     * Rows with one child or none get a transparent label. Otherwise it shows the total, or
     * "selected/total" in edit mode; totals above 99 become "99+", so 3 of 150 reads "3/99+".
     */
    private fun refreshChildCount(): Unit {
        if (totalChildCount > 1) {
            // A status of 8 shows the plain total even in edit mode.
            if (!currentEditStatus || mData != null && mData?.status == 8) {
                if (totalChildCount > MAX_SHOW_NUM) {
                    mPriviVexGroupAnimationHelper.fileCount.text =
                        "$MAX_SHOW_NUM+"
                } else {
                    mPriviVexGroupAnimationHelper.fileCount.text =
                        totalChildCount.toString()
                }
            } else {
                if (totalChildCount > MAX_SHOW_NUM) {
                    mPriviVexGroupAnimationHelper.fileCount.text =
                        "${currentSelectCount}/$MAX_SHOW_NUM+"
                } else {
                    mPriviVexGroupAnimationHelper.fileCount.text =
                        "${currentSelectCount}/${totalChildCount}"
                }
            }

            // The collapsed row announces its child count, and the expanded row clears its
            // description.
            if (!mIsExpanded) {
                coverView?.contentDescription =
                    App.sContext.resources.getQuantityString(
                        R.plurals.transfer_dock_list_group, totalChildCount, totalChildCount
                    )
            } else {
                coverView?.contentDescription = ""
            }
        } else {
            mPriviVexGroupAnimationHelper.fileCount.alpha = 0f
        }
    }

    private fun refreshItemShowContent(): Unit {
        DebugLog.d(TAG, "refreshItemShowContent currentEditStatus $currentEditStatus")
        // Status 8 is handled like non-edit mode: the checkbox is hidden and reset.
        if (currentEditStatus && mData?.status != 8) {
            // Replaces any listener from an earlier refresh.
            checkbox?.setOnClickListener {
                // When expanded, the click toggles the box and is forwarded as a child click for
                // this group.
                if (mIsExpanded) {
                    checkbox?.toggle()
                    if (checkbox != null) {
                        onGroupChildSingClick.invoke(
                            checkbox!!,
                            mGroupPosition
                        )
                    }
                } else {
                    // When collapsed, a box in state 2 selects every child and any other state
                    // selects none; the new count is then reported through `onGroupSelected`.
                    val selectBox = checkbox
                    val isSelected = (selectBox?.state) == 2
                    if (isSelected) {
                        mData?.currentSelectCount = mData?.totalCount!!
                    } else {
                        mData?.currentSelectCount = 0
                    }
                    currentSelectCount = mData?.currentSelectCount ?: 0
                    refreshChildCount()
                    onGroupSelected.invoke(adapterPosition, isSelected)
                }
            }

            // 无论是否处于展开状态都要刷新 CheckBox 状态
            refreshCheckBok()
            refreshChildCount()
        } else {
            checkbox?.visibility = View.GONE
            checkbox?.state = 0
            refreshChildCount()
        }
    }


    /**
     * Plural text for the number of children, from `totalChildCount` set during bind.
     */
    private fun setItemCount() {
        fileOption?.text =
            ResourceUtil.getQuantityText(
                R.plurals.transfer_dock_in_group_child_number,
                totalChildCount
            )
    }

    /**
     * The fields must be assigned before `refreshItemShowContent`, which reads them.
     */
    fun bindData(
        data: PriviVexGroupData,
        groupChild: ViewData,
        isOpen: Boolean,
        isAnimating: Boolean,
        position: Int,
        groupData: ArrayList<PriviVexGroupData>,
        isGroupExpand: ArrayList<Boolean>,
    ) {
        mData = data
        mGroupPosition = position
        totalChildCount = data.totalCount
        currentEditStatus = data.currentEditStatus
        currentSelectCount = data.currentSelectCount
        mGroupData = groupData
        mIsGroupExpand = isGroupExpand
        mIsExpanded = isOpen
        refreshItemShowContent()
        setItemCount()
        // While animating, `bindTopView` is skipped, leaving the helpers' views untouched; only
        // the parent bind runs.
        if (isAnimating) {
            DebugLog.d(TAG, "docViewType isGroupAnimationIng return")
            super.bindData(data, docViewType)
            return
        }
        DebugLog.d(
            TAG,
            "docViewType ${groupChild.viewType}" +
                    ", isExpanded $isOpen" +
                    ", position == ${mGroupPosition}"
        )
        bindTopView(
            mData?.fileInfo,
            docViewType
        )
        super.bindData(data, docViewType)
    }

    /**
     * Touch events go to the back view when it exists, and to the whole row otherwise.
     */
    override fun getHandleEventView(): View {
        return itemView.findViewById<ConstraintLayout?>(ViewIds.transfer_item_back_view) ?: itemView
    }

    override fun isPressFeedBackAnim(): Boolean {
        return false
    }

    /**
     * The parent handler runs first and takes priority. A click on a collapsed row starts
     * expansion, and on an expanded row it is forwarded with the checkbox as a child click.
     */
    override fun handleSingleClick(): Boolean {
        if (super.handleSingleClick()) {
            return true
        }
        if (!mIsExpanded) {
            mPriviVexGroupAnimationHelper.startExpand(
                mIsGroupExpand, mGroupPosition, onExpandOrCollapseGroupCallBack
            )
        } else if (checkbox != null) {
            onGroupChildSingClick.invoke(checkbox!!, mGroupPosition)
        }
        return false
    }

    /**
     * Lets the animation helper release or reset its state when the row is recycled.
     */
    fun onViewRecycled() {
        mPriviVexGroupAnimationHelper.onViewRecycled()
    }

    companion object {
        /**
         * Counts above this appear as "99+".
         */
        private const val MAX_SHOW_NUM = 99
        const val TAG = "GroupViewHolder"
    }
}
