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

/**
 * 左边栏的第一栏：可以自定义用户的常用App
 */
class UserPanelView : BaseViewGroup<UserPanelView.UserPanelViewTouchHandler>, IEditStateSensitiveChild, IAddStateProvider {

    companion object {
        const val ENTER_EDIT_BUTTON_DELAY = 100L
        val ENTER_EDIT_INTERPOLATOR = PathInterpolator(0.3f, 0f, 0.1f, 1f)
        private val EXPAND_INTERPOLATOR = PathInterpolator(0.3f, 0f, 0.31f, 1f)
        const val ENTER_EDIT_DURATION = 400L
        const val ENTER_EDIT_BUTTON_DURATION = 300L
        const val CHANGE_HEIGHT_DURATION = 250L
        private const val EXPAND_DURATION = 700L
        private const val DELAY_TIME_10 = 10L
        private const val All_LABEL_ENABLE_ALPHA = 1.0f
        private const val All_LABEL_DISABLE_ALPHA = 0.06f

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
        private const val USER_LIST_COUNT_FACTOR = 0.8f

        private const val TWO_FRAME = 16L
    }

    enum class SceneLoadingState {
        UNDEFINE,
        STATE_ONE, //loading 状态
        STATE_TWO, //loading 到 下拉动画
        STATE_THREE //下拉动画已结束
    }

    private var mIsSceneAnimEnable = false
    private var isSceneCollapsedTop = false
    private var isSceneListExpanding = false
    private var isExpandAnimating = false
    private var isCollapseAnimating = false
    private var hasShowPanelDragTips = false
    internal var hasShowRecentTips = false
    internal var hasShowGTSceneTips = false
    internal var hasShowSplitScreenTips = false
    internal var isTouched = false

    private var mSceneShowDelayRunnable: Runnable? = null

    private var mCachedViewsField: Field
    private var mRecyclerField: Field
    private var mOverScrollMethod: Method
    private var onNotifyRemoved: (String) -> Unit = {}
    private var onNotifyRefresh: () -> Unit = {}
    private var onSplitDragChanged: (Boolean) -> Unit = {}
    private var onSplitEnd: (Boolean) -> Unit = {}
    private var onAllAppDialogAndPanelControl: (Boolean) -> Unit = {}

    private var mSceneAdapter: SceneAdapter? = null

    var mRecentViewData = AppLabelData("", RECENT_DATA_CODE).apply { viewType = ViewType.RECENT_APP }
    var mAllAppViewData = AppLabelData("", ALL_APP_DATA_CODE).apply { viewType = ViewType.APP_FOLDER }
    var mEditBtnData = AppLabelData("", EDIT_BUTTON_DATA_CODE).apply { viewType = ViewType.EDIT_BUTTON }
    var mScenePanelData = AppLabelData("", SCENE_DATA_CODE).apply { viewType = ViewType.SCENE_PANEL }

    var mCompleteButton: CustomButton? = null

    var mUserDataBeforeEdit: ArrayList<AppLabelData> = ArrayList()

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
    var mSettingValue: ArrayList<Boolean> = arrayListOf(true, true, true)
    lateinit var mUserListPanel: UserListPanel
    lateinit var mUserList: COUIRecyclerView

    private var mPanelWidth = ResourceUtil.getDimension(R.dimen.coloros_ep_panel_width)
    private var mMaxPanelHeight = ResourceUtil.getDimension(R.dimen.user_panel_height)
    private var mPanelHeightInEdit = ResourceUtil.getDimension(R.dimen.user_panel_height_edit)
    private var mHorizontalPanelMargin = ResourceUtil.getDimension(R.dimen.horizontal_panel_margin)
    var mPanelLayoutTop = 0
    private val mFreshDelayForPanelBack = 300L

    private var mAddViewData: AppLabelData? = null

    lateinit var mItemTouchHelper: CustomItemTouchHelper
    var mAnimator: ValueAnimator? = null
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
    private var mRecentDataShowing: List<AppLabelData> = ArrayList()
    //endregion

    var canHandleTouchEvent = true

    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        // These lookups run once per construction. A missing name throws, and the view then cannot
        // be created. isAccessible is needed because the members are not public.
        this.mCachedViewsField = RecyclerView.Recycler::class.java.getDeclaredField("c").apply {
            isAccessible = true
        }
        this.mRecyclerField = RecyclerView::class.java.getDeclaredField("mRecycler").apply {
            isAccessible = true
        }
        // The nine parameter types must match the signature exactly, or getDeclaredMethod throws.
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

    private fun addMarginItemData(location: Int = -1) {
        val data = AppLabelData("", "")
        data.viewType = ViewType.MARGIN
        // -1 means append at the end.
        if (location != -1){
            mPanelData.add(location,data)
        } else {
            mPanelData.add(data)
        }
    }

    fun updateMarginItemData(){
        findViewHolder(ViewType.MARGIN)?.itemView?.let{
            // Index 0 of mSettingValue drives the margin item. When it is off, the item is GONE
            // and its height is 0.
            it.visibility = if (mSettingValue[0]) View.VISIBLE else View.GONE
            it.updateLayoutParams<ViewGroup.LayoutParams> {
                height = if (mSettingValue[0]) Node.standardFinalOffsetY else 0
            }
        }
    }

