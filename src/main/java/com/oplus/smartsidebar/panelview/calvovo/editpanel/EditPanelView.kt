/*
 * Hosts the sidebar's edit panel: it inflates one of two layouts asynchronously, then wires the
 * search box, the app list, the title bar's setting button and the done button around the inflated
 * child. Callers set panelWidth and panelHeight, and they report where the user panel sits through
 * setUpEditZonePosition. onMeasure reuses that stored position on every pass to size the list and
 * edit zones on the side away from the user panel. Adding an app goes through the add-state
 * provider reached via the finder interface. Removal and refresh notifications from that provider
 * update the RecyclerView. The edit-state provider is found lazily from the parent and cached.
 */
package com.oplus.smartsidebar.panelview.calvovo.editpanel

import com.coloros.smartsidebar.R

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import androidx.core.animation.addListener
import androidx.recyclerview.widget.RecyclerView
import app.res.ViewIds
import com.coloros.common.App
import com.coloros.common.utils.StatusBarUtils
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.StatisticsHelper
import com.garberex.appcompat.animation.c_2
import com.garberex.appcompat.button.COUIButton
import com.oplus.smartsidebar.panelview.calvovo.base.BaseViewGroup

import com.oplus.smartsidebar.panelview.calvovo.base.TouchHandler
import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl
import com.oplus.smartsidebar.panelview.calvovo.interfaces.IAddStateProvider
import com.oplus.smartsidebar.panelview.calvovo.interfaces.IAddStateProviderFinder
import com.oplus.smartsidebar.panelview.calvovo.interfaces.IEditStateProvider
import com.oplus.smartsidebar.panelview.calvovo.interfaces.IEditStateSensitiveChild
import com.oplus.smartsidebar.panelview.calvovo.interfaces.IViewEditStateChildFinder
import com.oplus.smartsidebar.panelview.calvovo.utils.MainPanelSizeHelper
import com.oplus.smartsidebar.panelview.calvovo.utils.PageRoutUtils
import com.oplus.smartsidebar.panelview.calvovo.utils.SearchHelper
import com.oplus.smartsidebar.utils.BlurUtil
import com.oplus.smartsidebar.utils.ResourceUtil
import com.oplus.smartsidebar.utils.ThreadUtil
import com.oplus.smartsidebar.utils.WindowUtil
import com.oplus.smartsidebar.utils.getAddAnimator
import com.oplus.view.ViewRootManager
import com.oplus.view.inputmethod.OplusInputMethodManager
import java.lang.ref.WeakReference
import com.oplus.smartsidebar.utils.AttrColorUtil
import androidx.asynclayoutinflater.view.AsyncLayoutInflater as FeatureUtil

/**
 * Acts as both the add-state finder and a provider: canAdd, isAdded and performAdd only forward to
 * the found provider, so all add decisions live outside this view.
 */
