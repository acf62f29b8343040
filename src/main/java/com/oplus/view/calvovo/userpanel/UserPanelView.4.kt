package com.oplus.view.calvovo.userpanel

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.RecyclerView
import com.coloros.common.App
import com.coloros.common.utils.StatusBarUtils
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.coloros.smartsidebar.R
import com.oplus.models.dataHandlerImpls.ImageDataHandleImpl
import com.oplus.view.base.BaseViewGroup
import com.oplus.view.data.AppLabelData
import com.oplus.view.data.SceneLabelData
import com.oplus.view.calvovo.scene.SceneAdapter
import com.oplus.view.calvovo.scene.SceneCommonUtil
import com.oplus.view.calvovo.utils.CustomItemTouchHelper
import com.oplus.view.calvovo.utils.CalvoVoItemAnimator
import com.oplus.view.calvovo.utils.SizeUtil
import com.oplus.view.calvovo.utils.SplitScreenHandler
import com.oplus.view.interfaces.IAddStateProvider
import com.oplus.view.interfaces.IEditStateProvider
import com.oplus.view.interfaces.IEditStateSensitiveChild
import com.oplus.view.interfaces.ISceneViewDataHandler
import com.oplus.view.utils.FloatBarUtil
import com.oplus.view.utils.ResourceUtil
import com.oplus.view.utils.WindowUtil
import feature.SceneFeature
import kotlin.math.max
import kotlin.math.min
import observer.Observer

class UserPanelView : BaseViewGroup<UserPanelView.UserPanelViewTouchHandler>, IEditStateSensitiveChild, IAddStateProvider {
    companion object {
        private const val TAG = "UserPanelView"
    }

    private var mPanelWidth = 0
    private var mMaxPanelHeight = 0
    private var mPanelHeightInEdit = 0
    private var mHorizontalPanelMargin = 0
    private val mFreshDelayForPanelBack: Long
    internal lateinit var mSceneAskData: AppLabelData
    // smart sidebar user data
    internal lateinit var mUserData: ArrayList<AppLabelData>
    internal lateinit var mPanelData: ArrayList<AppLabelData>
    internal lateinit var mSceneData: ArrayList<SceneLabelData>
    internal lateinit var mSceneDataShowing: ArrayList<SceneLabelData>
    private lateinit var mRecentData: List<AppLabelData>
    private lateinit var mRecentDataShowing: MutableList<AppLabelData>
    internal var mSceneViewDataHandler: ISceneViewDataHandler? = null
    internal lateinit var mSettingValue: ArrayList<Boolean>
    internal lateinit var mUserListPanel: UserListPanel
    internal lateinit var mUserList: COUIRecyclerView
    private var mSceneAdapter: SceneAdapter? = null
    internal var mItemAnimator: RecyclerView.ItemAnimator? = null
    internal lateinit var mItemTouchHelper: CustomItemTouchHelper
    private var mSplitHandler: SplitScreenHandler? = null

    private var isCollapseAnimating = false
    private var isExpandAnimating = false
    internal var mStateProvider: IEditStateProvider? = null
    private var mSceneShowDelayRunnable: Runnable? = null

    // delays showing new scene data while the panel is moving back
    private var mSceneDataObserver: Observer<List<SceneLabelData>> = Observer { data ->
        val delay = if (getStateProvider()?.isOnPanelMoving() == true) mFreshDelayForPanelBack else 0L
        DebugLog.d(TAG, "setSceneData size:${data.size} delay:$delay")
        // Drops any pending scene update first, so only the latest list is shown, even when a
        // delayed post is still waiting.
        mSceneShowDelayRunnable?.apply { removeCallbacks(this) }
        val runnable = SceneShowRunnable(this, data)
        mSceneShowDelayRunnable = runnable
        postDelayed(runnable, delay)
    }

    private val mUserDataObserver = Observer<List<AppLabelData>> {
        setUserData(it)
    }

    private val mRecentDataObserver = Observer<List<AppLabelData>> {
        setRecentData(it)
    }

