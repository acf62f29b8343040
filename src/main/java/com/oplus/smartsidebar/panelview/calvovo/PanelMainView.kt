/*
 * Hosts the side panel window and moves it between its states. The window holds the user panel
 * and, while editing, an edit panel. Every state change goes through changeState, which records
 * the previous state and runs the side effects for the new one in refreshShowState. Opening and
 * closing use one reused spring that drives a 0..1 progress value, lastExcessValue. From that
 * value the setter sets the panel's translation, clip size, corner radius, blur or colour, and the
 * dim behind it, all of which run from the float bar rect sourceRect to the panel's own layout.
 * The end handler of each run then sets the final state. The edit panel enters and leaves on a
 * separate width spring. During drag and drop, mDragAndDropState 2 shrinks the window to the panel
 * plus its shadow. The inner touch handler closes the panel on outside taps and on swipes toward
 * the screen edge.
 */
package com.oplus.smartsidebar.panelview.calvovo

import com.coloros.smartsidebar.R

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.graphics.Rect
import android.util.AttributeSet
import android.view.DragEvent
import android.view.GestureDetector
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewOutlineProvider
import android.view.WindowManager
import androidx.core.animation.addListener
import androidx.core.view.doOnPreDraw
import androidx.dynamicanimation.animation.FloatPropertyCompat
import androidx.core.content.res.ResourcesCompat
import com.coloros.common.App
import com.coloros.common.utils.CommonFeatureOption
import com.coloros.common.utils.StatusBarUtils
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.StatisticsHelper
import com.oplus.screenshot.OplusLongshotUnsupported
import com.oplus.smartsidebar.manager.ToastManager
import com.oplus.smartsidebar.panelview.calvovo.base.BaseViewGroup
import com.oplus.smartsidebar.panelview.calvovo.base.CombinedImageView
import com.oplus.smartsidebar.panelview.calvovo.base.TouchHandler
import com.oplus.smartsidebar.panelview.calvovo.custom.AutoHideBarTutorialBottomDialogView
import com.oplus.smartsidebar.panelview.calvovo.custom.FloatRange
import com.oplus.smartsidebar.panelview.calvovo.custom.GestureSlideOutBlockManager
import com.oplus.smartsidebar.panelview.calvovo.custom.IntRange
import com.oplus.smartsidebar.panelview.calvovo.custom.RoundViewOutlineProvider
import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ImageDataHandleImpl
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.UpdateSingleStateTask
import com.oplus.smartsidebar.aidl.SingleStateType
import com.oplus.smartsidebar.panelview.privivex.DragReceptionController
import com.oplus.smartsidebar.panelview.calvovo.editpanel.EditPanelView
import com.oplus.smartsidebar.panelview.calvovo.interfaces.IAddStateProvider
import com.oplus.smartsidebar.panelview.calvovo.interfaces.IEditStateProvider
import com.oplus.smartsidebar.panelview.calvovo.interfaces.IEditStateSensitiveChild
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.UserPanelView
import com.oplus.smartsidebar.panelview.calvovo.utils.MainPanelSizeHelper
import com.oplus.smartsidebar.panelview.calvovo.utils.SplitScreenHandler
import com.oplus.smartsidebar.panelview.filebag.view.operation.DragAndDropAnimation
import com.oplus.smartsidebar.panelview.filecommon.util.DragAndDropHelper
import com.oplus.smartsidebar.utils.BlurUtil
import com.oplus.smartsidebar.utils.ColorUtil
import com.oplus.smartsidebar.utils.FloatBarUtil
import com.oplus.smartsidebar.utils.FrameUtil
import com.oplus.smartsidebar.utils.ResourceUtil
import com.oplus.smartsidebar.utils.ShadowUtil
import com.oplus.smartsidebar.utils.TipsUtil
import com.oplus.smartsidebar.utils.UxUtils
import com.oplus.smartsidebar.utils.WindowUtil
import com.oplus.smartsidebar.utils.getAddAnimator
import com.oplus.smartsidebar.utils.postToMainHandler
import com.oplus.smartsidebar.utils.removeWindowAnimation
import com.oplus.smartsidebar.utils.runOnMainThread
import com.oplus.smartsidebar.utils.runSafely
import com.oplus.view.inputmethod.OplusInputMethodManager
import dynamicanim.DynamicAnim
import dynamicanim.KeyFilter
import dynamicanim.SpringBuilder
import app.res.ColorResources
import app.res.DrawableIds
import java.util.ArrayList
import kotlin.math.abs
import kotlin.math.max

/**
 * 展开面板 和 编辑面板 的整体外层View，控制面板数据绑定入口和动画效果
 */
@SuppressLint("ViewConstructor")
class PanelMainView(context: Context, attrs: AttributeSet?) : BaseViewGroup<PanelMainView.PanelMainViewTouchHandler>(context, attrs), IEditStateProvider, IAddStateProvider, OplusLongshotUnsupported, DragAndDropAnimation {

    companion object {
        private const val TAG = "PanelMainView"
        /**
         * isEntryClickEnableWhenAnim compares the user list's scaleX with this threshold. A close
         * request is accepted during an opening run only once the list is drawn at more than 90%
         * of its width.
         */
        private const val ENTRY_CLICK_ENABLE_SCALE = 0.9f
        /**
         * updateBackgroundColor shifts the computed alpha by 24 bits into the top byte of an ARGB
         * int, leaving red, green and blue at zero. The dim colour is therefore always black.
         */
        private const val BACKGROUND_BIT_SHIFT = 24
        /**
         * With FULL_COLOR this caps the dim alpha. At percent 1, (1 * 0.1 * 255).toInt() = 25, so
         * the darkest dim is black at alpha 25 out of 255.
         */
        private const val MAX_DIM = 0.1f
        private const val FULL_COLOR = 255
        private const val NUM_100 = 100

        /**
         * startExitEditPanelAnimation adds this to the target x and y of the shrinking edit panel.
         * It subtracts twice this from the target width and height, so the panel ends inset by 20
         * on each side.
         */
        private const val EXIT_EDIT_PANEL_OFF_SET = 20

        private const val FLOAT_BAR_RADIUS = 30.0f // 悬浮条默认圆角

        private const val SHRINK_RATIO = 0.85f
        private const val VELOCITY_X_LIMIT = 15f // 展开动画起始速度的上限
        /**
         * The opening fling velocity is divided by this and clamped to 0..VELOCITY_X_LIMIT before
         * it is given to the spring. For example, velocityX -3000 gives abs(-3000 / 600) = 5, and
         * 12000 gives 20, which is clamped to 15.
         */
        private const val NUM_600 = 600 // 起始速度的换算系数
        private const val PANEL_TO_BAR_ALPHA_DURATION = 200L // 面板与barview切换时alpha动画时间
        /**
         * refreshShowState waits this long after the state returns to FLOAT_BAR_SHOWING before the
         * fade-out starts. It uses 0 instead when the panel was slid out by gesture.
         */
        private const val PANEL_INVISIBLE_DELAY = 150L // 面板收起后到开始淡出的延迟

        /**
         * The drag-mode window height adds three shadow gaps to the panel height, while the width
         * adds two (see getCalvoVoMiniHeight and getCalvoVoMiniWidth).
         */
        private const val SHADOW_GAP_UNIT = 3
        private const val ANIM_FINAL_ALPHA = 0.3f
        /**
         * startPanelAnimation posts the caller's finish callback this long after the spring
         * starts.
         */
        private const val ONE_FRAME = 8L       // in milliseconds，a frame by 120Hz

        /**
         * NUM_4 and NUM_6 split the width range in the spring setter. The list alpha starts rising
         * after a quarter of the range, and the side bar icon fades out over the first sixth.
         */
        private const val NUM_4 = 4
        private const val NUM_6 = 6
    }

    /**
     * 面板整体动画状态
     */
    enum class State(var i: Int) {
        /**
         * The numeric values are not read anywhere in this class. Only the enum constants are
         * compared, and changeState ignores a request for the state that is already current.
         */
        FLOAT_BAR_SHOWING(0),
        EDGE_PANEL_PREPARE_DRAGGING(4),
        EDGE_PANEL_DRAGGING(5),
        EDGE_PANEL_SHOWING(6),
        EDIT_PANEL_SHOWING(7),
        ALL_APP_DIALOG_SHOWING(8)
    }

    // 面板状态变化时的上一个面板状态
    private var mStartState = State.FLOAT_BAR_SHOWING

    // 当前面板状态
    var mState = State.FLOAT_BAR_SHOWING

    // 切换前的面板状态
    private var mLastState = State.FLOAT_BAR_SHOWING

    /**
     * True from each return to FLOAT_BAR_SHOWING until the next EDGE_PANEL_SHOWING. While it is
     * set, drag preparation refreshes the dynamic clock icons, and the first full show refreshes
     * recent files and transfer data and then clears it. Each open therefore does this work only
     * once.
     */
    private var isUserPanelShowFromSideBar = true

    /**
     * getAllEditSensitiveChild refills this list on every call, so callers always receive the same
     * instance. It holds at most the user list panel and the edit panel.
     */
    private val mChildList: MutableList<IEditStateSensitiveChild> = ArrayList(2)

    /**
     * closePanelImmediately records the close type here, and refreshShowState resets it to -1 when
     * the panel reaches EDGE_PANEL_SHOWING.
     */
    private var mLastPanelCloseType = -1

    var mDensity = App.sContext.resources.displayMetrics.density

    //向X动画时的x方向位移范围
    private var transXAnimRange = FloatRange()
    //向X动画时的y方向位移范围
    private var transYAnimRange = FloatRange()

    // 向X动画时的宽度范围
    private var widthAnimRange = FloatRange()

    // 向Y动画时的高度范围
    private var heightAnimRange = FloatRange()

    // 向X动画时的圆角范围
    private var cornerRange = FloatRange()

    // 向X动画时的背景色范围
    private var colorAnimRange = IntRange()

    // 用户面板展开态曲线的临时属性
    private var excessOutlineProvider = RoundViewOutlineProvider()
    /**
     * Holds the clip size of the panel for the current spring frame: the width and height rounded
     * up, with its origin at 0,0. The same rect goes to the outline provider, the blur update and
     * the side bar icon layout.
     */
    var excessDisplayRect = Rect()

    // 获取纯色背景的颜色
    private var sourceColor: Int = ResourceUtil.getColorRes(ColorResources.coloros_ep_panel_to_bar_mask_color)

    // 悬浮条Rect，包含宽高,位置
    private var sourceRect = Rect()
    /**
     * Returns the live sourceRect object itself, so later calls to updateFloatBarRect change what
     * a caller holds.
     */
    val panelSourceRect: Rect
        get() = sourceRect

    /**
     * A single ValueAnimator is reused for every fade-out. Each user clears its listeners before
     * cancel(). Otherwise cancelling a fade from an earlier close would run its end action and
     * hide the view.
     */
    private val panelVisibilityAnim = ValueAnimator()

    /**
     * Runs after the panel has closed. If another state was entered during the delay, it returns
     * without fading.
     */
    private val panelInvisibleDelayTask = Runnable {
        if (mState != State.FLOAT_BAR_SHOWING) {
            return@Runnable
        }
        DebugLog.d(TAG, "panelInvisibleDelayTask to invisible panel")
        panelVisibilityAnim.apply {
            removeAllUpdateListeners()
            removeAllListeners()
            cancel()
            // The fade starts from the user panel's alpha but writes this view's alpha. With no
            // panel it starts at 0, and the fade is then instant in effect.
            setFloatValues(mPanel?.alpha ?: 0f, 0f)
            addUpdateListener {
                this@PanelMainView.alpha = it.animatedValue as Float
            }
            // doLast is registered for both end and cancel, and it checks the state again. A fade
            // that is cut short still hides the window, unless the panel was reopened in the
            // meantime.
            val doLast: (Animator) -> Unit = {
                if (mState == State.FLOAT_BAR_SHOWING) {
                    this@PanelMainView.visibility = View.INVISIBLE
                }
            }
            addListener(onEnd = doLast, onCancel = doLast)
            duration = PANEL_TO_BAR_ALPHA_DURATION
            start()
        }
    }

