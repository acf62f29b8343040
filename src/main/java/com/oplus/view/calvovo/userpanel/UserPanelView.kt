package com.oplus.view.calvovo.userpanel

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import androidx.core.animation.addListener
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.RecyclerView
import com.coloros.common.App
import com.coloros.common.utils.StatusBarUtils
import com.coloros.calvovo.utils.DebugLog
import com.coloros.smartsidebar.R
import com.oplus.view.base.BaseViewGroup
import com.oplus.view.data.AppLabelData
import com.oplus.view.data.SceneLabelData
import com.oplus.view.calvovo.scene.SceneAdapter
import com.oplus.view.calvovo.utils.CustomButton
import com.oplus.view.calvovo.utils.CustomItemTouchHelper
import com.oplus.view.calvovo.utils.SizeUtil
import com.oplus.view.calvovo.utils.SplitScreenHandler
import com.oplus.view.interfaces.IAddStateProvider
import com.oplus.view.interfaces.IEditStateProvider
import com.oplus.view.interfaces.IEditStateSensitiveChild
import com.oplus.view.interfaces.IRecentDataHandler
import com.oplus.view.interfaces.ISceneViewDataHandler
import com.oplus.view.interfaces.IUserListDataHandler
import com.oplus.view.utils.getCommonAnimator
import com.oplus.view.utils.FloatBarUtil
import com.oplus.view.utils.ResourceUtil
import com.oplus.view.utils.WindowUtil
import java.lang.reflect.Field
import java.lang.reflect.Method
import kotlin.math.ceil
import kotlin.math.floor
import x9.c_2
import android.graphics.Color
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.oplus.view.data.entrybeans.models.beans.EntryBean
import com.oplus.view.calvovo.scene.SceneCommonUtil
import prefs.PreferenceStore
import theme.ColorAttrUtil
import java.util.ArrayList
import kotlin.math.roundToInt
import android.annotation.SuppressLint
import android.view.LayoutInflater
import com.oplus.view.data.DataCache
import com.oplus.view.utils.performCancelAnim
import com.oplus.view.utils.performPressAnim
import themecolor.AttrColorUtil
import kotlin.math.max
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.oplus.models.dataHandlerImpls.ImageDataHandleImpl
import com.oplus.view.calvovo.utils.CalvoVoItemAnimator
import feature.SceneFeature
import kotlin.math.min
import observer.Observer
import android.view.animation.AccelerateDecelerateInterpolator
import com.oplus.view.PanelMainView
import com.oplus.view.calvovo.utils.runSafely
import com.oplus.view.utils.performAddAnim
import ka.r_2
import com.coloros.common.utils.CommonFeatureOption
import com.coloros.calvovo.utils.CommonUtils
import com.oplus.view.calvovo.scene.SceneGuideView
import com.oplus.view.editpanel.EditLinearLayoutManager
import com.oplus.view.interfaces.IImageDataHandler
import com.oplus.view.interfaces.IViewEditStateChildFinder
import com.oplus.view.utils.GtUtil
import java.io.IOException
import java.lang.ref.WeakReference
import com.coloros.calvovo.utils.StatisticsHelper
import com.oplus.view.data.viewdatahandlers.RecentDataHandlerImpl
import com.oplus.view.data.viewdatahandlers.SceneDataHandlerImpl
import com.oplus.view.data.viewdatahandlers.UserListDataHandlerImpl
import com.oplus.view.calvovo.utils.notifyItemChangedNoAnimateSafely
import com.oplus.view.calvovo.utils.runNoAnimatorSafely
import observer.DataObserver
import tasks.runDelayed
import android.view.MotionEvent.ACTION_CANCEL
import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_UP
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.ItemTouchHelper.DOWN
import androidx.recyclerview.widget.ItemTouchHelper.LEFT
import androidx.recyclerview.widget.ItemTouchHelper.RIGHT
import androidx.recyclerview.widget.ItemTouchHelper.UP
import com.oplus.view.base.TouchHandler

/**
 * 左边栏的第一栏：可以自定义用户的常用App
 */
class UserPanelView : BaseViewGroup<UserPanelView.UserPanelViewTouchHandler>, IEditStateSensitiveChild, IAddStateProvider {

    /**
     * Timing, easing and key constants shared by the edit-mode, height and scene-expand animations
     * below.
     */
    companion object {
        const val ENTER_EDIT_BUTTON_DELAY = 100L
        /**
         * Cubic Bezier with control points (0.3, 0) and (0.1, 1): a quick start and a long
         * ease-out, used for the edit button fade, the height change and the collapse animation.
         */
        val ENTER_EDIT_INTERPOLATOR = PathInterpolator(0.3f, 0f, 0.1f, 1f)
        private val EXPAND_INTERPOLATOR = PathInterpolator(0.3f, 0f, 0.31f, 1f)
        const val ENTER_EDIT_DURATION = 400L
        const val ENTER_EDIT_BUTTON_DURATION = 300L
        const val CHANGE_HEIGHT_DURATION = 250L
        private const val EXPAND_DURATION = 700L
        private const val DELAY_TIME_10 = 10L
        /**
         * Alpha of the all-app label when enabled; collapseUserList animates the folder label from
         * 0.06 back to this full value.
         */
        private const val All_LABEL_ENABLE_ALPHA = 1.0f
        /**
         * Alpha of the all-app label when disabled; expandUserList fades the folder label from 1
         * down to this value by subtracting fraction * 0.94.
         */
        private const val All_LABEL_DISABLE_ALPHA = 0.06f

        /**
         * Each placeholder row gets its own key so its AppLabelData can be told apart from user
         * apps and found with indexOf or contains in mPanelData.
         */
        private const val RECENT_DATA_CODE = "recent_data_view"
        private const val ALL_APP_DATA_CODE = "all_app_data_view"
        private const val EDIT_BUTTON_DATA_CODE = "edit_button_data_view"
        private const val ADD_DATA_CODE = "add_data_view"
        private const val SCENE_DATA_CODE = "scene_data_view"
        private const val SCENE_ASK_CODE = "scene_ask_view"
        private const val SCENE_LOADING_CODE = "scene_loading_view"

        private const val TAG = "UserPanelView"

        /**
         * 最大UserList的边栏长度
         */
        private const val MAX_USER_DATA_SIZE = 20

        private const val COLOR_MAX = 255
        /**
         * Threshold for the fractional part of the row count in calculateUserListShowCount: only a
         * remainder above 0.8 rounds the row count up.
         */
        private const val USER_LIST_COUNT_FACTOR = 0.8f

        private const val TWO_FRAME = 16L
    }

    /**
     * Stage of an in-panel scene load. isSceneLoading counts STATE_ONE and STATE_TWO as loading,
     * which makes isAnimating true, and setSceneData picks its branch from this value.
     */
    enum class SceneLoadingState {
        UNDEFINE,
        STATE_ONE, //loading 状态
        STATE_TWO, //loading 到 下拉动画
        STATE_THREE //下拉动画已结束
    }

    /**
     * Set by setSceneData and consumed once by refreshSceneList, which then asks the state
     * provider to play the scene guide animation.
     */
    private var mIsSceneAnimEnable = false
    /**
     * True after collapseSceneList2Top; while set, refreshUserListHeight leaves the height alone,
     * refreshScenePanel keeps the overlay opaque and tryShowToolTips shows nothing. expandIfNeeded
     * reads and clears it.
     */
    private var isSceneCollapsedTop = false
    /**
     * These three flags, together with isSceneLoading, make up isAnimating, so leaving one set
     * blocks clicks, measuring by content and getPanelLayoutTop updates.
     */
    private var isSceneListExpanding = false
    private var isExpandAnimating = false
    private var isCollapseAnimating = false
    /**
     * Tip-shown flags; checkTipsState reloads them from PreferenceStore before each tooltip pass.
     */
    private var hasShowPanelDragTips = false
    internal var hasShowRecentTips = false
    internal var hasShowGTSceneTips = false
    internal var hasShowSplitScreenTips = false
    /**
     * Set by the touch handler on every event it accepts and cleared on ACTION_UP or
     * ACTION_CANCEL.
     */
    internal var isTouched = false

    /**
     * The last scene delivery posted by the scene observer; a new delivery removes this one first,
     * so only the newest list is shown.
     */
    private var mSceneShowDelayRunnable: Runnable? = null

    /**
     * Reflective handles opened in the constructor; the two fields are used to reach holders
     * parked in the recycler's view cache, and the method to call overScrollBy before scrolling.
     */
    private var mCachedViewsField: Field
    private var mRecyclerField: Field
    private var mOverScrollMethod: Method
    /**
     * Callbacks default to no-ops so they can be invoked before any owner registers one.
     */
    private var onNotifyRemoved: (String) -> Unit = {}
    private var onNotifyRefresh: () -> Unit = {}
    private var onSplitDragChanged: (Boolean) -> Unit = {}
    private var onSplitEnd: (Boolean) -> Unit = {}
    private var onAllAppDialogAndPanelControl: (Boolean) -> Unit = {}

    private var mSceneAdapter: SceneAdapter? = null

    /**
     * Fixed placeholder rows. The same instances are inserted and removed again, so indexOf on
     * them locates the rows in mPanelData.
     */
    var mRecentViewData = AppLabelData("", RECENT_DATA_CODE).apply { viewType = ViewType.RECENT_APP }
    var mAllAppViewData = AppLabelData("", ALL_APP_DATA_CODE).apply { viewType = ViewType.APP_FOLDER }
    var mEditBtnData = AppLabelData("", EDIT_BUTTON_DATA_CODE).apply { viewType = ViewType.EDIT_BUTTON }
    var mScenePanelData = AppLabelData("", SCENE_DATA_CODE).apply { viewType = ViewType.SCENE_PANEL }

    var mCompleteButton: CustomButton? = null

    /**
     * Copy of mUserData taken at the start of expandUserList, before the user edits the list.
     */
    var mUserDataBeforeEdit: ArrayList<AppLabelData> = ArrayList()

    /**
     * Each observer replaces the contents of its list. The user and scene lists are refilled in
     * place because the adapter and SizeUtil hold those same instances.
     */
    private var mRecentDataObserver: c_2<List<AppLabelData>> = c_2 { list ->
        mRecentData = list
    }
    private var mUserDataObserver: c_2<List<AppLabelData>> = c_2 { list ->
        mUserData.clear()
        mUserData.addAll(list)
    }
    var mStateProvider: IEditStateProvider? = null
    override val stateProvider: IEditStateProvider?
        get() = mStateProvider
    internal var mSceneViewDataHandler: ISceneViewDataHandler? = null
    private var mSceneDataObserver: c_2<List<SceneLabelData>> = c_2 { list ->
        mSceneData.clear()
        mSceneData.addAll(list)
    }
    /**
     * Three display switches: index 0 shows the scene area, 1 the recent apps, 2 the app labels.
     * The defaults are true until initSetting reads the system settings. The list is shared with
     * the adapter and SizeUtil, so it is updated with set() and never reassigned.
     */
    var mSettingValue: ArrayList<Boolean> = arrayListOf(true, true, true)
    lateinit var mUserListPanel: UserListPanel
    lateinit var mUserList: COUIRecyclerView

    /**
     * Dimension defaults; resetSize may lower mMaxPanelHeight and mPanelHeightInEdit to fit the
     * screen in portrait or hover mode.
     */
    private var mPanelWidth = ResourceUtil.getDimension(R.dimen.coloros_ep_panel_width)
    private var mMaxPanelHeight = ResourceUtil.getDimension(R.dimen.user_panel_height)
    private var mPanelHeightInEdit = ResourceUtil.getDimension(R.dimen.user_panel_height_edit)
    private var mHorizontalPanelMargin = ResourceUtil.getDimension(R.dimen.horizontal_panel_margin)
    /**
     * Current top of the panel. getPanelLayoutTop recalculates it only while idle; expand and
     * collapse write it each frame in portrait or hover mode.
     */
    var mPanelLayoutTop = 0
    /**
     * Delay in milliseconds the scene observer waits before showing new data while the state
     * provider reports the panel is moving.
     */
    private val mFreshDelayForPanelBack = 300L

    /**
     * Add-button row, created lazily by createAddView and appended by addLastAddItem when the user
     * list is empty.
     */
    private var mAddViewData: AppLabelData? = null

    lateinit var mItemTouchHelper: CustomItemTouchHelper
    /**
     * Panel-height animator of the last animatePanelHeight or collapseUserList;
     * resetUserListPositionTop cancels it and clears this field.
     */
    var mAnimator: ValueAnimator? = null
    /**
     * The list's normal item animator. Expand and collapse set the list's animator to null, and
     * resetUserListPositionTop puts this one back.
     */
    internal var mItemAnimator: RecyclerView.ItemAnimator? = null

    private var mSceneLoadingState = SceneLoadingState.UNDEFINE

    private var onSceneAskClicked: () -> Unit = {}

    lateinit var mSplitHandler: SplitScreenHandler

    private lateinit var mRecentDataBinder: IRecentDataHandler
    private lateinit var mUserDataBinder: IUserListDataHandler

    var mUserData: ArrayList<AppLabelData> = ArrayList()
    var mSceneData: ArrayList<SceneLabelData> = ArrayList()
    var mSceneDataShowing: ArrayList<SceneLabelData> = ArrayList()
    var mSceneAskData = AppLabelData("", SCENE_ASK_CODE).apply { viewType = ViewType.SCENE_ASK }
    var mSceneLoadingData = AppLabelData("", SCENE_LOADING_CODE).apply { viewType = ViewType.SCENE_LOADING }

