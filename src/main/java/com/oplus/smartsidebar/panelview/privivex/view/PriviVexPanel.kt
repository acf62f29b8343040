/*
 * Shows saved file entries in groups: a PriviVexAdapter drives a SecondaryRecyclerView that sits
 * inside a pull-to-refresh BounceLayout. Data comes from PriviVexController.subscribeAllLabelData
 * and is compared with the adapter's current data by local file id. It then either inserts new
 * groups at the top or replaces the adapter data outright, and afterwards the empty page, menu and
 * edit icon are refreshed. A pull on the list starts a cloud sync and arms a timeout. Sync results
 * arrive through changeCloudTips, which completes the refresh, and handleRefreshComplete then
 * updates the cloud tips header and may reload. In edit mode the checked items live in
 * selectTransferDataList, and deletions edit the adapter's group lists in place with fine-grained
 * notify calls before a final setAdapterData.
 */
package com.oplus.smartsidebar.panelview.privivex.view

import com.coloros.smartsidebar.R

import app.res.DrawableIds
import app.res.StringIds
import app.res.ViewIds
import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.checkbox.COUICheckBox
import com.oplus.smartsidebar.panelview.calvovo.PanelMainView
import com.oplus.smartsidebar.panelview.calvovo.base.BaseViewGroup
import com.oplus.smartsidebar.panelview.calvovo.base.TouchHandler
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl
import com.oplus.smartsidebar.panelview.calvovo.utils.MainPanelSizeHelper
import com.oplus.smartsidebar.panelview.calvovo.utils.runSafely
import com.oplus.smartsidebar.panelview.filebag.view.custom.CloneView
import com.oplus.smartsidebar.panelview.filebag.view.custom.EmptyPage
import com.oplus.smartsidebar.panelview.filebag.view.operation.ItemOperation
import com.oplus.smartsidebar.panelview.filebag.view.operation.PopupMenuCallback
import com.oplus.smartsidebar.panelview.filecommon.view.PanelSwitchAnim
import com.oplus.smartsidebar.panelview.privivex.cloudsync.bean.SyncData
import com.oplus.smartsidebar.panelview.privivex.cloudsync.util.CloudSyncSwitchHelper
import com.oplus.smartsidebar.panelview.privivex.cloudtips.CloudTipsViewHeader
import com.oplus.smartsidebar.panelview.privivex.controller.PriviVexController
import com.oplus.smartsidebar.panelview.privivex.view.adapter.PriviVexAdapter
import com.oplus.smartsidebar.panelview.privivex.view.custom.SecondaryLinearLayoutManager
import com.oplus.smartsidebar.panelview.privivex.view.custom.SecondaryRecyclerView
import com.oplus.smartsidebar.panelview.privivex.view.data.TransferData
import com.oplus.smartsidebar.panelview.privivex.view.data.PriviVexGroupData
import com.oplus.smartsidebar.panelview.privivex.view.data.TransferGroupBottomEmptyData
import com.oplus.smartsidebar.panelview.privivex.view.data.TransferGroupBottomLineData
import com.oplus.smartsidebar.panelview.privivex.view.data.TransferGroupHeaderData
import com.oplus.smartsidebar.panelview.privivex.view.operation.PriviVexEditOperation
import com.oplus.smartsidebar.panelview.privivex.view.refresh.BounceCallBack
import com.oplus.smartsidebar.panelview.privivex.view.refresh.BounceHandler
import com.oplus.smartsidebar.panelview.privivex.view.refresh.BounceLayout
import com.oplus.smartsidebar.panelview.privivex.view.refresh.DefaultHeader
import com.oplus.smartsidebar.panelview.privivex.view.viewholder.PriviVexGroupViewHolder
import com.oplus.smartsidebar.panelview.privivex.view.viewholder.PriviVexSingleItemViewHolder
import com.oplus.smartsidebar.panelview.privivex.view.viewholder.utils.PriviVexGroupAnimationUtils
import com.oplus.smartsidebar.permanent.repository.database.privivex.PriviVexFileInfo
import com.oplus.smartsidebar.utils.FloatBarUtil
import com.oplus.smartsidebar.utils.PixelDpUtil
import com.oplus.smartsidebar.utils.ResourceUtil
import com.oplus.smartsidebar.utils.TipsUtil
import com.oplus.smartsidebar.utils.runOnMainThread
import com.oplus.smartsidebar.utils.runInBackground
import listener.SingleClickListener
import app.panelview.model.ViewData
import popup.ListItem
import com.oplus.smartsidebar.utils.TipsStore
import kotlin.math.abs

