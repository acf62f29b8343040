/*
 * Shows an all-apps panel with a collapsible app bar, a search box and two grid lists: the full
 * app list and the search matches. The show methods make one of the full list, the result list or
 * the empty-search view visible and hide the other two. The init block inflates the layout and
 * wires both lists, the search box and the split-screen handler. loadData later subscribes to the
 * app list, and onAppDataGet fills mNormalDataList and hides the loading view. Typed queries go
 * through filterApp into mSearchResultList, search box state changes run animToSearch or animBack,
 * and long presses hand the item to SplitScreenHandler.
 */
package com.oplus.view.calvovo.allapp

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.ViewTreeObserver
import android.view.animation.Interpolator
import android.view.animation.PathInterpolator
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import androidx.appcompat.widget.SearchView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.RecyclerView
import com.coloros.common.App
import com.coloros.common.utils.AppStateUtils
import com.coloros.common.utils.CommonFeatureOption
import com.coloros.common.utils.StatusBarUtils
import com.coloros.calvovo.utils.DebugLog
import com.coloros.smartsidebar.R
import com.garberex.appcompat.searchview.COUISearchViewAnimate
import com.garberex.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout
import com.oplus.anim.EffectiveAnimationView
import com.oplus.models.dataHandlerImpls.ImageDataHandleImpl
import com.oplus.view.base.BaseViewGroup
import com.oplus.view.base.CombinedImageView
import com.oplus.view.base.TouchHandler
import com.oplus.view.data.AppLabelData
import com.oplus.view.data.TitleLabelData
import com.oplus.view.data.viewdatahandlers.AllAppDataHandlerImpl
import com.oplus.view.data.viewdatahandlers.UserListDataHandlerImpl
import com.oplus.view.data.viewdatahandlers.ViewDataHandlerImpl
import com.oplus.view.calvovo.utils.HeadScaleWithSearchBhv
import com.oplus.view.calvovo.utils.HeightView
import com.oplus.view.calvovo.utils.SplitScreenHandler
import com.oplus.view.calvovo.utils.TopMarginView
import com.oplus.view.calvovo.utils.notifyItemChangedNoAnimateSafely
import com.oplus.view.editpanel.EditLinearLayoutManager
import com.oplus.view.editpanel.EditPanelItemAnimator
import com.oplus.view.editpanel.GapUtil
import com.oplus.view.editpanel.SpacesItemDecoration
import com.oplus.view.inputmethod.OplusInputMethodManager
import com.oplus.view.interfaces.IAllAppDataHandler
import com.oplus.view.interfaces.IImageDataHandler
import com.oplus.view.interfaces.ImageDataHandlerGetter
import com.oplus.view.utils.ResourceUtil
import com.oplus.view.utils.WindowUtil
import g5.b_2
import x9.c_2

/**
 * Measures and lays out only its first child. It exposes mImageDataHandler as
 * ImageDataHandlerGetter and receives the search box's state changes through onStateChange.
 */
class AllAppPanelView(context: Context, attr: AttributeSet?): BaseViewGroup<TouchHandler>(context, attr), ImageDataHandlerGetter, COUISearchViewAnimate.OnStateChangeListener {
    companion object {
        private const val TAG = "AllAppPanelView"
        /**
         * Duration in ms of the search box's top-margin slide. The height animator has no duration
         * set, so it keeps ObjectAnimator's default.
         */
        private const val TRANS_DURATION = 250L
        /**
         * Toolbar fade duration in ms, used both for fading out on entering search and for fading
         * back in.
         */
        private const val FADE_DURATION = 300L
        /**
         * Delay in ms before loadData subscribes to the app list.
         */
        private const val DELAY = 350L
        /**
         * Used both as the item view cache size of each list and as the search list's pooled-view
         * cap for its item layout.
         */
        private const val CACHESIZE = 50
        /**
         * Easing for both search box animators on entering search. animBack swaps in the exit
         * curve below before reversing them.
         */
        private val SEARCH_ENTER_INTERPOLATOR =
            PathInterpolator(0.3f, 0f, 0.1f, 1f)
        private val SEARCH_EXIT_INTERPOLATOR =
            PathInterpolator(0.3f, 0f, 0.9f, 1f)
    }

