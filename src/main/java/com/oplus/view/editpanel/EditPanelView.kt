/*
 * Hosts an editing panel: a grid of all apps that can be tapped to add, plus a search box that
 * narrows the grid by label text or pinyin. onEditStateChange drives the lifecycle: entering fades
 * the view in and subscribes to the app list, whose deliveries reach onAppDataGet and fill both
 * backing lists, and leaving fades out, clears the data and unsubscribes. The search view reports
 * state changes through onStateChange, which swaps between the full list and the result list and
 * runs the title bar and top margin animations. setUpEditZonePosition sizes the edit zone and list
 * around the side panel and stores its inputs so leaving search can replay them.
 */
package com.oplus.view.editpanel

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.PathInterpolator
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.coloros.common.App
import com.coloros.common.utils.AppStateUtils
import com.coloros.common.utils.CommonFeatureOption
import com.coloros.common.utils.StatusBarUtils
import com.coloros.calvovo.utils.DebugLog
import com.coloros.smartsidebar.R
import com.garberex.appcompat.searchview.COUISearchViewAnimate
import com.oplus.anim.EffectiveAnimationView
import com.oplus.models.dataHandlerImpls.ImageDataHandleImpl
import com.oplus.view.base.BaseViewGroup
import com.oplus.view.base.TouchHandler
import com.oplus.view.data.AppLabelData
import com.oplus.view.data.TitleLabelData
import com.oplus.view.data.viewdatahandlers.AllAppDataHandlerImpl
import com.oplus.view.calvovo.utils.notifyItemChangedNoAnimateSafely
import com.oplus.view.calvovo.utils.TopMarginView
import com.oplus.view.interfaces.IAddStateProvider
import com.oplus.view.interfaces.IAddStateProviderFinder
import com.oplus.view.interfaces.IAllAppDataHandler
import com.oplus.view.interfaces.IEditStateProvider
import com.oplus.view.interfaces.IEditStateSensitiveChild
import com.oplus.view.interfaces.IViewEditStateChildFinder
import com.oplus.view.utils.getCommonAnimator
import com.oplus.view.utils.PageRoutUtils
import com.oplus.view.utils.ResourceUtil
import com.oplus.view.utils.WindowUtil
import navbar.NavigationBarUtil
import handler.MainHandlerHolder
import pinyin.PinyinUtil
import functions.Consumer
import kotlin.math.roundToInt

/**
 * Lays out one inflated child at its padding origin. It acts as the edit-state child of its parent
 * and as the add-state provider that the item adapters consult before adding an app.
 */