    internal fun addLastAddItem() {
        if (mAddViewData == null) {
            createAddView()
        }
        // The add item is rebuilt when it is missing or when it has no entryBean.
        if (mAddViewData?.entryBean == null) {
            createAddView()
        }
        // Each call appends unconditionally, so two calls put the add item in the list twice.
        mPanelData.add(mAddViewData!!)
        findViewHolder(ViewType.ADD_BUTTON)?.itemView?.let {
            it.alpha = 1.0f
        }
    }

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
            // Listeners are removed before cancel(). Otherwise cancelling the previous run would
            // fire its onCancel and apply that run's end alpha and visibility.
            v.getCommonAnimator()!!.apply {
                removeAllUpdateListeners()
                removeAllListeners()
                cancel()
                setFloatValues(start, end)
                addUpdateListener { animator ->
                    v.alpha = animator.animatedValue as Float
                }
                // A cancelled fade still snaps to the end alpha through doLast.
                addListener(onEnd = doLast, onStart = doStart, onCancel = doLast)
                duration = ENTER_EDIT_BUTTON_DURATION
                interpolator = ENTER_EDIT_INTERPOLATOR
                this.startDelay = startDelay
                this.start()
            }
        }
    }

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
            // getCommonAnimator may return null here. Then no animation runs and the height is not
            // updated.
            mAnimator = mUserListPanel.getCommonAnimator()?.apply {
                removeAllUpdateListeners()
                // These are cleared before cancel() so the previous run's doLast cannot apply its
                // old afterHeight.
                removeAllListeners()
                cancel()
                setIntValues(beforeHeight, afterHeight)
                addUpdateListener {
                    mUserListPanel.updateLayoutParams<ViewGroup.LayoutParams> {
                        this.height = it.animatedValue as Int
                    }
                }
                // When interrupted, the final height is still committed.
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
            // In compat landscape the panel height is not used. The position is only kept below
            // the status bar.
            return FloatBarUtil.getBarVerticalPos(percent = barPercent).coerceAtLeast(StatusBarUtils.getStatusBarHeight(App.sContext,showLog()))
        }
        if (ResourceUtil.isHoverMode(showLog())) {
            if (showLog()) {
                DebugLog.d(TAG, "FloatBarUtil.getHoverModeFloatBarPos() " + FloatBarUtil.hoverModeBarPosPercent + " ")
            }
            // In hover mode the top comes from a fixed screen fraction, not from the bar percent.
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
        // The upper bound is raised to at least positionTopLimit. When the panel is taller than
        // the allowed range, coerceIn would otherwise get min > max and throw. In that case the
        // panel is pinned to the top limit.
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
            // The cases run in order. If the items without the edit button need at least the full
            // height, the total is capped at maxHeight. Otherwise the total is used when it fits.
            // If maxHeight falls between the two heights, the edit button's share is dropped
            // rather than shown clipped. For example, 600 without the button, 680 in total and a
            // 650 limit gives 600.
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
        // When everything fits, every user item is shown.
        if (SizeUtil.getItemTotalHeight() <= maxHeight) {
            return mUserData.size
        }
        // This is the height left for user rows after the recent view, list margin, divider margin
        // and scene item.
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
        // Worked example: 500 px left and 120 px items give 4.17 rows. The fraction 0.17 is at
        // most 0.8, so this is 4 rows. At 4.85 it would be 5 rows, with the last one cut off. Rows
        // are capped at ceil(size / 2), so 7 items allow 4 rows. The result of 8 is then clamped
        // to 7.
        return (singleLineCount * 2).coerceIn(0, mUserData.size)
    }

    override fun resetSize() {
    }

    fun findViewHolder(viewType: ViewType): UserDataViewHolder? {
        var result: UserDataViewHolder? = null
        val recyclerView = mUserListPanel.mUserList
        val childCount = recyclerView.childCount
        for (i in 0 until childCount) {
            val child: View = recyclerView.getChildAt(i)
            val viewHolder = recyclerView.getChildViewHolder(child)
            // Matching is by ViewType ordinal against the holder's view type. Only children
            // currently attached to the list are searched, so a holder that is off screen gives
            // null. The first match wins.
            if (viewHolder is UserDataViewHolder && viewHolder.itemViewType == viewType.ordinal) {
                result = viewHolder
                break
            }
        }
        return result
    }

    fun showLog(): Boolean {
        val sensorRemoveController = App.sensorRemoveControllerFactory.instance
        return sensorRemoveController.getShowLogSwitch()
    }

    class UserPanelViewTouchHandler : TouchHandler {
        private var ignoreTouchType: Int = 0x00000000

        fun setIgnoreTouchType(mask: Int) {
            // ignoreTouchType is a bit mask, and each caller sets its own bit.
            ignoreTouchType = ignoreTouchType or mask
        }

        fun clearIgnoreTouchType(mask: Int) {
            // This clears only the given bits, so other callers' ignores stay in effect.
            ignoreTouchType = ignoreTouchType and mask.inv()
        }

        override fun shouldHandle(view: View?, ev: MotionEvent): View? {
            // Any set bit, or more than one pointer, makes this view refuse the touch.
            return if (ignoreTouchType != 0 || ev.pointerCount > 1) {
                null
            } else view

        }

        override fun onTouch(view: View?, ev: MotionEvent): Boolean {
            return true
        }
    }
}
