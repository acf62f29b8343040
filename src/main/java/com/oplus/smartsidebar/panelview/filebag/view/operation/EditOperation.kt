/*
 * Runs multi-select edit mode for a file list shown in a RecyclerView: entering and leaving it,
 * selecting items, dragging them, and sharing or deleting the selection. Implementers supply the
 * list (docDataList), the selected positions (selectedPosList), the panels and the callbacks. The
 * default methods keep selectedPosList and each item's selectState in step and push the result to
 * both bound and cached view holders. changeEditState is the hub: it resets the selection, then
 * runs the panel and checkbox animations and updates the show-all button. Sharing goes
 * loadMultiShareData → calculateDataShareCompose → shareItems or a choice dialog, while deleting
 * goes through a confirm dialog into doMultiDeleteOperation, which hands the items to
 * multiDeleteData and leaves edit mode.
 */
package com.oplus.smartsidebar.panelview.filebag.view.operation

import com.coloros.smartsidebar.R

import adapter.ChoiceListAdapter
import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.PointF
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import androidx.core.animation.addListener
import androidx.recyclerview.widget.RecyclerView
import com.coloros.common.App
import com.coloros.common.utils.CommonFeatureOption
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.StatisticsHelper
import com.garberex.appcompat.animation.c_2
import com.garberex.appcompat.checkbox.COUICheckBox
import com.oplus.smartsidebar.manager.ToastManager
import com.oplus.smartsidebar.panelview.filebag.controller.MimeTypeHelper
import com.oplus.smartsidebar.panelview.filebag.removableapp.InstallResultCallback
import com.oplus.smartsidebar.panelview.filebag.removableapp.RemovableAppManager
import com.oplus.smartsidebar.panelview.filebag.utils.AlertDialogUtil
import com.oplus.smartsidebar.panelview.filebag.utils.FileBagUtils
import com.oplus.smartsidebar.panelview.filebag.view.viewholder.AbsItemViewHolder
import com.oplus.smartsidebar.panelview.filebag.view.viewholder.ShowAllBtnViewHolder
import com.oplus.smartsidebar.panelview.filecommon.util.DragAndDropHelper
import com.oplus.smartsidebar.panelview.filecommon.util.FileActionHelper
import com.oplus.smartsidebar.panelview.privivex.cloudsync.util.CloudSyncSwitchHelper
import com.oplus.smartsidebar.panelview.privivex.view.data.TransferData
import com.oplus.smartsidebar.utils.BlurUtil
import com.oplus.smartsidebar.utils.RecyclerViewUtil
import com.oplus.smartsidebar.utils.ResourceUtil
import com.oplus.smartsidebar.utils.RusUtil
import com.oplus.smartsidebar.utils.ThreadUtil
import com.oplus.smartsidebar.utils.runInBackground
import com.oplus.smartsidebar.utils.runOnMainThread
import com.oplus.smartsidebar.utils.AlertDialogBuilder
import app.export.ExportDocManager
import app.panelview.model.ViewData
import com.oplus.smartsidebar.utils.TipsStore
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashSet
import java.util.LinkedHashSet
import java.util.Locale

interface EditOperation {

    companion object {
        /**
         * TAG is a mutable companion value shared by every implementer, so reassigning it changes
         * the log tag for all of them.
         */
        var TAG = "EditOperation"
    }

    val recyclerView: RecyclerView

    val titlePanel: View?

    val allSelectPanel: View?

    val docDataList: List<ViewData>

    /**
     * Positions into docDataList, kept in the order they were picked. Sharing, deleting and
     * multi-drag all walk it in that order, and being a set it never holds a position twice.
     */
    val selectedPosList: LinkedHashSet<Int>

    /**
     * Receives the selected count after each change, or -1 when every file-type item is selected
     * (see handleItemSelected); doMultiDeleteOperation sends 0.
     */
    val onMultiItemSelected: (multiCount: Int) -> Unit

    /**
     * 默认值
     */
    val dragCardExpectScale: Float
        get() = -1f

    /**
     * True only for a non-empty list whose selected count equals the number of file-type items.
     * For example, 5 items of which 3 are files, with 3 selected, gives true; an empty list gives
     * false.
     */
    val isAllDelete: Boolean
        get() {
            if (docDataList.isEmpty()) return false

            // Recounted on every read, so it reflects docDataList as it is at the moment of the
            // call.
            val totalItemSize = docDataList.map {
                it.viewType
            }.filter {
                ViewData.isFileType(it)
            }.size

            return loadMultiDeleteCount() == totalItemSize
        }

    /**
     * 是否有多项被选中（>1）
     */
    val isMultipleCount: Boolean
        get() = loadMultiDeleteCount() > 1

    /**
     * 超过10个提示一次
     */
    var selectMoreTips: Boolean

    /**
     * Called after a share completes, is cancelled, or turns out to be unsupported.
     */
    fun closePanel()

