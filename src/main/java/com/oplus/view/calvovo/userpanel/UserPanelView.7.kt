package com.oplus.view.calvovo.userpanel

import androidx.recyclerview.widget.COUIRecyclerView
import com.coloros.common.App
import com.coloros.common.utils.StatusBarUtils
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.StatisticsHelper
import com.coloros.smartsidebar.R
import com.oplus.models.dataHandlerImpls.ImageDataHandleImpl
import com.oplus.view.base.BaseViewGroup
import com.oplus.view.data.AppLabelData
import com.oplus.view.data.SceneLabelData
import com.oplus.view.data.viewdatahandlers.RecentDataHandlerImpl
import com.oplus.view.data.viewdatahandlers.SceneDataHandlerImpl
import com.oplus.view.data.viewdatahandlers.UserListDataHandlerImpl
import com.oplus.view.calvovo.scene.SceneCommonUtil
import com.oplus.view.calvovo.utils.CustomItemTouchHelper
import com.oplus.view.calvovo.utils.SplitScreenHandler
import com.oplus.view.calvovo.utils.notifyItemChangedNoAnimateSafely
import com.oplus.view.calvovo.utils.runNoAnimatorSafely
import com.oplus.view.calvovo.utils.runSafely
import com.oplus.view.interfaces.IAddStateProvider
import com.oplus.view.interfaces.IEditStateProvider
import com.oplus.view.interfaces.IEditStateSensitiveChild
import com.oplus.view.interfaces.IRecentDataHandler
import com.oplus.view.interfaces.ISceneViewDataHandler
import com.oplus.view.interfaces.IUserListDataHandler
import com.oplus.view.utils.FloatBarUtil
import com.oplus.view.utils.ResourceUtil
import com.oplus.view.utils.WindowUtil
import java.lang.reflect.Method
import observer.DataObserver
import tasks.runDelayed

