package com.oplus.view.calvovo.userpanel

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.coloros.common.App
import com.coloros.common.utils.CommonFeatureOption
import com.coloros.calvovo.utils.CommonUtils
import com.coloros.calvovo.utils.DebugLog
import com.coloros.smartsidebar.R
import com.oplus.models.dataHandlerImpls.ImageDataHandleImpl
import com.oplus.view.base.BaseViewGroup
import com.oplus.view.data.AppLabelData
import com.oplus.view.data.SceneLabelData
import com.oplus.view.calvovo.scene.SceneCommonUtil
import com.oplus.view.calvovo.scene.SceneGuideView
import com.oplus.view.calvovo.utils.CustomItemTouchHelper
import com.oplus.view.calvovo.utils.SizeUtil
import com.oplus.view.calvovo.utils.SplitScreenHandler
import com.oplus.view.calvovo.utils.runSafely
import com.oplus.view.editpanel.EditLinearLayoutManager
import com.oplus.view.interfaces.IAddStateProvider
import com.oplus.view.interfaces.IEditStateProvider
import com.oplus.view.interfaces.IEditStateSensitiveChild
import com.oplus.view.interfaces.IImageDataHandler
import com.oplus.view.interfaces.IUserListDataHandler
import com.oplus.view.interfaces.IViewEditStateChildFinder
import com.oplus.view.utils.GtUtil
import com.oplus.view.utils.ResourceUtil
import java.io.IOException
import java.lang.ref.WeakReference
import java.lang.reflect.Field
import java.lang.reflect.Method
import kotlin.math.roundToInt