    //float window add param
    @SuppressLint("WrongConstant")
    private val sideLayoutParams = WindowManager.LayoutParams().apply {
        type = 2314
        format = PixelFormat.RGBA_8888
        removeWindowAnimation(this)
        // The window starts neither focusable nor touchable-aware of focus.
        // showOrDismissPanelByScale asks WindowUtil.updateWindowForDrag to make it focusable and
        // touchable while the panel opens, and reverts this while it closes.
        flags = (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or
                WindowManager.LayoutParams.FLAG_FULLSCREEN or
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED or
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        // Lets the window extend into the display cutout on short edges, so the panel can be
        // positioned against the true screen edge.
        layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        x = 0
        y = 0
        dimAmount = 0.0f
        // Top-start gravity with x and y at 0 anchors the window at the top-left corner of the
        // screen. Child translations computed from screen widths, as in getCalvoVoInitX, line up
        // with it.
        gravity = Gravity.TOP or Gravity.START
        packageName = App.sContext.packageName
        title = "ColorOSCalvoVo"
    }

    // 面板左右布局
    var mIsLeft = false

    // 悬浮条高度位置
    private var mBarPositionHigh = 0.0f

    /**
     * AT_MOST specs of the display size, built in setupPanel and rebuilt in updateBarPosChanged.
     * onMeasure measures the children against these instead of the spec passed in.
     */
    private var mFullMeasureSpecW = 0
    private var mFullMeasureSpecH = 0

    // 桌面窗口旋转角度
    private var mBarRotation = 0

    /**
     * Added to the panel's y when getEventRect places the drag-reception strip.
     */
    var tranlationYForDrag = 0f
    /**
     * Backing value for widthProperty. The width springs read their current value from here and
     * not from the edit panel's layout.
     */
    private var lastPanelWidth = 0f // 编辑面板宽度动画的当前值
    /**
     * Set by onHoverModeChanged. It is consumed either by the block that call posts or, if a drag
     * blocked that block, by the next return to FLOAT_BAR_SHOWING, which resets translation and
     * relayouts.
     */
    var isHoverModeChanged = false

    /**
     * The current spring progress: 0 is the float bar, 1 is the open panel. The setter clamps only
     * below 0, so a bouncing run can push it above 1.
     */
    private var lastExcessValue = 0f
    /**
     * The direction of the latest show or dismiss. It is set before the spring starts, so it flips
     * at once while lastExcessValue catches up frame by frame.
     */
    var lastExcessState = false
    /**
     * Copied from showOrDismissPanelByScale. When set, a gesture-driven close keeps the panel
     * alpha and does not fade it with the progress.
     */
    private var closeStayForFollower = false

    // 是否悬停态标识
    private var mIsHoverMode = false

    var mIsDialogShowBeforeRebuild = false

    /**
     * The shown code writes only 0 and 2. At 2, onMeasure and onLayout shrink the window to the
     * panel plus its shadow, and drag feedback is active.
     */
    var mDragAndDropState = 0 // 0：未拖拽；大于0：拖拽中

    /**
     * 主面板
     */
    var mPanel: UserPanelView? = null

    /**
     * While true, updateFloatBarRect ignores rects passed in, an opening run targets the panel's
     * maxPanelHeight, and changeWidthAtInitForTransferPanel may widen the panel. Reaching
     * EDGE_PANEL_SHOWING clears it.
     */
    var mShowSecondPageWhenInit = false

    /**
     * 编辑面板
     */
    var mEditPanel: EditPanelView? = null

    /**
     * 是否订阅过任务列表
     */
    private var mHasUserDataSubscribed: Boolean = false

    /**
     * Created on the first call to showOrDismissPanelByScale and then reused. Its property reads
     * the range fields on every frame, so refreshing those ranges before a start is enough to
     * change a run.
     */
    private var panelExcessAnimation: KeyFilter? = null

    // 防止重复 onAnim结束
    private var onAnimationEndListener: DynamicAnim.EndListener? = null

    // 获取纯色背景的描边颜色
    var sourceStrokeColor = 0

    // 获取纯色背景的描边宽度
    var sourceStrokeWidth = 0.0f

    // 获取纯色背景的圆角弧度
    var sourceCornerRadius = 0.0f

    // 获取rect相对于起始点Y的offset
    private var sourceRectTopOffset = 0

    /**
     * Each KeyFilter is bound to the edit panel instance that existed when it was built.
     * removeEditView clears the two width springs whenever it destroys that instance, so the next
     * edit panel gets new ones.
     */
    private var enterWidthAnimation: KeyFilter? = null

    private var exitWidthAnimation: KeyFilter? = null

    /**
     * Springs this view's alpha from 1 to 0 when leaving edit mode for settings. It is created
     * once and reused.
     */
    private var enterSettingAnimation: KeyFilter? = null

    private var exitAlphaAnimation: KeyFilter? = null

    private var exitScaleAnimation: KeyFilter? = null

    /**
     * The start and end fields are shared by the enter and exit edit animations, and each
     * animation fills them again before it starts. The update functions map the spring's width
     * value onto them.
     */
    private var startEditX = 0f

    private var startEditY = 0f

    private var endEditX = 0f

    private var endEditY = 0f

    private var startWidth = 0f

    private var endWidth = 0f

    private var startHeight = 0f

    private var endHeight = 0f

    /**
     * True from the start of an edit panel width spring until its end handler runs. While it is
     * set, closeUserPanel with animation refuses, touches are intercepted and scrolls are ignored.
     */
    private var isEditAnimRunning = false

    /**
     * initSettings reads side, height and hover mode and fills sourceRect before setupPanel
     * creates the panel and installs drag handling. Disabling splitting keeps every pointer of a
     * gesture on the same child.
     */
    init {
        initSettings()
        setupPanel()
        setMotionEventSplittingEnabled(false)
        setForceDarkAllowed(false)
    }

    /**
     * The setter passes the callback on to the current user panel as well as storing it.
     */
    override var onNotifyRemoved: (String) -> Unit = {}
        set(value) {
            mPanel?.onNotifyRemoved = value
            field = value
        }

    override var onNotifyRefresh: () -> Unit = {}
        set(value) {
            mPanel?.onNotifyRefresh = value
            field = value
        }

    /**
     * getValue returns lastPanelWidth, not the view's width. setValue truncates to Int for
     * panelWidth and requests a layout on each frame.
     */
    private val widthProperty: FloatPropertyCompat<View> =
        object : FloatPropertyCompat<View>("width") {
            override fun getValue(view: View): Float {
                return lastPanelWidth
            }

            override fun setValue(view: View, value: Float) {
                lastPanelWidth = value
                mEditPanel?.panelWidth = value.toInt()
                mEditPanel?.requestLayout()
            }
        }

    constructor(context: Context) : this(context, null)

    /**
     * 展开动画的原始X位置
     */
    private fun getCalvoVoInitX(): Int {
        var calvoVoInitX = WindowUtil.getScreenSize().first
        if (isLeftSide()) {
            calvoVoInitX = -(mPanel?.measuredWidth ?: 0)
        }
        return calvoVoInitX
    }

    /**
     * These two use mPanel!! and need the panel to exist. For a 400×800 panel with a 10 px shadow
     * gap, they give 420 wide and 830 high, the window size in drag mode.
     */
    private fun getCalvoVoMiniHeight(oneSideShadow: Int): Int {
        return mPanel!!.measuredHeight + SHADOW_GAP_UNIT * oneSideShadow
    }

    internal fun getCalvoVoMiniWidth(oneSideShadow: Int): Int {
        return mPanel!!.measuredWidth + 2 * oneSideShadow
    }

    /**
     * 展开动画的终点Y位置
     */
    private fun getCalvoVoShowingY(): Int {
        return mPanel?.panelLayoutTop ?: 0
    }

    /**
     * 面板页面连续跳转时，back手势在相应页面生效
     */
    private fun handlePanelBackGesture(): Boolean {
        if (mPanel?.userListPanel?.showRecentFile() == true) {
            val filePanel = mPanel!!.userListPanel.mRecentFilePanel
            if (filePanel != null && filePanel.checkInEditState()) {
                filePanel.setEditState(false)
                return true
            }
            filePanel?.exit()
            return true
        }
        if (mPanel?.userListPanel?.showPriviVex() == true) {
            val transferPanel = mPanel!!.userListPanel.mPriviVexPanel
            if (transferPanel != null && transferPanel.checkInEditState()) {
                transferPanel.onEditMenuClick(-3, false)
                return true
            }
            transferPanel?.exit()
            return true
        }
        closeUserPanel()
        return true
    }

    /**
     * The bar rect is computed with no rect passed, so it comes from the dimension resources, the
     * stored bar height and the side.
     */
    private fun initSettings() {
        mIsHoverMode = ResourceUtil.isHoverMode(true)
        mBarRotation = ResourceUtil.getSurfaceRotation()
        mBarPositionHigh = FloatBarUtil.getFloatBarPosition()
        mIsLeft = ResourceUtil.isLeftAligned(FloatBarUtil.getFloatBarIsLeft())
        updateFloatBarRect(null, null, null, null, null)

        DebugLog.d(TAG, "initSettings: isLeft: $mIsLeft height:$mBarPositionHigh isHoverMode:$mIsHoverMode")
    }

    private fun isOnDragAndDropping() = mDragAndDropState > 0

    /**
     * Runs the side effects for mState. Only changeState calls it, after mState and mLastState are
     * updated, so each branch can compare against the previous state.
     */
    private fun refreshShowState() {
        when (mState) {
            State.FLOAT_BAR_SHOWING -> {
                // The resident side hears that the panel is closed and shows its bar again.
                runSafely(PanelMainViewRefreshShowState)
                FrameUtil.startPanelMainViewFrameControl("userPanel")
                // Tips are checked when a dialog was showing before the view was rebuilt, or when
                // the hidden-bar tutorial was not shown. The rebuild flag is cleared in either
                // case.
                if (mIsDialogShowBeforeRebuild || !AutoHideBarTutorialBottomDialogView.checkAndShowBarHidedTutorial()) {
                    runOnMainThread {
                        TipsUtil.checkAndShowTips()
                    }
                    mIsDialogShowBeforeRebuild = false
                }
                removeEditView(false)
                mPanel?.removeAllAppPanelIfNeed()
                mPanel?.setCanHandleTouchEvent(false)
                mPanel?.onReset()
                isUserPanelShowFromSideBar = true
                if (isHoverModeChanged) {
                    mPanel?.translationX = 0f
                    mPanel?.translationY = 0f
                    mPanel?.onHoverModeChanged()
                    requestLayout()
                    isHoverModeChanged = false
                }
                mPanel?.userListPanel?.onPanelClose()
                mPanel?.userListPanel?.checkAutoCloseRecentFilePanel(true)
                mPanel?.userListPanel?.checkAutoCloseTransferPanel(true)
                GestureSlideOutBlockManager.unregisterInputEvent()
                // Restores normal priority for the main looper thread; drag preparation raised it
                // to MAX_PRIORITY.
                App.getInstance().baseContext.mainLooper.thread.priority =
                    Thread.NORM_PRIORITY
                mPanel?.userListPanel?.checkListViewVisibility()
                WindowUtil.updateWindowForDrag(this, isFocusable = false, isTouchable = false)
                UxUtils.setNewUxMode(false)
                lastExcessState = false
                // With no panel, the fade waits the full delay. A panel slid out by gesture fades
                // at once.
                val duration = mPanel?.let {
                    if (it.isSlideOutByGesture()) 0L else PANEL_INVISIBLE_DELAY
                } ?: PANEL_INVISIBLE_DELAY
                postDelayed(panelInvisibleDelayTask, duration)
                DebugLog.d(TAG, " refreshShowState ${mPanel?.alpha}")
            }
            State.EDGE_PANEL_PREPARE_DRAGGING -> {
                App.getInstance().baseContext.mainLooper.thread.priority = Thread.MAX_PRIORITY
                if (isUserPanelShowFromSideBar){
                    mPanel?.onDynamicIconChanged(ImageDataHandleImpl.clockPkgs)
                }
            }
            // Reports the visible page and the current data to the user data handler, then
            // refreshes recent files and transfer data only on the first show since the last
            // close.
            State.EDGE_PANEL_SHOWING -> {
                FrameUtil.startPanelMainViewFrameControl("userPanel")

                mPanel?.setCanHandleTouchEvent(true)
                ViewDataHandlerImpl.mUserDataHandler?.onPanelShow(
                    mPanel?.userListPanel?.showRecentFile() ?: false,
                    mPanel?.userListPanel?.showPriviVex() ?: false,
                    mPanel?.mUserData ?: arrayListOf(),
                    mPanel?.getExposureRecentData() ?: arrayListOf()
                )
                if (isUserPanelShowFromSideBar) {
                    mPanel?.userListPanel?.updateRecentFileIfNeeded()
                    mPanel?.userListPanel?.updatePriviVexIfNeeded()
                    isUserPanelShowFromSideBar = false
                }
                mLastPanelCloseType = -1
                mShowSecondPageWhenInit = false
            }
            // The edit panel is built on first use and loads its search data then. Later entries
            // only reset its list. It is inserted at index 0, so it is drawn beneath the user
            // panel.
            State.EDIT_PANEL_SHOWING -> {
                if (mEditPanel == null) {
                    DebugLog.d(TAG, "setupEditPanel : new mEditPanel")
                    mEditPanel = EditPanelView(App.sContext).apply {
                        this.searchHelper.loadData()
                    }
                } else {
                    mEditPanel?.searchHelper?.resetListIfNeed()
                }
                if (indexOfChild(mEditPanel!!) == -1) {
                    addView(mEditPanel!!, 0)
                }
                startEnterEditPanelAnimation()
            }
            State.ALL_APP_DIALOG_SHOWING -> {
                StatisticsHelper.onOverlayEventAll()
            }
            State.EDGE_PANEL_DRAGGING -> {
                mPanel?.setCanHandleTouchEvent(false)
            }
            else -> {
            }
        }
    }

    /**
     * 设置面板 view
     */
    private fun setupPanel() {
        // Guard against a second build. The null check below then always passes.
        if (mPanel != null) {
            DebugLog.w(TAG, "panel is not null")
            return
        }

        val size = WindowUtil.getDisplaySize(true)
        val width: Int = size.first
        val height: Int = size.second

        DebugLog.d(TAG, "setupPanel width $width height $height")

        // These specs use getDisplaySize(true), while updateBarPosChanged rebuilds them from
        // getScreenSize().
        mFullMeasureSpecW = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST)
        mFullMeasureSpecH = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST)

