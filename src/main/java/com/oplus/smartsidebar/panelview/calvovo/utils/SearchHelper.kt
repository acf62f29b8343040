/*
 * Drives a search bar over a list of tools and apps. initSearchView wires the bar, the list's
 * scroll listener and the title animators, and loadData subscribes appDataConsumer so that
 * onAppDataGet fills the lists through buildAllList. buildAllList keeps the raw tool and app rows
 * and precomputes the row lists for an unfolded, collapsed or expanded tool section;
 * currentDataList holds whichever list is shown outside a search. Typing runs fuzzyMatch, which
 * either restores that precomputed list or swaps in matching app rows, then calls one of the show
 * methods to switch which views are visible. initSearchView has to run before the animator sets
 * are read, since they are lateinit and are only created there.
 */
package com.oplus.smartsidebar.panelview.calvovo.utils

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.res.Configuration
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewStub
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.RecyclerView
import com.coloros.common.App
import com.coloros.calvovo.utils.CommonUtils
import com.coloros.calvovo.utils.DebugLog
import com.garberex.appcompat.animation.c_2
import com.garberex.appcompat.animation.f_2
import com.garberex.appcompat.searchview.COUISearchBar
import com.garberex.appcompat.textview.COUITextView
import com.oplus.anim.EffectiveAnimationView
import com.oplus.smartsidebar.panelview.data.ViewType
import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.TitleLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.AllAppDataHandlerImpl
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ImageDataHandleImpl
import com.oplus.smartsidebar.panelview.filebag.view.custom.EmptyPage
import com.oplus.smartsidebar.utils.ResourceUtil
import com.oplus.view.inputmethod.OplusInputMethodManager
import io.reactivex.rxjava3.functions.Consumer as LogUtils
import app.res.StringIds
import app.res.ViewIds
import util.FeatureUtil
import java.util.Locale

/**
 * isEditView makes clicks on a phone layout use i0 instead of j0, and makes the three search show
 * methods measure rootView with (0, 0) before changing visibility.
 */
class SearchHelper(private val isEditView: Boolean) {

    companion object {
        private const val TAG = "SearchHelper"
        /**
         * Fold states of the tool section: 0 shows at most eight tools in full, 1 shows the first
         * SHOW_TOOL_COUNT_LIMIT tools plus an expand row, and 2 shows every tool plus a collapse
         * row. fuzzyMatch and resetListIfNeed pick the row list by this value.
         */
        private const val TOOL_STATE_NO_FOLD = 0
        private const val TOOL_STATE_COLLAPSE = 1
        private const val TOOL_STATE_EXPAND = 2
        private const val MIN_SHOW_HEIGHT_RATIO = 0.6
        const val OFFSET_DURATION = 450L
        /**
         * Distance in pixels, as View.translationY uses, that the title slides up while search
         * opens and back down when it closes.
         */
        private const val TITLE_AND_LIST_ANIM_BASIC_NUMBER = 39
        /**
         * On leaving search the title starts fading in 183 ms after the start and fades for 300
         * ms, ending at 483 ms, just after the 450 ms slide; on entering search it fades out in
         * only 100 ms.
         */
        private const val TITLE_ALPHA_ENTER_DURATION = 300L
        private const val TITLE_ALPHA_ENTER_DELAY = 183L
        private const val TITLE_ALPHA_EXIT_DURATION = 100L

        /**
         * With 10 tools the collapsed list shows tools 0 to 6, followed by the expand row.
         */
        const val SHOW_TOOL_COUNT_LIMIT = 7
    }

    /**
     * Set true when the bar reports state 1 and false on state 0, through onStateChangeListener.
     */
    var searchState = false
    var searchView: COUISearchBar? = null
    private var rootView: View? = null
    private var searchDivider: View? = null
    private var searchHint: COUITextView? = null
    lateinit var exitSearchAnimatorSet: AnimatorSet
    lateinit var enterSearchAnimatorSet: AnimatorSet
    var appListView: COUIRecyclerView? = null
    private var searchEmptyViewStub: ViewStub? = null

