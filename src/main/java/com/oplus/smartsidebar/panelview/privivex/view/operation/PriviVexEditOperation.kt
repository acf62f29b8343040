/*
 * Adds edit mode, selection, drag and clear-all behaviour on top of EditOperation for a list whose
 * rows can be groups with children or single items. Selection is kept in two places that must stay
 * in step: the selectState of each ViewData or group, and the shared selectTransferDataList set.
 * Every select path updates both and then calls refreshOtherShow, which reports the count through
 * onMultiItemSelected and refreshes the edit panel. Row views are updated for on-screen holders
 * and then for the Recycler's cached holders, since findViewHolderForAdapterPosition does not
 * return cached ones. When PriviVexController.isShowSecondList is set, positions are mapped to
 * typed entries through loadItemToAdapterPosition; otherwise a position indexes docDataList
 * directly.
 */
package com.oplus.smartsidebar.panelview.privivex.view.operation

import com.coloros.smartsidebar.R

import app.panelview.model.ViewData
import app.res.StringIds
import app.res.ViewIds
import android.content.DialogInterface
import android.graphics.PointF
import android.view.View
import android.view.Window
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.StatisticsHelper
import com.oplus.smartsidebar.manager.ToastManager
import com.oplus.smartsidebar.panelview.filebag.utils.AlertDialogUtil
import com.oplus.smartsidebar.panelview.filebag.view.operation.EditOperation
import com.oplus.smartsidebar.panelview.filebag.view.viewholder.AbsItemViewHolder
import com.oplus.smartsidebar.panelview.filecommon.util.DragAndDropHelper
import com.oplus.smartsidebar.panelview.privivex.controller.PriviVexController
import com.oplus.smartsidebar.panelview.privivex.view.data.TransferData
import com.oplus.smartsidebar.panelview.privivex.view.data.PriviVexGroupData
import com.oplus.smartsidebar.panelview.privivex.view.data.TransferGroupHeaderData
import com.oplus.smartsidebar.panelview.privivex.view.viewholder.PriviVexGroupViewHolder
import com.oplus.smartsidebar.panelview.privivex.view.viewholder.PriviVexSingleItemViewHolder
import com.oplus.smartsidebar.utils.BlurUtil
import com.oplus.smartsidebar.utils.RecyclerViewUtil
import com.oplus.smartsidebar.utils.AlertDialogBuilder
import java.lang.ref.WeakReference
import java.util.Optional

interface PriviVexEditOperation : EditOperation, PriviVexItemPositionOperation {

    abstract override val selectedPosList: LinkedHashSet<Int>
    abstract override var selectMoreTips: Boolean
    abstract override val docDataList: List<ViewData>
    abstract override var isAnimating: Boolean
    abstract override val recyclerView: RecyclerView
    abstract override var onMultiItemSelected: (Int) -> Unit
    /**
     * Flattened row list; its size sets the range of adapter positions scanned when syncing
     * holders.
     */
    abstract val allDataForOneDimList: List<ViewData>
    abstract override val allSelectPanel: View
    abstract override val titlePanel: View

    /**
     * Insertion-ordered set of every selected item, group children included; adding an item twice
     * leaves one entry, so the select paths can add without checking first.
     */
    abstract val selectTransferDataList: LinkedHashSet<ViewData>
    companion object {
        const val TAG = "PriviVexEditOperation"
        // Passed as the position by resetEditStateIfNeed. The loop in changeEditState only
        // compares it with indices from 0 upward, so no group is auto-selected.
        const val UN_LONG_ONCLICK_ENTER = -3
        const val NOT_DATA_ITEM_COUNT = 1
    }

