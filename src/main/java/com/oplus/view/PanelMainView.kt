/*
 * Hosts the edge panel in its own overlay window and moves it through float-bar, dragging, shown,
 * edit and all-app states. Touches reach PanelMainViewTouchHandler. It turns horizontal scrolls
 * and flings into scrollHorizontally, flingHorizontally and animateCalvoVoDraggingBack, and passes
 * drag-bar touches to PhysicsWorldHelper. Every state change goes through changeState, which
 * adjusts the window, records mStartState, sets mState and then runs refreshShowState for the side
 * effects of the new state. onLayout places the panel just off screen and only translationX brings
 * it in; the ratio of that translation to the shown offset also sets the dim behind it. onMeasure
 * sizes the window to 1 by 1 in FLOAT_BAR_SHOWING and to the full screen otherwise, so any change
 * that enters or leaves that state requests a new layout.
 */
package com.oplus.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewPropertyAnimator
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.view.animation.PathInterpolator
import com.coloros.common.App
import com.coloros.common.utils.StatusBarUtils
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.coloros.calvovo.utils.StatisticsHelper
import com.coloros.smartsidebar.R
import com.oplus.screenshot.OplusLongshotUnsupported
import com.oplus.view.base.BaseViewGroup
import com.oplus.view.base.TouchHandler
import com.oplus.view.data.AppLabelData
import com.oplus.view.data.viewdatahandlers.UserListDataHandlerImpl
import com.oplus.view.data.viewdatahandlers.ViewDataHandlerImpl
import com.oplus.view.dialogview.AutoHideBarTutorialBottomDialogView
import com.oplus.view.calvovo.scene.SceneCommonUtil
import com.oplus.view.calvovo.userpanel.UserPanelView
import com.oplus.view.calvovo.utils.PhysicsWorldHelper
import com.oplus.view.editpanel.EditPanelView
import com.oplus.view.interfaces.IAddStateProvider
import com.oplus.view.interfaces.IEditStateProvider
import com.oplus.view.interfaces.IEditStateSensitiveChild
import com.oplus.view.utils.FloatBarUtil
import com.oplus.view.utils.ResourceUtil
import com.oplus.view.utils.WindowUtil
import com.oplus.view.utils.removeWindowAnimation
import com.oplus.view.utils.updateWindow
import kotlin.math.abs
import kotlin.math.pow
import preference.PreferenceStore
import rom.RomUtil
import task.postTask
import task.postTaskDelayed

/**
 * Implements the edit and add state interfaces mostly by delegating to mPanel and mEditPanel;
 * isLongshotUnsupported always answers true.
 */