    /**
     * Collects the selected items, stops on an empty or oversized selection, tallies them by
     * fileInfo.fileType, and either shares directly or asks the user how to share.
     */
    fun showMultiShareDialog() {
        DebugLog.d("AbsPageProxy", "showMultiShareDialog selectedPosSet.size ${selectedPosList.size}")
        val data = loadMultiShareData()
        if (data.size == 0) {
            return
        }
        //超过最大分享数量
        val sizeLimit = 99 //限制99个待分享项
        // With 100 items the count-limit dialog is shown with 99 formatted into its text; 99 items
        // pass.
        if (data.size > sizeLimit) {
            val msg = App.sContext.getString(R.string.file_bag_drag_select_count_limit)
            showSingleButtonDialog(String.format(msg, sizeLimit))
            return
        }
        var txtSize = 0
        var picSize = 0
        //统计文本和图片数量，其余为其他文件
        val filter = data.filter {
            when {
                (it is TransferData && it.fileInfo.fileType == 1) -> {
                    txtSize ++
                    false
                }
                (it is TransferData && it.fileInfo.fileType == 6) -> {
                    txtSize ++
                    false
                }
                (it is TransferData && it.fileInfo.fileType == 2) -> {
                    picSize ++
                    false
                }
                else -> true
            }
        }.toTypedArray().toCollection(ArrayList())

        val otherSize = filter.size
        val dataShareCompose = calculateDataShareCompose(txtSize, picSize, otherSize, data)
        DebugLog.d(TAG, "txtSize $txtSize picSize $picSize otherSize $otherSize dataShareCompose $dataShareCompose")
        // Every mode except INTENT needs a user choice, so the choice dialog is posted to the main
        // thread; INTENT hands the items straight to shareItems.
        if (dataShareCompose != DataShareCompose.INTENT) {
            runOnMainThread {
                showShareChoice(dataShareCompose, callback = object : OperationCallback {
                    override fun onShareDoc() {
                        // shareDocuments receives the whole selection plus the leftover items that
                        // were neither txt nor pic.
                        FileActionHelper.shareDocuments(data, filter)
                        closePanel()
                    }

                    override fun onSaveNotes() {
                        val context = App.sContext
                        // The notes route first makes sure the notes app is available; the panel
                        // closes only when checkNoteConditions runs this callback, which may be
                        // after an install.
                        checkNoteConditions(context) {
                            FileActionHelper.shareToNotes(data)
                            closePanel()
                        }
                    }

                    override fun onCancel() {
                        closePanel()
                    }
                })
            }
        } else {
            shareItems(data)
        }
    }

    /**
     * 根据文本、图片及其他文件数量决定分享方式
     */
    fun calculateDataShareCompose(
        txtSize: Int,
        picSize: Int,
        otherSize: Int,
        data: ArrayList<ViewData>
    ): DataShareCompose {
        // Checks run in order. txt=0 gives INTENT, and txt=1 with a single item gives INTENT.
        // txt=3 out of 3 items gives MORE_TXT. txt=2, pic=0, other=1 gives TXT_OTHER. txt=1,
        // pic=1, other=0 gives IMG_TXT. txt=1, pic=1, other=1 gives IMG_TXT_OTHER.
        return if (txtSize == 0 || (txtSize == 1 && data.size == txtSize)) {
            DataShareCompose.INTENT
        } else if (txtSize > 1 && data.size == txtSize) {
            DataShareCompose.MORE_TXT
        } else if (picSize == 0 && otherSize > 0) {
            DataShareCompose.TXT_OTHER
        } else if (otherSize == 0) {
            DataShareCompose.IMG_TXT
        } else {
            DataShareCompose.IMG_TXT_OTHER
        }
    }

    /**
     * Starts a drag of the single long-pressed item, wrapped in a list so DragAndDropHelper takes
     * the same shape as a multi-item drag.
     */
    fun handleItemLongClick(
        pos: Int,
        shadowView: View,
        touchPos: PointF
    ) {
        DebugLog.d(TAG, "handleItemLongClick pos $pos")
        // Out-of-range positions, including -1, are ignored so a stale adapter position cannot
        // index docDataList.
        if (pos < 0 || pos >= docDataList.size) {
            return
        }
        val docData = docDataList[pos]
        val doCards = ArrayList<ViewData>()
        doCards.add(docData)
        DragAndDropHelper.startDragAndDrop(shadowView, doCards, touchPos, pos, dragCardExpectScale)
    }

    /**
     * Applies one checkbox change to both selectedPosList and the item's selectState, then reports
     * the new count and refreshes the edit panel.
     */
    fun handleItemSelected(pos: Int, checked: Boolean) {
        DebugLog.d(TAG, "itemSelected pos $pos, checked $checked")
        if (pos < 0 || pos >= docDataList.size) return

        if (checked) {
            selectedPosList.add(pos)
            docDataList[pos].selectState.select()
        } else {
            selectedPosList.remove(pos)
            docDataList[pos].selectState.unselect()
        }

        // The warning tip fires once the selection reaches 10 and is skipped after it has been
        // shown, since selectMoreTips stays true.
        if (selectedPosList.size >= 10 && selectMoreTips.not()) {
            selectMoreTips()
        }
        val totalItemSize = docDataList.map {
            it.viewType
        }.filter {
            ViewData.isFileType(it)
        }.size
        DebugLog.d(
            TAG,
            "itemSelected  fileItemSize $totalItemSize " +
                    "selectedPosSet size ${selectedPosList.size} $selectedPosList"
        )

        // Selecting every file item reports -1 rather than the count. With 4 file items, selecting
        // all 4 sends -1, while selecting 3 sends 3.
        if (selectedPosList.size == totalItemSize) {
            onMultiItemSelected(-1)
        } else {
            onMultiItemSelected(selectedPosList.size)
        }
        // Refreshed last so the panel reads the set after this change.
        refreshEditPanel()
    }