    /**
     * position is the row that started edit mode. The selection list is cleared and group state
     * reset before any holder is touched, so a group selected below starts from zero.
     */
    fun changeEditState(position: Int, show: Boolean, withAnim: Boolean) {
        super.changeEditState(show, withAnim, false)
        if (show) {
            StatisticsHelper.onPriviVexActionSet("transfer_menu_edit")
        }
        editChangeObserve(show)
        selectTransferDataList.clear()
        changeGroupDataEdieState(show)
        val allDataForOneDimListCount = allDataForOneDimList.size
        for (i in 0 until allDataForOneDimListCount) {
            val viewHolder = recyclerView.findViewHolderForAdapterPosition(i)
            if (viewHolder is PriviVexGroupViewHolder) {
                // The pressed group is selected on entry. If it is collapsed, all of its children
                // and the group entry are selected; if it is expanded, only the group entry is.
                if (position == i) {
                    val groupPosition = loadItemPositionToGroupPosition(position)
                    val isExpand = groupExpandStatus[groupPosition]
                    if (!isExpand) {
                        handleGroupSelect(position, show)
                    } else {
                        handleGroupChildSelect(groupPosition, true)
                    }
                    viewHolder.onGroupEditStatus(show, true)
                } else {
                    viewHolder.onGroupEditStatus(show, false)
                }
            }
        }
        // 回收池的
        val characters = RecyclerViewUtil.recyclerField.get(recyclerView) as RecyclerView.Recycler
        val fields = RecyclerViewUtil.cachedViewsField.get(characters) as List<*>
        for (view in fields) {
            val holder = view as? PriviVexGroupViewHolder
            holder?.onGroupEditStatus?.let { onGroupEditStatusFunction ->
                onGroupEditStatusFunction(show, false)
            }
        }
    }

    /**
     * Entering edit clears each group's count and sets both selection states to unselected.
     * Leaving edit calls reset instead of unselect.
     */
    private fun changeGroupDataEdieState(isEdit: Boolean) {
        val groupData = groupData
        for (groupIndex in groupData.indices) {
            groupData[groupIndex].currentEditStatus = isEdit
            groupData[groupIndex].currentSelectCount = 0
            if (isEdit) {
                groupData[groupIndex].selectState.unselect()
                groupData[groupIndex].groupChild.selectState.unselect()
            } else {
                groupData[groupIndex].selectState.reset()
                groupData[groupIndex].groupChild.selectState.reset()
            }
        }
    }

    fun showShareTextLimitToast() {
        val title = App.sContext.getString(StringIds.transfer_dock_toast_only_one_text_or_link)
        ToastManager.showToast(title)
    }

    /**
     * Restores full opacity on the transfer_item_back_view of on-screen and cached holders of the
     * listed view types. This is the same view that handleMultiItemLongClick passes to the drag
     * helper as selectViews. Holders without that view are skipped.
     */
    override fun resetViewAlpha() {
        // 文件与传递项的视图类型
        val types = arrayListOf(1, 3, 2, 5, 4, 14, 15, 16, 17)
        val viewHolders = getAllFileViewHolders(types)
        val viewIterate = viewHolders.iterator()

        while (viewIterate.hasNext()) {
            val viewItem = viewIterate.next()
            val viewHolderItem =
                viewItem.itemView.findViewById<View>(ViewIds.transfer_item_back_view)
            if (viewHolderItem == null) {
                continue
            }
            viewHolderItem.alpha = 1f
        }
    }

    /**
     * Leaves edit mode without animation. The sentinel position keeps changeEditState from
     * selecting any group.
     */
    override fun resetEditStateIfNeed() {
        val isEditState = checkInEditState()
        if (isEditState) {
            // 设置为不是长按
            changeEditState(UN_LONG_ONCLICK_ENTER, false, false)
        }
    }

    /**
     * Only the holder's display is changed: checked shows its totalChildCount, unchecked shows 0.
     * The group data is left alone.
     */
    private fun changeGroupSelectCount(checked: Boolean, viewHolder: PriviVexGroupViewHolder) {
        if (checked) {
            viewHolder.onGroupSelectCount(viewHolder.totalChildCount, true)
        } else {
            viewHolder.onGroupSelectCount(0, true)
        }
    }

    /**
    * 找到当前group 选中的非group和group child的个数
    */
    fun refreshCurrentGroupSelectCount(groupPosition: Int, isSelectState: Boolean) {
        // The count is taken before handleGroupChildSelect flips the group entry's state, so the
        // pending change is applied as +1 or -1. Example: two selectable children in state 2,
        // group entry not in state 2, isSelectState true, gives 3. A deselect from 0 is clamped to
        // 0.
        DebugLog.d(TAG, "groupPosition = $groupPosition ")
        var selectCount = 0
        showAdapterData[groupPosition].forEach {
            if (it.selectState.state == 2 && ViewData.isSelectableType(it.viewType)) {
                selectCount++
            }
        }
        if (groupData[groupPosition].groupChild.selectState.state == 2) {
            selectCount++
        }
        selectCount = if (isSelectState) {
            selectCount + 1
        } else {
            selectCount - 1
        }
        groupData[groupPosition].currentSelectCount = kotlin.math.max(0, selectCount)
    }

