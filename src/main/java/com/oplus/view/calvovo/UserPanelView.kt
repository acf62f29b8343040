/*
 * Builds and drives a side panel made of a scene list, a scrollable panel cell and a drag bar. The
 * panel cell holds a two-item recent-apps zone and a two-column user app grid. Data arrive through
 * observers registered in init. Filter steps (filterRecentData, filterSceneData,
 * calculateUserListShowCount) decide what fits in the height from getMaxCellHeight, and the
 * results feed the adapters and animated layout-height changes. Edit-state changes from the state
 * provider run expandUserList or collapseUserList, and presses on items can start a split-screen
 * drag, either as a floating drawable unit moved by the touch handler or as a system
 * drag-and-drop. A drag on the drag bar shrinks the panel in enterDragState and then hands it to
 * mPhysics and mMover until onSteady slides it off the edge. The shared flags isDraggingPanel,
 * isExpandAnimating and isSplittingScreen make the refresh methods return early, so the order in
 * which they are set matters.
 */
package com.oplus.view.calvovo

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.VelocityTracker
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.animation.PathInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import b.a.a.e.d_2 as DataObserver
import com.coloros.smartsidebar.R
import com.oplus.e.e.b_2
import com.oplus.e.e.c_2
import com.oplus.physicsengine.engine.PhysicsWorld
import com.oplus.view.base.BaseViewGroup
import com.oplus.view.base.CustomDrawableUnit
import com.oplus.view.data.AppLabelData
import com.oplus.view.data.SceneLabelData
import com.oplus.view.interfaces.IAddStateProvider
import com.oplus.view.interfaces.IEditStateProvider
import com.oplus.view.interfaces.IEditStateSensitiveChild
import com.oplus.view.interfaces.IImageDataHandler
import com.oplus.view.interfaces.IRecentDataHandler
import com.oplus.view.interfaces.ISceneViewDataHandler
import com.oplus.view.interfaces.ISettingDataHandler
import com.oplus.view.interfaces.IUserListDataHandler
import com.oplus.view.interfaces.ImageDataHandlerGetter
import java.lang.reflect.Field
import android.view.LayoutInflater
import android.view.MotionEvent
import b.a.a.e.d_2
import com.coloros.common.utils.CommonFeatureOption
import com.oplus.view.utils.ResourceUtil
import com.oplus.view.utils.WindowUtil
import java.util.ArrayList
import android.view.Surface
import com.coloros.calvovo.utils.DebugLog
import com.oplus.utils.d_2
import com.oplus.view.utils.getCommonAnimator
import com.oplus.view.utils.setCommonAnimator
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.GridLayoutManager
import com.oplus.data.LabelDataManager
import com.oplus.utils.postOnMainThread
import android.app.PendingIntent
import android.content.ClipData
import android.content.ClipDescription
import android.content.Intent
import android.os.UserHandle
import android.view.DragEvent
import com.coloros.calvovo.utils.StatisticsHelper
import com.oplus.compat.app.ActivityManagerNative
import com.oplus.utils.delay
import com.oplus.view.base.CombinedImageView
import com.oplus.view.utils.performCancelAnim
import com.coloros.calvovo.R
import com.oplus.utils.e_2
import com.oplus.view.interfaces.IViewEditStateChildFinder
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.min
import android.animation.Animator
import androidx.core.animation.addListener
import androidx.core.view.iterator
import com.oplus.models.dataHandlerImpls.DisplayDataHandlerImpl
import kotlin.math.abs
import android.animation.ValueAnimator
import androidx.recyclerview.widget.ItemTouchHelper
import com.oplus.repository.a.b_2
import com.oplus.view.base.TouchHandler
import com.oplus.view.utils.GtUtil

private const val TAG = "UserPanelView"

/**
 * Besides the view group base, the class implements c_2.a_2, IAddStateProvider (canAdd, isAdded,
 * performAdd), IEditStateSensitiveChild (onEditStateChange, getStateProvider, resetToNotEditState)
 * and ImageDataHandlerGetter (mImageDataHandler). The onMoving and onSteady overrides receive
 * positions while the shrunk panel is moved by the physics step.
 */