    /**
     * Defaults to AllAppDataHandlerImpl in initNormalDataView, and init() may replace it. It
     * receives item clicks and the delayed subscription from loadData.
     */
    private lateinit var mAppDataHandler: IAllAppDataHandler
    override var mImageDataHandler: IImageDataHandler? = null

    /**
     * Set by onStateChange: true for state 1, false for state 0.
     */
    var mSearchState = false //是否处于搜索状态
    /**
     * App bar height measured on its first global layout. It is copied into mHeaderView's height,
     * so the header handed to the full list's adapter matches the app bar.
     */
    private var mContainerTopPadding = 0
    private var mSearchEmptyView: View? = null
    /**
     * Inflated once by initEmptyView. After inflation, ViewStub forwards later visibility changes
     * to the inflated view, so the show methods keep toggling the stub.
     */
    private var mSearchEmptyViewStub: ViewStub? = null
    private var mEmptyImg: ImageView? = null
    private var mEmptyAnimation: EffectiveAnimationView? = null
    /**
     * Set to true only in onAppDataGet and never reset in this class.
     */
    private var isAppLoaded = false //应用列表是否加载完成
    private lateinit var mDataLoading: View
    /**
     * Both animators are created on the first animToSearch, using the sizes measured at that
     * moment, and animBack reverses them. animBack therefore requires animToSearch to have run at
     * least once, since these are lateinit.
     */
    private lateinit var mSearchViewHeightAnimator: ObjectAnimator
    private lateinit var mSearchMarginEnterAnimator: ObjectAnimator
    /**
     * Property targets for the two animators. A non-null value marks that the matching animator
     * already exists.
     */
    private var mSearchHeightView: HeightView? = null
    private var mTopMarginView: TopMarginView? = null
    //for split
    var mSplitHandler: SplitScreenHandler? = null
    //for 无搜索结果数据列表
    private lateinit var mHeaderView: View
    private lateinit var mNormalDataRecyclerView: COUIRecyclerView
    /**
     * Backs the full grid. onAppDataGet puts a blank TitleLabelData at index 0, and filterApp
     * searches this list.
     */
    private val mNormalDataList = ArrayList<TitleLabelData>()
    //for 搜索结果数据列表
    private lateinit var mSearchResultRecyclerView : COUIRecyclerView
    /**
     * Holds only AppLabelData entries taken from mNormalDataList. It is cleared on every search
     * state change and whenever the query becomes blank.
     */
    private val mSearchResultList = ArrayList<TitleLabelData>()
    //for AppBarLayout and searchView
    private lateinit var mColorAppBarLayout: AppBarLayout
    private lateinit var mToolBar: COUIToolbar
    private lateinit var mSearchView: COUISearchViewAnimate
    private lateinit var mSearchDivideLine: View
    private var mLayoutParams: CoordinatorLayout.LayoutParams? = null
    /**
     * Scaling is turned off in state 0 of onStateChange and back on only when animBack's toolbar
     * fade ends.
     */
    private lateinit var mBehavior: HeadScaleWithSearchBhv
    //for search
    private var mLastSearchText = ""
    /**
     * Scratch outputs of stringToPin, overwritten for each title that filterApp checks.
     */
    private var mPinyinHead: String = ""
    private var mQuanPin: String = ""
    /**
     * Invoked with 4 when a split drag starts, and with 3 when a split ends without hiding the
     * dialog.
     */
    var onChangeBottomDialogState: (dialogState: Int) -> Unit = { }
    /**
     * Receives true at split start, false when the split ends, and the orientation flag reported
     * during the drag.
     */
    var onSplitDragChanged: ((isDrag: Boolean) -> Unit) = { }
    /**
     * The default is a no-op; initSplit replaces it.
     */
    var onSplitEnd: ((canceled: Boolean) -> Unit) = {}

    //构造函数
    constructor(context: Context): this(context, null) {
    }