    /**
     * The total sums totalCount for every group whose status is not 8 and whose groupChild is not
     * a TransferGroupHeaderData. Example: two such groups with totals 3 and 2 make 5; with 5 items
     * selected the callback gets -1 instead of 5.
     */
    fun refreshOtherShow() {
        val allAdapterData = arrayListOf<List<ViewData>>()
        if (PriviVexController.isShowSecondList) {
            allAdapterData.addAll(this.allAdapterData)
        } else {
            allAdapterData.addAll(showAdapterData)
        }
        var selectStateCount = 0
        for (index in groupData.indices) {
            if (groupData[index].status != 8 &&
                groupData[index].groupChild !is TransferGroupHeaderData)
                selectStateCount += groupData[index].totalCount
        }
        if (selectTransferDataList.size == selectStateCount) {
            onMultiItemSelected(-1)
        } else {
            onMultiItemSelected(selectTransferDataList.size)
        }
        refreshEditPanel()
    }

    /**
     * Data is updated before the UI so the holders read the new selection state.
     */
    override fun selectAllItems(isSelect: Boolean) {
        handleSelectAllData(isSelect)
        handleSelectAllChangeUi(isSelect)
    }

    /**
     * Each adapter position is mapped to its group so that rows in groups with status 8 are left
     * unchanged.
     */
    fun handleSelectAllChangeUi(isSelect: Boolean) {
        val allDataForOneDimListCount = allDataForOneDimList.size
        val groupData = groupData
        for (position in 0 until allDataForOneDimListCount) {
            val groupPosition = loadItemPositionToGroupPosition(position)
            val viewHolder = recyclerView.findViewHolderForAdapterPosition(position) as? AbsItemViewHolder
            if (viewHolder is PriviVexGroupViewHolder) {
                if (groupData[groupPosition].status != 8) {
                    changeGroupSelectCount(isSelect, viewHolder)
                }
            } else if (viewHolder is PriviVexSingleItemViewHolder) {
                if (groupData[groupPosition].status != 8) {
                    viewHolder.onSelected(isSelect)
                }
            }
        }
        // 回收池的
        val characters = RecyclerViewUtil.recyclerField.get(recyclerView) as RecyclerView.Recycler
        val fields = RecyclerViewUtil.cachedViewsField.get(characters) as List<*>
        for (view in fields) {
            val holder = view as? AbsItemViewHolder
            if (holder is PriviVexGroupViewHolder) {
                changeGroupSelectCount(isSelect, holder)
            } else {
                holder?.onSelected(isSelect)
            }
        }
        refreshEditPanel()
    }

    /**
     * Uses allAdapterData in second-list mode and showAdapterData otherwise. The tip is shown once
     * the selection reaches 10 items and selectMoreTips is still false.
     */
    fun handleSelectAllData(isSelect: Boolean) {
        val docDataList = arrayListOf<MutableList<ViewData>>()
        if (PriviVexController.isShowSecondList) {
            docDataList.addAll(allAdapterData)
        } else {
            docDataList.addAll(showAdapterData)
        }
        val groupData = groupData
        changeAllDataStatus(groupData, docDataList, isSelect)
        if (isSelect && selectTransferDataList.size >= 10 &&
            !selectMoreTips
        ) {
            selectMoreTips()
        }
        // changeAllDataStatus only clears item states on deselect, so the set is emptied here.
        // Without this, removed items would stay in the selection.
        if (!isSelect) {
            selectTransferDataList.clear()
        }
        // Group counts and states follow select-all only in second-list mode. In the other mode
        // they are left as they were.
        if (PriviVexController.isShowSecondList) {
            for (groupIndex in groupData.indices) {
                if (groupData[groupIndex].status != 8) {
                    if (isSelect) {
                        groupData[groupIndex].currentSelectCount = groupData[groupIndex].totalCount
                        groupData[groupIndex].selectState.select()
                    } else {
                        groupData[groupIndex].currentSelectCount = 0
                        groupData[groupIndex].selectState.unselect()
                    }
                }
            }
        }
    }