    fun handleMultiItemLongClick(
        pos: Int,
        dragView: View,
        touchPos: PointF
    ) {
        DebugLog.d(TAG, "handleMultiItemLongClick selectedPosSet ${selectedPosList.size} pos $pos")

        // Drags every selected file item together; the pressed row supplies dragView and the other
        // visible selected rows become extra shadows.
        if (selectedPosList.isNotEmpty()) {
            val doCards = ArrayList<ViewData>()
            val shadowViews = ArrayList<WeakReference<View>>()
            recyclerView.apply {
                selectedPosList.forEach {
                    // Only in-range, file-type positions become drag cards.
                    if (it in docDataList.indices) {
                        val doCard = docDataList[it]
                        if (ViewData.isFileType(doCard.viewType)) {
                            doCards.add(doCard)
                        }
                    }
                    val holder = findViewHolderForAdapterPosition(it)
                    // The pressed row is excluded because it is already dragView. Selected rows
                    // scrolled off screen have no holder and add no shadow. The views are held
                    // through WeakReference.
                    if (holder != null && it != pos) {
                        shadowViews.add(WeakReference(holder.itemView))
                    }
                }
            }

            DragAndDropHelper.startDragAndDrop(dragView, doCards, touchPos, pos, dragCardExpectScale, shadowViews)
        }
    }

    /**
     * Runs on a background thread, then calls onCheckListener on the main thread either at once or
     * after the notes app is restored.
     */
    private fun checkNoteConditions(context: Context, onCheckListener: () -> Unit) {
        runInBackground {
            val removableAppManager = RemovableAppManager()
            val isInstalledNote = RemovableAppManager.isInstalled(context)
            DebugLog.d(TAG, "checkNoteConditions -> installed note = $isInstalledNote")
            // Set only when an install dialog is shown, so the listener runs through exactly one
            // of the two paths: the install result, or the direct call below.
            var isQueryRemovableAppInfo = false
            if (!isInstalledNote) {
                val removableAppInfo = removableAppManager.queryCurrentAppInfo()
                DebugLog.d(TAG, "checkNoteConditions -> removableAppInfo = ${removableAppInfo?.label}")
                removableAppInfo?.let {
                    isQueryRemovableAppInfo = true
                    runOnMainThread {
                        removableAppManager.showNeedInstallDialog(context, it) {
                            removableAppManager.restoreApp(context, it, object : InstallResultCallback {
                                override fun onResult(success: Boolean) {
                                    runOnMainThread {
                                        DebugLog.d(TAG, "onInstalledResult -> success = $success")
                                        if (success) {
                                            onCheckListener()
                                        } else {
                                            // On a failed restore the failure dialog is shown with
                                            // this same callback object instead of running the
                                            // listener.
                                            removableAppManager.showInstallFailureDialog(context, this)
                                        }
                                    }
                                }
                            })
                        }
                    }
                }
            }
            // Reached when the app is installed, or when no app info is found; in both cases the
            // listener runs directly.
            if (!isQueryRemovableAppInfo) {
                runOnMainThread {
                    onCheckListener()
                }
            }
        }
    }

    fun refreshEditPanel()

    var isAnimating: Boolean

    /**
     * Direction comes from the default locale, not from a view's resolved layout direction.
     */
    fun isRtlLayout(): Boolean {
        val direction = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
        return direction == View.LAYOUT_DIRECTION_RTL
    }

    /**
     * 是否有唯一被选中（==1）
     */
    fun isSingleSelected(): Boolean {
        return loadMultiDeleteCount() == 1
    }

    /**
     * 如果在编辑状态下被迫取消编辑状态
     */
    fun cancelEditStateIfNeeded() {
        // Leaves edit mode without animation and with isAllDelete false, so the show-all button is
        // re-enabled.
        if (checkInEditState()) {
            changeEditState(false, false, false)
        }
    }

    /**
     * 重置所有ViewHolder的透明度
     */
    fun resetItemAlpha() {
        // Covers holders in the recycler cache as well, unlike resetViewAlpha, which touches only
        // attached children.
        val findViewHolders = getAllFileViewHolders()
        findViewHolders.forEach {
            it.itemView.alpha = 1f
        }
    }

    /**
     * Selects or clears every file-type item, including rows off screen, then updates holders that
     * are bound or cached and refreshes the edit panel.
     */
    fun selectAllItems(isSelectAll: Boolean) {
        val allDocs = docDataList
        val docDataSize = allDocs.size
        //选中屏幕内/屏幕外的所有选中项
        for (index in 0 until docDataSize) {
            val docCard = allDocs[index]
            if (ViewData.isFileType(allDocs[index].viewType)) {
                if (isSelectAll) {
                    // Only file-type positions enter the set, so after select-all its size matches
                    // the file count that isAllDelete compares against.
                    selectedPosList.add(index)
                    docCard.selectState.select()
                } else {
                    docCard.selectState.unselect()
                }
            }
        }

        // Deselecting empties the whole set after the loop, including any position that was not a
        // file item.
        if (!isSelectAll) selectedPosList.clear()

        //屏幕内/屏幕外 更新UI选中状态
        for (i in 0 until docDataList.size) {
            if (!ViewData.isFileType(allDocs[i].viewType)) continue
            val holder = recyclerView.findViewHolderForAdapterPosition(i)
            if (holder is AbsItemViewHolder) {
                holder.onSelected(isSelectAll)
            }
        }
        // The RecyclerView's Recycler and its cached view list are read through RecyclerViewUtil's
        // fields. Cached holders are reattached without rebinding, so they must be updated here or
        // they would show the old checkbox state.
        val recycler = RecyclerViewUtil.recyclerField.get(recyclerView) as RecyclerView.Recycler
        val cachedViews = RecyclerViewUtil.cachedViewsField.get(recycler) as List<*>
        for (cachedView in cachedViews) {
            if (cachedView is AbsItemViewHolder) {
                cachedView.onSelected(isSelectAll)
            }
        }
        refreshEditPanel()

        //10个以上，提示丢原文件风险
        if (isSelectAll && allDocs.size >= 10 &&
            selectMoreTips.not()) {
            selectMoreTips()
        }
    }