    /**
     * Order matters here. initSearch hands mNormalDataRecyclerView to the behaviour, so
     * initNormalDataView must run first. mHeaderView is assigned in initSearch, after
     * initNormalDataView, and it is read safely only because initRecyclerView runs in a posted
     * callback.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_all_app, this, true)
        mDataLoading = findViewById(R.id.all_app_loading)
        initNormalDataView()
        initShowSearchResultView()
        initSearch()
        initSplit()
    }

    /**
     * Undoes animToSearch. Both animators reverse from their current point on the exit curve, the
     * toolbar fades back in, and app bar scaling is re-enabled only when that fade ends.
     */
    private fun animBack() {
        val interpolator: Interpolator =
            SEARCH_EXIT_INTERPOLATOR
        mSearchMarginEnterAnimator.interpolator = interpolator
        mSearchViewHeightAnimator.interpolator = interpolator
        mSearchMarginEnterAnimator.reverse()
        mSearchViewHeightAnimator.reverse()
        // animToSearch leaves the toolbar INVISIBLE, so it must be made visible before the fade-in
        // can show.
        mToolBar.visibility = View.VISIBLE
        mToolBar.animate().alpha(1f).setDuration(FADE_DURATION).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                mToolBar.visibility = View.VISIBLE
                mBehavior.setScaleEnable(true)
            }
        }).start()
        mSearchDivideLine.visibility = View.GONE
    }
    @SuppressLint("ObjectAnimatorBinding")
    private fun animToSearch() {
        // Runs on the first call only. The search box slides from its current top margin to minus
        // the toolbar height, e.g. 0 to -56 for a 56px toolbar. Both ends are fixed at this time,
        // so later toolbar size changes are not picked up.
        if (mTopMarginView == null) {
            mTopMarginView = TopMarginView()
            mTopMarginView!!.addView(mSearchView)
            val currentMargin = TopMarginView.getViewTopMargin(mSearchView)
            val toMargin = -mToolBar.height
            mSearchMarginEnterAnimator = ObjectAnimator.ofInt(mTopMarginView, "topMargin", currentMargin, toMargin)
            mSearchMarginEnterAnimator.duration = TRANS_DURATION
        }
        // Resizes the search box from its current height to the toolbar's, e.g. 40px to 56px, with
        // both values fixed on first use.
        if (mSearchHeightView == null) {
            mSearchHeightView = HeightView(mSearchView)
            val currentHeight = mSearchView.height
            val toHeight = mToolBar.height
            mSearchViewHeightAnimator = ObjectAnimator.ofInt(mSearchHeightView, "height", currentHeight, toHeight)
        }
        val interpolator: Interpolator = SEARCH_ENTER_INTERPOLATOR
        mSearchMarginEnterAnimator.interpolator = interpolator
        mSearchViewHeightAnimator.interpolator = interpolator
        mSearchMarginEnterAnimator.start()
        mSearchViewHeightAnimator.start()
        // The toolbar ends INVISIBLE rather than GONE, so it keeps its layout space in the app
        // bar.
        mToolBar.animate().alpha(0f).setDuration(FADE_DURATION).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                mToolBar.visibility = View.INVISIBLE
            }
        }).start()
        mSearchDivideLine.visibility = View.VISIBLE
    }

    /**
     * Hides the loading view only after onAppDataGet has set isAppLoaded.
     */
    private fun checkLoadingStatus() {
        if (isAppLoaded) {
            onLoaded()
        }
    }

    /**
     * Runs on every query text change. A null or blank query empties the results but shows the
     * result list, not the no-results view. Otherwise the query is lowercased and stripped of
     * spaces. An AppLabelData matches if its lowercase, space-free title contains the query, or
     * failing that, if either string built by stringToPin contains it. For example, "Cal C"
     * becomes "calc" and matches "Calculator". Entries that are not AppLabelData are never added.
     */
    private fun filterApp(filter: String?) {
        DebugLog.d(TAG, "filter $filter")
        if (filter == null || filter.trim().isEmpty()) {
            if (mSearchResultList.isNotEmpty()) {
                mSearchResultList.clear()
                mSearchResultRecyclerView.adapter?.notifyDataSetChanged()
            }
            showSearchResultView()//显示空页面
            mLastSearchText = ""
        } else {
            val currentFilterText = filter.toLowerCase().replace(" ", "").trim()
            // Skips the rework when only case or spacing changed, e.g. "ab" followed by "a b".
            if (currentFilterText == mLastSearchText) {
                return
            } else {
                mSearchResultList.clear()
                mNormalDataList.forEach { titleLabelData ->
                    val currentTitleLowerCase = titleLabelData.text.toString().toLowerCase().replace(" ", "")
                    if (currentTitleLowerCase.contains(currentFilterText)
                            && titleLabelData is AppLabelData) {
                        mSearchResultList.add(titleLabelData)
                        // A direct title match ends the check for this entry, so stringToPin is
                        // not run for it.
                        return@forEach
                    }
                    stringToPin(titleLabelData.text.toString())
                    if (mQuanPin.contains(currentFilterText) || mPinyinHead.contains(currentFilterText)) {
                        if (titleLabelData is AppLabelData) {
                            mSearchResultList.add(titleLabelData)
                            return@forEach
                        }
                    }
                }

                // The adapter is notified even with no matches, so stale rows are not kept behind
                // the no-results view.
                if (mSearchResultList.size == 0) {
                    mSearchResultRecyclerView.adapter?.notifyDataSetChanged()
                    showSearchResultEmptyView() //显示空页面
                } else {
                    mSearchResultRecyclerView.recycledViewPool.clear()
                    mSearchResultRecyclerView.adapter?.notifyDataSetChanged()
                    showSearchResultView()
                }
                // Stored only after a non-blank run, so an identical next query returns at the
                // check above.
                mLastSearchText = currentFilterText
            }
        }
    }

    /**
     * Inflates the stub only once; later calls do nothing. On light OS, outside compat portrait,
     * the static image is scaled to 60% of its layout size, e.g. a fixed 200x200 becomes 120x120.
     * Otherwise a light or dark animation asset is chosen by night mode and scaled 0.34 in compat
     * portrait or 0.2 elsewhere.
     */
    private fun initEmptyView() {
        if (mSearchEmptyView == null) {
            mSearchEmptyView = mSearchEmptyViewStub!!.inflate()
            if (CommonFeatureOption.sIsLightOS) {
                mEmptyImg = findViewById(R.id.empty_img)
                val dynamicScale = if (ResourceUtil.isCompatPortrait()) 1f else 0.6f
                mEmptyImg?.run {
                    layoutParams.apply {
                        width = (width * dynamicScale).toInt()
                        height = (height * dynamicScale).toInt()
                    }.also { layoutParams = it }
                }
            } else {
                mEmptyAnimation = findViewById(R.id.empty_animation)
                mEmptyAnimation?.setAnimation(if (AppStateUtils.getInstance().isNightMode) "search_results-dark.json" else "search_results-light.json")
                mEmptyAnimation?.setScale(if (ResourceUtil.isCompatPortrait()) 0.34f else 0.2f)
            }
        }
    }

    /**
     * Setup waits in post until measuredWidth is known. The default data handler is set at once,
     * so it is in place before any init() call.
     */
    private fun initNormalDataView() {
        mNormalDataRecyclerView = findViewById(R.id.all_app_recyclerview)
        mNormalDataRecyclerView.post {
            reComputeGap(mNormalDataRecyclerView)
            initRecyclerView(mNormalDataRecyclerView, mNormalDataList, false)
        }
        mAppDataHandler = AllAppDataHandlerImpl
    }

    /**
     * Needs a measured width, which is why both callers run it in post. spanCount comes from
     * GapUtil, and the gap is the per-column width minus the item width. For example, 1000px
     * across 5 columns with 160px items gives a 40px gap. Only the full list receives mHeaderView.
     * Any click dismisses the dialog, and only AppLabelData clicks are reported to mAppDataHandler
     * first. A long click starts a split only when UserListDataHandlerImpl allows it.
     */
    private fun initRecyclerView(recyclerView: RecyclerView, dataList: List<TitleLabelData>, isSearchResult: Boolean) {
        DebugLog.d(TAG, "initRecyclerView...")
        recyclerView.setHasFixedSize(true)
        recyclerView.isScrollbarFadingEnabled = true
        recyclerView.isNestedScrollingEnabled = true
        recyclerView.setItemViewCacheSize(CACHESIZE)
        //init ItemDecoration
        val iconWidth =  ResourceUtil.getDimension(R.dimen.edit_panel_list_item_width)
        val spanCount = GapUtil.getSpanCount(recyclerView.measuredWidth)
        DebugLog.d(TAG, "spanCount $spanCount")
        val gap = recyclerView.measuredWidth / spanCount - iconWidth
        DebugLog.d(TAG, "space $gap")
        //remove all the ItemDecoration if it exists
        for (i in 0 until recyclerView.itemDecorationCount) {
            recyclerView.removeItemDecorationAt(i)
        }
        recyclerView.addItemDecoration(SpacesItemDecoration(gap))
        //init ItemAnimator
        recyclerView.itemAnimator = EditPanelItemAnimator()
        //init LayoutManager
        recyclerView.layoutManager = EditLinearLayoutManager(context, spanCount)
        //init Adapter
        val headerView = if (!isSearchResult) mHeaderView else null
        val adapter = AllAppRecyclerAdapter(dataList, this, gap, headerView)
        adapter.setOnItemClick { position ->
            val appData = dataList[position] as? AppLabelData
            if (appData != null) {
                mAppDataHandler.onAppItemClicked(appData, false)
            }
            WindowUtil.forceDismissAllAppDialog(true)
        }
        adapter.setOnItemLongClick {
            DebugLog.d(TAG, "onItemLongClick adapter")
            val position = it.adapterPosition
            // Compares the holder's adapter position against the data list size before indexing.
            if (position < dataList.size) {
                if (UserListDataHandlerImpl.canSplitScreen(it.itemView, dataList[position] as AppLabelData)) {
                    val imageIcon = it.itemView.findViewById<CombinedImageView>(R.id.img_icon)
                    val appData = dataList[position] as AppLabelData
                    startSplitScreen(it.itemView,appData,imageIcon)
                }
            }
        }
        if (isSearchResult) {
            // Raises the pooled-view cap for view type R.layout.coloros_ep_icon_label_edit to
            // CACHESIZE, only on the search list, which is refreshed on every query change.
            recyclerView.recycledViewPool.setMaxRecycledViews(R.layout.coloros_ep_icon_label_edit, CACHESIZE)
        }
        recyclerView.adapter = adapter
    }

    /**
     * The header is an invisible, full-width view with wrap height. On the app bar's first global
     * layout its height is set to the app bar's measured height, and the listener then removes
     * itself, so this happens once.
     */
    private fun initSearch() {
        mColorAppBarLayout = findViewById(R.id.appbar_layout)
        mToolBar = findViewById(R.id.toolbar)
        mHeaderView = View(App.sContext)
        mHeaderView.layoutParams = RecyclerView.LayoutParams(-1, -2)
        mHeaderView.visibility = View.INVISIBLE
        mLayoutParams = mColorAppBarLayout.layoutParams as CoordinatorLayout.LayoutParams
        mBehavior = mLayoutParams!!.behavior as HeadScaleWithSearchBhv
        // Reads mNormalDataRecyclerView, which initNormalDataView must already have assigned.
        mBehavior.mInterceptTouchEventRecipient = mNormalDataRecyclerView
        mColorAppBarLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                mColorAppBarLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                mContainerTopPadding = mColorAppBarLayout.measuredHeight
                val lp: RecyclerView.LayoutParams = mHeaderView.layoutParams as RecyclerView.LayoutParams
                lp.height = mContainerTopPadding
                mHeaderView.layoutParams = lp
            }
        })
        mSearchView = findViewById(R.id.search_view)
        mSearchEmptyViewStub = findViewById(R.id.all_app_search_empty)
        mSearchDivideLine = findViewById(R.id.line)
        // Stays hidden until animToSearch shows it; animBack later sets it GONE.
        mSearchDivideLine.visibility = View.INVISIBLE

        initSearchView()
    }

    /**
     * Sets the keyboard to a search action without fullscreen extract UI and starts the box in
     * state 0. Cancel clicks go to cancelSearchEditing, state changes go to onStateChange, and
     * every text change goes to filterApp. Returning false on submit leaves SearchView's default
     * handling in place.
     */
    private fun initSearchView() {
        mSearchView.searchView?.searchAutoComplete?.imeOptions = EditorInfo.IME_ACTION_SEARCH or EditorInfo.IME_FLAG_NO_EXTRACT_UI
        mSearchView.changeStateImmediately(0)
        mSearchView.setQueryHint(
            App.sContext.resources.getString(R.string.all_app_search_tool_or_app)
        )
        mSearchView.addOnCancelButtonClickListener {
            cancelSearchEditing()
            true
        }
        mSearchView.addOnStateChangeListener(this)
        mSearchView.searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(content: String?): Boolean {
                filterApp(content)
                return true
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }
        })
    }

    private fun initShowSearchResultView() {
        mSearchResultRecyclerView = findViewById(R.id.all_app_search_result_view)
        mSearchResultRecyclerView.post {
            reComputeGap(mSearchResultRecyclerView)
            initRecyclerView(mSearchResultRecyclerView, mSearchResultList, true)
        }
    }

    /**
     * onSplitEnd first clears the drag flag. It then dismisses the dialog when hide is true, or
     * sends 3 to onChangeBottomDialogState otherwise. Finally it detaches the drag listener that
     * startSplitScreen attached.
     */
    private fun initSplit() {
        onSplitEnd = {hide ->
            onSplitDragChanged.invoke(false)
            if (hide) {
                WindowUtil.forceDismissAllAppDialog(true)
            } else {
                onChangeBottomDialogState.invoke(3)
            }
            mSplitHandler?.invalidDropAndDragListener(this)
        }
        mSplitHandler = SplitScreenHandler()
    }

    /**
     * The drop rectangle is the full-width bottom strip whose height is the collapsed dim plus the
     * navigation bar. For example, a 2400px screen with a 300px dim and a 100px bar gives top 2000
     * and bottom 2400.
     */
    private fun initSplitRect() {
        val windW = WindowUtil.getScreenWidth()
        val windH = WindowUtil.getScreenHeight()
        val dimBottom = App.sContext.resources.getDimensionPixelSize(R.dimen.all_app_bottom_dialog_collapse_dim) + StatusBarUtils.getRealNavigationBarHeight(context)
        mSplitHandler?.initSplitRect(0, windH - dimBottom, windW, windH)
    }

    /**
     * Replaces the full list and puts a blank TitleLabelData at index 0, so received item i sits
     * at index i+1. It then clears the search results, refreshes both lists, hides
     * ViewDataHandlerImpl.mPanelMainView in a posted callback, and marks loading as done.
     */
    private fun onAppDataGet(list: List<TitleLabelData>) {
        DebugLog.d(TAG, "onAppDataGet")
        mNormalDataList.clear()
        mNormalDataList.addAll(list)
        mNormalDataList.add(0, TitleLabelData(""))
        mSearchResultList.clear()
        mNormalDataRecyclerView.adapter?.notifyDataSetChanged()
        mSearchResultRecyclerView.adapter?.notifyDataSetChanged()
        mNormalDataRecyclerView.post {
            ViewDataHandlerImpl.mPanelMainView?.visibility = View.INVISIBLE
        }
        isAppLoaded = true
        checkLoadingStatus()
    }

    private fun onLoaded() {
        mDataLoading.visibility = View.GONE
        if (mDataLoading is EffectiveAnimationView) {
            (mDataLoading as EffectiveAnimationView).d()
        }
    }

    /**
     * GapUtil returns new start and end margins for the measured width; the same resource margin
     * is passed for both sides. The width changes by the old margins minus the new ones and is
     * capped at this panel's measuredWidth. For example, 900px with old margins 24+24 and new
     * 30+30 gives 900+48-60 = 888.
     */
    private fun reComputeGap(view: View) {
        val recyclerWidth = view.measuredWidth
        val marginStart = ResourceUtil.getDimension(R.dimen.all_app_list_margin_horizontal)
        val marginEnd = marginStart
        //recycler width change with layout, so need recompute gap.
        val gap = GapUtil.reComputeGap(recyclerWidth, marginStart, marginEnd)
        val newMarginStart = gap.first
        val newMarginEnd = gap.second
        val layoutParams = view.layoutParams
        (layoutParams as ViewGroup.MarginLayoutParams).apply {
            width = (recyclerWidth + rightMargin + leftMargin - newMarginEnd - newMarginStart).coerceAtMost(measuredWidth)
            rightMargin = newMarginEnd
            leftMargin = newMarginStart
        }.also {
            view.layoutParams = layoutParams
        }
    }

    private fun showNormalDataRecyclerView() {
        DebugLog.d(TAG, "show mNormalDataRecyclerView")
        mSearchEmptyViewStub?.visibility = View.GONE
        mNormalDataRecyclerView.visibility = View.VISIBLE
        mSearchResultRecyclerView.visibility = View.GONE
    }

    /**
     * Inflates the empty view on first use and then shows it in place of both lists. On light OS
     * the static image is shown; otherwise the animation view is shown and l() is called on it.
     */
    private fun showSearchResultEmptyView() {
        DebugLog.d(TAG, "show mSearchEmptyViewStub")
        initEmptyView()
        mSearchEmptyViewStub?.visibility = View.VISIBLE
        mNormalDataRecyclerView.visibility = View.GONE
        mSearchResultRecyclerView.visibility = View.GONE
        if (CommonFeatureOption.sIsLightOS) {
            mEmptyImg?.visibility = View.VISIBLE
            mEmptyAnimation?.visibility = View.GONE
        } else {
            mEmptyImg?.visibility = View.GONE
            mEmptyAnimation?.visibility = View.VISIBLE
            mEmptyAnimation?.l()
        }
    }

    private fun showSearchResultView() {
        DebugLog.d(TAG, "show mSearchResultRecyclerView")
        mSearchEmptyViewStub?.visibility = View.GONE
        mNormalDataRecyclerView.visibility = View.GONE
        mSearchResultRecyclerView.visibility = View.VISIBLE
    }

    /**
     * Attaches the drag listener, which onSplitEnd detaches again, then sets the drop rectangle
     * and split data. The split starts with three callbacks. On start, it hides the keyboard,
     * sends 4 to onChangeBottomDialogState and flags dragging. On end, it forwards to onSplitEnd.
     * During the drag, it forwards the orientation flag.
     */
    private fun startSplitScreen(view: View,appData: AppLabelData, dragView: View = view){
        DebugLog.d(TAG, "all app start split")
        mSplitHandler?.initDropAndDragListener(this)
        initSplitRect()
        mSplitHandler?.initSplitData(view, appData)
        mSplitHandler?.startSplitScreen(
        {
            OplusInputMethodManager.hideSoftInput(context)
            onChangeBottomDialogState.invoke(4)
            onSplitDragChanged.invoke(true)
        },
        {hide ->
            onSplitEnd.invoke(hide)
        },
        { isLandOrientation ->
            onSplitDragChanged.invoke(isLandOrientation)
        })

    }

    /**
     * split("") yields single characters plus empty strings at both ends, and the empty ones are
     * skipped. Each character goes through b_2.e. The whole result is appended to mQuanPin and its
     * first character to mPinyinHead; both are then lowercased and stripped of spaces.
     */
    private fun stringToPin(str: String) {
        mQuanPin = ""
        mPinyinHead = ""
        val tempList = str.split("")
        tempList.forEach {
            if (!it.isEmpty()) {
                val pinyin = b_2.e(it, "")
                mQuanPin += pinyin
                mPinyinHead += pinyin[0]
            }
        }
        mPinyinHead = mPinyinHead.toLowerCase().replace(" ", "")
        mQuanPin = mQuanPin.toLowerCase().replace(" ", "")
    }
    /**
     * Forces state 0 and hides the box into the toolbar. It also forgets the last query, so the
     * same text is filtered again next time, and shows the full list.
     */
    fun cancelSearchEditing() {
        mSearchView.changeStateImmediately(0)
        mSearchView.hideInToolBar()
        mLastSearchText = ""
        showNormalDataRecyclerView()
    }

    /**
     * TextUtils.isEmpty treats null as empty, so this also returns false when the field cannot be
     * reached.
     */
    fun isSearchEditing(): Boolean {
        return !TextUtils.isEmpty(mSearchView.searchView?.searchAutoComplete?.text)
    }

    /**
     * Replaces the default handler. loadData's delayed call uses whichever handler is set when it
     * runs.
     */
    fun init(allAppDataHandler: IAllAppDataHandler, handler: IImageDataHandler?) {
        mAppDataHandler = allAppDataHandler
        mImageDataHandler = handler
    }

    /**
     * Subscribes DELAY ms later, and results reach onAppDataGet through mAppDataConsumer. Each
     * call posts one more delayed subscription.
     */
    fun loadData() {
        postDelayed({
            mAppDataHandler.subscribeAllAppList(mAppDataConsumer)
        }, DELAY)
    }

    /**
     * Rebinds, without animation, each row in either list whose package is in
     * ImageDataHandleImpl.dynamicIconPkgs. Data-list indices are passed straight to
     * notifyItemChangedNoAnimateSafely.
     */
    fun onDateChanged() {
        DebugLog.d(TAG, "onDateChanged")
        val changedPkgList = ImageDataHandleImpl.dynamicIconPkgs
        for (index in 0 until mNormalDataList.size) {
            val data = mNormalDataList[index]
            if (data is AppLabelData) {
                if (data.entryBean?.pkg in changedPkgList) {
                    DebugLog.d(TAG, "index $index pkg ${data.entryBean?.pkg}")
                    mNormalDataRecyclerView.notifyItemChangedNoAnimateSafely(index)
                }
            }
        }
        for (index in 0 until mSearchResultList.size) {
            val data = mSearchResultList[index]
            if (data is AppLabelData) {
                if (data.entryBean?.pkg in changedPkgList) {
                    DebugLog.d(TAG, "index $index pkg ${data.entryBean?.pkg}")
                    mSearchResultRecyclerView.notifyItemChangedNoAnimateSafely(index)
                }
            }
        }
    }

    /**
     * Places only child 0, at the top-left padding corner and at its measured size.
     */
    public override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val paddingLeft = paddingLeft
        val paddingTop = paddingTop
        val leftbar = getChildAt(0)
        leftbar.layout(paddingLeft, paddingTop, paddingLeft + leftbar.measuredWidth,
            paddingTop + leftbar.measuredHeight)
    }
    /**
     * Takes the spec sizes whatever their mode and measures child 0 EXACTLY. MATCH_PARENT becomes
     * the full size and a fixed size is used as given. For example, a 1080x1200 spec with width
     * MATCH_PARENT and height 800 gives 1080x800.
     */
    public override fun onMeasure(width: Int, height: Int) {
        val usedWidth = MeasureSpec.getSize(width)
        val usedHeight = MeasureSpec.getSize(height)
        val leftbar = getChildAt(0)
        val lp = leftbar.layoutParams
        val leftWidth = if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT) usedWidth else lp.width
        val leftHeight = if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) usedHeight else lp.height
        leftbar.measure(
            MeasureSpec.makeMeasureSpec(leftWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(leftHeight, MeasureSpec.EXACTLY)
        )
        setMeasuredDimension(usedWidth, usedHeight)
    }

    /**
     * State 0 reverses the search animation and turns app bar scaling off until animBack's fade
     * ends. It then leaves search mode, empties the results and shows the full list. State 1 runs
     * the enter animation, enters search mode and shows the emptied result list. Any other state
     * is ignored.
     */
    override fun onStateChange(oldState: Int, newState: Int) {
        when (newState) {
            0 -> {
                animBack()
                mBehavior.setScaleEnable(false)
                mSearchState = false
                mSearchResultList.clear()
                mSearchResultRecyclerView.recycledViewPool.clear()
                mSearchResultRecyclerView.adapter?.notifyDataSetChanged()
                showNormalDataRecyclerView()
            }
            1 -> {
                animToSearch()
                mSearchState = true
                if (mSearchResultList.isNotEmpty()) {
                    mSearchResultList.clear()
                    mSearchResultRecyclerView.adapter?.notifyDataSetChanged()
                }
                showSearchResultView()
            }
        }
    }

    /**
     * Declared after the init block, which works only because it is first read when loadData's
     * delayed call runs.
     */
    private val mAppDataConsumer = c_2<List<TitleLabelData>> { list ->
        onAppDataGet(list)
    }

}