    /**
     * docDataList is indexed by group index, so it must have at least as many lists as groupData.
     * Non-selectable rows are skipped and groups with status 8 are left unchanged.
     */
    private fun changeAllDataStatus(
        groupData: ArrayList<PriviVexGroupData>,
        docDataList: ArrayList<MutableList<ViewData>>,
        isSelect: Boolean
    ) {
        for (groupIndex in groupData.indices) {
            if (groupData[groupIndex].status != 8) {
                var selectIndex = 0
                val docDataCount = docDataList[groupIndex].size
                while (selectIndex < docDataCount) {
                    if (!ViewData.isSelectableType(docDataList[groupIndex][selectIndex].viewType)) {
                        selectIndex++
                        continue
                    }
                    if (isSelect) {
                        selectTransferDataList.add(docDataList[groupIndex][selectIndex])
                        docDataList[groupIndex][selectIndex].selectState.select()
                    } else {
                        docDataList[groupIndex][selectIndex].selectState.unselect()
                    }
                    selectIndex++
                }
            }
        }
    }

    /**
     * In second-list mode the pressed row is resolved to a typed entry, and type -5 starts no
     * drag. A type -1 row drags its group, and types -4 and -2 drag the single docDataList item
     * when its index is in range. An empty result starts nothing.
     */
    override fun handleItemLongClick(position: Int, view: View, point: PointF) {
        if (PriviVexController.isShowSecondList) {
            val index = loadItemToAdapterPosition(position)
            if (index.type == -5) {
                return
            }
            val groupPosition = loadItemPositionToGroupPosition(position)
            val priviVexGroupData = groupData[groupPosition]
            val multiDragAndDropData = arrayListOf<ViewData>()
            if (index.type == -1) {
                handleGroupItemLongClick(groupPosition, multiDragAndDropData, priviVexGroupData.groupChild)
            } else if (index.type == -4 || index.type == -2) {
                val adaptionPosition = index.adaptionPosition
                if (adaptionPosition >= 0 && adaptionPosition < docDataList.size) {
                    multiDragAndDropData.add(docDataList[adaptionPosition])
                }
            }
            if (multiDragAndDropData.isNotEmpty()) {
                DragAndDropHelper.startDragAndDrop(
                    view, multiDragAndDropData, point, position
                )
            }
        } else {
            super.handleItemLongClick(position, view, point)
        }
    }

    /**
     * Only selectable items are put in the drag data. For each selected item that has an on-screen
     * holder other than the pressed row, its back view is collected as a weak reference and handed
     * to the drag helper as selectViews.
     */
    override fun handleMultiItemLongClick(
        position: Int,
        view: View,
        point: PointF
    ) {
        DebugLog.d(EditOperation.TAG, "handleMultiItemLongClick selectedPosSet ${selectTransferDataList.size} pos $position")
        if (selectTransferDataList.size > 0) {
            val lastList = arrayListOf<ViewData>()
            val hiddenViews = arrayListOf<WeakReference<View>>()
            // The variable holds the RecyclerView itself, used to look up each selected item's
            // holder.
            val headerViewCount = recyclerView
            for (model in selectTransferDataList) {
                if (ViewData.isSelectableType(model.viewType)) {
                    lastList.add(model)
                }

                val viewHolderPosition = itemPositionInAdapter(model)
                val viewHolder = headerViewCount.findViewHolderForAdapterPosition(viewHolderPosition)
                val layout = viewHolder?.itemView?.findViewById<ConstraintLayout>(ViewIds.transfer_item_back_view)
                if (viewHolder != null && viewHolderPosition != position) {
                    if (layout != null) {
                        hiddenViews.add(WeakReference<View>(layout))
                    }
                }
            }
            DragAndDropHelper.startDragAndDrop(
                view, lastList, point, position, selectViews = hiddenViews
            )
        }
    }