class EditPanelView(context: Context, attrs: AttributeSet?) : BaseViewGroup<TouchHandler>(context, attrs),
    IEditStateSensitiveChild,
    IAddStateProviderFinder,
    IAddStateProvider {
    /**
     * Used as the measured size in onMeasure whatever specs the parent passes, so the view
     * measures 0 x 0 until a caller assigns both fields.
     */
    var panelWidth: Int = 0
    var panelHeight: Int = 0


    /**
     * 包裹的主view
     */
    private var panelView: View? = null
    /**
     * Set by setBackGroundCornerRadius only when blur is enabled, and handed to
     * BlurUtil.updateBlurProgress so later blur updates act on the same background.
     */
    private var blurDrawableManager: ViewRootManager? = null

    /**
     * Last position passed to setUpEditZonePosition; a userPanelWidth of 0 means no position has
     * been stored yet, which setUpEditZonePosition treats as the first call.
     */
    private var leftSide: Boolean = false
    private var userPanelX: Float = 0.0f
    private var userPanelWidth: Int = 0

    /**
     * Looked up in initEditPanelView after inflation; until then both are null and the layout
     * helpers skip them.
     */
    private var editZone: View? = null
    private var listZone: View? = null

    /**
     * Owns the list data, the list view and the search view; the adapter and the click handlers
     * read currentDataList directly, so its contents and the adapter notifications must change
     * together.
     */
    val searchHelper = SearchHelper(true)

    private var settingButton: View? = null
    private var titleBarZone: View? = null

    /*在纵向分2和3栏，列表缩放时需要记录上一时刻的listzone的宽度，用与还原*/
    var lastListZoneWidth: Int = 0

    /**
     * AsyncLayoutInflater builds the layout off the main thread and calls back on it, so
     * panelView, the zones and all listeners exist only after the callback runs; onMeasure,
     * onLayout and the public methods therefore tolerate a null panelView.
     */
    init {
        if (ResourceUtil.isPhoneLayout()) {
            val featureUtil = FeatureUtil(context)
            featureUtil.inflate(R.layout.layout_horizontal_edit_panel, this) { v, _, _ ->
                panelView = v
                addView(v)
                initEditPanelView()
            }
        } else {
            val featureUtil = FeatureUtil(context)
            featureUtil.inflate(R.layout.layout_edit_panel, this) { v, _, _ ->
                panelView = v
                addView(v)
                initEditPanelView()
            }
        }
    }

    constructor(context: Context) : this(context, null)

    /**
     * An item click is rejected (returns false) when the row is not an AppLabelData, is already
     * added, or the provider refuses it; only accepted clicks add the item and report the click to
     * the data handler.
     */
    private fun getEditAdapter(): EditRecyclerAdapter {
        val adapter = EditRecyclerAdapter(searchHelper.currentDataList, this)
        adapter.onItemClick = onItemClick@{ position ->
            val item = searchHelper.currentDataList[position] as? AppLabelData ?: return@onItemClick false
            val key = item.key
            if (isAdded(key) || !canAdd(key)) return@onItemClick false
            performAdd(item)
            searchHelper.appDataHandler.onAppItemClicked(item, true)
            true
        }
        adapter.onExpandClick = {
            DebugLog.d(TAG, "onExpandClick adapter")
            val oldSize = searchHelper.currentDataList.size
            searchHelper.buildExpandList()
            val newSize = searchHelper.currentDataList.size
            // Rows from 8 that stay are refreshed and the added rows are reported as inserted.
            searchHelper.appListView?.adapter?.let {
                // Example: expanding from 10 to 20 rows marks rows 8–9 changed (count 2) and
                // inserts rows 10–19; with fewer than 8 rows the changed count is coerced to 0.
                it.notifyItemRangeChanged(8, (minOf(oldSize, newSize) - 8).coerceAtLeast(0))
                if (newSize > oldSize) it.notifyItemRangeInserted(oldSize, newSize - oldSize)
            }
        }
        adapter.onCollapseClick = {
            DebugLog.d(TAG, "onCollapseClick adapter")
            val oldSize = searchHelper.currentDataList.size
            searchHelper.buildCollapseList()
            val newSize = searchHelper.currentDataList.size
            searchHelper.appListView?.adapter?.let {
                // Example: collapsing from 20 to 10 rows marks rows 8–9 changed and removes rows
                // 10–19; nothing is removed if the list did not shrink.
                it.notifyItemRangeChanged(8, (minOf(oldSize, newSize) - 8).coerceAtLeast(0))
                if (oldSize > newSize) it.notifyItemRangeRemoved(newSize, oldSize - newSize)
            }
        }
        return adapter
    }

    /**
     * Can run more than once (changeColumnIfNeed calls it again), so width and margin are
     * recomputed from the current layout and leftSide on each call.
     */
    private fun initDoneButton() {
        val doneButton = findViewById<COUIButton>(ViewIds.done)
        /*设置完成按钮的宽度*/
        val doneButtonWidth = if (ResourceUtil.isPhoneLayout()) {
            // In phone layout the width follows the main panel's column style and falls back to
            // the single-column size when there is no main panel or no panel.
            ViewDataHandlerImpl.mPanelMainView?.mPanel?.let {
                if (it.isDualColumnStyle()) ResourceUtil.getDimensionInt(R.dimen.edit_done_button_width_small_landscape_screen_dual_column)
                else ResourceUtil.getDimensionInt(R.dimen.edit_done_button_width_small_landscape_screen_single_column)
            } ?: ResourceUtil.getDimensionInt(R.dimen.edit_done_button_width_small_landscape_screen_single_column)
        } else {
            if (ResourceUtil.isPhoneInPortrait()) ResourceUtil.getDimensionInt(R.dimen.edit_done_button_width_small_portrait_screen)
            else ResourceUtil.getDimensionInt(R.dimen.edit_done_button_width_other_screen)
        }
        doneButton?.let { button ->
            val layoutParams = button.layoutParams
            layoutParams.width = doneButtonWidth
            // The left margin lines the button up with the user panel: the panel gap when on the
            // left, otherwise display width minus gap minus user panel width, e.g. 2400 - 24 - 300
            // = 2076.
            if (ResourceUtil.isPhoneLayout()) {
                (layoutParams as ViewGroup.MarginLayoutParams).leftMargin =
                    if (leftSide) MainPanelSizeHelper.getPanelGap() else WindowUtil.getDisplayWidth() - MainPanelSizeHelper.getPanelGap() - MainPanelSizeHelper.getUserPanelWidth()
            }
            button.layoutParams = layoutParams
        }

        doneButton?.setOnClickListener {
            // checkQuickClick gates repeated taps, so a double tap posts at most one completion.
            if (searchHelper.checkQuickClick()) {
                DebugLog.d(TAG, "onCompleteButtonClicked")
                //doOnComplete添加一个延时
                ThreadUtil.mainHandler.postDelayed({
                    getStateProvider()?.onComplete()
                }, COMPLETE_DELAY)
                // Recorded at once, before the delayed onComplete runs.
                StatisticsHelper.onOverlayEventComplete()
            }
        }
    }

    /**
     * titleBarZone has to be found by initTitleView before initSearchView receives it, and
     * settingButton is needed by the landscape search animations set up in the callback below.
     */
    private fun initEditPanelView() {
        searchHelper.initLoadingView(this)
        initTitleView()
        searchHelper.stateChangeCallback = { isEnter ->
            if (isEnter) {
                StatisticsHelper.onOverlayEventSearch("editPanel")
                getStateProvider()?.changeSearchState(true)
                if (ResourceUtil.isPhoneLayout()) playLandScapeEnterAnim() else searchHelper.enterSearchAnimatorSet.start()
            } else {
                // onMeasure ignores its specs, so this call re-measures at panelWidth x
                // panelHeight and re-applies the zone layout params before the exit animation
                // runs.
                measure(0, 0)
                searchHelper.searchView?.u0()
                getStateProvider()?.changeSearchState(false)
                if (ResourceUtil.isPhoneLayout()) playLandScapeExitAnim() else searchHelper.exitSearchAnimatorSet.start()
            }
        }
        searchHelper.initSearchView(this, titleBarZone)

        searchHelper.appListView?.let {
            initRecyclerView(it)
        }
        searchHelper.showLoadingViewIfNeed()

        findViewById<View>(ViewIds.status_bar_place_holder)?.let {
            val layoutParams = it.layoutParams
            // Sizes the top placeholder to the status bar height once at init.
            layoutParams.height = StatusBarUtils.getStatusBarHeight(App.sContext.applicationContext)
            it.layoutParams = layoutParams
        }
        initDoneButton()
        findViewById<View>(ViewIds.nav_bar_place_holder)?.let {
            val layoutParams = it.layoutParams
            layoutParams.height = StatusBarUtils.getNavigationBarHeightByWindowInsets()
            it.layoutParams = layoutParams
        }
        // After the initial size above, each inset dispatch resets the placeholder to the real
        // navigation bar bottom inset, even when the bar is hidden; returning CONSUMED keeps these
        // insets from reaching this view's children.
        findViewById<View>(ViewIds.nav_bar_place_holder)?.setOnApplyWindowInsetsListener { v, insets ->
            val navBarInset = insets.getInsetsIgnoringVisibility(
                android.view.WindowInsets.Type.navigationBars()
            )
            val lp = v.layoutParams
            lp.height = navBarInset.bottom
            v.layoutParams = lp
            android.view.WindowInsets.CONSUMED
        }
        editZone = findViewById(ViewIds.edit_zone)
        listZone = findViewById(ViewIds.list_zone)

        // Applies the rounded (or blurred) background once the inflated panel exists.
        setBackGroundCornerRadius(true)
    }

    private fun initRecyclerView(appListView: RecyclerView?) {
        // The span count comes from GapUtil at init; changeColumnIfNeed later changes it on the
        // same layout manager.
        val spanCount: Int = GapUtil.getSpanCount()
        val layoutManager = EditLinearLayoutManager(context, spanCount)
        appListView?.layoutManager = layoutManager
        val itemDecorationCount: Int = appListView?.itemDecorationCount ?: 0
        for (i in 0 until itemDecorationCount) {
            appListView?.removeItemDecorationAt(i)
        }

        val adapter = getEditAdapter()
        appListView?.setItemAnimator(EditPanelItemAnimator())
        // The adapter holds the layout manager through a weak reference and gets it before being
        // attached to the list.
        adapter.gridLayoutManager = WeakReference(layoutManager)
        appListView?.adapter = adapter
        // Both listeners return false, so touch and generic motion events still go to the
        // RecyclerView's own handling.
        appListView?.setOnTouchListener { v: View?, event: MotionEvent? -> false }
        appListView?.setOnGenericMotionListener { v: View?, event: MotionEvent? -> false }
        appListView?.setHasFixedSize(true)
        appListView?.setItemViewCacheSize(20)
        appListView?.setDrawingCacheEnabled(true)
        appListView?.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH)
    }

    /**
     * The setting button acts only while in edit state and not searching; it starts the transition
     * animation, then routes to the settings page.
     */
    private fun initTitleView() {
        titleBarZone = findViewById(ViewIds.title_bar_zone)
        settingButton = findViewById(ViewIds.setting_btn)
        settingButton?.setOnClickListener {
            if (searchHelper.checkQuickClick()) {
                DebugLog.d(TAG, "onSettingButtonClicked searchState " + searchHelper.searchState)
                if (getStateProvider()?.isInEditState() == true && !searchHelper.searchState) {
                    ViewDataHandlerImpl.mPanelMainView?.startEnterSettingFromEditAnimation()
                    PageRoutUtils.onSettingBtnClicked()
                }
            }
        }
    }

    //把最后正常宽度的列表缩放下listzone的width暂存，用于切换分栏时使用
    private fun saveLastListZoneWidth(listZoneWidth: Int, userPanelWidth: Int) {
        // Saves only when the width is within 3 px of either width from getUserPanelWidth(true) or
        // getUserPanelWidth(false); e.g. with those at 300 and 200, a width of 298 is saved but
        // 250, part-way through a resize, is not.
        if (Math.abs(userPanelWidth - MainPanelSizeHelper.getUserPanelWidth(true)) < WIDTH_DEVIATION || Math.abs(userPanelWidth - MainPanelSizeHelper.getUserPanelWidth(false)) < WIDTH_DEVIATION) {
            lastListZoneWidth = listZoneWidth
        }
    }

    /**
     * Places both zones to the right of the user panel and leaves room for the navigation bar; the
     * extra gap applies only at ROTATION_270. Example: measured 2400, x 40, width 300, bar 100,
     * gap 0 gives edit zone margins 340/100 and width 1960, and a list width of 1960.
     */
    private fun setPanelParamsLandscapeLeft(userPanelX: Float, userPanelWidth: Int) {
        val listZonePanelX = userPanelX + userPanelWidth
        val barWidth: Int = StatusBarUtils.getNavigationBarWidthForCompatLandscape()
        val panelGapLandscape = if (ResourceUtil.getSurfaceRotation() == Surface.ROTATION_270) ResourceUtil.getDimensionInt(
            R.dimen.panel_gap_horizontal
        ) else 0
        editZone?.let { editZone ->
            val layoutParams = editZone.layoutParams
            (layoutParams as ViewGroup.MarginLayoutParams).let {
                it.leftMargin = listZonePanelX.toInt()
                it.rightMargin = barWidth + panelGapLandscape
                layoutParams.width = (measuredWidth - listZonePanelX).toInt() - barWidth - panelGapLandscape
                editZone.layoutParams = layoutParams
            }
        }
        listZone?.let { listZone ->
            val list_params = listZone.layoutParams
            (list_params as ViewGroup.MarginLayoutParams).let {
                list_params.width = (measuredWidth - listZonePanelX - barWidth - panelGapLandscape).toInt()
                it.setMarginEnd(0)
                it.setMarginStart(0)
                listZone.layoutParams = list_params
            }
        }
    }

    /**
     * Places both zones to the left of the user panel, after the navigation bar; the extra gap
     * applies only at ROTATION_90. Example: measured 2400, x 2000, bar 100, gap 24 gives edit zone
     * margins 124/400 and width 1876, and a list width of 1876 with end margin 400.
     */
    private fun setPanelParamsLandscapeRight(userPanelX: Float) {
        val barWidth: Int = StatusBarUtils.getNavigationBarWidthForCompatLandscape()
        val panelGapLandscape = if (ResourceUtil.getSurfaceRotation() == Surface.ROTATION_90) ResourceUtil.getDimensionInt(
            R.dimen.panel_gap_horizontal
        ) else 0

        editZone?.let { editZone ->
            val layoutParams = editZone.layoutParams
            (layoutParams as ViewGroup.MarginLayoutParams).let {
                it.leftMargin = barWidth + panelGapLandscape
                it.rightMargin = (measuredWidth - userPanelX).toInt()
                layoutParams.width = userPanelX.toInt() - barWidth - panelGapLandscape
                editZone.layoutParams = layoutParams
            }
        }
        listZone?.let { listZone ->
            val list_params = listZone.layoutParams
            (list_params as ViewGroup.MarginLayoutParams).let {
                list_params.width = (userPanelX - barWidth - panelGapLandscape).toInt()
                it.setMarginEnd((measuredWidth - userPanelX).toInt())
                it.setMarginStart(0)
                listZone.layoutParams = list_params
            }
        }
    }

    /**
     * Only the list zone is sized in this layout. Left side example: measured 1080, x 24, width
     * 300 gives a list width of 756 with left margin 324; right side example: x 756 gives a list
     * width of 756 with right margin 324.
     */
    private fun setPanelParamsPortrait(leftSide: Boolean, userPanelX: Float, userPanelWidth: Int) {
        if (leftSide) {
            listZone?.let { listZone ->
                val list_params = listZone.layoutParams
                (list_params as ViewGroup.MarginLayoutParams).let {
                    list_params.width = (measuredWidth - (userPanelWidth + userPanelX)).toInt()
                    saveLastListZoneWidth(list_params.width, userPanelWidth)
                    it.leftMargin = (userPanelWidth + userPanelX).toInt()
                    it.rightMargin = 0
                    listZone.layoutParams = list_params
                }
            }
        } else {
            listZone?.let { listZone ->
                val list_params = listZone.layoutParams
                (list_params as ViewGroup.MarginLayoutParams).let {
                    list_params.width = userPanelX.toInt()
                    saveLastListZoneWidth(list_params.width, userPanelWidth)
                    it.rightMargin =
                        (measuredWidth - userPanelX).toInt()
                    it.leftMargin = 0
                    listZone.layoutParams = list_params
                }
            }
        }
    }

    companion object {
        private const val TITLE_DURATION = 250L
        private const val TAG = "EditPanelView"

        /**
         * First adapter position refreshed after a column change.
         */
        private const val COLUMN_CHANGE_START_INDEX = 2
        private const val WIDTH_DEVIATION = 3
        private const val COMPLETE_DELAY = 100L
    }

    private var stateProvider: IEditStateProvider? = null

    /**
     * The result is cached once non-null; while no matching parent is attached it stays null and
     * is looked up again on the next call. Parent types are tried in the order written.
     */
    override fun getStateProvider(): IEditStateProvider? {
        if (stateProvider == null) {
            stateProvider = when (val p = parent) {
                is IEditStateSensitiveChild -> p.getStateProvider()
                is IViewEditStateChildFinder -> p.getStateProvider()
                is IEditStateProvider -> p
                else -> null
            }
        }
        return stateProvider
    }

    override var onNotifyRemoved: (String) -> Unit = {}

    override var onNotifyRefresh: () -> Unit = {}

    override fun onEditStateChange(provider: IEditStateProvider, isEditState: Boolean) {
    }

    /**
     * The child is measured exactly at the stored panel size, and then the zone params are
     * re-applied from the stored position so they follow the current measuredWidth.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        //编辑界面宽度为panelWidth
        setMeasuredDimension(panelWidth, panelHeight)

        val childWidthSpec = MeasureSpec.makeMeasureSpec(
            panelWidth,
            MeasureSpec.EXACTLY
        )
        val childHeightSpec = MeasureSpec.makeMeasureSpec(
            panelHeight,
            MeasureSpec.EXACTLY
        )
        panelView?.measure(childWidthSpec, childHeightSpec)
        if (!ResourceUtil.isPhoneLayout()) {
            setPanelParamsPortrait(leftSide, userPanelX, userPanelWidth)
        } else {
            if (leftSide) {
                setPanelParamsLandscapeLeft(userPanelX, userPanelWidth)
            } else {
                setPanelParamsLandscapeRight(userPanelX)
            }
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // The single child fills the view from the top-left at its measured size.
        panelView?.layout(0, 0, panelView!!.measuredWidth, panelView!!.measuredHeight)
    }

    /**
     * Does nothing when fraction is null or the panel is not inflated yet.
     */
    fun updateEditPanelBlur(fraction: Float? = null) {
        fraction?.let {
            panelView?.let { view -> BlurUtil.updateBlurProgress(view, blurDrawableManager, fraction) }
        }
    }

    /**
     * Reuses the search view's shared animator. Old listeners are removed before cancel so a
     * previous run's end or cancel action cannot fire and fight this one. The button grows from 0
     * to panelGap and fades in; e.g. panelGap 120 at fraction 0.5 gives width 60 and alpha 0.5.
     * End and cancel both snap to the final width and alpha.
     */
    fun playLandScapeExitAnim() {
        val panelGap = ResourceUtil.getDimensionInt(R.dimen.edit_panel_landScape_title_button_width)
        val valueAnimator = searchHelper.searchView?.getAddAnimator()
        valueAnimator?.apply {
            this.removeAllUpdateListeners()
            this.removeAllListeners()
            this.cancel()
            setFloatValues(0f, 1f)
            val doStart: (Animator) -> Unit = {
                settingButton?.visibility = View.VISIBLE
            }
            addUpdateListener { animator ->
                val fraction = animator.animatedFraction
                val delta = (panelGap - 0).toFloat()
                val currentValue = (0 + delta * fraction).toInt()
                settingButton?.let {
                    val params = it.layoutParams
                    params.width = currentValue
                    it.layoutParams = params
                }
                settingButton?.alpha = fraction
            }
            val doLast: (Animator) -> Unit = {
                settingButton?.alpha = 1f
                settingButton?.let {
                    val params = it.layoutParams
                    params.width = panelGap
                    it.layoutParams = params
                }
            }
            addListener(onEnd = doLast, onCancel = doLast, onStart = doStart)
            duration = TITLE_DURATION
            interpolator = c_2()
            start()
        }

    }

    /**
     * Mirror of the exit animation on the same shared animator: the width shrinks from panelGap to
     * 0 and alpha from 1 to 0, e.g. 120 at fraction 0.25 gives 90 and 0.75. The button becomes
     * GONE on end or cancel.
     */
    fun playLandScapeEnterAnim() {
        val panelGap = ResourceUtil.getDimensionInt(R.dimen.edit_panel_landScape_title_button_width)
        val valueAnimator: ValueAnimator? = searchHelper.searchView?.getAddAnimator()
        valueAnimator?.apply {
            this.removeAllUpdateListeners()
            this.removeAllListeners()
            this.cancel()
            setFloatValues(0f, 1f)
            addUpdateListener { animator ->
                val fraction = animator.animatedFraction
                val delta = (0 - panelGap).toFloat()
                val currentValue = (panelGap + delta * fraction).toInt()
                settingButton?.let {
                    val params = it.layoutParams
                    params.width = currentValue
                    it.layoutParams = params
                }
                settingButton?.alpha = (1 - fraction)
            }
            val doLast: (Animator) -> Unit = {
                settingButton?.visibility = View.GONE
            }
            addListener(onEnd = doLast, onCancel = doLast)
            duration = TITLE_DURATION
            interpolator = c_2()
            start()
        }
    }

    /**
     * With no provider, canAdd is false, so item clicks are rejected; isAdded also falls back to
     * false.
     */
    override fun canAdd(key: String): Boolean {
        return addStateProvider?.canAdd(key) == true
    }

    override fun isAdded(key: String): Boolean {
        return addStateProvider?.isAdded(key) ?: false
    }

    override fun performAdd(data: AppLabelData) {
        performAddByFinder(data)
    }

    /**
     * Replaces the provider's callbacks with empty lambdas so it no longer calls back into this
     * view, then stops data loading.
     */
    fun onDestroy() {
        mAddStateProvider?.onNotifyRefresh = {}
        mAddStateProvider?.onNotifyRemoved = {}
        searchHelper.stopLoadData()
    }

    override fun onNotifyRemoved(data: String) {
        // The lookup depends on AppLabelData.equals matching this probe built from an empty first
        // field and the key.
        val appLabelData = AppLabelData("", data)
        val index = searchHelper.currentDataList.indexOf(appLabelData)
        searchHelper.appListView?.adapter?.notifyItemChanged(index)
    }

    override fun onNotifyRefresh() {
        searchHelper.appListView?.adapter?.notifyDataSetChanged()

    }

    /**
     * On a portrait phone the span becomes 2 for dual column and 3 otherwise. The animator is
     * flagged and the adapter is told about the change before the rows from index 2 are notified.
     * Elsewhere only phone layout reacts, by recomputing the done button.
     */
    fun changeColumnIfNeed(isDualColumnStyle: Boolean) {
        DebugLog.d(TAG, "changeColumnIfNeed isDualColumnStyle=$isDualColumnStyle")
        if (ResourceUtil.isPhoneInPortrait()) {
            if (isDualColumnStyle) {
                (searchHelper.appListView?.layoutManager as? EditLinearLayoutManager)?.spanCount = 2
            } else {
                (searchHelper.appListView?.layoutManager as? EditLinearLayoutManager)?.spanCount = 3
            }
            searchHelper.appListView?.adapter?.let {
                (searchHelper.appListView?.itemAnimator as? EditPanelItemAnimator)?.isDragItemChange = true
                (it as? EditRecyclerAdapter)?.updateColumItemChangeToX(true, isDualColumnStyle, lastListZoneWidth)
                it.notifyItemRangeChanged(
                    COLUMN_CHANGE_START_INDEX,
                    searchHelper.appListView?.adapter?.itemCount ?: 0
                )
            }
        } else {
            if (ResourceUtil.isPhoneLayout()) {
                initDoneButton()
            }
        }
    }

    fun stopScroll() {
        searchHelper.appListView?.stopScroll()
    }

    /**
     * The search-state listener is fired only when clearText is set and search is active.
     */
    fun cancelSearchEditing(clearText:Boolean = false) {
        DebugLog.d(TAG, "cancelSearchEditing")
        searchHelper.searchView?.j0(0)
        if (clearText && searchHelper.searchState) {
            searchHelper.onStateChangeListener.onStateChange(1, 0)
        }
    }

    /**
     * Blur takes precedence when enabled and stores the returned manager. Otherwise a rounded
     * GradientDrawable with common_corner_radius is used, or a flat ColorDrawable when no corners
     * are wanted.
     */
    fun setBackGroundCornerRadius(setCorner: Boolean) {
        if (setCorner) {
            if (BlurUtil.isBlurEnabled()) {
                blurDrawableManager = BlurUtil.initBlurBackground(panelView)
            } else {
                val radius = ResourceUtil.getDimensionInt(R.dimen.common_corner_radius).toFloat()
                val backGroundDrawable = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    cornerRadius = radius
                    setColor(AttrColorUtil.getAttrColor(App.sContext, R.color.couiColorSurfaceWithCard))
                }
                panelView?.background = backGroundDrawable
            }
        } else {
            if (BlurUtil.isBlurEnabled()) {
                blurDrawableManager = BlurUtil.initBlurBackground(panelView, false, true)
            } else {
                panelView?.background = ColorDrawable(AttrColorUtil.getAttrColor(App.sContext, R.color.couiColorSurfaceWithCard))
            }
        }

    }

    /**
     * Its callbacks are emptied in onDestroy.
     */
    override var mAddStateProvider: IAddStateProvider? = null


    /**
     * @param leftSide:当前surface处于左侧还是右侧
     * @param userPanelX:当前userPanel的x坐标位置
     * @param userPanelWidth:当前userPanel的宽度
     */
    fun setUpEditZonePosition(leftSide: Boolean, userPanelX: Float, userPanelWidth: Int,fromSearch:Boolean) {
        DebugLog.d(
            TAG,
            "setUpEditZonePosition：" +
                    " leftSide=" + leftSide + ", userPanelX=" + userPanelX + ", userPanelWidth=" + userPanelWidth +
                    ", fromSearch=" + fromSearch + ", measuredWidth=" + measuredWidth
        )

        // Returns when x and width are unchanged, even if leftSide differs. The first call (stored
        // width 0) only records the values, and the next onMeasure applies them; later calls apply
        // them at once. fromSearch is only logged.
        if(this.userPanelWidth == userPanelWidth && this.userPanelX == userPanelX) return
        val firstInit = this.userPanelWidth == 0
        this.leftSide = leftSide
        this.userPanelX = userPanelX
        this.userPanelWidth = userPanelWidth
        if(firstInit) return
        if (!ResourceUtil.isPhoneLayout()) {
            setPanelParamsPortrait(leftSide, userPanelX, userPanelWidth)
        } else {
            if (leftSide) {
                setPanelParamsLandscapeLeft(userPanelX, userPanelWidth)
            } else {
                setPanelParamsLandscapeRight(userPanelX)
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (searchHelper.searchState) {
            // While search is active, any touch reaching this view hides the soft keyboard before
            // normal handling.
            OplusInputMethodManager.hideSoftInput(context)
        }
        return super.onTouchEvent(event)

    }

}