class PriviVexPanel(context: Context, attrs: AttributeSet?) :
    BaseViewGroup<PriviVexPanel.PriviVexTouchHandler>(context, attrs),
    PriviVexEditOperation, ItemOperation, PanelSwitchAnim, PopupMenuCallback {

    companion object {
        const val TAG = "PriviVexPanel"
        const val ANIM_END_STATUS = -1

        /**
         * Tips key read by checkAndShowTips; the long-press tip is attempted only while its shown
         * count is 0.
         */
        private const val TIPS_KEY_DRAG = "TIPS_KEY_RECENT_FILE_LONG_PRESS_DRAG"
        const val TIPS_KEY_SYNC = "TIPS_KEY_TRANSFER_DOCK_DATA_SYNC"

        /**
         * Timeout in ms after a pull starts; refreshWaitRunnable then forces the refresh to
         * complete if no sync result has done so first.
         */
        private const val REFRESH_WAIT_TIME = 4000L
        /**
         * Delay in ms between BounceLayout reporting completion and handleRefreshComplete running.
         */
        private const val REFRESH_COLLAPSE_DURATION = 300L
        const val TRANSFER_DOCK_SETTINGS_TIPS = "transfer_dock_settings_tips"

        /**
         * Minimum gap in ms between two queries in toUpdateAllLabelData, unless ignoreLimitTime is
         * passed.
         */
        private const val QUERY_INTERVAL = 3000L
        /**
         * Delay in ms before checkAndShowTips looks for a bound item view to anchor the tip on.
         */
        private const val CHECK_TIP_DELAY = 500L
    }

    override val selectedPosList: LinkedHashSet<Int> = LinkedHashSet()

    /**
     * Items checked in edit mode, in the order they were checked. refreshEditPanel enables share
     * and delete only while this is non-empty, and doMultiDeleteOperation drains it.
     */
    override val selectTransferDataList: LinkedHashSet<ViewData> = LinkedHashSet()

    /**
     * Receives selection sizes. Through changeAllCheckBoxState, sizes of -1 or below set the
     * select-all box to state 2, and every other size, zero included, sets state 0.
     */
    override var onMultiItemSelected: (Int) -> Unit = { size ->
        changeAllCheckBoxState(size)
    }

    /**
     * During panel animation onLayout places each of these views at its own loc rectangle;
     * onDestroy empties the list.
     */
    override val cloneViewList = ArrayList<CloneView>()

    /**
     * Inflated with no parent, so the layout's root params are not applied until addView in init
     * attaches it. The private setter keeps this view fixed for the panel's lifetime.
     */
    override var panelView: View =
        LayoutInflater.from(App.sContext).inflate(R.layout.layout_transfer_panel, null)
        private set

    override var anchorView: CloneView? = null
    /**
     * While isPanelAnimating is set, onLayout places panelView starting at this y offset instead
     * of 0.
     */
    override var animatingUpperViewBottom = 0
    override var animatingUnderViewTop = 0
    /**
     * When nonzero, onMeasure measures panelView at exactly this height instead of the incoming
     * height spec; onDestroy resets it to 0.
     */
    override var animatingHeight = 0

    /**
     * Checked with isPanelAnimating by the cancel button and the select-all box, which ignore
     * input while either is set.
     */
    override var isAnimating: Boolean = false

    /**
     * Besides blocking the back, clear, cancel and select-all controls, this switches onLayout
     * into the offset-and-clone-view mode.
     */
    override var isPanelAnimating: Boolean = false

    internal val fileListView: SecondaryRecyclerView
    private val allSelectBox: COUICheckBox
    private val editPanel: View
    private val menuPanel: View
    private val multiSelectCancel: View
    private val emptyPage: EmptyPage

    internal lateinit var fileAdapter: PriviVexAdapter

    /**
     * Set by PriviVexTouchHandler on ACTION_DOWN, cleared on ACTION_UP or ACTION_CANCEL, and reset
     * in onDestroy.
     */
    private var isTouched = false

    /**
     * Mirrors the edit state passed to editChangeObserve. While true, changeCloudTips ignores sync
     * results and checkAndShowTips skips the tip.
     */
    private var isPanelEditStatus = false

    /**
     * Maximum drag distance for the bounce layout, read from a dimension in
     * initRecycleHeadRefreshView.
     */
    private var listMaxTop = 0

    private var defaultHeader: DefaultHeader? = null
    override var selectMoreTips = false
    private var cloudTipsHeader: CloudTipsViewHeader? = null

    private var headerViewHeight = 0
    private var headerViewPaddingTop = 0

    /**
     * Set by exit before the collapse animation starts, so repeated exit calls start only one
     * collapse; a pending tip check also bails out once it is set.
     */
    var isExiting = false
    /**
     * Latest sync result stored by changeCloudTips; handleRefreshComplete consumes it and always
     * sets it back to null.
     */
    private var syncData: SyncData? = null

    /**
     * Invoked by closePanel with false, and forwarded from both the adapter and the cloud tips
     * header with their own argument.
     */
    var closePanelCallback: ((Boolean) -> Unit)? = null
    override var getPanelLayoutTopCallback: ((Boolean) -> Pair<Int, Int>)? = null

    override var expandAnimEnd: (() -> Unit)? = null

    private val editIcon: ImageButton

    private var bounceLayout: BounceLayout

    var getPanelLocCallback: (() -> IntArray)? = null
    var getIsLeftCallback: (() -> Boolean)? = null

    /**
     * Saved by enter so that exit can hand the same callback to the collapse animator.
     */
    private var expansionAnimCallback: ((Boolean, Float) -> Unit)? = null

    private var mPullDownRefreshRoot: ViewGroup
    private val priviVexTitle: TextView
    /**
     * Time of the last query started by toUpdateAllLabelData. It is set when the request goes out,
     * not when data arrives, so the throttle counts from the request.
     */
    private var lastQueryTime: Long = 0L

    override var onExit: (() -> Unit)? = null

    override var onPanelHeightChanged: ((Boolean, Float, Int, Int) -> Unit)? = null

    override var onAlphaChanged: ((Boolean, Float) -> Unit)? = null

    override var getHeightCallback: (() -> Int)? = null

    override var getMaxHeightCallback: (() -> Int)? = null

    override var getCloneViewsCallback: (() -> ArrayList<CloneView>)? = null

    /**
     * Completes the pull-to-refresh by posting setRefreshCompleted through the list's queue.
     * changeCloudTips runs it directly, and startRefresh schedules it as a timeout.
     */
    private val refreshWaitRunnable: Runnable

    /**
     * Posted by the bounce callback's refreshCompleted so that handleRefreshComplete runs once the
     * header has had time to collapse.
     */
    private val refreshCollapseRunnable: Runnable

    /**
     * Every view lookup must come first, because the runnables and init helpers read these fields.
     * initRecycleView must run before initCloud, since initCloud calls fileAdapter.setHeader and
     * fileAdapter is lateinit until initRecycleView creates it.
     */
    init {
        fileListView = panelView.findViewById<SecondaryRecyclerView>(ViewIds.file_list)!!
        allSelectBox = panelView.findViewById<COUICheckBox>(ViewIds.multi_select_all_check_box)!!
        editPanel = panelView.findViewById<View>(ViewIds.edit_panel)!!
        menuPanel = panelView.findViewById<View>(ViewIds.menu_panel)!!
        multiSelectCancel = panelView.findViewById<View>(ViewIds.multi_select_cancel)!!
        emptyPage = panelView.findViewById<EmptyPage>(ViewIds.transfer_empty_page)!!
        bounceLayout = panelView.findViewById<BounceLayout>(ViewIds.bounce_layout)!!
        mPullDownRefreshRoot = panelView.findViewById<ViewGroup>(ViewIds.pull_down_refresh_root)!!
        editIcon = panelView.findViewById<ImageButton>(ViewIds.transfer_edit_more)!!
        priviVexTitle = panelView.findViewById<TextView>(ViewIds.transfer_dock_title)!!
        // Posting through fileListView defers completion to a later pass of the main loop, even
        // when the runnable is already running on the main thread.
        refreshWaitRunnable = Runnable {
            fileListView.post {
                bounceLayout.setRefreshCompleted()
            }
        }
        refreshCollapseRunnable = Runnable {
            handleRefreshComplete()
        }
        // Touches that reach the panel itself rather than a child are consumed here and go no
        // further.
        setOnTouchListener { _, _ ->
            true
        }
        addView(panelView)
        startLoaded()
        initRecycleView()
        initBtn()
        initMultiSelectPanel()
        initPopupWindow()
        resetTitleMargin()
        initEmptyPage(emptyPage)
        initCloud()
        initPanelTitle()
    }

    constructor(context: Context) : this(context, null)

    /**
     * The collections below all come from the adapter on every access, so they always reflect its
     * current lists.
     */
    override val showAdapterData: ArrayList<MutableList<ViewData>>
        get() = fileAdapter.getShowData()

    override val groupExpandStatus: ArrayList<Boolean>
        get() = fileAdapter.isGroupExpand

    override val groupData: ArrayList<PriviVexGroupData>
        get() = fileAdapter.getGroupData()

    override val recyclerView: RecyclerView
        get() = fileListView

    /**
     * Looked up on every access rather than cached.
     */
    override val allSelectPanel: View
        get() = panelView.findViewById<View>(ViewIds.multi_select_panel)!!

    override val titlePanel: View
        get() = panelView.findViewById<View>(ViewIds.transfer_title_panel)!!

    val anchorIcon: View
        get() = editIcon

    /**
     * True only when the select-all box is in state 2, the state that changeAllCheckBoxState sets
     * for sizes of -1 or below.
     */
    override val isAllDelete: Boolean
        get() = allSelectBox.state == 2

    override val docDataList: ArrayList<ViewData>
        get() = fileAdapter.getAllShowDataForOneDimList()

    override val allDataForOneDimList: ArrayList<ViewData>
        get() = fileAdapter.getAllDataForOneDimList()

    override val allAdapterData: ArrayList<MutableList<ViewData>>
        get() = fileAdapter.getAllData()

    /**
     * Rebuilds the expand flags only when their count differs from the new group count, and then
     * marks every group collapsed. For example, 3 flags and 5 new groups give 5 false flags, while
     * 5 flags and 5 new groups keep their old values.
     */
    internal fun refreshExpandStatus(list: ArrayList<MutableList<ViewData>>) {
        if (fileAdapter.isGroupExpand.size != list.size) {
            fileAdapter.isGroupExpand.clear()
            list.forEach { _ ->
                fileAdapter.isGroupExpand.add(false)
            }
        }
    }

    /**
     * Handles new groups added at the front of the list. If the adapter shows 4 groups and the new
     * list has 6, count is 2: two false flags are prepended, the data is replaced, rows 0 and 1
     * are reported inserted, and every group row is rebound so its position updates.
     */
    internal fun addAnimIfNeed(list: ArrayList<MutableList<ViewData>>) {
        val count = list.size - showAdapterData.size
        // A new list that is not longer leaves the adapter untouched, data included.
        if (count <= 0) {
            return
        }
        for (i in 0 until count) {
            fileAdapter.isGroupExpand.add(0, false)
        }
        fileListView.runSafely {
            fileAdapter.setAdapterData(list, false)
            fileAdapter.notifyItemRangeInserted(0, count)
            fileAdapter.notifyItemRangeChanged(0, fileAdapter.getGroupCount())
        }
    }

    /**
     * True if any group is expanded.
     */
    internal fun isExistExpandItem(): Boolean {
        for (i in 0 until fileAdapter.isGroupExpand.size) {
            if (fileAdapter.isGroupExpand[i]) {
                return true
            }
        }
        return false
    }

    /**
     * The jump is skipped while the list is animating, so a running item animation is not cut
     * short.
     */
    internal fun scrollListToTop() {
        if (!fileListView.isAnimating) {
            fileListView.scrollToPosition(0)
        } else {
            DebugLog.d(TAG, "scrollListToTop fail for isAnimating")
        }
    }

    /**
     * Order: record the edit state, finish any refresh that is already running, block
     * pull-to-refresh while editing (and allow it again only where cloud is supported), then tell
     * the cloud tips header.
     */
    override fun editChangeObserve(editState: Boolean) {
        DebugLog.d(TAG, "editChangeObserve editState == $editState")
        isPanelEditStatus = editState
        enterEditRefreshCompleted(editState)
        setWhetherToSupportRefresh(!editState)
        cloudTipsHeader?.dealEditModel(editState)
    }

    /**
     * -1 is passed as the index to the two-argument overload.
     */
    override fun onEditMenuClick(editState: Boolean) {
        onEditMenuClick(-1, editState)
    }

    /**
     * The width always comes from MainPanelSizeHelper and ignores the parent's width spec. The
     * height is the spec's size, so the panel's own height does not shrink during animation even
     * when its child does.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        val width = MainPanelSizeHelper.getUserPanelWidth(true)
        val newWidthMeasureSpec: Int = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)

        if (animatingHeight != 0) {
            val animatingHeightSpec: Int =
                MeasureSpec.makeMeasureSpec(animatingHeight, MeasureSpec.EXACTLY)
            panelView.measure(newWidthMeasureSpec, animatingHeightSpec)
        } else {
            panelView.measure(newWidthMeasureSpec, heightMeasureSpec)
        }
        setMeasuredDimension(width, height)
    }

    /**
     * During a panel animation the content is shifted down by animatingUpperViewBottom and the
     * clone views sit at their stored rectangles; otherwise the content fills the panel from its
     * top-left corner.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        if (isPanelAnimating) {
            panelView.layout(
                0,
                animatingUpperViewBottom,
                panelView.measuredWidth,
                panelView.measuredHeight + animatingUpperViewBottom
            )
            cloneViewList.forEach { cloneView ->
                val view: CloneView = cloneView
                val rect = view.loc
                view.layout(rect.left, rect.top, rect.right, rect.bottom)
            }
        } else {
            panelView.layout(
                0,
                0,
                panelView.measuredWidth,
                panelView.measuredHeight
            )
        }
    }

    override fun addChildView(view: View) {
        addView(view)
    }

    override fun removeChildView(view: View) {
        removeView(view)
    }

    /**
     * isStart true means entering edit mode: the buttons' enabled state is set first, then the
     * edit panel becomes visible at alpha 0 so it can fade in. Leaving shows the menu panel at
     * alpha 0 instead.
     */
    override fun onEditPanelAnimationStart(isStart: Boolean) {
        if (isStart) {
            refreshEditPanel()
            editPanel.alpha = 0f
            editPanel.visibility = View.VISIBLE
        } else {
            menuPanel.alpha = 0f
            menuPanel.visibility = View.VISIBLE
        }
    }

    /**
     * Cross-fade: when entering with animatedValue 0.25, the edit panel is at 0.25 and the menu
     * panel at 0.75; leaving mirrors this.
     */
    override fun onEditPanelAnimationUpdate(isStart: Boolean, animatedValue: Float) {
        if (isStart) {
            editPanel.alpha = animatedValue
            menuPanel.alpha = 1 - animatedValue
        } else {
            editPanel.alpha = 1 - animatedValue
            menuPanel.alpha = animatedValue
        }
    }

    /**
     * Pins the final alphas and hides the outgoing panel, so the end state does not depend on the
     * last update frame.
     */
    override fun onEditPanelAnimationEnd(isStart: Boolean) {
        if (isStart) {
            editPanel.alpha = 1f
            menuPanel.alpha = 0f
            menuPanel.visibility = View.GONE
        } else {
            editPanel.alpha = 0f
            editPanel.visibility = View.GONE
            menuPanel.alpha = 1f
        }
    }

    /**
     * Looks up both buttons on each call; they are enabled together only while at least one item
     * is selected.
     */
    override fun refreshEditPanel() {
        val shareBtn: View = panelView.findViewById<ImageButton>(ViewIds.recent_file_share)!!
        val deleteBtn: View = panelView.findViewById<ImageButton>(ViewIds.recent_file_delete)!!
        if (selectTransferDataList.isNotEmpty()) {
            shareBtn.isEnabled = true
            deleteBtn.isEnabled = true
        } else {
            shareBtn.isEnabled = false
            deleteBtn.isEnabled = false
        }
    }

    /**
     * If cloud is supported, a last sync is started first. Multi-select is then left while the
     * adapter still holds data, the adapter is emptied, and animation geometry, callbacks, the
     * refresh timeout and the touch flags are all reset.
     */
    override fun onDestroy() {
        if (CloudSyncSwitchHelper.checkIsSupportCloud()) {
            startCloudSync()
        }
        removeGroupAnimation()
        exitMultiSelectState()
        cloudTipsHeader?.release()
        cloudTipsHeader = null
        val refList = ArrayList<MutableList<ViewData>>()
        fileListView.runSafely {
            fileAdapter.setAdapterData(refList)
        }
        cloneViewList.clear()
        animatingUpperViewBottom = 0
        animatingUnderViewTop = 0
        animatingHeight = 0
        // Must run after exitMultiSelectState and the data reset above, which do not depend on
        // these callbacks.
        clearCallBack()
        removeCallbacks(refreshWaitRunnable)
        isPanelAnimating = false
        isTouched = false
    }

    /**
     * Drops the host-supplied callbacks listed here by setting each to null.
     */
    fun clearCallBack() {
        onExit = null
        onPanelHeightChanged = null
        onAlphaChanged = null
        getHeightCallback = null
        getMaxHeightCallback = null
        getCloneViewsCallback = null
        closePanelCallback = null
        getPanelLocCallback = null
        getIsLeftCallback = null
        getPanelLayoutTopCallback = null
        expandAnimEnd = null
    }

    override fun closePanel() {
        closePanelCallback?.invoke(false)
    }

    /**
     * The controller clears its data first, then the adapter is emptied and the icons are
     * refreshed. The fixed SyncData(100, 0) has a code other than 105, so changeCloudTips stores
     * it and completes any pending refresh at once.
     */
    override fun clearPriviVex() {
        PriviVexController.clearTransferData()
        val refList = ArrayList<MutableList<ViewData>>()
        fileListView.runSafely {
            fileAdapter.setAdapterData(refList)
        }
        refreshContentIcon()
        changeCloudTips(SyncData(100, 0))
    }

    /**
     * Ignored while editing. A null result or any code other than 105 is stored, the pending
     * timeout is cancelled, and the refresh completes now. Code 105 leaves syncData as it was and
     * only forces an unthrottled reload, and only while the main panel state is
     * EDGE_PANEL_SHOWING.
     */
    fun changeCloudTips(syncData: SyncData?) {
        DebugLog.d(TAG, "changeCloudTips isPanelEditStatus $isPanelEditStatus syncData ${this.syncData}")
        if (isPanelEditStatus) {
            return
        }
        if (syncData == null || syncData.syncCode != 105) {
            this.syncData = syncData
            removeCallbacks(refreshWaitRunnable)
            refreshWaitRunnable.run()
        }
        if (syncData?.syncCode == 105) {
            if (ViewDataHandlerImpl.mPanelMainView?.mState ==
                PanelMainView.State.EDGE_PANEL_SHOWING
            ) {
                toUpdateAllLabelData(ignoreLimitTime = true)
            }
        }
    }

    /**
     * isSortAfter selects the animated insert path when the comparison returns 1. ignoreLimitTime
     * skips the throttle: with the last query at 10000 ms and now at 12000 ms, the gap of 2000 is
     * under 3000, so the call returns. abs also rejects a clock that moved backward by less than
     * the interval.
     */
    fun toUpdateAllLabelData(isSortAfter: Boolean = false, ignoreLimitTime: Boolean = false) {
        if (!ignoreLimitTime && abs(lastQueryTime - System.currentTimeMillis()) < QUERY_INTERVAL) {
            DebugLog.d(TAG, "subscribeAllLabelData update too frequent")
            return
        }
        lastQueryTime = System.currentTimeMillis()
        PriviVexController.subscribeAllLabelData { dataList ->
            DebugLog.d(TAG, "subscribeAllLabelData size ${dataList.size}")
            // The comparison reads the adapter inside the subscribe callback, before the switch to
            // the main thread. A result of 0 means the file ids are unchanged, and no UI work is
            // done.
            val updateType = compareListSame(dataList, fileAdapter.getAllData())
            if (updateType == 0) {
                DebugLog.d(TAG, "subscribeAllLabelData update the same data")
                return@subscribeAllLabelData
            }
            runOnMainThread {
                // Result 1 with isSortAfter prepends the new groups with animation and scrolls to
                // the top. Every other case rebuilds the expand flags if needed and replaces the
                // data outright.
                if (isSortAfter && updateType == 1) {
                    addAnimIfNeed(dataList)
                    scrollListToTop()
                } else {
                    refreshExpandStatus(dataList)
                    fileListView.runSafely {
                        fileAdapter.setAdapterData(dataList)
                    }
                }
                // showCloudTips is true here, so on an empty list where cloud is supported the
                // empty page is left to handleRefreshComplete.
                refreshContentIcon(true)
                refreshRelatePosition()
                checkAndShowTips()
            }
        }
    }

    /**
     * Returns -1 when the new list is empty, so an empty result always replaces the data, and 1
     * when the current list is empty. It returns 0 when both id sets have the same size and the
     * new set contains all current ids. It returns 1 when the new set contains all current ids and
     * there are more groups. For example, {a,b} in 2 groups against {a,b,c} in 3 groups gives 1,
     * while {a,c} gives -1.
     */
    private fun compareListSame(
        targetDataList: List<List<ViewData>>,
        currentDataList: List<List<ViewData>>
    ): Int {
        if (targetDataList.isEmpty()) {
            return -1
        }
        if (currentDataList.isEmpty()) {
            return 1
        }

        val targetIdList = getListFileIdSet(targetDataList)
        val currentIdList = getListFileIdSet(currentDataList)
        if (targetIdList.containsAll(currentIdList)) {
            if (targetIdList.size == currentIdList.size) {
                // 数据一样
                return 0
            } else if (targetDataList.size > currentDataList.size) {
                // 新增了二级列表
                return 1
            }
        }
        return -1
    }

    /**
     * Collects the local file ids of TransferData rows. Rows of other types and null ids are
     * skipped, and duplicate ids collapse, so only the set of distinct ids is compared.
     */
    private fun getListFileIdSet(data: List<List<ViewData>>): HashSet<String> {
        val list = HashSet<String>()
        data.forEach { values ->
            values.forEach { item ->
                if (item is TransferData) {
                    item.fileInfo.localFileId?.let { fileId ->
                        list.add(fileId)
                    }
                }
            }
        }
        return list
    }

    /**
     * Finds the view holder at the adapter position of the group's first row. If it is a bound
     * group holder, it receives the group's size minus one; groups that are off screen have no
     * holder and are skipped.
     */
    private fun changGroupViewShow(
        index: Int,
        data: ArrayList<MutableList<ViewData>>
    ) {
        val elementPos = loadItemPosition(index, 0)
        val viewHolder = fileListView.findViewHolderForAdapterPosition(elementPos)
        if (viewHolder is PriviVexGroupViewHolder) {
            viewHolder.onGroupTotalCount.invoke(data[index].size - 1, true)
        }
    }

    override fun loadMultiDeleteCount(): Int {
        return selectTransferDataList.size
    }

    /**
     * Returns a new list holding the selected items, or an empty list when nothing is selected.
     */
    override fun loadMultiShareData(): ArrayList<ViewData> {
        val shareDataList = ArrayList<ViewData>()
        if (selectTransferDataList.size <= 0) {
            return shareDataList
        }
        for (data in selectTransferDataList) {
            shareDataList.add(data)
        }
        return shareDataList
    }

    /**
     * The controller deletes first, then the list is updated. In grouped mode the groups are
     * edited in place; otherwise the flat list loses the deleted rows and each remaining row is
     * wrapped in a one-item group. A header-only result is emptied, the data is applied without
     * animation, and edit mode is left with index -3.
     */
    override fun multiDeleteData(deleteList: ArrayList<ViewData>, dialogMessage: String?) {
        PriviVexController.deleteTransferData(deleteList)
        var newGroup = ArrayList<MutableList<ViewData>>()
        if (PriviVexController.isShowSecondList) {
            multiDeleteDataForSecondList(deleteList, newGroup)
        } else {
            val dataList = docDataList
            // Walking backward keeps the indices of rows not yet checked valid as rows are
            // removed.
            for (i in dataList.size - 1 downTo 0) {
                if (deleteList.contains(dataList[i])) {
                    dataList.removeAt(i)
                    fileAdapter.notifyItemRemoved(i, i, true, false)
                }
            }
            for (data in dataList) {
                newGroup.add(mutableListOf(data))
            }
        }
        // A list left with only the header group is emptied, so isPriviVexPanelEmpty and the empty
        // page agree.
        newGroup = checkAndClearCloudHeader(newGroup)
        fileListView.runSafely {
            fileAdapter.setAdapterData(newGroup, false)
        }
        refreshContentIcon()
        refreshRelatePosition()
        changeEditState(-3, false, true)
        refreshEditPanel()
    }

    /**
     * For each deleted item the groups are scanned from last to first. The first match is removed
     * through handleDeleteSecondData and that group's header count is refreshed, then both loops
     * stop. The mutated adapter data becomes the new group list.
     */
    private fun multiDeleteDataForSecondList(
        deleteList: ArrayList<ViewData>,
        newGroup: ArrayList<MutableList<ViewData>>
    ) {
        val adapterData = allAdapterData
        // One false flag per group, indexed like adapterData as it was before any removal.
        val groupDeleteList = ArrayList<Boolean>()
        for (i in adapterData.size - 1 downTo 0) {
            groupDeleteList.add(false)
        }
        for (deleteData in deleteList) {
            var isFind = false
            for (i in adapterData.size - 1 downTo 0) {
                for (j in adapterData[i].size - 1 downTo 0) {
                    if (adapterData[i][j] == deleteData) {
                        handleDeleteSecondData(i, j, adapterData, groupDeleteList)
                        isFind = true
                        break
                    }
                }
                if (isFind) {
                    changGroupViewShow(i, adapterData)
                    break
                }
            }
        }
        newGroup.addAll(adapterData)
    }

    /**
     * Removes the entry from both the full and the shown data, then works out its adapter
     * position. The rest depends on what remains: an empty group is removed whole; a group reduced
     * to a single bottom-line or bottom-empty row is removed and marked deleted; anything else
     * takes a child-level removal.
     */
    private fun handleDeleteSecondData(
        groupPos: Int,
        childPos: Int,
        data: ArrayList<MutableList<ViewData>>,
        groupDeleteList: ArrayList<Boolean>
    ) {
        removeData(groupPos, childPos, data)
        val pos = loadItemPosition(groupPos, childPos)
        if (data[groupPos].isEmpty()) {
            removeSingleItem(pos, groupPos, data, groupDeleteList)
            return
        }
        if (data[groupPos].size == 1 && (data[groupPos][0] is TransferGroupBottomLineData ||
                    data[groupPos][0] is TransferGroupBottomEmptyData)
        ) {
            removeGroupItem(pos, groupPos, data)
            groupDeleteList[groupPos] = true
        } else {
            removeGroupChildItem(pos, groupPos, data, groupDeleteList)
        }
    }

    /**
     * The item always leaves the full list. From the shown list it is removed when present;
     * otherwise, if the shown group has more than one entry, its first entry is dropped so that
     * both lists shrink together. The casts require the group lists to be ArrayList instances.
     */
    private fun removeData(groupPos: Int, childPos: Int, data: ArrayList<MutableList<ViewData>>) {
        val showData = showAdapterData
        val item = data[groupPos][childPos]
        (data[groupPos] as ArrayList<ViewData>).removeAt(childPos)
        if (showData[groupPos].contains(item)) {
            (showData[groupPos] as ArrayList<ViewData>).remove(item)
        } else if (showData[groupPos].size > 1) {
            (showData[groupPos] as ArrayList<ViewData>).removeAt(0)
        }
    }

    /**
     * The group's expand flag, data and shown data are removed at the same index, keeping the
     * three lists aligned. The last notify flag is false only when the group was already marked
     * deleted, and every row from pos to the group count is then rebound.
     */
    private fun removeSingleItem(
        pos: Int,
        groupPos: Int,
        data: ArrayList<MutableList<ViewData>>,
        groupDeleteList: ArrayList<Boolean>
    ) {
        DebugLog.d(TAG, "multiDeleteData removeSingleItem pos $pos groupPos $groupPos")
        val showData = showAdapterData
        groupExpandStatus.removeAt(groupPos)
        data.removeAt(groupPos)
        showData.removeAt(groupPos)
        val isGroupDeleted: Boolean = groupDeleteList[groupPos]
        if (isGroupDeleted) {
            fileAdapter.notifyItemRemoved(pos, groupPos, true, false)
        } else {
            fileAdapter.notifyItemRemoved(pos, groupPos, true, true)
        }
        fileAdapter.notifyItemRangeChanged(pos, fileAdapter.getGroupCount())
    }

    /**
     * Removes the group from the three parallel lists and reports removals at pos and at pos + 1,
     * then rebinds the following rows.
     */
    private fun removeGroupItem(pos: Int, groupPos: Int, data: ArrayList<MutableList<ViewData>>) {
        DebugLog.d(TAG, "multiDeleteData removeGroupItem pos $pos groupPos $groupPos")
        val showData = showAdapterData
        groupExpandStatus.removeAt(groupPos)
        data.removeAt(groupPos)
        showData.removeAt(groupPos)
        fileAdapter.notifyItemRemoved(pos, groupPos, true, true)
        fileAdapter.notifyItemRemoved(pos + 1, groupPos, false, false)
        fileAdapter.notifyItemRangeChanged(pos, fileAdapter.getGroupCount())
    }

    /**
     * If the group has 2 entries left after the removal, it is marked deleted and collapsed, its
     * second entry is dropped, and removals are reported at pos and pos + 1. For example, 3
     * entries becoming 2 takes this branch, while 4 becoming 3 only reports the row at pos and
     * rebinds the row at groupPos.
     */
    private fun removeGroupChildItem(
        pos: Int,
        groupPos: Int,
        data: ArrayList<MutableList<ViewData>>,
        groupDeleteList: ArrayList<Boolean>
    ) {
        DebugLog.d(TAG, "multiDeleteData removeGroupChildItem pos $pos groupPos $groupPos")
        val showData = showAdapterData
        val expandStatus = groupExpandStatus
        if (data[groupPos].size == 2) {
            groupDeleteList[groupPos] = true
            expandStatus[groupPos] = false
            fileAdapter.notifyItemRemoved(pos, groupPos, false, true)
            (data[groupPos] as ArrayList<ViewData>).removeAt(1)
            if (showData[groupPos].size > 1) {
                (showData[groupPos] as ArrayList<ViewData>).removeAt(0)
            }
            fileAdapter.notifyItemRemoved(pos + 1, groupPos, false, false)
        } else {
            fileAdapter.notifyItemRemoved(pos, groupPos, false, false)
            fileAdapter.notifyItemChanged(groupPos)
        }
        fileAdapter.notifyItemRangeChanged(pos, fileAdapter.getGroupCount())
    }

    /**
     * For each file in failList, the matching row is removed the same way a grouped delete is. If
     * only the header group remains, it is removed too, and the data is reapplied with true as the
     * flag before the icons and positions are refreshed.
     */
    private fun deleteFailList(failList: List<PriviVexFileInfo>) {
        DebugLog.d(TAG, "deleteFailList , size = ${failList.size}")
        val newGroup = ArrayList<MutableList<ViewData>>()
        val adapterData = allAdapterData
        val groupDeleteList = ArrayList<Boolean>()
        for (i in adapterData.size - 1 downTo 0) {
            groupDeleteList.add(false)
        }
        for (info in failList) {
            traverseSecondListForUpdateFailList(adapterData, info, groupDeleteList)
        }
        newGroup.addAll(adapterData)
        // If only the header group remains after the removals, it is dropped as well and the list
        // is shown empty.
        if (newGroup.size == 1 && newGroup[0][0] is TransferGroupHeaderData) {
            newGroup.removeAt(0)
            fileAdapter.notifyItemRemoved(0, 0, true, false)
        }
        fileListView.runSafely {
            fileAdapter.setAdapterData(newGroup, true)
        }
        refreshContentIcon()
        refreshRelatePosition()
    }

    /**
     * Scans groups from last to first and removes the first row whose localFileId matches, then
     * stops; at most one row is removed per call.
     */
    private fun traverseSecondListForUpdateFailList(
        data: ArrayList<MutableList<ViewData>>,
        info: PriviVexFileInfo,
        groupDeleteList: ArrayList<Boolean>
    ) {
        var isFind = false
        for (i in data.size - 1 downTo 0) {
            for (j in data[i].size - 1 downTo 0) {
                if (data[i][j] is TransferData) {
                    if ((data[i][j] as TransferData).fileInfo.localFileId == info.localFileId) {
                        handleDeleteSecondData(i, j, data, groupDeleteList)
                        isFind = true
                        break
                    }
                }
            }
            if (isFind) {
                return
            }
        }
    }

    /**
     * Each successful file replaces the info of its matching rows. groupPosition ends as the group
     * found for the last file that matched, since a miss returns the position passed in. Only that
     * group gets status 4 and a rebind: files in groups 2 and then 5 leave only group 5 updated.
     */
    private fun updateSuccessList(successList: List<PriviVexFileInfo>) {
        DebugLog.d(TAG, "updateSuccessList , size = ${successList.size}, $successList")
        val adapterData = allAdapterData
        val groupDataList = groupData
        var groupPosition = -1
        for (info in successList) {
            groupPosition =
                traverseSecondListForUpdateSuccessList(adapterData, info, groupDataList, groupPosition)
        }
        if (groupPosition != -1) {
            groupDataList[groupPosition].status = 4
            val pos = loadItemPosition(groupPosition, 0)
            DebugLog.d(TAG, "updateSuccessList groupPosition = $groupPosition , pos = $pos")
            fileAdapter.notifyItemChanged(pos)
        }
    }

    /**
     * Within the first group found from the end, the inner loop does not break, so every row with
     * that id is updated. A match at child 0 also updates the group's own fileInfo.
     */
    private fun traverseSecondListForUpdateSuccessList(
        data: ArrayList<MutableList<ViewData>>,
        info: PriviVexFileInfo,
        groupDataList: ArrayList<PriviVexGroupData>,
        groupPosition: Int
    ): Int {
        var position = groupPosition
        var isFind = false
        for (i in data.size - 1 downTo 0) {
            for (j in data[i].size - 1 downTo 0) {
                if (data[i][j] is TransferData) {
                    if ((data[i][j] as TransferData).fileInfo.localFileId == info.localFileId) {
                        (data[i][j] as TransferData).fileInfo = info
                        if (j == 0) {
                            groupDataList[i].fileInfo = info
                        }
                        isFind = true
                    }
                }
            }
            if (isFind) {
                position = i
                break
            }
        }
        return position
    }

    /**
     * While a group animation is running, in-place edits are skipped and a full unthrottled reload
     * is forced instead. Otherwise successes are applied before failures, so the failure removals
     * see the updated infos.
     */
    fun updateListForSaveResult(
        successList: List<PriviVexFileInfo>,
        failList: List<PriviVexFileInfo>
    ) {
        if (PriviVexGroupAnimationUtils.groupPositionAnimating != -1) {
            DebugLog.d(TAG, "updateListForSaveResult : toUpdateAllLabelData for groupPositionAnimating")
            toUpdateAllLabelData(ignoreLimitTime = true)
            return
        }
        if (successList.isNotEmpty()) {
            updateSuccessList(successList)
        }
        if (failList.isNotEmpty()) {
            deleteFailList(failList)
        }
        refreshOtherShow()
    }

    /**
     * The selection is copied and then cleared before deleting, and the listener is told size 0,
     * which resets the select-all box to state 0.
     */
    override fun doMultiDeleteOperation(dialogMessage: String?, delCloud: String?) {
        val deleteDataList = ArrayList<ViewData>()
        selectTransferDataList.forEach {
            deleteDataList.add(it)
        }
        selectTransferDataList.clear()
        onMultiItemSelected.invoke(selectTransferDataList.size)
        multiDeleteData(deleteDataList, null)
    }

    /**
     * Ignored during a group animation, or when the clicked view has no item check box. position
     * indexes the adapter's group data. A hidden check box means normal mode, and the item opens;
     * otherwise the box toggles and the selection is reported with whether its new state is 2.
     */
    fun onItemClick(view: View, position: Int) {
        if (PriviVexGroupAnimationUtils.groupPositionAnimating != -1) {
            DebugLog.d(TAG, "isGroupAnimating return")
            return
        }
        val currentCheckBox = view.findViewById<COUICheckBox>(ViewIds.item_check_box) ?: return
        val dockData = fileAdapter.getGroupData()[position].groupChild

        DebugLog.d(TAG, "onClick ${currentCheckBox.visibility} ${dockData.name}")
        if (currentCheckBox.visibility == View.GONE) {
            openItem(dockData)
        } else {
            currentCheckBox.toggle()
            handleGroupChildSelect(position, currentCheckBox.state == 2)
        }
    }

    /**
     * The select-all box margin is adjusted only when entering edit mode.
     */
    fun onEditMenuClick(index: Int, menuState: Boolean) {
        DebugLog.d(TAG, "editState == $menuState")
        changeEditState(index, menuState, true)
        if (menuState) {
            PixelDpUtil.setMarginStart(
                allSelectBox,
                ResourceUtil.getDimensionInt(R.dimen.recent_file_edit_panel_all_select_checkbox_margin)
            )
        }
    }

    /**
     * When cloud is not supported, pull-to-refresh is turned off instead, so no refresh can wait
     * on a sync that never starts.
     */
    fun startCloudSync() {
        if (CloudSyncSwitchHelper.checkIsSupportCloud()) {
            DebugLog.d(TAG, "startCloudSync")
            runInBackground(runnable = StartCloudSyncAction())
        } else {
            DebugLog.d(TAG, "cloud sync disable.")
            bounceLayout.setRefreshEnable(false)
        }
    }

    fun dismissCloudTipDialog(isShowing: Boolean) {
        cloudTipsHeader?.dismissCloudTipDialog(isShowing)
    }

    /**
     * Requires fileAdapter to exist already, because the header is installed into it. The header's
     * close request is passed on to the panel's own close callback.
     */
    private fun initCloud() {
        cloudTipsHeader = CloudTipsViewHeader(context, bounceLayout)
        cloudTipsHeader?.closePanelCallback = { closeAnim ->
            closePanelCallback?.invoke(closeAnim)
        }
        fileAdapter.setHeader(cloudTipsHeader)
        cloudTipsHeader?.initHeaderHeight()
    }

    /**
     * Only UI_MODE_NIGHT_NO picks the light animation; night mode and an undefined night setting
     * both use the dark one.
     */
    private fun initEmptyPage(emptyPage: EmptyPage) {
        val mode =
            App.sContext.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        if (mode == Configuration.UI_MODE_NIGHT_NO) {
            emptyPage.setAnimation("empty_file_light.json")
        } else {
            emptyPage.setAnimation("empty_file_dark.json")
        }
        emptyPage.setMessage(
            ResourceUtil.getStringRes(StringIds.file_bag_no_content_label),
            ResourceUtil.getStringRes(StringIds.tips_for_file_dock_empty)
        )
    }

    private fun showEmptyPage() {
        emptyPage.visibility = View.VISIBLE
        emptyPage.startAnimation()
    }

    private fun hideEmptyPage() {
        emptyPage.stopAnimation()
        emptyPage.visibility = View.INVISIBLE
    }

    /**
     * Posted so it runs after pending list work. On an empty list the menu is hidden and the empty
     * page is shown, with a bottom margin equal to the menu height, unless cloud is supported and
     * showCloudTips is set. The edit icon is disabled only when the list is empty and cloud is
     * off.
     */
    internal fun refreshContentIcon(showCloudTips: Boolean = false) {
        fileListView.post {
            val menuLayout: View = panelView.findViewById<ConstraintLayout>(ViewIds.menu_panel)!!
            val isPanelEmpty = isPriviVexPanelEmpty()
            val isCloudOff = CloudSyncSwitchHelper.isCloudOff()
            if (isPanelEmpty) {
                if (!CloudSyncSwitchHelper.checkIsSupportCloud() || !showCloudTips ||
                    !CloudSyncSwitchHelper.checkIsSupportCloud()
                ) {
                    showEmptyPage()
                    val params = emptyPage.layoutParams as ViewGroup.MarginLayoutParams
                    params.bottomMargin =
                        ResourceUtil.getDimensionInt(R.dimen.recent_file_menu_panel_height)
                    emptyPage.layoutParams = params
                }
                menuLayout.visibility = View.GONE
            } else {
                hideEmptyPage()
                menuLayout.visibility = View.VISIBLE
            }
            if (isPanelEmpty && isCloudOff) {
                refreshEditIconEnable(false)
            } else {
                refreshEditIconEnable(true)
            }
        }
    }

    private fun refreshEditIconEnable(enable: Boolean) {
        if (enable) {
            editIcon.setImageResource(DrawableIds.ic_edit_menu)
        } else {
            editIcon.setImageResource(DrawableIds.ic_edit_menu_grey)
        }
        editIcon.isEnabled = enable
    }

    /**
     * A shown list holding nothing but the header group counts as empty, as does a list with no
     * groups.
     */
    private fun isPriviVexPanelEmpty(): Boolean {
        val showData = fileAdapter.getShowData()
        if (showData.size == 1 && showData[0][0] is TransferGroupHeaderData) {
            return true
        }
        return fileAdapter.getShowData().size == 0
    }

    fun releaseCloudTipDialog() {
        cloudTipsHeader?.releaseCloudTipDialog()
    }

    fun hideCloudTips() {
        cloudTipsHeader?.hideTipsModel()
    }

    /**
     * checkAndClearCloudHeader clears a header-only list in place, here the list returned by
     * getAllData.
     */
    fun isEmptyPageShowing(): Boolean {
        val adapterData = checkAndClearCloudHeader(allAdapterData)
        return emptyPage.visibility == View.VISIBLE || adapterData.isEmpty()
    }

    /**
     * Clears in place and returns the same list, so callers and the original reference see the
     * change.
     */
    private fun checkAndClearCloudHeader(list: ArrayList<MutableList<ViewData>>): ArrayList<MutableList<ViewData>> {
        if (list.size == 1 && list[0][0] is TransferGroupHeaderData) {
            list.clear()
        }
        return list
    }

    /**
     * Does nothing without a stored result. The header receives the result, and its callback may
     * show the empty page anchored below the tips with no bottom margin, if the list is empty and
     * the page is not yet visible. A completed sync, code 106 or a storage error then triggers a
     * reload while the panel state is EDGE_PANEL_SHOWING.
     */
    private fun handleRefreshComplete() {
        syncData?.let {
            cloudTipsHeader?.updateTipStatus(it) { tipsHeight ->
                if (isEmptyPageShowing()) {
                    // Not re-shown when already visible, so a page placed by refreshContentIcon
                    // keeps its margin.
                    if (emptyPage.visibility != View.VISIBLE && CloudSyncSwitchHelper.checkIsSupportCloud()) {
                        emptyPage.setAnchorDistance(tipsHeight)
                        showEmptyPage()
                        val params = emptyPage.layoutParams as ViewGroup.MarginLayoutParams
                        params.bottomMargin = 0
                        emptyPage.layoutParams = params
                    }
                }
            }
            if (SyncData.isCloudCompleted(it) ||
                it.syncCode == 106 ||
                SyncData.isStorageError(it)
            ) {
                DebugLog.d(TAG, "toUpdateAllLabelData for changeCloudTips")
                val state = ViewDataHandlerImpl.mPanelMainView?.mState
                if (state == PanelMainView.State.EDGE_PANEL_SHOWING) {
                    toUpdateAllLabelData(true, true)
                }
            }
        }
        syncData = null
    }

    /**
     * Only entering edit mode finishes a refresh that is already running.
     */
    private fun enterEditRefreshCompleted(editState: Boolean) {
        if ((editState) && bounceLayout.isRefreshing) {
            bounceLayout.setRefreshCompleted()
        }
    }

    /**
     * Hides the header above the list and sets the drag limits. With a header height of 60 px and
     * a head padding of 20 px, the half padding is 10, the refresh root's top margin is -70, the
     * list scrolls by -50, and the trigger threshold is 80.
     */
    private fun initRecycleHeadRefreshView() {
        fileListView.isNestedScrollingEnabled = true
        headerViewHeight =
            resources.getDimensionPixelSize(R.dimen.transfer_dock_refresh_item_height)
        headerViewPaddingTop =
            resources.getDimensionPixelSize(R.dimen.pull_refresh_head_top_padding) / 2
        listMaxTop = resources.getDimensionPixelOffset(R.dimen.pull_refresh_down_fragment_max_drag_distance)
        defaultHeader = DefaultHeader(context)

        bounceLayout.apply {
            setBounceHandler(BounceHandler(), getChildAt(0))
            setHeaderView(defaultHeader!!, mPullDownRefreshRoot)
            // Reports an empty ChildPositionData for every touch position.
            setEventForwardingHelper(object : BounceLayout.EventForwardingHelper {
                override fun findTopEventForwardingChild(
                    x: Int,
                    y: Int,
                    touchedChild: View
                ): BounceLayout.ChildPositionData {
                    return BounceLayout.ChildPositionData()
                }
            })
            setBounceCallBack(
                object : BounceCallBack {
                    // Any pending collapse is replaced, so only the last completion within 300 ms
                    // runs handleRefreshComplete.
                    override fun refreshCompleted() {
                        removeCallbacks(refreshCollapseRunnable)
                        postDelayed(
                            refreshCollapseRunnable,
                            REFRESH_COLLAPSE_DURATION
                        )
                    }

                    // Starts the sync and arms the 4 s timeout. A sync result that arrives through
                    // changeCloudTips cancels the timeout and completes the refresh early.
                    override fun startRefresh() {
                        DebugLog.d(TAG, "start refresh")
                        startCloudSync()
                        removeCallbacks(refreshWaitRunnable)
                        postDelayed(refreshWaitRunnable, REFRESH_WAIT_TIME)
                    }
                }
            )
        }
        val pullDownLayoutParam = mPullDownRefreshRoot.layoutParams as FrameLayout.LayoutParams
        pullDownLayoutParam.topMargin = -(headerViewHeight + headerViewPaddingTop)
        fileListView.smoothScrollBy(0, -(headerViewHeight - headerViewPaddingTop))

        bounceLayout.setMDragDistanceThreshold(headerViewHeight + headerViewPaddingTop * 2)
        bounceLayout.setMMaxDragDistance(listMaxTop)
    }

    /**
     * All adapter callbacks are set before the adapter is attached. The refresh header is set up
     * only after the list has its adapter, and pull-to-refresh starts enabled only where cloud is
     * supported.
     */
    private fun initRecycleView() {
        fileListView.setHasFixedSize(true)
        val layoutManager: SecondaryLinearLayoutManager =
            SecondaryLinearLayoutManager(context)
        fileListView.layoutManager = layoutManager
        fileAdapter = PriviVexAdapter()
        fileAdapter.onItemLongClick = { view, position, touchPoint ->
            handleItemLongClick(position, view, touchPoint)
        }

        fileAdapter.onMultiItemLongClick = { view, position, touchPoint ->
            handleMultiItemLongClick(position, view, touchPoint)
        }

        fileAdapter.onItemSelected = { positionGroup, isSelect ->
            handleItemSelect(positionGroup, isSelect)
        }

        fileAdapter.onGroupSelected = { positionGroup, isSelect ->
            handleGroupSelect(positionGroup, isSelect)
        }

        fileAdapter.closePanelCallback = { closePanel ->
            closePanelCallback?.invoke(closePanel)
        }

        // 折叠或者展开每一行
        fileAdapter.onExpandOrCollapseGroupCallBack = { isExpand, position ->
            if (isExpand) {
                // Expanding or collapsing is left to the list view, then refreshRelatePosition
                // runs so row positions match the new layout.
                fileListView.expandGroup(position)
            } else {
                fileListView.collapseGroup(position)
            }
            refreshRelatePosition()
        }

        fileAdapter.onUpdateListDataCallBack = {
            refreshRelatePosition()
        }

        fileAdapter.onGroupChildSingClick = { child, position ->
            onItemClick(child, position)
        }

        // Every group click is reported as handled, so expanding goes only through the adapter
        // callback above.
        fileListView.setOnGroupClickListener { _, _, _, _ ->
            true
        }
        fileListView.adapter = fileAdapter

        initRecycleHeadRefreshView()
        setWhetherToSupportRefresh()
    }


    /**
     * false always disables refresh; true enables it only where cloud sync is supported.
     */
    private fun setWhetherToSupportRefresh(status: Boolean = true) {
        var real = status
        if (real) {
            real = CloudSyncSwitchHelper.checkIsSupportCloud()
        }
        bounceLayout.setRefreshEnable(real)
    }


    private fun initPopupWindow() {
        expandAnimEnd = {
        }

        // The Edit entry is offered only when the list has content, and the sync entry only when
        // cloud is not off; with neither, no popup opens. Entries are told apart by title, and any
        // entry other than the sync one enters edit mode.
        editIcon.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick() {
                val itemList = ArrayList<ListItem>()
                if (!isPriviVexPanelEmpty()) {
                    itemList.add(
                        ListItem(
                            null,
                            ResourceUtil.getStringRes(StringIds.coloros_ep_edit_button_edit),
                            true
                        )
                    )
                }

                val isCloudOff = CloudSyncSwitchHelper.isCloudOff()
                val cloudTip = ResourceUtil.getStringRes(StringIds.transfer_dock_cloud_sync_dialog_title)
                if (!isCloudOff) {
                    itemList.add(ListItem(null, cloudTip, true))
                }

                if (itemList.isNotEmpty()) {
                    showPopupWindow(itemList, editIcon) { item ->
                        if (item.title != cloudTip) {
                            onEditMenuClick(true)
                        }
                    }
                }
            }
        })
    }

    /**
     * Back and clear are ignored while the panel animates. Delete and share are looked up as
     * nullable, and each gets a listener only if it exists in the layout.
     */
    private fun initBtn() {
        val transferBackBtn = panelView.findViewById<ImageButton>(ViewIds.transfer_back)!!
        transferBackBtn.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick() {
                DebugLog.d("SingleClickListener", "isHeightAnimating $isPanelAnimating")
                if (isPanelAnimating) {
                    return
                }
                exit()
            }
        })
        val clearBtn = panelView.findViewById<COUIButton>(ViewIds.clear_btn)!!
        clearBtn.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick() {
                DebugLog.d("SingleClickListener", "isHeightAnimating $isPanelAnimating")
                if (isPanelAnimating) {
                    return
                }
                showClearPriviVexDialog()
            }
        })
        val deleteBtn = panelView.findViewById<ImageButton?>(ViewIds.recent_file_delete)
        deleteBtn?.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick() {
                showMultiDeleteDialog()
            }
        })
        val shareBtn = panelView.findViewById<ImageButton?>(ViewIds.recent_file_share)
        shareBtn?.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick() {
                showMultiShareDialog()
            }
        })
    }

    /**
     * Leaves multi-select, clears the group-animation marker and ends the panel-animation state,
     * so the next open starts unblocked.
     */
    fun onPanelClose() {
        DebugLog.d(TAG, "onPanelClose")
        runInBackground {
        }
        exitMultiSelectState()
        removeGroupAnimation()
        isPanelAnimating = false
    }

    private fun removeGroupAnimation() {
        // -1 is the idle value that onItemClick and updateListForSaveResult test for.
        PriviVexGroupAnimationUtils.groupPositionAnimating = -1
    }

    private fun initMultiSelectPanel() {
        multiSelectCancel.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick() {
                if (!isPanelAnimating && !isAnimating) {
                    // -3 is the same index that multiDeleteData uses when it leaves edit mode.
                    onEditMenuClick(-3, false)
                } else {
                    DebugLog.d(
                        "SingleClickListener",
                        "multiSelectCancel.setOnClickListener isHeightAnimating $isPanelAnimating isAnimating $isAnimating"
                    )
                }
            }
        })

        allSelectBox.setOnTouchListener { _, _ ->

            if (isPanelAnimating || isAnimating) {
                // Consuming the touch while animating stops the box from reaching its click
                // listener.
                DebugLog.d(
                    TAG,
                    "allSelectBox.setOnTouchListener isHeightAnimating $isPanelAnimating isAnimating $isAnimating"
                )
                return@setOnTouchListener true
            }
            return@setOnTouchListener false
        }

        // Acts on the state read at click time: 0 reports size 0 and calls selectAllItems(false),
        // while 2 reports -1 and calls selectAllItems(true). Other states do nothing.
        allSelectBox.setOnClickListener {
            val currentState = allSelectBox.state
            DebugLog.d(TAG, "allSelectBox onClick state $currentState")
            if (currentState == 0) {
                changeAllCheckBoxState(0)
                selectAllItems(false)
            }
            if (currentState == 2) {
                changeAllCheckBoxState(-1)
                selectAllItems(true)
            }
        }
    }

    private fun changeAllCheckBoxState(listSize: Int) {
        DebugLog.d(TAG, "onMultiItemSelected size $listSize")
        if (listSize <= -1) {
            allSelectBox.setState(2)
        } else {
            allSelectBox.setState(0)
        }
    }

    /**
     * Restores the normal title and menu layout with full alpha, hides the edit and select-all
     * panels, and resets the box to state 0 before resetting edit state and view alphas.
     */
    private fun exitMultiSelectState() {
        DebugLog.d(TAG, "exitMultiSelectState")
        allSelectPanel.visibility = View.INVISIBLE
        titlePanel.visibility = View.VISIBLE
        titlePanel.alpha = 1f
        menuPanel.alpha = 1f
        menuPanel.visibility = View.VISIBLE
        editPanel.visibility = View.GONE
        allSelectBox.setState(0)
        resetEditStateIfNeed()
        resetViewAlpha()
    }

    private fun initPanelTitle() {
        // Uses the first locale's country code: CN, TW, HK, US and GB get the big title size, and
        // any other code, the empty one included, gets the small size.
        val locale = App.sContext.resources.configuration.locales.get(0)
        val country = locale.country
        DebugLog.d(TAG, "initPanelTitle country $country")
        val isCnTwHk = (country.equals("CN") || country.equals("TW") || country.equals("HK"))
        val isEnUk = (country.equals("US") || country.equals("GB"))
        if (isCnTwHk || isEnUk) {
            priviVexTitle.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                App.sContext.resources.getDimension(R.dimen.recent_file_title_size_big)
            )
        } else {
            priviVexTitle.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                App.sContext.resources.getDimension(R.dimen.recent_file_title_size_small)
            )
        }
    }

    /**
     * Stores the animation callback for exit, starts the expand animation, loads data past the
     * throttle, and then starts a sync.
     */
    fun enter(
        originX: Boolean = true,
        expansionAnimCallback: ((Boolean, Float) -> Unit)? = null
    ) {
        this.expansionAnimCallback = expansionAnimCallback
        expandPanelAnimator(this, originX, expansionAnimCallback)
        loadData()
        startCloudSync()
    }

    private fun loadData() {
        DebugLog.d(TAG, "toUpdateAllLabelData for enter and loadData")
        toUpdateAllLabelData(ignoreLimitTime = true)
    }

    fun exit() {
        if (!isExiting) {
            isExiting = true
            removeGroupAnimation()
            collapsePanelAnimator(this, expansionAnimCallback)
        }
    }

    /**
     * 提示次数为 0 时，在第一个条目上显示长按提示
     */
    internal fun checkAndShowTips() {
        // Runs after a 500 ms delay and stops if the panel is exiting or editing, has no shown
        // groups, or a tooltip is already visible. It anchors the tip on the first bound group or
        // single-item holder among positions 0 to the group count; failures are logged.
        val tipItem = TipsStore.getTipsShownCount(TIPS_KEY_DRAG)
        if (tipItem == 0) {
            fileListView.postDelayed({
                if (isExiting || isPanelEditStatus) {
                    return@postDelayed
                }
                if (fileAdapter.getShowData().size > 0) {
                    val tempWindow = TipsUtil.getCurrentTooltip()
                    if (tempWindow?.isShowing == true) {
                        return@postDelayed
                    }
                    for (i in 0 until fileAdapter.getShowData().size) {
                        val tempHolder =
                            fileListView.findViewHolderForAdapterPosition(i)
                        if (tempHolder is PriviVexGroupViewHolder || tempHolder is PriviVexSingleItemViewHolder) {
                            val firstView: View = tempHolder.itemView
                            DebugLog.d(TAG, "tryShowTips first view index $i")
                            val tips = ResourceUtil.getStringRes(StringIds.file_bag_long_click_to_send)
                            val isRtl = layoutDirection == View.LAYOUT_DIRECTION_RTL
                            // The direction value depends only on layout direction: 16 for
                            // left-to-right, 8 for right-to-left.
                            val direction = if (!isRtl) {
                                16
                            } else {
                                8
                            }
                            try {
                                TipsUtil.showToolTips(
                                    targetView = firstView,
                                    popDirection = direction,
                                    tipsContent = tips,
                                    isTopPage = false,
                                    actionCallback = null
                                )
                            } catch (e: Exception) {
                                DebugLog.e(TAG, "show ", e)
                            }
                            return@postDelayed
                        }
                    }
                }
            }, CHECK_TIP_DELAY)
        }
    }

    fun resetTitleMargin() {
        val priviVexTitlePanel: View = panelView.findViewById<View>(ViewIds.transfer_title_panel)!!
        // Only the top margin differs between orientations; each comes from its own dimension
        // resource.
        if (ResourceUtil.isPortrait()) {
            // Portrait
            val topMargin: Int = ResourceUtil.getDimensionInt(R.dimen.recent_file_title_margin_top_portrait)
            val lp: ConstraintLayout.LayoutParams =
                priviVexTitlePanel.layoutParams as ConstraintLayout.LayoutParams
            lp.topMargin = topMargin
            priviVexTitlePanel.layoutParams = lp
        } else {
            // Landscape
            val topMargin: Int = ResourceUtil.getDimensionInt(R.dimen.recent_file_title_margin_top_landscape)
            val lp: ConstraintLayout.LayoutParams =
                priviVexTitlePanel.layoutParams as ConstraintLayout.LayoutParams
            lp.topMargin = topMargin
            priviVexTitlePanel.layoutParams = lp
        }
    }

    /**
     * Tracks whether a pointer is down on the panel, then hands every event to TouchHandler's
     * default dispatchTouchEvent.
     */
    inner class PriviVexTouchHandler : TouchHandler {
        override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    isTouched = true
                }

                MotionEvent.ACTION_UP -> {
                    isTouched = false
                }

                MotionEvent.ACTION_CANCEL -> {
                    isTouched = false
                }
            }
            return super.dispatchTouchEvent(ev)
        }
    }
}