class PanelMainView(context: Context, attrs: AttributeSet?) :
    BaseViewGroup<PanelMainView.PanelMainViewTouchHandler>(context, attrs),
    IEditStateProvider, IAddStateProvider, OplusLongshotUnsupported {
    companion object {
        private const val TAG = "PanelMainView"
        private const val MAX_DIM: Float = 0.1f // 灰色半透明蒙层最大透明度
        private const val FULL_COLOR: Int = 0xFF // 颜色全不透明值
        /**
         * Pixel threshold read from resources. animateCalvoVoDraggingBack counts a release as
         * complete only when the dragged distance plus the velocity term exceeds it.
         */
        private val SCROLL_OUT_FACTOR = ResourceUtil.getDimension(R.dimen.panel_drag_out_distance)
        private const val X_FIRST: Int = 1000
        private const val X_SECOND: Int = 3000
        private const val X_THIRD: Int = 10000
        private const val DIS_SECOND: Int = 0
        private const val BACK_FIRST: Long = 0
        private const val BACK_SECOND: Long = 380 // ms
        private const val BACK_THIRD: Long = 380 // ms
        /**
         * Largest overshoot in pixels past the shown offset that dealBackDistance gives for a fast
         * fling.
         */
        private const val FLING_OVER_DISTANCE: Int = 15
        /**
         * In scrollHorizontally, every 8 px the panel sits past the shown offset halves the next
         * move.
         */
        private const val OVER_DRAG_DISTANCE: Int = 8
        private const val PANEL_EXPAND_ANIMATION_DURATION: Long = 400 // ms
        private const val PANEL_COLLAPSE_ANIMATION_DURATION: Long = 300 // ms
        private const val PANEL_COLLAPSE_ANIMATION_DURATION_SAFE: Long = PANEL_EXPAND_ANIMATION_DURATION
        /**
         * A single onScroll step must move more than this many pixels along x before a shown panel
         * switches into dragging.
         */
        private const val LEAST_DIS: Int = 20 // px
        /**
         * dealOutAnimationDuration divides speed by (speed × A − B). At 800 px/s this gives 800 /
         * 1.98 ≈ 404 ms, which matches this cap, and it falls toward about 244 ms (1 / A) as speed
         * grows.
         */
        private const val OUT_MAX_ANIMATION_DURATION: Long = 404L
        private const val OUT_MIN_VEL: Int = 800
        private const val OUT_UI_PARAM_A: Double = 0.0041D
        private const val OUT_UI_PARAM_B: Double = 1.3D
        private const val UI_LIMIT_SINGLE_MOVE_MAX: Float = 50F // text限制单次移动的最大值
        private const val AUTO_FLING_DURATION: Long = 300L
        /**
         * Converts release speed into extra pixels, so 1000 px/s adds 10 px to the distance tested
         * in animateCalvoVoDraggingBack.
         */
        private const val VELOCITY_FACTOR: Int = 100
        /**
         * Speed that flingHorizontally uses when called with zero velocity, signed toward the
         * opening direction.
         */
        private const val OVOICE_OPEN_FLOAT_BAR_VEL: Float = 4000f

        // panel animation curves
        private val PANEL_QUICK_OUT_INTERPOLATOR = DecelerateInterpolator(1.5f)
        private val PANEL_QUICK_BACK_INTERPOLATOR = PathInterpolator(0.1f, 0.25f, 0.45f, 1F)
        private val PANEL_EXPAND_INTERPOLATOR = PathInterpolator(0.2F, 0F, 0.1F, 1F)
        private val PANEL_COLLAPSE_INTERPOLATOR = PathInterpolator(0.2F, 0F, 0.1F, 1F)
    }

    /**
     * mState holds the current value and only changeState replaces it; the i numbers are carried
     * but never read in this class.
     */
    enum class State(var i: Int) {
        FLOAT_BAR_SHOWING(0),
        EDGE_PANEL_PREPARE_DRAGGING(4),
        EDGE_PANEL_DRAGGING(5),
        EDGE_PANEL_DRAGGING_BACK_ANIMATING(6),
        EDGE_PANEL_SHOWING(7),
        EDIT_PANEL_SHOWING(8),
        ALL_APP_DIALOG_SHOWING(9),
    }

    constructor(context: Context) : this(context, null)

    var mIsHoverMode: Boolean = false
    var mEditPanel: EditPanelView? = null
    var mPanel: UserPanelView? = null
    var mPhysicsWorldHelper: PhysicsWorldHelper? = null
    var mBarPositionHigh = 0.0f
    var mIsLeft = false
    /**
     * Window parameters built once in init and passed to WindowManager by show().
     */
    @SuppressLint("WrongConstant")
    private val mLayoutParams: WindowManager.LayoutParams
    /**
     * The state a drag or auto popup started from. changeState sets it on entering
     * EDGE_PANEL_PREPARE_DRAGGING and flingExpand sets it on an auto popup;
     * animateCalvoVoDraggingBack reads it to decide which direction completes the drag.
     */
    private var mStartState: State = State.FLOAT_BAR_SHOWING
    /**
     * When true, the next entry into FLOAT_BAR_SHOWING posts the tutorial dialog and clears this
     * flag.
     */
    var mIsDialogShowBeforeRebuild = false
    var mBarRotation: Int = 0
    /**
     * Screen-sized AT_MOST specs that onMeasure passes to every child. setupPanel, setupEditPanel
     * and updateBarPosChanged recompute them so children follow the current screen size.
     */
    private var mFullMeasureSpecW: Int = 0
    private var mFullMeasureSpecH: Int = 0
    var mState: State = mStartState
    /**
     * Type passed to the last closePanelImmediately call; refreshShowState puts it back to -1
     * whenever the panel reaches EDGE_PANEL_SHOWING.
     */
    var mLastPanelCloseType: Int = -1
    /**
     * Stays true until the panel has been shown once since the last FLOAT_BAR_SHOWING or rotation.
     * It gates the tooltip in EDGE_PANEL_SHOWING and the list subscriptions and icon refresh in
     * EDGE_PANEL_PREPARE_DRAGGING.
     */
    private var isWillShowTip = true
    /**
     * Marks a hover-mode change still to be applied; refreshShowState applies and clears it the
     * next time FLOAT_BAR_SHOWING is entered.
     */
    private var isHoverModeChanged = false
    /**
     * getAllEditSensitiveChild reuses this list, so every call returns the same instance refilled
     * with the current children.
     */
    private val mChildList = ArrayList<IEditStateSensitiveChild>(2)
    var mIsShowRecent = true
    var mIsShowConcise = true
    var mIsShowDynamic = true
    var mDensity = App.sContext.resources.displayMetrics.density

    /**
     * initSettings loads side, height and rotation before setupPanel creates the panel and wires
     * its callbacks; the window itself is added only when show() runs.
     */
    init {
        mLayoutParams = WindowManager.LayoutParams().apply {
            type = 2314
            format = 1
            removeWindowAnimation()
            flags = 218105608
            layoutInDisplayCutoutMode = 1
            screenOrientation = -1
            x = 0
            y = 0
            dimAmount = 0f
            packageName = if (RomUtil.isOplusRom()) "com.oplus.appplatform" else "com.heytap.appplatform"
            setTitle("ColorOSCalvoVo")
        }
        initSettings()
        setupPanel()
    }

    /**
     * Animates the panel's translationX back to 0, its off-screen place, and updates the dim on
     * each frame. The state becomes EDGE_PANEL_DRAGGING_BACK_ANIMATING first, so the panel keeps
     * handling touches during the slide and a tap or the back key can still close it.
     */
    private fun actionClosePanelToFloatBarState(isRemove: Boolean = false) {
        changeState(State.EDGE_PANEL_DRAGGING_BACK_ANIMATING)
        val animator: ViewPropertyAnimator? = mPanel?.animate()
        animator?.cancel()
        animator?.apply {
            translationX(0f)
            setUpdateListener {
                updateWithTranslateXChange(mPanel?.translationX ?: 0f, getCalvoVoShowTrans())
            }
            // The state becomes FLOAT_BAR_SHOWING only when the slide ends, and that shrinks the
            // window to 1 by 1 through onMeasure. visibility here belongs to this view, so the
            // whole overlay is hidden.
            withEndAction {
                mPanel?.translationY = 0f
                mPanel?.translationX = 0f
                changeState(State.FLOAT_BAR_SHOWING)
                visibility = INVISIBLE
                // Used after a physics drag release, which laid the panel out at a new top; this
                // lays it out again at the off-screen x and the panel's layout top.
                if (isRemove) {
                    mPanel?.let {
                        val x = getCalvoVoInitX()
                        val y = getCalvoVoShowingY()
                        it.layout(x, y, x + it.measuredWidth, y + it.measuredHeight)
                    }
                }
            }
            setDuration(PANEL_COLLAPSE_ANIMATION_DURATION)
            setInterpolator(PANEL_COLLAPSE_INTERPOLATOR)
        }?.start()
    }

    /**
     * Switches to ALL_APP_DIALOG_SHOWING with no animation and resets translations, so a later
     * flingExpand(0f, true) slides the panel in again from off screen. changeState only alters the
     * window when one side of the change is FLOAT_BAR_SHOWING, so the window keeps its full-screen
     * size here.
     */
    private fun closePanelToAllAppState() {
        DebugLog.d(TAG, "closePanelToAllAppState")
        val animator: ViewPropertyAnimator? = mPanel?.animate()
        animator?.cancel()

        changeState(State.ALL_APP_DIALOG_SHOWING)
        mPanel?.translationX = 0f
        mPanel?.translationY = 0f
    }

    /**
     * Returns how long the panel takes to settle from a fling overshoot back onto the shown
     * offset; a result of 0 makes flingAnimateCalvoVoDraggingBack skip the animation.
     */
    private fun dealBackAnimationDuration(vel: Float): Long {
        val absVel = abs(vel)
        val duration: Long = when {
            absVel <= X_SECOND -> BACK_FIRST
            // DIS_SECOND is 0, so this band always gives BACK_SECOND: 380 ms for any speed above
            // 3000 and below 10000. At exactly 3000 the first branch returns 0, which
            // flingAnimateCalvoVoDraggingBack treats as nothing to settle.
            absVel < X_THIRD -> ((absVel * DIS_SECOND) / (X_THIRD - X_SECOND) + BACK_SECOND).toLong()
            else -> BACK_THIRD
        }
        return duration
    }

    /**
     * Overshoot past the shown offset for a fling: none below 3000 px/s, a linear ramp up to
     * 10000, and 15 px above that. For 5000 px/s the ramp gives 5000 × 15 / 7000 − 6 ≈ 4.7 px.
     */
    private fun dealBackDistance(vel: Float): Float {
        val absVel = abs(vel)
        val distance: Float = when {
            absVel < X_SECOND -> 0F
            absVel < X_THIRD -> {
                (absVel * FLING_OVER_DISTANCE) / (X_THIRD - X_SECOND) - 6
            }
            else -> FLING_OVER_DISTANCE.toFloat()
        }

        return distance
    }

    /**
     * Length of the fling-out slide. Releases under 800 px/s all take the 404 ms cap; 4000 px/s
     * gives 4000 / (16.4 − 1.3) ≈ 264 ms.
     */
    private fun dealOutAnimationDuration(vel: Float): Long {
        val absVel = abs(vel)
        val duration: Long = if (absVel >= OUT_MIN_VEL) {
            (absVel / (absVel * OUT_UI_PARAM_A - OUT_UI_PARAM_B)).toLong()
        } else {
            OUT_MAX_ANIMATION_DURATION
        }
        return duration
    }

    /**
     * Second half of a user fling: flingExpand leaves the panel at an overshoot, and this animates
     * it back onto the shown offset. Each early return sets EDGE_PANEL_SHOWING directly, and the
     * animation sets it when it ends.
     */
    private fun flingAnimateCalvoVoDraggingBack(vel: Float) {
        if (abs(vel) < X_SECOND) {
            changeState(State.EDGE_PANEL_SHOWING)
            DebugLog.w(
                TAG,
                "flingAnimateCalvoVoDraggingBack return $vel < $X_SECOND"
            )
            return
        }

        val duration = dealBackAnimationDuration(vel)
        if (duration == 0L) {
            changeState(State.EDGE_PANEL_SHOWING)
            DebugLog.w(
                TAG,
                "flingAnimateCalvoVoDraggingBack return $duration == 0"
            )
            return
        }

        val showTrans = getCalvoVoShowTrans()
        if (showTrans == (mPanel?.translationX ?: 0f)) {
            changeState(State.EDGE_PANEL_SHOWING)
            DebugLog.w(
                TAG,
                "flingAnimateCalvoVoDraggingBack return $showTrans == 0f"
            )
            return
        }

        changeState(State.EDGE_PANEL_DRAGGING_BACK_ANIMATING)
        val animator: ViewPropertyAnimator? = mPanel?.animate()
        animator?.cancel()
        // No update listener is set for this short settle, so the dim is not recomputed while the
        // panel moves back over the overshoot.
        animator?.run {
            translationX(showTrans)
            withEndAction {
                setUpdateListener(null)
                changeState(State.EDGE_PANEL_SHOWING)
            }
            setDuration(duration)
            setInterpolator(PANEL_QUICK_BACK_INTERPOLATOR)
            start()
        }
    }

    /**
     * Slides the panel out to the shown offset plus a speed-dependent overshoot and redraws the
     * dim each frame. With isAutoPopup, the overlay is made visible and moved to
     * EDGE_PANEL_SHOWING before the slide, mStartState keeps the previous state, and the slide
     * takes a fixed 300 ms. Otherwise dealOutAnimationDuration sets its length.
     */
    fun flingExpand(vel: Float, isAutoPopup: Boolean = false) {
        DebugLog.d(TAG, "flingExpand auto=$isAutoPopup visibility=$visibility")
        if (isAutoPopup) {
            visibility = VISIBLE
            mStartState = mState
            changeState(State.EDGE_PANEL_SHOWING)
        }

        val showTrans = getCalvoVoShowTrans()
        val draggingTrans = mPanel?.translationX ?: 0f
        // dealBackDistance is never negative. The overshoot therefore makes the positive left-side
        // offset larger and the negative right-side offset more negative, pushing the panel
        // further onto the screen in both cases.
        val overDragTrans = showTrans + if (isLeftSide) {
            dealBackDistance(vel)
        } else {
            -dealBackDistance(vel)
        }
        val animator: ViewPropertyAnimator? = mPanel?.animate()
        val duration: Long = if (isAutoPopup) AUTO_FLING_DURATION else dealOutAnimationDuration(vel)
        DebugLog.d(TAG, "flingExpand $draggingTrans $showTrans $overDragTrans")
        animator?.cancel()
        animator?.apply {
            translationX(overDragTrans)

            setUpdateListener {
                updateWithTranslateXChange(mPanel?.translationX ?: 0f, showTrans)
            }
            withEndAction {
                setUpdateListener(null)
                // The auto path already entered EDGE_PANEL_SHOWING at the start, so this call
                // returns at the same-state check unless the state changed during the slide.
                if (isAutoPopup) {
                    changeState(State.EDGE_PANEL_SHOWING)
                } else {
                    // After a user fling the panel sits at the overshoot in DRAGGING.
                    // flingAnimateCalvoVoDraggingBack then settles it on the shown offset.
                    changeState(State.EDGE_PANEL_DRAGGING)
                    flingAnimateCalvoVoDraggingBack(vel)
                }
            }
            setDuration(duration)
            setInterpolator(PANEL_QUICK_OUT_INTERPOLATOR)
        }?.start()
    }

    /**
     * Off-screen x for the panel's left edge: the screen width on the right side, minus the panel
     * width on the left. A 300 px panel on the left side gives -300.
     */
    private fun getCalvoVoInitX(): Int {
        var result = WindowUtil.getScreenSize().first
        if (isLeftSide) {
            result = -(mPanel?.measuredWidth ?: 0)
        }
        return result
    }

    /**
     * Signed translation that brings the panel fully in plus the window gap. With a 300 px panel
     * and a 20 px gap, this is +320 on the left side and -320 on the right.
     * updateWithTranslateXChange treats it as the full-dim mark.
     */
    private fun getCalvoVoShowTrans(): Float {
        return (if (isLeftSide) {
            (mPanel?.measuredWidth ?: 0) + WindowUtil.getWindowGap()
        } else {
            -((mPanel?.measuredWidth ?: 0) + WindowUtil.getWindowGap())
        }).toFloat()
    }

    private fun getCalvoVoShowingY(): Int {
        return mPanel?.panelLayoutTop ?: 0
    }

    /**
     * Each overlay flag counts as on only when the settings proxy returns 1; any other value turns
     * it off.
     */
    private fun initSettings() {
        mIsHoverMode = ResourceUtil.isHoverMode(true)
        DebugLog.d(TAG, "initSettings mIsHoverMode $mIsHoverMode")
        mBarRotation = ResourceUtil.getRotation()
        mBarPositionHigh = PreferenceStore.getBarPositionHigh()
        mIsLeft = ResourceUtil.isLeftSide(PreferenceStore.getBarSide())
        mIsShowRecent = CalvoVoSettingsValueProxy.getOverlayShowRecent(App.sContext) == 1
        mIsShowConcise = CalvoVoSettingsValueProxy.getOverlayShowConcise(App.sContext) == 1
        mIsShowDynamic = CalvoVoSettingsValueProxy.getOverlayShowDynamic(App.sContext) == 1
        DebugLog.d(TAG, "initSettings: mIsLeft=$mIsLeft $mBarPositionHigh")
    }

    /**
     * changeState calls this after mState is set, and it applies the side effects of the new state
     * without looking at the previous one.
     */
    private fun refreshShowState() {
        when (mState) {
            State.FLOAT_BAR_SHOWING -> {
                // Shows the tutorial when a dialog was up before the rebuild or when
                // checkBarHidedTutorial returns false. It is posted, so this state change finishes
                // first.
                if (mIsDialogShowBeforeRebuild || !AutoHideBarTutorialBottomDialogView.checkBarHidedTutorial()) {
                    postTask {
                        AutoHideBarTutorialBottomDialogView.showIfNeeded()
                    }
                    mIsDialogShowBeforeRebuild = false
                }
                // Going back to the float bar always discards the edit panel, so the next edit
                // starts with a new EditPanelView.
                removeEditView()
                mPanel?.setCanHandleTouchEvent(false)
                mPanel?.onReset()
                isWillShowTip = true
                // A hover change that arrived while the panel was out is applied here, once the
                // panel is back at translation 0.
                if (isHoverModeChanged) {
                    mPanel?.translationX = 0f
                    mPanel?.translationY = 0f
                    mPanel?.onHoverModeChanged()
                    requestLayout()
                    isHoverModeChanged = false
                }
            }
            State.EDGE_PANEL_SHOWING -> {
                mPanel?.setCanHandleTouchEvent(true)
                if (isWillShowTip) {
                    UserListDataHandlerImpl.onPanelShow()
                    mPanel?.tryShowToolTips()
                    isWillShowTip = false // show tip once each state
                }
                mPanel?.expandIfNeeded()
                mLastPanelCloseType = -1 //show state
            }
            State.EDGE_PANEL_DRAGGING_BACK_ANIMATING -> {
                mPanel?.setCanHandleTouchEvent(true)
            }
            State.EDIT_PANEL_SHOWING -> setupEditPanel()
            // The subscriptions and refreshes run only while isWillShowTip is still set. That
            // holds when the drag starts from FLOAT_BAR_SHOWING, not from a panel that has already
            // been shown.
            State.EDGE_PANEL_PREPARE_DRAGGING -> {
                if (isWillShowTip) {
                    subscribeRecentAndScene()
                    mPanel?.refreshAllAppIcon()
                    if (mPanel?.collapseSceneListIfNeed() == false) {
                        mPanel?.refreshSceneAskFunction()
                    }
                }
            }
            State.EDGE_PANEL_DRAGGING -> {
                mPanel?.setCanHandleTouchEvent(false)
            }
            else -> {
                // do nothing
            }
        }
    }

    /**
     * Creates the edit panel lazily, measures it against the full screen, and places its edit zone
     * beside the user panel's current x and width on the same side. The status bar hidden here is
     * shown again by onComplete.
     */
    private fun setupEditPanel() {
        val screenSize = WindowUtil.getScreenSize()
        val fullWith = screenSize.first
        val fullHeight = screenSize.second
        mFullMeasureSpecW = MeasureSpec.makeMeasureSpec(fullWith, MeasureSpec.AT_MOST)
        mFullMeasureSpecH = MeasureSpec.makeMeasureSpec(fullHeight, MeasureSpec.AT_MOST)
        if (mEditPanel == null) {
            DebugLog.d(TAG, "setupEditPanel : new mEditPanel")
            mEditPanel = EditPanelView(App.sContext)
            mEditPanel?.measure(mFullMeasureSpecW, mFullMeasureSpecH)
        }
        mEditPanel?.setUpEditZonePosition(isLeftSide, mPanel?.panelX ?: 0f, mPanel?.panelWidth ?: 0, false)
        // Prevents adding the same view twice when EDIT_PANEL_SHOWING is entered again while the
        // edit panel is still attached.
        if (indexOfChild(mEditPanel) == -1) {
            addView(mEditPanel)
        }
        StatusBarUtils.hideStatusBar(this, true)
    }

    /**
     * Builds the user panel once, wires its callbacks to window and state changes, and creates the
     * physics helper that drags the panel by its drag bar. A second call returns at once.
     */
    private fun setupPanel() {
        if (mPanel != null) {
            DebugLog.w(TAG, "panel is not null")
            return
        }

        val screenSize = WindowUtil.getScreenSize()
        val width = screenSize.first
        val height = screenSize.second
        DebugLog.d(TAG, "setupPanel width $width height $height")
        mFullMeasureSpecW =
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST)
        mFullMeasureSpecH =
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)

        if (mPanel == null) {
            mPanel = UserPanelView(App.sContext)
        }
        mPanel?.apply {
            // measure(0, 0) passes UNSPECIFIED specs, so the panel takes its own preferred size
            // before the first layout pass.
            measure(0, 0)
            translationX = 0f
            translationY = 0f
            translationZ = 1f
            elevation = 10f
        }
        if (indexOfChild(mPanel) == -1) {
            addView(mPanel)
        }
        val x = mPanel?.x ?: 0f
        val y = mPanel?.y ?: 0f
        DebugLog.d(
            TAG,
            "setupPanel $x $y $mIsLeft $mBarPositionHigh ${mPanel?.measuredHeight}"
        )

        // When the callback gets true, both window options are switched off; they are switched
        // back on when it gets false.
        mPanel?.onSplitDragChanged = {
            DebugLog.w(TAG, "onSplitDragChanged $it")
            updateWindow(touchable = !it, outside = !it, forceUpdate = true)
        }

        // true swaps the panel for the all-app dialog by closing with type 3. false dismisses the
        // dialog and brings the panel back through the auto path of flingExpand.
        mPanel?.onAllAppDialogAndPanelControl = {
            if (it) {
                DebugLog.d(TAG, "onAllAppDialogAndPanelControl showAllAppDialog")
                closePanelImmediately(3)
                WindowUtil.showAllAppDialog()
            } else {
                DebugLog.d(TAG, "onAllAppDialogAndPanelControl flingExpand")
                WindowUtil.forceDismissAllAppDialog()
                flingExpand(0f, true)
            }
        }

        mPanel?.onSceneAskClicked = {
            SceneCommonUtil.onSceneAskClicked()
        }

        if (mPhysicsWorldHelper == null) {
            mPhysicsWorldHelper = PhysicsWorldHelper()
            // On release the side is chosen by comparing the panel's x with half of the screen
            // width read at release time. The height is kept as a percentage,
            // and the pixel y is saved through postTask.
            mPhysicsWorldHelper?.mOnPhysicsWorldRelease = {

                mPanel?.let { panel ->
                    mIsLeft = panel.x < (WindowUtil.getScreenSize().first / 2)
                    val yReleaseChecked = panel.y.toInt()
                    mBarPositionHigh = FloatBarUtil.pxPos2percent(yReleaseChecked)
                    DebugLog.w(
                        TAG,
                        "mOnPhysicsWorldRelease mIsLeft=$mIsLeft  ${panel.x} ${panel.y} $yReleaseChecked $mBarPositionHigh"
                    )
                    postTask {
                        PreferenceStore.saveBarPosition(mIsLeft, yReleaseChecked)
                    }
                    // On the left side this is (width + gap) − gap = width; on the right it is
                    // −(width + gap) + gap = −width. The panel sits flush with the edge of its new
                    // side, then closePanelWidthAnimation(true) slides it to 0 and lays it out
                    // again in its end action.
                    panel.translationX = getCalvoVoShowTrans() +
                            if (isLeftSide) -WindowUtil.getWindowGap() else WindowUtil.getWindowGap()
                    panel.layout(
                        getCalvoVoInitX(),
                        panel.top,
                        getCalvoVoInitX() + panel.measuredWidth,
                        panel.top + panel.measuredHeight
                    )
                    closePanelWidthAnimation(true)
                    // width here is the local screen width read when setupPanel ran, not this
                    // view's width.
                    StatisticsHelper.onFloatBarEvent(
                        "float_bar_action_move",
                        when (isLeftSide) {
                            true -> 0
                            false -> width
                        },
                        yReleaseChecked,
                        when (isLeftSide) {
                            true -> 0
                            false -> 1
                        }
                    )
                }
            }
        }
    }

    /**
     * Called only when a drag starts before the panel has been shown; onDestroy undoes it.
     */
    private fun subscribeRecentAndScene() {
        mPanel?.subscribeRecentList()
        mPanel?.subscribeSceneList()
    }

    /**
     * Counterpart of subscribeRecentAndScene; only onDestroy calls it.
     */
    private fun unSubscribeRecentAndScene() {
        mPanel?.unsubscribeRecentList()
        mPanel?.unSubscribeSceneList()
    }

    /**
     * Sets a black background whose alpha follows how far the panel is in: the clamped offset
     * ratio times MAX_DIM times 255. Halfway in gives 0.5 × 0.1 × 255 = 12, fully in gives 25, and
     * a zero shown offset gives no dim.
     */
    private fun updateWithTranslateXChange(translationX: Float, imperfectTransX: Float) {
        val value = if (imperfectTransX != 0f) {
            (abs(translationX) / abs(imperfectTransX)).coerceIn(0F, 1F)
        } else 0f
        val bkgColor = ((value * MAX_DIM) * FULL_COLOR).toInt()
        // Shifting by 24 places the value in the alpha byte and leaves red, green and blue at 0.
        setBackgroundColor(bkgColor shl 24)
    }

    /**
     * onUp calls this when no fling took over; vel is the signed x speed in px/s. It settles the
     * panel either at the shown offset in EDGE_PANEL_SHOWING or at 0 in FLOAT_BAR_SHOWING.
     */
    fun animateCalvoVoDraggingBack(vel: Float) {
        changeState(State.EDGE_PANEL_DRAGGING_BACK_ANIMATING)
        val showTrans = getCalvoVoShowTrans()
        val draggingTrans = mPanel?.translationX ?: 0f
        // vel keeps its sign, so movement toward negative x lowers the distance. With the panel
        // 150 px out and a speed of -1000 px/s, 150 − 10 = 140 px is tested.
        val distanceOut = abs(draggingTrans) + vel / VELOCITY_FACTOR
        DebugLog.d(TAG, "animateCalvoVoDraggingBack $distanceOut")
        // For a complete release on the left side, the panel must be below the shown offset when
        // the drag began shown, and above it otherwise; the right side mirrors this.
        val isComplete = if (distanceOut > SCROLL_OUT_FACTOR) {
            if (isLeftSide) { // 如果全局悬浮条在左边
                if (mStartState == State.EDGE_PANEL_SHOWING) { // 如果上一个ui state是展开态
                    draggingTrans < showTrans
                } else { // 上一个ui state非展开态
                    draggingTrans > showTrans
                }
            } else { // 如果全局悬浮条在右边
                if (mStartState == State.EDGE_PANEL_SHOWING) {
                    draggingTrans > showTrans
                } else {
                    draggingTrans < showTrans
                }
            }
        } else {
            false
        }

        // From a shown start the panel expands unless the drag completed; from any other start it
        // expands only if the drag completed.
        val isExpand = if (mStartState == State.EDGE_PANEL_SHOWING) {
            !isComplete
        } else {
            isComplete
        }

        var destState: State
        var interpolator: PathInterpolator
        var duration: Long
        var endTrans: Float
        if (isExpand) {
            duration = PANEL_EXPAND_ANIMATION_DURATION
            interpolator = PANEL_EXPAND_INTERPOLATOR
            endTrans = getCalvoVoShowTrans()
            destState = State.EDGE_PANEL_SHOWING
        } else {
            duration = PANEL_COLLAPSE_ANIMATION_DURATION
            interpolator = PANEL_COLLAPSE_INTERPOLATOR
            endTrans = 0f
            destState = State.FLOAT_BAR_SHOWING
        }
        // The dim is measured against the shown offset captured before the animation, and the
        // state changes only when the animation ends.
        val animator = mPanel?.animate()?.apply {
            translationX(endTrans)
            setUpdateListener {
                updateWithTranslateXChange(mPanel?.translationX ?: 0f, showTrans)
            }
            withEndAction {
                setUpdateListener(null)
                changeState(destState)
            }
            setDuration(duration)
            setInterpolator(interpolator)
        }
        animator?.start()
    }

    /**
     * Without a panel nothing can be added. When the panel refuses a key, the limit toast shows
     * unless the panel is animating.
     */
    override fun canAdd(key: String): Boolean {
        mPanel?.let {
            val result = it.canAdd(key)
            if (!result) {
                if (!it.isAnimating()) {
                    WindowUtil.showToast(R.string.coloros_ep_add_application_limit)
                }
            }
            return result
        }
        return false
    }

    override fun changeSearchState(isSearching: Boolean) {
        if (isSearching) {
            mPanel?.visibility = View.GONE
        } else {
            mPanel?.visibility = View.VISIBLE
        }
    }

    fun changeState(destState: State) {
        if (destState == mState) {
            DebugLog.d(TAG, "the state is same:$mState")
            return
        }
        DebugLog.d(
            TAG,
            "from ${mState} to $destState currentTranslationX ${mPanel?.translationX} PanelWidth ${mPanel?.measuredWidth}"
        )

        // Entering or leaving FLOAT_BAR_SHOWING changes the window's touch setting and the size
        // onMeasure picks, hence the layout request. Leaving it resets the panel to 0 and makes
        // the window touchable; entering it makes the panel view visible and the window
        // untouchable.
        if (destState == State.FLOAT_BAR_SHOWING || mState == State.FLOAT_BAR_SHOWING) {
            if (mState == State.FLOAT_BAR_SHOWING) {
                mPanel?.translationX = 0F
                updateWindow(touchable = true, forceUpdate = true)
            } else {
                mPanel?.visibility = VISIBLE
                updateWindow(touchable = false, forceUpdate = true)
            }
            requestLayout()
        }

        when (destState) {
            State.EDGE_PANEL_PREPARE_DRAGGING -> {
                visibility = View.VISIBLE
                // This records the state the drag began from before mState is overwritten.
                // animateCalvoVoDraggingBack relies on it.
                mStartState = mState
            }

            // Returning from the all-app dialog or from edit mode skips the show statistics event.
            State.EDGE_PANEL_SHOWING -> {
                if (mState != State.ALL_APP_DIALOG_SHOWING && mState != State.EDIT_PANEL_SHOWING) {
                    postTask {
                        StatisticsHelper.onPanelShowEvent()
                    }
                }
            }
            else -> {
                // do nothing
            }
        }
        // mState is set only after the branches above, which read the old value; refreshShowState
        // then sees the new one.
        mState = destState
        refreshShowState()
    }

    /**
     * Type 3 switches to the all-app state without animation. Type 4 also hides the overlay at
     * once if a close animation started. Any other type only animates closed. In every case the
     * type is kept in mLastPanelCloseType.
     */
    override fun closePanelImmediately(closePanelType: Int) {
        if (3 == closePanelType) {
            closePanelToAllAppState()
        } else if (4 == closePanelType) {
            if (closePanelWidthAnimation()) {
                visibility = View.INVISIBLE
            }
        } else {
            closePanelWidthAnimation()
        }

        mLastPanelCloseType = closePanelType
    }

    fun closePanelWidthAnimation(isRemove: Boolean = false): Boolean {
        DebugLog.d(TAG, "closePanelWidthAnimation mState=$mState visibility=$visibility")
        // If the panel is already closed and hidden there is nothing to animate, and the false
        // result lets type 4 skip hiding again.
        if (mState == State.FLOAT_BAR_SHOWING && visibility == View.INVISIBLE) {
            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "closePanelWidthAnimation returned!")
            }
            return false
        }
        actionClosePanelToFloatBarState(isRemove)
        return true
    }

    /**
     * Consumes only back key releases in the shown, settling and edit states. In edit mode, a back
     * release during a search cancels the search; otherwise it leaves edit mode.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {

        event?.apply {
            if (keyCode == KeyEvent.KEYCODE_BACK && action == KeyEvent.ACTION_UP) {
                when (mState) {
                    State.EDGE_PANEL_SHOWING, State.EDGE_PANEL_DRAGGING_BACK_ANIMATING -> {
                        mPhysicsWorldHelper?.releasePhysicsWorld()
                        closePanelWidthAnimation()
                        return true
                    }

                    State.EDIT_PANEL_SHOWING -> {
                        if (mEditPanel?.mSearchState == true) {
                            mEditPanel?.cancelSearchEditing()
                            return true
                        }
                        onComplete()
                        return true
                    }
                    else -> {
                        // do nothing
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Acts only while the panel is being dragged or settling. Positive speed opens on the left
     * side and negative speed on the right; zero becomes 4000 px/s in the opening direction. A
     * fling the other way slides the panel closed.
     */
    fun flingHorizontally(velocityX: Float) {
        if (mState == State.EDGE_PANEL_PREPARE_DRAGGING ||
            mState == State.EDGE_PANEL_DRAGGING ||
            mState == State.EDGE_PANEL_DRAGGING_BACK_ANIMATING
        ) {
            val vel = if (velocityX == 0f) {
                if (isLeftSide) OVOICE_OPEN_FLOAT_BAR_VEL else -OVOICE_OPEN_FLOAT_BAR_VEL
            } else velocityX
            if (!isLeftSide && vel < 0 || isLeftSide && vel > 0) { // 从右向左滑向右展开，或从左向右滑向左展开
                flingExpand(vel)
            } else {
                actionClosePanelToFloatBarState()
            }
        }
    }

    /**
     * The user panel comes first, then the edit panel, each only when present.
     */
    override fun getAllEditSensitiveChild(): List<IEditStateSensitiveChild> {
        mChildList.clear()
        mPanel?.let {
            mChildList.add(it)
        }
        mEditPanel?.let {
            mChildList.add(it)
        }
        return mChildList
    }

    override fun getBarPercentY(): Float {
        return mBarPositionHigh
    }

    fun initUserData() {
        mPanel?.init()
    }

    /**
     * With no panel, every key counts as added.
     */
    override fun isAdded(key: String): Boolean {
        return mPanel?.isAdded(key) ?: true
    }

    override val isInEditState: Boolean
        get() = mState == State.EDIT_PANEL_SHOWING

    override val isLeftSide: Boolean
        get() = mIsLeft

    /**
     * Also true during a close slide, which runs in EDGE_PANEL_DRAGGING_BACK_ANIMATING. It is
     * false during an auto popup, which runs in EDGE_PANEL_SHOWING.
     */
    override fun isOnPanelMoving(): Boolean {
        return mState == State.EDGE_PANEL_DRAGGING ||
                mState == State.EDGE_PANEL_DRAGGING_BACK_ANIMATING ||
                mState == State.EDGE_PANEL_PREPARE_DRAGGING
    }

    /**
     * Compares raw screen coordinates with the drag bar rectangle; returns false when the panel or
     * its list is missing.
     */
    fun isTouchDragBar(event: MotionEvent): Boolean {
        return mPanel?.userListPanel?.dragBarRect?.contains(event.rawX.toInt(), event.rawY.toInt())
            ?: false
    }

    override fun notifyRefresh() {
        super.notifyRefresh()
    }

    override fun notifyRemoved(key: String?) {
        super.notifyRemoved(key)
    }

    /**
     * Leaves edit mode and returns to the shown panel, but does nothing while the edit panel is
     * searching. It shows the status bar that setupEditPanel hid.
     */
    override fun onComplete() {
        when (mState) {
            State.EDIT_PANEL_SHOWING -> {
                if (mEditPanel?.mSearchState == true) {
                    return
                }
                StatusBarUtils.hideStatusBar(this, false)
                changeState(State.EDGE_PANEL_SHOWING)
                super.onComplete()
            }
            else -> {
                // do nothing
            }
        }
    }

    /**
     * Drops the recent and scene list subscriptions; onDetachedFromWindow releases the physics
     * resources separately.
     */
    fun onDestroy() {
        unSubscribeRecentAndScene()
    }

    override fun onDetachedFromWindow() {
        mPhysicsWorldHelper?.releasePhysicsWorldResource()
        super.onDetachedFromWindow()
    }

    /**
     * Edit mode can only be entered from EDGE_PANEL_SHOWING; in any other state the request is
     * ignored.
     */
    override fun onEdit() {
        when (mState) {
            State.EDGE_PANEL_SHOWING -> {
                UserListDataHandlerImpl.onEdit()
                changeState(State.EDIT_PANEL_SHOWING)
                super.onEdit()
            }
            else -> {}
        }
    }

    /**
     * Returns false in the edit and all-app states and true otherwise. In edit mode
     * isHoverModeChanged stays set, so refreshShowState applies the change the next time
     * FLOAT_BAR_SHOWING is entered.
     */
    fun onHoverModeChanged(): Boolean {
        isHoverModeChanged = true
        mIsHoverMode = ResourceUtil.isHoverMode(true)
        DebugLog.d(TAG, "onHoverModeChanged state $mState isHoverMode $mIsHoverMode")
        if (mState == State.EDIT_PANEL_SHOWING) {
            return false
        }
        if (mState == State.ALL_APP_DIALOG_SHOWING) {
            isHoverModeChanged = false
            postTaskDelayed {
                mPanel?.translationX = 0f
                mPanel?.translationY = 0f
                mPanel?.onHoverModeChanged()
                requestLayout()
                mPanel?.setUserListScroll2Bottom()
            }
            return false
        }
        // The flag is cleared at once because the delayed task performs the reset itself.
        if (mState == State.FLOAT_BAR_SHOWING) {
            isHoverModeChanged = false
            postTaskDelayed {
                mPanel?.translationX = 0f
                mPanel?.translationY = 0f
                mPanel?.onHoverModeChanged()
                requestLayout()
            }
        }
        // The flag stays set here: closing leads to FLOAT_BAR_SHOWING, where refreshShowState
        // resets the panel.
        if (mState == State.EDGE_PANEL_SHOWING ||
            mState == State.EDGE_PANEL_DRAGGING ||
            mState == State.EDGE_PANEL_DRAGGING_BACK_ANIMATING ||
            mState == State.EDGE_PANEL_PREPARE_DRAGGING
        ) {
            postTaskDelayed {
                actionClosePanelToFloatBarState()
            }
        }
        postTaskDelayed {
            WindowUtil.closeTips()
        }
        return true
    }

    /**
     * The panel is always laid out at its off-screen x and its layout top, and only translationX
     * moves it on screen. A relayout therefore leaves the offset set by the animations in place.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        mPanel?.let {
            val x = getCalvoVoInitX()
            val y = getCalvoVoShowingY()
            if (it.showLog()) {
                DebugLog.w(
                    TAG,
                    "onLayout ${it.x} ${it.y} $x $y"
                )
            }
            it.layout(x, y, x + it.measuredWidth, y + it.measuredHeight)
        }
        mEditPanel?.let {
            it.layout(0, 0, it.measuredWidth, it.measuredHeight)
        }
    }

    /**
     * The incoming specs are ignored. Children get the stored screen specs, and this view is 1 by
     * 1 in FLOAT_BAR_SHOWING and screen-sized otherwise.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(mFullMeasureSpecW, mFullMeasureSpecH)
        when (mState) {
            State.FLOAT_BAR_SHOWING -> setMeasuredDimension(1, 1)
            else -> {
                val screenSize = WindowUtil.getScreenSize()
                setMeasuredDimension(screenSize.first, screenSize.second)
            }
        }
    }

    override fun performAdd(appLabelData: AppLabelData) {
        mPanel?.performAdd(appLabelData)
    }

    /**
     * The last callback opens the panel after the guide. If the view held by
     * ViewDataHandlerImpl.mPanelMainView is in the float bar state, it first enters
     * EDGE_PANEL_PREPARE_DRAGGING, which records the start state and shows the overlay. Then
     * flingHorizontally(0f) flings open at the default speed.
     */
    override fun reallyPlaySceneGuideAnimation(isSetting: Boolean) {
        SceneCommonUtil.playSceneGuideAnimation(
            TAG,
            isLeftSide,
            !isSetting,
            { mPanel?.sceneGuideView!! },
            { WindowUtil.closeTips() },
            { StatisticsHelper.onSceneGuideShow() },
            { StatisticsHelper.onSceneGuideCancel() },
            {
                if (ViewDataHandlerImpl.mPanelMainView?.mState == State.FLOAT_BAR_SHOWING) {
                    ViewDataHandlerImpl.mPanelMainView?.changeState(State.EDGE_PANEL_PREPARE_DRAGGING)
                }
                flingHorizontally(0f)
            }
        )
    }

    /**
     * Completes edit mode first, cancelling any search beforehand, because onComplete returns
     * early while mEditPanel.mSearchState is true. It then detaches and drops the edit panel.
     */
    fun removeEditView() {
        if (stateProvider.isInEditState) {
            if (mEditPanel?.mSearchState == true) {
                mEditPanel?.cancelSearchEditing()
            }
            onComplete()
        }
        mEditPanel?.let {
            removeView(it)
            mEditPanel = null
        }
    }

    /**
     * Moves the panel by the finger's x movement while dragging. Past the shown offset the move
     * shrinks with distance: 16 px past it divides the move by 4, so the panel resists being
     * pulled further. limitMove then caps the step and the dim is updated.
     */
    fun scrollHorizontally(distanceX: Float) {
        if (mState == State.EDGE_PANEL_PREPARE_DRAGGING || mState == State.EDGE_PANEL_DRAGGING) {
            val moveTransX = (mPanel?.translationX ?: 0f) + distanceX
            val showTrans = getCalvoVoShowTrans()
            val fastMove = if (isLeftSide) {
                moveTransX > showTrans
            } else {
                moveTransX < showTrans
            }
            var distanceXReachSpecialPlace = distanceX
            if (fastMove) {
                // 拖动的真实距离 = move事件获得的距离 / [2^(dx/8)]
                val param = 2.0.pow((abs(moveTransX - showTrans) / OVER_DRAG_DISTANCE).toDouble())
                distanceXReachSpecialPlace =
                        distanceX / param.toFloat()
            }
            mPanel?.let {
                it.translationX += limitMove(distanceXReachSpecialPlace)
            }
            updateWithTranslateXChange(mPanel?.translationX ?: 0f, showTrans)
            // Entering EDGE_PANEL_DRAGGING from the prepare state turns off the panel's own touch
            // handling; later moves stop at the same-state early return.
            changeState(State.EDGE_PANEL_DRAGGING)
        }
    }

    /**
     * Only assignments made after construction go through this setter and reach mPanel. The
     * default value is stored straight into the backing field when the property initializer runs.
     */
    override var onNotifyRemoved: (String) -> Unit = { packageName ->
        ViewDataHandlerImpl.onPackageRemoved(packageName)
    }
        set(value) {
            mPanel?.onNotifyRemoved = value
            field = value
        }

    override var onNotifyRefresh: () -> Unit = {
        UserListDataHandlerImpl.onNotifyRefresh()
    }
        set(value) {
            mPanel?.onNotifyRefresh = value
            field = value
        }

    /**
     * Adds this view as its own window at 0, 0 with mLayoutParams.
     */
    fun show() {
        WindowUtil.addView(this, 0, 0, mLayoutParams)
    }

    /**
     * The parameters shadow the fields of the same names, hence the this. prefixes. A rotation
     * change re-arms the tooltip and informs both panels. Translations are reset and the measure
     * specs rebuilt for the new screen size before the layout request.
     */
    fun updateBarPosChanged(mIsLeft: Boolean, mBarPositionHigh: Float) {
        DebugLog.d(TAG, "updateBarPosChanged...")
        val curRotation = ResourceUtil.getRotation()
        val curHoverMode = ResourceUtil.isHoverMode()
        this.mBarPositionHigh = mBarPositionHigh
        this.mIsLeft = mIsLeft
        mPanel?.resetSize()
        if (curRotation != mBarRotation) {
            isWillShowTip = true
            mBarRotation = curRotation
            mPanel?.onOrientationChanged()
            mEditPanel?.onOrientationChanged()
        }

        if (mIsHoverMode != curHoverMode) {
            mIsHoverMode = curHoverMode
            mPanel?.onHoverModeChanged()
        }

        mPanel?.translationX = 0f
        mPanel?.translationY = 0f
        val screenSize = WindowUtil.getScreenSize()
        val fullWith = screenSize.first
        val fullHeight = screenSize.second
        mFullMeasureSpecW = MeasureSpec.makeMeasureSpec(fullWith, MeasureSpec.AT_MOST)
        mFullMeasureSpecH = MeasureSpec.makeMeasureSpec(fullHeight, MeasureSpec.AT_MOST)

        requestLayout()
    }

    /**
     * Clamps one step to ±50 px, so 80 becomes 50 and -12 stays -12.
     */
    private fun limitMove(distanceReachAndOver: Float): Float {
        var distanceReachSpecialPlace = distanceReachAndOver
        // 一次移动距离有上限
        if (distanceReachSpecialPlace < -UI_LIMIT_SINGLE_MOVE_MAX) {
            distanceReachSpecialPlace = -UI_LIMIT_SINGLE_MOVE_MAX
        } else if (distanceReachSpecialPlace > UI_LIMIT_SINGLE_MOVE_MAX) {
            distanceReachSpecialPlace = UI_LIMIT_SINGLE_MOVE_MAX
        }

        return distanceReachSpecialPlace
    }

    /**
     * The view is its own edit state provider, so removeEditView reads isInEditState from this.
     */
    override val stateProvider: IEditStateProvider
        get() = this

    fun isLongshotUnsupported(): Boolean {
        return true;
    }

    /**
     * Keeps state for one touch sequence. mDragTouch is decided on each down,
     * isScrollingHorizontally on the first qualifying scroll, and onUp resets
     * isScrollingHorizontally and mFling for the next gesture.
     */
    inner class PanelMainViewTouchHandler : TouchHandler {
        private val mDetector = getNewGestureDetector()
        private val mVelocityTracker: VelocityTracker = getNewObtainVelocityTracker()
        //可移动的距离至少需要一个 touchSlop
        private val mTouchSlop = ViewConfiguration.get(App.sContext).scaledTouchSlop
        /**
         * Raw screen coordinates of the latest down event, used by isTapTouchEvent.
         */
        private var mLastX = 0F
        private var mLastY = 0F

        private var mDragTouch = false
        /**
         * Stays null until the first scroll of a gesture in EDGE_PANEL_SHOWING decides the axis;
         * onUp resets it.
         */
        private var isScrollingHorizontally: Boolean? = null

        //fling的时候只触发一次
        private var mFling = false

        /**
         * A release counts as a tap when it lies within the touch slop of the down point on both
         * axes.
         */
        private fun isTapTouchEvent(event: MotionEvent): Boolean {
            return abs(event.rawX - mLastX) < mTouchSlop && abs(event.rawY - mLastY) < mTouchSlop

        }

        /**
         * While a tooltip is showing, this consumes every event and closes the tooltip on up or
         * cancel, so the panel receives no touches. An exception from the gesture detector also
         * consumes the event.
         */
        override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
            DebugLog.d(TAG, "dispatchTouchEvent...")
            val tips = WindowUtil.getToolTips()
            if (tips != null && tips.isShowing) {
                if (ev.action == MotionEvent.ACTION_CANCEL || ev.action == MotionEvent.ACTION_UP) {
                    WindowUtil.closeTips()
                }
                DebugLog.d(TAG, "dispatchTouchEvent: ${ev.action}")
                return true
            }

            try {
                mDetector.onTouchEvent(ev)
            } catch (e: Exception) {
                DebugLog.e(TAG, "dispatchTouchEvent: event:${ev.action} exception:${e.message}")
                return true
            }

            // Only a down on the drag bar of a shown panel, with no physics drag running, routes
            // the gesture to the physics helper.
            if (ev.action == MotionEvent.ACTION_DOWN) {
                //只有拖拽的状态下才需要响应拖拽事件
                mDragTouch =
                    mPhysicsWorldHelper?.isDragging() != true &&
                            mState == State.EDGE_PANEL_SHOWING && isTouchDragBar(
                        ev
                    )

                mLastX = ev.rawX
                mLastY = ev.rawY
                DebugLog.d(
                    TAG,
                    "mDragTouch $mDragTouch isDragging ${mPhysicsWorldHelper?.isDragging()} mState $mState isTouchDragBar(ev) ${isTouchDragBar(ev)}"
                )
            }
            if (mDragTouch) {
                // The last argument becomes true once the finger is beyond the touch slop of the
                // down point.
                mPhysicsWorldHelper?.onTouch(ev, mPanel, !isTapTouchEvent(ev))
            }
            // Every event feeds the velocity tracker, which onUp reads when no fling was handled.
            mVelocityTracker.addMovement(ev)
            return super.dispatchTouchEvent(ev)
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            return super.onDoubleTap(e)
        }

        override fun onDoubleTapEvent(e: MotionEvent): Boolean {
            return super.onDoubleTapEvent(e)
        }

        /**
         * Only the first mostly horizontal fling of a gesture in a dragging or settling state is
         * used. mFling also stops onUp from starting its own release animation.
         */
        override fun onFling(
            e1: MotionEvent,
            e2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            when (mState) {
                State.EDGE_PANEL_PREPARE_DRAGGING, State.EDGE_PANEL_DRAGGING_BACK_ANIMATING, State.EDGE_PANEL_DRAGGING -> {
                    DebugLog.d(TAG, "onFling $velocityX")
                    if (!mFling && abs(velocityX) > abs(velocityY)) {
                        flingHorizontally(velocityX)
                        mFling = true
                    }
                }
                else -> {

                }
            }
            return super.onFling(e1, e2, velocityX, velocityY)
        }

        override fun getNewGestureDetector(): GestureDetector {
            return super.getNewGestureDetector()
        }

        override fun getNewObtainVelocityTracker(): VelocityTracker {
            return super.getNewObtainVelocityTracker()
        }

        override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
            DebugLog.d(
                TAG,
                "onInterceptTouchEvent isScrollingHorizontally $isScrollingHorizontally mDragTouch $mDragTouch mPhysicsWorldHelper?.isDragging() ${mPhysicsWorldHelper?.isDragging()}"
            )
            //横向滑动或拖拽时拦截
            return if ((isScrollingHorizontally == true) || mDragTouch || mPhysicsWorldHelper?.isDragging() == true) {
                true
            } else {
                false
            }
        }

        override fun onLongPress(e: MotionEvent) {
            super.onLongPress(e)
        }

        override fun onMove(event: MotionEvent) {
            super.onMove(event)
        }

        /**
         * GestureDetector reports distance as old position minus new, so the sign is flipped to
         * get finger movement. In EDGE_PANEL_SHOWING the axis is decided once per gesture: x must
         * dominate and exceed 20 px in one step. For example, a 25 px x step with 5 px of y starts
         * a drag.
         */
        override fun onScroll(
            e1: MotionEvent,
            e2: MotionEvent,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            // Drag bar and physics drags are handled in dispatchTouchEvent, so their scrolls are
            // ignored here.
            if (mDragTouch || mPhysicsWorldHelper?.isDragging() == true) {
                return true
            }
            val absY = abs(distanceY)
            val absX = abs(distanceX)
            val scrollVertically = absX > absY
            if (mState == State.EDGE_PANEL_PREPARE_DRAGGING || mState == State.EDGE_PANEL_DRAGGING) {
                scrollHorizontally(-distanceX)
            } else if (mState == State.EDGE_PANEL_SHOWING) {
                if (isScrollingHorizontally == null) {
                    isScrollingHorizontally = (scrollVertically && absX > LEAST_DIS)

                    if (isScrollingHorizontally == true) {
                        changeState(State.EDGE_PANEL_PREPARE_DRAGGING)
                    }
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY)
        }

        override fun onShowPress(e: MotionEvent) {
            super.onShowPress(e)
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            return super.onSingleTapConfirmed(e)

        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            return super.onSingleTapUp(e)
        }

        /**
         * Always consumes the event. A tap that reaches this view while the panel is shown or
         * settling closes it, unless a physics drag is running.
         */
        override fun onTouchEvent(event: MotionEvent): Boolean {
            DebugLog.d(TAG, "onTouchEvent..")
            if (event.action == MotionEvent.ACTION_DOWN) {
                mLastX = event.rawX
                mLastY = event.rawY
            } else if (event.action == MotionEvent.ACTION_CANCEL || event.action == MotionEvent.ACTION_UP) {
                if ((mState == State.EDGE_PANEL_DRAGGING_BACK_ANIMATING || mState == State.EDGE_PANEL_SHOWING)
                    && isTapTouchEvent(event)
                ) {
                    if (mPhysicsWorldHelper?.isDragging() != true) {
                        DebugLog.w(TAG, "tapEvent, to close panel")
                        closePanelWidthAnimation()
                    }
                }
            }
            return true
        }

        override fun onDown(e: MotionEvent): Boolean {
            return super.onDown(e)
        }

        /**
         * Without a fling, the tracker's speed in px/s (units of 1000 ms) decides the release
         * through animateCalvoVoDraggingBack.
         */
        override fun onUp(event: MotionEvent) {
            DebugLog.d(TAG, "onUp..")
            isScrollingHorizontally = null

            if (mState == State.EDGE_PANEL_PREPARE_DRAGGING || mState == State.EDGE_PANEL_DRAGGING) {
                if (!mFling) {
                    mVelocityTracker.computeCurrentVelocity(1000)
                    animateCalvoVoDraggingBack(mVelocityTracker.getXVelocity())
                }
            }
            mFling = false
            // Clearing after every gesture keeps old movement out of the next release speed.
            mVelocityTracker.clear()
            super.onUp(event)
        }
    }
}