    fun selectMoreTips() {
        // The toast appears 150 ms later, but both flags are set at once. The persisted
        // "numerous_tips" flag lets changeEditState restore the in-memory flag, so the tip is
        // shown only once across edit sessions.
        ThreadUtil.mainHandler.postDelayed({
            ToastManager.showToast(ResourceUtil.getStringRes(R.string.drag_float_bar_tips_multifile_lead_to_lose))
        }, 150)
        TipsStore.putBoolean("numerous_tips", true)
        selectMoreTips = true
    }

    /**
     * 获取多次删除需要删除的个数
     */
    fun loadMultiDeleteCount(): Int {
        // Every count-based decision (isAllDelete, isMultipleCount, isSingleSelected and the
        // delete dialogs) derives from this set size.
        return selectedPosList.size
    }

    /**
     * 获取多选分享数据
     */
    fun loadMultiShareData(): ArrayList<ViewData> {
        val data = arrayListOf<ViewData>()
        if (selectedPosList.isNotEmpty()) {
            val docData = docDataList
            // 加入分享
            selectedPosList.forEach {
                if (it in docData.indices) {
                    data.add(docData[it])
                }
            }
        }
        return data
    }

    fun multiDeleteData(data: ArrayList<ViewData>, recycleBinFilePath: String?)

    /**
     * 获取屏幕内和屏幕外缓存的所有ViewHolder
     */
    fun getAllFileViewHolders(filterType: ArrayList<Int> = arrayListOf()): HashSet<AbsItemViewHolder> {
        // An empty filter is filled with the default docViewType values in place, so a caller's
        // own empty list is changed too. The default argument is a fresh list on each call.
        if (filterType.isEmpty()) {
            filterType.addAll(listOf(1, 3, 2, 5, 4))
        }
        // A HashSet, so a holder found both on screen and in the cache is counted once.
        val viewHolders = HashSet<AbsItemViewHolder>()
        val docDataSize = docDataList.size
        //屏幕内并且在filterType中的holder
        for (index in 0 until docDataSize) {
            // Positions without a bound holder return null and are skipped.
            val viewHolder = recyclerView.findViewHolderForAdapterPosition(index)
            if (viewHolder is AbsItemViewHolder && filterType.contains(viewHolder.docViewType)) {
                viewHolders.add(viewHolder)
            }
        }
        //屏幕外并且在filterType中的viewHolder
        val recycler = RecyclerViewUtil.recyclerField.get(recyclerView) as RecyclerView.Recycler
        // Cached holders are off screen but will be reattached without rebinding, so animations
        // must reach them as well.
        val cachedViews = RecyclerViewUtil.cachedViewsField.get(recycler) as List<*>
        for (cachedView in cachedViews) {
            if (cachedView is AbsItemViewHolder && filterType.contains(cachedView.docViewType)) {
                viewHolders.add(cachedView)
            }
        }
        return viewHolders
    }

    /**
     * Fades the checkboxes of every file holder, in from 0 to 1 when entering edit mode or out
     * from 1 to 0 when leaving. When widthAnimation is false, the end state is applied at once.
     */
    fun animateCheckBox(editState: Boolean, widthAnimation: Boolean) {
        DebugLog.d(
            TAG,
            "animateCheckBox editState $editState widthAnimation $widthAnimation"
        )
        // Set before any holder work so the implementer can see an animation in progress from the
        // start.
        isAnimating = true
        // 进入或退出编辑状态都需要同时更新屏幕内和屏幕外的View状态
        val allViewHolders = getAllFileViewHolders()
        // Entering gives 0f→1f and leaving gives 1f→0f; the end value is always the complement of
        // the start.
        val anotherStartValue = if (editState) 0f else 1f
        val anotherEndValue = 1 - anotherStartValue

        //记录初始状态
        setViewHolderBeforeAnimateCheckBox(editState, allViewHolders)

        val valueAnimator = ValueAnimator()
        // Writes the final alpha and clears the animating flags. It serves as the end listener,
        // the cancel listener and the no-animation path, so a cancelled fade still finishes in a
        // consistent state.
        val onEnd: (Animator) -> Unit = { _ ->
            allViewHolders@ for (allViewHolder in allViewHolders) {
                allViewHolder.checkbox?.alpha = anotherEndValue
                //退出编辑模式，复位
                if (editState.not()) {
                    (allViewHolder.checkbox as? COUICheckBox)?.setState(0)
                    allViewHolder.checkbox?.visibility = View.GONE
                }
                allViewHolder.isAnimating = false
                allViewHolder.onCheckBoxAnimationEnd(editState)
            }
            isAnimating = false
            valueAnimator.removeAllUpdateListeners()
            valueAnimator.removeAllListeners()
        }
        valueAnimator.run {
            removeAllUpdateListeners()
            removeAllListeners()
            cancel()

            // The animated value is used directly as the checkbox alpha, while holders also
            // receive the fraction for their own effects.
            setFloatValues(anotherStartValue, anotherEndValue)
            addUpdateListener { animator ->
                allViewHolders@ for (allViewHolder in allViewHolders) {
                    allViewHolder.checkbox?.alpha =
                        animator.animatedValue as Float
                    allViewHolder.isAnimating = true
                    allViewHolder.onCheckBoxAnimationUpdate(editState, animator.animatedFraction)
                }
                isAnimating = true
            }
            addListener(onStart = {
                allViewHolders@ for (allViewHolder in allViewHolders) {
                    allViewHolder.onCheckBoxAnimationStart(editState)
                }
            }, onEnd = onEnd, onCancel = onEnd)
            duration = 180L
            // Entering waits 150 ms and leaving waits 183 ms before the 180 ms fade starts.
            startDelay = if (editState)
                150L
            else
                183L
            interpolator = c_2()
        }
        if (widthAnimation) {
            valueAnimator.start()
        } else {
            // Called directly, so every holder and isAnimating reach the final state before this
            // method returns.
            onEnd(valueAnimator)
        }
    }