    /**
     * Receives true on entering search and false on leaving it, after the views have been
     * switched.
     */
    var stateChangeCallback: ((Boolean) -> Unit)? = null
    private lateinit var titleAlphaEnterAnimator: ValueAnimator
    private lateinit var titleAlphaExitAnimator: ValueAnimator
    private lateinit var titleOffsetEnterAnimator: ValueAnimator
    private lateinit var titleOffsetExitAnimator: ValueAnimator
    private var titleView: View? = null

    private var loadingView: View? = null

    private var isAppLoaded = false

    /**
     * Created on first use; loadData and stopLoadData subscribe and unsubscribe appDataConsumer on
     * it.
     */
    val appDataHandler: AllAppDataHandlerImpl by lazy {
        AllAppDataHandlerImpl()
    }

    /**
     * The pair carries the tool rows first and the app rows second.
     */
    private val appDataConsumer =
        LogUtils<Pair<List<TitleLabelData>, List<TitleLabelData>>> { onAppDataGet(it) }
    var appDataGetCallback: (() -> Unit)? = null

    /**
     * Raw rows from the last delivery; fuzzyMatch searches tools first, then apps.
     */
    val toolDataList: MutableList<TitleLabelData> by lazy {
        ArrayList()
    }
    val appDataList: MutableList<TitleLabelData> by lazy {
        ArrayList()
    }
    /**
     * Rows in display order; every rebuild of it in this class is followed by a notify on
     * appListView's adapter, except buildCollapseList and buildExpandList, whose callers notify.
     */
    val currentDataList: MutableList<TitleLabelData> by lazy {
        ArrayList()
    }

    var toolExpandStatus: Int = TOOL_STATE_NO_FOLD
    val toolNoFoldList: MutableList<TitleLabelData> by lazy {
        ArrayList()
    }
    val toolCollapseList: MutableList<TitleLabelData> by lazy {
        ArrayList()
    }
    val toolExpandList: MutableList<TitleLabelData> by lazy {
        ArrayList()
    }

    /**
     * Normalized previous query. A query that normalizes to the same text returns early, so typing
     * a space after "ab" still gives "ab" and does nothing.
     */
    private var lastSearchText = ""
    /**
     * Outputs of stringToPin, overwritten on every call and read right after it in fuzzyMatch.
     */
    private var quanPin = ""
    private var pinyinHead = ""

    private var emptyPage: EmptyPage? = null

    /**
     * Only states 1 and 0 are handled; any other toState leaves searchState and the views as they
     * are.
     */
    val onStateChangeListener = COUISearchBar.i_2 { _, toState ->
        DebugLog.d(TAG, "onStateChange: toState = $toState")
        when (toState) {
            1 -> {
                searchState = true
                showSearchInitView()
                stateChangeCallback?.invoke(true)
            }
            0 -> {
                searchState = false
                showNormalDataRecyclerView()
                stateChangeCallback?.invoke(false)
            }
        }
    }