class EditPanelView : BaseViewGroup<TouchHandler>, IEditStateSensitiveChild, IAddStateProviderFinder,
    IAddStateProvider, COUISearchViewAnimate.OnStateChangeListener {
    private lateinit var mEditZone: View
    private lateinit var mTitleBarZone: View
    private lateinit var mSearchView: COUISearchViewAnimate
    private lateinit var mEditZoneLoading: View

    /**
     * default list of all apps
     */
    private lateinit var mAppRecycler: RecyclerView
    /**
     * Backing list for the full app grid; filled by onAppDataGet and cleared when edit mode exits.
     */
    private val mAppData = ArrayList<TitleLabelData>()

    /**
     * results in search
     */
    private lateinit var mResultRecycler: RecyclerView
    /**
     * Backing list for the search grid; filterApp rebuilds it from mAppData on every new
     * normalized query.
     */
    private val mResultData = ArrayList<TitleLabelData>()

    private lateinit var mNavBarPlaceHolder: View
    private var mEmptyView: View? = null
    private var mEmptyViewStub: ViewStub? = null
    private var mEmptyImg: ImageView? = null
    private var mEmptyAnimation: EffectiveAnimationView? = null
    private var mSearchViewHint: View? = null
    private var mSearchHintViewStub: ViewStub? = null
    private var mSearchDivideLine: View? = null
    private var mContent: LinearLayout? = null
    private var mListZone: View? = null
    private lateinit var mBackButton: View
    private lateinit var mSettingButton: View
    private lateinit var mStatusBarPlaceHolder: View
    /**
     * Wraps mContent so its top margin can be animated as an int property named "topMargin".
     */
    private var mTopMarginView: TopMarginView? = null
    private var mSearchMarginEnterAnimator: ObjectAnimator? = null
    private var mSearchMarginExitAnimator: ObjectAnimator? = null
    private lateinit var mAllAppDataHandler: IAllAppDataHandler

    private var mStateProvider: IEditStateProvider? = null

    /**
     * Whether or not app list has been loaded.
     */
    private var isAppLoaded = false
    override var mAddStateProvider: IAddStateProvider? = null
    /**
     * True while the search view is in state 1; the item click handler reads it to also refresh
     * the full grid.
     */
    var mSearchState = false
    private var mLeftSide = false

    /**
     * mLeftSide, mPanelX and mPanelWidth hold the last arguments to setUpEditZonePosition so
     * onStateChange can reapply them with fromSearch set when search ends in landscape.
     */
    private var mPanelX = 0f
    private var mPanelWidth = 0
    private var mTitleBarAlphaEnterAnimator: ObjectAnimator? = null
    private var mTitleBarAlphaExitAnimator: ObjectAnimator? = null

    /**
     * Shared fade for the whole view's alpha; onEditStateChange resets its values for each enter
     * (0 to 1) and exit (1 to 0).
     */
    private val mShowAnimator = ValueAnimator().apply {
        addUpdateListener { v -> alpha = v.animatedValue as Float }
        duration = ENTER_EDIT_DURATION
        interpolator = ENTER_EDIT_INTERPOLATOR
    }

    /**
     * Reverse of animToSearch: title bar fades back in, content margin returns to its layout
     * value, and the divider is hidden.
     */
    private fun animBack() {
        mTitleBarAlphaExitAnimator?.start()
        mSearchMarginExitAnimator?.start()
        mSearchDivideLine?.visibility = INVISIBLE
    }

    private fun animToSearch() {
        mTitleBarAlphaEnterAnimator?.start()
        mSearchMarginEnterAnimator?.start()
        mSearchDivideLine?.visibility = VISIBLE
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context) : this(context, null)

    /**
     * Both callbacks start as no-op lambdas.
     */
    override var onNotifyRefresh: () -> Unit = {
    }

    override var onNotifyRemoved: (String) -> Unit = {
    }

    /**
     * Resolves the edit-state provider from the direct parent only and caches the first non-null
     * result; a null result is re-resolved on the next read, and onEditStateChange fills the cache
     * if it is still empty.
     */
    override val stateProvider: IEditStateProvider?
        get() {
            if (null != mStateProvider) {
                return mStateProvider
            }

            val p = parent
            var host: IEditStateProvider? = null
            host = when (p) {
                is IEditStateSensitiveChild -> p.stateProvider
                is IViewEditStateChildFinder -> p.stateProvider
                is IEditStateProvider -> p
                else -> null
            }
            mStateProvider = host
            return host
        }

    /**
     * Delegates to addStateProvider; with no provider every key counts as not addable, so taps are
     * ignored.
     */
    override fun canAdd(key: String): Boolean = addStateProvider?.canAdd(key) ?: false

    /**
     * Target for search in landscape: the edit zone spans the full width minus one navigation bar
     * slot, which is 0 in gesture mode or without a bar. With ROTATION_90 the slot goes to the
     * right margin, otherwise to the left; for example width 2400 and bar 120 give endSize 2280.
     */
    private fun changeEditZoneWidthWithAnimation() {
        val context = App.sContext.applicationContext
        val navigationBarHeight =
            if (StatusBarUtils.isGestureNavMode() || !NavigationBarUtil.hasNavigationBar(
                    this.context
                )
            ) {
                0
            } else {
                StatusBarUtils.getNavigationBarHeight(context)
            }
        val left: Int
        val right: Int
        when (ResourceUtil.getRotation()) {
            Surface.ROTATION_90 -> {
                left = 0
                right = navigationBarHeight
            }
            else -> {
                left = navigationBarHeight
                right = 0
            }
        }
        val endSize = measuredWidth - left - right
        changeEditZoneWithAnimation(endSize, left, right)
    }

    /**
     * Animates width and both margins of mEditZone together on the shared common animator.
     * Listeners are stripped and the animator cancelled first, so a new call replaces a running
     * one instead of stacking update callbacks. Values are linear in the interpolated fraction:
     * from width 1000 to 800, fraction 0.5 gives 900.
     */
    private fun changeEditZoneWithAnimation(endWidth: Int, endLeftMargin: Int, endRightMargin: Int) {
        val animator = mEditZone.getCommonAnimator()!!.apply {
            val startSize = mEditZone.measuredWidth
            val params = mEditZone.layoutParams as? MarginLayoutParams
            val startLeftMargin = params?.leftMargin ?: 0
            val startRightMargin = params?.rightMargin ?: 0
            // Listeners are removed before cancel(), so cancelling the old run does not fire the
            // old doLast and snap to stale end values.
            removeAllUpdateListeners()
            removeAllListeners()
            cancel()
            setIntValues(startSize, endWidth)
            // Writes the exact end values, because rounding in the last update frame may fall
            // short of them; it runs on both end and cancel.
            val doLast = { _: Animator ->
                mEditZone.layoutParams.apply {
                    val p = this as MarginLayoutParams
                    width = endWidth
                    p.leftMargin = endLeftMargin
                    p.rightMargin = endRightMargin
                }.let { mEditZone.layoutParams = it }
                Unit
            }
            addUpdateListener {
                mEditZone.layoutParams.apply {
                    val p = this as MarginLayoutParams
                    p.leftMargin =
                        (startLeftMargin - (startLeftMargin - endLeftMargin) * it.animatedFraction).roundToInt()
                    p.rightMargin =
                        (startRightMargin - (startRightMargin - endRightMargin) * it.animatedFraction).roundToInt()
                    width =
                        (startSize + (endWidth - startSize) * it.animatedFraction).roundToInt()
                }.let { mEditZone.layoutParams = it }
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    doLast(animation)
                }

                override fun onAnimationCancel(animation: Animator) {
                    doLast(animation)
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
            duration = TRANS_DURATION
            interpolator = SEARCH_ENTER_INTERPOLATOR
        }
        animator.start()
    }

    /**
     * Start and end padding around the list zone; resetListGap reloads them and swaps them for a
     * left-side portrait panel.
     */
    private var mEditListLeftGap = ResourceUtil.getDimension(R.dimen.edit_list_left_gap)

    private var mEditListRightGap = ResourceUtil.getDimension(R.dimen.edit_list_right_gap)

    /**
     * Fades the list in only after data has arrived; onAppDataGet sets isAppLoaded before calling
     * this.
     */
    private fun checkLoadingStatus() {
        if (isAppLoaded) {
            onLoaded()
        }
    }

    /**
     * Matching ignores case and spaces: the query "My Notes" becomes "mynotes" and matches a label
     * "My notes". Labels that do not match directly are converted to full pinyin and to pinyin
     * initials, and either may contain the query. Only AppLabelData rows are kept, so plain title
     * rows never appear in results.
     */
    private fun filterApp(s: String?) {
        // A blank query clears the results and resets mLastSearchText, so the next non-empty query
        // is always filtered even if it equals the previous one.
        if (s == null || TextUtils.isEmpty(s.trim().toString())) {
            mSearchHintViewStub?.visibility = GONE
            mResultData.clear()
            mResultRecycler.adapter?.notifyDataSetChanged()
            showSearchResultView()
            mLastSearchText = ""
            return
        }
        var searchText = s.lowercase()
        searchText = searchText.replace(" ", "").trim()

        // Skips work when edits change only case or spaces, for example "ab" to "a b".
        if (searchText == mLastSearchText) {
            return
        }

        mResultData.clear()

        for (data in mAppData) {
            var labelText = data.getText().toString().lowercase()
            labelText = labelText.replace(" ", "")
            if (labelText.contains(searchText) && data is AppLabelData) {
                mResultData.add(data)
            } else {
                // Fills the mQuanPin and mPinyinHead fields read on the next line; this call must
                // come before they are read, because they hold the previous label's values until
                // then.
                stringToPin(data.getText().toString())
                if ((mQuanPin.contains(searchText) || mPinyinHead.contains(searchText)) && data is AppLabelData) {
                    mResultData.add(data)
                }
            }
        }

        if (mResultData.size == 0) {
            mSearchHintViewStub?.visibility = GONE
            showEmpty()
        } else {
            mSearchHintViewStub?.visibility = VISIBLE
            showSearchResultView()
            // Item animations are turned off and the recycled views dropped so the rebuilt result
            // grid rebinds fresh without animating.
            mNeedItemAnimate.set(0, false)
            mResultRecycler.recycledViewPool.clear()
            mResultRecycler.adapter?.notifyDataSetChanged()
        }
        mLastSearchText = searchText
    }

    /**
     * Inflates the empty-result stub once; the assets and scale chosen here stay fixed for later
     * searches. The light-OS image is scaled by its layout size, so a 200 px image becomes 120 px
     * outside compat portrait (factor 0.6).
     */
    private fun initEmptyView() {
        if (mEmptyView == null) {
            mEmptyView = mEmptyViewStub!!.inflate()

            if (CommonFeatureOption.sIsLightOS) {

                mEmptyImg = findViewById(R.id.empty_img)
                val windowScale: Float = if (ResourceUtil.isCompatPortrait()) 1.0f else 0.6f

                mEmptyImg?.apply {
                    layoutParams = layoutParams.apply {
                        width = (width * windowScale).toInt()
                        height = (height * windowScale).toInt()
                    }
                }
            } else {

                mEmptyAnimation = findViewById(R.id.empty_animation)
                // The animation asset is picked by night mode at first inflation only.
                val jsonAssets = if (AppStateUtils.getInstance().isNightMode) {
                    "search_results-dark.json"
                } else {
                    "search_results-light.json"
                }
                mEmptyAnimation?.setAnimation(jsonAssets)
                mEmptyAnimation?.scale = if (ResourceUtil.isCompatPortrait()) 0.34f else 0.2f
            }
        }
    }

    /**
     * Runs from a post in init so measured widths are known. The search list width is the view
     * width minus twice edit_search_margin, while the full list uses its own measured width. The
     * gap is the leftover per column: width 1000, 4 columns and item width 200 give gap 50, by
     * integer division.
     */
    private fun initRecyclerView(recyclerView: RecyclerView, isSearchRv: Boolean) {

        mNeedItemAnimate.set(0, true)
        val listWidth =
            if (isSearchRv) measuredWidth - ResourceUtil.getDimension(R.dimen.edit_search_margin) * 2 else recyclerView.measuredWidth
        DebugLog.d(
            TAG,
            "measuredWidth = " + measuredWidth + " , recyclerView.measuredWidth =" + recyclerView.measuredWidth
        )
        val spanCount = GapUtil.getSpanCount(listWidth)
        recyclerView.layoutManager = EditLinearLayoutManager(context, spanCount)
        val gap = listWidth / spanCount - ResourceUtil.getDimension(
            R.dimen.edit_panel_list_item_width
        )

        // Existing decorations are cleared before the spacing decoration is added again.
        for (i in 0 until recyclerView.itemDecorationCount) {
            recyclerView.removeItemDecorationAt(i)
        }

        recyclerView.addItemDecoration(SpacesItemDecoration(gap))

        recyclerView.itemAnimator = EditPanelItemAnimator()
        // set adapter
        val allAppData = if (isSearchRv) mResultData else mAppData
        recyclerView.adapter =
            EditPanelRecyclerAdapter(
                allAppData,
                this,
                gap,
                mNeedItemAnimate
            ) { position ->
                val data = allAppData[position] as? AppLabelData
                if (data == null) {
                    return@EditPanelRecyclerAdapter false
                }
                val key = data.key
                if (isAdded(key)) {
                    return@EditPanelRecyclerAdapter false
                }

                if (!canAdd(key)) {
                    return@EditPanelRecyclerAdapter false
                }

                // A tap in the result grid also rebinds the hidden full grid so its rows are
                // rebound when search ends.
                if (mSearchState) {
                    mAppRecycler.adapter?.notifyDataSetChanged()
                }

                this.performAdd(data)
                mAllAppDataHandler.onAppItemClicked(data, true)
                return@EditPanelRecyclerAdapter true
            }
        // Any touch turns off item animations; returning false leaves scrolling and clicks to the
        // list.
        recyclerView.setOnTouchListener { _, _ ->
            mNeedItemAnimate.set(0, false)
            return@setOnTouchListener false
        }
        recyclerView.setHasFixedSize(true)
        recyclerView.setItemViewCacheSize(20)
        recyclerView.isDrawingCacheEnabled = true
        recyclerView.drawingCacheQuality = DRAWING_CACHE_QUALITY_HIGH

        if (isSearchRv) {
            recyclerView.recycledViewPool.setMaxRecycledViews(
                R.layout.coloros_ep_icon_label_edit, CACHESIZE
            ) // set max recycle view cache
        }
    }

    /**
     * Top margin is captured once here, so the animators keep that value. On entering search the
     * title fades out over 150 ms while the margin shrinks to 0 after a 50 ms delay over 250 ms.
     * On exit the margin returns over 250 ms and the title fades back in from 150 ms to 300 ms.
     */
    private fun initSearchAnim() {
        mTopMarginView = TopMarginView().apply {
            addView(mContent)
        }
        val viewTopMargin = TopMarginView.getViewTopMargin(mContent!!)
        mSearchMarginEnterAnimator = ObjectAnimator.ofInt(
            mTopMarginView!!, "topMargin", viewTopMargin, 0
        ).apply {
            duration = TRANS_DURATION
            startDelay = SEARCH_ENTER_DELAY
            interpolator = SEARCH_ENTER_INTERPOLATOR
        }
        mTitleBarAlphaEnterAnimator = ObjectAnimator.ofFloat(mTitleBarZone, "alpha", 1f, 0f).apply {
            duration = FADE_DURATION
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    mTitleBarZone.visibility = INVISIBLE
                }
            })
        }

        mSearchMarginExitAnimator = ObjectAnimator.ofInt(
            mTopMarginView!!, "topMargin", 0, viewTopMargin
        ).apply {
            duration = TRANS_DURATION
            interpolator = SEARCH_EXIT_INTERPOLATOR
        }

        mTitleBarAlphaExitAnimator = ObjectAnimator.ofFloat(mTitleBarZone, "alpha", 0f, 1f).apply {
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    mTitleBarZone.visibility = VISIBLE
                }
            })
            duration = FADE_DURATION
            startDelay = SEARCH_EXIT_DELAY
        }
    }

    /**
     * Scratch results of stringToPin for the label currently being matched.
     */
    private var mPinyinHead = ""
    private var mQuanPin = ""
    /**
     * Last normalized query, compared in filterApp to skip repeats.
     */
    private var mLastSearchText = ""


    private fun initSearchView() {
        // Stops the keyboard from taking the full screen and shows a search action key.
        mSearchView.searchView.searchAutoComplete.imeOptions =
            EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_ACTION_SEARCH
        // State 0 is the non-search state handled in onStateChange.
        mSearchView.changeStateImmediately(0)
        mSearchView.setQueryHint(App.sContext.resources.getString(R.string.all_app_search_tool_or_app))
        mSearchView.addOnCancelButtonClickListener {
            cancelSearchEditing()
            true
        }
        mSearchView.addOnStateChangeListener(this)
        mSearchView.searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false leaves submit handling to the search view; filtering already happens
            // on each text change.
            override fun onQueryTextSubmit(s: String?): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                filterApp(newText)
                return true
            }
        })

        mSearchDivideLine = findViewById(R.id.line)
        mSearchDivideLine?.visibility = INVISIBLE

        initSearchAnim()
    }

    /**
     * Leaves search without animation and clears mLastSearchText so the next search filters again.
     */
    fun cancelSearchEditing() {
        mSearchState = false
        mSearchView.changeStateImmediately(0)
        mSearchView.hideInToolBar()
        mLastSearchText = ""
        showAppDataView()
    }

    private fun initSearchViewHint() {
        if (mSearchViewHint == null) {
            mSearchViewHint = mSearchHintViewStub!!.inflate()
        }
    }

    private fun isPortrait(): Boolean {
        return ResourceUtil.isCompatPortrait() || ResourceUtil.isHoverMode()
    }

    /**
     * Called when app list data is loaded
     *
     * @param apps app list
     */
    private fun onAppDataGet(apps: List<TitleLabelData>) {
        mAppData.clear()
        mAppData.addAll(apps)

        mResultData.clear()
        mResultData.addAll(apps)

        mAppRecycler.adapter?.notifyDataSetChanged()

        isAppLoaded = true
        checkLoadingStatus()
    }

    /**
     * The 100 ms post defers onComplete to a later main-thread pass instead of running it inside
     * the click.
     */
    private fun onCompleteButtonClicked() {
        DebugLog.d(TAG, "onCompleteButtonClicked")
        MainHandlerHolder.getMainHandler().postDelayed({
            stateProvider?.onComplete()
        }, 100)
    }

    /**
     * Hides and stops the loading view, then fades the full grid's alpha from 0 to 1 over 500 ms;
     * the end callback sets 1 exactly.
     */
    private fun onLoaded() {
        mEditZoneLoading.visibility = GONE
        if (mEditZoneLoading is EffectiveAnimationView) {
            (mEditZoneLoading as EffectiveAnimationView).cancelAnimation()
        }
        ValueAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener { v -> mAppRecycler.alpha = v.animatedValue as Float }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    mAppRecycler.alpha = 1f
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }

            })
            duration = ENTER_EDIT_DURATION
            interpolator = ENTER_EDIT_INTERPOLATOR
        }.start()
    }

    /**
     * Acts only in edit state: completes the edit, closes the panel at once and opens settings
     * through PageRoutUtils.
     */
    private fun onSettingButtonClicked() {
        DebugLog.d(TAG, "onSettingButtonClicked")
        if (null != stateProvider) {
            if (stateProvider!!.isInEditState) {
                stateProvider?.onComplete()
                stateProvider?.closePanelImmediately(4)
                PageRoutUtils?.onSettingBtnClicked()
            }
        }
    }

    /**
     * In compat portrait with a left-side panel the gaps are swapped so the list mirrors the
     * right-side layout.
     */
    private fun resetListGap() {
        mEditListLeftGap = ResourceUtil.getDimension(R.dimen.edit_list_left_gap)
        mEditListRightGap = ResourceUtil.getDimension(R.dimen.edit_list_right_gap)
        if (ResourceUtil.isCompatPortrait() && mLeftSide) {
            val temp = mEditListLeftGap
            mEditListLeftGap = mEditListRightGap
            mEditListRightGap = temp
        }
    }

    /**
     * Places the edit zone to the right of the panel: initEnd is the panel's right edge. For width
     * 2400, panelX 0, panelWidth 400, bar 120 and no gap, leftMargin is 400, rightMargin 120 and
     * width 1880. The extra horizontal gap applies only at ROTATION_270. From search only the edit
     * zone animates; the list zone is resized only on the direct path.
     */
    private fun setPanelParamsLandscapeLeft(panelX: Float, panelWidth: Int, fromSearch: Boolean) {
        val context = App.sContext.applicationContext
        val navigationBarWidth =
            if (StatusBarUtils.isGestureNavMode() || !NavigationBarUtil.hasNavigationBar(
                    this.context
                )
            ) {
                0
            } else {
                StatusBarUtils.getNavigationBarHeight(context)
            }
        val initEnd = panelX + panelWidth

        val horizontalGap: Int
        if (ResourceUtil.getRotation() == Surface.ROTATION_270) {
            horizontalGap = ResourceUtil.getDimension(R.dimen.panel_gap_horizontal)
        } else {
            horizontalGap = 0
        }
        if (fromSearch) {
            changeEditZoneWithAnimation(
                (measuredWidth - initEnd).toInt() - navigationBarWidth - horizontalGap,
                initEnd.toInt(),
                navigationBarWidth + horizontalGap
            )
        } else {
            mEditZone.layoutParams.apply {
                (this as MarginLayoutParams).leftMargin = initEnd.toInt()
                rightMargin = navigationBarWidth + horizontalGap
                width = (measuredWidth - initEnd).toInt() - navigationBarWidth - horizontalGap
            }.let { mEditZone.layoutParams = it }
            mListZone?.let { view ->
                view.layoutParams.apply {
                    val p = this as MarginLayoutParams
                    // Passes the space left after both base gaps; the returned pair gives the
                    // start and end gaps, and the list width is whatever remains between them.
                    GapUtil.reComputeGap(
                        (measuredWidth - initEnd - mEditListLeftGap - mEditListRightGap - navigationBarWidth - horizontalGap).toInt(),
                        mEditListLeftGap,
                        mEditListRightGap
                    ).let { gapPair ->
                        val startGap = gapPair.first
                        val endGap = gapPair.second
                        width =
                            (measuredWidth - initEnd - startGap - endGap - navigationBarWidth - horizontalGap).toInt()
                        p.setMarginEnd(
                            endGap
                        )
                        p.setMarginStart(
                            startGap
                        )
                    }
                }.let { lp -> view.layoutParams = lp }
            }
        }
    }

    /**
     * Places the edit zone to the left of the panel, from the bar slot to panelX. For width 2400,
     * panelX 2000, bar 120 and no gap, leftMargin is 120, rightMargin 400 and width 1880. The
     * horizontal gap applies only at ROTATION_90.
     */
    private fun setPanelParamsLandscapeRight(panelX: Float, fromSearch: Boolean) {
        val context = App.sContext.applicationContext
        val navigationBarWidth =
            if (StatusBarUtils.isGestureNavMode() || !NavigationBarUtil.hasNavigationBar(
                    this.context
                )
            ) {
                0
            } else {
                StatusBarUtils.getNavigationBarHeight(context)
            }

        val horizontalGap: Int
        if (ResourceUtil.getRotation() == Surface.ROTATION_90) {
            horizontalGap = ResourceUtil.getDimension(R.dimen.panel_gap_horizontal)
        } else {
            horizontalGap = 0
        }
        if (fromSearch) {
            changeEditZoneWithAnimation(
                panelX.toInt() - navigationBarWidth - horizontalGap,
                navigationBarWidth + horizontalGap,
                (measuredWidth - panelX).toInt()
            )
        } else {
            mEditZone.layoutParams.apply {
                (this as MarginLayoutParams).leftMargin = navigationBarWidth + horizontalGap
                rightMargin = (measuredWidth - panelX).toInt()
                width = panelX.toInt() - navigationBarWidth - horizontalGap
            }.let { mEditZone.layoutParams = it }
            mListZone?.let { view ->
                view.layoutParams.apply {
                    val p = this as MarginLayoutParams
                    GapUtil.reComputeGap(
                        (panelX - mEditListLeftGap - mEditListRightGap - navigationBarWidth - horizontalGap).toInt(),
                        mEditListLeftGap,
                        mEditListRightGap
                    ).let { gapPair ->
                        val startGap = gapPair.first
                        val endGap = gapPair.second.toFloat()
                        width =
                            (panelX - startGap - endGap - navigationBarWidth - horizontalGap).toInt()
                        // The end margin covers the panel region right of panelX plus the computed
                        // end gap.
                        p.setMarginEnd((measuredWidth - panelX + endGap).toInt())
                        p.setMarginStart(
                            startGap
                        )
                    }
                }.let { lp -> view.layoutParams = lp }
            }
        }
    }

    /**
     * In portrait the edit zone always spans the full width with zero margins, and only the list
     * zone is fitted beside the panel. On the left side the list starts at panelX + panelWidth +
     * startGap; on the right it ends endGap before panelX.
     */
    private fun setPanelParamsPortrait(leftSide: Boolean, panelX: Float, panelWidth: Int) {
        resetListGap()
        if (leftSide) {
            mListZone?.let { view ->
                view.layoutParams.apply {
                    val p = this as MarginLayoutParams
                    GapUtil.reComputeGap(
                        (measuredWidth.toFloat() - (panelX + panelWidth) - mEditListLeftGap - mEditListRightGap).toInt(),
                        mEditListLeftGap, mEditListRightGap
                    ).let { gapPair ->
                        (panelX + panelWidth + gapPair.first).toInt().apply {
                            width =
                                (measuredWidth - (panelX + panelWidth) - gapPair.first - gapPair.second).toInt()
                            p.leftMargin = this
                            p.rightMargin = gapPair.second
                        }
                    }
                }.let { lp -> view.layoutParams = lp }
            }
        } else {
            mListZone?.let { view ->
                view.layoutParams.apply {
                    val p = this as MarginLayoutParams
                    GapUtil.reComputeGap(
                        (panelX - mEditListLeftGap - mEditListRightGap).toInt(),
                        mEditListLeftGap,
                        mEditListRightGap
                    ).let { gapPair ->
                        val startGap = gapPair.first
                        val endGap = gapPair.second.toFloat()
                        width =
                            (panelX - startGap - endGap).toInt()
                        p.rightMargin = (measuredWidth - panelX + endGap).toInt()
                        p.leftMargin = startGap
                    }
                }.let { lp -> view.layoutParams = lp }
            }

        }
        mEditZone.layoutParams.apply {
            (this as MarginLayoutParams).leftMargin = 0
            rightMargin = 0
            width =
                measuredWidth
        }.let { lp -> mEditZone.layoutParams = lp }
    }

    /**
     * showAppDataView, showEmpty and showSearchResultView each leave exactly one of the full grid,
     * result grid or empty view visible.
     */
    private fun showAppDataView() {
        // On a stub that was never inflated GONE only hides the stub itself.
        mEmptyViewStub?.visibility = GONE
        mResultRecycler.visibility = GONE
        mAppRecycler.visibility = VISIBLE
    }

    private fun showEmpty() {
        // Must run before the stub is made visible: setting a stub VISIBLE inflates it, and
        // initEmptyView would then inflate a stub that is already used.
        initEmptyView()

        mEmptyViewStub?.visibility = VISIBLE
        mResultRecycler.visibility = GONE
        mAppRecycler.visibility = GONE
        if (CommonFeatureOption.sIsLightOS) {
            mEmptyImg?.visibility = VISIBLE
            mEmptyAnimation?.visibility = GONE
        } else {
            mEmptyImg?.visibility = GONE
            mEmptyAnimation?.apply {
                visibility = VISIBLE
                playAnimation()
            }
        }
    }

    private fun showSearchResultView() {

        mEmptyViewStub?.visibility = GONE
        mAppRecycler.visibility = GONE
        mResultRecycler.visibility = VISIBLE
    }

    /**
     * string to pinyin
     */
    private fun stringToPin(string: String) {
        mQuanPin = ""
        mPinyinHead = ""
        for (temp in string.split("")) {
            if (!TextUtils.isEmpty(temp)) {
                val pinyin = PinyinUtil.getPinyin(temp, "")
                mQuanPin += pinyin
                mPinyinHead += pinyin[0].toString()
            }
        }
        mPinyinHead = mPinyinHead.lowercase().replace(" ", "")
        mQuanPin = mQuanPin.lowercase().replace(" ", "")
    }

    /**
     * Delegates to addStateProvider; with no provider nothing counts as added.
     */
    override fun isAdded(key: String): Boolean = addStateProvider?.isAdded(key) ?: false

    /**
     * Finds the row through indexOf on an AppLabelData built from the key with an empty label, so
     * the match depends on AppLabelData equality. Only the full grid is notified.
     */
    override fun onNotifyRemoved(key: String) {
        mNeedItemAnimate.set(0, false)
        val index = mAppData.indexOf(AppLabelData("", key))
        mAppRecycler.adapter?.notifyItemChanged(index)
    }

    override fun onNotifyRefresh() {
        mNeedItemAnimate.set(0, true)
        mAppRecycler.adapter?.notifyDataSetChanged()
    }

    override fun performAdd(data: AppLabelData) {
        performAddByFinder(data)
    }

    /**
     * Entering starts the fade-in, sizes the navigation bar placeholder and subscribes to the app
     * list. In portrait the placeholder is 0 without a bar and adds window_180_height_factor at
     * ROTATION_180; in landscape only tablets with a bar get its height. Exiting resets search,
     * fades out and unsubscribes.
     */
    override fun onEditStateChange(provider: IEditStateProvider, exit: Boolean) {
        if (null == mStateProvider) {
            mStateProvider = provider
        }
        if (!exit) {
            mShowAnimator.run {
                // Cancel stops any running fade before it restarts from 0.
                cancel()
                setFloatValues(0f, 1f)
                start()
            }
            mSearchView.isEnabled = true
            mEditZone.visibility = VISIBLE

            val layoutParams = mNavBarPlaceHolder.layoutParams

            if (isPortrait()) {
                val navigationBarHeight =
                    StatusBarUtils.getNavigationBarHeight(
                        App.sContext.applicationContext
                    )
                layoutParams.height = when {
                    !NavigationBarUtil.hasNavigationBar(context) -> 0
                    ResourceUtil.getRotation() == Surface.ROTATION_180 ->
                        ResourceUtil.getDimension(R.dimen.window_180_height_factor) + navigationBarHeight
                    else -> navigationBarHeight
                }
            } else {
                layoutParams.height = if (NavigationBarUtil.hasNavigationBar(context)
                    && ResourceUtil.isTablet()
                ) StatusBarUtils.getNavigationBarHeight(
                    App.sContext.applicationContext
                ) else 0
            }
            mNavBarPlaceHolder.layoutParams = layoutParams
            mAllAppDataHandler.subscribeAllAppList(mAppDataConsumer)
        } else {
            mSearchView.changeStateImmediately(0)
            mSearchView.isEnabled = false
            this.mShowAnimator.run {
                // Keyframes are spaced evenly, so alpha reaches 0 a third of the way through the
                // interpolated progress and then holds there for the rest of the 500 ms.
                setFloatValues(1f, 0f, 0f, 0f)
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                    }

                    // After the fade the grid is emptied and made transparent so the next entry
                    // shows the loading view until onLoaded fades the list in. The listener
                    // removes itself so listeners do not pile up across exits.
                    override fun onAnimationEnd(animation: Animator) {
                        mEditZoneLoading.visibility = VISIBLE
                        mEditZone.visibility = INVISIBLE
                        mShowAnimator.removeAllListeners()
                        mAppData.clear()
                        mAppRecycler.adapter?.notifyDataSetChanged()
                        mAppRecycler.apply {
                            alpha = 0f
                        }
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                })
                start()
            }
            mAllAppDataHandler.unSubscribeAllAppList(mAppDataConsumer)
            isAppLoaded = false
            mNeedItemAnimate.set(0, true)
        }
    }

    /**
     * Bridges app-list deliveries to onAppDataGet; the same instance must be used to subscribe and
     * unsubscribe.
     */
    private val mAppDataConsumer = Consumer<List<TitleLabelData>> { this.onAppDataGet(it) }

    /**
     * Positions only child 0, the inflated layout, at the padding origin with its measured size.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val view = getChildAt(0)
        view.layout(
            paddingLeft, paddingTop, paddingLeft + view.measuredWidth,
            paddingTop + view.measuredHeight
        )
    }

    /**
     * Child 0 is measured EXACTLY: MATCH_PARENT takes the spec size, otherwise its layout size.
     * This view reports the spec size whatever the spec mode.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val specWidth = MeasureSpec.getSize(widthMeasureSpec)
        val specHeight = MeasureSpec.getSize(heightMeasureSpec)

        val panelView = getChildAt(0)
        val lp = panelView.layoutParams
        val w = if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT) specWidth else lp.width
        val h = if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) specHeight else lp.height
        panelView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY))
        setMeasuredDimension(specWidth, specHeight)
    }


    override fun onStateChange(state: Int, nextState: Int) {
        DebugLog.d(TAG, "onStateChange: toState = $nextState")

        // 0 is the normal list state and 1 the search state; other values change nothing.
        when (nextState) {
            0 -> {
                mSearchState = false
                mAppRecycler.visibility = VISIBLE
                mResultRecycler.visibility = GONE
                mResultRecycler.recycledViewPool.clear()
                mSearchHintViewStub?.visibility = GONE
                if (!isPortrait()) {
                    // In landscape the edit zone animates back from the search width to the stored
                    // panel layout.
                    setUpEditZonePosition(mLeftSide, mPanelX, mPanelWidth, true)
                }
                stateProvider?.changeSearchState(false)
                animBack()
            }
            1 -> {
                mSearchState = true
                // The full grid is INVISIBLE rather than GONE while the result grid stays hidden
                // until a query arrives.
                mAppRecycler.visibility = INVISIBLE
                mResultRecycler.visibility = GONE
                initSearchViewHint()
                mSearchHintViewStub?.visibility = GONE
                if (!isPortrait()) {
                    changeEditZoneWidthWithAnimation()
                }
                stateProvider?.changeSearchState(true)
                animToSearch()
            }
        }
    }

    /**
     * Records the inputs for replay and picks the portrait or landscape layout; fromSearch only
     * matters in landscape, where it selects the animated path.
     */
    fun setUpEditZonePosition(leftSide: Boolean, panelX: Float, panelWidth: Int, fromSearch: Boolean) {
        DebugLog.d(
            TAG,
            "setUpEditZonePosition： leftSide=$leftSide,panelX=$panelX,panelWidth=$panelWidth,fromSearch=$fromSearch,measuredWidth=$measuredWidth"
        )
        this.mLeftSide = leftSide
        this.mPanelX = panelX
        this.mPanelWidth = panelWidth
        when {
            isPortrait() -> setPanelParamsPortrait(leftSide, panelX, panelWidth)
            else -> {
                resetListGap()
                if (leftSide) {
                    setPanelParamsLandscapeLeft(panelX, panelWidth, fromSearch)
                } else {
                    setPanelParamsLandscapeRight(panelX, fromSearch)
                }
            }
        }

    }

    /**
     * These initializers must stay above the init block, which reads them; Kotlin runs
     * initializers and init blocks in source order.
     */
    private var mPanelMargin =
        ResourceUtil.getDimension(R.dimen.edit_panel_title_margin_top)
    private val mPanelMaxHeight = WindowUtil.getPanelMaxOuterHeight()
    /**
     * Single-element flag list shared with both adapters; index 0 switches item animations on or
     * off.
     */
    private val mNeedItemAnimate = arrayListOf(true)

    /**
     * on data changed
     */
    fun onDateChanged() {
        DebugLog.d(TAG, "onDateChanged")
        val pkgs =
            ImageDataHandleImpl.dynamicIconPkgs
        for (index in 0 until mAppData.size) {
            mAppData[index].let {
                if (it is AppLabelData &&
                    pkgs.contains(it.entryBean?.pkg)
                ) {
                    DebugLog.d(TAG, "index $index pkg ${it.entryBean?.pkg}")
                    mAppRecycler.notifyItemChangedNoAnimateSafely(index)
                }
            }
        }

        for (index in 0 until mResultData.size) {
            mResultData[index].let {
                if (it is AppLabelData &&
                    pkgs.contains(it.entryBean?.pkg)
                ) {
                    DebugLog.d(TAG, "index $index pkg ${it.entryBean?.pkg}")
                    mResultRecycler.notifyItemChangedNoAnimateSafely(index)
                }
            }
        }
    }

    init {
        // Inflated without attaching and then added, so it becomes child 0, which onMeasure and
        // onLayout rely on.
        LayoutInflater.from(context).inflate(R.layout.layout_edit_panel, this, false).apply {
            addView(this)
            mEditZone = findViewById(R.id.edit_zone)
            mTitleBarZone = findViewById(R.id.titlebar_zone)
            mSearchView = findViewById(R.id.search_view)
            mEditZoneLoading = findViewById(R.id.edit_zone_loading)
            mAppRecycler = findViewById(R.id.app_list)
            mResultRecycler = findViewById(R.id.result_list)
            mEmptyViewStub = findViewById(R.id.all_app_search_empty)
            mSearchHintViewStub = findViewById(R.id.search_hint)
            mSearchDivideLine = findViewById(R.id.line)
            mContent = findViewById(R.id.ll_content)
            mListZone = findViewById(R.id.list_zone)
            mBackButton = findViewById(R.id.back_btn)
            mSettingButton = findViewById(R.id.setting_btn)
            mStatusBarPlaceHolder = findViewById(R.id.status_bar_place_holder)
            mNavBarPlaceHolder = findViewById(R.id.nav_bar_place_holder)
            // Edit zone height is the title top margin plus the maximum outer height of the panel.
            mEditZone.layoutParams.height = mPanelMargin + mPanelMaxHeight
            mStatusBarPlaceHolder.layoutParams = mStatusBarPlaceHolder.layoutParams.apply {
                height =
                    StatusBarUtils.getStatusBarHeight(
                        App.sContext.applicationContext
                    )
            }
            // List setup waits for a layout pass because it needs measured widths; the search view
            // is set up right away.
            mAppRecycler.post {
                initRecyclerView(mAppRecycler, false)
                initRecyclerView(mResultRecycler, true)
            }
            initSearchView()

            mAllAppDataHandler = AllAppDataHandlerImpl
            // Starts transparent; mShowAnimator fades it in when edit mode begins.
            this@EditPanelView.alpha = 0f
            mBackButton.setOnClickListener { this@EditPanelView.onCompleteButtonClicked() }
            mSettingButton.setOnClickListener { this@EditPanelView.onSettingButtonClicked() }
        }
    }

    companion object {
        private val ENTER_EDIT_INTERPOLATOR =
            PathInterpolator(0.3f, 0f, 0.1f, 1f)
        private const val TRANS_DURATION = 250L
        private const val FADE_DURATION = 150L
        private const val ENTER_EDIT_DURATION: Long = 500

        /**
         * 100 ms shorter than the edit fade, so 400 ms.
         */
        const val ADD_ICON_DURATION = ENTER_EDIT_DURATION - 100
        val ADD_ICON_INTERPOLATOR: PathInterpolator = PathInterpolator(0.3f, 0f, 0.1f, 1f)

        private val SEARCH_ENTER_INTERPOLATOR = PathInterpolator(0.3f, 0f, 0.1f, 1f)
        private const val SEARCH_ENTER_DELAY = 50L
        /**
         * Same curve as entering except the second control point x is 0.9 instead of 0.1.
         */
        private val SEARCH_EXIT_INTERPOLATOR = PathInterpolator(0.3f, 0f, 0.9f, 1f)
        private const val SEARCH_EXIT_DELAY = 150L
        private const val TAG = "EditPanelView"
        /**
         * Limit on recycled views of the item layout kept in the search grid's pool.
         */
        private const val CACHESIZE = 50
    }
}