    /**
     * Does work only when entering edit mode; on exit the checkboxes stay visible so they can fade
     * out.
     */
    fun setViewHolderBeforeAnimateCheckBox(editState: Boolean, allViewHolders: HashSet<AbsItemViewHolder>) {
        if (editState) {
            for (allViewHolder in allViewHolders) {
                allViewHolder.checkbox?.alpha = 0f
                allViewHolder.checkbox?.visibility = View.VISIBLE
                (allViewHolder.checkbox as? COUICheckBox)?.setState(0)
                allViewHolder.isAnimating = true
            }
        }
    }

    /**
     * Cross-fades the title panel and the select-all panel over 180 ms, then leaves exactly one of
     * them visible. Holders are flagged as animating for the whole run.
     */
    fun animateEditPanel(editState: Boolean, withAnimation: Boolean) {
        DebugLog.d(
            TAG,
            "animateEditPanel editState $editState withAnimation $withAnimation"
        )
        isAnimating = true
        // 进入或退出编辑状态都需要同时更新屏幕内和屏幕外的View状态
        val allViewHolders = getAllFileViewHolders()
        allViewHolders.forEach {
            it.isAnimating = true
        }
        val valueAni = ValueAnimator()
        // The final state for edit mode is the select-all panel shown and the title INVISIBLE at
        // alpha 0. Outside edit mode the title is shown and the select-all panel is GONE, with its
        // checkbox reset. Like the checkbox animation, this also runs on cancel and when there is
        // no animation.
        val onEnd: (Animator) -> Unit = {
            val isEdit = editState
            if (isEdit) {
                allSelectPanel?.alpha = 1f
                allSelectPanel?.visibility = View.VISIBLE
                titlePanel?.visibility = View.INVISIBLE
                titlePanel?.alpha = 0f
            } else {
                // The select-all checkbox is reset so it starts unchecked the next time edit mode
                // opens.
                allSelectPanel?.findViewById<COUICheckBox>(R.id.multi_select_all_check_box)?.let { cb ->
                    cb.setState(0)
                }
                allSelectPanel?.alpha = 0f
                allSelectPanel?.visibility = View.GONE
                titlePanel?.alpha = 1f
                titlePanel?.visibility = View.VISIBLE
            }
            onEditPanelAnimationEnd(editState)
            isAnimating = false
            allViewHolders.forEach {
                it.isAnimating = false
            }
            valueAni.removeAllUpdateListeners()
            valueAni.removeAllListeners()
        }
        valueAni.run {
            removeAllUpdateListeners()
            removeAllListeners()
            cancel()

            setFloatValues(0f, 1f)
            addUpdateListener {
                // The fraction runs from 0 to 1 whichever way the state goes; setEditPanelAlpha
                // maps it onto the two panels.
                val value = it.animatedFraction
                setEditPanelAlpha(editState, value)
                onEditPanelAnimationUpdate(editState, value)
                isAnimating = true
                allViewHolders.forEach { holder ->
                    holder.isAnimating = true
                }
            }
            // Both panels are made visible at start so both can be seen while they cross-fade.
            addListener(onStart = {
                allSelectPanel?.visibility = View.VISIBLE
                titlePanel?.visibility = View.VISIBLE
                setEditPanelAlpha(editState, 0f)
                onEditPanelAnimationStart(editState)
            }, onEnd = onEnd, onCancel = onEnd)
            duration = 180L
            interpolator = c_2()
        }
        if (withAnimation) {
            valueAni.start()
        } else {
            onEnd(valueAni)
        }
    }

    /**
     * Entering with value 0.25 gives the title alpha 0.75 and the select-all panel 0.25; leaving
     * swaps the two.
     */
    private fun setEditPanelAlpha(editState: Boolean, value: Float) {
        if (editState) {
            titlePanel?.alpha = (1 - value)
            allSelectPanel?.alpha = value
        } else {
            titlePanel?.alpha = value
            allSelectPanel?.alpha = 1 - value
        }
    }