    //region 用于RecyclerView 的 dataSource
    var mPanelData: ArrayList<AppLabelData> = ArrayList()
    private var mRecentData: List<AppLabelData> = ArrayList()
    /**
     * Recent apps actually shown: filterRecentData leaves it either empty or holding exactly two
     * entries.
     */
    private var mRecentDataShowing: List<AppLabelData> = ArrayList()
    //endregion

    var canHandleTouchEvent = true

    /**
     * Order matters: initSceneList must run before initUserPanel because the user list adapter
     * takes mSceneAdapter, and the panel and list must exist before SizeUtil.init receives the
     * shared lists.
     */
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        // Opens the Recycler's declared field named "c"; later code reads it as a List of cached
        // view holders. If the field is absent, getDeclaredField throws and construction fails.
        this.mCachedViewsField = RecyclerView.Recycler::class.java.getDeclaredField("c").apply {
            isAccessible = true
        }
        this.mRecyclerField = RecyclerView::class.java.getDeclaredField("mRecycler").apply {
            isAccessible = true
        }
        // Opens the nine-argument overScrollBy (eight ints and a boolean); collapse and reset
        // invoke it with all zeros and false just before scrollBy.
        this.mOverScrollMethod = COUIRecyclerView::class.java.getDeclaredMethod(
                "overScrollBy",
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType).apply {
            isAccessible = true
        }
        resetSize()
        mUserListPanel = UserListPanel(App.sContext, this)
        mUserList = mUserListPanel.mUserList
        initSceneList()
        initUserPanel(App.sContext)
        addView(mUserListPanel)
        onSplitEnd = { _ ->
            canHandleTouchEvent = true
        }
        mSplitHandler = SplitScreenHandler()
        // 初始化 SizeUtil 中的数据
        SizeUtil.init(mPanelData,mSettingValue,mUserData,mRecentDataShowing as ArrayList<AppLabelData>,mSceneDataShowing)
    }

    /**
     * Adds a MARGIN row; the default -1 appends it, and any other value inserts at that index.
     */
    private fun addMarginItemData(location: Int = -1) {
        val data = AppLabelData("", "")
        data.viewType = ViewType.MARGIN
        if (location != -1){
            mPanelData.add(location,data)
        } else {
            mPanelData.add(data)
        }
    }

    /**
     * Shows the margin row at Node.standardFinalOffsetY height when the scene switch is on, and
     * collapses it to GONE with zero height when off, so the row takes no space.
     */
    fun updateMarginItemData(){
        findViewHolder(ViewType.MARGIN)?.itemView?.let{
            it.visibility = if (mSettingValue[0]) View.VISIBLE else View.GONE
            it.updateLayoutParams<ViewGroup.LayoutParams> {
                height = if (mSettingValue[0]) Node.standardFinalOffsetY else 0
            }
        }
    }

    /**
     * Recreates the add row if it is missing or lost its entryBean, appends it, and forces any
     * bound add-button holder back to full opacity.
     */
    internal fun addLastAddItem() {
        if (mAddViewData == null) {
            createAddView()
        }
        if (mAddViewData?.entryBean == null) {
            createAddView()
        }
        mPanelData.add(mAddViewData!!)
        findViewHolder(ViewType.ADD_BUTTON)?.itemView?.let {
            it.alpha = 1.0f
        }
    }

    /**
     * Fades mCompleteButton (created on first use) between start and end. isAddButton switches the
     * button to anim type 1 and keeps it VISIBLE even at alpha 0.
     */
    private fun animateEditButtonAlpha(start: Float, end: Float,isAddButton:Boolean,startDelay: Long = 0) {
        var btn = mCompleteButton
        if (btn == null){
            btn = createEditButton()
        }
        mCompleteButton = btn
        if (isAddButton){
            btn?.setAnimType(1)
        }
        btn?.let{ v->
            val doStart: (Animator) -> Unit = {
                v.visibility = View.VISIBLE
            }
            val doLast: (Animator) -> Unit = {
                v.alpha = end
                if (end == 0f && !isAddButton) {
                    v.visibility = View.GONE
                }
            }
            // Listeners are removed before cancel(), so stopping a previous fade does not run that
            // fade's end callback; doLast is bound to both end and cancel, so this fade always
            // lands on its end alpha.
            v.getCommonAnimator()!!.apply {
                removeAllUpdateListeners()
                removeAllListeners()
                cancel()
                setFloatValues(start, end)
                addUpdateListener { animator ->
                    v.alpha = animator.animatedValue as Float
                }
                addListener(onEnd = doLast, onStart = doStart, onCancel = doLast)
                duration = ENTER_EDIT_BUTTON_DURATION
                interpolator = ENTER_EDIT_INTERPOLATOR
                this.startDelay = startDelay
                this.start()
            }
        }
    }

    /**
     * Animates the panel from its current height to calculateSuitableHeight over 250 ms. Unless
     * isAddButton is set, the scene loading state is reset to UNDEFINE, either at the end of the
     * animation or at once when the height does not change.
     */
    internal fun animatePanelHeight(isAddButton: Boolean = false) {
        DebugLog.d(TAG, "animatePanelHeight")
        val afterHeight = calculateSuitableHeight(
            SizeUtil.getItemTotalHeight(),
            getMaxPanelHeight())
        val panelHeightChanged = afterHeight != mUserListPanel.height
        if (panelHeightChanged) {
            val beforeHeight = mUserListPanel.height
            val doLast: (Animator) -> Unit = {
                mUserListPanel.updateLayoutParams<ViewGroup.LayoutParams> {
                    this.height = afterHeight
                }
                if (!isAddButton) {
                    mSceneLoadingState = SceneLoadingState.UNDEFINE
                }
            }
            mAnimator = mUserListPanel.getCommonAnimator()?.apply {
                removeAllUpdateListeners()
                removeAllListeners()
                cancel()
                setIntValues(beforeHeight, afterHeight)
                addUpdateListener {
                    mUserListPanel.updateLayoutParams<ViewGroup.LayoutParams> {
                        this.height = it.animatedValue as Int
                    }
                }
                // Bound to cancel as well as end, so an interrupted animation still writes the
                // final height.
                addListener(onEnd = doLast, onCancel = doLast)
                duration = CHANGE_HEIGHT_DURATION
                interpolator = ENTER_EDIT_INTERPOLATOR
                start()
            }
        } else if (!isAddButton) {
            mSceneLoadingState = SceneLoadingState.UNDEFINE
        }
    }

    /**
     * @return 返回的是距离左边栏列表栏的距离
     */
    private fun calculatePanelLayoutTop(): Int {
        val barPercent = mStateProvider?.getBarPercentY() ?: 0f
        if (ResourceUtil.isCompatLandScape) {
            return FloatBarUtil.getBarVerticalPos(percent = barPercent).coerceAtLeast(StatusBarUtils.getStatusBarHeight(App.sContext,showLog()))
        }
        if (ResourceUtil.isHoverMode(showLog())) {
            if (showLog()) {
                DebugLog.d(TAG, "FloatBarUtil.getHoverModeFloatBarPos() " + FloatBarUtil.hoverModeBarPosPercent + " ")
            }
            return (FloatBarUtil.hoverModeBarPosPercent * WindowUtil.getScreenHeight(showLog())).toInt()
        }
        DebugLog.d(TAG, "calculatePanelLayoutTop  percent $barPercent")
        val barVerticalPos = FloatBarUtil.getBarVerticalPos(percent = barPercent)
        val floatBarHeight = FloatBarUtil.getFloatBarHeight()
        val panelHeight = calculateSuitableHeight(
            SizeUtil.getItemTotalHeight(), mMaxPanelHeight)
        // 将左边栏列表栏显示在Bar的中央位置
        val initLayoutTop = barVerticalPos + floatBarHeight / 2 - panelHeight / 2
        val positionTopLimit = FloatBarUtil.getPositionTopLimit()
        // The upper bound is raised to at least the lower bound because coerceIn throws when the
        // maximum is below the minimum, as happens when the panel is taller than the space between
        // the limits.
        val layoutTop = initLayoutTop.coerceIn(
            positionTopLimit,
            (FloatBarUtil.getPositionBottomLimit() - panelHeight).coerceAtLeast(positionTopLimit)
        )
        DebugLog.d(TAG, "calculatePanelLayoutTop layoutTop $layoutTop")
        return layoutTop
    }

    /**
     * 根据需要放置的高度、横竖屏的高度以及当前Edit模式来得出ItemView的高度
     * @param itemTotalHeight item需要展示的总高度
     * @param maxHeight 最多可以展示的高度
     * @return 最后计算得出的高度值
     */
    private fun calculateSuitableHeight(itemTotalHeight: Int, maxHeight: Int): Int {
        val totalHeightWithOutEditButton = SizeUtil.getTotalHeightWithoutEditButton(false, mSceneDataShowing.size)
        val realHeight = when {
            totalHeightWithOutEditButton >= itemTotalHeight -> itemTotalHeight.coerceAtMost(maxHeight)
            itemTotalHeight <= maxHeight -> itemTotalHeight
            maxHeight in totalHeightWithOutEditButton until itemTotalHeight -> totalHeightWithOutEditButton
            totalHeightWithOutEditButton >= maxHeight -> maxHeight
            else -> 0
        }
        return realHeight
    }

    /**
     * 计算UserList栏可以放置的个数(根据UserPanel的总高度)
     * @param maxHeight UserPanel以及被放置的边界*   注意这里的边界不代表UserPanel的高度，因为我们只需要判断UserList可以放置多少
     * @return Int
     */
    private fun calculateUserListShowCount(maxHeight: Int): Int {
        val userItemHeight = SizeUtil.getItemHeight(stateProvider?.isInEditState() ?: false)
        // When everything fits, every user app is counted and no row arithmetic is needed.
        if (SizeUtil.getItemTotalHeight() <= maxHeight) {
            return mUserData.size
        }
        // Space left for user rows after the recent row, top margin, divider margin and scene item
        // are taken away.
        val leftUserListHeight = maxHeight - SizeUtil.getRecentViewHeight() - SizeUtil.userListMarginTop - ResourceUtil.getDimension(R.dimen.user_panel_divider_margin_bottom) - SizeUtil.getSceneItemHeight()
        val originalCount = leftUserListHeight.toFloat() / userItemHeight
        val minCount = floor(originalCount.toDouble()).toInt()
        val delta = originalCount - minCount
        var singleLineCount = minCount
        // 取出来整数部分，小数部分在0.8以下，向下取整，大于0.8,由于后面会对此item进行裁剪，所以这里需要向上取整。这样展示最后一个item 会有部分item在放置区域之外
        if (delta > USER_LIST_COUNT_FACTOR) {
            singleLineCount = ceil(originalCount.toDouble()).toInt()
        }
        // 左边栏列表的数量应该是偶数
        val dataCount = ceil( mUserData.size/ 2.0).toInt()
        if (dataCount < singleLineCount){
            singleLineCount = dataCount
        }
        DebugLog.d(TAG,
            "leftUserListHeight = $leftUserListHeight userItemHeight = $userItemHeight,originalCount = $originalCount minCount = $minCount delta = $delta mUserData.size = ${mUserData.size} dataCount = $dataCount  singleLineCount = $singleLineCount   delta = $delta")
        return (singleLineCount * 2).coerceIn(0, mUserData.size)
    }

    override fun resetSize() {
    }

    /**
     * Scans only the children currently attached to the list and returns the first
     * UserDataViewHolder whose item view type equals the ordinal of viewType, or null.
     */
    fun findViewHolder(viewType: ViewType): UserDataViewHolder? {
        var result: UserDataViewHolder? = null
        val recyclerView = mUserListPanel.mUserList
        val childCount = recyclerView.childCount
        for (i in 0 until childCount) {
            val child: View = recyclerView.getChildAt(i)
            val viewHolder = recyclerView.getChildViewHolder(child)
            if (viewHolder is UserDataViewHolder && viewHolder.itemViewType == viewType.ordinal) {
                result = viewHolder
                break
            }
        }
        return result
    }

    /**
     * Reads the log switch from the sensor controller instance obtained through App.
     */
    fun showLog(): Boolean {
        val sensorRemoveController = App.sensorRemoveControllerFactory.instance
        return sensorRemoveController.getShowLogSwitch()
    }

    /**
     * Touch filter for this panel. Ignore bits are OR-ed in and cleared individually: set 0x1 then
     * 0x2 gives 0x3, and clearing 0x1 leaves 0x2, so touches stay ignored until every bit is
     * cleared. Multi-touch events are never handled, and accepted events are always consumed.
     */
    class UserPanelViewTouchHandler : TouchHandler {
        private var ignoreTouchType: Int = 0x00000000

        fun setIgnoreTouchType(mask: Int) {
            ignoreTouchType = ignoreTouchType or mask
        }

        fun clearIgnoreTouchType(mask: Int) {
            ignoreTouchType = ignoreTouchType and mask.inv()
        }

        override fun shouldHandle(view: View?, ev: MotionEvent): View? {
            return if (ignoreTouchType != 0 || ev.pointerCount > 1) {
                null
            } else view

        }

        override fun onTouch(view: View?, ev: MotionEvent): Boolean {
            return true
        }
    }


    internal var hasShowGTSceneTips = false
    private var hasShowPanelDragTips = false
    internal var hasShowRecentTips = false
    internal var hasShowSplitScreenTips = false
    private var isCollapseAnimating = false
    private var isSceneCollapsedTop = false
    private var mAddViewData: AppLabelData? = null
    internal var mAnimator: ValueAnimator? = null
    internal var mCompleteButton: CustomButton? = null
    internal var mPanelLayoutTop = 0
    private var mOverScrollMethod: Method? = null
    internal lateinit var mRecentViewData: AppLabelData
    internal lateinit var mScenePanelData: AppLabelData
    internal lateinit var mSceneAskData: AppLabelData
    internal lateinit var mUserData: ArrayList<AppLabelData>
    internal lateinit var mPanelData: ArrayList<AppLabelData>
    internal lateinit var mUserListPanel: UserListPanel
    internal lateinit var mUserList: COUIRecyclerView

    /**
     * A stored value of 1 marks a tip as already shown; the key numbers match the TIP_TYPE
     * constants (1 recent, 2 split screen, 3 GT scene, 4 panel drag).
     */
    private fun checkTipsState() {
        hasShowPanelDragTips = PreferenceStore.getInt("TIPS_KEY_4") == 1
        hasShowRecentTips = PreferenceStore.getInt("TIPS_KEY_1") == 1
        hasShowSplitScreenTips = PreferenceStore.getInt("TIPS_KEY_2") == 1
        hasShowGTSceneTips = PreferenceStore.getInt("TIPS_KEY_3") == 1
    }

    /**
     * Shrinks the panel so only the scene overlay and the list without the edit row show, and
     * scrolls row 1 under the overlay. The flag is set first so refreshUserListHeight and
     * refreshScenePanel keep this state.
     */
    private fun collapseSceneList2Top() {
        DebugLog.d(TAG, "collapseSceneList2Top...")
        isSceneCollapsedTop = true
        mUserList.scrollToPosition(0)

        val itemMargin = SizeUtil.getUserListMarginTop()
        val listHeight = SizeUtil.getTotalHeightWithoutEditButton(false, 0) - itemMargin
        val sceneHeight = mUserListPanel.getScenePanelHeight()
        var dragBarHeight = 0
        if (ResourceUtil.isCompatPortrait()) {
            dragBarHeight = mUserListPanel.getMDragBar().measuredHeight
        }
        // Panel height = list height without the edit button (minus its top margin) + scene panel
        // + drag bar in portrait, capped at the maximum panel height.
        val noExpandHeight = (listHeight + sceneHeight + dragBarHeight).coerceAtMost(getMaxPanelHeight())
        DebugLog.d(TAG, "noExpandHeight $noExpandHeight")
        mUserListPanel.let {
            it.layoutParams = it.layoutParams.apply {
                    height = noExpandHeight
                }
        }

        val manager = mUserList.layoutManager as LinearLayoutManager
        // Offsets position 1 by the overlay height so the list continues right below the opaque
        // scene panel drawn above it.
        manager.scrollToPositionWithOffset(1, sceneHeight + (dragBarHeight - itemMargin))

        mUserListPanel.setScenePanelAlpha(1.0f)
        mUserListPanel.setScenePanelVisibility(VISIBLE)
        val sceneHolder = findViewHolder(ViewType.SCENE_PANEL)
        // The in-list scene title is hidden because the overlay now shows the scene panel.
        sceneHolder?.getMSceneTitle()?.alpha = 0.0f
        mUserListPanel.getMScenePanel().collapse2Top()
    }

    /**
     * Leaves edit layout: puts the header rows back into mPanelData, then animates the panel
     * height, top, list height, margin, alphas and button colours back to normal over 400 ms.
     */
    private fun collapseUserList() {
        DebugLog.d(TAG, "collapseUserList ...viewTypes " + mPanelData
            .map { it.getViewType() }
            .joinToString())
        if (ResourceUtil.isCompatPortrait()) {
            mUserListPanel.setDragBarVisibility(VISIBLE)
        }
        // Recent apps are filtered first so the recent row is bound with the current selection
        // when it is reinserted.
        filterRecentData()
        // Set before anything moves so isAnimating blocks clicks and measurePortraitOrHoverMode
        // uses the animation branch; cleared in doLast.
        isCollapseAnimating = true
        mUserList.let {
            val manager = mUserList.layoutManager as GridLayoutManager
            // The first visible position and its top are captured so each header insert above them
            // can be followed by scrollToPositionWithOffset, keeping the visible items still.
            val firstVisiblePosition = manager.findFirstVisibleItemPosition()
            val firstVisibleChild = manager.findViewByPosition(firstVisiblePosition)
            val topOffset = firstVisibleChild?.top
            DebugLog.d(TAG, "collapseUserList position $firstVisiblePosition top $topOffset")

            // Takes back the header views that expandUserList moved onto the panel, before the
            // matching rows return to the list.
            mUserListPanel.onRemoveSceneListView()
            mUserListPanel.onRemoveRecentView()
            mUserListPanel.onRemoveSceneAskView()
            // Turns off item animations so the inserts below do not play their own movement;
            // resetUserListPositionTop restores the animator.
            mUserList.itemAnimator = null

            val isRemoveSceneAsk = SceneCommonUtil.checkSceneAskFunction()
            // The scene row returns only when the scene switch is on and the scene ask mode is
            // off; when scene ask is active its row takes index 0 instead.
            if (isShowSceneData() && !isRemoveSceneAsk) {
                filterSceneData()
                mPanelData.add(0, mScenePanelData)
                mUserList.adapter?.notifyItemInserted(0)
                val offsetPosition = (firstVisiblePosition + 1).coerceIn(0, mPanelData.size - 1)
                manager.scrollToPositionWithOffset(offsetPosition, topOffset ?: 0)
                DebugLog.d(TAG, "collapseUserList insert scene viewTypes ${mPanelData
                    .map { it.getViewType() }
                    .joinToString()}")
            }

            if (isRemoveSceneAsk) {
                mPanelData.add(0, mSceneAskData)
                mUserList.adapter?.notifyItemInserted(0)
                val offsetPosition = (firstVisiblePosition + 1).coerceIn(0, mPanelData.size - 1)
                manager.scrollToPositionWithOffset(offsetPosition, topOffset ?: 0)
            }

            // The recent row goes right after the scene or ask row, or at index 0. Example: first
            // visible 4 with the scene row at 0 gives insertPos 1, and the list is pinned at 4 + 1
            // + 1 = 6, covering both inserts above it.
            if (isShowRecentData()) {
                val scenePos = mPanelData.indexOf(mScenePanelData)
                val askPos = mPanelData.indexOf(mSceneAskData)
                var insertPos = 0
                if (scenePos >= 0) {
                    insertPos = scenePos + 1
                } else if (askPos >= 0) {
                    insertPos = askPos + 1
                }
                mPanelData.add(insertPos, mRecentViewData)
                mUserList.adapter?.notifyItemInserted(insertPos)
                val offsetPosition = (firstVisiblePosition + insertPos + 1)
                    .coerceIn(0, mPanelData.size - 1)
                manager.scrollToPositionWithOffset(offsetPosition, topOffset ?: 0)
            }

            val startHeight = mUserListPanel.getMeasuredHeight()
            val panelLayoutHeight = SizeUtil.getItemTotalHeight()
            val originListHeight = ResourceUtil.getDimension(R.dimen.user_list_margin_height)
            val maxPanelHeight = getMaxPanelHeight()
            val endHeight = calculateSuitableHeight(panelLayoutHeight, maxPanelHeight)
            // Starting list height: one row for every two entries of the user apps plus one, plus
            // the list margin, capped at the start height minus the edit button. Example: 5 apps
            // give ceil(6 / 2) = 3 rows.
            val originHeight =
                (ceil((mUserData.size + 1.0f) / 2).toInt() * SizeUtil.getItemHeight(false) + originListHeight)
                    .coerceAtMost(startHeight - getEditButtonHeight())
            val originListTop = SizeUtil.getUserListMarginTop()
            // No space is kept for the edit row when there are no user apps or when the content is
            // taller than the end height.
            val editHeight =
                if (mUserData.isEmpty() || panelLayoutHeight > endHeight) 0 else getEditButtonHeight()
            val startListHeight = (endHeight - originListTop - editHeight).coerceAtLeast(0)
            // The list animates from originHeight down by this amount, so at fraction 1 it is
            // exactly startListHeight, the value doLast sets again.
            val endListHeight = originHeight - startListHeight
            val startLayoutTop = mPanelLayoutTop
            calculatePanelLayoutTop().let { endLayoutTop ->
                val layoutTopOffset = startLayoutTop - endLayoutTop
                val customButton = findViewHolder(ViewType.APP_FOLDER)?.itemView
                    ?.findViewById<TextView>(R.id.text_label)
                val listMarginTop = 0 + SizeUtil.getUserListMarginTop()
                var addBtnHolder: UserDataViewHolder? = null
                // With no user apps the add row is appended and faded in with the other headers,
                // so the empty list still has an entry.
                if (mUserData.size == 0) {
                    addLastAddItem()
                    mUserList.adapter?.notifyItemInserted((mPanelData.size - 1).coerceAtLeast(0))
                    addBtnHolder = findViewHolder(ViewType.ADD_BUTTON)
                    addBtnHolder?.itemView?.alpha = 1.0f
                }
                // The list starts flush with the top at its edit height, and the panel is pinned
                // to its current height before the animator takes over.
                mUserListPanel.setMListMarginTop(0)
                mUserListPanel.setMListHeight(originHeight)
                mUserListPanel.let { UserPanelLayout ->
                    UserPanelLayout.layoutParams = UserPanelLayout.layoutParams
                            .apply {
                                height = startHeight
                            }
                }
                val findFirst = manager.findFirstCompletelyVisibleItemPosition()

                // Distance the list must scroll back: rows above the first fully visible item,
                // plus the recent and scene heights, plus whatever SizeUtil gives for the scene
                // ask row. The list passed always has SCENE_ASK appended.
                var needScrollY = SizeUtil.getItemHeight(false) * ceil(findFirst / 2.0f) +
                    SizeUtil.calculateRecentViewHeight() +
                    SizeUtil.getSceneItemHeight()
                val headerList = mPanelData
                    .map { it.getViewType() }
                    .toMutableList()
                    .apply {
                        add(ViewType.SCENE_ASK)
                    }
                needScrollY += SizeUtil.getSceneAskHeight(headerList)
                DebugLog.d(TAG, "collapseUserList needScrollY $needScrollY")
                var lastFraction = 0.0f
                var updateCount = 0
                val startIconColor = ColorAttrUtil.getColorAttrFromContext(
                    App.sContext, R.attr.couiColorPrimary)
                val endIconColor = ResourceUtil.getColor(R.color.user_panel_background_color)
                val endStrokeColor = ColorAttrUtil.getColorAttrFromContext(
                    App.sContext, R.attr.couiColorDivider)
                val startTextcolor = ResourceUtil.getColor(R.color.coui_btn_large_text_color)
                val endTextcolor = ResourceUtil.getColor(R.color.coui_btn_borderless_text_color)
                mCompleteButton?.setText(R.string.coloros_ep_edit_button_edit)
                val isPortrait = isPortrait()
                val isHoverMode = ResourceUtil.isHoverMode()
                val recentViewHolder = findViewHolder(ViewType.RECENT_APP)
                val scenePanelViewHolder = findViewHolder(ViewType.SCENE_PANEL)
                val askViewHolder = findViewHolder(ViewType.SCENE_ASK)
                mAnimator = getCommonAnimator(mUserListPanel)
                mAnimator?.let {
                    it.removeAllUpdateListeners()
                    it.removeAllListeners()
                    it.cancel()
                    it.setIntValues(startHeight, endHeight)
                    it.addUpdateListener { animator ->
                        updateCount++
                        if (isPortrait || isHoverMode) {
                            // The panel top is interpolated from its edit position to the
                            // bar-centred position only in portrait or hover mode; landscape keeps
                            // its top.
                            mPanelLayoutTop =
                                (startLayoutTop - layoutTopOffset * animator.animatedFraction).roundToInt()
                        }
                        if (isPortrait) {
                            mUserListPanel.setDragBarAlpha(animator.animatedFraction)
                        }
                        // 0.06 - f * -0.94 equals 0.06 + 0.94f: the folder label goes from the
                        // edit alpha 0.06 to 1.0, for example 0.53 at half way.
                        customButton?.alpha = 0.06f - animator.animatedFraction * -0.94f
                        addBtnHolder?.itemView?.alpha = animator.animatedFraction
                        recentViewHolder?.itemView?.alpha = animator.animatedFraction
                        scenePanelViewHolder?.itemView?.alpha = animator.animatedFraction
                        askViewHolder?.itemView?.alpha = animator.animatedFraction
                        val listHeight = (originHeight - endListHeight * animator.animatedFraction).roundToInt()
                        // Scroll the list by the share of needScrollY that belongs to this frame
                        val scrollY = -ceil((animator.animatedFraction - lastFraction) * needScrollY)
                        lastFraction = animator.animatedFraction
                        // Scrolling and fading the complete button only happen when the content
                        // overflows the end height. Reflection or scroll failures are logged and
                        // the frame continues.
                        if (panelLayoutHeight > endHeight) {
                            try {
                                mUserList.stopScroll()
                                mOverScrollMethod!!.invoke(mUserList, 0, 0, 0, 0, 0, 0, 0, 0, false)
                                mUserList.scrollBy(0, scrollY.roundToInt())
                            } catch (e: Exception) {
                                DebugLog.e(TAG, "collapseUserList scrollBy ${e.localizedMessage}")
                            }
                            mUserListPanel.getMCompleteButton()?.alpha = 1 - animator.animatedFraction
                        }
                        mUserListPanel.setMListHeight(listHeight)
                        mUserListPanel.setMListMarginTop(
                            (0 + listMarginTop * animator.animatedFraction).roundToInt().coerceAtLeast(0))
                        val iconColor =
                            computeGradientColor(startIconColor, endIconColor, animator.animatedFraction)
                        mCompleteButton?.setDrawableColor(iconColor)
                        // The stroke starts from colour 0 (fully transparent) and fades in to the
                        // divider colour as the button returns to its normal look.
                        val strokeColor = computeGradientColor(0, endStrokeColor, animator.animatedFraction)
                        mCompleteButton?.setStrokeColor(strokeColor)
                        val textColor =
                            computeGradientColor(startTextcolor, endTextcolor, animator.animatedFraction)
                        mCompleteButton?.setTextColor(textColor)
                        mUserListPanel.let { panel ->
                            panel.layoutParams = panel.layoutParams.apply {
                                height = animator.animatedValue as Int
                            }
                        }
                    }
                }
                // Bound to end and cancel: clears the collapse flag and snaps the top, alphas and
                // list height to their final values, so an interrupted collapse still leaves a
                // consistent layout.
                val doLast = { _: Animator ->
                    isCollapseAnimating = false
                    if (isPortrait || isHoverMode) {
                        mPanelLayoutTop = endLayoutTop
                    }
                    customButton?.alpha = 1.0f
                    addBtnHolder?.itemView?.alpha = 1.0f
                    recentViewHolder?.itemView?.alpha = 1.0f
                    scenePanelViewHolder?.itemView?.alpha = 1.0f
                    askViewHolder?.itemView?.alpha = 1.0f
                    mUserListPanel.setMListHeight(startListHeight)
                }
                mAnimator?.addListener(onEnd = doLast, onCancel = doLast)
                // 400 ms, the same length as the enter-edit animation.
                mAnimator?.duration = 400
                mAnimator?.interpolator = ENTER_EDIT_INTERPOLATOR
                mAnimator?.start()
                // Runs together with the height animation: the add-button fade for an empty list
                // and the state change of every bound or cached holder.
                playEmptyListAnimation(false)
                playUserListChangeAnimation(false)
            }
        }
    }

    /**
     * Blends each ARGB channel linearly and clamps it to 0..255, so a fraction outside 0..1 cannot
     * give an invalid channel. Example: 0xFF000000 to 0xFFFFFFFF at 0.5 gives 127 per colour
     * channel, since 127.5 is truncated.
     */
    private fun computeGradientColor(startColor: Int, endColor: Int, fraction: Float): Int {
        val sr = Color.red(startColor)
        val sg = Color.green(startColor)
        val sb = Color.blue(startColor)
        val sa = Color.alpha(startColor)

        val er = Color.red(endColor)
        val eg = Color.green(endColor)
        val eb = Color.blue(endColor)
        val ea = Color.alpha(endColor)

        val r = (sr + (er - sr) * fraction).toInt().coerceIn(0, 255)
        val g = (sg + (eg - sg) * fraction).toInt().coerceIn(0, 255)
        val b = (sb + (eb - sb) * fraction).toInt().coerceIn(0, 255)
        val a = (sa + (ea - sa) * fraction).toInt().coerceIn(0, 255)
        return Color.argb(a, r, g, b)
    }

    /**
     * Builds the add-row data from a simple bean keyed "add_data_view", with the add icon and the
     * ADD_BUTTON view type.
     */
    private fun createAddView() {
        mAddViewData = AppLabelData(EntryBean.Factory.createSimpleBean(
            "add_data_view", "", 0, false
        ).also {
            it.setIconRes(R.drawable.ic_user_panel_item_add)
        })
        mAddViewData?.setViewType(ViewType.ADD_BUTTON)
    }

    companion object {
        private const val TAG = "UserPanelView"

        private val ENTER_EDIT_INTERPOLATOR = PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f)
    }

    companion object {
        private const val TAG: String = "UserPanelView"
        private const val ENTER_EDIT_ANIM_DURATION = 400L
        private const val EXPAND_PANEL_ANIM_DURATION = 700L
        private val EXPAND_INTERPOLATOR = PathInterpolator(0.3f, 0.0f, 0.31f, 1.0f)
        val ENTER_EDIT_INTERPOLATOR = PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f)
    }

    private var mUserList: COUIRecyclerView
    private var mUserDataBeforeEdit: ArrayList<AppLabelData>
    private var mUserData: ArrayList<AppLabelData>
    private var mRecentViewData: AppLabelData
    private var mSceneAskData: AppLabelData
    private var mEditBtnData: AppLabelData
    private var mScenePanelData: AppLabelData
    private var mAddViewData: AppLabelData? = null
    private var mPanelData: ArrayList<AppLabelData>
    private var mStateProvider: IEditStateProvider? = null
    private var mUserListPanel: UserListPanel
    private var mCompleteButton: CustomButton? = null
    private var mPanelLayoutTop = 0
    private var isSceneListExpanding = false
    private var isExpandAnimating = false

    /**
     * 创建编辑按钮
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun createEditButton(): CustomButton {
        val editButton =
            LayoutInflater.from(App.sContext).inflate(R.layout.layout_item_edit, null, false) as CustomButton
        // Clicks are ignored while any panel animation or scene load is running.
        editButton.setOnClickListener {
            if (isAnimating()) {
                return@setOnClickListener
            }
            notifyParentEditButtonClicked()
        }
        // 监听触摸事件，设置一个按压动画
        editButton.setOnTouchListener { view, motionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> performPressAnim(view).start()
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> performCancelAnim(view).start()
                else -> {}
            }
            false
        }
        return editButton
    }

    /**
     * 展开场景区
     */
    private fun expandSceneList() {
        DebugLog.d(
            TAG,
            "expandSceneList mUserListPanel.mScenePanel.alpha " + mUserListPanel.mScenePanel.alpha
                    + " mUserListPanel.mScenePanel.visibility " + mUserListPanel.mScenePanel.visibility
        )
        isSceneListExpanding = true
        val userPanelItemTotalHeight = SizeUtil.getItemTotalHeight()
        val startHeight = mUserListPanel.measuredHeight
        val suitableHeight = calculateSuitableHeight(userPanelItemTotalHeight, getMaxPanelHeight())
        val endHeight = suitableHeight
        val heightOffset = endHeight - startHeight
        // Part of the scene item already covered by the overlay: the panel's scene height, plus
        // the drag bar in portrait, minus the list top margin.
        val scrollDistance =
            mUserListPanel.scenePanelHeight + (if (ResourceUtil.isCompatPortrait()) mUserListPanel.mDragBar.measuredHeight else 0) - SizeUtil.getUserListMarginTop()
        val scenePanelViewHolder = findViewHolder(ViewType.SCENE_PANEL)
        val sceneHeight = (scenePanelViewHolder?.itemView?.measuredHeight ?: 0) - scrollDistance
        // Scroll target = scene item height minus the covered part plus 20, never negative. Each
        // frame scrolls by a negative share of it.
        val scrollTarget: Int = max(sceneHeight + 20, 0)
        DebugLog.d(TAG, "scrollDistance $scrollTarget")
        var lastAnimatedFraction = 0f
        mUserListPanel.mScenePanelDivider.alpha = 0f
        val animator = mUserList.getCommonAnimator()!!
        animator.removeAllUpdateListeners()
        animator.removeAllListeners()
        animator.cancel()
        animator.setFloatValues(0f, 1f)
        animator.addUpdateListener { valueAnimator: ValueAnimator ->
            val animatedFraction = valueAnimator.animatedFraction
            val height = (startHeight + heightOffset * animatedFraction).roundToInt()
            val params = mUserListPanel.layoutParams as ViewGroup.LayoutParams
            params.height = height
            mUserListPanel.layoutParams = params
            val scrollBy = -((animatedFraction - lastAnimatedFraction) * scrollTarget).roundToInt()
            mUserList.scrollBy(0, scrollBy)
            lastAnimatedFraction = animatedFraction
            mUserListPanel.handleSceneListScroll(ScrollDirection.DOWN)
        }
        // The same completion object is passed for both of the wrapper's callbacks, together with
        // the target height.
        val expandListener = ExpandSceneListDoLast(this, scenePanelViewHolder, suitableHeight)
        animator.addListener(ExpandSceneListAnimatorListener(expandListener, expandListener))
        animator.duration = EXPAND_PANEL_ANIM_DURATION
        animator.interpolator = EXPAND_INTERPOLATOR
        animator.start()
    }

    /**
     * 展开面板，显示所有应用
     */
    fun expandUserList() {
        DebugLog.d(TAG, "expandUserList ...")
        isExpandAnimating = true
        mUserDataBeforeEdit = ArrayList(mUserData.map { it })
        if (ResourceUtil.isCompatPortrait()) {
            mUserListPanel.onShowDragBar(false)
        }
        val originAdapter = mUserList.adapter as UserListAdapter
        val scenePanelViewHolder = findViewHolder(ViewType.SCENE_PANEL)
        val sceneAskViewHolder = findViewHolder(ViewType.SCENE_ASK)
        val recentAppViewHolder = findViewHolder(ViewType.RECENT_APP)
        val userListExpandStartHeight: Int
        val recentHeight: Int
        val sceneHeight: Int
        val sceneAskHeight: Int
        val marginTop: Int
        // Each location array holds the row's screen y in [0] (0 when the row is absent) and its
        // offset inside the list in [1].
        val recentLocation = getRecentViewRelativeLocation()

        run {
            mPanelData.map { it.viewType }.apply {
                DebugLog.d(TAG, "viewTypes: ${joinToString()}")
                // Space the headers took above the user apps. The recent row sits after the scene
                // and ask rows, so its offset plus its own height already covers them; scene and
                // ask are counted only when there is no recent row.
                recentHeight =
                    if (contains(ViewType.RECENT_APP) && recentLocation[0] != 0) recentLocation[1] + SizeUtil.getRawRecentViewHeight() else 0

                val sceneLocation = getSceneViewRelativeLocation()
                sceneHeight = if (!contains(ViewType.RECENT_APP) && contains(ViewType.SCENE_PANEL) && sceneLocation[0] != 0) {
                    sceneLocation[1] + (scenePanelViewHolder?.itemView?.measuredHeight ?: 0)
                } else
                    0

                val sceneAskLocation = getSceneAskViewRelativeLocation()
                sceneAskHeight = if (!contains(ViewType.RECENT_APP) && contains(ViewType.SCENE_ASK) && sceneAskLocation[0] != 0)
                    (sceneAskLocation[1] + (DataCache.sceneAskPanelHeight ?: 0))
                else
                    0

                marginTop = SizeUtil.getUserListMarginTop()
                // Start margin of the list, at least the plain top margin even when no header row
                // was found.
                userListExpandStartHeight =
                    max(marginTop + recentHeight + sceneHeight + sceneAskHeight, marginTop)
            }
        }

        // With item animations off, the rows leave at once; each removed row's view is detached
        // from the list and handed to the panel, so it stays visible while it fades.
        mUserList.itemAnimator = null
        val indexOfScenePanelData = mPanelData.indexOf(mScenePanelData)
        if (indexOfScenePanelData >= 0) {
            mPanelData.removeAt(indexOfScenePanelData)
            mUserList.adapter?.notifyItemRemoved(indexOfScenePanelData)
            mUserList.removeView(scenePanelViewHolder?.itemView)
            mUserListPanel.onAddSceneListView(scenePanelViewHolder?.itemView)
        }
        val indexOfSceneAskData = mPanelData.indexOf(mSceneAskData)
        if (indexOfSceneAskData >= 0) {
            mPanelData.removeAt(indexOfSceneAskData)
            mUserList.adapter?.notifyItemRemoved(indexOfSceneAskData)
            mUserList.removeView(sceneAskViewHolder?.itemView)
            mUserListPanel.onAddSceneAskView(sceneAskViewHolder?.itemView)
        }
        val indexOfRecentData = mPanelData.indexOf(mRecentViewData)
        if (indexOfRecentData >= 0) {
            mPanelData.removeAt(indexOfRecentData)
            mUserList.adapter?.notifyItemRemoved(indexOfRecentData)
            mUserList.removeView(recentAppViewHolder?.itemView)
            mUserListPanel.onAddRecentView(recentAppViewHolder?.itemView)
        }
        // Read while the edit row is still in mPanelData. When no holder is found, the MIN_VALUE
        // marker makes the start top fall back to panel height minus margin minus button height.
        val editButtonLocation = getEditButtonRelativeLocation()
        val indexOfEditBtnData = mPanelData.indexOf(mEditBtnData)
        // With user apps present, the edit row becomes a standalone complete button on the panel.
        // Otherwise only the add row is removed, and playEmptyListAnimation later fades the button
        // in.
        if (mUserData.size > 0 && (indexOfEditBtnData >= 0)) {
            mPanelData.removeAt(indexOfEditBtnData)
            mUserList.adapter?.notifyItemRemoved(indexOfEditBtnData)
            val completeButton = createEditButton()
            mCompleteButton = completeButton
            mUserListPanel.onAddCompleteBtn(mStateProvider, completeButton)
        } else {
            val indexOfAddData = mPanelData.indexOf(mAddViewData)
            if (mAddViewData != null && indexOfAddData >= 0) {
                mPanelData.removeAt(indexOfAddData)
                mUserList.adapter?.notifyItemRemoved(indexOfAddData)
            }

        }
        setUserListScroll2Bottom()

        mPanelData.map { it.viewType }.apply {
            DebugLog.d(TAG, "expand left viewTypes : ${joinToString()}")
        }

        val userPanelBeginHeight = mUserListPanel.measuredHeight
        val userPanelEndHeight = getMaxPanelHeight()
        val userPanelTranslationYBegin = mPanelLayoutTop
        val userPanelTranslationYEnd: Int = getPanelLayoutTopInEdit()
        val userPanelTranslationY = userPanelTranslationYEnd - userPanelTranslationYBegin
        val labelViewHolder = findViewHolder(ViewType.APP_FOLDER)
        val labelView = labelViewHolder?.mAppFolderLabel
        val editButtonHeight = getEditButtonHeight()
        // The list starts where the edit row was and shrinks by the header heights. Example: edit
        // row at 700 with a 200 px recent area gives a start height of 500, growing to the panel
        // height minus the edit button.
        val userListMarginTopBegin =
            if (editButtonLocation[1] != Int.MIN_VALUE) editButtonLocation[1] else userPanelBeginHeight - marginTop - editButtonHeight

        var userListHeightBegin = userListMarginTopBegin
        userListHeightBegin -= recentHeight
        userListHeightBegin -= sceneHeight
        userListHeightBegin -= sceneAskHeight
        val userListEditButtonMarginTopEnd = userPanelEndHeight - editButtonHeight
        val userListHeightOffset = userListEditButtonMarginTopEnd - userListHeightBegin
        val userListMarginTopEnd = 0
        DebugLog.d(
            TAG,
            "userPanelEndHeight $userPanelEndHeight userListEndHeight $userListEditButtonMarginTopEnd editButtonHeight $editButtonHeight"
        )
        val userListMarginTopOffset = userListExpandStartHeight - userListMarginTopEnd
        // When the edit-layout content is taller than the panel, every frame pins the last adapter
        // position; the index is taken after the rows above were removed.
        val needScroll2Bottom = SizeUtil.getItemTotalHeight(true, true) > userPanelEndHeight
        val index = originAdapter.itemCount - 1
        val scenePanelAlphaBegin = mUserListPanel.mScenePanel.alpha
        val scenePanelAlphaEnd = 0f
        val userPanelAlphaBegin = 1f
        // Labels fade by up to 0.94, from 1 to the 0.06 edit alpha that ExpandUserListDoLast also
        // receives.
        val userPanelAlphaOffset = 0.94f
        val colorBackground = ResourceUtil.getColor(R.color.user_panel_background_color)
        val colorStart = AttrColorUtil.getAttrColor(App.sContext, R.attr.couiColorPrimary)
        val drawableColor = colorStart
        val colorStroke2Start = AttrColorUtil.getAttrColor(App.sContext, R.attr.couiColorDivider)
        val colorStrokeStart = colorStroke2Start
        val colorEndStroke1 = ResourceUtil.getColor(R.color.coui_btn_borderless_text_color)
        val colorEndStroke2 = ResourceUtil.getColor(R.color.coui_btn_large_text_color)
        val textColorEnd = colorEndStroke2
        mCompleteButton?.setAnimType(1)
        val isPortrait = isPortrait()
        val hoverMode = ResourceUtil.isHoverMode()

        val animator = mUserListPanel.getCommonAnimator()!!
        animator.removeAllUpdateListeners()
        animator.removeAllListeners()
        animator.cancel()
        animator.setIntValues(userPanelBeginHeight, userPanelEndHeight)
        animator.addUpdateListener { valueAnimator: ValueAnimator ->
            if (isPortrait || hoverMode) {
                mPanelLayoutTop =
                    (userPanelTranslationYBegin + userPanelTranslationY * valueAnimator.animatedFraction).roundToInt()
            }
            if (isPortrait) {
                mUserListPanel.setDragBarAlpha(1 - valueAnimator.animatedFraction)
            }
            mUserListPanel.mListHeight =
                (userListHeightBegin + userListHeightOffset * valueAnimator.animatedFraction).roundToInt()
            mUserListPanel.mListMarginTop = max(
                (userListExpandStartHeight - userListMarginTopOffset * valueAnimator.animatedFraction).roundToInt(),
                0
            )
            val labelAlpha = userPanelAlphaBegin - valueAnimator.animatedFraction * userPanelAlphaOffset
            labelView?.alpha = labelAlpha
            recentAppViewHolder?.itemView?.alpha = 1 - valueAnimator.animatedFraction
            scenePanelViewHolder?.itemView?.alpha = 1 - valueAnimator.animatedFraction
            sceneAskViewHolder?.itemView?.alpha = 1 - valueAnimator.animatedFraction
            mUserListPanel.onScenePanelAlphaChange(
                scenePanelAlphaBegin,
                scenePanelAlphaEnd,
                valueAnimator.animatedFraction
            )
            if (needScroll2Bottom) {
                mUserList.scrollToPosition(index)
            }
            val params = mUserListPanel.layoutParams as ViewGroup.LayoutParams
            params.height = valueAnimator.animatedValue as Int
            mUserListPanel.layoutParams = params
            // When labels are hidden by setting, item text fades in from 0 to 1, since edit layout
            // shows labels.
            if (!isShowAppLabel()) {
                setAllItemLabelAlpha(valueAnimator.animatedFraction)
            }
            // The complete button blends from the panel background to the primary colour, its
            // stroke from the divider colour to transparent, and its text from the borderless
            // colour to the large-button colour: the reverse of the collapse blend.
            val currentDrawableColor =
                computeGradientColor(colorBackground, drawableColor, valueAnimator.animatedFraction)
            mCompleteButton?.setDrawableColor(currentDrawableColor)
            val currentStrokeColor =
                computeGradientColor(colorStrokeStart, Color.TRANSPARENT, valueAnimator.animatedFraction)
            mCompleteButton?.setStrokeColor(currentStrokeColor)
            val currentTextColor =
                computeGradientColor(colorEndStroke1, textColorEnd, valueAnimator.animatedFraction)
            mCompleteButton?.setTextColor(currentTextColor)
        }

        val expandUserListDoLast =
            ExpandUserListDoLast(
                this,
                hoverMode,
                userPanelTranslationYEnd,
                isPortrait,
                userListEditButtonMarginTopEnd,
                userListMarginTopEnd,
                labelView,
                userPanelAlphaEnd = 0.06f,
                recentAppViewHolder,
                scenePanelViewHolder,
                sceneAskViewHolder,
                drawableColor,
                Color.TRANSPARENT,
                textColorEnd,
                userPanelEndHeight
            )
        animator.addListener(ExpandUserListAnimatorListener(expandUserListDoLast, expandUserListDoLast))
        animator.duration = ENTER_EDIT_ANIM_DURATION
        animator.interpolator = ENTER_EDIT_INTERPOLATOR
        animator.start()
        playEmptyListAnimation(true)
        playUserListChangeAnimation(true)
    }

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

    /**
     * Chooses which recent apps to show. It needs more than one recent entry and skips apps
     * already visible in the user list. Example: recent [A, B, C] with B visible gives [A, C].
     * Fewer than two matches clears the list, so the row shows two apps or none.
     */
    internal fun filterRecentData() {
        if (mRecentData.size > 1) {
            val showTemp = calculateUserListShowCount(getMaxPanelHeight())
            val tempList = if (mUserData.size < showTemp) {
                mUserData
            } else {
                // subList is a view of mUserData, read only here to check which apps are already
                // visible.
                mUserData.subList(0, showTemp)
            }
            DebugLog.d(TAG, "tempList size=${tempList.size} ${tempList.map { it.entryBean?.label }}")
            mRecentDataShowing.clear()
            for (data in mRecentData) {
                if (!tempList.contains(data)) {
                    mRecentDataShowing.add(data)
                }
                if (mRecentDataShowing.size == 2) {
                    break
                }
            }
            if (mRecentDataShowing.size < 2) {
                mRecentDataShowing.clear()
            }
            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "mRecentDataShowing  ${mRecentDataShowing.map { it.entryBean?.label }}")
            }
        } else {
            mRecentDataShowing.clear()
        }
        // Rebinds an attached recent row at once; the holder shares mRecentDataShowing.
        if (isShowRecentData()) {
            findViewHolder(ViewType.RECENT_APP)?.bindRecentData(mRecentDataShowing, mSettingValue)
        }
    }

    /**
     * Priority: landscape (neither portrait nor hover) first, then the edit height, then the hover
     * limit, else the default maximum.
     */
    private fun getMaxPanelHeight(): Int {
        val isInEditState = getStateProvider()?.isInEditState() == true
        val hoverMode = ResourceUtil.isHoverMode()
        val isLandscape = !isPortrait() && !hoverMode
        return when {
            isLandscape -> getMaxPanelHeightLandscape()
            isInEditState -> mPanelHeightInEdit
            hoverMode -> getMaxPanelHeightHoverMode()
            else -> mMaxPanelHeight
        }
    }

    /**
     * Copies every scene entry to the showing list in place, so the scene adapter sharing it sees
     * the change.
     */
    internal fun filterSceneData() {
        mSceneDataShowing.clear()
        // just bind the data so far
        mSceneDataShowing.addAll(mSceneData)
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "filterSceneData result $mSceneDataShowing")
        }
    }

    /**
     * The recent row's screen y and its offset from the list top; both stay 0 when recent is off
     * or the row is not bound, and expandUserList reads a 0 screen y as absent.
     */
    private fun getRecentViewRelativeLocation(): IntArray {
        val result = intArrayOf(0, 0)
        if (isShowRecentData()) {
            val resultTemp = IntArray(2)
            val resultInList = IntArray(2)
            findViewHolder(ViewType.RECENT_APP)?.itemView?.apply {
                getLocationOnScreen(resultTemp)
                mUserList.getLocationOnScreen(resultInList)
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

    /**
     * Offset of the edit row from the list, with the label-dependent top margin taken off the y
     * value. Both values stay Int.MIN_VALUE when no holder is found.
     */
    private fun getEditButtonRelativeLocation(): IntArray {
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
            if (isShowAppLabel()) {
                result[1] -= topSpaceWithLabel
            } else {
                result[1] -= topSpaceWithoutLabel
            }
        }
        return result
    }

    /**
     * Top of the panel in edit layout: the sum of the edit screen's title, search, margins and
     * status bar heights, minus the list margin so the list lines up below them.
     */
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
        return searchBarHeight + searchBoxHeight + titleMarginTop + titleMarginBtm + titleHeight + statusBarHeight + statusBarMarginBtm - userListMarginTop
    }

    /**
     * Same gap above and below the panel. Example: screen height 1080 with the bar at 100 below
     * the status bar gives 1080 - 200 = 880.
     */
    private fun getMaxPanelHeightLandscape(): Int {
        val top = max(
            FloatBarUtil.getBarVerticalPos(percent = mStateProvider?.getBarPercentY() ?: 0f),
            StatusBarUtils.getStatusBarHeight(App.sContext, showLog())
        )
        val height = WindowUtil.getScreenHeight(showLog())
        return height - top * 2
    }

    /**
     * Limited to the upper half of the screen. Example: height 2000, top margin 100, navigation
     * bar 48, universal margin 32 gives 1000 - 100 - 48 = 852. log only controls the debug line.
     */
    private fun getMaxPanelHeightHoverMode(log: Boolean = showLog()): Int {
        val height = WindowUtil.getScreenHeight(showLog())
        val topMargin = ResourceUtil.getDimension(R.dimen.hover_mode_float_bar_top_limit)
        val rBottomMargin = StatusBarUtils.getRealNavigationBarHeight(App.sContext)
        val bottomMargin = ResourceUtil.getDimension(R.dimen.user_panel_universal_margin)
        val bottomLimit = height / 2 - topMargin -
                max(rBottomMargin, bottomMargin)
        if (log) {
            DebugLog.d(TAG, "getMaxPanelHeightHoverMode maxHeight $bottomLimit")
        }
        return bottomLimit
    }

    /**
     * The scene adapter reads mSceneDataShowing live. Its callback starts a move through the touch
     * handler, and when the move ends the scene content change is reported with the offset added.
     */
    private fun initSceneList() {
        SizeUtil.setSceneAdapter(SceneAdapter(
            mSceneDataShowing, ImageDataHandleImpl
        ) {
            mTouchHandler.startMoveToOffSet { addOffset ->
                DebugLog.d(TAG, "shake scene onEnd animation, show addOffset $addOffset")
                notifySceneContentChanged(addOffset)
            }
        }.also { mSceneAdapter = it })
    }

    /**
     * Setting values are 1 or other. A concise value of 1 hides labels, so index 2 is the inverse
     * of that setting, while recent and dynamic map directly.
     */
    private fun initSetting() {
        DebugLog.d(TAG, "initSetting...")
        val resultRecent = if (CalvoVoSettingsValueProxy.getOverlayShowRecent(App.sContext) == 1) true else false
        mSettingValue.set(1, resultRecent)
        val resultLabel = if (CalvoVoSettingsValueProxy.getOverlayShowConcise(App.sContext) == 1) false else true
        mSettingValue.set(2, resultLabel)
        val resultScene = if (CalvoVoSettingsValueProxy.getOverlayShowDynamic(App.sContext) == 1) true else false
        mSettingValue.set(0, resultScene)
        DebugLog.d(TAG, "showRecent $resultRecent showLabel $resultLabel showScene $resultScene")
    }

    /**
     * Wires the list: item animator, a 20-view cache, and an adapter over the shared lists whose
     * callbacks forward to mInteractCallback. The adapter is set before the drag helper is
     * attached and the two-column layout manager is installed.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun initUserPanel(context: Context) {
        mItemTouchHelper = CustomItemTouchHelper(DragHelper())
        mItemAnimator = CalvoVoItemAnimator()
        mUserList.itemAnimator = mItemAnimator
        mUserList.setHasFixedSize(true)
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
        // Recent items can be dragged out only outside edit mode; in edit mode a long press on
        // them does nothing here.
        adapter.setOnRecentItemLongClick {
            // drag
            if (mStateProvider?.isInEditState() == false) {
                mItemTouchHelper.startRecentItemDrag(it)
            }
        }
        // Ignored while the touch handler's previousReadyToMove is set, so a press that began a
        // panel move does not open edit.
        adapter.setOnEditButtonClick {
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

    /**
     * Gives the split handler the list's on-screen rectangle as left, top, right, bottom.
     */
    private fun initSplitRect() {
        val location = IntArray(2)
        mUserList.getLocationOnScreen(location)

        mSplitHandler?.initSplitRect(location[0], location[1], location[0] + mUserList.measuredWidth,
            location[1] + mUserList.measuredHeight)
    }

    /**
     * Turns the dynamic setting on in settings and in mSettingValue, clears the scene map and
     * subscribes for scene data with true when the scene feature is supported; posted so it runs
     * on the next UI loop pass.
     */
    fun loadSceneData() {
        post {
            CalvoVoSettingsValueProxy.setOverlayShowDynamic(App.sContext, 1)
            mSettingValue.set(0, true)
            SceneCommonUtil.mSceneMap = null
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

    /**
     * A positive fixed layout height is used, capped by the landscape maximum. Otherwise,
     * including when layout params are null, the height comes from calculateSuitableHeight.
     */
    private fun measureLandscape() {
        val maxHeight = getMaxPanelHeightLandscape()
        val widthSpec = MeasureSpec.makeMeasureSpec(mPanelWidth, MeasureSpec.EXACTLY)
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

    /**
     * On the left side the panel sits at x 0. On the right it is inset by the horizontal margin in
     * compat landscape, or centred.
     */
    private fun layoutLandscape() {
        if (mStateProvider?.isLeftSide() == true) {
            mUserListPanel.layout(0, 0, mUserListPanel.measuredWidth, 0 + mUserListPanel.measuredHeight)
        } else {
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

    /**
     * Returns the maximum height, which onMeasure uses as this view's own height. Idle and outside
     * edit, the panel gets an exact height: the smaller of its layout height and the maximum, or
     * the suitable height.
     */
    private fun measurePortraitOrHoverMode(hoverMode: Boolean): Int {
        val stateInEdit = getStateProvider()?.isInEditState() == true
        val animate = isCollapseAnimating || isExpandAnimating
        val widthMeasureSpec = MeasureSpec.makeMeasureSpec(mPanelWidth, MeasureSpec.EXACTLY)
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
        // While animating or in edit, the ceiling is the larger of the edit height and the
        // maximum. A set layout height is used exactly; otherwise the panel may measure up to the
        // ceiling.
        val finalMaxHeight = max(mPanelHeightInEdit, maxHeight)
        val heightSpec = if (viewHeight >= 0) {
            MeasureSpec.makeMeasureSpec(min(finalMaxHeight, viewHeight), MeasureSpec.EXACTLY)
        } else {
            MeasureSpec.makeMeasureSpec(finalMaxHeight, MeasureSpec.AT_MOST)
        }
        mUserListPanel.measure(widthMeasureSpec, heightSpec)
        return maxHeight
    }

    private fun layoutPortraitOrHoverMode() {
        // The panel height is clamped to the larger of the edit height and the default maximum
        // before it is placed.
        val maxHeight = max(mPanelHeightInEdit, mMaxPanelHeight)
        val height = mUserListPanel.measuredHeight.coerceIn(0, maxHeight)
        val listPanelLeft = (measuredWidth - mUserListPanel.measuredWidth) / 2
        mUserListPanel.layout(listPanelLeft, 0, mUserListPanel.measuredWidth, height)
    }

    private lateinit var mCachedViewsField: Field
    private lateinit var mRecyclerField: Field
    private lateinit var mOverScrollMethod: Method
    private lateinit var mRecentViewData: AppLabelData
    private lateinit var mScenePanelData: AppLabelData
    private lateinit var mSceneAskData: AppLabelData
    private lateinit var mUserData: ArrayList<AppLabelData>
    private lateinit var mPanelData: ArrayList<AppLabelData>
    private lateinit var mSceneDataShowing: ArrayList<SceneLabelData>
    private lateinit var mRecentDataShowing: List<AppLabelData>
    private lateinit var mSettingValue: ArrayList<Boolean>
    private lateinit var mSceneLoadingState: com.oplus.view.calvovo.userpanel.UserPanelView.SceneLoadingState
    private var mRecentDataBinder: IRecentDataHandler? = null
    private var mUserDataBinder: IUserListDataHandler? = null
    private var mIsSceneAnimEnable: Boolean = false
    private lateinit var mSceneAdapter: SceneAdapter

    internal var mAnimator: ValueAnimator? = null
    private var isCollapseAnimating = false
    private var isExpandAnimating = false
    private var isSceneListExpanding = false
    private var isSceneCollapsedTop = false
    lateinit var mItemAnimator: RecyclerView.ItemAnimator
    lateinit var mUserListPanel: UserListPanel
    internal lateinit var mUserList: COUIRecyclerView

    enum class SceneLoadingState {
        UNDEFINE,
        STATE_ONE,
        STATE_TWO,
        STATE_THREE;
    }

    /**
     * Moves one panel row; out-of-range indices are only logged, leaving the list unchanged.
     */
    private fun movePanelListData(fromIndex: Int, toIndex: Int) {
        val panelSize: Int = this.mPanelData.size
        if (fromIndex >= 0 && fromIndex < panelSize && toIndex >= 0 && toIndex < panelSize) {
            val item: AppLabelData = this.mPanelData.get(fromIndex)
            this.mPanelData.remove(item)
            this.mPanelData.add(toIndex, item)
        } else {
            DebugLog.w("UserPanelView", "the index of item in panel data list is null:" + fromIndex)
        }
    }

    /**
     * Moves one user app and reports its new index to the user data binder; out-of-range indices
     * are only logged.
     */
    private fun moveUserListData(fromIndex: Int, toIndex: Int) {
        val size: Int = this.mUserData.size
        if (fromIndex >= 0 && fromIndex < size && toIndex >= 0 && toIndex < size) {
            val item: AppLabelData = this.mUserData.get(fromIndex)
            this.mUserData.remove(item)
            this.mUserData.add(toIndex, item)
            if (this.mUserDataBinder != null) {
                mUserDataBinder!!.onPositionChange(item, toIndex)
            }
        } else {
            DebugLog.w("UserPanelView", "the index of item in user list is null:" + fromIndex)
        }
    }

    internal fun notifyParentEditButtonClicked() {
        if (!this.isAnimating) {
            val provider: IEditStateProvider? = this.stateProvider
            if (provider != null) {
                provider.onEdit()
            }
        }
    }

    /**
     * In edit mode a click removes the app from both lists, notifies the adapter and reports the
     * key as removed. The click type is then stored, and when the binder handles the click outside
     * edit, the panel closes at once with argument 1.
     */
    internal fun onItemClick(position: Int, clickType: Int) {
        if (position >= 0 && position < this.mPanelData.size && !this.isAnimating) {
            DebugLog.i("UserPanelView", "clickType $clickType")
            val item: AppLabelData = this.mPanelData.get(position)
            val key = item.key
            val provider: IEditStateProvider? = this.stateProvider
            val isInEdit: Boolean = provider?.isInEditState() ?: false
            if (isInEdit) {
                this.mUserData.remove(item)
                this.mPanelData.remove(item)
                val adapter = this.mUserList.adapter
                if (adapter != null) {
                    adapter.notifyItemRemoved(position)
                }

                this.notifyRemoved(key)
            }

            item.entryBean?.clickType = clickType
            if (this.mUserDataBinder != null && mUserDataBinder!!.onItemClick(item, isInEdit) && !isInEdit && provider != null) {
                provider.closePanelImmediately(1)
            }
        }
    }

    /**
     * Long press starts a drag in edit mode. Outside edit it starts split screen, and only for
     * USER_APP rows the binder accepts.
     */
    internal fun onItemLongClick(holder: RecyclerView.ViewHolder) {
        val position: Int = holder.absoluteAdapterPosition
        if (position >= 0 && position < this.mPanelData.size && !this.isAnimating) {
            val stateProvider: IEditStateProvider? = this.stateProvider
            if (stateProvider != null && stateProvider.isInEditState()) {
                this.startEditStrag(holder)
            } else {
                val info: AppLabelData = this.mPanelData.get(position)
                if (info.viewType == ViewType.USER_APP && this.mUserDataBinder != null && mUserDataBinder!!.canSplitScreen(holder.itemView, info)) {
                    this.startSplitScreen(holder.itemView, info)
                }
            }
        }
    }

    /**
     * Acts only when exactly two recent apps are shown. The edit flag passed is true when there is
     * no state provider; when the binder handles the click, the panel closes at once.
     */
    internal fun onRecentItemClick(position: Int) {
        if (!this.isAnimating) {
            if (this.mRecentDataShowing.size == 2) {
                val recentDataBinder: IRecentDataHandler? = this.mRecentDataBinder
                val handled: Boolean = if (recentDataBinder == null) {
                    false
                } else {
                    val data: AppLabelData = this.mRecentDataShowing.get(position)
                    recentDataBinder.onItemClick(data, this.stateProvider?.isInEditState() != false)
                }
                if (handled) {
                    val provider: IEditStateProvider? = this.stateProvider
                    if (provider != null) {
                        provider.closePanelImmediately()
                    }
                }
            }
        }
    }

    /**
     * Starts split screen from a recent app only outside edit, for a valid index the binder
     * accepts.
     */
    internal fun onRecentItemLongClick(position: Int, view: View) {
        val builder = StringBuilder()
        builder.append("isAnimating() ")
        builder.append(this.isAnimating)
        DebugLog.d("UserPanelView", builder.toString())
        if (!this.isAnimating) {
            val provider: IEditStateProvider? = this.stateProvider
            if ((provider == null || !provider.isInEditState()) && position < this.mRecentDataShowing.size) {
                val userDataBinder: IUserListDataHandler? = this.mUserDataBinder
                if (userDataBinder != null && userDataBinder.canSplitScreen(view, this.mRecentDataShowing.get(position))) {
                    this.startSplitScreen(view, this.mRecentDataShowing.get(position))
                }
            }
        }
    }

    /**
     * Plays the add animation on the holder at position, timed to the list's add duration, or 0 ms
     * when no item animator is set.
     */
    private fun performAddAnimation(panelView: UserPanelView, position: Int) {
        val holder: RecyclerView.ViewHolder? = panelView.mUserList.findViewHolderForAdapterPosition(position)
        if (holder != null) {
            val view: View = holder.itemView
            if (view != null) {
                val addAnimator: ValueAnimator? = view.performAddAnim()
                if (addAnimator != null) {
                    val itemAnimator: RecyclerView.ItemAnimator? = panelView.mUserList.getItemAnimator()
                    val duration: Long
                    if (itemAnimator == null) {
                        duration = 0L
                    } else {
                        duration = itemAnimator.getAddDuration()
                    }

                    val timedAnimator: ValueAnimator? = addAnimator.setDuration(duration)
                    if (timedAnimator != null) {
                        timedAnimator.start()
                    }
                }
            }
        }
    }

    /**
     * Only for an empty user list: showing fades the complete button in after 100 ms, hiding fades
     * it out.
     */
    private fun playEmptyListAnimation(show: Boolean) {
        if (show && mUserData.isEmpty()) {
            this.animateEditButtonAlpha(0.0f, 1.0f, show, 100L)
        }

        if (!show && mUserData.isEmpty()) {
            this.animateEditButtonAlpha(1.0f, 0.0f, show)
        }
    }

    /**
     * Tells every holder bound by adapter position, then every holder parked in the recycler
     * cache, about the edit state. The folder row is rebound last.
     */
    private fun playUserListChangeAnimation(show: Boolean) {
        val size: Int = mPanelData.size
        var index = 0

        while (index < size) {
            val position = index++
            val holder: UserDataViewHolder? = this.mUserList.findViewHolderForAdapterPosition(position) as? UserDataViewHolder
            if (holder != null) {
                holder.notifyStateChange(show, this.isShowAppLabel)
            }
        }

        // Holders kept in the recycler's cache are not found by adapter position, so reach them by reflection.
        val recycler = this.mRecyclerField.get(this.mUserList) as RecyclerView.Recycler
        val cachedViews = this.mCachedViewsField.get(recycler) as List<*>
        for (cached in cachedViews) {
            val holder: UserDataViewHolder = (cached as? UserDataViewHolder) ?: continue
            holder.notifyStateChange(show, this.isShowAppLabel)
        }
        val folderHolder: UserDataViewHolder? = this.findViewHolder(ViewType.APP_FOLDER)
        if (folderHolder != null) {
            folderHolder.bindAppFolderData(mPanelData, mSettingValue, show)
        }
    }

    private fun refreshDataHolderForUserPanelAction(panelView: UserPanelView) {
        runSafely(panelView.mUserList) {
            panelView.mUserList.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Outside edit and when idle, adds the recent row after the scene or ask row (or at 0) when
     * the setting is on, or removes it when the setting is off.
     */
    internal fun refreshRecentDataZone() {
        DebugLog.d("UserPanelView", "refreshRecentDataZone...")
        val stateProvider = this.stateProvider
        if ((stateProvider == null || !stateProvider.isInEditState()) && !this.isAnimating) {
            val includeRecentData = isShowRecentData
            if (includeRecentData && !this.mPanelData.contains(this.mRecentViewData)) {
                val scenePanelIndex = mPanelData.indexOf(this.mScenePanelData)
                val sceneAskIndex = mPanelData.indexOf(this.mSceneAskData)
                var newIndex = 0
                if (scenePanelIndex >= 0) {
                    newIndex = scenePanelIndex + 1
                } else if (sceneAskIndex >= 0) {
                    newIndex = sceneAskIndex + 1
                }
                this.mPanelData.add(newIndex, this.mRecentViewData)
                val adapter = this.mUserList.adapter
                adapter?.notifyItemInserted(newIndex)
            } else {
                val oldRecentIndex = this.mPanelData.indexOf(this.mRecentViewData)
                if (!this.isShowRecentData && oldRecentIndex >= 0) {
                    this.mPanelData.removeAt(oldRecentIndex)
                    val adapter = this.mUserList.adapter
                    adapter?.notifyItemRemoved(oldRecentIndex)
                }
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    internal fun refreshSceneList() {
        var needRefresh = false
        val stateProvider = this.stateProvider
        val isInEditState = stateProvider?.isInEditState() ?: false
        val sceneAskFunction = SceneCommonUtil.checkSceneAskFunction()
        val builder = StringBuilder()
        builder.append("refreshSceneList inEdit ")
        builder.append(isInEditState)
        builder.append(" isAnimating ")
        builder.append(this.isAnimating)
        builder.append(" showScene ")
        builder.append(this.isShowSceneData)
        builder.append(" sceneAskFunction ")
        builder.append(sceneAskFunction)
        DebugLog.d("UserPanelView", builder.toString())
        if (!isInEditState && !this.isAnimating) {
            if (!this.isShowSceneData || sceneAskFunction) {
                if (this.mPanelData.contains(this.mScenePanelData)) {
                    this.mPanelData.remove(this.mScenePanelData)
                    val adapter = this.mUserList.adapter
                    adapter?.notifyDataSetChanged()
                }
                this.mUserListPanel.setScenePanelVisibility(View.GONE)
                return
            }
            val sceneAskIndex = mPanelData.indexOf(this.mSceneAskData)
            val scenePanelIndex = mPanelData.indexOf(this.mScenePanelData)
            // Both indices are read before any change; the scene index is only compared with -1,
            // so removing the ask row does not affect that check.
            if (sceneAskIndex >= 0) {
                this.mPanelData.removeAt(sceneAskIndex)
                needRefresh = true
            }
            if (scenePanelIndex == -1) {
                this.mPanelData.add(0, this.mScenePanelData)
                needRefresh = true
            }
            if (needRefresh) {
                val adapter = this.mUserList.adapter
                adapter?.notifyDataSetChanged()
            } else {
                val holder = findViewHolder(ViewType.SCENE_PANEL)
                val holderLog = StringBuilder()
                holderLog.append("refreshSceneList findViewHolder ")
                holderLog.append(holder?.viewType)
                holderLog.append(' ')
                holderLog.append(holder)
                holderLog.append(' ')
                DebugLog.d("UserPanelView", holderLog.toString())
                holder?.bindScenePanelData(App.sContext, this.mSceneAdapter)
            }
            this.refreshScenePanel()
            // The guide animation plays once per setSceneData: the flag is cleared before the
            // provider is asked.
            if (!this.mIsSceneAnimEnable) {
                return
            }
            this.mIsSceneAnimEnable = false
            val provider = this.stateProvider
            val hasScene = !this.mSceneDataShowing.isNullOrEmpty()
            provider?.reallyPlaySceneGuideAnimation(hasScene)
        }
    }

    /**
     * Hides the overlay when scene titles are unavailable or nothing is shown. Otherwise it binds
     * the thumbnails and keeps it opaque only while collapsed to the top, transparent the rest of
     * the time.
     */
    internal fun refreshScenePanel() {
        if (!SceneCommonUtil.sceneTitleAvailable() || this.mSceneDataShowing.size == 0) {
            this.mUserListPanel.setScenePanelVisibility(View.GONE)
            return
        }

        this.mUserListPanel.setSceneThumbData(mSceneDataShowing)
        this.mUserListPanel.setScenePanelVisibility(View.VISIBLE)
        if (this.isSceneCollapsedTop) {
            this.mUserListPanel.setScenePanelAlpha(1.0F)
            return
        }

        this.mUserListPanel.setScenePanelAlpha(0.0F)
    }

    /**
     * Snaps the panel to the suitable height without animation, unless the scene is collapsed to
     * the top. The parent must be a PanelMainView, or the cast throws.
     */
    internal fun refreshUserListHeight() {
        DebugLog.d("UserPanelView", "refreshUserListHeight isSceneCollapsedTop " + this.isSceneCollapsedTop)
        if (!this.isSceneCollapsedTop) {
            val itemTotalHeight = SizeUtil.getItemTotalHeight()
            val maxPanelHeight = this.maxPanelHeight
            val sHeight = this.calculateSuitableHeight(itemTotalHeight, maxPanelHeight)
            val sizeLog = StringBuilder()
            sizeLog.append("refreshUserListHeight userData.size ")
            sizeLog.append(this.mUserData.size)
            sizeLog.append(" recentData.size ")
            sizeLog.append(this.mRecentDataShowing.size)
            sizeLog.append(" sceneData.size ")
            sizeLog.append(this.mSceneDataShowing.size)
            DebugLog.d("UserPanelView", sizeLog.toString())
            val heightLog = StringBuilder()
            heightLog.append("refreshUserListHeight itemTotalHeight ")
            heightLog.append(itemTotalHeight)
            heightLog.append(" maxHeight ")
            heightLog.append(maxPanelHeight)
            heightLog.append(" suitableHeight ")
            heightLog.append(sHeight)
            heightLog.append(" mUserListPanel.height ")
            heightLog.append(this.mUserListPanel.height)
            DebugLog.d("UserPanelView", heightLog.toString())
            if (sHeight != this.mUserListPanel.height) {
                val panel: View = this.mUserListPanel
                panel.updateLayoutParams {
                    height = sHeight
                }
            }

            val panelMainView = getParent() as PanelMainView
            // While the panel is preparing to drag or dragging, the scene list collapses to the
            // top if needed.
            if (panelMainView.mState == PanelMainView.State.EDGE_PANEL_PREPARE_DRAGGING || panelMainView.mState == PanelMainView.State.EDGE_PANEL_DRAGGING) {
                this.collapseSceneListIfNeed()
            }
        }
    }

    private fun resetAnimateFlags() {
        this.isCollapseAnimating = false
        this.isExpandAnimating = false
        this.isSceneListExpanding = false
    }

    /**
     * Stops the loading holder and its pending runnable, refreshes every row and returns the state
     * to UNDEFINE.
     */
    private fun resetSceneLoadingState() {
        val builder = StringBuilder()
        builder.append("resetSceneLoadingState showSceneData ")
        builder.append(this.isShowSceneData)
        builder.append(" viewTypes ")
        val viewTypes = this.mPanelData.map { it.viewType }
        builder.append(r_2.l(viewTypes))
        DebugLog.d("UserPanelView", builder.toString())
        val holder: UserDataViewHolder? = this.findViewHolder(ViewType.SCENE_LOADING)
        if (holder != null) {
            holder.stopSceneLoading()
        }

        if (holder != null) {
            holder.removeLoadingRunnable()
        }

        runSafely(this.mUserList) {
            this.mUserList.adapter?.notifyDataSetChanged()
        }
        this.mSceneLoadingState = com.oplus.view.calvovo.userpanel.UserPanelView.SceneLoadingState.UNDEFINE
    }

    /**
     * Cancels the last height animator before removing its listeners, so its end-or-cancel
     * callbacks still run. It then restores the item animator and scrolls up by the full item
     * height to reach the top.
     */
    private fun resetUserListPositionTop() {
        DebugLog.d("UserPanelView", "resetUserListPositionTop")
        if (this.mAnimator != null) {
            DebugLog.d("UserPanelView", "resetUserListPositionTop mCollapseAnimator cancel")
            this.mAnimator?.cancel()
            this.mAnimator?.removeAllListeners()
            this.mAnimator?.removeAllUpdateListeners()
            this.mAnimator = null
        }

        this.mUserList.itemAnimator = this.mItemAnimator
        try {
            this.mUserList.stopScroll()
            this.mOverScrollMethod.invoke(this.mUserList, 0, 0, 0, 0, 0, 0, 0, 0, false)
            val itemTotalHeight = SizeUtil.getItemTotalHeight()
            this.mUserList.scrollBy(0, -itemTotalHeight)
        } catch (e: Exception) {
            DebugLog.e("UserPanelView", "resetUserListPositionTop " + e.message)
        }
    }

    /**
     * Animates a scroll that uncovers the rows after the last fully visible item. Example: 20 rows
     * with position 13 last visible leaves 6 hidden items, so 3 two-column rows. The move duration
     * of the item animator is used, or 0 without one.
     */
    private fun scrollToEnd() {
        val itemHeight = ResourceUtil.getDimension(R.dimen.user_item_height).toInt()
        val layoutManager = this.mUserList.layoutManager as GridLayoutManager
        val lastVisiblePos = layoutManager.findLastCompletelyVisibleItemPosition()
        val lastHiddenPos = mPanelData.size - lastVisiblePos - 1
        if (lastHiddenPos > 0) {
            val rows = ceil(lastHiddenPos / 2.0f).toInt()
            val allHeight = itemHeight * rows
            var lastDistance = 0
            val animator = ValueAnimator()
            animator.setIntValues(0, allHeight)
            animator.addUpdateListener { updatedAnimator ->
                val distance = updatedAnimator.animatedValue as Int
                this.mUserList.scrollBy(0, distance - lastDistance)
                lastDistance = distance
            }
            val itemAnimator = mUserList.itemAnimator
            val duration = if (itemAnimator == null) 0L else itemAnimator.moveDuration
            animator.setDuration(duration)
            animator.setInterpolator(AccelerateDecelerateInterpolator())
            animator.start()
        }
    }

    companion object {
        val ENTER_EDIT_INTERPOLATOR = PathInterpolator(0.5F, 0.2F, 0.2F, 1.0F)
    }


    companion object {
        private const val TAG = "UserPanelView"
        /**
         * Two columns per row: ordinary app items take one span each, and every other row type
         * spans both.
         */
        private const val SPAN_COUNT = 2
        private const val ITEM_MAX = 20
        private const val TIP_TYPE_RECENT = 1
        private const val TIP_TYPE_SPLIT_SCREEN = 2
        private const val TIP_TYPE_GT_SCENE = 3
        /**
         * These numbers match the PreferenceStore keys read in checkTipsState.
         */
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
     * Sets label alpha on every bound holder and on the holders in the recycler's view cache, so
     * cached rows match when they are reused.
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
    /**
     * Skips a list identical to the current one, and non-empty lists while scene ask is active. In
     * edit mode the list is stored and filtered only. Otherwise the loading state decides:
     * STATE_TWO shows the loaded data, UNDEFINE refreshes row and height, and STATE_ONE and
     * STATE_THREE keep the data without refreshing.
     */
    fun setSceneData(list: List<SceneLabelData>) {
        DebugLog.d(TAG, "setSceneData... data ${list.map { it.text }}")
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

        if (this.getStateProvider()?.isInEditState() == true) {
            DebugLog.d(TAG, "setSceneData in edit state")
            filterSceneData()
            return
        }

        mIsSceneAnimEnable = true
        DebugLog.d(TAG, "setSceneData mSceneLoadingState $mSceneLoadingState")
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
        mUserList.runSafely {
            mUserData.clear()
            mUserData.addAll(appsData)
            mUserList.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Ends the loading row, copies the scene data to the showing list and redraws every row, then
     * the overlay.
     */
    fun showLoadSceneData() {
        DebugLog.d(TAG, "showLoadSceneData...viewTypes ${mPanelData.map { it.viewType }.joinToString()}")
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
     * A second drag cannot start while one is active. The item view is nudged by (-2, 2) and its
     * scale reset when the drag begins.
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

    /**
     * The order is needed: listeners and the list rectangle are set up before the dragged data,
     * then the drag starts. A removal key is reported only when it is non-null.
     */
    private fun startSplitScreen(view: View, entryBean: AppLabelData) {
        DebugLog.d(TAG, "startSplitScreen: ${CommonFeatureOption.sIsSystemSplitScreen}")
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
     * count comes from calculateUserListShowCount, which never exceeds mUserData.size, so subList
     * stays in range. The binder is dereferenced with !!, which the public tryShowToolTips guards
     * by returning when it is null.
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
                val count = calculateUserListShowCount(getMaxPanelHeight())
                mUserDataBinder!!.showToolTip(
                    TIP_TYPE_SPLIT_SCREEN,
                    mUserData.subList(0, count),
                ) {
                    hasTipShown = true
                    mSplitHandler?.showSplitView(appView, loc, isLeft)
                }
            }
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
                // The panel-drag flag stores what the binder returned, and stays false outside
                // compat portrait.
                hasShowPanelDragTips = tipShown
            }
        }
    }


    /**
     * Adding is refused at 20 user apps or while anything is animating.
     */
    override fun canAdd(key: String): Boolean = mUserData.size < ITEM_MAX && !isAnimating()

    /**
     * Compares the item total with the mode's maximum: the default in portrait, the hover limit,
     * or the landscape limit.
     */
    fun checkScrollable(): Boolean {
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

    /**
     * Runs the panel update only when all scene items are in the panel: in add state only the
     * scene panel is removed, in edit the scene list is rebuilt, otherwise all rows are redrawn.
     * The scene function is marked closed in every case.
     */
    fun closeSceneAskPanel() {
        DebugLog.d(TAG, "closeSceneAskPanel viewTypes : ${mPanelData.map { it.viewType }.joinToString()}")
        mUserList.runSafely {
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

    /**
     * Returns true only when scenes are shown and set to auto expand, after collapsing to the top.
     * In every other case the overlay is hidden and the result is false.
     */
    fun collapseSceneListIfNeed(): Boolean {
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
     * The collapsed flag is cleared even when the expand is skipped because of edit mode or a
     * running animation.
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
     * Checks holders bound at each adapter position first, then the recycler's cached holders, so
     * a row scrolled just off screen is still found. Returns the first match.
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

    /**
     * Float dimensions are summed and rounded, with the label-dependent top margin. Example: 40 +
     * 12 + 16 = 68.
     */
    fun getEditButtonHeight(): Int {
        val buttonHeight = App.sContext.resources.getDimension(R.dimen.edit_button_height)
        val marginTopWithLabel =
            App.sContext.resources.getDimension(R.dimen.edit_button_margin_top_with_label)
        val marginTopWithoutLabel =
            App.sContext.resources.getDimension(R.dimen.edit_button_margin_top_without_label)
        val marginBottom =
            App.sContext.resources.getDimensionPixelSize(R.dimen.edit_button_margin_bottom)
        return if (isShowAppLabel()) {
            (buttonHeight + marginTopWithLabel + marginBottom).roundToInt()
        } else {
            (buttonHeight + marginTopWithoutLabel + marginBottom).roundToInt()
        }
    }

    /**
     * Recalculated only when idle and outside edit. During an animation it returns the value the
     * animation writes each frame.
     */
    fun getPanelLayoutTop(): Int {
        val isInEditState = getStateProvider()?.isInEditState() ?: false
        if (!isAnimating() && !isInEditState) {
            mPanelLayoutTop =
                calculatePanelLayoutTop()
        }
        return mPanelLayoutTop
    }

    /**
     * List width plus its left and right margins when the layout params carry margins.
     */
    fun getPanelWidth(): Int {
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
     * Uses the cached provider, or asks the parent by whichever interface it implements. A null
     * result is stored too, so the next call looks again.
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

    /**
     * The binders must be set before subscribing, since each subscribe call goes through them.
     * Settings are read last.
     */
    fun init() {
        mRecentDataBinder = RecentDataHandlerImpl
        mSceneViewDataHandler = SceneDataHandlerImpl
        subscribeRecentList()
        subscribeSceneList()

        mUserDataBinder = UserListDataHandlerImpl
        mUserDataBinder?.subscribeUserDataList(mUserDataObserver)
        initSetting()
    }

    /**
     * Checks membership by building an AppLabelData with an empty first argument and the given
     * key; position is not considered.
     */
    override fun isAdded(key: String): Boolean {
        // 是否在使用，不看位置，只看有沒有加入到侧边栏队列中
        return mUserData.contains(AppLabelData("", key))
    }

    /**
     * 正在动画
     */
    fun isAnimating(): Boolean {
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
        return mSceneLoadingState == SceneLoadingState.STATE_ONE ||
            mSceneLoadingState == SceneLoadingState.STATE_TWO
    }

    fun isShowAppLabel(): Boolean {
        return mSettingValue[2]
    }

    /**
     * 场景不为空显示场景
     */
    fun isShowScene(): Boolean {
        return mSceneDataShowing.size > 0
    }

    /**
     * Marks STATE_ONE, shows the loading row through LoadSceneData2 and clears the old scene data.
     * After 10 ms it moves to STATE_TWO and requests a load, and setSceneData shows the result
     * while in STATE_TWO.
     */
    fun loadSceneData() {
        val viewTypes = mPanelData.map {
            it.viewType
        }
        DebugLog.d("UserPanelView", "loadSceneData viewTypes : ${viewTypes.joinToString()}")
        mSceneLoadingState = SceneLoadingState.STATE_ONE
        mUserList.runSafely(LoadSceneData2(this))
        mSceneData.clear()
        postDelayed({
            DebugLog.d("UserPanelView", "loadSceneData STATE_TWO")
            mSceneLoadingState = SceneLoadingState.STATE_TWO
            mSceneViewDataHandler?.loadSceneDataList()
        }, 10L)
    }

    override fun notifyRefresh() {
        super<IAddStateProvider>.notifyRefresh()
    }

    override fun notifyRemoved(pkgName: String?) {
        super<IAddStateProvider>.notifyRemoved(pkgName)
    }

    fun onDateChanged() {
        DebugLog.d("UserPanelView", "onDateChanged")
        val dynamicIconPkgs = ImageDataHandleImpl.dynamicIconPkgs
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
            if (recentPkgs.isNotEmpty()) {
                val holder = findViewHolder(ViewType.RECENT_APP)
                holder?.clearRecentTag()
                holder?.bindRecentData(mRecentDataShowing, mSettingValue)
            }
        }
    }

    /**
     * Takes the first provider it is given. When isEdit is true, any drag is stopped,
     * collapseUserList runs and the binder receives the current user list; otherwise
     * OnEditStateChange1 runs inside runSafely.
     */
    override fun onEditStateChange(provider: IEditStateProvider, isEdit: Boolean) {
        if (mStateProvider == null) {
            mStateProvider = provider
        }
        if (!isEdit) {
            mUserList.runSafely(OnEditStateChange1(this))
        } else {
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

    /**
     * Portrait and hover share one layout, and every other orientation uses the landscape one.
     */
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

    /**
     * In landscape the width includes the horizontal margin and the height is the landscape
     * maximum; in portrait or hover the height comes from measurePortraitOrHoverMode.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (!isAnimating()) {
            DebugLog.d("UserPanelView", "onMeasure...")
        }
        val isPortrait = ResourceUtil.isCompatPortrait()
        val isInHoverMode = ResourceUtil.isHoverMode(showLog())
        val measureWidth: Int
        val measureHeight: Int

        when {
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

    /**
     * Flags are cleared first, so the reset steps that follow are not treated as animating. Then
     * panel, scroll position, loading state and scene title are reset.
     */
    fun onReset() {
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

    /**
     * Posts work only when the requested state differs from index 0 of mSettingValue.
     */
    fun onShowSceneStateChanged(show: Boolean) {
        DebugLog.d("UserPanelView", "onShowSceneStateChanged state $show ${mSettingValue[0]}")
        if (show != mSettingValue[0]) {
            runDelayed(block = OnShowSceneStateChanged1(this, show))
        }
    }

    /**
     * Edit mode only: the app is appended to mUserData and inserted in the panel just before the
     * folder row (or at 0 without one). After 16 ms the row at that index and the folder icon are
     * refreshed, and the list scrolls to its end.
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
            postDelayed({
                val adapter = mUserList.adapter
                adapter?.notifyItemChanged(appFolderIndex)
                refreshAllAppIcon()
            }, 16)
            scrollToEnd()
        }
    }

    /**
     * The folder preview is rebound only outside edit.
     */
    fun refreshAllAppIcon() {
        val appFolderHolder = findViewHolder(ViewType.APP_FOLDER)
        if (stateProvider?.isInEditState() != true) {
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

    /**
     * Runs only in portrait or hover; landscape keeps the earlier values. Example: a 1600
     * dimension on a 2400 screen with top limit 300 and navigation bar 100 gives min(1600, 2000) =
     * 1600.
     */
    fun resetSize() {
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

    /**
     * Scrolls to the last panel row, which is the complete or add area once expandUserList has
     * removed the edit row.
     */
    fun setUserListScroll2Bottom() {
        mUserList.scrollToPosition(mPanelData.size - 1)
    }

    /**
     * 动画时关闭log
     */
    fun showLog(): Boolean {
        return !isAnimating()
    }

    fun subscribeRecentList() {
        mRecentDataBinder?.subscribeRecentDataList(mRecentDataObserver)
    }

    fun subscribeSceneList() {
        mSceneViewDataHandler?.subscribeSceneDataList(mSceneDataObserver)
    }

    /**
     * Does nothing without a binder or while the scene is collapsed to the top. The pass is posted
     * on the first child, or on the folder row, so it runs after the list is laid out.
     */
    fun tryShowToolTips() {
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
        view?.post(TryShowToolTips1(this))
    }

    fun unSubscribeSceneList() {
        mSceneViewDataHandler?.unSubscribeSceneDataList(mSceneDataObserver)
    }

    fun unsubscribeRecentList() {
        mRecentDataBinder?.unSubscribeRecentDataList(mRecentDataObserver)
    }

    /**
     * Rebuilds the scene row and resizes the panel.
     */
    fun updateGtState() {
        DebugLog.d("UserPanelView", "updateGtState()")
        refreshSceneList()
        refreshUserListHeight()
    }

    private var mPanelData = ArrayList<AppLabelData>()
    private var isTouched = false
    private var canHandleTouchEvent = false
    private lateinit var mItemTouchHelper: CustomItemTouchHelper
    private var mUserList: COUIRecyclerView
    var mSplitHandler: SplitScreenHandler? = null

    constructor(context: Context) : this(context, null)

    enum class SceneLoadingState {
        UNDEFINE, STATE_ONE,
        STATE_TWO,
        STATE_THREE
    }

    // item拖动的函数
    inner class DragHelper : ItemTouchHelper.Callback() {

        override fun canDropOver(
            recyclerView: RecyclerView,
            current: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            // The target must be a UserDataViewHolder; !! throws otherwise.
            val viewHolder = target as UserDataViewHolder?
            return when (viewHolder!!.viewType) {
                ViewType.MARGIN, ViewType.EMPTY, ViewType.APP_FOLDER -> {
                    // 不接受 滑动到 margin、空 item 和文件夹上
                    false
                }
                else -> super.canDropOver(recyclerView, current, target)
            }
        }
        /**
         * Movement is allowed in all four directions only during a helper drag in edit mode, and
         * swipe is never allowed.
         */
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            return if (!mItemTouchHelper.isDragging) {
                0
            } else {
                if (stateProvider?.isInEditState() == true) {
                    makeMovementFlags(UP or DOWN or LEFT or RIGHT,0)
                } else {
                    0
                }
            }
        }

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            if (!mItemTouchHelper.isDragging) {
                return false
            }
            return if (stateProvider?.isInEditState() == true) {
                val adapter = recyclerView.adapter
                //移动的开始位置和经过的位置
                val adapterPosition = viewHolder.adapterPosition
                val targetPosition = target.adapterPosition
                DebugLog.d("UserPanelView", "adapterPosition $adapterPosition")
                // user list positions are relative to the first USER_APP item of the panel
                val userListStartPosition =
                    adapterPosition - mPanelData.map { data: AppLabelData -> data.viewType }.indexOf(ViewType.USER_APP)
                DebugLog.d("UserPanelView", "userListStartPosition $userListStartPosition")
                val userListTargetPosition =
                    targetPosition - mPanelData.map { data: AppLabelData -> data.viewType }.indexOf(ViewType.USER_APP)
                DebugLog.d("UserPanelView", "userListTargetPosition $userListTargetPosition")
                // The user data (with its binder update) moves first, then the panel row, then the
                // holder and adapter are told, so the data matches the move the adapter shows.
                moveUserListData(userListStartPosition, userListTargetPosition)
                movePanelListData(adapterPosition, targetPosition)
                (viewHolder as UserDataViewHolder).onItemMoved()
                adapter?.notifyItemMoved(adapterPosition, targetPosition)
                true
            } else {
                false
            }
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

        }

        /**
         * After a drop, a sort event is recorded when the row is a user app with an entry bean;
         * positions outside mPanelData are ignored.
         */
        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            val position = viewHolder.adapterPosition
            if (position < 0 || position >= mPanelData.size)
                return
            val data = mPanelData[position]
            if (data.viewType == ViewType.USER_APP && data.entryBean != null) {
                StatisticsHelper.onOverlayEventOthers(
                    "overlay_action_sort", data.entryBean)
            }
        }
    }

    /**
     * Accepts events only while canHandleTouchEvent is true. A down event closes tips, and up or
     * cancel puts back any dragged item. Every accepted event also goes to the split handler
     * before normal dispatch.
     */
    inner class UserPanelViewTouchHandler : TouchHandler {
        private fun doActionUpCancel() {
            isTouched = false
            if (mItemTouchHelper.isDragging) {
                mItemTouchHelper.restore(mUserList)
            }
        }

        override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
            DebugLog.d("UserPanelView", "UserPanelViewTouchHandler action=${ev.action} count=${ev.pointerCount}")
            DebugLog.d("UserPanelView", "canHandleTouchEvent $canHandleTouchEvent")
            var result = false
            if (canHandleTouchEvent) {
                isTouched = true
                when (ev.action) {
                    ACTION_DOWN -> {
                        WindowUtil.closeTips()
                    }
                    ACTION_UP, ACTION_CANCEL -> {
                        doActionUpCancel()
                    }
                }
                mSplitHandler?.eventActionSplitScreen(ev)

                result = super.dispatchTouchEvent(ev)
            }
            return result
        }
    }
    companion object {
        val ENTER_EDIT_INTERPOLATOR = PathInterpolator(0.30f, 0f, 0.10f, 1f)
    }

}