        if (mPanel == null) {
            mPanel = UserPanelView(App.sContext)
        }
        mPanel!!.apply {
            translationX = 0f
            translationY = 0f
        }
        if (indexOfChild(mPanel!!) == -1) {
            addView(mPanel!!)
        }
        DebugLog.d(TAG, "setupPanel ${mPanel!!.x} ${mPanel!!.y} $mIsLeft $mBarPositionHigh ${mPanel!!.measuredHeight}")

        // The locals below are captured by the drag callbacks and hold the state of one drag.
        // startDragCallback resets them each time a drag begins.
        mPanel?.let { panel ->
            val shadowGap = ShadowUtil.getShadowGap()
            val gap = DragAndDropHelper.minDistance.toInt()
            var eventRect = Rect()
            var isEntered = false
            // 拖拽窗口相对面板窗口的偏移
            var endTransX = 0
            // endTransX and endTransY are the shrunk window's offset from the screen origin.
            // Adding them to a drag event's local x and y gives screen coordinates to test against
            // eventRect.
            var endTransY = 0
            var enterFeedbackEnable = false
            var exitFeedbackEnable = false
            var isEnterAvailable = false
            var startDragTime = 0L
            var isDragDropped = false
            val userListPanel = panel.userListPanel

            // A strip as wide as the minimum drag distance, against the bar's screen edge and
            // level with the panel. For example, on the right with a display width of 1080 and a
            // gap of 40, it spans x 1040..1080, starts one shadow gap above the panel's y plus
            // tranlationYForDrag, and is one mini height tall.
            val getEventRect = {
                val left = if (mIsLeft) 0 else WindowUtil.getDisplayWidth() - gap
                val top = panel.y.toInt() - shadowGap + tranlationYForDrag.toInt()
                val right = if (mIsLeft) gap else WindowUtil.getDisplayWidth()
                val bottom = getCalvoVoMiniHeight(shadowGap) + top
                Rect(left, top, right, bottom)
            }
            // Rechecks the list visibility. When the drag ends, it also requests a layout so the
            // window grows back from its shrunk size.
            val onSplitDragEventChanged = { isDragging: Boolean ->
                userListPanel.checkListViewVisibility()
                if (!isDragging) {
                    requestLayout()
                }
            }
            panel.setSplitDragEvent(getEventRect)

            // 仅在面板主列表页（非最近文件、非中转站）时由长按触发拖拽
            val isTriggerByLongClickEvent = {
                mPanel?.userListPanel?.showRecentFile() == false &&
                        mPanel?.userListPanel?.showPriviVex() == false
            }
            // Only a drag started by a long press on the main list shrinks the window. It records
            // the strip and offsets, sets mDragAndDropState to 2 and requests a layout, so
            // onMeasure and onLayout switch to the mini size.
            val startDragCallback = { _: View, _: DragEvent ->
                startDragTime = System.currentTimeMillis()
                isEntered = false
                isDragDropped = false
                if (isTriggerByLongClickEvent()) {
                    eventRect = getEventRect()
                    endTransX = eventRect.left - shadowGap
                    endTransY = eventRect.top - shadowGap
                    onSplitDragEventChanged(true)
                    mDragAndDropState = 2
                    requestLayout()
                }
            }
            val endDragCallback = { _: View, _: DragEvent ->
                onSplitDragEventChanged(false)
                releaseDraggingWindowIfNeeded()
                isDragDropped = false
            }
            val enterEditCallback = {
                panel.stopScroll()
            }
            // Reacts only to events on this view once the window is already at mini width and in
            // drag mode. An enter counts only after more than 60 ms since the drag started. For
            // example, with endTransX 1030, an event at x 20 maps to 1050, which lies inside a
            // 1040..1080 strip.
            val dragLocationCallback = { view: View, dragEvent: DragEvent ->
                if (view == this && measuredWidth <= getCalvoVoMiniWidth(shadowGap) && mDragAndDropState == 2) {
                    if (dragEvent.action == DragEvent.ACTION_DRAG_ENTERED) {
                        isEnterAvailable = System.currentTimeMillis() - startDragTime > 60L
                        DebugLog.d(TAG, "onDragging enter $isEnterAvailable")
                    }
                    if (dragEvent.action == DragEvent.ACTION_DRAG_LOCATION) {
                        val x = (endTransX + dragEvent.x).toInt()
                        val y = (endTransY + dragEvent.y).toInt()
                        // The rect must be non-empty as well as contain the point. An empty strip
                        // never triggers feedback.
                        val isInRect = eventRect.left < eventRect.right && eventRect.top < eventRect.bottom &&
                                x in eventRect.left..eventRect.right && y in eventRect.top..eventRect.bottom
                        if (isInRect && !isEnterAvailable) {
                            isEnterAvailable = System.currentTimeMillis() - startDragTime > 60L
                        }
                        enterFeedbackEnable = isInRect
                        exitFeedbackEnable = isInRect
                        // The enter animation plays once per entry. The exit animation plays only
                        // after an enter and only when the last location was inside the strip.
                        if (!isEntered && enterFeedbackEnable && isEnterAvailable) {
                            DebugLog.d(TAG, "drag onDragging enter anim")
                            isEntered = true
                            enterFeedbackEnable = false
                            performFeedBackAnim(panel, panel.maskView, true)
                        }
                    } else if (dragEvent.action == DragEvent.ACTION_DRAG_EXITED && isEntered && exitFeedbackEnable) {
                        DebugLog.d(TAG, "onDragging exit anim")
                        isEntered = false
                        exitFeedbackEnable = false
                        performFeedBackAnim(panel, panel.maskView, false)
                    }
                } else {
                    DebugLog.d(TAG, "drag onDragging return ${dragEvent.action}")
                }
            }
            // Reports whether a drag event lies within the panel's vertical span. It does so only
            // while the window is shrunk for dragging.
            val detectBoundCallback = { event: DragEvent ->
                mDragAndDropState == 2 && event.y >= panel.y && event.y <= panel.y + panel.measuredHeight
            }
            val dragDropCallback = { _: View, _: DragEvent ->
                isDragDropped = true
            }
            DragAndDropHelper.setupDragListener(
                this,
                startDragCallback,
                endDragCallback,
                enterEditCallback,
                dragLocationCallback,
                detectBoundCallback,
                dragDropCallback = dragDropCallback,
                isTriggerByLongClickEvent = isTriggerByLongClickEvent
            )
        }
    }

    /**
     * Runs when an opening or closing spring ends. Opening restores the default outline and unit
     * scale, hides the side bar icon, applies full blur or the final colour, removes the mask,
     * then enters EDGE_PANEL_SHOWING, which enables the panel's touch handling. Closing returns to
     * FLOAT_BAR_SHOWING unless the gesture slide-out block is active.
     */
    private fun showOrDismissPanelByScaleEnd(show: Boolean, panel: UserPanelView) {
        if (show) {
            mPanel?.outlineProvider = ViewOutlineProvider.BACKGROUND
            mPanel?.scaleX = 1f
            mPanel?.scaleY = 1f
            sourceRectTopOffset = 0
            panel.sideBarIconView.alpha = 0f
            if (BlurUtil.isBlurEnabled()) {
                panel.updateUserPanelBlur(1F)
            } else {
                panel.setCardBackgroundColor(colorAnimRange.end)
            }
            panel.onRemoveMaskView()
            changeState(State.EDGE_PANEL_SHOWING)
        } else {
            if (!GestureSlideOutBlockManager.isBlockEnable()) {
                changeState(State.FLOAT_BAR_SHOWING)
            }
            if (BlurUtil.isBlurEnabled()) {
                mPanel?.updateUserPanelBlur(isVisible = false)
            }
        }
        val backgroundBlurDrawable =
            panel.mBlurDrawableManager?.backgroundBlurDrawable
        DebugLog.d(
            TAG,
            "showOrDismissPanelByScale end! $show $alpha $visibility ${backgroundBlurDrawable?.bounds} ${backgroundBlurDrawable?.alpha} ${backgroundBlurDrawable?.isVisible} "
                    + " ${panel.measuredWidth} ${panel.measuredHeight} ${GestureSlideOutBlockManager.isBlockEnable()}"
        )
    }

    /**
     * pos is the share of the width already travelled, and abs keeps it positive for both
     * directions. For example, with a start width of 400 and an end of 1080, a value of 740 gives
     * 340 / 680 = 0.5. The panel is then halfway to 0,0, alpha is 0.5 and the dim is at half
     * strength.
     */
    private fun startEnterEditPanelAnimationUpdate(value: Float) {
        val pos = abs((value - startWidth) / (endWidth - startWidth))
        mEditPanel?.translationX = startEditX + (endEditX - startEditX) * pos
        mEditPanel?.translationY = startEditY + (endEditY - startEditY) * pos
        mEditPanel?.panelHeight = (startHeight + (endHeight - startHeight) * pos).toInt()
        mEditPanel?.alpha = pos
        updateBackgroundColor(1 - pos)
    }

    /**
     * Clears the running flag so closes and touches work again, then switches the edit panel's
     * corner radius.
     */
    private fun startEnterEditPanelAnimationEnd() {
        DebugLog.d(TAG, "startEnterEditPanelAnimation enterAnimation onAnimEnd")
        isEditAnimRunning = false
        mEditPanel?.setBackGroundCornerRadius(false)
    }

    /**
     * The alpha spring's value, from 1 down to 0, also fades the blur of both panels.
     */
    private fun startEnterSettingFromEditAnimationUpdate(value: Float) {
        if (BlurUtil.isBlurEnabled()) {
            mPanel?.updateUserPanelBlur(value)
            mEditPanel?.updateEditPanelBlur(value)
        }
    }

    /**
     * Once faded out, the window is hidden and returns to the float bar state. The user list is
     * collapsed without animation.
     */
    private fun startEnterSettingFromEditAnimationEnd() {
        DebugLog.d(TAG, "startEnterSettingFromEditAnimation animation end")
        visibility = View.INVISIBLE
        changeState(State.FLOAT_BAR_SHOWING)
        mPanel?.collapseUserList(false)
    }

    private fun startExitEdit2FloatBarAnimationUpdate(value: Float) {
        if (BlurUtil.isBlurEnabled()) {
            mPanel?.updateUserPanelBlur(value)
            mEditPanel?.updateEditPanelBlur(value)
        }
    }

    /**
     * Cancels the scale spring first, so its updates stop writing scaleY. It then restores unit
     * scale for the next time the window is shown.
     */
    private fun startExitEdit2FloatBarAnimationEnd() {
        DebugLog.d(TAG, "startExitEdit2FloatBarAnimation exitAlphaAnimation end")
        exitScaleAnimation?.cancel()
        visibility = View.INVISIBLE
        changeState(State.FLOAT_BAR_SHOWING)
        mPanel?.collapseUserList(false)
        scaleX = 1f
        scaleY = 1f
    }

    /**
     * The spring animates SCALE_X. Copying each value into scaleY shrinks both axes together,
     * towards 0.3.
     */
    private fun startExitEdit2FloatBarScaleUpdate(value: Float) {
        scaleY = value
    }

    /**
     * The mirror of the enter update: the edit panel fades as it shrinks toward the user panel,
     * and the dim returns to full as pos reaches 1.
     */
    private fun startExitEditPanelAnimationUpdate(value: Float) {
        val pos = abs((value - startWidth) / (endWidth - startWidth))
        mEditPanel?.translationX = startEditX + (endEditX - startEditX) * pos
        mEditPanel?.translationY = startEditY + (endEditY - startEditY) * pos
        mEditPanel?.panelHeight = (startHeight + (endHeight - startHeight) * pos).toInt()
        mEditPanel?.alpha = 1 - pos
        updateBackgroundColor(pos)
    }

    /**
     * Removes the edit panel from the hierarchy but keeps the instance in mEditPanel for the next
     * entry.
     */
    private fun startExitEditPanelAnimationEnd() {
        DebugLog.d(TAG, "startExitEditPanelAnimation animation end")
        isEditAnimRunning = false
        mEditPanel?.let {
            removeView(it)
        }
    }

    /**
     * 先把自己设为1.0f alpha，再启动展开/收起的属性动画。
     */
    internal fun startPanelAnimation(show: Boolean, velocityX: Float? = 0f, finish: (() -> Unit)? = null) {
        alpha = 1f
        val panel = mPanel ?: return
        panelExcessAnimation?.let {
            it.start()
            postToMainHandler(ONE_FRAME) {
                finish?.invoke()
            }
            DebugLog.d(
                TAG,
                "showOrDismissPanelByScale start! $show ${sourceRect.toShortString()} $velocityX $transXAnimRange $widthAnimRange ${panel.translationX} $sourceRectTopOffset"
            )
        }
    }

    /**
     * Coming back from the all-apps dialog or the edit panel leaves the subscriptions as they are.
     * Otherwise the user list is subscribed only once per view, while the recent and scene lists
     * are subscribed on every open.
     */
    private fun subscribeUpdateData() {
        DebugLog.d(TAG, "subscribeUpdateData")
        if (mLastState != State.ALL_APP_DIALOG_SHOWING && mLastState != State.EDIT_PANEL_SHOWING) {
            if (!mHasUserDataSubscribed) {
                mPanel?.subscribeUserList()
                mHasUserDataSubscribed = true
            }
            mPanel?.subscribeRecentList()
            mPanel?.subscribeSceneList()
            mPanel?.checkResetUserData()
        }
    }

    /**
     * Only onDestroy calls this.
     */
    private fun unSubscribeRecentAndScene() {
        mPanel?.unsubscribeRecentList()
        mPanel?.unSubscribeSceneList()
        mPanel?.unSubscribeUserList()
    }

    /**
     * The fraction is clamped to 0..1 and drives both the dim and the panel shadow. The spring
     * passes bgFinal with a max of 1. For example, bgFinal 0.4 gives a dim alpha of (0.4 *
     * 25.5).toInt() = 10.
     */
    private fun updateWithTranslateXChange(translateX: Float, maxTranslateX: Float) {
        var fraction = 0f
        if (maxTranslateX != 0f) {
            fraction = (abs(translateX) / abs(maxTranslateX)).coerceIn(0f, 1f)
        }
        updateBackgroundColor(fraction)
        ShadowUtil.updateShadow(mPanel, fraction)
    }

    /**
     * A non-empty rect from the caller is copied unless the second page is shown at init. A null
     * or zero colour, stroke or radius keeps the previous value, and the panel side follows
     * whether the rect's left lies in the left half of the display. Otherwise a default rect is
     * built from resources and the bar height, and the radius is reset to FLOAT_BAR_RADIUS.
     */
    fun updateFloatBarRect(
        rect: Rect? = null, defaultColor: Int? = null, defaultRadius: Float? = null, strokeColor: Int? = null, strokeWidth: Float? = null
    ) {
        if (rect != null && !rect.isEmpty && !mShowSecondPageWhenInit) {
            val isDifferent = rect != sourceRect
            sourceRect.set(rect)
            if (isDifferent) {
                // The side bar icon layout is redone only when the rect actually changed.
                mPanel?.refreshSideBarIconLayout(null)
            }
            if (defaultColor != null && defaultColor != 0) {
                sourceColor = defaultColor
            }
            if (strokeColor != null && strokeColor != 0) {
                sourceStrokeColor = strokeColor
            }
            if (strokeWidth != null && strokeWidth != 0f) {
                sourceStrokeWidth = strokeWidth
            }
            if (defaultRadius != null && defaultRadius != 0f) {
                sourceCornerRadius = defaultRadius
            }
            val newLeft = rect.left < WindowUtil.getDisplayWidth() / 2
            if (newLeft != isLeftSide()) {
                updatePanelLeftOrRight(newLeft)
            }
            DebugLog.d(TAG, "updateSourceRect from rect:$sourceRect color:$defaultColor corner:$defaultRadius")
            return
        }
        val barWidth = ResourceUtil.getDimensionInt(R.dimen.coloros_ep_floatbar_width)
        val barHeight = FloatBarUtil.defaultFloatBarHeight
        val margin = ResourceUtil.getDimensionInt(R.dimen.coloros_ep_floatbar_gap)
        val leftPos = if (isLeftSide()) margin
        else
            WindowUtil.getDisplayWidth() - barWidth - margin
        val topPos = FloatBarUtil.getFloatBarPositionOfValue(mBarPositionHigh)
        sourceRect.set(leftPos, topPos, leftPos + barWidth, topPos + barHeight)
        sourceCornerRadius = FLOAT_BAR_RADIUS
        DebugLog.d(TAG, "updateSourceRect:$sourceRect color:$sourceColor $rect")
    }

    fun updatePanelLeftOrRight(isLeft: Boolean) {
        DebugLog.d(TAG, "updatePanelLeftOrRight... isLeft=$isLeft")
        mIsLeft = isLeft
        requestLayout()
    }

    /**
     * 宽度改变时调用，更新展开面板或编辑面板下的面板TransX。
     */
    /**
     * The theme (night mode, theme pack) changed: the panel's views are built again.
     */
    fun updateThemeMode() {
        ViewDataHandlerImpl.rebuildView()
    }

    /**
     * A configuration change is coming: an open panel is closed at once...
     */
    fun onClosePanelForConfigurationChange() {
        closeUserPanel(false)
    }

    /**
     * ...and shown again once the change is applied.
     */
    fun onShowPanelForConfigurationChange() {
        showOrDismissPanelByScale(true)
    }

    /**
     * Content is being dragged from another app towards the transfer dock: its reception window
     * opens.
     */
    fun onTransferDraggingStart(funcId: String?, fromBar: Boolean) {
        DebugLog.d(TAG, "onTransferDraggingStart $funcId $fromBar")
        DragReceptionController.popupDragReceptionWindow(true)
    }

    fun onTransferDraggingEnd() {
        DragReceptionController.dismissDragReceptionWindowIfNeeded(isEndDragEvent = true)
    }

    /**
     * The transfer dock's items changed (added, removed, or synced from the cloud): its labels are
     * read again.
     */
    fun increaseTransferItemCount() {
        mPanel?.userListPanel?.mPriviVexPanel?.toUpdateAllLabelData()
    }

    fun decreaseTransferItemCount() {
        mPanel?.userListPanel?.mPriviVexPanel?.toUpdateAllLabelData()
    }

    fun setCloudItemCount(count: Int) {
        DebugLog.d(TAG, "setCloudItemCount $count")
        mPanel?.userListPanel?.mPriviVexPanel?.toUpdateAllLabelData()
    }

    /**
     * A state of this process (e.g. UI_PROCESS_PRIORITY_STATE) is reported to the resident side.
     */
    fun updateSingleState(type: SingleStateType, state: Boolean) {
        UpdateSingleStateTask(type, state).invoke()
    }

    /**
     * Acts only while the panel or edit panel is showing. A width of 0 or less falls back to the
     * measured width through getCalvoVoShowTrans. For example, width 400 with gap 24 gives 424 on
     * the left and -424 on the right.
     */
    fun updatePanelTransXForWidthChanged(width: Int = -1) {
        if (mState == State.EDGE_PANEL_SHOWING || mState == State.EDIT_PANEL_SHOWING) { // 仅在展开面板，或编辑面板时才进一步判断
            DebugLog.d(TAG, "updatePanelTransXForWidthChanged $width ${mPanel?.measuredWidth}")
            if (width <= 0) {
                mPanel?.translationX = getCalvoVoShowTrans()
                return
            }
            val xValue = if (isLeftSide()) (width + MainPanelSizeHelper.getPanelGap()).toFloat()
            else -(width + MainPanelSizeHelper.getPanelGap()).toFloat()
            mPanel?.translationX = xValue
        }
    }

    /**
     * The limit toast is suppressed while the edit panel animates, so a refused add during the
     * transition is silent. The limit shown in the message is 20.
     */
    override fun canAdd(key: String): Boolean {
        val canAdd = mPanel?.canAdd(key) ?: false
        if (!canAdd && mPanel?.isEditAnimating() == false) {
            ToastManager.showToast(ResourceUtil.getFormattedString(R.string.edit_panel_add_reach_limit_toast, 20))
        }
        return canAdd
    }

    /**
     * The stored end listener is removed before the cancel, so the end handler of that run cannot
     * fire from this cancel and change the state. The animated clip outline is then replaced by
     * the default background outline.
     */
    fun cancelPanelScaleAnimByForce() {
        if (panelExcessAnimation?.isRunning() == true) {
            DebugLog.d(TAG, "cancelPanelScaleAnimByForce")
            onAnimationEndListener?.let { panelExcessAnimation?.removeEndListener(it) }
            panelExcessAnimation?.cancel()
        }
        if (mPanel?.outlineProvider != ViewOutlineProvider.BACKGROUND) {
            mPanel?.outlineProvider = ViewOutlineProvider.BACKGROUND
        }
    }

    /**
     * Phone layouts keep the panel height when search is toggled.
     */
    override fun changeSearchState(isEnable: Boolean) {
        if (!ResourceUtil.isPhoneLayout()) {
            mPanel?.changeHeightForSearchState(isEnable)
        }
    }

    /**
     * EDGE_PANEL_PREPARE_DRAGGING records the state the move started from. EDGE_PANEL_SHOWING
     * dismisses the tooltip, except on returning from the dialog or the edit panel. mLastState is
     * updated before mState, so refreshShowState and subscribeUpdateData can see the previous
     * state.
     */
    fun changeState(state: State) {
        if (state == mState) {
            DebugLog.d(TAG, "changeState return for the state is same:$mState")
            return
        }

        DebugLog.d(
            TAG, "changeState: from $mState to $state currentTranslationX ${mPanel?.translationX} PanelWidth ${mPanel?.measuredWidth}"
        )
        if (state == State.EDGE_PANEL_PREPARE_DRAGGING) {
            mStartState = mState
            // The resident side hears that the panel is shown (it keeps the bar hidden).
            runSafely(PanelMainViewChangeState)
        } else if (state == State.EDGE_PANEL_SHOWING) {
            if (mState != State.ALL_APP_DIALOG_SHOWING && mState != State.EDIT_PANEL_SHOWING) {
                runOnMainThread {
                    TipsUtil.dismissTooltip()
                }
            }
        }
        mLastState = mState
        mState = state
        refreshShowState()
    }

    /**
     * Widens the panel to the width that includes app label padding. This happens only when the
     * second page is shown at init and the panel is single-column.
     */
    fun changeWidthAtInitForTransferPanel() {
        if (mPanel != null && mShowSecondPageWhenInit && !mPanel!!.isDualColumnStyle()) {
            val newWidth = MainPanelSizeHelper.getUserPanelWidth(needAppLabelPadding = true)
            if (mPanel!!.measuredWidth != newWidth) {
                mPanel!!.changePanelWidth(true, newWidth)
                mPanel!!.measure(0, 0)
            }
        }
    }

    /**
     * For closeType 4, the window is also hidden at once, but only if closeUserPanel accepted the
     * close. Every type is recorded in mLastPanelCloseType.
     */
    override fun closePanelImmediately(closeType: Int) {
        if (4 == closeType) {
            if (closeUserPanel()) {
                visibility = View.INVISIBLE
            }
        } else {
            closeUserPanel()
        }
        mLastPanelCloseType = closeType
    }

    /**
     * Returns false without side effects when the window is already closed and hidden, or when no
     * panel is showing. The exception is an opening run that isEntryClickEnableWhenAnim accepts.
     * An animated close is also refused while the dialog, the all-apps animation or the edit
     * animation runs. Running add animations are cancelled before the closing spring starts.
     * Without animation, everything is reset at once and the dim and shadow drop to 0.
     */
    fun closeUserPanel(needAnim: Boolean = true, whetherShownErrorToast: Boolean = false): Boolean {
        DebugLog.d(TAG, "closeUserPanel mState=$mState needAnim=$needAnim visibility=$visibility")
        if (mState == State.FLOAT_BAR_SHOWING && visibility == View.INVISIBLE) {
            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "closeUserPanel returned!")
            }
            return false
        }
        if ((mState != State.EDGE_PANEL_SHOWING && mState != State.ALL_APP_DIALOG_SHOWING && mState != State.EDGE_PANEL_PREPARE_DRAGGING) && !isEntryClickEnableWhenAnim()) {
            DebugLog.d(TAG, "closeUserPanel returned! case not panel showing")
            return false
        }
        if (needAnim && mState == State.ALL_APP_DIALOG_SHOWING) {
            DebugLog.d(TAG, "closeUserPanel returned! case ALL_APP_DIALOG_SHOWING")
            return false
        }
        if (needAnim && mPanel != null && mPanel!!.isAllAppAnimRunning) {
            DebugLog.d(TAG, "closeUserPanel returned! case isAllAppAnimRunning")
            return false
        }
        if (needAnim && isEditAnimRunning) {
            DebugLog.d(TAG, "closeUserPanel returned! case isEditAnimRunning")
            return false
        }
        if (needAnim) { //取消正在运行的添加动画
            mPanel?.mUserListPanel?.also {
                if (it.getAddAnimator()?.isRunning == true) {
                    mPanel?.mUserListPanel?.getAddAnimator()?.cancel()
                }
            }
            mPanel?.mUserListPanel?.mPriviVexPanel?.also {
                if (it.getAddAnimator()?.isRunning == true) {
                    mPanel?.mUserListPanel?.mPriviVexPanel?.getAddAnimator()?.cancel()
                }
            }
            showOrDismissPanelByScale(false)
        } else {
            visibility = View.INVISIBLE
            cancelPanelScaleAnimByForce()
            mPanel?.animate()?.cancel()
            mPanel?.translationX = 0f
            mPanel?.translationY = 0f
            changeState(State.FLOAT_BAR_SHOWING)
            updateWithTranslateXChange(0f, 1f)
            mPanel?.onRemoveMaskView()
            mPanel?.removeAllAppPanelIfNeed()
        }
        return true
    }

    /**
     * The column-edit boundary stroke is drawn after the children, so it appears above both
     * panels.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (mPanel?.mStrokeAnimManager?.columnEditEnable == true) {
            val panel = mPanel
            panel?.mStrokeAnimManager?.drawBoundaryStroke(canvas, panel, mIsLeft)
        }
    }

    /**
     * Only back-key UP is handled here. DOWN and other keys go to the superclass. Each panel state
     * consumes the event: search is cancelled first, then the edit panel completes or the all-apps
     * dialog is dismissed.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        if (event == null || event.keyCode != KeyEvent.KEYCODE_BACK) {
            return super.dispatchKeyEvent(event)
        }
        if (event.action == KeyEvent.ACTION_UP) {
            DebugLog.d(TAG, "onBackEvent")
            when (mState) {
                State.EDGE_PANEL_PREPARE_DRAGGING, State.EDGE_PANEL_SHOWING -> {
                    return handlePanelBackGesture()
                }
                State.EDIT_PANEL_SHOWING -> {
                    if (mEditPanel?.searchHelper?.searchState == true) {
                        mEditPanel?.cancelSearchEditing()
                        return true
                    }
                    onComplete()
                    return true
                }
                State.ALL_APP_DIALOG_SHOWING -> {
                    if (mPanel?.mAllAppPanel?.searchHelper?.searchState == true) {
                        mPanel?.mAllAppPanel?.cancelSearchEditing()
                        return true
                    }
                    mPanel?.dismissAllPanel(true)
                    return true
                }
                else -> {
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Rebuilt on every call from the current panels, so a destroyed edit panel never stays in the
     * list.
     */
    override fun getAllEditSensitiveChild(): MutableList<IEditStateSensitiveChild> {
        mChildList.clear()
        mPanel?.userListPanel?.also { mChildList.add(it) }
        mEditPanel?.also { mChildList.add(it) }
        return mChildList
    }

    override val barPercentY: Float
        get() = mBarPositionHigh

    /**
     * 展开动画的终点位置
     */
    fun getCalvoVoShowTrans(): Float {
        val translationValue: Float
        translationValue = if (isLeftSide()) {
            ((mPanel?.measuredWidth ?: 0) + MainPanelSizeHelper.getPanelGap() * 1).toFloat()
        } else {
            -((mPanel?.measuredWidth
                ?: 0) + MainPanelSizeHelper.getPanelGap() * 1).toFloat()
        }
        return translationValue
    }

    /**
     * The getters and setters below expose the edit animation endpoints and stored bar values
     * without any checks.
     */
    fun getEndEditX(): Float {
        return endEditX
    }

    fun getEndEditY(): Float {
        return endEditY
    }

    fun getEndHeight(): Float {
        return endHeight
    }

    fun getEndWidth(): Float {
        return endWidth
    }


    fun getMBarPositionHigh(): Float {
        return mBarPositionHigh
    }

    fun getMBarRotation(): Int {
        return mBarRotation
    }




    fun getMIsHoverMode(): Boolean {
        return mIsHoverMode
    }


    fun getMLastState(): State {
        return mLastState
    }





    fun getSourceColor(): Int {
        return sourceColor
    }


    fun getSourceRectTopOffset(): Int {
        return sourceRectTopOffset
    }



    fun getStartEditX(): Float {
        return startEditX
    }

    fun getStartEditY(): Float {
        return startEditY
    }

    fun getStartHeight(): Float {
        return startHeight
    }

    fun getStartWidth(): Float {
        return startWidth
    }

    override fun getStateProvider(): IEditStateProvider? = this

    fun getWidthProperty(): FloatPropertyCompat<View> {
        return widthProperty
    }

    /**
     * With no panel, every key counts as already added.
     */
    override fun isAdded(key: String): Boolean {
        return mPanel?.isAdded(key) ?: true
    }

    /**
     * True only while an opening run is in progress and the user list is drawn at more than 90%
     * scale. closeUserPanel accepts a close in that window.
     */
    fun isEntryClickEnableWhenAnim(): Boolean =
        lastExcessState && isUserPanelExcessAnimRunning() && (mPanel?.userListPanel?.scaleX
            ?: 0f) > ENTRY_CLICK_ENABLE_SCALE

    override fun isInEditState(): Boolean {
        return mState == State.EDIT_PANEL_SHOWING
    }

    override fun isLeftSide(): Boolean {
        return mIsLeft
    }

    /**
     * Always true.
     */
    fun isLongshotUnsupported(): Boolean {
        return true
    }

    /**
     * 是否处于拖拽中
     */
    override fun isOnPanelMoving(): Boolean {
        return mState == State.EDGE_PANEL_DRAGGING
                || mState == State.EDGE_PANEL_PREPARE_DRAGGING
    }

    /**
     * 面板是否处于展开（或正在展开）状态
     */
    fun isPanelToShow(): Boolean {
        return lastExcessState
    }

    /**
     * Always false, so dispatchTouchEvent only logs it.
     */
    fun isTouchDragBar(event: MotionEvent): Boolean {
        return false
    }

    /**
     * True only while an opening is targeted and the state is still moving or showing. onScroll
     * uses it to decide whether an edge-ward swipe closes the panel.
     */
    fun isUserPanelAnimToShowing(): Boolean {
        if (!lastExcessState) return false
        return mState == State.EDGE_PANEL_PREPARE_DRAGGING || mState == State.EDGE_PANEL_SHOWING
    }

    /**
     * 判断当前userPanel是否未显示
     */
    fun isUserPanelCloseMinimum(): Boolean {
        // True only when no opening is targeted and the progress has fully reached 0.
        return !lastExcessState && lastExcessValue == 0f
    }

    fun isUserPanelExcessAnimRunning(): Boolean {
        return panelExcessAnimation?.isRunning() == true
    }

    /**
     * 判断当前userPanel达到最小值
     */
    fun isUserPanelMinimumState(): Boolean {
        return lastExcessValue == 0f
    }

    /**
     * super<IAddStateProvider> selects that interface's default body for both notifications.
     */
    override fun notifyRefresh() {
        super<IAddStateProvider>.notifyRefresh()
    }

    override fun notifyRemoved(item: String) {
        super<IAddStateProvider>.notifyRemoved(item)
    }

    /**
     * The state changes to EDGE_PANEL_SHOWING before removeEditView runs. Its isInEditState check
     * is then false, so it does not call back into onComplete and only starts the animated exit.
     */
    override fun onComplete() {
        DebugLog.w(TAG, "onComplete mState $mState searchState ${mEditPanel?.searchHelper?.searchState}")
        if (mState == State.EDIT_PANEL_SHOWING) {
            if (mEditPanel?.searchHelper?.searchState == true) {
                mEditPanel?.cancelSearchEditing(true)
            }

            changeState(State.EDGE_PANEL_SHOWING)
            removeEditView(true, false)
            super<IEditStateProvider>.onComplete()
        }
    }

    /**
     * These drawables sit in CombinedImageView's companion and are shared by every instance.
     * Reloading them here picks up resources for the new configuration, with bounds of iconSize
     * square.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        CombinedImageView.Companion.apply {
            this.mEditAddDrawable = ResourcesCompat.getDrawable(
                App.sContext.resources, DrawableIds.ic_item_edit_add, App.sContext.theme
            )?.also {
                it.setBounds(0,0,iconSize, iconSize)
            }
            this.mEditDeleteDrawable = ResourcesCompat.getDrawable(
                App.sContext.resources, DrawableIds.ic_item_edit_delete, App.sContext.theme
            )?.also {
                it.setBounds(0,0,iconSize, iconSize)
            }
        }
    }

    /**
     * Panel view destroy.
     */
    fun onDestroy() {
        // Drops the recent, scene and user list subscriptions.
        unSubscribeRecentAndScene()
    }

    /**
     * Only a fully targeted, showing panel enters edit mode. The opening spring is cancelled
     * without its end handler, so a late end cannot change the state back.
     */
    override fun onEdit() {
        DebugLog.d(TAG, "onEdit mState $mState $lastExcessState ${isUserPanelExcessAnimRunning()}")
        if (lastExcessState && mState == State.EDGE_PANEL_SHOWING) {
            cancelPanelScaleAnimByForce()
            changeState(State.EDIT_PANEL_SHOWING)
            super<IEditStateProvider>.onEdit()
            ViewDataHandlerImpl.mUserDataHandler?.onEdit()
        }
    }

    /**
     * 监听悬停模式变化
     * @param isHover
     * @return 拖拽中时返回false，不处理
     */
    fun onHoverModeChanged(isHover: Boolean): Boolean {
        // The flag and rect are updated even when a drag blocks the change. Returning to
        // FLOAT_BAR_SHOWING later applies the pending reset. Otherwise the close and reset are
        // posted to the main handler and run without animation.
        isHoverModeChanged = true
        mIsHoverMode = isHover
        updateFloatBarRect(null, null, null, null, null)

        DebugLog.d(
            TAG,
            "onHoverModeChanged state $mState isHoverMode $mIsHoverMode isDragging:${isOnDragAndDropping()}"
        )
        if (isOnDragAndDropping()) {
            return false
        }

        postToMainHandler {
            if (mState == State.EDIT_PANEL_SHOWING) {
                removeEditView(false)
            }
            closeUserPanel(false)
            mPanel?.translationX = 0f
            mPanel?.translationY = 0f
            mPanel?.onHoverModeChanged()
            requestLayout()
            isHoverModeChanged = false
            DebugLog.d(TAG, "onHoverModeChanged end")
        }
        return true
    }

    /**
     * In drag mode the panel sits one shadow gap inside the shrunk window. Otherwise it is laid
     * out off screen at getCalvoVoInitX, and translationX brings it into view. The edit panel
     * always fills from 0,0.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (mDragAndDropState == 2 && mPanel != null) {
            val gap = ShadowUtil.getShadowGap()
            mPanel!!.layout(gap, gap, mPanel!!.measuredWidth + gap, mPanel!!.measuredHeight + gap)
            return
        }

        mPanel?.apply {
            val left = getCalvoVoInitX()
            val top = getCalvoVoShowingY()
            layout(left, top, left + measuredWidth, top + measuredHeight)
        }
        mEditPanel?.apply {
            layout(0, 0, measuredWidth, measuredHeight)
        }
    }

    /**
     * In the float bar state the window measures 1×1 pixel, and in any other state it takes the
     * full screen size. Children are always measured against the stored display specs.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (mDragAndDropState == 2 && mPanel != null) {
            val pos = ShadowUtil.getShadowGap()
            setMeasuredDimension(getCalvoVoMiniWidth(pos), getCalvoVoMiniHeight(pos))
            return
        }
        measureChildren(mFullMeasureSpecW, mFullMeasureSpecH)
        when (mState) {
            State.FLOAT_BAR_SHOWING -> {
                setMeasuredDimension(1, 1)
            }
            else -> {
                val displaySize = WindowUtil.getScreenSize()
                setMeasuredDimension(displaySize.first, displaySize.second)
            }
        }
    }

    override fun performAdd(data: AppLabelData) {
        mPanel?.performAdd(data)
    }

    /**
     * Ends drag mode: cancels a running add animation, restores unit scale, reports the end of the
     * split event, and asks WindowUtil to release the window layout back to 0,0. It does nothing
     * unless a drag is active.
     */
    fun releaseDraggingWindowIfNeeded() {
        if (isOnDragAndDropping() && mPanel != null) {
            if (mPanel!!.getAddAnimator()?.isRunning == true) {
                mPanel!!.getAddAnimator()?.cancel()
            }
            mDragAndDropState = 0
            mPanel!!.scaleX = 1f
            mPanel!!.scaleY = 1f
            mPanel?.onSplitEventChanged(SplitScreenHandler.SplitState.END)
            WindowUtil.updateWindowLayout(this, 0, 0, isRelease = true)
            DebugLog.d(TAG, "releaseDraggingWindow!")
        }
    }

    /**
     * With enterSettingFromEdit_ex in edit state, the whole window fades and shrinks to the bar
     * and nothing else runs. Otherwise, edit state is left through onComplete, which itself starts
     * the animated exit. With anim false, the view is removed at once. shouldTriggerStartAnim then
     * also destroys the instance and drops both width springs.
     */
    fun removeEditView(
        anim: Boolean = false, shouldTriggerStartAnim: Boolean = true, enterSettingFromEdit_ex: Boolean = false
    ) {
        StatusBarUtils.hideStatusBar(ViewDataHandlerImpl.mPanelMainView?.mEditPanel, false)
        exitAlphaAnimation?.cancel()
        exitScaleAnimation?.cancel()
        exitWidthAnimation?.cancel()
        if (mEditPanel?.searchHelper?.searchState == true) {
            OplusInputMethodManager.hideSoftInput(App.sContext)
        }
        if (enterSettingFromEdit_ex && isInEditState()) {
            startExitEdit2FloatBarAnimation()
            return
        }
        if (isInEditState()) {
            if (mEditPanel?.searchHelper?.searchState == true) {
                mEditPanel?.cancelSearchEditing()
            }
            onComplete()
        }
        mEditPanel?.also {
            if (anim) {
                startExitEditPanelAnimation()
            } else {
                DebugLog.d(TAG, "removeEditView without anim")
                mPanel?.mStrokeAnimManager?.setColumnEditEnable(false)
                removeView(mEditPanel!!)
                if (shouldTriggerStartAnim) {
                    mChildList.remove(mEditPanel!!)
                    mEditPanel?.onDestroy()
                    mEditPanel = null
                    enterWidthAnimation = null
                    exitWidthAnimation = null
                }
            }
        }
    }

    fun setEndEditX(value: Float) {
        endEditX = value
    }

    fun setEndEditY(value: Float) {
        endEditY = value
    }

    fun setEndHeight(value: Float) {
        endHeight = value
    }

    fun setEndWidth(value: Float) {
        endWidth = value
    }

    fun setMBarPositionHigh(value: Float) {
        mBarPositionHigh = value
    }

    fun setMBarRotation(value: Int) {
        mBarRotation = value
    }




    fun setMIsHoverMode(value: Boolean) {
        mIsHoverMode = value
    }


    fun setMLastState(value: State) {
        mLastState = value
    }




    fun setSourceColor(color: Int) {
        sourceColor = color
    }


    fun setSourceRectTopOffset(value: Int) {
        sourceRectTopOffset = value
    }



    fun setStartEditX(value: Float) {
        startEditX = value
    }

    fun setStartEditY(value: Float) {
        startEditY = value
    }

    fun setStartHeight(value: Float) {
        startHeight = value
    }

    fun setStartWidth(value: Float) {
        startWidth = value
    }

    /**
     * True while any animation or overlay that must finish first is active.
     */
    fun shouldInterceptClosePanel(): Boolean {
        return mPanel?.isAllAppAnimRunning == true
                || isEditAnimRunning
                || mState == State.EDIT_PANEL_SHOWING
                || mState == State.ALL_APP_DIALOG_SHOWING
    }

    /**
     * Adds the window at 0,0 with sideLayoutParams.
     */
    fun show() {
        DebugLog.d(TAG, "show")
        WindowUtil.addView2(this, 0, 0, sideLayoutParams)
        if (!CommonFeatureOption.sKeepAliveUiProcess) {
            UxUtils.setNewUxMode(true)
        }
    }

    /**
     * 通过缩放动画展开或收起面板。
     * @param show 是否展开
     * @param velocityX 展开时的起始速度
     * @param closeStayForFollower 收起时面板是否保持不透明
     * @param delay 绘制前延迟启动动画的时长
     * @param finish 动画启动后的回调
     */
    fun showOrDismissPanelByScale(
        show: Boolean,
        velocityX: Float? = 0f,
        closeStayForFollower: Boolean = false,
        delay: Long = 0L,
        finish: (() -> Unit)? = null,
    ) {
        // Both directions end here as no-ops without a panel. A repeated request in the current
        // direction also does nothing, even in the middle of a run.
        val panel = mPanel ?: return

        FrameUtil.endPanelMainViewFrameControl("userPanel")

        if (lastExcessState == show) {
            DebugLog.d(TAG, "showOrDismissPanelByScale return case repeat")
            return
        }
        // Subscriptions start before the ranges are built, so data can arrive while the panel
        // opens.
        if (show) {
            subscribeUpdateData()
        }
        this.lastExcessState = show
        this.closeStayForFollower = closeStayForFollower

        // Stops a pending or running fade-out. Its listeners are removed before the cancel, so the
        // cancelled fade cannot hide the window that is about to open.
        panelVisibilityAnim.apply {
            removeAllUpdateListeners()
            removeAllListeners()
            cancel()
        }
        removeCallbacks(panelInvisibleDelayTask)
        // A gesture-driven close may have left the panel partly transparent.
        if (mPanel?.alpha != 1f) {
            mPanel?.alpha = 1f
        }
        if (lastExcessState) {
            sourceRectTopOffset = 0
            ResourceUtil.performVibrate()
            WindowUtil.updateWindowForDrag(this, isFocusable = true, isTouchable = true)
        } else {
            WindowUtil.updateWindowForDrag(this, isFocusable = false, isTouchable = false)
        }

        // Zero pivots make the spring's scaling grow from the panel's top-left corner, which
        // matches the 0,0 origin of the clip rect.
        panel.pivotY = 0f
        panel.pivotX = 0f
        panel.userListPanel.pivotY = 0f
        panel.userListPanel.pivotX = 0f
        //begin值
        val initX = (if (isLeftSide()) {
            sourceRect.left - getCalvoVoInitX()
        } else {
            -(getCalvoVoInitX() - sourceRect.left)
        })
        //end值
        val showTrans = getCalvoVoShowTrans()
        // Both branches equal sourceRect.left minus the layout x, so at progress 0 the panel's
        // left edge sits on the bar's left edge. For example, on the right, a bar left of 1042 and
        // a layout x of 1080 give -38. On the left, a bar left of 8 and a layout x of -400 give
        // 408.
        transXAnimRange.set(initX.toFloat(), showTrans)

        val initY = getCalvoVoShowingY()
        DebugLog.d(
            TAG,
            "showOrDismissPanelByScale initY $lastExcessState ${sourceRect.top} $initY $sourceRectTopOffset ${panel.translationY}"
        )
        // Vertical travel runs from the bar's top, measured relative to the panel's layout top and
        // with the stored offset added, down to 0.
        transYAnimRange.set(
            (sourceRect.top - initY + sourceRectTopOffset).toFloat(),
            0f
        )
        // On opening, the panel is moved to the bar's height before the first spring frame, so it
        // does not flash at its final y.
        if (lastExcessState) {
            if (sourceRect.top != initY) {
                panel.translationY = (sourceRect.top - initY).toFloat()
            } else {
                panel.translationY = 0f
            }
        }

        //控制宽度的参数
        val initWidth: Float = sourceRect.width().toFloat()
        // Before the first measure, the helper's default width stands in so the range is not 0.
        val endWidth: Float = (if (panel.measuredWidth > 0) {
            panel.measuredWidth
        } else {
            MainPanelSizeHelper.getUserPanelWidth()
        }).toFloat()
        widthAnimRange.set(initWidth, endWidth)

        //控制高度的参数
        val initHeight: Float = sourceRect.height().toFloat()
        // On the second page the height grows to the panel's maximum height, not its current
        // measured height.
        val endHeight: Float = (if (mShowSecondPageWhenInit) {
            panel.maxPanelHeight
        } else {
            mPanel?.measuredHeight ?: 0
        }).toFloat()
        heightAnimRange.set(initHeight, endHeight)

        cornerRange.set(sourceCornerRadius, panel.radius)
        colorAnimRange.set(sourceColor, panel.userPanelBgColor)

        // Opening runs progress from 0 to 1 and closing from 1 to 0.
        var startExcessValue = if (show) 0f else 1f
        val finalValue = if (show) 1f else 0f
        // 防止上次动画未结束
        onAnimationEndListener?.also { panelExcessAnimation?.removeEndListener(it) }
        // Reversing mid-run continues from the current progress instead of jumping to an end. The
        // old end listener was removed just above, so cancelling does not run the old end handler.
        if (panelExcessAnimation?.isRunning() == true) {
            DebugLog.d(TAG, "showOrDismissPanelByScale anim running, $lastExcessValue")
            startExcessValue = lastExcessValue
            panelExcessAnimation?.cancel()
        }
        // With blur, a mask in the bar colour covers the panel. Its alpha starts at 1 minus the
        // start progress, so an opening begins fully masked.
        if (BlurUtil.isBlurEnabled()) {
            panel.onAddMaskView(colorAnimRange.start, -4f)
            panel.onUpdateMaskViewAlpha(1f - startExcessValue.coerceIn(0f, 1f))
        } else {
            panel.onRemoveMaskView()
        }
        if (panel.isSlideOutByGesture()) {
            panel.sideBarIconView.visibility = View.VISIBLE
        } else {
            panel.sideBarIconView.visibility = View.INVISIBLE
        }
        panelExcessAnimation?.skipToEnd()

        // The property is built once, so its setter closes over the fields, not the values of this
        // call. startExcessValue is the exception: it is captured from this first call.
        if (panelExcessAnimation == null) {
            val springBuilder = SpringBuilder()

            val panelExcessProperty = object : FloatPropertyCompat<View>("PanelMainView") {
                override fun getValue(view: View): Float {
                    return lastExcessValue
                }

                // Called on each spring frame. It maps the progress onto size, clip, corner,
                // translation, alphas and background.
                override fun setValue(view: View, value: Float) {
                    val uiValue = value.coerceAtLeast(0f)
                    // A frame with the same value is skipped, except when the value equals the
                    // captured start value, so the starting frame is still applied.
                    if (lastExcessValue == uiValue && uiValue != startExcessValue) {
                        return
                    }
                    val isFirst = lastExcessValue == 0f
                    lastExcessValue = uiValue
                    // For example, a 30×100 bar opening to 400×800 at progress 0.5 gives a 215×450
                    // clip. bgFinal is then 0.5 and the corner radius is halfway between the bar's
                    // and the panel's.
                    val curWidth = widthAnimRange.start + (widthAnimRange.end - widthAnimRange.start) * lastExcessValue
                    val curHeight = heightAnimRange.start + (heightAnimRange.end - heightAnimRange.start) * lastExcessValue
                    excessDisplayRect.set(
                        0, 0, Math.ceil(curWidth.toDouble()).toInt(), Math.ceil(curHeight.toDouble()).toInt()
                    )
                    // bgFinal is the width progress again. It drives the corner radius, the blur
                    // or colour blend, and the dim.
                    val bgFinal = (curWidth - widthAnimRange.start) / (widthAnimRange.end - widthAnimRange.start)
                    val curCorner = cornerRange.start + (cornerRange.end - cornerRange.start) * bgFinal

                    // Within the final size, the panel keeps unit scale and is clipped to the
                    // growing rect, while its list is scaled to match. In the example, the list
                    // scale is 215 / 400 = 0.5375 by 450 / 800 = 0.5625.
                    if (curWidth <= widthAnimRange.end && curHeight <= heightAnimRange.end) {
                        panel.userListPanel.scaleX = curWidth / widthAnimRange.end
                        panel.userListPanel.scaleY = curHeight / heightAnimRange.end
                        view.scaleX = 1f
                        view.scaleY = 1f
                        excessOutlineProvider.updateOutlineParam(excessDisplayRect, curCorner, panel.weight)
                        panel.outlineProvider = excessOutlineProvider
                        view.clipToOutline = true
                        view.invalidateOutline()
                        if (BlurUtil.isBlurEnabled()) {
                            panel.updateUserPanelBlur(backgroundRadius = curCorner, rect = excessDisplayRect)
                        }
                        if (isFirst || uiValue == 0f) { // 动画开始或回到起点时刷新一次
                            view.invalidate()
                        }
                    } else {
                        // Past the final size, on a spring bounce, the clip is clamped to the full
                        // panel and the panel itself is scaled up. For example, progress 1.05
                        // gives a width of 418.5 and scaleX 418.5 / 400 ≈ 1.046.
                        val cornerValue = if (lastExcessState) {
                            cornerRange.end
                        } else {
                            cornerRange.start
                        }
                        val finalRect = Rect(
                            0, 0,
                            excessDisplayRect.right.coerceAtMost(widthAnimRange.end.toInt()),
                            excessDisplayRect.bottom.coerceAtMost(heightAnimRange.end.toInt())
                        )
                        excessOutlineProvider.updateOutlineParam(finalRect, cornerValue, panel.weight)
                        panel.outlineProvider = excessOutlineProvider
                        view.clipToOutline = true
                        view.invalidateOutline()
                        if (BlurUtil.isBlurEnabled()) {
                            panel.updateUserPanelBlur(backgroundRadius = cornerValue, rect = finalRect)
                        }
                        panel.userListPanel.scaleX = 1f
                        panel.userListPanel.scaleY = 1f
                        if (curWidth > widthAnimRange.end) {
                            view.scaleX = curWidth / widthAnimRange.end
                        }
                        if (curHeight > heightAnimRange.end) {
                            view.scaleY = curHeight / heightAnimRange.end
                        }
                    }
                    // Position follows the progress linearly, so at 1 the panel sits at showTrans
                    // with no vertical offset.
                    view.translationX = transXAnimRange.start + (transXAnimRange.end - transXAnimRange.start) * lastExcessValue
                    view.translationY = transYAnimRange.start + (transYAnimRange.end - transYAnimRange.start) * lastExcessValue

                    val panelAlpha = panel.userListPanel

                    // 展开程度
                    val offset = widthAnimRange.start + widthAnimRange.size() / NUM_4
                    // The list stays invisible until the width passes a quarter of the range, then
                    // reaches alpha 1 at full width.
                    val alphaValue = ((curWidth - offset) / (widthAnimRange.end - offset)).coerceIn(0f, 1f)
                    panelAlpha.alpha = alphaValue

                    // On a gesture close, the panel itself fades with the progress unless
                    // closeStayForFollower keeps it opaque.
                    if (!lastExcessState && panel.isSlideOutByGesture() && !this@PanelMainView.closeStayForFollower) {
                        panel.alpha = lastExcessValue
                    }
                    if (panel.isSlideOutByGesture()) {
                        // The start term cancels out, leaving a sixth of the range. The bar icon
                        // has alpha 1 at the bar width and is fully faded once the width has grown
                        // by that sixth, and its layout follows the clip only while it is visible.
                        val sideValue = widthAnimRange.start + widthAnimRange.size() / NUM_6 - widthAnimRange.start
                        val panelBarAlpha = 1 - ((curWidth - widthAnimRange.start) / sideValue).coerceIn(0f, 1f)
                        panel.sideBarIconView.alpha = panelBarAlpha
                        if (panel.sideBarIconView.alpha > 0F) {
                            panel.refreshSideBarIconLayout(excessDisplayRect)
                        }
                    }
                    DebugLog.d(
                        TAG,
                        "showOrDismissPanelByScale updateBg---> $lastExcessState  $lastExcessValue $bgFinal ${panel.mBlurDrawableManager?.backgroundBlurDrawable?.isVisible}"
                    )
                    // With blur, blur strength and mask alpha follow the width progress. Without
                    // blur, the card colour blends from the bar colour to the panel colour.
                    if (BlurUtil.isBlurEnabled()) {
                        panel.updateUserPanelBlur(bgFinal.coerceIn(0f, 1f))
                        panel.onUpdateMaskViewAlpha(1f - bgFinal)
                    } else {
                        val color = ColorUtil.blendColors(colorAnimRange.start, colorAnimRange.end, bgFinal)
                        panel.setCardBackgroundColor(color)
                    }
                    updateWithTranslateXChange(bgFinal, 1f)
                }
            }
            // A minimum visible change of 0.002 sets the progress step the spring treats as
            // visible.
            panelExcessAnimation = KeyFilter(mPanel, panelExcessProperty).setSpring(springBuilder).setMinimumVisibleChange(0.002f)
        }
        // A new end listener is made for each call so it captures this call's direction. It is
        // stored so the next call or a forced cancel can remove it.
        val endListener = DynamicAnim.EndListener { _, _, _, _ ->
            showOrDismissPanelByScaleEnd(show, panel)
        }
        onAnimationEndListener = endListener
        panelExcessAnimation?.also {
            it.addEndListener(endListener)
            it.setStartValue(startExcessValue)
            // Opening uses a slight bounce, a 0.4 response and the clamped fling velocity. Closing
            // has no bounce and a faster 0.25 response.
            it.getSpring().bounce = if (lastExcessState) 0.15f else 0f
            it.getSpring().response = if (lastExcessState) 0.4f else 0.25f
            it.getSpring().setFinalPosition(finalValue)
            if (lastExcessState) {
                it.setStartVelocity(abs((velocityX ?: 0f) / NUM_600).coerceIn(0F, VELOCITY_X_LIMIT))
            }
        }
        // The start waits for the panel's next pre-draw, after the full-screen measure this state
        // change triggers, and then for the requested delay.
        panel.doOnPreDraw {
            postToMainHandler(delay) {
                startPanelAnimation(show, velocityX, finish)
            }
        }
        // The window becomes visible but transparent until startPanelAnimation sets alpha 1.
        alpha = 0f
        if(visibility != View.VISIBLE) {
            visibility = View.VISIBLE
        }
    }

    /**
     * The edit panel grows from the user panel's position, width and list height to full display
     * size at 0,0. The flag is set after both skipToEnd calls, so any end handler run by finishing
     * an earlier spring cannot leave it false for the new one.
     */
    fun startEnterEditPanelAnimation() {
        startEditX = mPanel?.x ?: 0f
        endEditX = 0f
        DebugLog.d(TAG, "startEnterEditPanelAnimation mEditPanel startEditX = $startEditX")

        startEditY = mPanel?.y ?: 0f
        endEditY = 0f
        DebugLog.d(TAG, "startEnterEditPanelAnimation mEditPanel startEditY = $startEditY")

        val size = WindowUtil.getDisplaySize(true)
        startWidth = mPanel?.mPanelWidth?.toFloat() ?: 0f
        endWidth = size.first.toFloat()

        startHeight = mPanel?.mUserListPanel?.height?.toFloat() ?: 0f
        endHeight = size.second.toFloat()

        DebugLog.d(
            TAG,
            "startEnterEditPanelAnimation startWidth = $startWidth, startHeight = $startHeight"
        )
        DebugLog.d(TAG, "startEnterEditPanelAnimation endWidth = $endWidth, endHeight = $endHeight")

        if (enterWidthAnimation == null) {
            val sb = SpringBuilder().setBounce(0f).setResponse(0.3f).setFinalPosition(endWidth)
            enterWidthAnimation = KeyFilter(mEditPanel, widthProperty).setSpring(sb).setStartValue(startWidth).setMinimumVisibleChange(1f)
                .addUpdateListener { _, value, _ -> startEnterEditPanelAnimationUpdate(value) }
                .addEndListener { _, _, _, _ -> startEnterEditPanelAnimationEnd() }
        }

        mEditPanel?.also {
            it.setUpEditZonePosition(
                isLeftSide(),
                mPanel?.panelX ?: 0f,
                mPanel?.panelWidth ?: 0,
                false
            )
        }

        enterWidthAnimation?.skipToEnd()
        exitWidthAnimation?.skipToEnd()
        isEditAnimRunning = true
        enterWidthAnimation?.also {
            it.setStartValue(startWidth)
            it.getSpring().setFinalPosition(endWidth)
            it.start()
            StatusBarUtils.hideStatusBar(ViewDataHandlerImpl.mPanelMainView?.mEditPanel, true)
        }
    }

    /**
     * Fades the whole window from 1 to 0 and then returns to the float bar state; the panel blur
     * follows the alpha.
     */
    fun startEnterSettingFromEditAnimation() {
        if (enterSettingAnimation == null) {
            val sb = SpringBuilder()
            sb.setBounce(0f).setResponse(0.4f).setFinalPosition(0f)
            enterSettingAnimation = KeyFilter(this, DynamicAnim.ALPHA).setSpring(sb).setStartValue(1f).setMinimumVisibleChange(1f / 256f)
                .addUpdateListener { _, value, _ -> startEnterSettingFromEditAnimationUpdate(value) }
                .addEndListener { _, _, _, _ -> startEnterSettingFromEditAnimationEnd() }
        }
        enterSettingAnimation?.also {
            it.setStartValue(1f)
            it.getSpring().setFinalPosition(0f)
            it.start()
        }
    }

    /**
     * Alpha and scale springs start together, toward 0 and 0.3. The alpha end handler cancels the
     * scale spring and resets the window, so alpha decides when the exit is done.
     */
    fun startExitEdit2FloatBarAnimation() {
        if (exitAlphaAnimation == null) {
            val sb = SpringBuilder()
            sb.setBounce(0f).setResponse(0.3f).setFinalPosition(0f)
            exitAlphaAnimation = KeyFilter(this, DynamicAnim.ALPHA).setSpring(sb).setStartValue(1f).setMinimumVisibleChange(1f / 256f)
                .addUpdateListener { _, value, _ -> startExitEdit2FloatBarAnimationUpdate(value) }
                .addEndListener { _, _, _, _ -> startExitEdit2FloatBarAnimationEnd() }
        }

        if (exitScaleAnimation == null) {
            val sb = SpringBuilder()
            sb.setBounce(0f).setResponse(0.4f).setFinalPosition(0.3f)
            exitScaleAnimation = KeyFilter(this, DynamicAnim.SCALE_X).setSpring(sb).setStartValue(1f).setMinimumVisibleChange(1 / 500f)
                .addUpdateListener { _, value, _ -> startExitEdit2FloatBarScaleUpdate(value) }
                .addEndListener { _, _, _, _ -> DebugLog.d(TAG, "startExitEdit2FloatBarAnimation exitScaleAnimation end") }
        }
        exitAlphaAnimation?.also {
            it.setStartValue(1f)
            it.getSpring().setFinalPosition(0f)
            it.start()
        }
        exitScaleAnimation?.also {
            it.setStartValue(1f)
            it.getSpring().setFinalPosition(0.3f)
            it.start()
        }
    }

    /**
     * 退出编辑面板时，编辑面板从全屏缩回到用户面板的位置和大小。
     */
    fun startExitEditPanelAnimation() {
        // Shrinks the full-screen edit panel back to the user panel's x and top, inset by 20. For
        // example, a panel width of 400 gives an end width of 360. max keeps width and height from
        // going below 0.
        startEditX = 0f
        endEditX = (mPanel?.x ?: 0f) + EXIT_EDIT_PANEL_OFF_SET
        DebugLog.d(TAG, "startExitEditPanelAnimation mEditPanel endEditX = $endEditX")

        startEditY = 0f
        endEditY = (mPanel?.calculatePanelLayoutTop()?.toFloat() ?: 0f) + EXIT_EDIT_PANEL_OFF_SET
        DebugLog.d(TAG, "startExitEditPanelAnimation mEditPanel endEditY = $endEditY")

        val size = WindowUtil.getDisplaySize(true)
        startWidth = size.first.toFloat()
        endWidth = max(0f, (mPanel?.mPanelWidth?.toFloat() ?: 0f) - EXIT_EDIT_PANEL_OFF_SET * 2)

        startHeight = size.second.toFloat()
        endHeight = max(0f, (mPanel?.calculateSuitableHeight(MainPanelSizeHelper.getUserListHeight(), mPanel?.maxPanelHeight ?: 0)?.toFloat()
            ?: 0f) - EXIT_EDIT_PANEL_OFF_SET * 2)

        DebugLog.d(
            TAG,
            "startExitEditPanelAnimation startWidth = $startWidth, startHeight = $startHeight"
        )
        DebugLog.d(
            TAG, "startExitEditPanelAnimation endWidth = $endWidth, endHeight = $endHeight"
        )

        if (exitWidthAnimation == null) {
            val sb = SpringBuilder().setBounce(0f).setResponse(0.3f).setFinalPosition(endWidth)
            exitWidthAnimation = KeyFilter(mEditPanel, widthProperty).setSpring(sb).setStartValue(startWidth)
                .setMinimumVisibleChange(1f)
                .addUpdateListener { _, value, _ -> startExitEditPanelAnimationUpdate(value) }
                .addEndListener { _, _, _, _ -> startExitEditPanelAnimationEnd() }
        }

        enterWidthAnimation?.skipToEnd()
        exitWidthAnimation?.skipToEnd()
        isEditAnimRunning = true
        mEditPanel?.setBackGroundCornerRadius(true)
        exitWidthAnimation?.also {
            it.setStartValue(startWidth)
            it.getSpring().setFinalPosition(endWidth)
            it.start()
        }
    }

    /**
     * Update background color.
     *
     * @param percent, the value percent from Max-dim to 0.
     */
    fun updateBackgroundColor(percent: Float) {
        // For example, percent 0.5 gives (0.5 * 0.1 * 255).toInt() = 12, then 12 shl 24 =
        // 0x0C000000. Percent 0 clears the dim to fully transparent.
        val alphaPercent = (percent * MAX_DIM * FULL_COLOR).toInt()
        val colorValue = alphaPercent shl BACKGROUND_BIT_SHIFT

        setBackgroundColor(colorValue)
    }

    fun updateBarPosChanged(isLeft: Boolean, yPos: Float, isHoverMode: Boolean) {
        DebugLog.d(
            TAG,
            "updateBarPosChanged... isLeft=$isLeft, yPos=$yPos, isHoverMode=$isHoverMode, mIsHoverMode=$mIsHoverMode"
        )
        // The rotation is read before the stored values change, so orientation handling runs only
        // on a real change. The same holds for the hover mode.
        val rotation: Int = ResourceUtil.getSurfaceRotation()
        mBarPositionHigh = yPos
        mIsLeft = isLeft

        mPanel?.resetSize()        //先改变panel的坐标轴，再刷新图标布局。
        updateFloatBarRect(null, null, null, null, null)
        if (rotation != mBarRotation) {
            mBarRotation = rotation
            mPanel?.onOrientationChanged()
        }
        if (mIsHoverMode != isHoverMode) {
            mIsHoverMode = isHoverMode
            mPanel?.onHoverModeChanged()
        }
        mPanel?.refreshUserListHeight()

        val size = WindowUtil.getScreenSize()
        val width = size.component1()
        val height = size.component2()

        // These specs are rebuilt from the current screen size, so the next measure uses the new
        // bounds.
        mFullMeasureSpecW = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST)
        mFullMeasureSpecH = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST)
        requestLayout()
    }

    /**
     * 修改 编辑区域 的布局列数。
     */
    fun updateEditZoneColumnIfNeed(shouldChangeColumnNow: Boolean) {
        // Only acts while the edit panel is showing.
        if (mState == State.EDIT_PANEL_SHOWING) {
            mEditPanel?.changeColumnIfNeed(shouldChangeColumnNow)
        }
    }

    /**
     * 拖动大小变更时 同步更新 编辑区域 位置
     */
    fun updateEditZonePositionForWidthChanged() {
        // Keeps the edit zone next to the user panel after a resize, using the panel's current x
        // and width.
        if (mState == State.EDIT_PANEL_SHOWING) {
            val translationX = mPanel?.panelX ?: 0f
            val panelWidth = mPanel?.panelWidth ?: 0
            mEditPanel?.setUpEditZonePosition(isLeftSide(), translationX, panelWidth, false)
        }
    }

    /**
     * isScrollingHorizontally is null until a swipe starts a close; it is then true and makes
     * onInterceptTouchEvent take the rest of the gesture. onUp resets it. mColumnEditDragTouch
     * marks a gesture that began on the column-edit drag area.
     */
    inner class PanelMainViewTouchHandler : TouchHandler {
        private var isScrollingHorizontally: Boolean? = null
        private var mColumnEditDragTouch = false
        private var mLastX = 0f
        private var mLastY = 0f
        private val mTouchSlop: Int = ViewConfiguration.get(App.sContext).scaledTouchSlop
        private val mDetector: GestureDetector = getNewGestureDetector()
        private val mVelocityTracker: VelocityTracker = getNewObtainVelocityTracker()

        /**
         * 判断当前 touch 坐标是否仍在按下点附近。
         *
         * @param ev current touch event.
         * @return true if in orient area.
         */
        private fun isTapTouchEvent(ev: MotionEvent): Boolean {
            // Compares raw screen coordinates with the DOWN point, so it is unaffected by
            // translations of the views.
            return abs(ev.rawX - mLastX) < mTouchSlop && abs(ev.rawY - mLastY) < mTouchSlop
        }

        /**
         * While a tooltip shows or a drag is active, every event is swallowed, and UP or CANCEL
         * dismisses the tooltip. An exception thrown by the gesture detector also swallows the
         * event.
         */
        override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
            if (TipsUtil.getCurrentTooltip()?.isShowing == true || isOnDragAndDropping()) {
                if (ev.action == MotionEvent.ACTION_CANCEL || ev.action == MotionEvent.ACTION_UP) {
                    TipsUtil.dismissTooltip()
                }
                DebugLog.d(TAG, "dispatchTouchEvent: ${ev.action}")
                return true
            }
            if (GestureSlideOutBlockManager.isBlockEnable()) {
                DebugLog.d(TAG, "dispatchTouchEvent return case gesture blocking")
                return true
            }
            try {
                mDetector.onTouchEvent(ev)
            } catch (e: Exception) {
                DebugLog.e(TAG, "dispatchTouchEvent: event:${ev.action} exception:${e.message}")
                return true
            }
            // A DOWN inside the stroke drag area in edit mode starts a column-resize gesture. Both
            // panels stop scrolling, and every later event of that gesture goes to the resize
            // frame manager.
            if (ev.action == MotionEvent.ACTION_DOWN) {
                mLastX = ev.rawX
                mLastY = ev.rawY
                if (mState == State.EDIT_PANEL_SHOWING && mPanel?.mStrokeAnimManager?.isEventInDragArea(
                        ev
                    ) == true
                ) {
                    mColumnEditDragTouch = true
                    mPanel?.mStrokeAnimManager?.activeStrokeAnim(this@PanelMainView, true)
                }
                DebugLog.d(TAG, " mColumnEditDragTouch $mColumnEditDragTouch mState $mState isTouchDragBar(ev) ${isTouchDragBar(ev)}")
            }
            if (mColumnEditDragTouch) {
                if (ev.action == MotionEvent.ACTION_DOWN) {
                    mEditPanel?.stopScroll()
                }

                mPanel?.apply {
                    if (ev.action == MotionEvent.ACTION_DOWN) {
                        this.stopScroll()
                    }
                    mResizeFrameManager.onControllerTouchEvent(this, ev, mIsLeft)
                }
            }
            mVelocityTracker.addMovement(ev)
            return super.dispatchTouchEvent(ev)
        }

        override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
            if (ev.action == MotionEvent.ACTION_DOWN) {
                DebugLog.d(
                    TAG,
                    "onInterceptTouchEvent isScrollingHorizontally ${this.isScrollingHorizontally} isDragDropping:${isOnDragAndDropping()} isAllAppAnimRunning:${mPanel?.isAllAppAnimRunning}  isEditAnimRunning:$isEditAnimRunning"
                )
            }
            // The group takes over events during a close swipe, a column resize, a drag, or an
            // edit animation.
            return isScrollingHorizontally == true || mColumnEditDragTouch || isOnDragAndDropping() || isEditAnimRunning
        }

        override fun onScroll(
            e1: MotionEvent?,
            e2: MotionEvent,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            // A missing panel also counts as animating here, since the check passes whenever
            // isAllAppAnimRunning is not false.
            if (isOnDragAndDropping() || mPanel?.isAllAppAnimRunning != false || isEditAnimRunning) {
                return true
            }
            // The move must be at least twice as far horizontally as vertically to count as
            // horizontal.
            if (abs(distanceX) < abs(distanceY) * 2) {
                DebugLog.d(TAG, "onScroll vertical")
                return true
            }
            // The detector's distanceX is the previous x minus the current x, so a positive value
            // means the finger moved left. On the left side, a move of more than 16 px leftward
            // closes the panel; on the right, one of more than 16 px rightward does.
            if (isUserPanelAnimToShowing()) {
                // 向屏幕边缘方向滑动时收起面板
                val onClose = if (mIsLeft) distanceX > 16 else distanceX < -16
                if (onClose) {
                    DebugLog.d(TAG, "onScroll to onClose panel")
                    isScrollingHorizontally = true
                    showOrDismissPanelByScale(false)
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY)
        }

        /**
         * 点击面板外区域时，根据面板状态收起对应面板。
         *
         * @param event
         * @return
         */
        override fun onTouchEvent(event: MotionEvent): Boolean {
            // A DOWN that reaches this handler counts as a tap outside the panels, unless edit
            // mode or a resize is active. The all-apps dialog first cancels search, then closes.
            // During its animation nothing happens. Otherwise a running transfer add animation is
            // cancelled and the panel closes. Every event is consumed.
            if (event.action == MotionEvent.ACTION_DOWN && !mColumnEditDragTouch &&
                mState != State.EDIT_PANEL_SHOWING && !isEditAnimRunning
            ) {
                // 根据面板类型，移除对应的面板
                if (mState == State.ALL_APP_DIALOG_SHOWING) {
                    DebugLog.w(TAG, "tapEvent, to close allPanel")
                    if (mPanel?.mAllAppPanel?.searchHelper?.searchState == true) {
                        mPanel?.mAllAppPanel?.cancelSearchEditing()
                    } else {
                        mPanel?.dismissAllPanel(true)
                    }
                } else if (mPanel?.isAllAppAnimRunning == true) {
                    DebugLog.w(TAG, "tapEvent, cancel for isAllAppAnimRunning")
                } else {
                    DebugLog.w(TAG, "tapEvent, to close panel")
                    val transform = mPanel
                        ?.mUserListPanel
                        ?.mPriviVexPanel
                    transform?.also {
                        if (it.getAddAnimator()?.isRunning == true) {
                            mPanel
                                ?.mUserListPanel
                                ?.mPriviVexPanel
                                ?.getAddAnimator()
                                ?.cancel()
                        }
                    }

                    showOrDismissPanelByScale(false)
                }
            }
            return true
        }

        /**
         * Ends the gesture: clears the swipe direction and the velocity samples, and turns off the
         * boundary stroke animation if a column resize was active.
         */
        override fun onUp(e: MotionEvent) {
            DebugLog.d(TAG, "onUp..")
            isScrollingHorizontally = null
            mVelocityTracker.clear()
            if (mColumnEditDragTouch) {
                mColumnEditDragTouch = false
                mPanel?.also {
                    it.mStrokeAnimManager?.activeStrokeAnim(this@PanelMainView, false)
                }
            }
            super.onUp(e)
        }
    }
}