    /**
     * Clears the selection, resets every item's select state, then runs the panel and checkbox
     * animations and updates the show-all button.
     */
    fun changeEditState(editState: Boolean, withAnimation: Boolean, isAllDelete: Boolean) {
        DebugLog.d(
            TAG,
            "changeEditState editState $editState withAnimation $withAnimation isAllDelete $isAllDelete"
        )
        //重置选中状态
        selectedPosList.clear()
        val allDocs = docDataList
        val docDataSize = allDocs.size
        for (index in 0 until docDataSize) {
            // Besides file types, items with viewType 12 also have their select state changed.
            // Entering edit mode unselects them; leaving resets them, which is what
            // checkInEditState reads.
            if (ViewData.isFileType(allDocs[index].viewType) || allDocs[index].viewType == 12) {
                if (editState) {
                    allDocs[index].selectState.unselect()
                } else {
                    allDocs[index].selectState.reset()
                }
            }
        }
        // All three updates read the just-reset selection, so none of them sees positions from the
        // earlier session.
        animateEditPanel(editState, withAnimation)
        animateCheckBox(editState, withAnimation)
        changeShowAllBtnState(editState, isAllDelete)

        //记录超过10个选中提示状态
        if (editState && selectMoreTips.not()) {
            // Restores the persisted tip flag when entering, so a warning shown in an earlier
            // session is not repeated.
            selectMoreTips = TipsStore.getBoolean("numerous_tips")
        }
    }

    /**
     * Finds the show-all button holder, first among attached rows and then in the cache, and
     * enables it only outside edit mode with items left.
     */
    fun changeShowAllBtnState(isEdit: Boolean, isAllDelete: Boolean) {
        val allDocItemSize = docDataList.size
        for (index in 0 until allDocItemSize) {
            val showAllBtnViewHolder = recyclerView.findViewHolderForAdapterPosition(index)
            if (showAllBtnViewHolder is ShowAllBtnViewHolder) {
                // Only the first show-all holder found is updated; the cache is searched only when
                // no attached one exists.
                showAllBtnViewHolder.setButtonEnabled(isEdit.not() && isAllDelete.not())
                return
            }
        }

        //屏幕外
        val recycler = RecyclerViewUtil.recyclerField.get(recyclerView) as RecyclerView.Recycler
        val cachedViews = RecyclerViewUtil.cachedViewsField.get(recycler) as List<*>
        for (cachedView in cachedViews) {
            if (cachedView is ShowAllBtnViewHolder) {
                cachedView.setButtonEnabled(isEdit.not() && isAllDelete.not())
                return
            }
        }
    }

    /** Leaves edit mode without animation if the page is in it. */
    fun resetEditStateIfNeed() {
        // Has the same effect as cancelEditStateIfNeeded: it leaves edit mode without animation
        // when any item is marked.
        if (checkInEditState()) {
            changeEditState(false, false, false)
        }
    }

    /** Rows dimmed by a drag are shown fully again. */
    fun resetViewAlpha() {
        // Reaches only the children attached to the RecyclerView, not cached holders.
        for (i in 0 until recyclerView.childCount) {
            recyclerView.getChildAt(i).alpha = 1f
        }
    }

    /**
     * Edit mode is inferred from the items themselves: any item whose selectState.state is not 0
     * counts, with no separate flag.
     */
    fun checkInEditState(): Boolean {
        return docDataList.any {
            it.selectState.state != 0
        }
    }

    /**
     * Builds the message and button labels for the chosen mode and opens the choice dialog. Modes
     * that need export support, when it is missing, show a toast and close the panel without any
     * dialog.
     */
    private fun showShareChoice(
        dataShareCompose: DataShareCompose,
        callback: OperationCallback
    ) {
        val itemStyle = R.style.DefaultDialogItemTextStyle
        // Always three styles, while the label list ends up with two or three entries.
        val butStyles = intArrayOf(itemStyle, itemStyle, itemStyle)
        var message = ""
        val butTextArray = mutableListOf<String>()

        // Decides whether a document share button is offered for IMG_TXT and MORE_TXT, and whether
        // the modes containing other files can be shared at all.
        val exportSupported = ExportDocManager.isExportSupported(App.sContext)
        when (dataShareCompose) {
            DataShareCompose.IMG_TXT -> {
                message = App.sContext.getString(R.string.bottom_dialog_share_img_txt_message)
                butTextArray.add(App.sContext.getString(R.string.bottom_dialog_share_notes_new))
                if (exportSupported) {
                    butTextArray.add(App.sContext.getString(R.string.bottom_dialog_share_doc_new))
                }
            }

            DataShareCompose.MORE_TXT -> {
                message = App.sContext.getString(R.string.bottom_dialog_share_more_txt_message)
                butTextArray.add(App.sContext.getString(R.string.bottom_dialog_share_notes_new))
                if (exportSupported) {
                    butTextArray.add(App.sContext.getString(R.string.bottom_dialog_share_doc_new))
                }
            }

            DataShareCompose.IMG_TXT_OTHER -> {
                message = App.sContext.getString(R.string.bottom_dialog_share_img_txt_other_message)
                if (exportSupported) {
                    butTextArray.add(App.sContext.getString(R.string.bottom_dialog_share_share))
                } else {
                    ToastManager.showToast(R.string.bottom_dialog_share_txt_other_not_support)
                    closePanel()
                    return
                }
            }

            DataShareCompose.TXT_OTHER -> {
                message = App.sContext.getString(R.string.bottom_dialog_share_txt_other_message)
                if (exportSupported) {
                    butTextArray.add(App.sContext.getString(R.string.bottom_dialog_share_share))
                } else {
                    ToastManager.showToast(R.string.bottom_dialog_share_txt_other_not_support)
                    closePanel()
                    return
                }
            }

            else -> { }
        }
        // Cancel is always the last button; the else branch leaves it as the only button.
        butTextArray.add(App.sContext.getString(R.string.bottom_dialog_share_doc_cancel))

        showChoiceShareDialog(message, butTextArray, butStyles, callback)
    }