    @JvmOverloads
    constructor(
        context: Context?,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        defStyleRes: Int = 0
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    internal fun filterRecentData() {
        // Recent apps are filtered only when there are at least two of them; with zero or one the
        // row is emptied.
        if (mRecentData.size > 1) {
            // Only the user items that fit in the current maximum panel height count as visible.
            // For example, with a fit of 5 and 8 user items, only the first 5 are compared.
            val showTemp = calculateUserListShowCount(getMaxPanelHeight())
            val tempList = if (mUserData.size < showTemp) {
                mUserData
            } else {
                mUserData.subList(0, showTemp)
            }
            DebugLog.d(TAG, "tempList size=${tempList.size} ${tempList.map { it.entryBean?.label }}")
            mRecentDataShowing.clear()
            for (data in mRecentData) {
                if (!tempList.contains(data)) {
                    mRecentDataShowing.add(data)
                }
                // Keeps at most two recent apps that are not already visible in the user list.
                if (mRecentDataShowing.size == 2) {
                    break
                }
            }
            // The recent row shows exactly two apps or none, never a single one.
            if (mRecentDataShowing.size < 2) {
                mRecentDataShowing.clear()
            }
            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "mRecentDataShowing  ${mRecentDataShowing.map { it.entryBean?.label }}")
            }
        } else {
            mRecentDataShowing.clear()
        }
        if (isShowRecentData()) {
            findViewHolder(ViewType.RECENT_APP)?.bindRecentData(mRecentDataShowing, mSettingValue)
        }
    }

    private fun getMaxPanelHeight(): Int {
        val isInEditState = getStateProvider()?.isInEditState() == true
        val hoverMode = ResourceUtil.isHoverMode()
        val isLandscape = !isPortrait() && !hoverMode
        // Order matters. Landscape outside hover mode wins even in edit state, then edit height,
        // then the hover limit, and otherwise the portrait default.
        return when {
            isLandscape -> getMaxPanelHeightLandscape()
            isInEditState -> mPanelHeightInEdit
            hoverMode -> getMaxPanelHeightHoverMode()
            else -> mMaxPanelHeight
        }
    }

    internal fun filterSceneData() {
        mSceneDataShowing.clear()
        // just bind the data so far
        mSceneDataShowing.addAll(mSceneData)
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "filterSceneData result $mSceneDataShowing")
        }
    }

    private fun getRecentViewRelativeLocation(): IntArray {
        val result = intArrayOf(0, 0)
        if (isShowRecentData()) {
            val resultTemp = IntArray(2)
            val resultInList = IntArray(2)
            findViewHolder(ViewType.RECENT_APP)?.itemView?.apply {
                getLocationOnScreen(resultTemp)
                mUserList.getLocationOnScreen(resultInList)
                // result[0] is the absolute screen Y and result[1] is Y relative to the list top.
                // Both stay 0 when the row is hidden or its holder is not found.
                result[0] = resultTemp[1]
                result[1] = resultTemp[1] - resultInList[1]
            }
        }
        return result
    }

    private fun getSceneViewRelativeLocation(): IntArray {
        val result = intArrayOf(0, 0)
        if (isShowSceneData()) {
            val resultTemp = IntArray(2)
            val resultInList = IntArray(2)
            findViewHolder(ViewType.SCENE_PANEL)?.itemView?.apply {
                getLocationOnScreen(resultTemp)
                mUserList.getLocationOnScreen(resultInList)
                result[0] = resultTemp[1]
                result[1] = resultTemp[1] - resultInList[1]
            }
        }
        return result
    }

    private fun getSceneAskViewRelativeLocation(): IntArray {
        val result = intArrayOf(0, 0)
        if (mPanelData.contains(mSceneAskData)) {
            val resultTemp = IntArray(2)
            val resultInList = IntArray(2)
            findViewHolder(ViewType.SCENE_ASK)?.itemView?.apply {
                getLocationOnScreen(resultTemp)
                mUserList.getLocationOnScreen(resultInList)
                result[0] = resultTemp[1]
                result[1] = resultTemp[1] - resultInList[1]
            }
        }
        return result
    }

    private fun getEditButtonRelativeLocation(): IntArray {
        // Int.MIN_VALUE in both slots marks that no edit button holder was found. Otherwise both
        // values are relative to the list's screen position.
        val result = intArrayOf(Int.MIN_VALUE, Int.MIN_VALUE)
        val resultTemp = IntArray(2)
        val resultInList = IntArray(2)
        findViewHolder(ViewType.EDIT_BUTTON)?.itemView?.apply {
            getLocationOnScreen(resultTemp)
            mUserList.getLocationOnScreen(resultInList)
            result[0] = resultTemp[0] - resultInList[0]
            result[1] = resultTemp[1] - resultInList[1]
            val topSpaceWithLabel = App.sContext.resources.getDimensionPixelSize(R.dimen.edit_button_margin_top_with_label)
            val topSpaceWithoutLabel = ResourceUtil.getDimension(R.dimen.edit_button_margin_top_without_label)
            // Subtracts the button's top margin, which differs with and without labels, so the
            // result points above that margin.
            if (isShowAppLabel()) {
                result[1] -= topSpaceWithLabel
            } else {
                result[1] -= topSpaceWithoutLabel
            }
        }
        return result
    }

    private fun getPanelLayoutTopInEdit(): Int {
        val searchBarHeight = ResourceUtil.getDimension(R.dimen.edit_panel_title_height)
        val searchBoxHeight = ResourceUtil.getDimension(R.dimen.edit_panel_search_view_height)
        val titleMarginTop =
            ResourceUtil.getDimension(R.dimen.edit_item_title_margin_top_first)
        val titleMarginBtm = ResourceUtil.getDimension(R.dimen.edit_item_title_margin_bottom)
        val titleHeight = ResourceUtil.getDimension(R.dimen.coloros_ep_title_height)
        val statusBarHeight = StatusBarUtils.getStatusBarHeight(App.sContext.applicationContext)
        val statusBarMarginBtm =
            ResourceUtil.getDimension(R.dimen.edit_panel_status_bar_margin_bottom)
        val userListMarginTop =
            ResourceUtil.getDimension(R.dimen.user_list_margin_height)
        // Sums the fixed heights above the list in edit mode and subtracts the list's own top
        // margin.
        return searchBarHeight + searchBoxHeight + titleMarginTop + titleMarginBtm + titleHeight + statusBarHeight + statusBarMarginBtm - userListMarginTop
    }

    private fun getMaxPanelHeightLandscape(): Int {
        val top = max(
            FloatBarUtil.getBarVerticalPos(percentY = mStateProvider?.getBarPercentY() ?: 0f),
            StatusBarUtils.getStatusBarHeight(App.sContext, showLog())
        )
        val height = WindowUtil.getScreenHeight(showLog())
        // The top offset is mirrored at the bottom. For example, a 2400 px screen with a 100 px
        // top gives 2400 - 200 = 2200.
        return height - top * 2
    }

    private fun getMaxPanelHeightHoverMode(log: Boolean = showLog()): Int {
        val height = WindowUtil.getScreenHeight(showLog())
        val topMargin = ResourceUtil.getDimension(R.dimen.hover_mode_float_bar_top_limit)
        val rBottomMargin = StatusBarUtils.getRealNavigationBarHeight(App.sContext)
        val bottomMargin = ResourceUtil.getDimension(R.dimen.user_panel_universal_margin)
        // Uses the upper half of the screen only. For example, 2400 / 2 - 100 top limit - max(120
        // navigation bar, 40 margin) = 980.
        val bottomLimit = height / 2 - topMargin -
                max(rBottomMargin, bottomMargin)
        if (log) {
            DebugLog.d(TAG, "getMaxPanelHeightHoverMode maxHeight $bottomLimit")
        }
        return bottomLimit
    }

    private fun initSceneList() {
        SizeUtil.setSceneAdapter(SceneAdapter(
            mSceneDataShowing, ImageDataHandleImpl
        ) {
            // After the shake animation, the touch handler moves to an offset and the scene
            // content is refreshed with that added offset.
            mTouchHandler.startMoveToOffSet { addOffset ->
                DebugLog.d(TAG, "shake scene onEnd animation, show addOffset $addOffset")
                notifySceneContentChanged(addOffset)
            }
        }.also { mSceneAdapter = it })
    }

    private fun initSetting() {
        DebugLog.d(TAG, "initSetting...")
        // mSettingValue needs at least three entries. The indices are 0 for scene, 1 for recent
        // and 2 for label.
        val resultRecent = if (CalvoVoSettingsValueProxy.getOverlayShowRecent(App.sContext) == 1) true else false
        mSettingValue.set(1, resultRecent)
        // Inverted: a concise setting of 1 hides the app labels.
        val resultLabel = if (CalvoVoSettingsValueProxy.getOverlayShowConcise(App.sContext) == 1) false else true
        mSettingValue.set(2, resultLabel)
        val resultScene = if (CalvoVoSettingsValueProxy.getOverlayShowDynamic(App.sContext) == 1) true else false
        mSettingValue.set(0, resultScene)
        DebugLog.d(TAG, "showRecent $resultRecent showLabel $resultLabel showScene $resultScene")
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initUserPanel(context: Context) {
        mItemTouchHelper = CustomItemTouchHelper(DragHelper())
        mItemAnimator = CalvoVoItemAnimator()
        mUserList.itemAnimator = mItemAnimator
        mUserList.setHasFixedSize(true)
        // Keeps up to 20 off-screen holders so they can be reused without rebinding.
        mUserList.setItemViewCacheSize(20)
        mUserList.setDrawingCacheEnabled(true)
        mUserList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH)
        // mSettingValue[0]: show overlay dynamic (scene)
        // mSettingValue[1]: show overlay recent
        // mSettingValue[2]: show app label
        val adapter = UserListAdapter(context, mPanelData, mRecentDataShowing, mSettingValue,
            this, mSceneAdapter)
        adapter.setOnItemClick { data ->
            mInteractCallback?.onEvent(InteractCallback.CLICK_NORMAL_ITEM_IN_USER_PANEL, data)
        }
        adapter.setOnItemLongClick { item, clickView ->
            mInteractCallback?.onEvent(
                InteractCallback.LONG_CLICK_NORMAL_ITEM_IN_USER_PANEL,
                Pair<Any, View?>(item, clickView)
            )
        }
        adapter.setOnRecentItemClick { packageName ->
            mInteractCallback?.onEvent(
                InteractCallback.CLICK_RECENT_ITEM_IN_USER_PANEL,
                packageName
            )
        }
        adapter.setOnRecentItemLongClick {
            // drag
            if (mStateProvider?.isInEditState() == false) {
                mItemTouchHelper.startRecentItemDrag(it)
            }
        }
        adapter.setOnEditButtonClick {
            // Edit clicks are ignored while the touch handler is still ready to move.
            if (!mTouchHandler.previousReadyToMove) {
                DebugLog.d(TAG, "clk EditButton")
                mInteractCallback?.onEvent(InteractCallback.CLICK_EDIT_BUTTON_IN_USER_PANEL, it)
            } else {
                DebugLog.d(TAG, "EditButton inoperative,mIsNotAutoReset")
            }
        }
        adapter.setOnAllAppClick {
            mInteractCallback?.onEvent(InteractCallback.CLICK_ALL_APP_BUTTON_IN_USER_PANEL, it)
        }
        initSceneLoading(adapter)
        mUserList.adapter = adapter
        mItemTouchHelper.attachToRecyclerView(mUserList)
        mUserList.layoutManager = setLayoutManager(context, adapter)
    }

    private fun initSceneLoading(adapter: UserListAdapter) {
        adapter.setOnSceneAskClick {
            mInteractCallback?.onEvent(InteractCallback.CLICK_SCENE_ASK, it)
        }

        adapter.setOnLoadingReachMinTime {
            mInteractCallback?.onEvent(InteractCallback.ON_LOADING_REACH_MIN_TIME, it)
        }

        adapter.setOnLoadingReachMaxTime {
            mInteractCallback?.onEvent(InteractCallback.ON_LOADING_REACH_MAX_TIME, it)
        }
    }

    private fun initSplitRect() {
        val location = IntArray(2)
        mUserList.getLocationOnScreen(location)

        // Built from the last measured size and the current screen position, so it reflects the
        // most recent measure pass.
        mSplitHandler?.initSplitRect(location[0], location[1], location[0] + mUserList.measuredWidth,
            location[1] + mUserList.measuredHeight)
    }

    fun loadSceneData() {
        // Posted so that it runs on the view's message queue. It persists the dynamic setting,
        // enables it locally and clears the cached scene map before subscribing.
        post {
            CalvoVoSettingsValueProxy.setOverlayShowDynamic(App.sContext, 1)
            mSettingValue.set(0, true)
            SceneCommonUtil.mSceneMap = null
            // Without scene feature support, no subscription is made and the scene list keeps its
            // current content.
            if (SceneFeature.isSupported()) {
                mSceneViewDataHandler?.subscribeSceneDataList(mSceneDataObserver, true)
            }
        }
    }

    internal fun isPortrait(): Boolean {
        return ResourceUtil.isCompatPortrait()
    }

    internal fun isShowRecentData(): Boolean {
        return mSettingValue[1]
    }

    internal fun isShowSceneData(): Boolean {
        return mSettingValue[0]
    }

    private fun measureLandscape() {
        val maxHeight = getMaxPanelHeightLandscape()
        val widthSpec = MeasureSpec.makeMeasureSpec(mPanelWidth, MeasureSpec.EXACTLY)
        // A positive layout height is clamped to the landscape maximum. Zero, negative layout
        // constants or missing params fall back to the total item height fitted by
        // calculateSuitableHeight.
        val listPanelHeightSpec = mUserListPanel.layoutParams?.height?.let {
            if (it > 0) {
                MeasureSpec.makeMeasureSpec(min(maxHeight, it), MeasureSpec.EXACTLY)
            } else {
                val height = SizeUtil.getItemTotalHeight()
                MeasureSpec.makeMeasureSpec(calculateSuitableHeight(height, maxHeight), MeasureSpec.EXACTLY)
            }
        } ?: run {
            val height = SizeUtil.getItemTotalHeight()
            MeasureSpec.makeMeasureSpec(calculateSuitableHeight(height, maxHeight), MeasureSpec.EXACTLY)
        }
        mUserListPanel.measure(widthSpec, listPanelHeightSpec)
        if (showLog()) {
            DebugLog.d(TAG, "measureLandscape mUserListPanel height ${mUserListPanel.measuredHeight}")
        }
    }

    private fun layoutLandscape() {
        if (mStateProvider?.isLeftSide() == true) {
            mUserListPanel.layout(0, 0, mUserListPanel.measuredWidth, 0 + mUserListPanel.measuredHeight)
        } else {
            // On the right side, compat landscape uses the fixed horizontal margin, and other
            // layouts center the panel.
            val listPanelLeft = if (ResourceUtil.isCompatLandScape()) {
                mHorizontalPanelMargin
            } else {
                (measuredWidth - mUserListPanel.measuredWidth) / 2
            }
            mUserListPanel.layout(
                listPanelLeft, 0, listPanelLeft + mUserListPanel.measuredWidth,
                0 + mUserListPanel.measuredHeight
            )
        }
    }

    private fun measurePortraitOrHoverMode(hoverMode: Boolean): Int {
        val stateInEdit = getStateProvider()?.isInEditState() == true
        val animate = isCollapseAnimating || isExpandAnimating
        val widthMeasureSpec = MeasureSpec.makeMeasureSpec(mPanelWidth, MeasureSpec.EXACTLY)
        // The hover limit applies only when the panel is neither animating nor in edit state.
        // Otherwise it uses the portrait maximum.
        val maxHeight = if (!hoverMode) {
            mMaxPanelHeight
        } else {
            if (!animate && !stateInEdit) {
                getMaxPanelHeightHoverMode()
            } else {
                mMaxPanelHeight
            }
        }

        val viewHeight = mUserListPanel.layoutParams.height
        val viewWidth = mUserListPanel.layoutParams.width
        // Steady state: the height is exact and never above maxHeight, and the width is at least
        // the panel width. Unlike landscape, a layout height of 0 here measures exactly 0.
        if (!isAnimating() && getStateProvider()?.isInEditState() != true) {
            val heightSpec = if (viewHeight >= 0) {
                MeasureSpec.makeMeasureSpec(min(maxHeight, viewHeight),
                    MeasureSpec.EXACTLY)
            } else {
                val height = SizeUtil.getItemTotalHeight()
                MeasureSpec.makeMeasureSpec(
                    calculateSuitableHeight(height, maxHeight),
                    MeasureSpec.EXACTLY
                )
            }
            val listPanelWidthSpec =
                MeasureSpec.makeMeasureSpec(max(mPanelWidth, viewWidth), MeasureSpec.EXACTLY)
            mUserListPanel.measure(listPanelWidthSpec, heightSpec)
            return maxHeight
        }
        // While animating or editing, the cap is the larger of the edit height and the normal
        // maximum. Negative layout heights are measured AT_MOST, so the panel can shrink to its
        // content.
        val finalMaxHeight = max(mPanelHeightInEdit, maxHeight)
        val heightSpec = if (viewHeight >= 0) {
            MeasureSpec.makeMeasureSpec(min(finalMaxHeight, viewHeight), MeasureSpec.EXACTLY)
        } else {
            MeasureSpec.makeMeasureSpec(finalMaxHeight, MeasureSpec.AT_MOST)
        }
        mUserListPanel.measure(widthMeasureSpec, heightSpec)
        // Returns the base maxHeight, not the enlarged edit cap.
        return maxHeight
    }

    private fun layoutPortraitOrHoverMode() {
        val maxHeight = max(mPanelHeightInEdit, mMaxPanelHeight)
        // The laid-out height is kept between 0 and the larger of the edit and normal maximum
        // heights.
        val height = mUserListPanel.measuredHeight.coerceIn(0, maxHeight)
        val listPanelLeft = (measuredWidth - mUserListPanel.measuredWidth) / 2
        mUserListPanel.layout(listPanelLeft, 0, mUserListPanel.measuredWidth, height)
    }
}