class UserPanelView constructor(context: Context?, attrs: AttributeSet?)
    : BaseViewGroup<UserPanelView.UserPanelViewTouchHandler>(context, attrs), c_2.a_2,
    IAddStateProvider, IEditStateSensitiveChild, ImageDataHandlerGetter {
    private val PANEL_GAP: Int
    private var mSceneData: ArrayList<SceneLabelData>? = null
    private var mSceneDataShowing: ArrayList<SceneLabelData>? = null
    private var mRecentData: List<AppLabelData>? = null
    private lateinit var mRecentDataShowing: List<AppLabelData>
    private var isSplittingScreen = false
    private var mStateProvider: IEditStateProvider? = null
    private var mIsSceneAnimEnable = false
    private var mEndPanelCellWidth = 0
    private var mEndPanelCellHeight = 0

    private var hasShowPanelDragTips = false
    private var isSplitOutSide = false
    private var isExpandAnimating = false
    private var topTmp = 0
    private var sceneTopTmp = 0
    private var physicUpRunnable: Runnable? = null
    private var mRecentDataObserver: DataObserver<List<AppLabelData?>?>? = null
    private var mUserDataObserver: DataObserver<List<AppLabelData?>?>? = null

    /**
     * Set to true first thing in triggerDragState and back to false in initPhysicsWorld or
     * releasePhysic. While it is true, isDraggingPanel is true, and physicUp keeps re-posting
     * itself instead of flinging.
     */
    private var mIsPanelScaling = false // whether is scaling the user panel.

    private var mIsDragging = false

    private var mSplittingView: CustomDrawableUnit? = null
    private var mSplittingItemView: View? = null
    private var mSplittingAppLabelData: AppLabelData? = null
    private val mWidth: Int
    private val mHeight: Int

    private var mRecentDataBinder: IRecentDataHandler? = null
    private var mImageDataHandler: IImageDataHandler? = null

    private var mSettingDataHandler: ISettingDataHandler? = null
    private var mSceneViewDataHandler: ISceneViewDataHandler? = null
    private var onSplitDragChanged: ((Boolean) -> Unit)? = null
    private var onPanelExpanding: (() -> Unit)? = null
    private var onPanelCollapsing: (() -> Unit)? = null
    private var mPanelWidth = 0

    private var mRecentZoneLinearLayout: LinearLayout? = null

    private var canHandleTouchEvent = false

    // record the velocity of move.
    private var mVelocityTracker: VelocityTracker? = null

    private var mDragVelocity = 0
    private var mMaximumVelocity = 0f
    private var hasShowGTSceneTips = false
    private var mMover: b_2? = null
    private var hasShowRecentTips = false

    private var hasShowSplitScreenTips = false
    private var checkTime = 0

    private var doLastRunnable: Runnable? = null
    private var isTouched = false
    private var mDownX = 0f
    private var mDownY = 0f
    private var mEventX = 0f
    private var mEventY = 0f
    private var mHasPhysicsInited = false
    private lateinit var mItemTouchHelper: CustomItemTouchHelper
    private var mSceneShowDelayRunnable: Runnable? = null
    private var mUserDataBinder: IUserListDataHandler? = null
    private var mCachedViewsField: Field? = null
    private var mRecyclerField: Field? = null
    private var onNotifyRemoved: ((String) -> Unit)? = null
    private var onNotifyRefresh: (() -> Unit)? = null
    private var isCollapsed = false
    /**
     * Encodes the item whose split drag is running. The lowest bit is 1 for the user grid and 0
     * for the recent zone, and the remaining bits hold the index. finishSplitScreen decodes it
     * with "and 0x1" and "shr 1".
     */
    private var mSplitPosition = 0
    private var mHorizontalPanelMargin = 0
    private var mSceneVerticalPadding = 0
    private val targetMargin: Int
    private val mDragBarViewHeight: Int
    private val labelHideItemMargin: Int
    private val mFloatBarHeight: Int
    private val FRESH_DELAY_FOR_PANEL_BACK: Long
    private val BOTTOM_BACK_POSITION_DURATION: Long
    private val BOTTOM_BACK_POSITION_INTERPOLATOR: DecelerateInterpolator
    private val MAX_ICON_SINGLE_COUNT_HIDE_LABEL_STATUS: Int
    private lateinit var mUserData: ArrayList<AppLabelData>
    private lateinit var mRect: Rect
    private lateinit var mOriginRect: IntArray
    private val MIMETYPE_APPLICATION_ACTIVITY: String
    private val MIMETYPE_APPLICATION_SHORTCUT: String
    private val EXTRA_SMART_SIDE_BAR_RECT: String
    private val PANEL_COLLAPSE_ANIMATION_DURATION: Long
    private val PANEL_COLLAPSE_INTERPOLATOR: PathInterpolator
    private val PANEL_STEADY_TIME: Long
    private val MAX_CHECK_TIME: Int
    private val CHECK_TIME_INTERVAL: Long
    private val mActiveRect: Rect
    private val mFrameRect: Rect

    // physics engine world, created on first use
    private val mPhysics: PhysicsWorld by lazy { PhysicsWorld(context) }
    private var mDragBarViewRect: Rect? = null
    private var mSceneDataObserver: DataObserver<List<SceneLabelData?>?>? = null
    private val mRecentSettingDataObserver: DataObserver<Boolean>
    private val mShowAppLabelDataObserver: DataObserver<Boolean>
    private val mShowSceneDataObserver: DataObserver<Boolean>
    private lateinit var mSettingValue: Array<Boolean>
    private var mRecentLongClickListener: View.OnLongClickListener? = null
    private var mMaxHeight = 0
    private var mMaxHeightLandscape = 0
    private lateinit var mPanelCell: PanelNestedScrollView
    private lateinit var mInnerView: View
    private lateinit var mDragBar: FrameLayout
    private lateinit var mSceneList: RecyclerView
    private lateinit var mRecentZone: ViewGroup
    private lateinit var mRecentDivider: View
    private lateinit var mEditDivider: View
    private lateinit var mEditText: TextView
    private lateinit var mRecentData1: View
    private lateinit var mRecentData2: View
    private lateinit var mUserList: RecyclerView
    private val DEFAULT_ANIMATE_INTERVAL: Long
    private val dragBarLocation: IntArray
    private val closePanelViewRunnable: Runnable

    companion object {
        private const val ADD_BTN_TXT = R.string.coloros_ep_edit_button_add
        private const val DISABLE_ALPHA = 0.3f
        private const val DRAG_VELOCITY = 20
        private const val DURATION = 200L
        private const val EDIT_BTN_TXT = R.string.coloros_ep_edit_button_edit
        const val ENTER_EDIT_DURATION = 400L
        private const val MAX_USER_DATA_SIZE = 20
        private const val ON_EDITPANEL_BACKGROUND_ALPHA = 0.3f
        private const val RECENT_ZONE_EDIT_ALPHA = 0.3f
        private const val SCENE_EXPAND_DELAY = 20L
        private const val SCENE_FADE_IN_DELAY = 120L
        private const val SCENE_FADE_IN_DURATION = 280L
        private const val SCENE_FADE_OUT_DURATION = 180L
        private const val TAG = "UserPanelView"
        private const val TOTAL_ALPHA = 255
        private const val TWO_FRAME = 16L
        private const val USER_LIST_COUNT_FACTOR = 0.8f

        val ENTER_EDIT_INTERPOLATOR = PathInterpolator(0.3f, 0.0f, 0.2f, 1.0f)
        private val ALPHA_OUT_INTERPOLATOR = PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f)
        private val ALPHA_IN_INTERPOLATOR = PathInterpolator(0.33f, 0.0f, 0.33f, 1.0f)
        private val DRAG_VIEW_INTERPOLATOR = PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f)
        private var DRAG_VIEW_DURATION = 333L
        private var DRAG_SCALE_FACTOR = 0.59f
        private var DRAG_VIEW_HEIGHT_WIDTH_RATIO = 1.92f
        private var DEFAULT_MAX_SIZE_IN_DRAG_PANEL = 8
    }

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
        // Reflection handles read RecyclerView's private recycler and a declared field named c
        // inside it. playUserListChangeAnimation casts that field's value to a List and notifies
        // every UserDataHolder in it. Both getDeclaredField calls throw NoSuchFieldException at
        // construction if the names are absent.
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

    /**
     * Holds -1 until the first split drag, when the long-click listener or the user-grid handler
     * assigns an encoded position.
     */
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

    /**
     * Only element 1 is read, as the extra vertical argument to the recent-zone tool tip in
     * tryShowToolTips.
     */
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
    /**
     * The same gap is subtracted from the right edge slack in initPhysicsWorld and added to the
     * slide-out distance in scrollThumbnailPanelBack.
     */
    private val PANEL_GAP = ResourceUtil.getDimension(R.dimen.panel_gap)
    private val PANEL_COLLAPSE_ANIMATION_DURATION = 300L
    private val PANEL_COLLAPSE_INTERPOLATOR = PathInterpolator(0.2f, 0f, 0.1f, 1f)
    private val PANEL_STEADY_TIME = 200L
    private val MAX_CHECK_TIME = 500
    private val CHECK_TIME_INTERVAL = 50L
    private val mActiveRect = Rect()
    private val mFrameRect = Rect()
    /**
     * Created on first access. It throws IllegalStateException when the view has no context, so
     * the first use must happen after construction with a context.
     */
    private val mPhysics by lazy {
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
    /**
     * Reused by isInDragViewRect on every check, so no Rect is allocated per touch.
     */
    private var mDragBarViewRect = Rect()

    //  监听场景数据变化
    private var mSceneDataObserver = d_2<List<SceneLabelData>> {
        // Replaces the whole scene list and calls refreshSceneList. mSceneDataShowing keeps its
        // previous content until filterSceneData runs again.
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
        // Index 1 of mSettingValue is the recent-zone switch. The zone and the user grid height
        // are refreshed because calculateUserListShowCount subtracts a row for the recent zone
        // only when this is on.
        mSettingValue[1] = it
        refreshRecentDataZone()
        refreshUserListDataZoneHeight()
    }

    //  监听app名字的开关变化
    private val mShowAppLabelDataObserver = d_2<Boolean> {
        // Index 2 is the app-label switch. It only changes item heights, so only the grid height
        // is recomputed.
        mSettingValue[2] = it
        refreshUserListDataZoneHeight()
    }

    //  监听场景的开关变化
    private val mShowSceneDataObserver = d_2<Boolean> {
        // Index 0 is the scene switch. refreshSceneList hides the list when it is off. The grid
        // height is refreshed only in that case, because getMaxCellHeight stops subtracting the
        // scene height when scenes are hidden.
        mSettingValue[0] = it
        refreshSceneList()
        if (!isShowSceneData) {
            refreshUserListDataZoneHeight()
        }
    }
    //  各项显示设置的值，0为场景，1为最近任务
    var mSettingValue = Array(3) { true }
    private var onNotifyRemoved: (String) -> Unit = {}
    private var onNotifyRefresh: () -> Unit = {}

    /**
     * Long press on one of the two recent views. It returns true (consumed) while the panel is
     * being dragged, and false in edit state so the press falls through.
     */
    private var mRecentLongClickListener = View.OnLongClickListener { view ->
        // if is reordering zone mode, not response click event
        if (isDraggingPanel) return@OnLongClickListener true

        // if is in edit state, not respond click and long click
        if (getStateProvider()?.isInEditState() == true) return@OnLongClickListener false

        // The position inside the parent maps to a data index. Child 0 maps to index 0 and child 2
        // maps to index 1, and any index past mRecentDataShowing is consumed without action.
        var index = (view.parent as ViewGroup).indexOfChild(view)
        if (index == 2) {
            index -= 1
        }

        if (index >= mRecentDataShowing.size) {
            return@OnLongClickListener true
        }

        if (mUserDataBinder?.canSplitScreen(mRecentDataShowing[index]) == true) {
            // Recent positions get a 0 in the low bit, so index 1 is stored as 2.
            mSplitPosition = index shl 1
            startSplitScreen(
                    view,
                    mRecentDataShowing[index]
            )
        }
        return@OnLongClickListener true
    }
    /**
     * The window utilities' heights are clamped at zero so measure specs never receive a negative
     * size.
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

    /**
     * Inflates the panel and drag bar, resolves child views and wires listeners. setupPanelCell
     * must run before any stretch, and initSceneList and initUserList must run before the views
     * are added so adapters exist when the first layout happens.
     */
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
        mPanelCell.mUserList = mUserList
        mPanelCell.mEditText = mEditText
        mPanelCell.mRecentZone = mRecentZone
        //  横屏兼容模式下隐藏拖动条
        if (ResourceUtil.isCompatLandScape()) {
            mDragBar.visibility = View.GONE
            // With the drag bar gone, the panel's top padding reserved for it is dropped, and the
            // inner view instead gets the recycler parent vertical padding as its top padding.
            mPanelCell.setPadding(0, 0, 0, 0)
            mInnerView.setPadding(
                    mInnerView.paddingLeft,
                    ResourceUtil.getDimension(R.dimen.recycler_parent_vertical_padding),
                    mInnerView.paddingRight,
                    mInnerView.paddingBottom
            )
        }
        initSceneList(context)
        initUserList(context)
        // Children are added in this order, so the drag bar is drawn last, on top of the panel
        // cell it overlaps.
        addView(mSceneList)
        addView(mPanelCell)
        addView(mDragBar)
        mSceneList.overScrollMode = View.OVER_SCROLL_NEVER
        // Tapping a recent item does nothing unless exactly two recent items are showing. With no
        // state provider the edit flag passed on defaults to true, and the panel closes only when
        // the binder reports the click as handled.
        mRecentData1.setOnClickListener {
            if (isDraggingPanel) {
                return@setOnClickListener
            }
            if (mRecentDataShowing.size == 2) {
                if (mRecentDataBinder?.onItemClick(mRecentDataShowing[0],
                                getStateProvider()?.isInEditState() ?: true) == true) {
                    getStateProvider()?.closePanelImmediately()
                }
            }
        }
        mRecentData2.setOnClickListener {
            if (isDraggingPanel) {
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
        // Returning false leaves the touch unconsumed, so the click and long-click listeners above
        // still fire.
        val recentTouchHandler: (View, MotionEvent) -> Boolean = { _, _ -> false }
        mRecentData1.setOnTouchListener(recentTouchHandler)
        mRecentData2.setOnTouchListener(recentTouchHandler)
        mEditText.setOnClickListener { notifyParentEditButtonClicked() }
        // The drag listener is registered only in system split-screen mode, because only that mode
        // starts a real drag-and-drop in startNormalSplitScreen.
        if (CommonFeatureOption.sIsSystemSplitScreen) {
            setDropAndDropListener()
        }
    }

    val DEFAULT_ANIMATE_INTERVAL = 25L
    private var mEndPanelCellHeight: Int = 0
    private val dragBarLocation = IntArray(2)
    /**
     * Reports where the shrunk panel's centre line sits (its y plus the panel top plus half the
     * end height, minus half the float bar height), then slides the panel off the edge.
     */
    private val closePanelViewRunnable = Runnable {
        val x = x
        val y = y + mPanelCell.top + mEndPanelCellHeight / 2 - mFloatBarHeight / 2
        getStateProvider()?.onThumbnailPanelPositionChanged(x, y)
        scrollThumbnailPanelBack()
    }

    //  拖动到面板上下边界外时设置自动滚动的速度
    private fun moveDrag(touchY: Float) {
        if (isExpandAnimating) {
            mDragVelocity = 0
            return
        }
        if (mItemTouchHelper.isDragging()) {
            var velocity = 0
            if (touchY < 0) {
                velocity = -20
            } else if (touchY > mPanelCell.measuredHeight) {
                velocity = 20
            }
            mDragVelocity = velocity
            if (velocity == 0) {
                return
            }
            invalidate()
        } else {
            mDragVelocity = 0
        }
    }

    private lateinit var mSceneViewDataHandler: ISceneViewDataHandler
    override var mImageDataHandler: IImageDataHandler? = null

    private var mPanelWidth = 0
    private var mHorizontalPanelMargin = 0
    private var mSceneVerticalPadding = 0

    private val BOTTOM_BACK_POSITION_DURATION =
        CalvoVoFloatWindow.ANIMATION_DURATION.toLong()
    private val BOTTOM_BACK_POSITION_INTERPOLATOR: DecelerateInterpolator = DecelerateInterpolator()

    // recently applied
    override var onNotifyRemoved: (String) -> Unit = {}
    override var onNotifyRefresh: () -> Unit = {}

    // scene
    private var mSceneDataShowing = ArrayList<SceneLabelData>()

    var onPanelExpanding: () -> Unit = {}
    var onPanelCollapsing: () -> Unit = {}

    var onSplitDragChanged: (state: Boolean) -> Unit = {}

    lateinit var MIMETYPE_APPLICATION_ACTIVITY: String
        private set
    lateinit var MIMETYPE_APPLICATION_SHORTCUT: String
        private set

    lateinit var EXTRA_SMART_SIDE_BAR_RECT: String
        private set

    private var mMaxHeight = 0
    private var mMaxHeightLandscape = 0

    var doLastRunnable: Runnable? = null

    lateinit var mPanelCell: PanelNestedScrollView
    private lateinit var mDragBar: FrameLayout
    lateinit var mSceneList: RecyclerView
    lateinit var mRecentZone: ViewGroup
    lateinit var mRecentDivider: View
    lateinit var mEditDivider: View
    lateinit var mEditText: TextView
    var mUserList: RecyclerView? = null

    var isExpandAnimating = false
    private var mDragVelocity = 0

    var topTmp = 0
    var sceneTopTmp = 0
    private var isTouched = false

    /**
     * Runs each frame while mDragVelocity is non-zero and invalidates to request the next frame.
     * The panel cell first takes what it wants as nested pre-scroll, and the grid scrolls the
     * rest. The grid's actual movement is measured from its scroll offset, and any leftover is
     * offered back to the panel as nested scroll.
     */
    override fun computeScroll() {
        super.computeScroll()
        if (mDragVelocity == 0) {
            return
        }

        val consumed = IntArray(2)
        consumed[1] = 0
        mPanelCell.onNestedPreScroll(mUserList!!, 0, mDragVelocity, consumed, 0)

        var remaining = mDragVelocity - consumed[1]
        val offset = mUserList!!.computeVerticalScrollOffset()
        mUserList!!.scrollBy(0, remaining)
        consumed[1] += mUserList!!.computeVerticalScrollOffset() - offset
        remaining = mDragVelocity - consumed[1]
        mPanelCell.onNestedScroll(mUserList!!, 0, 0, 0, remaining, 0, consumed)

        invalidate()
    }

    /**
     * Connects the panel cell's over-stretch callbacks to this view, because the stretched
     * translation lives on this view's children.
     */
    private fun setupPanelCell() {
        mPanelCell.setStretchBack {
            stretchBack(it)
        }
        mPanelCell.getStretchedLen = {
            getStretchedLen()
        }
        mPanelCell.appendStretchLen = {
            appendStretchLen(it)
        }
    }

    /**
     * Animates the stretch from the grid's current translationY back to 0 unless a finger is down.
     * The animator is shared through mEditText, and its old listeners are removed before cancel so
     * a previous run's end callbacks do not fire. Both end and cancel reset the stretch to 0 and
     * clear the panel's animating flag.
     */
    private fun stretchBack(panelScroll: PanelNestedScrollView) {
        if (!isTouched) {
            val stretchedLength = getStretchedLen()
            val animator =
                getCommonAnimator(mEditText)!!
            panelScroll.isAnimating = true

            animator.removeAllUpdateListeners()
            animator.removeAllListeners()
            animator.cancel()
            animator.setIntValues(
                stretchedLength,
                0
            )
            animator.addUpdateListener(
                StretchBackUpdateListener(
                    this,
                    animator, panelScroll
                )
            )

            animator.addListener(
                StretchBackAnimatorListener(
                    doLast = {
                        setStretchLen(0)
                        panelScroll.isAnimating = false

                        setCommonAnimator(mEditText, null)
                    },
                    doCancel = {
                        setStretchLen(0)
                        panelScroll.isAnimating = false

                        setCommonAnimator(mEditText, null)
                    }
                )
            )

            animator.interpolator = BOTTOM_BACK_POSITION_INTERPOLATOR
            animator.duration = BOTTOM_BACK_POSITION_DURATION
            animator.start()
        }
    }

    /**
     * Removes a pending doLastRunnable from the main handler and lets the panel cell release its
     * own runnables. The lateinit check makes it callable before the panel cell exists.
     */
    fun releaseRunnable() {
        doLastRunnable?.let {
            d_2.b_4.a().removeCallbacks(it)
            doLastRunnable = null
        }
        if (::mPanelCell.isInitialized) {
            mPanelCell.releaseRunnable()
        }
    }

    /**
     * The stretch length is read back from the grid's translationY, which setStretchLen keeps in
     * sync.
     */
    private fun getStretchedLen(): Int {
        return mUserList!!.translationY.toInt()
    }

    /**
     * Example with len = 90: editLine = 20 and fakeCornerHeight = 35. The recent zone, its divider
     * and the grid move 90, the edit divider moves 70 and the edit text moves 35. In edit state
     * the edit controls are left in place.
     */
    fun setStretchLen(len: Int) {
        // recently line == editText line
        val editLine = len / 9f * 2

        // recently divider == edit divider
        val fakeCornerHeight = len / 9f * 7 / 2

        mRecentZone.translationY = len.toFloat()
        mRecentDivider.translationY = len.toFloat()
        mUserList!!.translationY = len.toFloat()

        if (getStateProvider()?.isInEditState() != true) {
            mEditDivider.translationY = len - editLine
            mEditText.translationY = len - fakeCornerHeight - editLine
        }
    }

    /**
     * Applies a relative change using the same ratios as setStretchLen, so calling it with 10
     * after setStretchLen(90) gives the same result as setStretchLen(80).
     */
    private fun appendStretchLen(len: Int) {
        // recently line == editText line
        val editLine = len / 9f * 2

        // recently divider == edit divider
        val fakeCornerHeight = len / 9f * 7 / 2

        mRecentZone.translationY = mRecentZone.translationY - len
        mRecentDivider.translationY = mRecentDivider.translationY - len
        mUserList!!.translationY = mUserList!!.translationY - len

        if (getStateProvider()?.isInEditState() != true) {
            mEditDivider.translationY = mEditDivider.translationY - (len - editLine)
            mEditText.translationY =
                mEditText.translationY - (len - fakeCornerHeight - editLine)
        }
    }

    private fun notifyParentEditButtonClicked() {
        getStateProvider()?.onEdit()
    }

    /**
     * Portrait places the scene list above the panel cell with the pair centred vertically.
     * Landscape places them side by side, ordered by rotation.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val isPortrait = this.isPortrait
        val sceneState = this.isShowSceneData
        if (isPortrait) {
            val sceneListHeight = if (sceneState) {
                mSceneList.measuredHeight + mSceneVerticalPadding
            } else 0
            val wholeHeight = sceneListHeight + mPanelCell.measuredHeight
            // Example: height 2000, scene block 320 and panel 1000 give a whole of 1320 and a
            // baseLine of 340. The panel bottom is then 1660 and its top 660.
            val baseLine = ((measuredHeight - wholeHeight) / 2).coerceIn(0, measuredHeight)
            val panelHeight =
                (baseLine + sceneListHeight + mPanelCell.measuredHeight).coerceIn(
                    0,
                    measuredHeight
                )

            // The computed tops are stored in topTmp and sceneTopTmp. During a panel drag the
            // stored tops are reused, so the scaling animation shrinks the panel from a fixed top
            // instead of re-centring it.
            if (!isDraggingPanel) { // 竖屏展开收起的逻辑。 拖拽中不走这里
                mPanelCell.layout(
                    0, panelHeight - mPanelCell.measuredHeight,
                    mPanelCell.measuredWidth, panelHeight
                )
                mDragBar.layout(
                    0,
                    panelHeight - mPanelCell.measuredHeight,
                    mPanelCell.measuredWidth,
                    panelHeight - mPanelCell.measuredHeight + mPanelCell.paddingTop
                )

                if (sceneState) {
                    mSceneList.layout(
                        0,
                        baseLine,
                        mSceneList.measuredWidth,
                        baseLine + mSceneList.measuredHeight
                    )
                }

                // The drag bar occupies the panel cell's top padding strip, which is why its
                // bottom is the panel top plus paddingTop.
                topTmp = panelHeight - mPanelCell.measuredHeight
                sceneTopTmp = ((measuredHeight - wholeHeight) / 2).coerceIn(0, measuredHeight)
            } else {
                mPanelCell.layout(0, topTmp, mPanelCell.measuredWidth, panelHeight)
                mDragBar.layout(0, topTmp, mPanelCell.measuredWidth, topTmp + mPanelCell.paddingTop)
                if (sceneState) {
                    mSceneList.layout(
                        0,
                        sceneTopTmp,
                        mSceneList.measuredWidth,
                        sceneTopTmp + mSceneList.measuredHeight
                    )
                }
            }
        } else {
            val panelHeight = mPanelCell.measuredHeight
            // The landscape top centres the panel. If the scene list would then reach past the
            // bottom, the top is moved up by the overflow; for example height 1000, top 200 and
            // scene 900 shift the top to 100.
            var sceneTop = (measuredHeight - panelHeight) / 2
            if (sceneState) {
                mSceneList.measure(
                    View.MeasureSpec.makeMeasureSpec(
                        mPanelWidth,
                        View.MeasureSpec.EXACTLY
                    ), 0
                )
                val height = measuredHeight - (sceneTop + mSceneList.measuredHeight)
                if (height < 0) {
                    sceneTop += height
                }
            }
            // ROTATION_90 puts the panel at x 0 and the scene list to its right. ROTATION_270 puts
            // the scene list first and offsets the panel by the panel width plus
            // mHorizontalPanelMargin.
            when (ResourceUtil.getRotation()) {
                Surface.ROTATION_90 -> {
                    mPanelCell.layout(
                        0,
                        sceneTop,
                        mPanelCell.measuredWidth,
                        sceneTop + mPanelCell.measuredHeight
                    )
                    if (sceneState) {
                        val sceneLeft = mPanelCell.measuredWidth + mHorizontalPanelMargin
                        mSceneList.layout(
                            sceneLeft,
                            sceneTop,
                            sceneLeft + mSceneList.measuredWidth,
                            sceneTop + mSceneList.measuredHeight
                        )
                    }
                }
                Surface.ROTATION_270 -> {
                    mSceneList.layout(
                        0,
                        sceneTop,
                        mSceneList.measuredWidth,
                        sceneTop + mSceneList.measuredHeight
                    )
                    val panelLeft = mPanelCell.measuredWidth + mHorizontalPanelMargin
                    mPanelCell.layout(
                        panelLeft,
                        sceneTop,
                        panelLeft + mPanelCell.measuredWidth,
                        sceneTop + mPanelCell.measuredHeight
                    )
                }
            }
        }
    }

    /**
     * The own size is always maxHeight tall. The width is mPanelWidth in portrait, and in
     * landscape it is the panel width plus margin plus the measured scene list width, so the scene
     * list is measured first.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val isCompatPortrait = ResourceUtil.isCompatPortrait()
        val dragBarWidthSpec = widthMeasureSpec
        val dragBarHeightSpec = heightMeasureSpec
        val maxHeight = if (isCompatPortrait) mMaxHeight else mMaxHeightLandscape
        val widthSpec = View.MeasureSpec.makeMeasureSpec(mPanelWidth, View.MeasureSpec.EXACTLY)
        var heightSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST)
        mDragBar.measure(dragBarWidthSpec, dragBarHeightSpec)

        if (isCompatPortrait) {
            mSceneList.measure(widthSpec, heightSpec)
            val sceneDataHeight = if (isShowSceneData) mSceneList.measuredHeight else 0

            // The room left for the panel under the scene list. Example: mMaxHeight 1600, scenes
            // 300 and padding 20 give 1280.
            val maxHeightCalculated = mMaxHeight - sceneDataHeight - mSceneVerticalPadding

            val dstLayoutHeight = mPanelCell.layoutParams.height
            val dstLayoutWidth = mPanelCell.layoutParams.width
            // Outside edit state and expand animations, a fixed layout height is capped at
            // mMaxHeight, and WRAP_CONTENT is limited to the room under the scenes. The panel cell
            // is also told that cap for its own scroll limit.
            if (!isExpandAnimating && getStateProvider()?.isInEditState() != true) {
                heightSpec =
                    if (dstLayoutHeight >= 0) View.MeasureSpec.makeMeasureSpec(
                        Math.min(
                            mMaxHeight,
                            dstLayoutHeight
                        ), View.MeasureSpec.EXACTLY
                    )
                    else View.MeasureSpec.makeMeasureSpec(
                        maxHeightCalculated,
                        View.MeasureSpec.AT_MOST
                    )
                val calculatedWidthSpec =
                    View.MeasureSpec.makeMeasureSpec(
                        Math.min(mPanelWidth, dstLayoutWidth),
                        View.MeasureSpec.EXACTLY
                    )
                mPanelCell.setMMaxHeightCalculated(
                    Math.min(
                        mPanelCell.getMMaxHeight(),
                        maxHeightCalculated
                    )
                )
                // The last measure call decides the size. While the panel is dragged, the width
                // comes from the layout width that the scaling animation shrinks; otherwise it is
                // the full mPanelWidth.
                mPanelCell.measure(calculatedWidthSpec, heightSpec)
                if (isDraggingPanel) {
                    mPanelCell.measure(calculatedWidthSpec, heightSpec)
                } else {
                    mPanelCell.measure(widthSpec, heightSpec)
                }
            } else {
                // During edit state or an expand animation the scene height is ignored, so the
                // panel may grow up to mMaxHeight, which expandUserList animates toward.
                heightSpec =
                    if (dstLayoutHeight >= 0) View.MeasureSpec.makeMeasureSpec(
                        Math.min(
                            mMaxHeight,
                            dstLayoutHeight
                        ), View.MeasureSpec.EXACTLY
                    )
                    else View.MeasureSpec.makeMeasureSpec(mMaxHeight, View.MeasureSpec.AT_MOST)
                mPanelCell.measure(widthSpec, heightSpec)
            }
        } else {
            // A fixed scene list width set by changeSceneListWidth is honoured; otherwise the list
            // takes the panel width.
            val dstLayoutWidth = mSceneList.layoutParams.width
            heightSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.EXACTLY)
            if (dstLayoutWidth >= 0) {
                mSceneList.measure(
                    View.MeasureSpec.makeMeasureSpec(
                        dstLayoutWidth,
                        View.MeasureSpec.EXACTLY
                    ), heightSpec
                )
            } else {
                mSceneList.measure(widthSpec, heightSpec)
            }

            val dstLayoutHeight = mPanelCell.layoutParams.height
            val panelHeightSpec =
                if (dstLayoutHeight >= 0) View.MeasureSpec.makeMeasureSpec(
                    Math.min(
                        mMaxHeightLandscape,
                        dstLayoutHeight
                    ), View.MeasureSpec.EXACTLY
                )
                else View.MeasureSpec.makeMeasureSpec(
                    mMaxHeightLandscape,
                    View.MeasureSpec.AT_MOST
                )
            mPanelCell.measure(widthSpec, panelHeightSpec)
        }

        // A portrait width of mPanelWidth leaves no room for the scene list beside the panel,
        // which matches the stacked layout in onLayout.
        setMeasuredDimension(
            if (isCompatPortrait) mPanelWidth
            else mPanelWidth + mHorizontalPanelMargin + mSceneList.measuredWidth, maxHeight
        )
    }

    private fun initSceneList(context: Context) {
        val layoutManager = SceneLinearLayoutManager(context)
        mSceneList.layoutManager = layoutManager
        mSceneList.adapter =
            SceneAdapter(mSceneDataShowing, this) { pos ->
                // pos == -100 closes the panel without an item click
                if ((pos >= 0 && pos < mSceneDataShowing.size) || pos == -100) {
                    val click = if (pos != -100) {
                        if (this@UserPanelView::mSceneViewDataHandler.isInitialized) {
                            mSceneViewDataHandler.onItemClick(mSceneDataShowing[pos])
                        } else false
                    } else true
                    // The panel closes only when the click was handled (or pos is -100) and the
                    // provider is not in edit state.
                    getStateProvider()?.let {
                        if (click && !it.isInEditState()) {
                            it.closePanelImmediately()
                        }
                    }
                } else {
                    DebugLog.d("UserPanelView", "onItemClick outofBounds $pos")
                }
            }
    }



    /** 分屏中标志位 **/
    private var isSplittingScreen = false

    private val mSceneData = ArrayList<SceneLabelData>()
    private val mSceneDataShowing = ArrayList<SceneLabelData>()
    private val mRecentData = ArrayList<AppLabelData>()
    val mUserData = ArrayList<AppLabelData>()
    val mRecentDataShowing = ArrayList<AppLabelData>()
    lateinit var mPanelCell: PanelNestedScrollView
    lateinit var mSceneList: RecyclerView
    lateinit var mRecentDivider: View
    val mSettingValue = arrayOf(false, false, false)

    var mUserList: RecyclerView? = null
        private set
    var mUserDataBinder: IUserListDataHandler? = null

    private var mIsSceneAnimEnable = false
    private var mHasPhysicsInited = false

    private var mIsPanelScaling = false

    // item drag listener
    private lateinit var mItemTouchHelper: CustomItemTouchHelper

    // scene list status
    private var isCollapsed = false
    private var mPanelWidth = 0
    private var mSplitPosition = 0

    /**
     * edge panel show guide tips
     * @param list scene tips data
     */
    fun setSceneData(list: List<SceneLabelData>) {
        // The list is made visible and the data stored even in edit state. Filtering and the guide
        // animation are deferred until the next call outside edit state.
        mSceneList.visibility = View.VISIBLE
        mSceneData.clear()
        mSceneData.addAll(list)
        if (getStateProvider()?.isInEditState() == true) {
            DebugLog.d(TAG, "setSceneData in edit state")
            return
        }
        // Arms a one-time guide animation that adaptSceneListSize or the end of
        // changeSceneListHeight consumes.
        mIsSceneAnimEnable = true
        filterSceneData()
        refreshSceneList()
    }

    /**
     * Decides which scenes to show. A scene is skipped when its text matches a user item that fits
     * on screen, because that app is already visible. With no user data, every scene is shown.
     */
    private fun filterSceneData() {
        mSceneDataShowing.clear()
        if (mSceneData.isNotEmpty()) {
            if (mUserData.isEmpty()) {
                DebugLog.w(TAG, "filterSceneData mUserData empty")
                mSceneDataShowing.addAll(mSceneData)
                return
            }
            val sceneId = mSceneData.map { it.text }
            val userLabels = mUserData.map { it.text }
            var filter = true
            // add one scene at a time, then recalculate how many user labels still fit
            loop@ while (filter) {
                // The fit is recomputed on every pass, because getMaxCellHeight subtracts the
                // scene adapter's total height, which can change as scenes are added.
                val maxCellHeight = getMaxCellHeight()
                val showCount = calculateUserListShowCount(maxCellHeight)
                if (DebugLog.isDebuggable()) {
                    DebugLog.d(TAG, "filterSceneData showCount=$showCount")
                }
                // A negative showCount keeps every user label in the comparison.
                val userFilter = if (userLabels.size > showCount && showCount >= 0) {
                    userLabels.subList(0, showCount)
                } else {
                    userLabels
                }
                val sceneShowLabelList = mSceneDataShowing.map { it.text }
                var removeUserLabel: Boolean
                for (i in sceneId.indices) {
                    val sceneLabel = sceneId[i]
                    // Labels already shown are skipped, so a duplicate scene text is added at most
                    // once.
                    if (!sceneShowLabelList.contains(sceneLabel)) {
                        removeUserLabel = false
                        for (labelMixed in userFilter) {
                            if (sceneLabel == labelMixed) {
                                removeUserLabel = true
                                break
                            }
                        }
                        if (!removeUserLabel) {
                            mSceneDataShowing.add(mSceneData[i])
                            // After one scene is added, the outer loop restarts with a fresh fit,
                            // so scenes are taken in list order one per pass.
                            continue@loop
                        }
                    }
                }

                // Reached only when a full pass adds nothing, which ends the loop.
                filter = false
            }
        }
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "filterSceneData result $mSceneDataShowing")
        }
    }

    /**
     * Skipped during a panel drag so the shrunk layout is not disturbed. The work is posted to the
     * main thread, clears recycled holders so item sizes are rebuilt, resizes the list to the
     * adapter's total height, then rebinds.
     */
    private fun refreshSceneList() {
        if (isDraggingPanel) {
            DebugLog.w(TAG, "refreshSceneList() panel is in drag state")
            return
        }
        postOnMainThread {
            if (isShowSceneData) {
                mSceneList.recycledViewPool.clear()
                val sceneAdapter = mSceneList.adapter as SceneAdapter
                val totalHeight = sceneAdapter.getItemTotalHeight()
                adaptSceneListSize(totalHeight)
                mSceneList.adapter!!.notifyDataSetChanged()
            } else {
                mSceneList.visibility = View.GONE
            }
        }
    }

    /**
     * mSettingValue holds three switches: 0 for scenes, 1 for recent apps and 2 for app labels.
     */
    val isShowSceneData: Boolean
        get() = mSettingValue[0]

    val isShowRecentData: Boolean
        get() = mSettingValue[1]

    val isShowAppLabel: Boolean
        get() = mSettingValue[2]

    /**
     * Portrait animates the list height. Landscape keeps the height and only re-narrows items when
     * collapsed. Either way, a pending guide animation runs once, with a flag for whether any
     * scene is showing.
     */
    private fun adaptSceneListSize(height: Int) {
        if (isPortrait) {
            changeSceneListHeight(height)
        } else {
            DebugLog.d(TAG, "adaptSceneListSize isCollapsed $isCollapsed")
            if (isCollapsed) {
                val sceneAdapter = mSceneList.adapter as SceneAdapter
                val itemCollapseWidth = sceneAdapter.getItemCollapseWidth()
                changeSceneListWidth(itemCollapseWidth, false)
            }
            if (mIsSceneAnimEnable) {
                mIsSceneAnimEnable = false
                getStateProvider()?.reallyPlaySceneGuideAnimation(mSceneDataShowing.isNullOrEmpty().not())
            }
        }
    }

    val isPortrait: Boolean
        get() = ResourceUtil.isCompatPortrait()

    /**
     * The flag changes in both orientations, but only landscape narrows the scene items. A second
     * call returns early.
     */
    fun collapseIfNeeded() {
        DebugLog.d(TAG, "collapseIfNeeded isCollapsed $isCollapsed isPortrait $isPortrait")
        if (isCollapsed) {
            return
        }
        isCollapsed = true
        if (!isPortrait) {
            val sceneAdapter = mSceneList.adapter as SceneAdapter
            val width = sceneAdapter.getItemCollapseWidth()
            changeSceneListWidth(width)
        }
    }

    /**
     * Each item is delayed 20 ms more than the one before (0, 20, 40 ms…). Only adapter positions
     * 0 until childCount are looked up, so holders that are not laid out are skipped by the safe
     * cast.
     */
    private fun changeSceneListWidth(width: Int, withAnim: Boolean = true) {
        val childCount = mSceneList.childCount
        for (i in 0 until childCount) {
            val holder = mSceneList.findViewHolderForAdapterPosition(i) as? SceneHolder
            holder?.changeWidth(
                i * 20L, width, getStateProvider()?.isLeftSide() == true, withAnim
            )
        }
    }

    /**
     * Animates layout height from the measured height to the target over 400 ms. Clearing
     * listeners before cancel keeps an earlier run's end step from snapping to a stale height.
     */
    private fun changeSceneListHeight(height: Int) {
        val animator = mSceneList.getCommonAnimator()!!
        animator.removeAllUpdateListeners()
        animator.removeAllListeners()
        animator.cancel()
        animator.setIntValues(mSceneList.measuredHeight, height)
        animator.addUpdateListener { valueAnimator ->
            mSceneList.updateLayoutParams {
                this.height = valueAnimator.animatedValue as Int
            }
        }
        // End snaps to the exact target and fires the pending guide animation with true only if
        // the list has height and scenes to show.
        animator.addListener(doLast = {
            mSceneList.updateLayoutParams { this.height = height }
            if (mIsSceneAnimEnable) {
                mIsSceneAnimEnable = false
                getStateProvider()?.reallyPlaySceneGuideAnimation(
                    height > 0 && mSceneDataShowing.isNullOrEmpty().not()
                )
            }
            mSceneList.setCommonAnimator(null)
        })
        animator.interpolator = ENTER_EDIT_INTERPOLATOR
        animator.duration = 400
        animator.start()
    }

    private fun changeSceneListHeightWithNoAnimation(height: Int) {
        mSceneList.updateLayoutParams { this.height = height }
    }

    /**
     * Landscape restores items to the full panel width. Portrait only clears the flag.
     */
    fun expandIfNeeded() {
        DebugLog.d(TAG, "expandIfNeeded isCollapsed $isCollapsed isPortrait $isPortrait")
        if (!isCollapsed) {
            return
        }
        isCollapsed = false
        if (!isPortrait) {
            changeSceneListWidth(mPanelWidth)
        }
    }

    /**
     * edge panel show recent data
     */
    private fun setRecentData(list: List<AppLabelData>) {
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "setRecentData " + list.joinToString())
        }
        // Recent updates are dropped in edit state, so the recent zone stays unchanged while items
        // are rearranged.
        if (getStateProvider()?.isInEditState() == true) {
            return
        }
        mRecentData.clear()
        mRecentData.addAll(list)

        filterRecentData()

        refreshEditBtnText()
        // The divider between recent zone and grid is hidden when either side is empty. This step
        // never shows it; collapseUserList does.
        if (mUserData.isNullOrEmpty() || mRecentDataShowing.isNullOrEmpty()) {
            mRecentDivider.visibility = GONE
        }
        refreshRecentDataZone()
        refreshUserListDataZoneHeight()
        // Scenes are refiltered last because the recent zone changes how many user items fit and
        // thus which scene texts collide.
        filterSceneData()
        refreshSceneList()
    }

    /**
     * Picks the first two recent apps that are not among the user items that fit. Example: recent
     * [A, B, C] and visible user items [B] give [A, C]. Fewer than two results clear the list, so
     * the zone shows two items or none. Nothing is chosen until the grid adapter reports a
     * positive item height.
     */
    private fun filterRecentData() {
        mRecentDataShowing.clear()
        if (mRecentData.size > 1) { // recent need 2 icon at least
            val adapter = mUserList?.adapter as? UserListAdapter
            if ((adapter?.itemHeight ?: -1) > 0) {
                val showCount = calculateUserListShowCount(getMaxCellHeight())
                val filteredData = if (mUserData.size < showCount) {
                    mUserData
                } else {
                    mUserData.subList(0, showCount)
                }

                for (item in mRecentData) {
                    if (!filteredData.contains(item)) {
                        mRecentDataShowing.add(item)
                    }
                    if (mRecentDataShowing.size == 2) {
                        break
                    }
                }
                if (DebugLog.isDebuggable()) {
                    DebugLog.d(TAG, "mRecentDataShowing filter-size = $showCount ")
                }
                if (mRecentDataShowing.size < 2) {
                    mRecentDataShowing.clear()
                }
            }
        }
    }

    /**
     * Skipped during a panel drag. Passing true runs the refresh right away in the caller; the
     * default posts it to the main thread.
     */
    private fun refreshRecentDataZone(delay: Boolean = false) {
        DebugLog.d(TAG, "refreshRecentDataZone")
        if (isDraggingPanel) {
            DebugLog.w(TAG, "refreshRecentDataZone() panel is in drag state")
            return
        }
        val run = Runnable {
            mUserList?.adapter?.notifyDataSetChanged()
            refreshUserListDataZoneHeight(delay)
        }
        if (delay) {
            run.run()
        } else {
            postOnMainThread { run.run() }
        }
    }

    /**
     * True from triggerDragState until releasePhysic. Refresh methods check it so data changes do
     * not relayout the shrunk, physics-driven panel.
     */
    val isDraggingPanel: Boolean
        get() = mIsPanelScaling || mHasPhysicsInited

    private fun initUserList(context: Context) {
        mItemTouchHelper = CustomItemTouchHelper(DragHelper())
        mPanelCell.setMTouchHelper(mItemTouchHelper)
        mUserList?.itemAnimator = CalvoVoItemAnimator()
        mUserList?.setHasFixedSize(true)
        // Twenty cached item views cover the user list maximum that canAdd enforces.
        mUserList?.setItemViewCacheSize(20)
        mUserList?.isDrawingCacheEnabled = true
        mUserList?.drawingCacheQuality = View.DRAWING_CACHE_QUALITY_HIGH
        // Handler for presses on grid items. In edit state it starts an item drag. Otherwise it
        // starts a split drag when the binder allows that app, storing the position with the low
        // bit set, so item 3 is stored as 7.
        val mOpenSplitClickListener = { holder: RecyclerView.ViewHolder ->
            if (!isDraggingPanel) {
                if (getStateProvider()?.isInEditState() == true) {
                    // start drag in edit mode
                    startEditStrag(holder)
                } else {
                    if (holder.adapterPosition < mUserData.size) {
                        // check is allowed open split screen
                        val data = mUserDataBinder
                        if (data != null && data.canSplitScreen(mUserData[holder.adapterPosition])) {
                            // remember the clicked position
                            mSplitPosition = 1 or (holder.adapterPosition shl 1)
                            // start split screen
                            startSplitScreen(holder.itemView, mUserData[holder.adapterPosition])
                        }
                    }
                }
            }
        }
        // The adapter is given the live lists and settings array, so later in-place edits to them
        // are what it renders after a notify call.
        val adapter = UserListAdapter(
            mUserData,
            mRecentDataShowing,
            mSettingValue,
            this,
            this,
            { holder: RecyclerView.ViewHolder ->
                if (!isDraggingPanel && holder.adapterPosition in mUserData.indices) {
                    mUserDataBinder?.onItemClick(holder.itemView, mUserData[holder.adapterPosition])
                }
            },
            mOpenSplitClickListener
        )
        mUserList?.adapter = adapter
        // The helper is attached before the layout manager is set. Its callback only allows moves
        // while a drag is active in edit state.
        mItemTouchHelper.attachToRecyclerView(mUserList)
        //set mLayoutManager
        mUserList?.layoutManager = object : GridLayoutManager(context, 2) {
            override fun supportsPredictiveItemAnimations(): Boolean = false
        }
    }

    /**
     * Ignored while another item drag is active. The view is scrolled by half of 10 percent of its
     * width (10 px for a 200 px item) and its scale is forced back to 1.
     */
    private fun startEditStrag(holder: RecyclerView.ViewHolder) {
        if (mItemTouchHelper.isDragging) {
            DebugLog.d(TAG, "start edit is in isDragging")
            return
        }
        mItemTouchHelper.startDrag(holder)
        val userView = holder.itemView
        val extra = (userView.width * (1.1f - 1f) / 2f).toInt()
        userView.scrollBy(-extra, extra)
        userView.scaleX = 1f
        userView.scaleY = 1f
        userView.invalidate()
    }

    /**
     * Exposed so callers can tell that a split drag (floating unit or system drag) is in progress.
     */
    fun isSplittingScreen(): Boolean = isSplittingScreen

    companion object {
        private const val TAG = "UserPanelView"
        private val ENTER_EDIT_INTERPOLATOR = PathInterpolator(0.38f, 1.25f, 0.2f, 1f)
    }



    var mUserDataBinder: IUserListDataHandler? = null

    private var mRecentDataBinder: IRecentDataHandler? = null

    internal val mUserData = ArrayList<AppLabelData>()

    internal var mRecentDataShowing: List<AppLabelData> = emptyList()

    internal var mUserList: RecyclerView? = null

    // 拆分屏幕
    var onSplitDragChanged: (Boolean) -> Unit = {}
    private var mSplittingView: CustomDrawableUnit? = null
    private var isSplittingScreen = false
    private var isSplitOutSide = false
    private var mSplittingAppLabelData: AppLabelData? = null
    private var mSplittingItemView: View? = null
    private var mSplitPosition = 0
    private val mWidth: Int = 0
    private val mHeight: Int = 0

    /**
     * panel cell
     */
    internal lateinit var mPanelCell: PanelNestedScrollView

    internal open lateinit var mRecentZone: ViewGroup

    internal open lateinit var mEditText: TextView

    internal open lateinit var mEditDivider: View

    internal lateinit var mSceneList: RecyclerView
    private var mSceneVerticalPadding: Int = 0

    private lateinit var mItemTouchHelper: CustomItemTouchHelper
    private val MIMETYPE_APPLICATION_ACTIVITY = "application/vnd.android.activity"
    private val MIMETYPE_APPLICATION_SHORTCUT = "application/vnd.android.shortcut"
    private val EXTRA_SMART_SIDE_BAR_RECT = "smart_side_bar_rect"
    private var mRect = Rect()
    private var isExpandAnimating = false

    /**
     * Used as the bottom margin of the recent zone when the grid is empty, and as the grid's top
     * or bottom margin in the edit transitions.
     */
    internal val targetMargin = resources.getDimensionPixelSize(R.dimen.recent_scrollview_margin_bottom)

    /**
     * Records the panel's on-screen bounds in mRect. Later drops are compared with it to decide
     * whether the app left the panel. The pressed icon is dimmed to 0.3 until the drag ends.
     */
    private fun startSplitScreen(appLabelView: View, appLabelData: AppLabelData) {
        DebugLog.d(TAG, "startSplitScreen: " + CommonFeatureOption.sIsSystemSplitScreen)
        // 获取mRect
        val rectLocation = IntArray(2)
        mPanelCell.getLocationOnScreen(rectLocation)
        mRect.set(
            rectLocation[0],
            rectLocation[1],
            rectLocation[0] + mPanelCell.measuredWidth,
            rectLocation[1] + mPanelCell.measuredHeight
        )
        val combinedImageView =
            appLabelView.findViewById<CombinedImageView>(R.id.img_icon)
        isSplittingScreen = true
        // 分屏分原生和非原生
        if (!CommonFeatureOption.sIsSystemSplitScreen) {
            // Only one floating unit exists at a time, so a leftover one is hidden and its source
            // view restored before a new one is made.
            val currentView = mSplittingView
            if (currentView != null) {
                WindowUtil.hideDrawableUnit(currentView)
                currentView.view?.alpha = 1.0f
                mSplittingView = null
            }
            val offset = IntArray(2)
            combinedImageView.getLocationOnScreen(offset)
            val shadowColor = ResourceUtil.getColor(R.color.coloros_split_shadow_background)
            val innerColor = ResourceUtil.getColor(R.color.coloros_split_background)
            val padding = ResourceUtil.getDimension(R.dimen.panel_gap)

            // The floating unit starts at the icon's screen position. Its shadow background stays
            // transparent until moveSplitScreen sees the finger leave the panel.
            val splittingViewBackground = ShadowDrawable(shadowColor, innerColor, padding)
            isSplitOutSide = false
            mSplittingView = CustomDrawableUnit(
                combinedImageView,
                0f,
                0f,
                0f,
                0f, 0,
                0,
                offset[0].toFloat() - 0f,
                offset[1].toFloat() - 0f,
                0f, 1.0f,
                true, 0f, 0f, 0,
                splittingViewBackground.startSplitScreen(),
                null,
                splittingViewBackground
            )
            WindowUtil.showDrawableUnit(mSplittingView!!)
            splittingViewBackground.setAlpha(0)
        } else {
            startNormalSplitScreen(appLabelView, appLabelData, combinedImageView)
        }
        combinedImageView.alpha = 0.3f
    }

    /**
     * System path. It tells listeners a split drag began, keeps the item for the drag listener,
     * and starts a global drag whose clip carries the launch request.
     */
    private fun startNormalSplitScreen(
        appLabelView: View,
        appLabelData: AppLabelData,
        combinedImageView: View
    ) {
        onSplitDragChanged.invoke(true)
        mSplittingItemView = appLabelView
        mSplittingAppLabelData = appLabelData
        // 判断是否点击了应用快捷方式
        val flag = mSplittingAppLabelData?.entryBean?.type == 1
        // An entry type of 1 is sent with the shortcut MIME type; any other type is sent as an
        // activity.
        val mimeType = if (flag) MIMETYPE_APPLICATION_SHORTCUT else MIMETYPE_APPLICATION_ACTIVITY

        DebugLog.d(TAG, "startDragAndDrop start ")
        val clipDescription = ClipDescription("smart_split", arrayOf(mimeType))
        val packageManager = context.packageManager
        // The double-bang throws if the item has no package name.
        val launchIntentForPackage = packageManager.getLaunchIntentForPackage(
            appLabelData.entryBean?.pkg!!
        )
        val pendingIntent = PendingIntent.getActivity(
            context, 0, launchIntentForPackage, PendingIntent.FLAG_IMMUTABLE
        )
        // The intent bundles an immutable PendingIntent for the package's launch activity, the
        // user handle for the current uid, and the panel bounds flattened to a string.
        val intent = Intent()
        intent.putExtra("android.intent.extra.PENDING_INTENT", pendingIntent)
        intent.putExtra(
            Intent.EXTRA_USER,
            UserHandle.getUserHandleForUid(ActivityManagerNative.a())
        )
        intent.putExtra(EXTRA_SMART_SIDE_BAR_RECT, mRect.flattenToString())
        // DRAG_FLAG_GLOBAL lets windows outside this one receive the drop.
        combinedImageView.startDragAndDrop(
            ClipData(clipDescription, ClipData.Item(intent)),
            DragShadowBuilder(combinedImageView),
            null,
            View.DRAG_FLAG_GLOBAL
        )
        DebugLog.d(TAG, "startDragAndDrop end")
    }

    /**
     * Each drag event re-finds the icon of the item being split so its alpha can be restored
     * whatever the outcome.
     */
    private fun setDropAndDropListener() {
        setOnDragListener(object : OnDragListener {
            override fun onDrag(v: View?, event: DragEvent): Boolean {
                val action = event.action
                DebugLog.d(TAG, "startDragAndDrop state:$action")
                var imageView: CombinedImageView? = null
                if (mSplittingItemView != null) {
                    imageView =
                        mSplittingItemView?.findViewById(R.id.img_icon)
                }
                when (action) {
                    // A drop on this view only restores the icon. Closing and statistics wait for
                    // DRAG_ENDED.
                    DragEvent.ACTION_DROP -> if (imageView != null) {
                        imageView.alpha = 1f
                    }

                    // Ends the split state. The panel closes and the split is recorded only when
                    // the end point is known and outside mRect; an end point of (0, 0) is only
                    // logged.
                    DragEvent.ACTION_DRAG_ENDED -> {
                        onSplitDragChanged.invoke(false)
                        val dropX = event.x.toInt()
                        val dropY = event.y.toInt()
                        DebugLog.d(TAG, "x:$dropX")
                        DebugLog.d(TAG, "y:$dropY")
                        DebugLog.d(TAG, "mRect:" + mRect.toString())
                        if (dropX == 0 && dropY == 0) {
                            DebugLog.d(TAG, "mains drop in panel rect")
                        } else if (!mRect.contains(dropX, dropY)) {
                            DebugLog.d(TAG, "closePanel")
                            stateProvider?.closePanelImmediately()
                            StatisticsHelper.onOverlayEventOthers(
                                "overlay_action_split",
                                mSplittingAppLabelData?.entryBean
                            )
                        }
                        imageView?.alpha = 1f
                        // The item view runs its cancel animation so a press-scale effect is
                        // undone.
                        if (mSplittingItemView != null) {
                            val alphaAnimator = mSplittingItemView!!.performCancelAnim()
                            if (alphaAnimator != null) alphaAnimator.start()
                        }
                        isSplittingScreen = false
                    }
                }
                return true
            }
        })
    }

    /**
     * Active only for the floating-unit path. Inside the panel the unit follows the finger with no
     * offset and springs back once if it had left. Outside, it is offset by half of mWidth and
     * mHeight (200 and 150 for 400 by 300), drawn opaque and marked as outside.
     */
    private fun moveSplitScreen(dX: Float, dY: Float, x: Float, y: Float) {
        if (CommonFeatureOption.sIsSystemSplitScreen) {
            DebugLog.d(
                TAG, "startDragAndDrop moveSplitScreen: fold screen x " + x + " y " + y + " return"
            )
            return
        }
        if (!isSplittingScreen) {
            return
        }
        val mSplittingViewC = mSplittingView ?: return
        var offsetX: Float
        var offsetY: Float
        if (mRect.contains(x.toInt(), y.toInt())) {
            if (isSplitOutSide) {
                mSplittingViewC.moveBackAnimator()
                isSplitOutSide = false
                mSplittingViewC.drawable?.setOutSide(false)
            }
            offsetY = 0f
            offsetX = offsetY
        } else {
            offsetX = (mWidth / 2).toFloat()
            offsetY = (mHeight / 2).toFloat()
            isSplitOutSide = true
            mSplittingViewC.drawable?.setAlpha(255)
            mSplittingViewC.drawable?.setOutSide(true)
        }
        mSplittingViewC.move(dX, dY)
        mSplittingViewC.changeOffset(offsetX, offsetY, offsetX, offsetY)
    }

    /**
     * Floating-unit path only. The unit is always hidden and its source restored. A release
     * outside mRect closes the panel and reports the item as dragged out to the binder chosen by
     * the low bit of mSplitPosition.
     */
    private fun finishSplitScreen(dX: Float, dY: Float, x: Float, y: Float) {
        DebugLog.d(TAG, "startDragAndDrop finishSplitScreen isSplittingScreen $isSplittingScreen")
        if (CommonFeatureOption.sIsSystemSplitScreen) {
            DebugLog.d(TAG, "finishSplitScreen: fold screen return")
            return
        }
        if (!isSplittingScreen) {
            return
        }
        mSplittingView?.let {
            WindowUtil.hideDrawableUnit(it)
            it.view?.alpha = 1f
            it.onHide()
            if (!mRect.contains(x.toInt(), y.toInt())) {
                stateProvider?.closePanelImmediately()
                // 最低位区分用户列表和最近列表，其余位为位置
                if ((mSplitPosition and 0x1) == 0x1) {
                    // Example: a stored 7 decodes to user item 3, and a stored 2 decodes to recent
                    // item 1.
                    mUserDataBinder?.onItemDraggedOut(mUserData[mSplitPosition shr 1])
                } else {
                    mRecentDataBinder?.onItemDraggedOut(mRecentDataShowing[mSplitPosition shr 1])
                }
            }
            mSplittingView = null
            isSplittingScreen = false
            DebugLog.d(TAG, "finishSplitScreen isSplittingScreen $isSplittingScreen")
        }
    }

    /**
     * Ignored during a panel drag. An active item drag is undone first so the helper holds no
     * stale holder.
     */
    private fun setUserData(data: List<AppLabelData>) {
        DebugLog.d(
            TAG,
            " setUserData to notifyItemRangeChanged ${data.size}" +
                " isExpandAnimating $isExpandAnimating"
        )
        if (isDraggingPanel) {
            DebugLog.w(TAG, "setUserData() panel is in drag state")
            return
        }
        var isDragging = mItemTouchHelper.isDragging
        if (isDragging) {
            mItemTouchHelper.restore(mUserList)
        }
        // Outside the expand animation, the full chain runs: button text, scene filter, recent
        // filter and heights. Scenes are filtered before recent, and both depend on the new user
        // list.
        if (!isExpandAnimating) {
            mUserData.clear()
            mUserData.addAll(data)
            // While an item was being dragged, positions may have shifted, so every item is
            // rebound instead of a range.
            if (isDragging) {
                mUserList?.adapter?.notifyDataSetChanged()
            } else {
                mUserList?.adapter?.notifyItemRangeChanged(0, mUserData.size)
            }
            refreshEditBtnText()
            filterSceneData()
            refreshSceneList()
            filterRecentData()
            refreshRecentDataZone()
            refreshUserListDataZoneHeight()
            if (stateProvider?.isInEditState() == true) {
                // 处于编辑态时刷新
                notifyRefresh()
            }
            // The reset to the top is deferred through delay so it runs after the rebind.
            delay {
                mUserList?.scrollToPosition(0)
                mPanelCell.smoothScrollTo(0, 0)
            }
        } else {
            // During the expand animation, only the items are rebound. The heights being animated
            // are left alone and are set by the animation's end step.
            mUserData.clear()
            mUserData.addAll(data)
            mUserList?.adapter?.notifyItemRangeChanged(0, mUserData.size)
        }
    }

    /**
     * Three or more items always show the edit label with both edit views excluded in the panel
     * cell. Below three, they are excluded only if both recent and user items exist, and the label
     * reads add only for an empty list.
     */
    private fun refreshEditBtnText() {
        if (isDraggingPanel) {
            DebugLog.w(TAG, "refreshEditBtnText() panel is in drag state")
            return
        }
        mEditText.setText(
            if (mUserData.size >= 3) {
                mPanelCell.addExcludedView(mEditText, mEditDivider)
                R.string.coloros_ep_edit_button_edit
            } else {
                if (!mRecentDataShowing.isNullOrEmpty() && mUserData.isNotEmpty()) {
                    mPanelCell.addExcludedView(mEditText, mEditDivider)
                } else {
                    mPanelCell.removeExcludedView(mEditDivider, mEditText)
                }
                when (mUserData.size) {
                    0 -> R.string.coloros_ep_edit_button_add
                    else -> R.string.coloros_ep_edit_button_edit
                }
            }
        )
    }

    /**
     * Called to cancel a split from outside. It restores the icon alpha and the item scale, hides
     * any floating unit, and clears the split flag.
     */
    internal fun resetSplitView() {
        if (isSplittingScreen) {
            DebugLog.d(TAG, "resetSplitView")
            val combinedImageView = mSplittingItemView?.findViewById<CombinedImageView>(R.id.img_icon)
            combinedImageView?.alpha = 1f
            mSplittingItemView?.scaleX = 1f
            mSplittingItemView?.scaleY = 1f
            val currentView = mSplittingView
            if (currentView != null) {
                WindowUtil.hideDrawableUnit(currentView)
                currentView.view?.alpha = 1f
                currentView.onHide()
                mSplittingView = null
                DebugLog.d(TAG, "resetSplitView mSplittingView end")
            }
            isSplittingScreen = false
        }
    }

    /**
     * Function: 刷新用户区域高度
     */
    internal fun refreshUserListDataZoneHeight(
        adjustHeightAfterLayout: Boolean = false
    ) {
        // Skipped during a panel drag. Otherwise the work is deferred through delay, so layout
        // changes queued earlier in this frame settle first.
        if (isDraggingPanel) {
            DebugLog.w(TAG, "refreshUserListDataZoneHeight() panel is in drag state")
            return
        }
        delay {
            refreshUserListDataZoneHeight1(adjustHeightAfterLayout)
        }
    }

    /**
     * An empty grid outside edit state gives the recent zone a bottom margin of targetMargin; any
     * other case sets it to 0.
     */
    internal fun resetRecentZoneBottomMargin() {
        if ((mUserList!!.adapter as UserListAdapter).itemCount == 0 && stateProvider?.isInEditState() != true) {
            val layoutParams =
                mRecentZone.layoutParams as MarginLayoutParams
            layoutParams.bottomMargin = targetMargin
            mRecentZone.layoutParams = layoutParams
        } else {
            val layoutParams =
                mRecentZone.layoutParams as MarginLayoutParams
            layoutParams.bottomMargin = 0
            mRecentZone.layoutParams = layoutParams
        }
    }

    /**
     * 普通面板可以显示的最大高度
     */
    internal fun getMaxCellHeight(): Int {
        // Example: a max panel height of 1600, scene padding 20 and scenes 300 give 1280. Scenes
        // are not subtracted in landscape, in edit state, or when hidden, and the result stays
        // within 0..1600.
        val editing = stateProvider?.isInEditState() == true
        val maxPanelHeight = this.maxPanelHeight
        val sceneHeight =
            if (isPortrait && isShowSceneData && editing.not()) {
                mSceneVerticalPadding + (mSceneList.adapter as SceneAdapter).getItemTotalHeight()
            } else {
                0
            }
        return (maxPanelHeight - sceneHeight).coerceIn(0, maxPanelHeight)
    }

    companion object {
        private const val TAG = "UserPanelView"
    }

    companion object {
        private const val TAG = "UserPanelView"
        private const val MOVER_LEFT = 1
        private const val MOVER_RIGHT = 2
        private const val MOVER_SPRING = 3
        val ENTER_EDIT_INTERPOLATOR = PathInterpolator(0.20f, 0.00f, 0.00f, 1.00f)

        private const val LIST_ONE_LINE_ITEM_COUNT = 2
    }

    private lateinit var mSceneData: ArrayList<SceneLabelData>
    private lateinit var mRecentData: List<AppLabelData>
    internal lateinit var mUserData: ArrayList<AppLabelData>

    private var mRecentDataBinder: IRecentDataHandler? = null
    private var mSceneViewDataHandler: ISceneViewDataHandler? = null
    internal var mUserDataBinder: IUserListDataHandler? = null

    private var mSettingDataHandler: ISettingDataHandler? = null
    private var canHandleTouchEvent = true
    private var isTouched = false
    private var isCollapsed = false
    private var mRect = Rect()
    private val MAX_CHECK_TIME = 500
    private var checkTime = 0
    private val CHECK_TIME_INTERVAL = 30L
    private var physicUpRunnable: Runnable? = null
    private val mFrameRect = Rect()
    private var mIsDragging = false
    private var mIsPanelScaling: Boolean = false
    private var mVelocityTracker: VelocityTracker? = null
    private var mMaximumVelocity: Float = 0f
    private var mDragBarViewRect = Rect()
    internal val mDragBarViewHeight: Int = resources.getDimensionPixelSize(R.dimen.edge_panel_drag_bar_height)
    private lateinit var mMover: b_2
    internal var mEventX = 0f
    internal var mEventY: Float = 0f
    private val MAX_ICON_SINGLE_COUNT_HIDE_LABEL_STATUS = 6
    private lateinit var mItemTouchHelper: CustomItemTouchHelper

    private var isExpandAnimating: Boolean = false

    internal lateinit var mPanelCell: PanelNestedScrollView

    private lateinit var mDragBar: FrameLayout
    internal lateinit var mSceneList: RecyclerView
    internal lateinit var mRecentZone: ViewGroup
    internal lateinit var mEditDivider: View
    internal lateinit var mEditText: TextView
    internal var mUserList: RecyclerView? = null
    val dragBarLocation = IntArray(2)

    internal var mEndPanelCellWidth: Int = 0
    internal var mEndPanelCellHeight: Int = 0

    /**
     * Returns how many user items fit, as whole rows times two. Example: 1000 px, recent shown
     * with margins 20 and 16, and item height 180 give 964 / 180 = 5.36, so 5 rows. Seven items
     * need 4 rows plus the recent row, which is 5. That is capped at 6, the recent row is removed,
     * and the result is 4 × 2 = 8 items.
     */
    fun calculateUserListShowCount(availableHeight: Int): Int {
        val adapter = mUserList?.adapter as? UserListAdapter
        val itemHeight = adapter?.getItemHeight() ?: -1
        if (itemHeight == 0) {
            return 0
        }
        // 减去近期数据区域的上边距
        var heightAvailable = availableHeight
        val topMargin: Int
        // The recent zone's top margin counts only when there is recent data and the switch is on.
        if (mRecentData.isNotEmpty() && isShowRecentData) {
            heightAvailable -= (mRecentZone.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0

            topMargin = (mUserList!!.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        } else {
            topMargin = (mUserList!!.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        }
        heightAvailable -= topMargin

        // A fractional row counts as a full row only when more than 0.8 of it fits, so 5.85 gives
        // 6 rows but 5.36 gives 5.
        val originalCount = heightAvailable / itemHeight.toFloat()
        val minCount = floor(originalCount).toInt()
        val delta: Float = originalCount - minCount
        val singleLineCount: Int = if (delta > 0.8f) {
            ceil(originalCount).toInt()
        } else {
            minCount
        }
        DebugLog.d(TAG, "originalCount = $originalCount minCount = $minCount delta = $delta singleLineCount = $singleLineCount")
        // Items are two per row, so five items need three rows. The recent zone adds one more row
        // when shown.
        val dataCount = ceil((mUserData.size) / 2.0).toInt() + if (mRecentData.isNotEmpty() && isShowRecentData) 1 else 0

        val maxShow = if (dataCount < singleLineCount) dataCount else singleLineCount

        val singleCountHideStatus = maxShow.coerceAtMost(MAX_ICON_SINGLE_COUNT_HIDE_LABEL_STATUS)

        val lineCount = singleCountHideStatus - (if (mRecentData.isNotEmpty() && isShowRecentData) 1 else 0)

        val realLineCount = lineCount.coerceAtLeast(0)
        DebugLog.d(TAG, "dataCount = $dataCount  singleLineCount = $realLineCount   delta = $delta")
        // An item height of 0 returns 0 earlier. The final count never goes below zero.
        return realLineCount * LIST_ONE_LINE_ITEM_COUNT
    }

    /**
     * Call once after construction. The binders are stored before each subscribe call because the
     * subscribe helpers do nothing while their handler is null.
     */
    fun init(
        recentDataBinder: IRecentDataHandler,
        sceneDataBinder: ISceneViewDataHandler,
        userDataBinder: IUserListDataHandler,
        handler: IImageDataHandler?,
        mSettingDataHandler: ISettingDataHandler?
    ) {
        this.mRecentDataBinder = recentDataBinder
        this.mSceneViewDataHandler = sceneDataBinder
        subscribeRecentList()
        subscribeSceneList()

        this.mUserDataBinder = userDataBinder
        this.mUserDataBinder?.subscribeUserDataList(mUserDataObserver)
        this.mImageDataHandler = handler
        this.mSettingDataHandler = mSettingDataHandler
        this.mSettingDataHandler?.subscribeRecentDataShow(mRecentSettingDataObserver)
        this.mSettingDataHandler?.subscribeShowAppLabel(mShowAppLabelDataObserver)
        this.mSettingDataHandler?.subscribeShowSceneData(mShowSceneDataObserver)
    }

    /**
     * Resets scroll and fling state and blocks touch handling until setCanHandleTouchEvent(true)
     * is called.
     */
    fun resetStateWhenBarShow() {
        mPanelCell.resetAnimateFling()
        mUserList?.scrollToPosition(0)
        mPanelCell.scrollTo(0, 0)
        this.setCanHandleTouchEvent(false)
        isTouched = false
        mPanelCell.setTouched(false)
    }

    fun setCanHandleTouchEvent(canHandleTouchEvent: Boolean) {
        this.canHandleTouchEvent = canHandleTouchEvent
    }

    /**
     * Out-of-range positions are logged and ignored. The binder is told the new index after the
     * local list is updated.
     */
    private fun moveUserListData(fromPosition: Int, toPosition: Int) {
        if (fromPosition < 0 || fromPosition >= mUserData.size ||
            toPosition < 0 || toPosition >= mUserData.size
        ) {
            DebugLog.w(TAG, "the index of item in userlist is null:$fromPosition")
            return
        }

        val movedItem = mUserData[fromPosition]
        mUserData.remove(movedItem)
        mUserData.add(toPosition, movedItem)
        mUserDataBinder?.onPositionChange(movedItem, toPosition)
    }

    /**
     * The first provider seen is cached. Leaving edit state runs expandUserList. Entering it stops
     * any item drag, runs collapseUserList and hands the current list to the binder.
     */
    override fun onEditStateChange(provider: IEditStateProvider, inEdit: Boolean) {
        if (mStateProvider == null) {
            mStateProvider = provider
        }
        if (!inEdit) {
            expandUserList()
        } else {
            if (mItemTouchHelper.isDragging()) {
                mItemTouchHelper.stopDrag()
            }

            collapseUserList()
            mUserDataBinder?.onComplete(mUserData)
        }
    }

    private var mStateProvider: IEditStateProvider? = null

    /**
     * Returns the cached provider. Otherwise it asks the parent, which may be a child, a finder or
     * the provider itself, and caches whatever it gets, including null.
     */
    override fun getStateProvider(): IEditStateProvider? {
        if (mStateProvider != null) {
            return mStateProvider
        }

        val p = when (val parent = this.parent) {
            is IEditStateSensitiveChild -> {
                parent.getStateProvider()
            }

            is IViewEditStateChildFinder -> {
                parent.getStateProvider()
            }

            is IEditStateProvider -> {
                parent
            }

            else -> {
                null
            }
        }
        mStateProvider = p
        return p
    }

    /**
     * Restores the normal look without animation. It commits the list if edit state is still on,
     * restores alphas and visibility, re-enables scrolling, lifts the scroll cap and returns the
     * panel to WRAP_CONTENT.
     */
    override fun resetToNotEditState() {
        mUserList?.adapter?.notifyItemRangeChanged(0, mUserData.size)
        // 仍处于编辑状态时提交用户列表数据
        getStateProvider()?.let {
            if (it.isInEditState()) {
                mUserDataBinder?.onComplete(mUserData)
            }
        }

        refreshEditBtnText()

        mRecentZone.alpha = 1.0f

        // In portrait, the scene list height is set directly to the items' total height plus
        // padding, or 0 when there are no scenes.
        if (isPortrait) {
            val height = if (mSceneData.isEmpty()) 0 else {
                val adapter = mSceneList.adapter as SceneAdapter
                (adapter.getItemTotalHeight() + mSceneList.getPaddingTop() + mSceneList.getPaddingBottom())
            }
            changeSceneListHeightWithNoAnimation(height)
        }
        mSceneList.visibility = View.VISIBLE
        mSceneList.alpha = 1.0f
        mEditDivider.visibility = View.VISIBLE
        mEditText.visibility = View.VISIBLE
        isExpandAnimating = false
        mPanelCell.setScrollable(true)
        mPanelCell.setMMaxScrollY(-1)
        mPanelCell.updateLayoutParams<ViewGroup.LayoutParams> { height = ViewGroup.LayoutParams.WRAP_CONTENT }
        refreshRecentDataZone()
        mPanelCell.background.alpha = 0xFF
    }

    /**
     *  刷新边缘面板中应用列表的高度
     */
    private fun refreshUserListDataZoneHeightNoAnimation() {
        val userListAdapter = mUserList?.adapter as UserListAdapter
        val height = userListAdapter.getItemTotalHeight()
        // Collapsed: the grid takes its full height up to the panel cell's computed cap. Expanded:
        // the height is clamped between the expand bounds, and the panel's scroll cap is updated
        // to match.
        val maxHeight = if (this.isCollapsed) {
            mPanelCell.getMMaxHeightCalculated()
        } else {
            maxPanelHeight
        }
        val needChangeHeight = if (this.isCollapsed) {
            min(maxHeight, height)
        } else {
            height.coerceIn(
                userListExpandMinHeight(),
                userListExpandMaxHeight()
            ).also {
                mPanelCell.setMMaxScrollY(getPanelExpandMaxScrollY(it))
            }
        }
        mUserList!!.updateLayoutParams<ViewGroup.LayoutParams> { this.height = needChangeHeight }
    }

    /**
     * Builds the drag bar's screen rect from the panel width and the drag bar height, so a raw
     * touch point can be tested. It returns false when the bar is not visible.
     */
    fun isInDragViewRect(x: Float, y: Float): Boolean {
        if (mDragBar.visibility != View.VISIBLE) {
            return false
        }
        mDragBar.getLocationOnScreen(dragBarLocation)
        mDragBarViewRect.set(
            dragBarLocation[0],
            dragBarLocation[1],
            dragBarLocation[0] + mPanelCell.measuredWidth,
            dragBarLocation[1] + mDragBarViewHeight
        )
        return mDragBarViewRect.contains(x.toInt(), y.toInt())
    }

    /**
     * Tests against the shrunk end size from enterDragState, not the current measured size, so it
     * is meaningful only while the panel is in drag form.
     */
    fun isInThumbnailPanelRect(downMotion: MotionEvent): Boolean {
        val offSet = IntArray(2)
        mPanelCell.getLocationOnScreen(offSet)
        mRect.set(offSet[0], offSet[1], offSet[0] + mEndPanelCellWidth, offSet[1] + mEndPanelCellHeight)
        return mRect.contains(downMotion.rawX.toInt(), downMotion.rawY.toInt())
    }

    /**
     * Marks scaling before the early return, so refreshes stop immediately. On the first trigger
     * it records the raw point, starts velocity tracking, vibrates, and hands enterDragState to
     * e_2.a with 50L.
     */
    fun triggerDragState(ev: MotionEvent) {
        DebugLog.d(TAG, "triggerDragState:$mHasPhysicsInited ")
        mIsPanelScaling = true
        if (mHasPhysicsInited) {
            return
        }

        this.mEventX = ev.rawX
        this.mEventY = ev.rawY
        initOrResetVelocityTracker()
        mVelocityTracker?.addMovement(ev)

        ResourceUtil.performVibrate()
        e_2.a(50L) { enterDragState() }
    }

    /**
     * Keeps the last raw point current, because enterDragState centres the shrunk panel on it.
     */
    fun updateEventXY(ev: MotionEvent) {
        this.mEventX = ev.rawX
        this.mEventY = ev.rawY
    }

    /**
     * Removing before posting keeps at most one close pending.
     */
    fun closeThumbnailPanel() {
        if (!mHasPhysicsInited) {
            return
        }
        d_2.b_4.a().removeCallbacks(closePanelViewRunnable)
        d_2.b_4.a().post(closePanelViewRunnable)
    }

    /**
     * Stops any fling, scrolls to the top, feeds the last point and zero velocity to mPhysics, and
     * switches the mover to MOVER_RIGHT.
     */
    private val closePanelViewRunnable: Runnable =
        Runnable {
            mPanelCell.resetAnimateFling()
            mPanelCell.scrollTo(0, 0)
            mPhysics.a(mEventX, mEventY, mFrameRect)
            mPhysics.d(0.0f, 0.0f)
            mMover.b(MOVER_RIGHT)
        }

    private var mHasPhysicsInited = false

    /**
     * A new touch on the shrunk panel cancels a pending close. Inside the panel the drag resumes
     * with the spring mover and checkTime reset; outside it the close is posted.
     */
    fun reDrager(downEvent: MotionEvent) {
        DebugLog.d(TAG, "reDrager: x: " + downEvent.rawX + " y: " + downEvent.rawY + "  mHasPhysicsInited: " + mHasPhysicsInited)
        mEventX = downEvent.rawX
        mEventY = downEvent.rawY

        if (!mHasPhysicsInited) {
            return
        }
        d_2.b_4.a().removeCallbacks(closePanelViewRunnable)
        if (!isInThumbnailPanelRect(downEvent)) {     // 第二次弹出点不在用户列表区
            d_2.b_4.a().post(closePanelViewRunnable)
            return
        }
        mIsDragging = true
        checkTime = 0
        mVelocityTracker!!.addMovement(downEvent)
        mMover.b(MOVER_SPRING)
        mPhysics.a(downEvent.rawX, downEvent.rawY, mFrameRect)
    }

    /**
     * Points are forwarded to the physics step only while dragging after initialisation.
     */
    fun physicMove(e: MotionEvent) {
        mEventX = e.rawX
        mEventY = e.rawY
        if (mIsDragging) {
            mVelocityTracker!!.addMovement(e)
            if (mHasPhysicsInited) {
                mPhysics.c(e.rawX, e.rawY)
            }
        }
    }

    /**
     * If the scaling animation is still running, it retries every CHECK_TIME_INTERVAL. With 30 ms
     * and a limit of 500, up to 17 retries (about 510 ms) run before it gives up.
     */
    fun physicUp(event: MotionEvent) {
        DebugLog.d(TAG, "physicUp() mIsDragging $mIsDragging mIsPanelScaling $mIsPanelScaling checkTime $checkTime")
        physicUpRunnable?.let { d_2.b_4.a().removeCallbacks(it) }
        if (mIsPanelScaling) {
            if (checkTime > MAX_CHECK_TIME) {
                DebugLog.w(TAG, "check time is run out of 500 mms")
                return
            }
            physicUpRunnable = Runnable { physicUp(event) }
            d_2.b_4.a()
                .postDelayed(physicUpRunnable!!, CHECK_TIME_INTERVAL)
            checkTime += CHECK_TIME_INTERVAL.toInt()
            return
        }
        if (mIsDragging) {
            // Velocity is computed in pixels per second, capped at mMaximumVelocity.
            mVelocityTracker!!.computeCurrentVelocity(1000, mMaximumVelocity)
            if (mHasPhysicsInited) {
                // A non-zero checkTime means the finger lifted while scaling was still running.
                // The mover is then pushed toward the nearer screen half before the fling.
                if (isBeginAndEndDragReallyShort()) {
                    if (event.rawX < WindowUtil.getScreenWidth() / 2) {
                        mMover.b(MOVER_LEFT)
                    } else {
                        mMover.b(MOVER_RIGHT)
                    }
                }

                mPhysics.d(
                    mVelocityTracker!!.xVelocity,
                    mVelocityTracker!!.yVelocity
                )
            }
            mIsDragging = false
        }
    }

    /**
     * Retries counted in physicUp are the only thing that makes this true.
     */
    private fun isBeginAndEndDragReallyShort() = checkTime != 0

    private lateinit var mUserDataObserver: b.a.a.e.d_2<MutableList<AppLabelData>>

    private lateinit var mRecentSettingDataObserver: b.a.a.e.d_2<Boolean>
    private lateinit var mShowAppLabelDataObserver: b.a.a.e.d_2<Boolean>
    private lateinit var mShowSceneDataObserver: b.a.a.e.d_2<Boolean>

    private var checkTime = 0
    var mEndPanelCellHeight = 0
    var mEndPanelCellWidth = 0
    var mEventX = 0f
    var mEventY = 0f

    private var mIsDragging = false
    private var mIsPanelScaling = false
    private var mHasPhysicsInited = false
    private lateinit var mMover: b_2
    private var mVelocityTracker: VelocityTracker? = null

    private var mPanelWidth = 0
    private val PANEL_GAP = 5.dp2Px

    private val mActiveRect = Rect()
    private val mFrameRect = Rect()
    var mPanelCell: PanelNestedScrollView? = null
    var mInnerView: View? = null
    private var mDragBar: FrameLayout? = null
    var mRecentZone: ViewGroup? = null
    var mEditDivider: View? = null
    var mEditText: TextView? = null
    var mRecentData1: View? = null
    var mRecentData2: View? = null
    var mUserList: RecyclerView? = null

    class UserPanelViewTouchHandler(rootView: BaseViewGroup<UserPanelViewTouchHandler>) : TouchHandler(rootView)


    /**
     * Runs only after initialisation. It resets every drag flag and the retry count and recycles
     * the velocity tracker before the physics cleanup calls. Exceptions are logged and not
     * rethrown.
     */
    fun releasePhysic() {
        DebugLog.d(TAG, "releasePhysic:mHasPhysicsInited:$mHasPhysicsInited")
        try {
            if (mHasPhysicsInited) {
                mIsPanelScaling = false
                mIsDragging = false
                mVelocityTracker?.recycle()
                mVelocityTracker = null
                checkTime = 0
                mHasPhysicsInited = false
                mPhysics.b()
                mPhysics.c()
            }
        } catch (e: Exception) {
            DebugLog.e(TAG, "relasePhysic exception:$e")
        }
    }

    /**
     * Returns early if the panel width already equals a non-zero end width, so the shrink
     * animation runs once per drag.
     */
    fun enterDragState() {
        DebugLog.d(TAG, "enterDragState() mHasPhysicsInited:$mHasPhysicsInited")
        if (mPanelCell!!.layoutParams.width == mEndPanelCellWidth && mEndPanelCellWidth != 0) {
            DebugLog.d(TAG, "enterDragState() cannot enter scaling animate twice:")
            return
        }

        // basic settings
        var startRadius = mPanelCell!!.clipRadius
        var endRadius: Float = ResourceUtil.getDimension(R.dimen.panel_cell_radius_min).toFloat()
        val dragBar: View = mDragBar!!.findViewById(R.id.dragbar_line)
        val startTopPadding = mPanelCell!!.paddingTop
        val endTopPadding: Int = ResourceUtil.getDimension(R.dimen.drag_bar_height_min)
        val offsetHeight = if (context.resources.configuration.screenWidthDp > 700)
            ResourceUtil.getDimension(R.dimen.tablet_offset_height) else 0

        // hide padding bottom view in recent data view
        val recentData1Padding = mRecentData1!!.findViewById<TextView>(R.id.label_margin)
        val recentData2Padding = mRecentData2!!.findViewById<TextView>(R.id.label_margin)
        recentData1Padding.visibility = View.GONE
        recentData2Padding.visibility = View.GONE
        val data = mUserList!!
        for (pos in data) {
            val paddingView = pos.findViewById<TextView>(R.id.label_margin)
            paddingView?.visibility = View.GONE
        }

        // inner view settings
        val startPadding = mInnerView!!.paddingLeft
        // Example: scale 0.8 and padding 40 give 8.
        val endPadding = (startPadding * (1f - DRAG_SCALE_FACTOR)).toInt()

        // user list settings
        var startMargin = 0
        var endMargin = 0
        val params = mUserList!!.layoutParams as LinearLayout.LayoutParams
        startMargin = params.topMargin

        val recentIcon1 = mRecentData1!!.findViewById<CombinedImageView>(R.id.img_icon)
        val recentIcon2 = mRecentData2!!.findViewById<CombinedImageView>(R.id.img_icon)
        val recentLabel1 = mRecentData1!!.findViewById<TextView>(R.id.text_label)
        val recentLabel2 = mRecentData2!!.findViewById<TextView>(R.id.text_label)

        // calculate the real value for scale animation
        val startRecentItemHeight = recentIcon1.measuredHeight
        val startRecentItemWidth = recentIcon1.measuredWidth
        val startRecentZoneHeight = mRecentZone!!.measuredHeight

        // The recent zone shrinks to a scaled icon plus twice the top padding dimension, or to
        // zero when recent apps are hidden.
        val endRecentItemHeight = startRecentItemHeight * DRAG_SCALE_FACTOR
        val offsetRecentZoneEndHeight = ResourceUtil.getDimension(R.dimen.coloros_ep_icon_label_cell_width_padding_top) * 2
        var endRecentZoneHeight = endRecentItemHeight + offsetRecentZoneEndHeight
        if (!isShowRecentData) endRecentZoneHeight = 0f

        var itemHeight = 0
        var itemWidth = 0
        var textHeight = 0
        var textWidth = 0
        // Only the first child with an icon is sampled. The sizes stay 0 when the grid shows no
        // such child.
        val it = mUserList!!.iterator()
        while (it.hasNext()) {
            val userView = it.next()
            val icon = userView.findViewById<CombinedImageView>(R.id.img_icon)
            val text = userView.findViewById<TextView>(R.id.text_label)
            if (icon == null) {
                continue
            }
            itemHeight = icon.measuredHeight
            itemWidth = icon.measuredWidth
            textHeight = text.measuredHeight
            textWidth = text.measuredWidth
            break
        }

        val startTextHeight = recentLabel1.measuredHeight
        val startTextWidth = recentLabel1.measuredWidth
        val endTextHeight = 0
        val maxCellHeight = getMaxCellHeight()
        val startCellHeight = Math.min(mPanelCell!!.measuredHeight, maxCellHeight)
        val startCellWidth = Math.min(mPanelCell!!.measuredWidth, mPanelWidth)
        var endCellWidth = 0
        var endCellHeight = 0

        // When the panel cell excludes height, edit controls are not resized. Otherwise their
        // height shrinks by the same factor.
        var excludeEditHeight = mPanelCell!!.excludedHeight
        var startEditHeight = 0
        if (excludeEditHeight == 0) {
            startEditHeight = mEditText!!.measuredHeight + mEditDivider!!.measuredHeight
        }

        val endEditHeight = (startEditHeight * DRAG_SCALE_FACTOR).toInt()

        val adapter = mUserList?.adapter as UserListAdapter
        val totalItemCount = adapter.itemCountWithRecentData
        var totalItemHeight = 0
        var totalItemGap = 0
        var endTotalItemHeight = 0
        // An empty grid uses the empty view's height and top padding for the scaled layout.
        if (totalItemCount == 0) {
            val emptyView = (mUserList?.adapter as UserListAdapter).itemEmptyView
            totalItemGap = emptyView.paddingTop
            totalItemHeight =
                (mUserList?.adapter as UserListAdapter).itemEmptyHeight //get height of empty view
        }

        // calculate value finally
        // width
        endCellWidth =
            Math.min((startCellWidth * DRAG_SCALE_FACTOR).toInt(), mPanelWidth)

        // height
        endTotalItemHeight = if (totalItemCount == 0) {
            (totalItemHeight * DRAG_SCALE_FACTOR).toInt() + endTopPadding
        } else {
            // Example: 5 items form 3 rows. With icon height 100, scale 0.8 and padding 20, each
            // row is 100, so 300 plus the end top padding 10 gives 310.
            val totalRecentRow = ceil(totalItemCount / 2.0)
            (totalRecentRow * (recentIcon1.layoutParams.height * DRAG_SCALE_FACTOR + offsetRecentZoneEndHeight) + endTopPadding).toInt()
        }
        // At DEFAULT_MAX_SIZE_IN_DRAG_PANEL items or more, the height comes from the width ratio:
        // 400 × 0.93 = 372, minus the tablet offset used when the screen is wider than 700 dp.
        // Otherwise 310 + 10 = 320 in the example.
        endCellHeight = if (totalItemCount >= DEFAULT_MAX_SIZE_IN_DRAG_PANEL) {
            (endCellWidth * DRAG_VIEW_HEIGHT_WIDTH_RATIO).toInt() - offsetHeight
        } else {
            endTotalItemHeight + endTopPadding
        }
        if (excludeEditHeight == 0) endCellHeight += endEditHeight


        // The end size is stored so isInThumbnailPanelRect, initPhysicsWorld and the close slide
        // use it.
        endCellHeight = Math.min(endCellHeight, maxCellHeight)
        mEndPanelCellWidth = endCellWidth
        mEndPanelCellHeight = endCellHeight

        val startX = x
        val startY = y
        // The end position centres the shrunk panel on the last touch point, correcting for the
        // panel cell's top inside this view.
        val endX: Float = mEventX - mEndPanelCellWidth / 2
        val endY: Float = mEventY - mPanelCell!!.top - mEndPanelCellHeight / 2
        // The parent is animated from its position to (0, 0), so this view's own x and y become
        // screen-based for the physics step.
        val startParentX = parentView.x
        val startParentY = parentView.y
        val endParentX = 0f
        val endParentY = 0f

        DebugLog.d(
            TAG,
            "startCellHeight: $startCellHeight startCellWidth: $startCellWidth"
        )
        DebugLog.d(
            TAG,
            "endCellWidth: $endCellWidth endCellHeight $endCellHeight"
        )
        DebugLog.d(
            TAG,
            "startItemHeight: $itemHeight startItemWidth:$itemWidth"
        )
        DebugLog.d(TAG, "endRecentZoneHeight:$endRecentZoneHeight")
        DebugLog.d(TAG, "startRecentItemHeight:$startRecentItemHeight")
        DebugLog.d(
            TAG,
            "totalItemCount:$totalItemCount totalItemHeight: $totalItemHeight totalItemHeight:$endTotalItemHeight"
        )
        DebugLog.d(
            TAG,
            "excludeEditHeight:$excludeEditHeight startEditHeight:$startEditHeight"
        )
        DebugLog.d(
            TAG,
            "startX: $startX  startY: $startY endX: $endX  startY: $startY"
        )
        DebugLog.d(TAG, "start event point : mEventX: $mEventX  mEventY: $mEventY")

        // init scaling animate
        val animator = getCommonAnimator(mPanelCell as View?)!!
        // Old listeners are removed before cancel so a previous run's doLast does not fire again.
        animator.removeAllUpdateListeners()
        animator.removeAllListeners()
        animator.cancel()
        // Only the width is the animated value. scalingUpdateListener derives every other size
        // from the start/end pairs passed here.
        animator.setIntValues(startCellWidth, endCellWidth)
        // update
        animator.addUpdateListener(
            scalingUpdateListener(
                this, startCellHeight, endCellHeight, startCellWidth, endCellWidth,
                startRecentZoneHeight, endRecentZoneHeight,
                textHeight, endTextHeight, startTextHeight, recentLabel1, startTextWidth, recentLabel2,
                startMargin, endMargin, params,
                startPadding, endPadding, startTopPadding, endTopPadding,
                recentIcon1, recentIcon2, startRecentItemHeight, startRecentItemWidth,
                itemHeight, itemWidth, textWidth, totalItemGap, totalItemHeight,
                startRadius, endRadius,
                startX, startY, endX, endY,
                startParentX, endParentX, startParentY, endParentY,
                excludeEditHeight, startEditHeight, endEditHeight
            )
        )
        // after the animation, apply the final sizes and start the physics
        val doLast: (animator: Animator) -> Unit = { _ ->
            DebugLog.d(
                TAG,
                "doLast scaling animation $endCellWidth $endCellHeight $startRecentItemHeight $startRecentItemWidth "
            )
            mPanelCell!!.layoutParams.height = endCellHeight
            mPanelCell!!.layoutParams.width = endCellWidth
            mInnerView!!.setPadding(endPadding, 0, endPadding, 0)
            mPanelCell!!.setPadding(0, endTopPadding, 0, 0)
            setCommonAnimator(mPanelCell as View?, null)

            // icon size settings
            recentIcon1.layoutParams.height =
                (endCellWidth.toFloat() / startCellWidth * startRecentItemHeight).toInt()
            recentIcon1.layoutParams.width =
                (endCellWidth.toFloat() / startCellWidth * startRecentItemWidth).toInt()
            recentIcon2.layoutParams.height =
                (endCellWidth.toFloat() / startCellWidth * startRecentItemHeight).toInt()
            recentIcon2.layoutParams.width =
                (endCellWidth.toFloat() / startCellWidth * startRecentItemWidth).toInt()
            recentLabel1.height = endTextHeight
            recentLabel1.width = textWidth
            recentLabel2.height = endTextHeight
            recentLabel2.width = textWidth
            mPanelCell!!.clipRadius = endRadius
            params.topMargin = endMargin
            mUserList!!.layoutParams = params
            x = endX
            y = endY
            if (excludeEditHeight == 0) {
                mEditText!!.layoutParams.height = endEditHeight
            }
            initPhysicsWorld()
        }
        // Cancel also applies the final sizes and starts physics, so an interrupted shrink still
        // ends in a usable drag state.
        animator.addListener(onEnd = doLast, onCancel = doLast)
        // start animate
        animator.duration = DRAG_VIEW_DURATION
        animator.interpolator = DRAG_VIEW_INTERPOLATOR
        animator.start()
        // The drag bar line is hidden at once, not animated.
        dragBar.visibility = View.GONE
    }

    /**
     * Throws if the view is detached, so enterDragState and initPhysicsWorld require a parent.
     */
    val parentView: ViewGroup
        get() {
            return (parent
                ?: throw TypeCastException("null cannot be cast to non-null type android.view.ViewGroup")) as ViewGroup
        }

    /**
     * Init physics world
     */
    fun initPhysicsWorld() {
        DebugLog.d(TAG, "initPhysicsWorld:$mHasPhysicsInited")
        // adjust active rect
        val gap = ((1 - DRAG_SCALE_FACTOR) * mPanelWidth - PANEL_GAP).toInt()
        // Distance from the shrunk panel's bottom to the view's bottom; it extends the active area
        // so the panel can reach the screen bottom.
        val trayOffsetY: Int = measuredHeight - mEndPanelCellHeight - mPanelCell!!.top
        // vertical margin of a tenth of the screen height
        val topMargin = (0.1 * WindowUtil.screenHeight).toInt();

        // The allowed area is inset by PANEL_GAP on the left, reaches past the right edge by the
        // saved width slack, and keeps a tenth of the screen height free at top and bottom.
        // Example: 0.2 × 500 − 15 = 85 px of slack.
        mActiveRect.set(
            0 + PANEL_GAP,
            0 - mPanelCell!!.top + topMargin,
            WindowUtil.screenWidth + gap,
            WindowUtil.screenHeight + trayOffsetY - topMargin
        )
        // The frame starts as this view's current bounds. onMoving and onSteady keep it in step
        // with x and y.
        mFrameRect.set(
            x.toInt(), y.toInt(),
            x.toInt() + measuredWidth,
            y.toInt() + measuredHeight
        )

        // init physics
        mPhysics.a(15.0f, 0.6f)
        // The builder is given the frame and active rects and this view, and is registered with
        // mPhysics before the start point is set.
        mPhysics.b(5.0f, 1.1f)
        mPhysics.a(this)
        mMover = b_2.b_3()
            .a(b_2.a_2.RECTANGLE)
            .a(mFrameRect)
            .a(true)
            .a(2)
            .b(3)
            .a(this)
            .b(mActiveRect)
            .a(6.0f)
            .a()
        mPhysics.a(mMover)
        // The start point is the shrunk panel's centre, matching how endX and endY were derived.
        mPhysics.a(
            this.x + mEndPanelCellWidth / 2,
            this.y + mPanelCell!!.top + mEndPanelCellHeight / 2,
            mFrameRect
        )
        // Clearing mIsPanelScaling here ends the retry loop in physicUp. Setting mIsDragging lets
        // moves feed the physics step.
        mHasPhysicsInited = true
        mIsDragging = true
        mIsPanelScaling = false

        DebugLog.d(
            TAG,
            "x=$x y=$y parent_x=${parentView.x} parent_y=${parentView.y}"
        )
        DebugLog.d(
            TAG,
            "width=$measuredWidth height=$measuredHeight parent_width=${parentView.measuredWidth} parent_height=${parentView.measuredHeight}"
        )
        DebugLog.d(
            TAG,
            "initPhysicsWorld activeRect=${mActiveRect.toString()} mFrame=${mFrameRect.toString()}"
        )
    }

    // ********** view gesture method **********
    override fun onMoving(x: Float, y: Float) {
        // Positions come from the physics step, and the frame rect follows so later calls see the
        // current bounds.
        this.x = x
        this.y = y
        mFrameRect.offsetTo(this.x.toInt(), this.y.toInt())
    }

    companion object {

        private const val TAG = "UserPanelView"

        private val DRAG_VIEW_INTERPOLATOR = PathInterpolator(0.2f, 0f, 0.4f, 1f)
        /**
         * 进入拖拽面板的动画时间
         */
        private var DRAG_VIEW_DURATION = 300L

        /**
         * 拖拽面板缩小比例
         */
        private var DRAG_SCALE_FACTOR = 0.8f

        /**
         * 拖拽面板 列 高宽比
         */
        private var DRAG_VIEW_HEIGHT_WIDTH_RATIO = 0.93f

        /**
         * 默认进入拖拽面板，展示的列 item 数量
         */
        private var DEFAULT_MAX_SIZE_IN_DRAG_PANEL = 12

        val ENTER_EDIT_INTERPOLATOR = PathInterpolator(0.33f, 0f, 0.67f, 1f)
    }


    private var mVelocityTracker: VelocityTracker? = null
    private var isExpandAnimating = false

    /**
     * Physics is released on detach so no drag state or tracker outlives the view.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        releasePhysic()
    }

    /**
     * After the panel settles, it waits PANEL_STEADY_TIME (200 ms) and then slides away. A touch
     * in reDrager can cancel that.
     */
    override fun onSteady(steadyX: Float, steadyY: Float) {
        DebugLog.d("UserPanelView", "onSteady=$steadyX  $steadyY")
        x = steadyX
        y = steadyY
        mFrameRect.offsetTo(x.toInt(), y.toInt())
        // closePanelViewRunnable reports the panel position and calls scrollThumbnailPanelBack.
        com.oplus.utils.d_2.b_4.a().postDelayed(closePanelViewRunnable, PANEL_STEADY_TIME)
    }

    /**
     * Slides the shrunk panel off its side by its width plus PANEL_GAP and reports closing
     * progress. Example: width 400 and 200 px moved give 0.5.
     */
    private fun scrollThumbnailPanelBack() {
        DebugLog.d("UserPanelView", "scrollThumbnailPanelBack=")
        val scrollAni = getCommonAnimator(mPanelCell)!!
        scrollAni.removeAllUpdateListeners()
        scrollAni.removeAllListeners()
        scrollAni.cancel()
        val curWidth = x
        if (getStateProvider()?.isLeftSide() == true) {
            scrollAni.setFloatValues(x, x - mEndPanelCellWidth - PANEL_GAP)
        } else {
            scrollAni.setFloatValues(x, x + mEndPanelCellWidth + PANEL_GAP)
        }
        scrollAni.addUpdateListener {
            x = it.animatedValue as Float
            val moveDis = abs(curWidth - x)
            val progress = moveDis / mEndPanelCellWidth
            getStateProvider()?.onThumbnailPanelClosing(progress.coerceIn(0f, 1f))
        }
        // On end or cancel, the float bar is rebuilt and physics released, so the drag state
        // always ends here.
        val next: (Animator) -> Unit = {
            val name = javaClass.simpleName
            DisplayDataHandlerImpl.toReBuildFloatBar(name, false, 2)
            setCommonAnimator(mPanelCell, null)
            releasePhysic()
        }
        scrollAni.addListener(onEnd = next, onCancel = next)
        scrollAni.interpolator = PANEL_COLLAPSE_INTERPOLATOR
        scrollAni.duration = PANEL_COLLAPSE_ANIMATION_DURATION
        scrollAni.start()
    }

    private fun initOrResetVelocityTracker() {
        DebugLog.d("UserPanelView", "initOrResetVelocityTracker= $mVelocityTracker ")
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain()
        } else {
            mVelocityTracker?.clear()
        }
    }

    /**
     * 展开动画 收起分类面板区域
     */
    private fun collapseUserList() {
        // Restores the normal panel look over 400 ms. The grid animates to its full height
        // (clamped to the cell maximum) while the cell height moves to an estimate based on the
        // rows that fit.
        val endListener: (Animator) -> Unit
        refreshEditBtnText()
        mDragBar.visibility = View.VISIBLE
        mRecentDivider.setBackgroundColor(ResourceUtil.getColor(R.color.divider_color))
        filterRecentData()
        // The recent zone fades back to full alpha. Its content is refreshed right away (true) so
        // the heights read below are current.
        mRecentZone.animate().alpha(1f).setInterpolator(ENTER_EDIT_INTERPOLATOR).setDuration(400).start()
        refreshRecentDataZone(true)
        // The divider shows only when user items, recent items and the recent switch are all
        // present.
        mRecentDivider.visibility = if (mUserData.isNotEmpty() && mRecentDataShowing.isNotEmpty()
            && isShowRecentData
        ) View.VISIBLE else View.GONE
        if (isShowSceneData) {
            filterSceneData()
            refreshSceneList()
            fadeSceneListIn()
        } else {
            mSceneList.alpha = 1f
        }
        // Set before heights are read so setUserData only rebinds during the animation.
        isExpandAnimating = true
        mPanelCell.setScrollable(false)

        val maxCellHeight = getMaxCellHeight()
        val curCellHeight = mPanelCell.measuredHeight
        val curUserListHeight = mUserList!!.measuredHeight
        // The recent area counts one item height plus the divider, or 0 when no recent item shows.
        var endDividerHeight = (mUserList?.adapter as UserListAdapter).getItemHeight() + mRecentDivider.measuredHeight
        if (!isShowRecentData || mRecentDataShowing.isEmpty()) {
            endDividerHeight = 0
        }

        // showCount decides the estimated cell height; the grid itself animates toward its full
        // total height.
        val showCount = calculateUserListShowCount(maxCellHeight)
        val endUserListHeight = (mUserList!!.adapter as UserListAdapter).getItemTotalHeight(showCount)
        resetRecentZoneBottomMargin()
        val endMaxUserListHeight = (mUserList!!.adapter as UserListAdapter).getItemTotalHeight().coerceIn(0, maxCellHeight)
        val startMarginTop = (mUserList!!.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        val startMarginBottom = (mUserList!!.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
        // Portrait reserves the drag bar height at the top; landscape uses the recycler margin.
        val targetMarginTop = if (this.isPortrait) {
            mDragBarViewHeight
        } else {
            targetMargin
        }
        val targerMaringBottom = if (isShowRecentData) targetMargin else 0
        // Example: top 40, recent area 200, bottom margin 24, grid 600, edit divider 2 and edit
        // text 60 give 926. Excluded height is subtracted, and the result is capped at
        // getMaxCellHeight.
        val expectHeight = (targetMarginTop +
                endDividerHeight + targerMaringBottom + endUserListHeight +
                (if (showCount == 0 && !isShowRecentData) targetMargin else 0) +
                mEditDivider.measuredHeight + mEditText.measuredHeight - mPanelCell.getExcludedHeight())
            .coerceIn(0, maxCellHeight)
        /**
         * 单元格展开后的高度
         * 不能超过最大高度
         */
        val endCellHeight = expectHeight
        DebugLog.d("UserPanelView", "endCellHeight $endCellHeight")
        if (DebugLog.isDebuggable()) {
            DebugLog.d("UserPanelView",
                "recentZoneHeight=$endDividerHeight endCellHeight=$endCellHeight mDragBarViewHeight $mDragBarViewHeight targetMargin$targetMargin")
        }
        DebugLog.d("UserPanelView", "labelHideItemMargin=$labelHideItemMargin mEditText.measuredHeight =${mEditText.measuredHeight} mPanelCell.getExcludedHeight() ${mPanelCell.getExcludedHeight()}")
        DebugLog.d("UserPanelView", "maxCellHeight=$maxCellHeight")
        // The grid gets a top margin only when recent apps show, and none when empty outside edit.
        // The bottom margin is dropped when empty or in edit state.
        val marginTopToSet = when {
            endMaxUserListHeight == 0 && getStateProvider()?.isInEditState() != true -> 0
            isShowRecentData -> targetMargin
            else -> 0
        }
        val marginBottomToSet = when {
            endMaxUserListHeight == 0 ||
                    getStateProvider()?.isInEditState() == true -> 0
            else -> targetMargin
        }
        val userListAni = getCommonAnimator(mUserList!!)!!
        userListAni.removeAllUpdateListeners()
        userListAni.removeAllListeners()
        userListAni.cancel()
        // The same fraction drives the cell height, the grid height and margins, and the
        // background alpha, so they move together.
        userListAni.setIntValues(curUserListHeight, endMaxUserListHeight)
        userListAni.addUpdateListener {
            val progress = it.animatedFraction
            val toHeight = curCellHeight + ((endCellHeight - curCellHeight) * progress)
            mPanelCell.layoutParams.height = toHeight.toInt()
            mUserList!!.let { userList ->
                (userList.layoutParams as ViewGroup.MarginLayoutParams).apply {
                    height = (it.animatedValue as Int)
                    topMargin = (startMarginTop + (marginTopToSet - startMarginTop) * it.animatedFraction).toInt()
                    bottomMargin = (startMarginBottom + (marginBottomToSet - startMarginBottom) * it.animatedFraction).toInt()
                    userList.layoutParams = this
                }
                (userList.layoutManager as GridLayoutManager).scrollToPositionWithOffset(0, 0)
            }
            // Alpha goes from 0.3 × 255 = 76 at the start to 255 at the end.
            mPanelCell.background.alpha = ((progress * 0.7f + 0.3) * 255).toInt()
            getOnPanelCollapsing().invoke()
            mPanelCell.smoothScrollTo(0, 0)
        }
        // Cancel and end both apply the final heights and margins, re-enable scrolling and show
        // the edit controls again.
        endListener = {
            setExpandAnimating(false)
            mPanelCell.setMMaxScrollY(-1)
            mPanelCell.setScrollable(true)
            mPanelCell.layoutParams.height = endCellHeight
            mUserList!!.let { userList ->
                (userList.layoutParams as ViewGroup.MarginLayoutParams).apply {
                    topMargin = marginTopToSet
                    bottomMargin = marginBottomToSet
                    height = endMaxUserListHeight
                    userList.layoutParams = this
                }
            }
            mEditDivider.visibility = VISIBLE
            mEditText.visibility = VISIBLE
            setCommonAnimator(mPanelCell, null)
        }
        userListAni.addListener(onEnd = endListener, onCancel = endListener)
        userListAni.duration = 400L
        userListAni.interpolator = ENTER_EDIT_INTERPOLATOR
        userListAni.start()
        playUserListChangeAnimation(false)
    }

    /**
     * Updates both on-screen holders and those sitting in the recycler's cache, read through
     * reflection, so cached items do not show the old state when reused.
     */
    private fun playUserListChangeAnimation(isEditing: Boolean) {
        for (pos in mUserData.indices) {
            val holder = mUserList!!.findViewHolderForAdapterPosition(pos) as? UserDataHolder
            if (holder != null) {
                holder.notifyStateChange(isEditing, isShowAppLabel)
            }
        }
        // Relies on the reflected fields set in init; a value that is not a List throws
        // ClassCastException.
        val recycle = mRecyclerField.get(mUserList!!) as RecyclerView.Recycler
        val cachedViews = mCachedViewsField.get(recycle) as List<*>
        cachedViews.forEach {
            (it as? UserDataHolder)?.notifyStateChange(isEditing, isShowAppLabel)
        }
    }


    /**
     * Adding is refused at 20 items and while an edit transition is running.
     */
    override fun canAdd(key: String): Boolean {
        return mUserData.size < 20 && !isExpandAnimating
    }

    /**
     * Compares a probe AppLabelData built from the key, so the answer depends on AppLabelData
     * equality.
     */
    override fun isAdded(key: String): Boolean {
        return mUserData.contains(AppLabelData("", key))
    }

    /**
     * Appends at the end, resizes the grid without animation, and scrolls to the new item 16 ms
     * later, after the insert has been laid out.
     */
    override fun performAdd(data: AppLabelData) {
        mUserData.add(data)
        if (mUserList != null) {
            val adapter = mUserList!!.adapter
            adapter?.notifyItemInserted(mUserData.size - 1)
        }
        refreshUserListDataZoneHeightNoAnimation()
        postDelayed({ mUserList?.smoothScrollToPosition(mUserData.size - 1) }, 16)
    }

    /**
     * Does nothing before init provides a recent binder.
     */
    fun unsubscribeRecentList() {
        if (mRecentDataBinder != null) {
            mRecentDataBinder!!.unSubscribeRecentDataList(mRecentDataObserver)
        }
    }

    fun subscribeRecentList() {
        if (mRecentDataBinder != null) {
            mRecentDataBinder!!.subscribeRecentDataList(mRecentDataObserver)
        }
    }

    /**
     * Turns the panel into its edit look over EMERGE_DURATION. Edit controls and the drag bar are
     * hidden, scenes fade out, the recent zone dims to 0.3, and the cell grows to getMaxCellHeight
     * while the grid grows into the expand bounds.
     */
    private fun expandUserList() {
        //折叠下列组件
        mEditDivider.visibility = View.GONE
        mEditText.visibility = View.GONE
        mDragBar.visibility = View.GONE
        fadeSceneListOut()
        mRecentDivider.setBackgroundColor(ResourceUtil.getColor(R.color.divider_color_edit))
        //淡出最近数据区域
        mRecentZone.animate().alpha(0.3f)
            .setInterpolator(ENTER_EDIT_INTERPOLATOR).setDuration(EMERGE_DURATION)
            .start()
        //有最近数据时显示分割线，否则隐藏
        if (mRecentDataShowing.isNotEmpty() && isShowRecentData) {
            mRecentDivider.visibility = View.VISIBLE
            resetRecentZoneBottomMargin()
        } else {
            mRecentDivider.visibility = View.GONE
        }
        //更改文字颜色
        val textView1: TextView = mRecentData1!!.findViewById(R.id.text_label)
        val textView2: TextView = mRecentData2!!.findViewById(R.id.text_label)
        textView1.visibility = View.VISIBLE
        textView2.visibility = View.VISIBLE
        textView1.setTextColor(ResourceUtil.getColor(R.color.edit_panel_label_text_color))
        textView2.setTextColor(ResourceUtil.getColor(R.color.edit_panel_label_text_color))
        val mark1 = mRecentData1!!.findViewById<TextView>(R.id.label_margin)
        val mark2 = mRecentData2!!.findViewById<TextView>(R.id.label_margin)
        //收起来
        mark1.visibility = View.GONE
        mark2.visibility = View.GONE
        isExpandAnimating = true
        mPanelCell!!.setScrollable(false)
        mPanelCell!!.requestLayout()
        // The grid's scroll offset is saved before the resize so the hidden-label case can keep
        // the same offset.
        val beforeAdjustBottom =
            mUserList!!.computeVerticalScrollOffset()
        val beginCellHeight = mPanelCell!!.measuredHeight
        val beginViewHeight = mUserList!!.measuredHeight
        val adapter = mUserList!!.adapter as UserListAdapter
        // The grid height is clamped between the space left under the top area and the full panel
        // height.
        val finalViewHeight = adapter.getItemTotalHeight()
            .coerceIn(userListExpandMinHeight(), userListExpandMaxHeight())
        val finalCellHeight = getMaxCellHeight()
        val beginScrollY = mPanelCell!!.scrollY
        // Scroll target that shows the grid's end. The panel scrolls toward it during the
        // animation and is capped at it afterwards.
        val finalScrollY =
            getPanelExpandMaxScrollY(finalViewHeight)
        /**
         * 处理边距
         */
        val adjustParams = mUserList!!.layoutParams as? ViewGroup.MarginLayoutParams
        val adjustTopBegin: Int = adjustParams?.topMargin ?: 0
        // The top margin shrinks to 0 when the grid is empty or recent apps are hidden, and to
        // targetMargin otherwise.
        val adjustTopEnd: Int =
            if (finalViewHeight == 0 || !isShowRecentData) 0 else targetMargin
        /**
         * 处理高度
         */
        val animator = mUserList!!.getCommonAnimator()!!
        animator.removeAllUpdateListeners()
        animator.removeAllListeners()
        animator.cancel()
        animator.setIntValues(beginViewHeight, finalViewHeight)
        // The end step sets the background alpha to 76 (76.5 truncated), matching the last
        // animation frame.
        val doLastAction: (Animator) -> Unit = {
            isExpandAnimating = false
            mPanelCell!!.setMMaxScrollY(finalScrollY)
            mPanelCell!!.setScrollable(true)
            mPanelCell!!.setCommonAnimator(null)
            mPanelCell!!.getBackground().setAlpha(76.5f.toInt())
            mPanelCell!!.layoutParams.height = finalCellHeight
            val userListParams = mUserList!!.layoutParams
            userListParams.height = finalViewHeight
            mUserList!!.layoutParams = userListParams
            mPanelCell!!.scrollY = finalScrollY
            mPanelCell!!.setCommonAnimator(null)
        }
        // Background alpha falls from 255 to about 76 as progress goes 0 to 1, the reverse of
        // collapseUserList.
        animator.addUpdateListener { it: ValueAnimator ->
            val progress = it.animatedFraction
            //手动执行背景的渐变！
            mPanelCell!!.background.alpha = ((-progress * 0.7f + 1) * 255).toInt()
            //然后是视图的升高动画
            mPanelCell!!.layoutParams.height =
                (beginCellHeight + (finalCellHeight - beginCellHeight) * progress).toInt()
            val userListParams = mUserList!!.layoutParams as ViewGroup.MarginLayoutParams
            userListParams.height = it.animatedValue as Int
            userListParams.topMargin =
                (adjustTopBegin + (adjustTopEnd - adjustTopBegin) * it.animatedFraction).toInt()
            userListParams.bottomMargin = 0
            mUserList!!.layoutParams = userListParams
            //最后的滚动操作
            val scrollY =
                (beginScrollY + (finalScrollY - beginScrollY) * progress).toInt()
            mPanelCell!!.scrollY = scrollY
            onPanelExpanding()
            // With labels hidden, the recent zone is sized to its content or to 0, and the grid is
            // kept scrolled to its last item at the saved offset.
            if (!isShowAppLabel) {
                val layoutParams =
                    mRecentZone!!.layoutParams
                if (isShowRecentData && !mRecentDataShowing.isEmpty()) {
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                } else {
                    layoutParams.height = 0
                }
                mRecentZone!!.layoutParams = layoutParams
                val countCurrent = (mUserList!!.adapter as UserListAdapter).itemCount - 1

                val layoutManager = mUserList!!.layoutManager as GridLayoutManager
                layoutManager.scrollToPositionWithOffset(
                    countCurrent, beforeAdjustBottom
                )
            }
        }
        animator.addListener(
            onEnd = doLastAction, onCancel = doLastAction
        )
        animator.duration = EMERGE_DURATION
        animator.interpolator = ENTER_EDIT_INTERPOLATOR
        animator.start()
        playUserListChangeAnimation(true)
    }

    /**
     * Example: drag bar 40, recent area 220, margin 24, grid 1500 and max 1600 give 184. A
     * negative result means the content fits without scrolling.
     */
    internal fun getPanelExpandMaxScrollY(finalViewHeight: Int): Int {
        val isInEditState = getStateProvider()?.isInEditState() == true
        val recentHeight = if (!isShowAppLabel && isInEditState) {
            (mUserList?.adapter as UserListAdapter).itemHeight + mRecentDivider.measuredHeight
        } else {
            mRecentZone!!.measuredHeight + mRecentDivider.measuredHeight
        }
        val recentZoneHeight = if (isShowRecentData) recentHeight else 0
        val topHeight = (if (isPortrait) mDragBarViewHeight else targetMargin) + recentZoneHeight
        val topMargin = (mUserList!!.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        return topHeight + topMargin + finalViewHeight - maxPanelHeight
    }

    /**
     * The grid gets whatever the panel height leaves after the top area and margins. Example: 1600
     * − 40 − 220 − 24 = 1316. The bottom margin is ignored in edit state.
     */
    internal fun userListExpandMinHeight(): Int {
        val isInEditState = getStateProvider()?.isInEditState() == true
        val recentHeight = if (!isShowAppLabel && isInEditState) {
            (mUserList?.adapter as UserListAdapter).itemHeight + mRecentDivider.measuredHeight
        } else {
            mRecentZone!!.measuredHeight + mRecentDivider.measuredHeight
        }
        val recentZoneHeight = if (isShowRecentData) recentHeight else 0
        val restHeight =
            maxPanelHeight - (if (isPortrait) mDragBarViewHeight else targetMargin) - recentZoneHeight
        val topMargin = (mUserList!!.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
        val bottomMargin = if (isInEditState) 0 else
            (mUserList!!.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
        return restHeight - topMargin - bottomMargin
    }

    internal fun userListExpandMaxHeight(): Int {
        return maxPanelHeight
    }

    /**
     * Chosen by orientation at each read, so it follows rotation without caching.
     */
    private val maxPanelHeight: Int
        get() = if (isPortrait) {
            mMaxHeight
        } else {
            mMaxHeightLandscape
        }

    /**
     * Fades scenes out over 180 ms and only then makes them INVISIBLE, so they keep their space
     * during the fade.
     */
    private fun fadeSceneListOut() {
        mSceneList.animate().alpha(0F).setDuration(180).setStartDelay(0)
            .setInterpolator(ALPHA_OUT_INTERPOLATOR)
            .withEndAction { mSceneList.visibility = View.INVISIBLE }.start()
    }

    /**
     * Becomes visible first, then fades in after a 120 ms delay over 280 ms.
     */
    private fun fadeSceneListIn() {
        mSceneList.visibility = View.VISIBLE
        mSceneList.animate().alpha(1F).setStartDelay(120).setDuration(280)
            .setInterpolator(ALPHA_IN_INTERPOLATOR).start()
    }

    /**
     * Does nothing before a scene handler is set.
     */
    fun subscribeSceneList() {
        if (mSceneViewDataHandler != null) {
            mSceneViewDataHandler!!.subscribeSceneDataList(mSceneDataObserver)
        }
    }

    fun unSubscribeSceneList() {
        if (mSceneViewDataHandler != null) {
            mSceneViewDataHandler!!.unSubscribeSceneDataList(mSceneDataObserver)
        }
    }

    /**
     * Measured width plus horizontal margins, when the layout params carry margins.
     */
    fun getPanelWidth(): Int {
        return mPanelCell!!.measuredWidth +
                ((mPanelCell!!.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0) +
                ((mPanelCell!!.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0)
    }

    fun getPanelX(): Float {
        return x + mPanelCell!!.x
    }

    /**
     * Example: process 1 on the left side with 3 children moves them by −240, −150 and −60.
     * Earlier children move further, and the right side mirrors the signs.
     */
    fun translateSceneList(process: Float) {
        var process = process
        process = process.coerceAtLeast(0f).coerceAtMost(1f)
        val isLeftSide: Boolean = getStateProvider()?.isLeftSide() == true
        val count = mSceneList.childCount
        for (i in 0 until count) {
            val child = mSceneList.getChildAt(i)
            if (isLeftSide) {
                child.translationX = (-90F * (count - i) + 30F) * process
            } else {
                child.translationX = (90F * (count - i) - 30F) * process
            }
        }
    }

    /**
     * Animates every child back to translation 0; resetSceneItemPosition does the same with no
     * animation.
     */
    fun animateBackSceneList(duration: Long, interpolator: PathInterpolator) {
        val count = mSceneList.childCount
        for (i in 0 until count) {
            mSceneList.getChildAt(i).animate().translationX(0F).setDuration(duration)
                .setInterpolator(interpolator).start()
        }
    }

    fun resetSceneItemPosition() {
        val count = mSceneList.childCount
        for (i in 0 until count) {
            mSceneList.getChildAt(i).translationX = 0F
        }
    }

    companion object {
        val ENTER_EDIT_INTERPOLATOR =
            PathInterpolator(0.3f, 0.0f, 0.33f, 1.0f)
        private val ALPHA_IN_INTERPOLATOR =
            PathInterpolator(0.4f, 0.0f, 0.6f, 1f)
        private val ALPHA_OUT_INTERPOLATOR = PathInterpolator(0.6f, 0.0f, 1.0f, 0.2f)
        private const val EMERGE_DURATION: Long = 400
    }

    companion object {
        val ENTER_EDIT_INTERPOLATOR = PathInterpolator(0.3f, 0f, 0.1f, 1f)
    }

    var mDownX: Float = 0f
    var mDownY: Float = 0f
    var isTouched = false
    private val mPhysics by lazy { c_2(this) }
    lateinit var mSceneList: RecyclerView
    lateinit var mRecentZone: ViewGroup
    lateinit var mUserList: RecyclerView
    private lateinit var mPanelCell: PanelNestedScrollView
    private lateinit var mRecentData1: View
    private lateinit var mDragBar: FrameLayout
    private var canHandleTouchEvent = false
    private var isSplittingScreen = false
    var mUserDataBinder: IUserListDataHandler? = null
    lateinit var mUserData: ArrayList<AppLabelData>
    lateinit var mOriginRect: IntArray
    private var mDragBarViewHeight = 0

    var hasShowPanelDragTips = false
    var hasShowRecentTips = false
    var hasShowSplitScreenTips = false
    var hasShowGTSceneTips = false

    /**
     * Each read wraps the scene list in a new CustomDrawableUnit.
     */
    val sceneGuideAnimationUnit: CustomDrawableUnit
        get() = CustomDrawableUnit(mSceneList)

    /**
     * Touch entry for the panel. Moves drive the split drag and auto-scroll, and release ends both
     * and undoes an item drag.
     */
    inner class UserPanelViewTouchHandler : TouchHandler {
        override fun dispatchTouchEvent(event: MotionEvent): Boolean {
            // Touches are ignored until setCanHandleTouchEvent(true); resetStateWhenBarShow sets
            // it back to false.
            if (!canHandleTouchEvent) {
                return false
            }
            // isTouched blocks stretchBack and the split-screen tool tip while a finger is down.
            isTouched = true
            mPanelCell.setTouched(true)
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    mDownX = event.rawX
                    mDownY = event.rawY
                    WindowUtil.closeTips()
                }

                MotionEvent.ACTION_MOVE -> {
                    // Deltas are measured from the down point, so the floating unit moves with the
                    // finger.
                    moveSplitScreen(event.rawX - mDownX, event.rawY - mDownY, event.rawX, event.rawY)
                    moveDrag(event.y)
                }

                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> {
                    val dx = event.rawX - mDownX
                    val dy = event.rawY - mDownY
                    isTouched = false
                    mPanelCell.setTouched(false)
                    // The split ends before the item drag is restored, so a release outside the
                    // panel reports the drag-out first.
                    finishSplitScreen(dx, dy, event.rawX, event.rawY)
                    if (mItemTouchHelper.isDragging) {
                        mItemTouchHelper.restore(mUserList)
                    }
                    moveDrag(event.y)
                }
            }
            // While a split drag is active every event is consumed, so the panel does not scroll
            // under it.
            return if (isSplittingScreen) true else super.dispatchTouchEvent(event)
        }
    }

    /**
     * Shows at most one of the split, recent or scene tips per call, in that order. Each later tip
     * checks that none before it showed this time. The drag-bar tip is tried independently in
     * portrait, and its flag is stored from showToolTip's return value.
     */
    fun tryShowToolTips() {
        mUserDataBinder?.run {
            val isLeftSide = stateProvider?.isLeftSide() ?: false
            val xOffset =
                if (isLeftSide) ResourceUtil.getDimension(R.dimen.tool_tip_icon_cell_offset_x)
                else -ResourceUtil.getDimension(R.dimen.tool_tip_icon_cell_offset_x)
            val labelView = mRecentData1.findViewById<View>(R.id.text_label)
            var yOffset = labelView.measuredHeight / 2
            // Stored flags are reloaded only while the drag-bar tip is still pending.
            if (!hasShowPanelDragTips) {
                checkTipsState()
            }

            // Tip types: 1 recent zone, 2 split screen, 3 scene, 4 drag bar
            var hasShowTuchPanelTipsThisTime = false
            if (!hasShowSplitScreenTips) {
                if (mUserData.isNotEmpty()) {

                    val labelPosition = IntArray(2)
                    mRecentData1.getLocationOnScreen(labelPosition)
                    // Only user items that fit on screen are offered as split tip targets. The
                    // sublist end is capped at the list size.
                    var userDataShowCount = calculateUserListShowCount(getMaxCellHeight())

                    DebugLog.d(TAG, "tryShowToolTips from 0 to userDataShowCount $userDataShowCount check ${mUserData.size}")

                    // The tip is shown only if the panel is not touched or animating and the first
                    // recent view is at the same screen y as when the tip was requested.
                    showToolTip(
                        2,
                        mUserData.subList(0, if (userDataShowCount > mUserData.size) mUserData.size else userDataShowCount)
                    ) { position ->
                        if (position !is Int) return@showToolTip false
                        val itemView = mUserList.findViewHolderForAdapterPosition(position)?.itemView
                        DebugLog.w(TAG, "showSplitScreenToolTip $position $itemView")
                        if (itemView != null) {
                            val position = IntArray(2)
                            mRecentData1.getLocationOnScreen(position)

                            // Skip while the panel moved since the tip was requested
                            if (!isTouched && !mPanelCell.isAnimating && labelPosition[1] == position[1]) {
                                val icon = itemView.findViewById<View>(R.id.img_icon)
                                yOffset = icon.measuredHeight / 2
                                WindowUtil.showToolTips(
                                    icon,
                                    xOffset,
                                    -yOffset,
                                    !isLeftSide,
                                    ResourceUtil.getString(R.string.coloros_ep_guide_start_splite_screen)
                                )
                                hasShowTuchPanelTipsThisTime = true
                                hasShowSplitScreenTips = true
                                true
                            } else false
                        } else false
                    }
                }
            }

            var showRecentToolTip = false
            // The recent tip needs a zone with height and must wait until the zone's animator has
            // stopped.
            if (!hasShowRecentTips && !hasShowTuchPanelTipsThisTime && mRecentZone.measuredHeight != 0) {
                if (!getCommonAnimator(mRecentZone)!!.isRunning) {
                    showToolTip(
                        1,
                        onHandle = {
                            DebugLog.w(TAG, "showRecentToolTip ${mRecentZone.measuredWidth} ${mRecentZone.measuredHeight}")
                            WindowUtil.showToolTips(
                                mRecentZone,
                                xOffset,
                                -yOffset,
                                !isLeftSide,
                                ResourceUtil.getString(R.string.coloros_ep_recent_app_used),
                                mOriginRect[1]
                            )
                            showRecentToolTip = true
                            hasShowRecentTips = true
                            true
                        })
                }
            }

            // The scene tip targets the first scene item and reports false when that item is not
            // laid out.
            if (GtUtil.showGtView() && !hasShowGTSceneTips && !hasShowTuchPanelTipsThisTime && !showRecentToolTip) {
                showToolTip(
                    3,
                    onHandle = {
                        DebugLog.w(TAG, "showGtToolTip")
                        mSceneList.findViewHolderForAdapterPosition(0)?.itemView?.let { itemView ->
                            WindowUtil.showToolTips(
                                itemView,
                                xOffset,
                                -yOffset,
                                !isLeftSide,
                                ResourceUtil.getString(R.string.coloros_ep_gt_notice)
                            )
                            hasShowGTSceneTips = true

                            true
                        } ?: false
                    })
            }

            if (!hasShowPanelDragTips && ResourceUtil.isCompatPortrait()) {
                hasShowPanelDragTips = showToolTip(
                    4,
                    onHandle = {
                        mDragBar.getLocationOnScreen(dragBarLocation)
                        WindowUtil.showToolTips(
                            mDragBar,
                            xOffset,
                            mDragBarViewHeight / 2,
                            !isLeftSide,
                            ResourceUtil.getString(R.string.drag_float_bar_guide_animation_tips_new),
                            dragBarLocation[1]
                        )
                        true
                    })
            }
        }


    }

    /**
     * Each flag is true when b_2.b.a returns 1 for the matching tip key.
     */
    fun checkTipsState() {
        hasShowPanelDragTips =
            b_2.b.a("TIPS_KEY_4") == 1
        hasShowRecentTips =
            b_2.b.a("TIPS_KEY_1") == 1
        hasShowSplitScreenTips =
            b_2.b.a("TIPS_KEY_2") == 1
        hasShowGTSceneTips =
            b_2.b.a("TIPS_KEY_3") == 1

    }

    /**
     * Re-applies the edit button text and the panel's excluded views for the current counts.
     */
    fun refreshShowingText() {
        refreshEditBtnText()

    }

    /**
     * How much narrower the scene list gets when its items collapse.
     */
    val collapsedWidthDiff: Int
        get() = mSceneList.measuredWidth - (mSceneList.adapter as SceneAdapter).itemCollapseWidth

    /**
     * Item drag callback for the grid. Only moves are allowed, and only while a drag started by
     * startEditStrag is active in edit state.
     */
    inner class DragHelper : ItemTouchHelper.Callback() {

        override fun getMovementFlags(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder
        ): Int {
            // Returning 0 when no drag is active keeps the helper from starting drags by itself.
            if (!mItemTouchHelper.isDragging) {
                return 0
            }
            return stateProvider?.run {
                if(isInEditState){
                    makeMovementFlags(
                        ItemTouchHelper.DOWN or ItemTouchHelper.UP or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT,
                        0
                    )
                }else{0}
            } ?: 0
        }

        /**
         * Data moves first and the adapter is notified afterwards, so the adapter sees the list
         * already reordered.
         */
        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            if (!mItemTouchHelper.isDragging) {
                return false
            }
            stateProvider?.run {
               if(isInEditState){
                   val adapter = recyclerView.adapter
                   val from = viewHolder.adapterPosition
                   val to = target.adapterPosition
                   moveUserListData(from, to)
                   if (adapter != null) {
                       adapter.notifyItemMoved(from, to)
                   }
                   return true
               }else{
                   return false
               }
            }?:run {
                return false
            }
        }

        /**
         * Returning 0 means the helper adds no edge scrolling of its own. Edge scrolling comes
         * from moveDrag and computeScroll.
         */
        override fun interpolateOutOfBoundsScroll(
            recyclerView: RecyclerView,
            viewSize: Int,
            viewSizeOutOfBounds: Int,
            totalSize: Int,
            msSinceStartScroll: Long
        ): Int {
            return 0
        }

        /**
         * Swipe directions are never enabled, so this is not expected to be called.
         */
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

        }

    }

}