    fun initSearchView(view: View, titleView: View?) {
        rootView = view
        searchView = view.findViewById(ViewIds.search_view)
        searchHint = rootView?.findViewById(ViewIds.search_hint)
        appListView = rootView?.findViewById(ViewIds.app_list)
        // Starting a drag on the list hides the soft keyboard; the settling and idle states do
        // nothing.
        appListView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                DebugLog.d(TAG, "onScrollStateChanged newState = $newState")
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    OplusInputMethodManager.hideSoftInput(App.sContext)
                }
            }
        })
        this.titleView = titleView
        searchView?.apply {
            setSearchAnimateType(0)
            // Stops the keyboard from opening its full-screen extract editor, so the list behind
            // it stays in view.
            searchEditText.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI
            searchEditText.hint =
                App.sContext.resources.getString(StringIds.all_app_search_tool_or_app)
            j0(0)
            g0(onStateChangeListener)
            // The functional button passes 0 and onClickListener below passes 1 to the same pair
            // of calls; only a phone layout inside an edit view uses i0 rather than j0.
            functionalButton.setOnClickListener {
                // Both click handlers drop clicks that CommonUtils.isDuplicateClick(CommonUtils.DEFAULT_DUPLICATE_TIME) reports,
                // so a fast double tap cannot trigger the search bar twice.
                if (checkQuickClick()) {
                    if (ResourceUtil.isPhoneLayout() && isEditView) {
                        i0(0)
                    } else {
                        j0(0)
                    }
                }
            }
            val animatedSearchIcon: ImageView? = findViewById(ViewIds.animated_search_icon)
            searchEditText.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO)
            searchEditText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO)
            animatedSearchIcon?.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO)
            onClickListener = {
                if (checkQuickClick()) {
                    if (ResourceUtil.isPhoneLayout() && isEditView) {
                        i0(1)
                    } else {
                        j0(1)
                    }
                }
            }
            searchEditText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    p0: CharSequence?,
                    p1: Int,
                    p2: Int,
                    p3: Int
                ) {}

                // Every edit, including clearing the field, goes through fuzzyMatch; a null p0 is
                // handled as an empty query.
                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    DebugLog.d(TAG, "onTextChanged")
                    fuzzyMatch(p0?.toString() ?: "")
                }

                override fun afterTextChanged(p0: Editable?) {}
            })
            searchEditText.setOnClickListener {
                searchEditText.isCursorVisible = true
            }
        }
        initEnterSearchAnimator()
        initExitSearchAnimator()
    }

    fun checkQuickClick(): Boolean {
        if (CommonUtils.isDuplicateClick(CommonUtils.DEFAULT_DUPLICATE_TIME)) {
            DebugLog.d(TAG, "return for duplicateClick")
            return false
        }
        return true
    }

    /**
     * A query of only whitespace resets to the rows for the current toolExpandStatus. Any other
     * query is lowercased with its spaces removed, so " We Ch " becomes "wech", and is compared
     * with each label normalized in the same way.
     */
    private fun fuzzyMatch(matchString: String) {
        DebugLog.d(TAG, "fuzzyMatch start ,matchString =  $matchString")
        val resultList = ArrayList<TitleLabelData>()
        if (TextUtils.isEmpty(matchString.trim())) {
            DebugLog.d(TAG, "fuzzyMatch return TYPE_INIT")
            showSearchInitView()
            // Cleared so that the same query typed again after a reset is searched instead of
            // skipped.
            lastSearchText = ""
            // Snapshot of the rows before the swap, so the check below can tell whether anything
            // changed.
            val oldList = ArrayList<TitleLabelData>()
            oldList.addAll(currentDataList)
            currentDataList.clear()
            when (toolExpandStatus) {
                TOOL_STATE_NO_FOLD -> {
                    currentDataList.addAll(toolNoFoldList)
                }
                TOOL_STATE_COLLAPSE -> {
                    currentDataList.addAll(toolCollapseList)
                }
                TOOL_STATE_EXPAND -> {
                    currentDataList.addAll(toolExpandList)
                }
                else -> {}
            }
            // The adapter is only notified here when the restored list differs from the one it
            // replaces.
            if (currentDataList.size != oldList.size || currentDataList != oldList) {
                appListView?.adapter?.notifyDataSetChanged()
            }
        } else {
            val searchText =
                matchString.lowercase(Locale.getDefault()).replace(" ", "").trim()
            if (searchText == lastSearchText) {
                return
            }
            // Match against the label itself first, then against its full pinyin and pinyin initials
            for (item in toolDataList + appDataList) {
                if (item.text.toString().lowercase(Locale.getDefault())
                        .replace(" ", "")
                        .contains(searchText) && item is AppLabelData
                ) {
                    resultList.add(item)
                } else {
                    stringToPin(item.text.toString())
                    if ((quanPin.contains(searchText) || pinyinHead.contains(searchText)) && item is AppLabelData) {
                        resultList.add(item)
                    }
                }
            }
            // When nothing matches, currentDataList keeps its previous rows;
            // showSearchResultEmptyView hides the list with INVISIBLE instead.
            if (resultList.size == 0) {
                DebugLog.d(TAG, "fuzzyMatch return emptyList")
                showSearchResultEmptyView()
            } else {
                DebugLog.d(TAG, "fuzzyMatch return resultList , list size = ${resultList.size}")
                currentDataList.clear()
                currentDataList.addAll(resultList)
                appListView?.adapter?.notifyDataSetChanged()
                // showSearchResultView also scrolls to position 0, so the first match is in view.
                showSearchResultView()
            }
            // Stored for empty and non-empty results alike, so repeating either query is skipped.
            lastSearchText = searchText
        }
    }

    /**
     * Inflates the empty-result stub once. After inflation the ViewStub keeps a reference to the
     * inflated view, so later visibility changes on searchEmptyViewStub act on that view. Until
     * then the field is null and the stub calls in the other show methods do nothing.
     */
    private fun initEmptyViewIfNeed() {
        if (searchEmptyViewStub == null) {
            searchEmptyViewStub = rootView?.findViewById(ViewIds.search_empty)
            searchEmptyViewStub?.inflate()
            emptyPage = rootView?.findViewById(ViewIds.empty_page)
            // UI_MODE_NIGHT_NO picks the light animation; night mode and an undefined night mode
            // both get the dark one.
            if (App.sContext.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_NO) {
                emptyPage?.setAnimation("search_results-light.json")
            } else {
                emptyPage?.setAnimation("search_results-dark.json")
            }
            emptyPage?.setMessage(
                ResourceUtil.getStringRes(StringIds.all_app_search_no_result),
                null
            )
        }
    }

    /**
     * The list goes INVISIBLE rather than GONE, the hint is hidden and the empty page's animation
     * starts; every other show method stops that animation.
     */
    fun showSearchResultEmptyView() {
        DebugLog.d(TAG, "showSearchResultEmptyView")
        if (isEditView) {
            rootView?.measure(0, 0)
        }
        initEmptyViewIfNeed()
        appListView?.visibility = View.INVISIBLE
        searchDivider?.visibility = View.VISIBLE
        searchHint?.visibility = View.GONE
        searchEmptyViewStub?.visibility = View.VISIBLE
        emptyPage?.startAnimation()
    }

    /**
     * State for an open search with a blank query: list visible, hint and empty page hidden.
     */
    fun showSearchInitView() {
        DebugLog.d(TAG, "showSearchInitView")
        if (isEditView) {
            rootView?.measure(0, 0)
        }
        appListView?.visibility = View.VISIBLE
        searchDivider?.visibility = View.VISIBLE
        searchHint?.visibility = View.GONE
        searchEmptyViewStub?.visibility = View.GONE
        emptyPage?.stopAnimation()
    }

    /**
     * Same as the blank-query state, but with the hint shown and the list scrolled to the top.
     */
    fun showSearchResultView() {
        DebugLog.d(TAG, "showSearchResultView")
        if (isEditView) {
            rootView?.measure(0, 0)
        }
        appListView?.scrollToPosition(0)
        appListView?.visibility = View.VISIBLE
        searchDivider?.visibility = View.VISIBLE
        searchHint?.visibility = View.VISIBLE
        searchEmptyViewStub?.visibility = View.GONE
        emptyPage?.stopAnimation()
    }

    /**
     * Leaves search mode. The divider is hidden too, and no measure pass runs, even for an edit
     * view.
     */
    fun showNormalDataRecyclerView() {
        DebugLog.d(TAG, "showNormalDataRecyclerView")
        appListView?.visibility = View.VISIBLE
        searchDivider?.visibility = View.GONE
        searchHint?.visibility = View.GONE
        searchEmptyViewStub?.visibility = View.GONE
        emptyPage?.stopAnimation()
    }

    /**
     * Builds enterSearchAnimatorSet from the title's fade-out and upward slide. Both take a 0 to 1
     * value: alpha becomes 1 minus it over 100 ms, and translationY becomes minus it times 39 over
     * 450 ms, so at 0.5 the title sits at -19.5 px.
     */
    private fun initEnterSearchAnimator() {
        titleAlphaExitAnimator = ValueAnimator.ofFloat(0F, 1F)
        titleAlphaExitAnimator.duration = TITLE_ALPHA_EXIT_DURATION
        titleAlphaExitAnimator.interpolator = c_2()
        titleAlphaExitAnimator.addUpdateListener {
            val offsetValue = it.animatedValue as Float
            titleView?.alpha = 1 - offsetValue
        }

        titleOffsetExitAnimator = ValueAnimator.ofFloat(0F, 1F)
        titleOffsetExitAnimator.duration = OFFSET_DURATION
        titleOffsetExitAnimator.interpolator = f_2()
        titleOffsetExitAnimator.addUpdateListener {
            val offsetValue = it.animatedValue as Float
            titleView?.translationY =
                -offsetValue * TITLE_AND_LIST_ANIM_BASIC_NUMBER
        }

        enterSearchAnimatorSet = AnimatorSet()
        enterSearchAnimatorSet.playTogether(titleAlphaExitAnimator, titleOffsetExitAnimator)
    }

    /**
     * Builds exitSearchAnimatorSet, the reverse: translationY runs from -39 back to 0 over 450 ms,
     * and alpha goes from 0 to 1, starting 183 ms in.
     */
    private fun initExitSearchAnimator() {
        titleAlphaEnterAnimator = ValueAnimator.ofFloat(0F, 1F)
        titleAlphaEnterAnimator.duration = TITLE_ALPHA_ENTER_DURATION
        titleAlphaEnterAnimator.startDelay = TITLE_ALPHA_ENTER_DELAY
        titleAlphaEnterAnimator.interpolator = c_2()
        titleAlphaEnterAnimator.addUpdateListener {
            val offsetValue = it.animatedValue as Float
            titleView?.alpha = offsetValue
        }

        titleOffsetEnterAnimator = ValueAnimator.ofFloat(0F, 1F)
        titleOffsetEnterAnimator.duration = OFFSET_DURATION
        titleOffsetEnterAnimator.interpolator = f_2()
        titleOffsetEnterAnimator.addUpdateListener {
            val offsetValue = it.animatedValue as Float
            titleView?.translationY =
                -(1 - offsetValue) * TITLE_AND_LIST_ANIM_BASIC_NUMBER
        }

        exitSearchAnimatorSet = AnimatorSet()
        exitSearchAnimatorSet.playTogether(titleAlphaEnterAnimator, titleOffsetEnterAnimator)
    }

    /**
     * Only an expanded tool section is folded back to the collapsed rows; the other states keep
     * their rows. The list scrolls to the top in every case.
     */
    fun resetListIfNeed() {
        if (toolExpandStatus == TOOL_STATE_EXPAND) {
            buildCollapseList()
            appListView?.adapter?.notifyDataSetChanged()
        }
        appListView?.scrollToPosition(0)
    }

    fun initLoadingView(rootView: View) {
        loadingView = rootView.findViewById(ViewIds.layout_loading)
    }

    /**
     * Hides loadingView and calls i() on its animation only once data has arrived. Before that, or
     * after stopLoadData, it does nothing.
     */
    fun showLoadingViewIfNeed() {
        if (isAppLoaded) {
            loadingView?.visibility = View.GONE
            val loadView: EffectiveAnimationView? = loadingView?.findViewById(ViewIds.loading_anim)
            loadView?.i()
        }
    }

    fun loadData() {
        appDataHandler.subscribeAllAppList(appDataConsumer)
    }

    fun stopLoadData() {
        appDataHandler.unSubscribeAllAppList()
        // Cleared so that showLoadingViewIfNeed leaves the loading view alone until the next
        // delivery.
        isAppLoaded = false
    }

    /**
     * Rows are rebuilt before appDataGetCallback runs, so the callback sees the new lists. The
     * adapter is notified afterwards, and the loading view is hidden on every delivery.
     */
    private fun onAppDataGet(result: Pair<List<TitleLabelData>, List<TitleLabelData>>) {
        DebugLog.d(TAG, "onAppDataGet")
        buildAllList(result)
        appDataGetCallback?.invoke()
        isAppLoaded = true
        appListView?.adapter?.notifyDataSetChanged()
        loadingView?.visibility = View.GONE
        val loadView: EffectiveAnimationView? = loadingView?.findViewById(ViewIds.loading_anim)
        loadView?.i()
    }

    /**
     * Example with 10 tools and 5 apps: currentDataList becomes the tool header, tools 0 to 6, the
     * expand row, the app header and the 5 apps, 15 rows in all. The expanded list is the tool
     * header, all 10 tools, the collapse row, the app header and the 5 apps, 18 rows. With 8 tools
     * the list is the header, 8 tools, the app header and the apps, with no fold row.
     */
    fun buildAllList(listPair: Pair<List<TitleLabelData>, List<TitleLabelData>>) {
        toolDataList.clear()
        appDataList.clear()
        currentDataList.clear()
        toolNoFoldList.clear()
        toolCollapseList.clear()
        toolExpandList.clear()
        toolDataList.addAll(listPair.first)
        appDataList.addAll(listPair.second)
        currentDataList.add(TitleLabelData().apply {
            viewType = ViewType.ALL_APP_TABLE_TOOL
        })
        // Up to 8 tools are shown unfolded; beyond that only the first ones plus an expand entry
        if (toolDataList.size <= 8) {
            currentDataList.addAll(toolDataList)
            toolExpandStatus = TOOL_STATE_NO_FOLD
        } else {
            currentDataList.addAll(toolDataList.subList(0, SHOW_TOOL_COUNT_LIMIT))
            currentDataList.add(TitleLabelData().apply {
                viewType = ViewType.ALL_APP_FOLDER_EXPAND
            })
            toolExpandStatus = TOOL_STATE_COLLAPSE
        }
        currentDataList.add(TitleLabelData().apply {
            viewType = ViewType.ALL_APP_TABLE_APP
        })
        currentDataList.addAll(appDataList)

        // toolCollapseList copies the rows just built, while toolExpandList is assembled
        // separately. In the unfolded case only toolNoFoldList is filled and the other two stay
        // empty.
        if (toolExpandStatus == TOOL_STATE_COLLAPSE) {
            toolCollapseList.addAll(currentDataList)

            toolExpandList.add(TitleLabelData().apply {
                viewType = ViewType.ALL_APP_TABLE_TOOL
            })
            toolExpandList.addAll(toolDataList)
            toolExpandList.add(TitleLabelData().apply {
                viewType = ViewType.ALL_APP_FOLDER_COLLASPSE
            })
            toolExpandList.add(TitleLabelData().apply {
                viewType = ViewType.ALL_APP_TABLE_APP
            })
            toolExpandList.addAll(appDataList)
        } else {
            toolNoFoldList.addAll(currentDataList)
        }
    }

    /**
     * Both builders swap in precomputed rows and record the state without notifying the adapter,
     * so callers must notify, as resetListIfNeed does.
     */
    fun buildCollapseList() {
        currentDataList.clear()
        currentDataList.addAll(toolCollapseList)
        toolExpandStatus = TOOL_STATE_COLLAPSE
    }

    fun buildExpandList() {
        currentDataList.clear()
        currentDataList.addAll(toolExpandList)
        toolExpandStatus = TOOL_STATE_EXPAND
    }

    // Builds the full pinyin and the pinyin initials of the given text, lowercased without spaces
    private fun stringToPin(string: String) {
        quanPin = ""
        pinyinHead = ""
        // split("") yields an empty string at each end, so "ab" gives "", "a", "b", "". The
        // empties are skipped and each character is converted on its own. If toPinyin returned
        // "zhong" and "guo" for two characters, quanPin would be "zhongguo" and pinyinHead "zg".
        for (item in string.split("")) {
            if (!TextUtils.isEmpty(item)) {
                val pin = FeatureUtil.toPinyin(item, "")
                quanPin += pin
                pinyinHead += pin[0]
            }
        }
        pinyinHead = pinyinHead.lowercase(Locale.getDefault()).replace(" ", "")
        quanPin = quanPin.lowercase(Locale.getDefault()).replace(" ", "")
    }

    /**
     * Only rows now in currentDataList are checked, so during a search just the shown matches are
     * refreshed. Each row whose package is in calendarPkgs gets its own refresh by index rather
     * than a full data-set change.
     */
    fun onDynamicIconChanged() {
        DebugLog.d(TAG, "onDynamicIconChanged")
        val list = ImageDataHandleImpl.calendarPkgs
        for (i in 0 until currentDataList.size) {
            val titleLabelData = currentDataList[i]
            if (titleLabelData is AppLabelData) {
                val pkg = titleLabelData.entryBean?.pkg

                if (list.contains(titleLabelData.entryBean?.pkg)) {
                    DebugLog.d(TAG, "index $i pkg $pkg")
                    appListView?.notifyItemChangedNoAnimateSafely(i)
                }
            }
        }
    }
}