class UserPanelView : BaseViewGroup<UserPanelView.UserPanelViewTouchHandler>(), IEditStateSensitiveChild,
    IAddStateProvider {

    companion object {
        private const val TAG = "UserPanelView"
        private const val SPAN_COUNT = 2
        private const val ITEM_MAX = 20
        private const val TIP_TYPE_RECENT = 1
        private const val TIP_TYPE_SPLIT_SCREEN = 2
        private const val TIP_TYPE_GT_SCENE = 3
        private const val TIP_TYPE_PANEL_DRAG_IN_COMPAT = 4

        val ENTER_EDIT_INTERPOLATOR = PathInterpolator(0.32f, 0.9f, 0.66f, 1f)
    }

    enum class SceneLoadingState {
        UNDEFINE,
        STATE_ONE,
        STATE_TWO,
        STATE_THREE,
    }

    private var hasShowPanelDragTips = false
    internal var hasShowSplitScreenTips = false
    var hasShowGTSceneTips = false
    var hasShowRecentTips = false
    private var mIsSceneAnimEnable = false
    private var mUserDataBinder: IUserListDataHandler? = null
    var mStateProvider: IEditStateProvider? = null
    var mPanelLayoutTop = 0
    private var isExpandAnimating = false
    private var isCollapseAnimating = false
    private var isSceneCollapsedTop = false

    private lateinit var mRecyclerField: Field
    private lateinit var mCachedViewsField: Field
    var mOverScrollMethod: Method? = null

    /**
     * mRecyclerField and mCachedViewsField must be initialized before this runs, or the lateinit
     * access throws. Positions with no bound holder are skipped.
     */
    fun setAllItemLabelAlpha(alpha: Float) {
        for (index in 0 until mPanelData.size) {
            (mUserList.findViewHolderForAdapterPosition(index) as? UserDataViewHolder)?.setTextAlpha(alpha)
        }
        // Holders kept in the recycler's view cache are not reachable by adapter position
        val recycler = mRecyclerField.get(mUserList) as RecyclerView.Recycler
        val cachedViews = mCachedViewsField.get(recycler) as List<*>
        cachedViews.forEach { item ->
            if (item is UserDataViewHolder) {
                item.setTextAlpha(alpha)
            }
        }
    }

    lateinit var mItemTouchHelper: CustomItemTouchHelper

    override var onNotifyRemoved: ((String) -> Unit)? = null
    override var onNotifyRefresh: (() -> Unit)? = null
    var onSplitDragChanged: ((Boolean) -> Unit?)? = null
    var onSplitEnd: ((Boolean) -> Unit?)? = null
    var onAllAppDialogAndPanelControl: ((Boolean) -> Unit?)? = null

    var mMaxPanelHeight = 0

    var mUserData: ArrayList<AppLabelData> = ArrayList()
    var mPanelData: ArrayList<AppLabelData> = ArrayList()
    var mSceneData: ArrayList<SceneLabelData> = arrayListOf()
    var mSceneDataShowing: ArrayList<SceneLabelData> = arrayListOf()
    private var mRecentData: MutableList<AppLabelData> = arrayListOf()
    var mSceneLoadingState: SceneLoadingState = SceneLoadingState.UNDEFINE

    lateinit var mUserListPanel: UserListPanel
    lateinit var mUserList: COUIRecyclerView
    var mSplitHandler: SplitScreenHandler? = null

    private fun setLayoutManager(context: Context, adapter: UserListAdapter): EditLinearLayoutManager {
        // SPAN_COUNT is 2, so two app items share a row, while a header, scene or loading item
        // takes a full row by itself.
        return EditLinearLayoutManager(context, SPAN_COUNT).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // App items fill one column, every other item spans the whole row
                    return if (adapter.getItemViewType(position) == ViewType.APP.ordinal) 1 else SPAN_COUNT
                }
            }
        }
    }

    @Throws(IOException::class)
    private fun setRecentData(appsData: List<AppLabelData>) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "setRecentData ${appsData.map { it.entryBean?.label }.joinToString()}")
        }
        // In edit state the new recent list is dropped, not stored, so the previous recent data
        // stays until the next call outside edit state.
        if (this.getStateProvider()?.isInEditState() == true) {
            return
        }
        mRecentData.clear()
        mRecentData.addAll(appsData)
        filterRecentData()
        refreshRecentDataZone()
        refreshUserListHeight()
    }

    var onSceneAskClicked: () -> Unit = {}
    fun setSceneData(list: List<SceneLabelData>) {
        DebugLog.d(TAG, "setSceneData... data ${list.map { it.text }}")
        // A list equal to the current one is ignored. With the scene ask function active, only an
        // empty list gets through.
        if (CommonUtils.isListDataSame(mSceneData, list)) {
            DebugLog.d(TAG, "set the same scene data!!")
            return
        }
        if (SceneCommonUtil.checkSceneAskFunction() && list.isNotEmpty()) {
            DebugLog.d(TAG, "is scene ask function,do not set scene data")
            return
        }
        mSceneData.clear()
        mSceneData.addAll(list)

        // In edit state the data is stored and filtered, but the list is not refreshed.
        if (this.getStateProvider()?.isInEditState() == true) {
            DebugLog.d(TAG, "setSceneData in edit state")
            filterSceneData()
            return
        }

        mIsSceneAnimEnable = true
        DebugLog.d(TAG, "setSceneData mSceneLoadingState $mSceneLoadingState")
        // In STATE_ONE and STATE_THREE the data is only stored. STATE_TWO shows it through
        // showLoadSceneData, and UNDEFINE refreshes the list and height directly.
        when (mSceneLoadingState) {
            SceneLoadingState.STATE_ONE -> {
            }

            SceneLoadingState.STATE_TWO -> {
                showLoadSceneData()
            }

            SceneLoadingState.UNDEFINE -> {
                filterSceneData()
                refreshSceneList()
                refreshUserListHeight()
            }

            SceneLoadingState.STATE_THREE -> {
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun setUserData(appsData: List<AppLabelData>) {
        // The whole user list is replaced and fully rebound.
        mUserList.runSafely {
            mUserData.clear()
            mUserData.addAll(appsData)
            mUserList.adapter?.notifyDataSetChanged()
        }
    }

    fun showLoadSceneData() {
        DebugLog.d(TAG, "showLoadSceneData...viewTypes ${mPanelData.map { it.viewType }.joinToString()}")
        // The loading holder's animation and pending runnable are stopped before the rebind, so
        // they do not keep running on a rebound holder.
        val loadingHolder = findViewHolder(ViewType.SCENE_LOADING)
        loadingHolder?.stopSceneLoading()
        loadingHolder?.removeLoadingRunnable()
        filterSceneData()
        mUserList.runSafely {
            mUserList.adapter?.notifyDataSetChanged()
        }
        refreshScenePanel()
    }

    /**
     * A second drag is not started while one is in progress. The scale is reset to 1 so the
     * dragged item starts at normal size.
     */
    private fun startEditStrag(childViewHolder: RecyclerView.ViewHolder) {
        if (mItemTouchHelper.isDragging()) {
            DebugLog.d(TAG, "start edit is in isDragging")
            return
        }
        mItemTouchHelper.startDrag(childViewHolder)
        childViewHolder.itemView.run {
            scrollBy(-2, 2)
            scaleX = 1.0f
            scaleY = 1.0f
            invalidate()
        }
    }

    private fun startSplitScreen(view: View, entryBean: AppLabelData) {
        DebugLog.d(TAG, "startSplitScreen: ${CommonFeatureOption.sIsSystemSplitScreen}")
        // The drop listener and split rect are set up before the split data, and both must be
        // ready before the split starts. A null key from the callback sends no removal notice.
        mSplitHandler?.initDropAndDragListener(this)
        initSplitRect()
        mSplitHandler?.initSplitData(view, entryBean)
        mSplitHandler?.startSplitScreen({ key ->
            if (key != null) {
                onNotifyRemoved?.invoke(key)
            }
        }, {
            onSplitDragChanged?.invoke(it)
        }, {
            onSplitEnd?.invoke(it)
        })
    }

    /**
     * Posting defers the checks until after the pending layout, so holders and screen locations
     * are available.
     */
    private fun tryShowToolTips() {
        // Each shown tip sets hasTipShown, so at most one tip appears per pass
        post {
            val isLeft = getStateProvider()?.isLeftSide() == true
            val appHolder = findViewHolder(ViewType.RECENT_APP)
            val appView = appHolder?.itemView
            var hasTipShown = false
            checkTipsState()
            if (!hasShowSplitScreenTips && mUserData.isNotEmpty()) {
                val loc = IntArray(2)
                appView?.getLocationOnScreen(loc)
                // subList(0, count) needs count to be no larger than mUserData.size, or it throws.
                val count = calculateUserListShowCount(getMaxPanelHeight())
                mUserDataBinder!!.showToolTip(
                    TIP_TYPE_SPLIT_SCREEN,
                    mUserData.subList(0, count),
                ) {
                    hasTipShown = true
                    mSplitHandler?.showSplitView(appView, loc, isLeft)
                }
            }
            // The recent tip is skipped while the list is animating, because the anchor view may
            // still be moving.
            if (isShowRecentData() && appView != null &&
                !hasShowRecentTips && !hasTipShown && !mUserList.isAnimating
            ) {
                mUserDataBinder?.showToolTip(TIP_TYPE_RECENT) {
                    hasTipShown = true
                    mUserListPanel.showRecentGuideToolTip(isLeft, appView)
                }
            }
            if (GtUtil.showGtView() && !hasShowGTSceneTips && !hasTipShown) {
                mUserDataBinder?.showToolTip(TIP_TYPE_GT_SCENE) {
                    hasTipShown = true
                    if (isLeft) {
                        mUserListPanel.showSceneGuideToolTip(true)
                    } else {
                        mUserListPanel.showSceneGuideToolTip(false)
                    }
                }
            }
            // Outside compat portrait tipShown stays false, so the drag tip is checked again on
            // the next pass.
            if (!hasShowPanelDragTips && !hasTipShown) {
                var tipShown = false
                if (ResourceUtil.isCompatPortrait()) {
                    tipShown = mUserDataBinder?.showToolTip(TIP_TYPE_PANEL_DRAG_IN_COMPAT) {
                        hasTipShown = true
                        if (isLeft) {
                            mUserListPanel.showPanelDragToolTip(true)
                        } else {
                            mUserListPanel.showPanelDragToolTip(false)
                        }
                    } ?: false
                }
                hasShowPanelDragTips = tipShown
            }
        }
    }


    /**
     * At most ITEM_MAX (20) user items. Adding is also refused while an animation runs.
     */
    override fun canAdd(key: String): Boolean = mUserData.size < ITEM_MAX && !isAnimating()

    fun checkScrollable(): Boolean {
        // The height limit depends on the mode: mMaxPanelHeight in portrait, the hover mode limit,
        // or the landscape limit. The list can scroll only when the total item height is greater
        // than this limit.
        val maxPanelHeight = when {
            isPortrait() -> {
                mMaxPanelHeight
            }

            ResourceUtil.isHoverMode() -> {
                getMaxPanelHeightHoverMode(false)
            }

            else -> {
                getMaxPanelHeightLandscape()
            }
        }
        val scrollable =
            SizeUtil.getItemTotalHeight(false) > maxPanelHeight
        return scrollable
    }

    fun closeSceneAskPanel() {
        DebugLog.d(TAG, "closeSceneAskPanel viewTypes : ${mPanelData.map { it.viewType }.joinToString()}")
        mUserList.runSafely {
            // The list changes only when every scene item is in the panel. The scene function is
            // closed in every case.
            if (isAllSceneItemsInPanel()) {
                DebugLog.d(TAG, "closeSceneAskPanel FilterIn")
                when {
                    getStateProvider()?.isAddState() == true -> {
                        DebugLog.d(TAG, "just close scene panel not add scene items")
                        mAdapter.removeScenePanel()
                    }
                    getStateProvider()?.isInEditState() == true -> {
                        DebugLog.d(TAG, "not dismiss scene panel,transfer scene panel to last scene items")
                        refreshSceneList()
                    }
                    else -> {
                        DebugLog.d(TAG, "closeSceneAskPanel notifyDataSetChanged")
                        mUserList.notifyFixedDataSetChanged()
                    }
                }
            }
        }
        SceneCommonUtil.setSceneFunctionClose()
    }

    fun collapseSceneListIfNeed(): Boolean {
        // Returns true only when the scene list was collapsed to the top. Every other path hides
        // the scene panel and returns false.
        return if (isShowSceneData() && mSceneDataShowing.isNotEmpty()) {
            if (SceneCommonUtil.needSceneAutoExpand()) {
                DebugLog.d(TAG, "collapseSceneListIfNeed ...")
                collapseSceneList2Top()
                return true
            }
            mUserListPanel.setScenePanelVisibility(View.GONE)
            false
        } else {
            mUserListPanel.setScenePanelVisibility(View.GONE)
            false
        }
    }

    /**
     * The collapsed flag is cleared even when expansion is skipped for edit state or a running
     * animation, so a skipped request is not retried later.
     */
    fun expandIfNeeded() {
        val needExpand = isSceneCollapsedTop
        isSceneCollapsedTop = false
        val isInEditState = getStateProvider()?.isInEditState() == true
        if (!isInEditState && !isExpandAnimating && !isCollapseAnimating) {
            if (needExpand) {
                SceneCommonUtil.setSceneAutoExpanded()
                expandSceneList()
            }
        }
    }

    /**
     * Returns the first holder of the type in adapter order, then searches the view cache. Returns
     * null if neither has one.
     */
    fun findViewHolder(viewType: ViewType): UserDataViewHolder? {
        for (index in 0 until mPanelData.size) {
            val holder = mUserList.findViewHolderForAdapterPosition(index) as? UserDataViewHolder
            if (holder?.viewType == viewType) {
                return holder
            }
        }
        // Holders kept in the recycler's view cache are not reachable by adapter position
        val recycler = mRecyclerField.get(mUserList) as RecyclerView.Recycler
        val cachedViews = mCachedViewsField.get(recycler) as List<*>
        cachedViews.forEach { item ->
            if (item is UserDataViewHolder && item.viewType == viewType) {
                return item
            }
        }
        return null
    }

    fun getEditButtonHeight(): Int {
        val buttonHeight = App.sContext.resources.getDimension(R.dimen.edit_button_height)
        val marginTopWithLabel =
            App.sContext.resources.getDimension(R.dimen.edit_button_margin_top_with_label)
        val marginTopWithoutLabel =
            App.sContext.resources.getDimension(R.dimen.edit_button_margin_top_without_label)
        val marginBottom =
            App.sContext.resources.getDimensionPixelSize(R.dimen.edit_button_margin_bottom)
        // The top margin depends on whether labels are shown. For example, 40.4 + 8.3 + 12 = 60.7
        // is rounded to 61.
        return if (isShowAppLabel()) {
            (buttonHeight + marginTopWithLabel + marginBottom).roundToInt()
        } else {
            (buttonHeight + marginTopWithoutLabel + marginBottom).roundToInt()
        }
    }

    /**
     * The top is recomputed only when the panel is idle and not editing. During an animation or an
     * edit, the last stored value is returned so the layout keeps its position.
     */
    fun getPanelLayoutTop(): Int {
        val isInEditState = getStateProvider()?.isInEditState() ?: false
        if (!isAnimating() && !isInEditState) {
            mPanelLayoutTop =
                calculatePanelLayoutTop()
        }
        return mPanelLayoutTop
    }

    fun getPanelWidth(): Int {
        // If the layout params carry no margins, each margin counts as 0.
        return mUserList.measuredWidth +
            ((mUserList.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0) +
            ((mUserList.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0)
    }

    fun getPanelX(): Float = x + mUserListPanel.x

    fun getRecentData(): List<AppLabelData> = mRecentData

    fun getSceneGuideView(): SceneGuideView {
        return SceneGuideView(
            App.sContext,
            mSceneDataShowing,
            WeakReference<IImageDataHandler>(ImageDataHandleImpl).get()
        )
    }

    /**
     * The first non-null provider is cached for later calls. A null result is also stored, but the
     * null check lets the next call search the parent again. Parents are checked in order: a child
     * that forwards the call, then a finder, then a parent that is itself the provider.
     */
    override fun getStateProvider(): IEditStateProvider? {
        val cachedProvider = mStateProvider
        return if (cachedProvider != null) {
            cachedProvider
        } else {
            when (val rawParent = parent) {
                is IEditStateSensitiveChild -> rawParent.getStateProvider()
                is IViewEditStateChildFinder -> rawParent.getStateProvider()
                is IEditStateProvider -> rawParent
                else -> null
            }.also { mStateProvider = it }
        }
    }

    fun getUserListPanel(): UserListPanel = mUserListPanel
}
