package com.oplus.view.calvovo

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.animation.PathInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import b.a.a.e.d_2
import com.coloros.common.utils.CommonFeatureOption
import com.coloros.smartsidebar.R
import com.oplus.e.e.c_2
import com.oplus.view.base.BaseViewGroup
import com.oplus.view.data.AppLabelData
import com.oplus.view.data.SceneLabelData
import com.oplus.view.interfaces.IAddStateProvider
import com.oplus.view.interfaces.IEditStateProvider
import com.oplus.view.interfaces.IEditStateSensitiveChild
import com.oplus.view.interfaces.IRecentDataHandler
import com.oplus.view.interfaces.IUserListDataHandler
import com.oplus.view.interfaces.ImageDataHandlerGetter
import com.oplus.view.utils.ResourceUtil
import com.oplus.view.utils.WindowUtil
import java.lang.reflect.Field
import java.util.ArrayList

class UserPanelView : BaseViewGroup<UserPanelView.UserPanelViewTouchHandler>, c_2.a_2, IAddStateProvider,
        IEditStateSensitiveChild, ImageDataHandlerGetter {
    //  recyclerview的缓存view列表字段
    private lateinit var mCachedViewsField: Field
    private lateinit var mRecyclerField: Field

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context) : this(context, null)

    companion object {
        //  进入编辑状态的插值器
        val ENTER_EDIT_INTERPOLATOR = PathInterpolator(0.8f, 0f, 0.6f, 1f)
    }

    init {
        // getDeclaredField throws NoSuchFieldException when the named field is absent, and since
        // this runs in init, construction of the view fails. isAccessible is needed because both
        // fields are private to RecyclerView.
        mCachedViewsField = RecyclerView.Recycler::class.java.getDeclaredField("c").apply { isAccessible = true }
        mRecyclerField = RecyclerView::class.java.getDeclaredField("mRecycler").apply { isAccessible = true }
    }

    /**
     * 边栏的fold_state状态，true为收起，false为展开
     */
    private var isCollapsed = true

    private var mPanelWidth: Int = ResourceUtil.getDimension(R.dimen.coloros_ep_panel_width)

    private val mWidth = ResourceUtil.getDimension(R.dimen.splite_width)

    private val mHeight = ResourceUtil.getDimension(R.dimen.splite_height)

    private var mSplitPosition = -1

    private var mHorizontalPanelMargin = ResourceUtil.getDimension(R.dimen.horizontal_panel_margin)

    private var mSceneVerticalPadding =
            ResourceUtil.getDimension(R.dimen.coloros_ep_scene_item_vertical_padding)

    //  recycler父布局的竖直内边距
    val targetMargin = ResourceUtil.getDimension(R.dimen.recycler_parent_vertical_padding)

    //  dragbar的高度
    val mDragBarViewHeight = ResourceUtil.getDimension(R.dimen.drag_bar_height)

    //  隐藏app label后，recycler parent的margin
    val labelHideItemMargin = ResourceUtil.getDimension(R.dimen.edit_edge_panel_margin)

    private val mFloatBarHeight = ResourceUtil.getDimension(R.dimen.coloros_ep_floatbar_height)

    //  面板复位时刷新的延迟
    val FRESH_DELAY_FOR_PANEL_BACK = 300L

    //  拖动复原位置的时间
    private val BOTTOM_BACK_POSITION_DURATION = 200L

    //  拖动复原位置的插值器
    private val BOTTOM_BACK_POSITION_INTERPOLATOR = DecelerateInterpolator()

    //  是否在展开动画中
    private var isExpandAnimating = false

    //  隐藏标签状态下单列图标的最大个数
    private val MAX_ICON_SINGLE_COUNT_HIDE_LABEL_STATUS = 6

    //  场景数据
    private var mSceneData = ArrayList<SceneLabelData>()

    //  过滤掉无效的数据的场景数据，用于展示
    private var mSceneDataShowing = ArrayList<SceneLabelData>()

    //  最近任务数据
    private var mRecentData: List<AppLabelData> = ArrayList()

    //  用户app数据
    var mUserData = ArrayList<AppLabelData>()

    //  最近任务过滤后的待展示数据
    var mRecentDataShowing: List<AppLabelData> = ArrayList()

    //  是否消耗事件，true为消耗
    private var canHandleTouchEvent = true

    private var mRect = Rect()

    var mOriginRect = IntArray(2)

    //  数据回调
    var mRecentDataBinder: IRecentDataHandler? = null
    var mUserDataBinder: IUserListDataHandler? = null

    private var mDragVelocity = 0

    private lateinit var mItemTouchHelper: CustomItemTouchHelper

    //  展开时的回调
    private var onPanelExpanding: () -> Unit = {}

    //  收起时的回调
    private var onPanelCollapsing: () -> Unit = {}

    private var onSplitDragChanged: (Boolean) -> Unit = {}
    private val MIMETYPE_APPLICATION_ACTIVITY = "application/vnd.android.activity"
    private val MIMETYPE_APPLICATION_SHORTCUT = "application/vnd.android.shortcut"
    private val EXTRA_SMART_SIDE_BAR_RECT = "android.intent.extra.SMART_SIDE_BAR_RECT"
    private val PANEL_GAP = ResourceUtil.getDimension(R.dimen.panel_gap)
    private val PANEL_COLLAPSE_ANIMATION_DURATION = 300L
    private val PANEL_COLLAPSE_INTERPOLATOR = PathInterpolator(0.2f, 0f, 0.1f, 1f)
    private val PANEL_STEADY_TIME = 200L
    private val MAX_CHECK_TIME = 500
    private val CHECK_TIME_INTERVAL = 50L
    private val mActiveRect = Rect()
    private val mFrameRect = Rect()
    private val mPhysics by lazy {
        // The value is created lazily. It throws on first access if no context is attached.
        val context = context ?: throw IllegalStateException("can not find context")
        Physics(
                context.apply {
                    FloatageDependencyFetcher(
                            this,
                            resources.getDimension(R.dimen.coloros_ep_floatbar_height),
                            resources.getDimension(R.dimen.coloros_ep_floatbar_width)
                    )

                }
        )
    }
    private var mDragBarViewRect = Rect()

    //  监听场景数据变化
    private var mSceneDataObserver = d_2<List<SceneLabelData>> {
        // Clears and refills the list in place, so anything holding this list instance sees the
        // new data.
        mSceneData.clear()
        mSceneData.addAll(it)
        refreshSceneList()
    }

    //  监听最近任务数据变化
    private var mRecentDataObserver = d_2<List<AppLabelData>> { t -> setRecentData(t) }

    //  监听用户列表数据变化
    private var mUserDataObserver = d_2<List<AppLabelData>> { t -> setUserData(t) }

    //  监听最近任务显示开关
    private val mRecentSettingDataObserver = d_2<Boolean> {
        mSettingValue[1] = it
        refreshRecentDataZone()
        refreshUserListDataZoneHeight()
    }

    //  监听app名字的开关变化
    private val mShowAppLabelDataObserver = d_2<Boolean> {
        // Index 2 holds the app label switch.
        mSettingValue[2] = it
        refreshUserListDataZoneHeight()
    }

    //  监听场景的开关变化
    private val mShowSceneDataObserver = d_2<Boolean> {
        mSettingValue[0] = it
        refreshSceneList()
        // The user list height is refreshed here only when scenes become hidden.
        if (!isShowSceneData()) {
            refreshUserListDataZoneHeight()
        }
    }
    //  各项显示设置的值，0为场景，1为最近任务
    var mSettingValue = Array(3) { true }
    private var onNotifyRemoved: (String) -> Unit = {}
    private var onNotifyRefresh: () -> Unit = {}

    /**
     * While the panel is being dragged the long press is consumed. In edit state it returns false
     * so the event is left unhandled.
     */
    private var mRecentLongClickListener = View.OnLongClickListener { view ->
        // if is reordering zone mode, not response click event
        if (isDraggingPanel()) return@OnLongClickListener true

        // if is in edit state, not respond click and long click
        if (getStateProvider()?.isInEditState() == true) return@OnLongClickListener false

        // Long press on a recent view maps that view's position in its parent to an entry:
        // position 0 maps to entry 0 and position 2 maps to entry 1.
        var index = (view.parent as ViewGroup).indexOfChild(view)
        if (index == 2) {
            index -= 1
        }

        // Guards the case of fewer shown entries than views, such as a single recent entry and a
        // long press on the second view.
        if (index >= mRecentDataShowing.size) {
            return@OnLongClickListener true
        }

        if (mUserDataBinder?.canSplitScreen(mRecentDataShowing[index]) == true) {
            // Stores twice the entry index, so entry 0 gives 0 and entry 1 gives 2.
            mSplitPosition = index shl 1
            startSplitScreen(
                    view,
                    mRecentDataShowing[index]
            )
        }
        // Returning true consumes the long press even when split screen is not allowed, so no
        // click follows it.
        return@OnLongClickListener true
    }
    /**
     * Negative heights from WindowUtil are clamped to 0.
     */
    private var mMaxHeight: Int = Math.max(0, WindowUtil.getPanelMaxOuterHeight())
    private var mMaxHeightLandscape: Int = Math.max(0, WindowUtil.getPanelMaxHeightLandScape())

    lateinit var mPanelCell: PanelNestedScrollView
    lateinit var mInnerView: View
    private lateinit var mDragBar: FrameLayout
    lateinit var mSceneList: RecyclerView

    //  最近任务外层布局
    lateinit var mRecentZone: ViewGroup
    private lateinit var mRecentZoneLinearLayout: LinearLayout

    //  在user list dragbar和recentzone之间的任务及编辑文字
    lateinit var mRecentDivider: View
    lateinit var mEditDivider: View
    lateinit var mEditText: TextView
    lateinit var mRecentData1: View
    lateinit var mRecentData2: View
    var mUserList: RecyclerView? = null

    init {
        val inflater = LayoutInflater.from(context)
        mPanelCell = inflater.inflate(R.layout.layout_panel, this, false) as PanelNestedScrollView
        mInnerView = mPanelCell.findViewById(R.id.inner_view)
        mDragBar = inflater.inflate(R.layout.layout_bar, this, false) as FrameLayout
        //  拖动条消耗点击事件
        mDragBar.setOnClickListener { }
        setupPanelCell()
        mSceneList = SceneList(context)
        mRecentZone = mPanelCell.findViewById(R.id.recent_zone)
        mRecentZoneLinearLayout = mPanelCell.findViewById(R.id.recent_zone_ll)
        mRecentDivider = mPanelCell.findViewById(R.id.recent_divider)
        mEditDivider = mPanelCell.findViewById(R.id.user_list_divider)
        mEditText = mPanelCell.findViewById(R.id.edit_text)
        mRecentData1 = mPanelCell.findViewById(R.id.recent_data_1)
        mRecentData2 = mPanelCell.findViewById(R.id.recent_data_2)
        mUserList = mPanelCell.findViewById(R.id.user_list)
        mRecentData1.isFocusable = false
        mRecentData2.isFocusable = false
        mUserList?.isFocusable = false
        mEditText.isFocusable = false
        mPanelCell.isFocusable = false
        mDragBar.isFocusable = false
        // These references are handed to the panel cell only after the lookups above have filled
        // them.
        mPanelCell.mUserList = mUserList
        mPanelCell.mEditText = mEditText
        mPanelCell.mRecentZone = mRecentZone
        //  横屏兼容模式下隐藏拖动条
        if (ResourceUtil.isCompatLandScape()) {
            // With the drag bar gone, the cell padding is removed and the inner view's top padding
            // is set to the recycler parent padding instead.
            mDragBar.visibility = View.GONE
            mPanelCell.setPadding(0, 0, 0, 0)
            mInnerView.setPadding(
                    mInnerView.paddingLeft,
                    ResourceUtil.getDimension(R.dimen.recycler_parent_vertical_padding),
                    mInnerView.paddingRight,
                    mInnerView.paddingBottom
            )
        }
        // Both lists are set up before being attached.
        initSceneList(context)
        initUserList(context)
        // Add order fixes the child order: scene list first, then the panel cell, then the drag
        // bar, which is drawn last and so on top.
        addView(mSceneList)
        addView(mPanelCell)
        addView(mDragBar)
        mSceneList.overScrollMode = View.OVER_SCROLL_NEVER
        mRecentData1.setOnClickListener {
            if (isDraggingPanel()) {
                return@setOnClickListener
            }
            // Clicks act only when exactly two recent entries are shown. With zero or one entry,
            // both views ignore taps.
            if (mRecentDataShowing.size == 2) {
                // A missing state provider is treated as being in edit state. The panel closes
                // only when the binder reports the click as handled.
                if (mRecentDataBinder?.onItemClick(mRecentDataShowing[0],
                                getStateProvider()?.isInEditState() ?: true) == true) {
                    getStateProvider()?.closePanelImmediately()
                }
            }
        }
        mRecentData2.setOnClickListener {
            if (isDraggingPanel()) {
                return@setOnClickListener
            }
            if (mRecentDataShowing.size == 2) {
                if (mRecentDataBinder?.onItemClick(mRecentDataShowing[1],
                                getStateProvider()?.isInEditState() ?: true) == true) {
                    getStateProvider()?.closePanelImmediately()
                }
            }
        }
        mRecentData2.setOnLongClickListener(mRecentLongClickListener)
        mRecentData1.setOnLongClickListener(mRecentLongClickListener)
        // Returning false lets the normal click and long click handling run.
        val recentTouchHandler: (View, MotionEvent) -> Boolean = { _, _ -> false }
        mRecentData1.setOnTouchListener(recentTouchHandler)
        mRecentData2.setOnTouchListener(recentTouchHandler)
        mEditText.setOnClickListener { notifyParentEditButtonClicked() }
        // The drag-and-drop listener is set only when system split screen is enabled.
        if (CommonFeatureOption.sIsSystemSplitScreen) {
            setDropAndDropListener()
        }
    }

    val DEFAULT_ANIMATE_INTERVAL = 25L
    private var mEndPanelCellHeight: Int = 0
    private val dragBarLocation = IntArray(2)
    private val closePanelViewRunnable = Runnable {
        val x = x
        // Aligns the float bar's center with the panel cell's center. For example, with top 40,
        // cell height 600 and bar height 120, y becomes y + 40 + 300 - 60 = y + 280.
        val y = y + mPanelCell.top + mEndPanelCellHeight / 2 - mFloatBarHeight / 2
        getStateProvider()?.onThumbnailPanelPositionChanged(x, y)
        scrollThumbnailPanelBack()
    }

    //  拖动到面板上下边界外时设置自动滚动的速度
    private fun moveDrag(touchY: Float) {
        // Auto-scroll is stopped while the expand animation runs.
        if (isExpandAnimating) {
            mDragVelocity = 0
            return
        }
        if (mItemTouchHelper.isDragging()) {
            var velocity = 0
            // Above the top edge the velocity is -20, below the measured height it is 20, and
            // inside the panel it is 0.
            if (touchY < 0) {
                velocity = -20
            } else if (touchY > mPanelCell.measuredHeight) {
                velocity = 20
            }
            mDragVelocity = velocity
            if (velocity == 0) {
                return
            }
            // A redraw is requested only when the velocity is nonzero.
            invalidate()
        } else {
            // When no item is being dragged, the velocity is reset so that no auto-scroll remains.
            mDragVelocity = 0
        }
    }

}