    /**
     * Without the second list, position indexes docDataList directly. Out-of-range positions are
     * ignored with no refresh.
     */
    fun handleItemSelect(position: Int, checked: Boolean) {
        if (PriviVexController.isShowSecondList) {
            handleItemSelectForSecondList(position, checked)
        } else {
            DebugLog.d(TAG, "itemSelected pos $position, checked $checked")
            if (position in docDataList.indices) {
                if (checked) {
                    docDataList[position].selectState.select()
                    selectTransferDataList.add(docDataList[position])
                } else {
                    docDataList[position].selectState.unselect()
                    selectTransferDataList.remove(docDataList[position])
                }
                if (selectTransferDataList.size >= 10 &&
                    !selectMoreTips
                ) {
                    selectMoreTips()
                }
                refreshOtherShow()
            }
        }
    }


    /**
     * A type -1 group row needs an attached PriviVexGroupViewHolder, otherwise nothing happens. If
     * expanded, only the group entry toggles; if collapsed, the holder count and all children
     * toggle. Type -4 also moves the group's currentSelectCount by one before the item toggles.
     */
    private fun handleItemSelectForSecondList(position: Int, checked: Boolean) {
        val itemInfo = loadItemToAdapterPosition(position)
        DebugLog.d(TAG, "itemSelected pos $position, index $itemInfo checked $checked")
        when (itemInfo.type) {
            -1 -> {
                val viewHolder = recyclerView.findViewHolderForAdapterPosition(position)
                if (viewHolder !is PriviVexGroupViewHolder) {
                    return
                }
                val groupPosition = loadItemPositionToGroupPosition(position)
                val isExpandShow = groupExpandStatus[groupPosition]
                if (isExpandShow) {
                    handleGroupChildSelect(groupPosition, checked)
                } else {
                    changeGroupSelectCount(checked, viewHolder)
                    handleGroupSelect(position, checked)
                }
            }
            -2 -> {
                handleSingleItemSelect(itemInfo.adaptionPosition, checked)
            }
            -4 -> {
                val groupPosition = loadItemPositionToGroupPosition(position)
                if (checked) {
                    val currentGroupPosition = groupData[groupPosition].currentSelectCount
                    groupData[groupPosition].currentSelectCount = currentGroupPosition + 1
                } else {
                    val currentGroupPosition = groupData[groupPosition].currentSelectCount
                    groupData[groupPosition].currentSelectCount = currentGroupPosition - 1
                }
                handleSingleItemSelect(itemInfo.adaptionPosition, checked)
            }
        }
    }

    /**
     * The index is into docDataList. Indices out of range are ignored, and then refreshOtherShow
     * is not called.
     */
    fun handleSingleItemSelect(adaptionPosition: Int, checked: Boolean) {
        if (adaptionPosition in docDataList.indices) {
            if (checked) {
                selectTransferDataList.add(docDataList[adaptionPosition])
                docDataList[adaptionPosition].selectState.select()
            } else {
                selectTransferDataList.remove(docDataList[adaptionPosition])
                docDataList[adaptionPosition].selectState.unselect()
            }
            refreshOtherShow()
        }
    }

    /**
     * Children are read from showAdapterData for the row's group. Non-selectable rows are skipped,
     * and the group entry is toggled along with the children.
     */
    fun handleGroupSelect(position: Int, checked: Boolean) {
        val groupPosition = loadItemPositionToGroupPosition(position)
        val newData = showAdapterData
        DebugLog.d(TAG, "animateGroup handleGroupSelect groupPosition $groupPosition pos $position")
        for (data in newData[groupPosition]) {
            if (!ViewData.isSelectableType(data.viewType)) {
                continue
            }
            if (checked) {
                selectTransferDataList.add(data)
                data.selectState.select()
            } else {
                selectTransferDataList.remove(data)
                data.selectState.unselect()
            }
        }
        if (checked) {
            selectTransferDataList.add(groupData[groupPosition].groupChild)
            groupData[groupPosition].groupChild.selectState.select()
        } else {
            selectTransferDataList.remove(groupData[groupPosition].groupChild)
            groupData[groupPosition].groupChild.selectState.unselect()
        }
        refreshOtherShow()
    }