    /**
     * Shows a bottom list dialog whose rows are the given labels, and routes a tap to the callback
     * by matching the tapped label's text.
     */
    fun showChoiceShareDialog(
        titleDes: String,
        butTextArray: List<String>,
        butStyles: IntArray,
        callback: OperationCallback?
    ) {
        val builder = AlertDialogBuilder(App.getInstance().dialogContext, R.style.COUIAlertDialog_List_Bottom)
        builder.setTitle(App.sContext.getString(R.string.bottom_dialog_share_share))
        builder.setMessage(titleDes)
        builder.setAdapter(ChoiceListAdapter(builder.context, butTextArray.toTypedArray(), butStyles)) { dialogInterface, which ->
            DebugLog.d(TAG, "showMultiShareOptionsDialog  which = $which")
            // Matching by text means labels must be distinct; the "doc new" and "share" labels
            // both lead to onShareDoc.
            when (butTextArray[which]) {
                App.sContext.getString(R.string.bottom_dialog_share_notes_new) -> callback?.onSaveNotes()
                App.sContext.getString(R.string.bottom_dialog_share_doc_new) -> callback?.onShareDoc()
                App.sContext.getString(R.string.bottom_dialog_share_share) -> callback?.onShareDoc()
                App.sContext.getString(R.string.bottom_dialog_share_doc_cancel) -> callback?.onCancel()
            }
            // The dialog closes after any row is tapped, whether or not a callback was given.
            dialogInterface.dismiss()
        }
        BlurUtil.applyDialogBlur(builder)
        builder.setWindowGravity(builder.getDialogGravity(App.sContext))
        builder.setWindowAnimStyle(builder.getDialogAnimStyle(App.sContext))
        val dialog = builder.create()
        // The window type is set before show so it applies when the window is added.
        dialog.window?.setType(2314)
        dialog.setOnKeyListener { dialogInterface, keyCode, event ->
            //返回键抬起时关闭弹窗
            if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_UP) {
                dialogInterface.dismiss()
                true
            } else {
                false
            }
        }
        dialog.show()
        // Registered by WeakReference after it is shown.
        AlertDialogUtil.addDialog(WeakReference(dialog))
        builder.onDialogShown()
    }

    /**
     * Shares the items through FileActionHelper, reacts to its result code, and logs a success or
     * failure statistic.
     */
    fun shareItems(data: ArrayList<ViewData>) {
        // The first item alone decides whether the batch is logged as TransferData or as ordinary
        // file-bag files.
        val isTransferTemp = data[0] is TransferData

        FileActionHelper.shareFiles(data) {
            when (it) {
                -2 -> { showSingleButtonDialog(ResourceUtil.getStringRes(R.string.file_bag_share_too_large)) }
                0 -> { closePanel() }
                else -> { ToastManager.showToast(R.string.file_bag_share_error) }
            }
            val extension =
                if (isTransferTemp.not())
                    // For file-bag items, two or more items log "multi" and a single item logs the
                    // extension of its name; TransferData batches log no extension.
                    if(data.size>1) "multi" else MimeTypeHelper.getExtension(data[0].name)
                else null
            if (it == 0) {
                if (isTransferTemp.not()) {
                    StatisticsHelper.onFileBagFileShareSuccess(extension)
                } else {
                    StatisticsHelper.onPriviVexActionSet("transfer_file_share")
                }
            } else {
                if (isTransferTemp.not()) {
                    StatisticsHelper.onFileBagFileShareFailed(extension)
                } else {
                    StatisticsHelper.onPriviVexActionSet("transfer_file_share_failed")
                }
            }
        }
    }

    /**
     * Shows a title-only dialog that cannot be cancelled, so only the positive button closes it;
     * it is removed from AlertDialogUtil on dismiss.
     */
    private fun showSingleButtonDialog(msg: String) {
        val builder = AlertDialogBuilder(App.getInstance().dialogContext)
        builder.setTitle(msg)
            .setPositiveButton(R.string.coloros_ep_guide_known_button, null)
            .setCancelable(false)

        BlurUtil.applyDialogBlur(builder)
        val dialog = builder.create()
        dialog.window?.setType(2314)
        dialog.setOnDismissListener {
            AlertDialogUtil.postRemoveDialog(dialog)
        }
        AlertDialogUtil.addDialog(WeakReference(dialog))

        dialog.show()
    }

    /**
     * Confirms deleting the selected file-bag items, choosing the wording by all, several or one,
     * and uses a recycle-bin path when recycling applies.
     */
    fun showFileBagDeleteDialog(from: String) {
        val count = loadMultiDeleteCount()
        val title: String
        var msg: String
        if (isAllDelete) {
            title = ResourceUtil.getStringRes(R.string.delete_all_title)
            msg = ResourceUtil.getStringRes(R.string.completely_delete_all_summary)
        } else if (isMultipleCount) {
            title = ResourceUtil.getQuantityText(R.plurals.delete_item_multiple_title, count)
            msg = ResourceUtil.getQuantityText(R.plurals.completely_delete_multiple_summary, count)
        } else {
            title = ResourceUtil.getStringRes(R.string.delete_item_title)
            msg = ResourceUtil.getStringRes(R.string.completely_delete_summary)
        }
        var recycleBinFilePath: String? = null
        // Recycling is skipped only on non-export builds where the RUS flag is off; every other
        // case asks FileBagUtils for the recycle directory.
        if (!CommonFeatureOption.sIsVersionExp && !RusUtil.isRecentFileRecycleSupported) {
            DebugLog.d("AbsPageProxy", "showMultiShareDialog rus not support recentFileRecycle")
        } else {
            val path = FileBagUtils.getRecycleBinDirectory()
            recycleBinFilePath = path
            // A non-blank directory switches the message to the restore wording; a blank one keeps
            // the delete wording but is still passed on.
            if (!path.isBlank()) {
                msg = ResourceUtil.getStringRes(R.string.restore_file_summary)
            }
        }
        val builder = AlertDialogBuilder(App.getInstance().dialogContext)
        builder.setTitle(title).setMessage(msg)
            .setNeutralButton(if (isAllDelete) R.string.delete_all else R.string.file_bag_delete) { _, _ ->
                val isRecycle = if (!recycleBinFilePath.isNullOrBlank()) 1 else 0
                StatisticsHelper.onFileBagFileDeleteConfirmed(from, loadMultiDeleteCount(), isRecycle)
                doMultiDeleteOperation(recycleBinFilePath, from)
            }
            .setNegativeButton(R.string.file_bag_cancel) { _, _ -> }

        BlurUtil.applyDialogBlur(builder)
        val dialog = builder.create()
        dialog.window?.setType(2314)
        dialog.setOnDismissListener {
            AlertDialogUtil.postRemoveDialog(dialog)
        }
        AlertDialogUtil.addDialog(WeakReference(dialog))
        dialog.show()
        builder.onDialogShown()
    }

    /**
     * The transfer-list form of the delete confirmation: the same all, several or one choice, with
     * cloud-sync wording when cloud is supported and no recycle path.
     */
    fun showMultiDeleteDialog() {
        val count = loadMultiDeleteCount()
        val isSupportCloud = CloudSyncSwitchHelper.checkIsSupportCloud()
        val title: String
        val msg: String
        if (isAllDelete) {
            title = ResourceUtil.getStringRes(R.string.delete_all_title)
            msg = if (isSupportCloud) {
                ResourceUtil.getStringRes(R.string.transfer_delete_file_cloud_sync_all)
            } else {
                ResourceUtil.getStringRes(R.string.transfer_delete_all_file_summary)
            }
        } else if (isMultipleCount) {
            title = ResourceUtil.getQuantityText(R.plurals.delete_item_multiple_title, count)
            msg = if (isSupportCloud) {
                ResourceUtil.getQuantityText(R.plurals.transfer_delete_file_cloud_sync_multiple, count)
            } else {
                ResourceUtil.getQuantityText(R.plurals.transfer_delete_file_multiple_summary, count)
            }
        } else {
            title = ResourceUtil.getStringRes(R.string.delete_item_title)
            msg = if (isSupportCloud) {
                ResourceUtil.getStringRes(R.string.transfer_delete_file_cloud_sync)
            } else {
                ResourceUtil.getStringRes(R.string.transfer_delete_file_summary)
            }
        }
        val builder = AlertDialogBuilder(App.getInstance().dialogContext)
        builder.setTitle(title).setMessage(msg)
            .setNeutralButton(if (isAllDelete) R.string.delete_all else R.string.file_bag_delete) { _, _ ->
                doMultiDeleteOperation()
            }
            .setNegativeButton(R.string.file_bag_cancel) { _, _ -> }

        BlurUtil.applyDialogBlur(builder)
        val dialog = builder.create()
        dialog.window?.setType(2314)
        dialog.setOnDismissListener {
            AlertDialogUtil.postRemoveDialog(dialog)
        }
        AlertDialogUtil.addDialog(WeakReference(dialog))
        dialog.show()
        builder.onDialogShown()
    }

    /**
     * Gathers the selected items, passes them to multiDeleteData, then leaves edit mode with
     * animation and reports an empty selection.
     */
    fun doMultiDeleteOperation(recycleBinFilePath: String? = null, from: String? = null) {
        val allDocs = docDataList
        val selectedItems = ArrayList<ViewData>()
        selectedPosList.forEach {
            // Items are gathered first because changeEditState below clears selectedPosList.
            if (it in allDocs.indices) {
                selectedItems.add(allDocs[it])
            }
        }
        // 执行删除逻辑
        multiDeleteData(selectedItems, recycleBinFilePath)
        // isAllDelete is evaluated as an argument, while the selection is still intact, so the
        // show-all button stays disabled after deleting everything.
        changeEditState(false, true, isAllDelete)
        selectedPosList.clear()
        // Reports 0 because the set has just been cleared.
        onMultiItemSelected(selectedPosList.size)
    }

    /**
     * Hooks called from the panel animation's start, each frame's fraction, and its end, cancel or
     * no-animation path.
     */
    fun onEditPanelAnimationStart(editState: Boolean)
    fun onEditPanelAnimationUpdate(editState: Boolean, value: Float)
    fun onEditPanelAnimationEnd(editState: Boolean)
}
