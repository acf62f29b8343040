/*
 * Hosts the all-apps side panel: the layout is inflated asynchronously into this ViewGroup, then
 * the title, search and app list are wired to a shared SearchHelper. Until inflation finishes,
 * panelView is null and measuring or laying out only sizes this view. The adapter, click handlers
 * and expand/collapse logic all read and rebuild searchHelper.currentDataList, so list changes
 * must go through SearchHelper before the adapter is notified. Touches are swallowed while the
 * view is mostly transparent, which keeps taps from landing during fade animations.
 */
package com.oplus.smartsidebar.panelview.calvovo.allpanel

import com.coloros.smartsidebar.R

import app.res.ViewIds
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.coloros.calvovo.controllers.SplitScreenController
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.StatisticsHelper
import com.oplus.smartsidebar.panelview.calvovo.custom.CalvoVoItemAnimator
import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl
import com.oplus.smartsidebar.panelview.calvovo.editpanel.EditLinearLayoutManager
import com.oplus.smartsidebar.panelview.calvovo.utils.SearchHelper
import com.oplus.smartsidebar.panelview.filebag.view.operation.DragAndDropAnimation
import com.oplus.view.inputmethod.OplusInputMethodManager

import androidx.asynclayoutinflater.view.AsyncLayoutInflater as ViewInflater

import widget.RippleHelper

class AllAppPanelView : ViewGroup, DragAndDropAnimation {