    /**
     * The count must be refreshed before the group entry's state changes, because
     * refreshCurrentGroupSelectCount reads that state and applies the pending step itself.
     */
    fun handleGroupChildSelect(groupPosition: Int, isSelectState: Boolean) {
        DebugLog.d(TAG, "animateGroup handleGroupChildSelect groupPosition $groupPosition isSelectState $isSelectState")
        refreshCurrentGroupSelectCount(groupPosition, isSelectState)
        if (isSelectState) {
            selectTransferDataList.add(groupData[groupPosition].groupChild)
            groupData[groupPosition].groupChild.selectState.select()
        } else {
            selectTransferDataList.remove(groupData[groupPosition].groupChild)
            groupData[groupPosition].groupChild.selectState.unselect()
        }
        refreshOtherShow()
    }

    /**
     * A collapsed group drags its group entry plus every selectable child in showAdapterData; an
     * expanded group drags only the entry. The children are added only when groupPosition is in
     * range.
     */
    private fun handleGroupItemLongClick(
        groupPosition: Int,
        multiDragAndDropData: ArrayList<ViewData>,
        viewData: TransferData
    ) {
        val newData = showAdapterData
        val isExpand = groupExpandStatus[groupPosition]
        if (!isExpand) {
            multiDragAndDropData.add(viewData)
            if (groupPosition in newData.indices) {
                newData[groupPosition].forEach {
                    if (ViewData.isSelectableType(it.viewType)) {
                        multiDragAndDropData.add(it)
                    }
                }
            }
        } else {
            multiDragAndDropData.add(viewData)
        }
    }

    /**
     * An empty filter is filled in place with default types, so the caller's list is changed. The
     * HashSet keeps one entry per holder across the on-screen and cached passes.
     */
    override fun getAllFileViewHolders(filterType: ArrayList<Int>) : HashSet<AbsItemViewHolder> {
        if (filterType.size == 0) {
            filterType.addAll(arrayListOf(1, 3, 2, 5, 4))
        }
        val viewHolders: HashSet<AbsItemViewHolder> = HashSet()// 去重放置
        var typeViewHolder: AbsItemViewHolder?
        for (position in allDataForOneDimList.indices) {
            typeViewHolder = recyclerView.findViewHolderForAdapterPosition(position) as? AbsItemViewHolder
            if (typeViewHolder != null) {
                if (filterType.contains(typeViewHolder.docViewType)) {
                    viewHolders.add(typeViewHolder)
                }
            }
        }
        // 获取当前复用池项
        val characters = RecyclerViewUtil.recyclerField.get(recyclerView) as RecyclerView.Recycler
        val fields = RecyclerViewUtil.cachedViewsField.get(characters) as List<*>
        for (view in fields) {
            typeViewHolder = view as? AbsItemViewHolder

            if (typeViewHolder != null) {
                if (filterType.contains(typeViewHolder.docViewType)) {
                    viewHolders.add(typeViewHolder)
                }
            }
        }
        return viewHolders
    }

    /**
     * Called by changeEditState with the new edit flag before selection is cleared.
     */
    fun editChangeObserve(isEdit: Boolean)

    /**
     * The neutral button runs clearPriviVex and the negative button only closes the dialog. The
     * dialog is registered with AlertDialogUtil by weak reference before it is shown and is posted
     * for removal when dismissed. The window type is set only when a window exists.
     */
    fun showClearPriviVexDialog() {
        // 清空传递坞弹窗
        val dialogBuilder = AlertDialogBuilder(
            App.getInstance().dialogContext, R.style.COUIAlertDialog_Bottom
        )
        dialogBuilder.setMessage(StringIds.file_bag_delete_tip)
        val title =
            App.sContext.getString(StringIds.transfer_dock_clear)
        dialogBuilder.setNeutralButton(title) { _: DialogInterface?, _: Int ->
            // 清空传递坞
            clearPriviVex()
        }
        dialogBuilder.setNegativeButton(StringIds.file_bag_cancel) { _: DialogInterface?, _: Int -> }
        BlurUtil.applyDialogBlur(dialogBuilder)
        val deleteDialog = dialogBuilder.create()
        Optional.ofNullable(deleteDialog.window).ifPresent { window: Window ->
            window.setType(
                2314
            )
        }
        deleteDialog.setOnDismissListener {
            AlertDialogUtil.postRemoveDialog(
                deleteDialog
            )
        }
        AlertDialogUtil.addDialog(WeakReference(deleteDialog))
        deleteDialog.show()
    }

    fun clearPriviVex()

}