class UserPanelView : BaseViewGroup<UserPanelView.UserPanelViewTouchHandler>, IEditStateSensitiveChild,
    IAddStateProvider {

    /**
     * 场景面板收缩状态，是否到达顶部并隐藏只显示标题
     */
    private var isSceneCollapsedTop = false

    private var isSceneListExpanding = false

    private var isExpandAnimating = false
    private var isCollapseAnimating = false

    internal lateinit var mUserList: COUIRecyclerView
    internal lateinit var mUserListPanel: UserListPanel
    internal lateinit var mItemTouchHelper: CustomItemTouchHelper
    internal var mStateProvider: IEditStateProvider? = null
    private var mRecentDataBinder: IRecentDataHandler? = null
    internal var mSceneViewDataHandler: ISceneViewDataHandler? = null
    private var mUserDataBinder: IUserListDataHandler? = null

    private lateinit var mOverScrollMethod: Method

    private var mSplitHandler: SplitScreenHandler? = null
    private var onSplitDragChanged: ((Boolean) -> Unit)? = null
    private var onSplitEnd: ((Boolean) -> Unit)? = null
    private var onAllAppDialogAndPanelControl: ((Boolean) -> Unit)? = null
    private var onSceneAskClicked: (() -> Unit)? = null

    private lateinit var onNotifyRefresh: () -> Unit
    private lateinit var onNotifyRemoved: (String) -> Unit

    private var mPanelWidth = 0
    private var mHorizontalPanelMargin = 0
    private var mMaxPanelHeight = 0
    private var mPanelHeightInEdit = 0
    internal var mSettingValue = arrayListOf<Boolean>()

    /**
     * 场景面板数据
     */
    internal lateinit var mSceneData: ArrayList<SceneLabelData>

    /**
     * 用户数据
     */
    internal lateinit var mUserData: ArrayList<AppLabelData>

    /**
     * 侧边栏所有原始数据
     */
    internal lateinit var mPanelData: ArrayList<AppLabelData>

    /**
     * 用户侧边栏整体场景展示的数据
     */
    internal lateinit var mSceneDataShowing: ArrayList<SceneLabelData>

    /**
     * 用户侧边栏整体最近动态界面展示的数据
     */
    private lateinit var mRecentDataShowing: List<AppLabelData>

    private lateinit var mSceneLoadingState: SceneLoadingState

    /**
     * 用户侧边栏数据刷新变化
     */
    private lateinit var mSceneDataObserver: DataObserver<List<SceneLabelData>>

    /**
     * 用户侧边栏数据最近动态变化
     */
    private lateinit var mRecentDataObserver: DataObserver<List<AppLabelData>>

    /**
     * 用户列表数据刷新
     */
    private lateinit var mUserDataObserver: DataObserver<List<AppLabelData>>

    private var canHandleTouchEvent = false

    enum class SceneLoadingState {
        UNDEFINE,
        STATE_ONE,
        STATE_TWO,
        STATE_THREE
    }

    fun init() {
        // Handlers are assigned before subscribing, because the subscribe methods use safe calls
        // and would silently do nothing on null.
        mRecentDataBinder = RecentDataHandlerImpl
        mSceneViewDataHandler = SceneDataHandlerImpl
        subscribeRecentList()
        subscribeSceneList()

        mUserDataBinder = UserListDataHandlerImpl
        mUserDataBinder?.subscribeUserDataList(mUserDataObserver)
        initSetting()
    }

    /**
     * Matches through AppLabelData equality against a probe built from the key alone, so position
     * in the list never matters.
     */
    override fun isAdded(key: String): Boolean {
        // 是否在使用，不看位置，只看有沒有加入到侧边栏队列中
        return mUserData.contains(AppLabelData("", key))
    }

    /**
     * 正在动画
     */
    fun isAnimating(): Boolean {
        // Scene loading counts as animating, so logging is muted and isAnimating() stays true for
        // the whole load window.
        return isExpandAnimating || isCollapseAnimating || isSceneListExpanding || isSceneLoading()
    }

    fun isCollapseAnimating(): Boolean {
        return isCollapseAnimating
    }

    fun isExpandAnimating(): Boolean {
        return isExpandAnimating
    }

    fun isSceneCollapsedTop(): Boolean {
        return isSceneCollapsedTop
    }

    fun isSceneListExpanding(): Boolean {
        return isSceneListExpanding
    }

    /**
     * 场景数据加载中
     */
    fun isSceneLoading(): Boolean {
        // Only STATE_ONE and STATE_TWO count as loading. UNDEFINE and STATE_THREE both read as
        // idle.
        return mSceneLoadingState == SceneLoadingState.STATE_ONE ||
            mSceneLoadingState == SceneLoadingState.STATE_TWO
    }

    fun isShowAppLabel(): Boolean {
        // Index 2 of mSettingValue is the app label flag. Fewer than three entries throws
        // IndexOutOfBoundsException.
        return mSettingValue[2]
    }

    /**
     * 场景不为空显示场景
     */
    fun isShowScene(): Boolean {
        return mSceneDataShowing.size > 0
    }

    fun loadSceneData() {
        val viewTypes = mPanelData.map {
            it.viewType
        }
        DebugLog.d("UserPanelView", "loadSceneData viewTypes : ${viewTypes.joinToString()}")
        // STATE_ONE is set before anything else, so isSceneLoading() is already true while the
        // list task runs and mSceneData is emptied.
        mSceneLoadingState = SceneLoadingState.STATE_ONE
        mUserList.runSafely(LoadSceneData2(this))
        mSceneData.clear()
        // The actual data request is deferred by 10 ms and flips the state to STATE_TWO. Until
        // then the state stays STATE_ONE.
        postDelayed({
            DebugLog.d("UserPanelView", "loadSceneData STATE_TWO")
            mSceneLoadingState = SceneLoadingState.STATE_TWO
            mSceneViewDataHandler?.loadSceneDataList()
        }, 10L)
    }

    override fun notifyRefresh() {
        // Both supertypes supply this member, so the IAddStateProvider default is named
        // explicitly.
        super<IAddStateProvider>.notifyRefresh()
    }

    override fun notifyRemoved(pkgName: String?) {
        super<IAddStateProvider>.notifyRemoved(pkgName)
    }

    fun onDateChanged() {
        DebugLog.d("UserPanelView", "onDateChanged")
        val dynamicIconPkgs = ImageDataHandleImpl.dynamicIconPkgs
        // mPanelData indices are used directly as adapter positions. Only USER_APP rows whose
        // package has a dynamic icon are redrawn.
        for (index in mPanelData.indices) {
            val appLabelData = mPanelData[index]
            if (appLabelData.viewType == ViewType.USER_APP) {
                if (dynamicIconPkgs.contains(appLabelData.entryBean?.pkg)) {
                    DebugLog.d(
                        "UserPanelView",
                        "onDateChanged index $index pkg ${appLabelData.entryBean?.pkg}"
                    )
                    mUserList.notifyItemChangedNoAnimateSafely(index)
                }
            }
        }
        if (isShowRecentData()) {
            val recentPkgs = mRecentDataShowing.map { it.entryBean?.pkg }
                .filter { dynamicIconPkgs.contains(it) }
            DebugLog.d("UserPanelView", "onDateChanged recent data $recentPkgs")
            // The recent holder is cleared and rebound only when at least one shown recent package
            // has a dynamic icon.
            if (recentPkgs.isNotEmpty()) {
                val holder = findViewHolder(ViewType.RECENT_APP)
                holder?.clearRecentTag()
                holder?.bindRecentData(mRecentDataShowing, mSettingValue)
            }
        }
    }

    override fun onEditStateChange(provider: IEditStateProvider, isEdit: Boolean) {
        // The first provider seen is kept. Later calls never replace it.
        if (mStateProvider == null) {
            mStateProvider = provider
        }
        if (!isEdit) {
            mUserList.runSafely(OnEditStateChange1(this))
        } else {
            // An in-progress drag is stopped before the list collapses. The binder then receives
            // the user list as it stands.
            if (mItemTouchHelper.isDragging) {
                mItemTouchHelper.stopDrag()
            }
            collapseUserList()
            mUserDataBinder?.onComplete(mUserData)
        }
    }

    fun onHoverModeChanged() {
        mUserListPanel.onHoverModeChanged()
        val holder = findViewHolder(ViewType.SCENE_PANEL)
        holder?.resetSceneTitleState()
        holder?.setScenePanelLayoutParams(mSceneDataShowing.isNotEmpty())
        refreshUserListHeight()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (!isAnimating()) {
            DebugLog.d("UserPanelView", "onLayout...")
        }
        val isPortrait = ResourceUtil.isCompatPortrait()
        val isInHoverMode = ResourceUtil.isHoverMode(showLog())

        when {
            isPortrait || isInHoverMode -> layoutPortraitOrHoverMode()
            else -> layoutLandscape()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (!isAnimating()) {
            DebugLog.d("UserPanelView", "onMeasure...")
        }
        val isPortrait = ResourceUtil.isCompatPortrait()
        val isInHoverMode = ResourceUtil.isHoverMode(showLog())
        val measureWidth: Int
        val measureHeight: Int

        when {
            // Hover mode is measured like portrait, using only the panel width. Landscape adds
            // mHorizontalPanelMargin, e.g. 300 + 24 = 324.
            isPortrait || isInHoverMode -> {
                measureWidth = mPanelWidth
                measureHeight = measurePortraitOrHoverMode(isInHoverMode)
            }
            else -> {
                measureWidth = mPanelWidth + mHorizontalPanelMargin
                measureHeight = getMaxPanelHeightLandscape()
                measureLandscape()
            }
        }
        setMeasuredDimension(measureWidth, measureHeight)
    }

    fun onOrientationChanged() {
        mUserListPanel.onOrientationChanged()
        val holder = findViewHolder(ViewType.SCENE_PANEL)
        holder?.resetSceneTitleState()
        holder?.setScenePanelLayoutParams(mSceneDataShowing.isNotEmpty())
        refreshUserListHeight()
    }

    fun onReset() {
        // Animation flags are cleared first, so later steps see isAnimating() without stale expand
        // or collapse flags.
        resetAnimateFlags()
        mUserListPanel.onReset()
        resetUserListPositionTop()
        resetSceneLoadingState()
        findViewHolder(ViewType.SCENE_PANEL)?.resetSceneTitleState()
    }

    fun onShowAppLabelStateChanged(show: Boolean) {
        DebugLog.d("UserPanelView", "onShowAppLabelStateChanged state $show")
        runDelayed(block = OnShowAppLabelStateChanged1(this, show))
    }

    fun onShowRecentStateChanged(show: Boolean) {
        DebugLog.d("UserPanelView", "onShowRecentStateChanged state $show")
        runDelayed(block = OnShowRecentStateChanged1(this, show))
    }

    fun onShowSceneStateChanged(show: Boolean) {
        DebugLog.d("UserPanelView", "onShowSceneStateChanged state $show ${mSettingValue[0]}")
        // mSettingValue[0] holds the current scene flag. An unchanged value schedules nothing.
        if (show != mSettingValue[0]) {
            runDelayed(block = OnShowSceneStateChanged1(this, show))
        }
    }

    /**
     * Only acts in edit state; outside it the call is ignored. The new item goes just before the
     * APP_FOLDER entry. If no folder exists, indexOf gives -1, which coerceAtLeast turns into 0,
     * so the item lands at the top.
     */
    override fun performAdd(data: AppLabelData) {
        if (stateProvider?.isInEditState() == true) {
            StatisticsHelper.onOverlayEventOthers(
                "overlay_action_add",
                data.entryBean
            )
            mUserData.add(data)
            val appFolderIndex =
                mPanelData.map { it.viewType }.indexOf(ViewType.APP_FOLDER).coerceAtLeast(0)
            mPanelData.add(appFolderIndex, data)
            (mUserList.adapter as UserListAdapter)
                .notifyItemInserted(appFolderIndex)
            // About one frame later, the slot at the insert index is rebound and the folder icons
            // are refreshed. This runs after the insertion has been dispatched to the adapter.
            postDelayed({
                val adapter = mUserList.adapter
                adapter?.notifyItemChanged(appFolderIndex)
                refreshAllAppIcon()
            }, 16)
            scrollToEnd()
        }
    }

    fun refreshAllAppIcon() {
        val appFolderHolder = findViewHolder(ViewType.APP_FOLDER)
        if (stateProvider?.isInEditState() != true) {
            // Folder icons are rebound only outside edit state.
            appFolderHolder?.bindAppFolderData(mPanelData, mSettingValue, false)
        }
    }

    fun refreshDataHolderForUserPanel() {
        DebugLog.d("UserPanelView", "refreshDataHolderForUserPanel")
        post(RefreshDataHolderForUserPanel1(this))
    }

    fun refreshSceneAskFunction() {
        val sceneAskEnable = SceneCommonUtil.checkSceneAskFunction()
        DebugLog.d(
            "UserPanelView",
            "refreshSceneAskFunction " +
                "showSceneData ${isShowSceneData()} " +
                "sceneAskEnable $sceneAskEnable " +
                "viewTypes ${mPanelData.map { it.viewType }.joinToString()}"
        )
        // 智能问答
        if (sceneAskEnable) {
            mUserList.runNoAnimatorSafely(RefreshSceneAskFunction2(this))
        } else {
            mUserList.runNoAnimatorSafely(RefreshSceneAskFunction3(this))
        }
    }

    fun resetSize() {
        // Limits are recomputed only in portrait or hover mode; landscape keeps the previous
        // values. Example: dimen 1200, screen 2400, top limit 300, nav bar 100 gives a cap of
        // 2000, so 1200 stays.
        if (ResourceUtil.isCompatPortrait() || ResourceUtil.isHoverMode()) {
            val screenHeight = WindowUtil.getScreenHeight()
            val positionTopLimit = FloatBarUtil.getPositionTopLimit()
            val bottomBarHeightPortrait =
                StatusBarUtils.getRealNavigationBarHeight(App.sContext)
            // 正常模式下 panel的最大高度 不能超过 floatBar的最大高度
            mMaxPanelHeight = ResourceUtil.getDimension(R.dimen.user_panel_height).coerceAtMost(
                screenHeight - positionTopLimit - bottomBarHeightPortrait
            )
            // 编辑模式下 panel的高度 不能超过 屏幕高度-panel顶部-navigation bar高度
            mPanelHeightInEdit = ResourceUtil.getDimension(R.dimen.user_panel_height_edit)
                .coerceAtMost(
                    screenHeight - this.getPanelLayoutTopInEdit() - bottomBarHeightPortrait
                )
            DebugLog.d(
                "UserPanelView",
                "resetSize mMaxPanelHeight $mMaxPanelHeight mPanelHeightInEdit $mPanelHeightInEdit"
            )
        }
    }

    fun setCanHandleTouchEvent(can: Boolean) {
        canHandleTouchEvent = can
    }

    fun setCollapseAnimating(isCollapseAnimating: Boolean) {
        this.isCollapseAnimating = isCollapseAnimating
    }

    fun setExpandAnimating(isExpandAnimating: Boolean) {
        this.isExpandAnimating = isExpandAnimating
    }

    fun setMMaxPanelHeight(mMaxPanelHeight: Int) {
        this.mMaxPanelHeight = mMaxPanelHeight
    }

    fun setMOverScrollMethod(mOverScrollMethod: Method) {
        this.mOverScrollMethod = mOverScrollMethod
    }

    fun setMSceneLoadingState(mSceneLoadingState: SceneLoadingState) {
        this.mSceneLoadingState = mSceneLoadingState
    }

    fun setMSplitHandler(mSplitHandler: SplitScreenHandler?) {
        this.mSplitHandler = mSplitHandler
    }

    fun setOnAllAppDialogAndPanelControl(onAllAppDialogAndPanelControl: (Boolean) -> Unit) {
        this.onAllAppDialogAndPanelControl = onAllAppDialogAndPanelControl
    }

    override fun setOnNotifyRefresh(onNotifyRefresh: () -> Unit) {
        this.onNotifyRefresh = onNotifyRefresh
    }

    override fun setOnNotifyRemoved(onNotifyRemoved: (String) -> Unit) {
        this.onNotifyRemoved = onNotifyRemoved
    }

    fun setOnSceneAskClicked(onSceneAskClicked: () -> Unit) {
        this.onSceneAskClicked = onSceneAskClicked
    }

    fun setOnSplitDragChanged(onSplitDragChanged: (Boolean) -> Unit) {
        this.onSplitDragChanged = onSplitDragChanged
    }

    fun setOnSplitEnd(onSplitEnd: (Boolean) -> Unit) {
        this.onSplitEnd = onSplitEnd
    }

    fun setSceneCollapsedTop(sceneCollapseTop: Boolean) {
        isSceneCollapsedTop = sceneCollapseTop
    }

    fun setSceneListExpanding(isSceneListExpanding: Boolean) {
        this.isSceneListExpanding = isSceneListExpanding
    }

    fun setUserListScroll2Bottom() {
        // With empty mPanelData the position passed is -1.
        mUserList.scrollToPosition(mPanelData.size - 1)
    }

    /**
     * 动画时关闭log
     */
    fun showLog(): Boolean {
        // Logs are muted while animating or loading scenes, to avoid per-frame output from measure
        // and layout.
        return !isAnimating()
    }

    fun subscribeRecentList() {
        mRecentDataBinder?.subscribeRecentDataList(mRecentDataObserver)
    }

    fun subscribeSceneList() {
        mSceneViewDataHandler?.subscribeSceneDataList(mSceneDataObserver)
    }

    fun tryShowToolTips() {
        // Returns before init() has bound the user data handler, and while scenes are collapsed to
        // the top.
        if (mUserDataBinder == null) {
            return
        }
        if (isSceneCollapsedTop) {
            return
        }
        val appFolderHolder = findViewHolder(ViewType.APP_FOLDER)
        val view = when {
            mUserList.childCount > 0 -> mUserList.getChildAt(0)
            appFolderHolder != null -> appFolderHolder.itemView
            else -> null
        }
        // Posting to the first child, or else the folder view, defers the tip to that view's
        // message queue.
        view?.post(TryShowToolTips1(this))
    }

    fun unSubscribeSceneList() {
        mSceneViewDataHandler?.unSubscribeSceneDataList(mSceneDataObserver)
    }

    fun unsubscribeRecentList() {
        mRecentDataBinder?.unSubscribeRecentDataList(mRecentDataObserver)
    }

    fun updateGtState() {
        DebugLog.d("UserPanelView", "updateGtState()")
        // The scene list is refreshed before the height is recomputed, so the height reflects the
        // new scene content.
        refreshSceneList()
        refreshUserListHeight()
    }
}