    private var panelView: View? = null
    private var titleLayout: RelativeLayout? = null
    private var isLeft: Boolean = false
    /**
     * Shared with the adapter callbacks and search setup; its currentDataList is the single source
     * for item positions.
     */
    val searchHelper = SearchHelper(false)

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // The callback runs later on the main thread, so every use of panelView or its children
        // must tolerate null until then; initPanelView runs only after the view is attached here.
        ViewInflater(context).inflate(R.layout.layout_all_app, this) { view, _, _ ->
            panelView = view
            addView(view)
            initPanelView(view)
        }
    }

    fun cancelSearchEditing(notifyStateChange: Boolean = false) {
        DebugLog.d(TAG, "cancelSearchEditing")
        searchHelper.searchView?.j0(0)
        // The listener is told only when the caller asks for it and search is actually active, so
        // calling this outside search does not fire a spurious state change.
        if (notifyStateChange && searchHelper.searchState) {
            searchHelper.onStateChangeListener.onStateChange(1, 0)
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // With alpha below 0.9, e.g. 0.85 mid-fade, every event is consumed and no child sees it;
        // exactly 0.9 is let through because the check is strictly less-than.
        if (isAllAppClickDisable()) {
            // The message is logged only for ACTION_DOWN so one blocked gesture produces one log
            // line, not one per move event.
            ev?.takeIf { it.action == MotionEvent.ACTION_DOWN }?.let {
                DebugLog.d(TAG, "dispatchTouchEvent return for alpha is small than $ENTRY_CLICK_ENABLE_ALPHA")
            }
            return true
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // The single child fills the exact size given in onMeasure and is pinned to the top-left
        // corner.
        panelView?.let {
            it.layout(0, 0, it.measuredWidth, it.measuredHeight)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The given sizes are used whatever the spec mode, so this view always claims the full
        // size its parent offers.
        val width: Int = MeasureSpec.getSize(widthMeasureSpec)
        val height: Int = MeasureSpec.getSize(heightMeasureSpec)
        panelView?.let {
            it.measure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
            )
        }
        setMeasuredDimension(width, height)
    }

    /**
     * Forwards to the default animation in DragAndDropAnimation unchanged.
     */
    override fun performDismissTransAnim(
        allAppView: View?,
        isLeftPanel: Boolean,
        parentHeight: Float,
        onEnd: (() -> Unit)?
    ) {
        super.performDismissTransAnim(allAppView, isLeftPanel, parentHeight, onEnd)
    }

    override fun performFeedBackAnim(
        appIcon: View?,
        panel: View?,
        onStart: Boolean
    ) {
        super.performFeedBackAnim(appIcon, panel, onStart)
    }

    fun resetCloseTitleRipple() {
        // Looked up from this view, so it returns null before async inflation completes.
        val closeTitle = findViewById<TextView>(ViewIds.close)
        RippleHelper.resetRipple(closeTitle)
    }

    fun showAllPanel(isLeft: Boolean) {
        this.isLeft = isLeft
    }

    override fun simpleTranslatePanel(
        allAppView: View?,
        startTranslation: Float,
        endTranslation: Float,
        isLeftPanel: Boolean,
        duration: Long,
        dragItemImage: View?,
        onStartView: View?,
        isSwipe: Boolean,
        onUpdate: ((Float) -> Unit)?,
        onEnd: (() -> Unit)?
    ) {
        super.simpleTranslatePanel(
            allAppView,
            startTranslation,
            endTranslation,
            isLeftPanel,
            duration,
            dragItemImage,
            onStartView,
            isSwipe,
            onUpdate,
            onEnd
        )
    }

    private fun getAllAppAdapter(): AllAppRecyclerAdapter {
        return AllAppRecyclerAdapter(searchHelper.currentDataList).apply {
            // The item is read from currentDataList at click time, not from the list the adapter
            // was created with, so it follows rebuilt search or expand results; non-app rows are
            // ignored.
            onItemClick = onItemClick@{ position ->
                val item = searchHelper.currentDataList[position] as? AppLabelData ?: return@onItemClick

                searchHelper.appDataHandler.onAppItemClicked(item, false)
                ViewDataHandlerImpl.mPanelMainView?.mPanel?.dismissAllPanel()
            }
            onItemLongClick = onItemLongClick@{ holder: RecyclerView.ViewHolder ->
                DebugLog.d(TAG, "onItemLongClick adapter")
                val adapterPosition = holder.adapterPosition
                // Returning false for a non-app row leaves the long press unconsumed.
                val item = searchHelper.currentDataList[adapterPosition] as? AppLabelData
                    ?: return@onItemLongClick false
                SplitScreenController.splitScreenPrepare(item, holder.itemView) {
                    ViewDataHandlerImpl.mPanelMainView?.mPanel?.startSplitScreen(holder.itemView, item)
                }
                true
            }
            onExpandClick = {
                DebugLog.d(TAG, "onExpandClick adapter")
                val oldSize = searchHelper.currentDataList.size
                searchHelper.buildExpandList()
                val newSize = searchHelper.currentDataList.size
                searchHelper.appListView?.adapter?.let {
                    // Rows before index 8 are not refreshed. Example: expanding from 10 to 20
                    // items refreshes rows 8–9 (count 2) and inserts 10 new rows starting at 10;
                    // if oldSize is 8 or less the changed count is clamped to 0.
                    it.notifyItemRangeChanged(8, (minOf(oldSize, newSize) - 8).coerceAtLeast(0))
                    if (newSize > oldSize) it.notifyItemRangeInserted(oldSize, newSize - oldSize)
                }
            }
            onCollapseClick = {
                DebugLog.d(TAG, "onExpandClick adapter")
                val oldSize = searchHelper.currentDataList.size
                searchHelper.buildCollapseList()
                val newSize = searchHelper.currentDataList.size
                searchHelper.appListView?.adapter?.let {
                    it.notifyItemRangeChanged(8, (minOf(oldSize, newSize) - 8).coerceAtLeast(0))
                    // Collapsing from 20 to 10 refreshes rows 8–9 and removes the 10 rows from
                    // index 10; nothing is removed if the list did not shrink.
                    if (oldSize > newSize) it.notifyItemRangeRemoved(newSize, oldSize - newSize)
                }
            }
        }
    }

    private fun initPanelView(view: View) {
        searchHelper.initLoadingView(view)
        view.setOnClickListener {
            // A tap on the panel background only hides the keyboard while searching.
            if (searchHelper.searchState) {
                OplusInputMethodManager.hideSoftInput(context)
            }
        }

        // Must run before initSearch, which passes titleLayout to the search setup; reversed, it
        // would receive null.
        initTitleView()
        initSearch()
        // The list setup is deferred to a later message on the view's queue instead of running
        // inside the inflation callback.
        post {
            initRecyclerView(searchHelper.appListView)
            searchHelper.showLoadingViewIfNeed()
        }
    }

    private fun initRecyclerView(allAppRecyclerView: RecyclerView?) {
        allAppRecyclerView?.apply {
            setHasFixedSize(true)
            isScrollbarFadingEnabled = true
            isNestedScrollingEnabled = true
            // Keeps up to 50 off-screen item views ready for reuse without rebinding.
            setItemViewCacheSize(CACHESIZE)
            // remove from the end so the remaining indices stay valid
            for (index in itemDecorationCount - 1 downTo 0) {
                removeItemDecorationAt(index)
            }
            itemAnimator = CalvoVoItemAnimator()
            layoutManager = EditLinearLayoutManager(context, 4)
            // A new adapter is built on every call, replacing any previous one along with its
            // callbacks.
            adapter = getAllAppAdapter()
            ViewCompat.setNestedScrollingEnabled(this, true)
        }
    }

    private fun initSearch() {
        // Entering search starts the enter animation and records a statistics event; leaving only
        // starts the exit animation.
        searchHelper.stateChangeCallback = { entering: Boolean ->
            if (entering) {
                StatisticsHelper.onOverlayEventSearch("allApp")
                searchHelper.enterSearchAnimatorSet.start()
            } else {
                searchHelper.exitSearchAnimatorSet.start()
            }
        }

        searchHelper.initSearchView(this, titleLayout)
        searchHelper.searchView?.setExtraActivateMarginTop(
            context.resources.getDimensionPixelOffset(R.dimen.toolbar_margin_top)
        )
    }

    private fun initTitleView() {
        titleLayout = panelView?.findViewById(ViewIds.title_layout)
        val closeTitle: TextView? = findViewById(ViewIds.close)
        RippleHelper.resetRipple(closeTitle)
        closeTitle?.setOnClickListener {
            ViewDataHandlerImpl.mPanelMainView?.mPanel?.dismissAllPanel(true)
            // Clearing the background after dismissing drops the pressed ripple;
            // resetCloseTitleRipple can restore it.
            closeTitle.background = null
        }
    }

    private fun isAllAppClickDisable() = alpha < ENTRY_CLICK_ENABLE_ALPHA

    companion object {
        private const val TAG = "AllAppPanelView"
        private const val CACHESIZE = 50

        /**
         * Alpha threshold below which the panel ignores all touches.
         */
        private const val ENTRY_CLICK_ENABLE_ALPHA = 0.9f
    }
}
