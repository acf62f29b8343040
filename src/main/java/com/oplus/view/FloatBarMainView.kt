/*
 * Hosts the small edge float bar in its own overlay window and turns touches on it into either a
 * drag of the bar itself or a horizontal pull that opens the side panel. A State value tracks
 * which phase is active, and changeState with refreshShowState moves the bar between this window
 * and the shared showing layer. Setup runs in a fixed order: the constructor restores the saved
 * side and height, builds the panel, toast and bar views, and adds the window. Then resetAll or
 * resetMainPanelView calls init, whose subscriptions drive visibility, rotation and dismissal.
 * Scene-guide and hint animations are CustomDrawableUnit overlays, each driven by one reused
 * ValueAnimator, and while either is set, opening the panel is blocked.
 */
package com.oplus.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.animation.PathInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.animation.addListener
import androidx.recyclerview.widget.RecyclerView
import com.coloros.common.App
import com.coloros.common.utils.StatusBarUtils
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.StatisticsHelper
import com.coloros.smartsidebar.R
import com.oplus.view.base.CustomDrawableUnit
import com.oplus.view.utils.ResourceUtil
import com.oplus.view.utils.WindowUtil
import com.oplus.view.utils.getCommonAnimator
import com.oplus.view.utils.setCommonAnimator
import kotlin.math.min
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextUtils
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.TouchDelegate
import android.view.VelocityTracker
import android.view.ViewGroup
import androidx.core.animation.doOnEnd
import com.coloros.common.utils.CommonFeatureOption
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.d.b.c.d_2
import com.oplus.models.dataHandlerImpls.SceneDataHandlerImpl
import com.oplus.models.dataHandlerImpls.SettingDataHandlerImpl
import com.oplus.repository.a.b_2
import com.oplus.utils.e_2
import com.oplus.view.base.BaseViewGroup
import com.oplus.view.base.TouchHandler
import com.oplus.view.data.FloatBarPropertiesForWindow
import com.oplus.view.floatbar.FloatBarView
import com.oplus.view.inputmethod.OplusInputMethodManager
import com.oplus.view.interfaces.IAppDataHandler
import com.oplus.view.interfaces.IFloatBarViewDataHandler
import com.oplus.view.interfaces.IImageDataHandler
import com.oplus.view.interfaces.IRecentDataHandler
import com.oplus.view.interfaces.ISceneViewDataHandler
import com.oplus.view.interfaces.ISettingDataHandler
import com.oplus.view.interfaces.IToolDataHandler
import com.oplus.view.interfaces.IUserListDataHandler
import com.oplus.view.utils.releaseAnimationResources
import com.oplus.view.utils.setCustomLocationX
import com.oplus.view.utils.setCustomLocationY
import com.oplus.view.utils.dontInterceptTouchEvent
import com.oplus.view.utils.interceptTouchEventHighest
import com.oplus.view.utils.updateWindow
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Root view of the float bar window. It measures to the bar width plus EXTRA_WIDTH by the bar's
 * measured height, so the window is only as large as the bar and its touch margin.
 */
class FloatBarMainView(ctx: Context, attrs: AttributeSet?) :
    BaseViewGroup<FloatBarMainView.FloarBarMainViewTouchHandler>(ctx, attrs) {



    /**
     * The runnable shows the tooltip accessibility text for move handler.
     */
    private inner class HoldTipRunnable : Runnable {
        /**
         * Passes a filter lambda and the argument 4 to showToolTip. The lambda returns whether the
         * tip may show: only while idle, shown and in portrait. When true it also shows the tip
         * beside the bar, with the side flag set to the negation of isLeftSide.
         */
        override fun run() {
            mUserDataBinder.showToolTip(4) {
                (mState == State.FLOAT_BAR_SHOWING
                        && mFloatBarShowState
                        && ResourceUtil.isCompatPortrait()).also { isFilter ->
                    if (isFilter) {
                        WindowUtil.showToolTips(mFloatBar, 0, 0, !isLeftSide(),
                            ResourceUtil.getString(R.string.coloros_ep_settings_move_float_bar_description))
                    }
                }
            }
        }
    }


    /**
     * Callback fed a Boolean as Any?, with status passed to checkSceneGuideEnable as its isUpdate
     * argument. It returns false when a precondition blocks the guide or no guide unit exists. It
     * returns true when the guide starts or when the input is false.
     */
    private inner class SceneGuideCallback(
            private val status: Boolean
    ) : (Any?) -> Boolean {
        override fun invoke(it: Any?): Boolean {
            // The cast throws for null or for any value that is not a Boolean.
            if (it as Boolean) {
                if (!checkSceneGuideEnable(status)) {
                    // Clearing the ready flag means later calls stop at the next check until
                    // reallyPlaySceneGuideAnimation sets it again.
                    mIsReadySceneRemind = false
                    DebugLog.d("FloatBarMainView", "SceneGuide1 return, checkSceneGuideDisable")
                    return false
                }
                if (!mIsReadySceneRemind) {
                    DebugLog.d("FloatBarMainView", "SceneGuide1 return, SceneRemind is off")
                    return false
                }
                // Consumes the ready flag so one readiness signal plays the guide at most once.
                mIsReadySceneRemind = false
                DebugLog.d("FloatBarMainView", "SceneGuide start play")

                // Screen size is captured before the post, so the start and end x of the slide use
                // the size at trigger time.
                val lScreenSize: Pair<Int, Int> = WindowUtil.screenSize
                StatisticsHelper.onSceneRemindAnimEvent()
                // Hides the real bar while the guide slides out; each exit path below ends in
                // appearFloatBar to bring it back.
                disappearFloatBar()
                val lSceneGuide: CustomDrawableUnit? = mMainPanel.sceneGuideAnimationUnit
                mSceneGuideAnimationUnit = lSceneGuide
                if (lSceneGuide == null) {
                    // The panel gave no guide unit, so the bar is restored and failure is
                    // reported.
                    appearFloatBar()
                    return false
                }
                // Posted so the unit is placed on a later message; measuredWidth and
                // measuredHeight are read inside the post.
                post {
                    lSceneGuide.run {
                        if (isLeftSide()) {
                            // Starts fully off-screen: left of x 0 on the left side, past the
                            // screen width on the right side.
                            translationX = -measuredWidth.toFloat()
                        } else {
                            translationX = lScreenSize.first.toFloat()
                        }
                        // Centres the unit on the bar vertically, but caps its top so its bottom
                        // stays above the navigation bar. Example: unit verticalPosition 1900, bar
                        // height 200 and unit height 600 give 1900+100-300=1700; on a 2400 screen
                        // with a 100 navigation bar the cap is 2400-100-600=1700, so 1700 is kept.
                        translationY = min(verticalPosition + mFloatBar.measuredHeight / 2F  - measuredHeight / 2F,
                                (WindowUtil.screenHeight - StatusBarUtils.getRealNavigationBarHeight(App.sContext) - measuredHeight).toFloat())
                        WindowUtil.showDrawableUnit(this)
                        // The !! relies on getCommonAnimator returning an animator for this unit.
                        // Old listeners are stripped before cancel, so the cancel fires no stale
                        // callbacks into this run.
                        val lAnimator: ValueAnimator = getCommonAnimator(this)!!
                        lAnimator.removeAllUpdateListeners()
                        lAnimator.removeAllListeners()
                        lAnimator.cancel()
                        val lOriginX: Float = translationX
                        // The end x leaves windowGap between the unit and the screen edge it slid
                        // in from.
                        val lDstX: Float = if (isLeftSide()) {
                            WindowUtil.windowGap
                        } else {
                            lScreenSize.first - measuredWidth - WindowUtil.windowGap
                        }
                        // For the guide, each visible scene row is narrowed, outlined, and its
                        // icon and text shifted; doAllLast below reverts the same four changes.
                        if (view is RecyclerView) {
                            (view as? RecyclerView)?.run {
                                // -1 leaves the range empty when there is no adapter
                                val lCount: Int = adapter?.itemCount ?: -1
                                for (i in 0..lCount) {
                                    // Only rows with a bound view holder change; positions without
                                    // one return null and are skipped.
                                    findViewHolderForAdapterPosition(i)?.run {
                                        itemView.translationX = 0f
                                        itemView.background = ResourceUtil.getDrawable(R.drawable.outline)
                                        view?.layoutParams?.width = ResourceUtil.getDimension(R.dimen.coloros_ep_guide_scene_list_width)
                                        itemView.layoutParams.width = ResourceUtil.getDimension(R.dimen.coloros_ep_guide_scene_item_width)
                                        with(view?.findViewById(R.id.img) as ImageView) {
                                            (layoutParams as LinearLayout.LayoutParams).leftMargin = ResourceUtil.getDimension(R.dimen.coloros_ep_scene_item_vertical_outside_padding)
                                            // Reassigning layoutParams makes the new margin take
                                            // effect, since setting layout params requests a
                                            // layout.
                                            layoutParams = layoutParams
                                        }
                                        (view?.findViewById(R.id.txt) as TextView?)?.run {
                                            // Moves the text 4 px toward the start; the restore
                                            // path adds the same 4 back, so the two values must
                                            // stay paired.
                                            setPadding(paddingStart - 4, paddingTop, paddingRight, paddingBottom)
                                        }
                                    }
                                }
                            }
                        }
                        // Each frame moves the unit to the animated x at a fixed y and redraws the
                        // shared showing layer.
                        lAnimator.addUpdateListener {
                            move(it.animatedValue as Float, translationY)
                            WindowUtil.invalidateShowing()
                        }
                        lAnimator.setFloatValues(lOriginX, lDstX)
                        // The slide-in takes 800 ms on an ease-out curve.
                        lAnimator.interpolator = PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f)
                        lAnimator.duration = 800
                        // Runs when the slide-in ends or is cancelled. It reuses the same animator
                        // to slide back to the start x after a 2500 ms hold, over 470 ms.
                        // Listeners are removed before cancel so that the cancel does not run
                        // doLast a second time.
                        val doLast: (Animator) -> Unit = { _ ->
                            lAnimator.removeAllListeners()
                            lAnimator.cancel()
                            lAnimator.setFloatValues(lDstX, lOriginX)
                            lAnimator.interpolator = PathInterpolator(0.3f, 0.0f, 0.5f, 1.0f)
                            lAnimator.duration = 470
                            val doAllLast: (Animator) -> Unit = { _ ->
                                mSceneGuideAnimationUnit?.let { lUnit ->
                                    if (view is RecyclerView) {
                                        (lUnit.view as RecyclerView).run {
                                            // -1 leaves the range empty when there is no adapter
                                            val lCount: Int = adapter?.itemCount ?: -1
                                            for (i in 0..lCount) {
                                                findViewHolderForAdapterPosition(i)?.run {
                                                    // Restores the normal row background and widths; a
                                                    // list width of -1 is MATCH_PARENT.
                                                    itemView.background = ResourceUtil.getDrawable(R.drawable.scene_item_background)
                                                    view?.layoutParams?.width = -1
                                                    itemView.layoutParams.width = ResourceUtil.getDimension(R.dimen.coloros_ep_panel_width)
                                                    with(view?.findViewById(R.id.img) as ImageView) {
                                                        (layoutParams as LinearLayout.LayoutParams).leftMargin = 0
                                                        layoutParams = layoutParams
                                                    }
                                                    (view?.findViewById(R.id.txt) as TextView?)?.run {
                                                        setPadding(paddingStart + 4, paddingTop, paddingRight, paddingBottom)
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Detaches the animator and hides the unit; clearing the field
                                    // lets isPlayingAnimation return false again.
                                    setCommonAnimator(lUnit, null)
                                    WindowUtil.hideDrawableUnit(lUnit)
                                    mSceneGuideAnimationUnit = null

                                    // Follows the guide with the scene-style hint animation,
                                    // without the alert steps.
                                    playHintAnimation(true, false)
                                }
                                appearFloatBar()
                            }
                            lAnimator.addListener(onEnd = doAllLast, onCancel = doAllLast)
                            lAnimator.startDelay = 2500
                            lAnimator.start()
                        }
                        // Both end and cancel lead to the return slide, so cancelling the slide-in
                        // still sends the unit back.
                        lAnimator.addListener(onEnd = doLast, onCancel = doLast)
                        lAnimator.start()
                    }
                }
            } else {
                // A false input means there is nothing to play, yet it is still reported as
                // handled.
                DebugLog.d("FloatBarMainView", "SceneGuide already played")
            }
            return true
        }
    }

    companion object {
        /**
         * Spare window width beyond the bar, in px. On the right side the bar is laid out this far
         * from the window's left edge.
         */
        private const val EXTRA_WIDTH = 20
        private const val TAG = "FloatBarMainView"
        /**
         * Minimum horizontal scroll distance, in px, before the first scroll of a gesture counts
         * as a horizontal pull.
         */
        private const val LEAST_DIS = 20
        /**
         * The toast stays fully opaque for 2000 ms, then fades out over 200 ms.
         */
        private const val TOAST_HIED_DELAY = 2000L
        private const val TOAST_HIED_DURATION = 200L
        /**
         * The toast's top sits at 80% of the screen height.
         */
        private const val TOAST_HEIGHT_FACTOR = 0.8f
        /**
         * Fixed top y used for the bar in landscape instead of the saved fraction.
         */
        private const val LANDSCREEN_POSTION = 100
        /**
         * Fling speed in px/s used by openFloatBarOvoiceAction; the sign is chosen by the side the
         * bar is on.
         */
        private const val OVOICE_OPEN_FLOAT_BAR_VEL = 4000f
    }

    /**
     * Only FLOAT_BAR_SHOWING lets canDrag and onPreScrollHorizontally start a gesture. The
     * EDGE_PANEL_PREPARE_DRAGGING and EDGE_PANEL_DRAGGING pair routes scrolls and flings to the
     * panel.
     */
    enum class State(value: Int) {
        FLOAT_BAR_SHOWING(0), // 悬浮条显示中
        FLOAT_BAR_PREPARE_DRAGGING(1), // 悬浮条准备拖动
        FLOAT_BAR_DRAGGING(2), // 悬浮条展开
        FLOAT_BAR_DRAGGING_BACK_ANIMATING(3), // 悬浮条回弹动画中，即回弹到float bar状态
        EDGE_PANEL_PREPARE_DRAGGING(4), // smartPanel 跟随floatbar展开而展开
        EDGE_PANEL_DRAGGING(5), // smartPanel 跟随floatbar展开而展开
        EDGE_PANEL_DRAGGING_BACK_ANIMATING(6), // smartPanel 折叠动画中
        EDGE_PANEL_SHOWING(7) // smartPanel显示中
    }

    /**
     * Assigned in initFloatBarView before any read; afterwards only rebuildMainPanelView and
     * changeState write it.
     */
    private lateinit var mState: State

    private lateinit var mFloatBar: FloatBarView
    private lateinit var mMainPanel: PanelMainView
    private lateinit var mToastView: TextView

    /**
     * Whether the bar should be visible, per the last show-state update; appearFloatBar refuses to
     * act while this is false.
     */
    var mFloatBarShowState = false

    private var mViewDataHandlerBinder: IFloatBarViewDataHandler? = null

    /**
     * Cleared during hint animations so that onScroll ignores gestures.
     */
    private var mFloatBarSlideable = true

    private lateinit var mUserDataBinder: IUserListDataHandler
    private lateinit var mSceneDataBinder: ISceneViewDataHandler

    /**
     * Non-null while a scene guide is on screen; this field or the hint field makes
     * isPlayingAnimation true.
     */
    private var mSceneGuideAnimationUnit: CustomDrawableUnit? = null
    private var mHintGuideAnimationUnit: CustomDrawableUnit? = null
    /**
     * Keeps playHintAnimation from starting a second breath animation before removeGuideUnit
     * clears this flag.
     */
    private var mDoingBreathAnim = false
    /**
     * Set when the panel reports a new bar position. The next show then plays the hint with alert,
     * and closeSceneGuideAnimationIfNeeded leaves that hint running.
     */
    private var mFloatBarPosChangeAnim = false

    /**
     * Armed by reallyPlaySceneGuideAnimation and consumed by SceneGuideCallback; any colour change
     * clears it.
     */
    var mIsReadySceneRemind = false

    /**
     * Saved side and height of the bar; this instance is handed to PanelMainView when the panel is
     * built.
     */
    inner class FloatBarPosition {
        /**
         * Vertical position as a fraction of screen height, read by checkPosY and written by
         * updatePosition.
         */
        var percentPosY = -1f
        var isLeft = false
    }

    private var mFloatBarPosition = FloatBarPosition()

    /**
     * Order matters here. The saved position must be loaded before views are built, and the bar
     * must be measured before getFloatBarStateWidth can give the window x.
     */
    init {
        initFloatBarPos()
        initMainView(ctx)
        val initX = if (isLeftSide())
            0
        else
            WindowUtil.screenWidth - getFloatBarStateWidth()

        val initY = getVerticalPosition()

        DebugLog.d(TAG, "smmc init addWindow : $initX $initY $this")
        // Window origin: x 0 on the left, otherwise screen width minus window width. Example: on a
        // 1080 px screen with a 30 px bar, 1080-50 gives 1030.
        WindowUtil.addView(this, initX, initY)
    }

    constructor(ctx: Context) : this(ctx, null)

    /**
     * Binds the data handlers after the views exist, which resetAll and resetMainPanelView ensure.
     * The subscriptions registered here later drive visibility, rotation and panel dismissal.
     */
    private fun init(
        viewDataHandlerImpl: IFloatBarViewDataHandler,
        recentDataBinder: IRecentDataHandler,
        sceneDataBinder: ISceneViewDataHandler,
        userDataBinder: IUserListDataHandler,
        toolDataHandler: IToolDataHandler,
        appDataHandler: IAppDataHandler,
        imageDataHandler: IImageDataHandler,
        settingDataHandler: ISettingDataHandler,
    ) {
        mViewDataHandlerBinder = viewDataHandlerImpl
        mMainPanel.init(
            recentDataBinder,
            sceneDataBinder,
            userDataBinder,
            toolDataHandler,
            appDataHandler,
            imageDataHandler,
            settingDataHandler
        )
        viewDataHandlerImpl.subscribeFloatBarRotation {
            DebugLog.d(
                TAG,
                "subscribeFloatBarRotation $it"
            )
            updateRotationByObserver(it)
        }
        viewDataHandlerImpl.subscribeCalvoVoDismiss {
            DebugLog.d(
                TAG,
                "updateCalvoVoDismiss $it"
            )
            // On dismiss, a panel being dragged only closes its thumbnail panel. Otherwise any
            // scene guide is stopped and the panel closes with animation.
            if (it && mMainPanel.isDraggingPanel()) {
                mMainPanel.closeThumbnailPanel()
            } else if (it) {
                closeSceneGuideAnimationIfNeeded()
                mMainPanel.onComplete()
                mMainPanel.closePanelWidthAnimation()
            }
        }
        mFloatBar.init(viewDataHandlerImpl)
        viewDataHandlerImpl.subscribeFloatBarShouldShow {
            DebugLog.w(TAG, "ShowState: $it mFloatBar: ${mFloatBar.visibility} MainView: $visibility")
            // Value 2 only hides this window and leaves mFloatBarShowState untouched. Value 1
            // means show; null or any other value means hide.
            if (it != null && it == 2) {
                visibility = INVISIBLE
            } else {
                mFloatBarShowState = it != null && it == 1
                // Tooltips and pending panel work are cleared on both show and hide.
                WindowUtil.closeTips()
                mMainPanel.onComplete()
                if (!mFloatBarShowState) {
                    disappearFloatBar()
                    mMainPanel.closePanelImmediately()
                    visibility = INVISIBLE
                } else {
                    visibility = VISIBLE
                    // Only when idle; during a drag the bar reappears through
                    // onReleasePressComplete.
                    if (mState == State.FLOAT_BAR_SHOWING) {
                        // After a position change, the bar is made visible at its new place and
                        // announced with the alert hint instead of a plain appear.
                        if (mFloatBarPosChangeAnim) {
                            mFloatBar.setFloatbarLocationVisible()
                            playHintAnimation(isScene = true, showAlert = true)
                        } else {
                            appearFloatBar()
                        }
                    }
                }
                // Reports the resulting visibility back to the handler and stops any scene guide,
                // whichever branch ran.
                mViewDataHandlerBinder?.updateFloatBarVisibility(showing = mFloatBarShowState)
                closeSceneGuideAnimationIfNeeded()
            }
        }
        // These lateinit fields are set only here, so HoldTipRunnable and
        // reallyPlaySceneGuideAnimation fail if they run before the first init.
        mUserDataBinder = userDataBinder
        mSceneDataBinder = sceneDataBinder
    }

    /**
     * Loads the saved side and vertical fraction from b_2.b into the position object.
     */
    private fun initFloatBarPos() {
        val isLeftSide = b_2.b.a()
        val percentY = b_2.b.b()
        mFloatBarPosition.percentPosY = percentY
        mFloatBarPosition.isLeft = isLeftSide
    }

    /**
     * Creates and shows the panel and wires its callbacks back into this view's state machine.
     */
    private fun initMainPanelView(ctx: Context) {
        mMainPanel = PanelMainView(ctx, null, mFloatBarPosition).apply {
            show()
            // The panel reports where its drag-back ended: open maps to EDGE_PANEL_SHOWING, closed
            // maps to FLOAT_BAR_SHOWING.
            setOnAnimateCalvoVoDraggingBack {
                if (it) {
                    this@FloatBarMainView.changeState(State.EDGE_PANEL_SHOWING)
                } else {
                    this@FloatBarMainView.changeState(State.FLOAT_BAR_SHOWING)
                }
            }
            setOnReallyPlayGuideAnimation {
                reallyPlaySceneGuideAnimation(it)
            }
            setOnShowToast {
                showToast(it)
            }

            // The side is the screen half that x falls in. Example: on a 1080 px screen, x 600 is
            // not below 540, so it is the right side. Only a side flip passes the new side to
            // updatePosition, which reports it to the handler.
            setOnFloatBarPosChanged { x, y ->
                mFloatBarPosChangeAnim = true
                val isNowLeftSide = x < WindowUtil.screenWidth / 2
                if (isNowLeftSide != isLeftSide()) {
                    updatePosition(y.toInt(), isNowLeftSide)
                } else {
                    updatePosition(y.toInt())
                }
                // Re-places the window for the new side and height.
                updateRotationByObserver(ResourceUtil.getRotation())
                mFloatBar.setFloatBarPosition()
            }
        }
    }

    /**
     * Replaces only the panel and toast; the existing bar view is kept, rebound, and returned to
     * idle and hidden.
     */
    private fun rebuildMainPanelView(ctx: Context) {
        initMainPanelView(ctx)
        initToastView(ctx)
        bindFloatBarViewFun()

        mState = State.FLOAT_BAR_SHOWING
        mFloatBarShowState = false
    }

    /**
     * The toast is a plain TextView shown through WindowUtil. It starts transparent and invisible
     * and is positioned again on each show.
     */
    private fun initToastView(ctx: Context) {
        mToastView = TextView(ctx).apply {
            maxWidth = WindowUtil.screenWidth
            maxLines = 2
            ellipsize = TextUtils.TruncateAt.END
            gravity = Gravity.CENTER
            val toastVerticalPadding = ResourceUtil
                .getDimension(R.dimen.edge_panel_toast_padding_vertical)
            val toastHorizontalPadding = ResourceUtil
                .getDimension(R.dimen.edge_panel_toast_padding_horizontal)
            setPadding(
                toastHorizontalPadding, toastVerticalPadding,
                toastHorizontalPadding, toastVerticalPadding
            )
            background = ResourceUtil.getDrawable(R.drawable.toast_background)
            val textColor = ResourceUtil.getColor(R.color.toast_text_color)
            setTextColor(textColor)
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            alpha = 0f
            visibility = INVISIBLE
        }
    }

    /**
     * Measured at once with AT_MOST screen bounds, so mWidth and measuredHeight are valid before
     * the window is added and the touch delegate is built.
     */
    private fun initFloatBarView(ctx: Context) {
        val (screenWidth, screenHeight) = WindowUtil.getScreenSize()

        mFloatBar = FloatBarView(ctx)

        mState = State.FLOAT_BAR_SHOWING
        mFloatBarShowState = false

        val widthSpec = MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.AT_MOST)
        val heightSpec = MeasureSpec.makeMeasureSpec(screenHeight, MeasureSpec.AT_MOST)
        mFloatBar.measure(widthSpec, heightSpec)

        // The inner offset starts one bar width toward the edge the bar sits on, negative on the
        // left.
        initFloatBarViewInnerTranslationX()
        bindFloatBarViewFun()
        addView(mFloatBar)
        DebugLog.d(TAG, "smmc new floatbar addView $mFloatBar")
    }

    /**
     * Drops old children, then builds the panel, toast and bar in that order; of these, only the
     * bar is added as a child here.
     */
    private fun initMainView(ctx: Context) {
        removeAllViews()
        initMainPanelView(ctx)
        initToastView(ctx)
        initFloatBarView(ctx)
        post {
            WindowUtil.invalidateShowing()
        }
    }

    /**
     * Posted so the touch priority changes after attach completes; detach reverses it the same
     * way.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        post {
            interceptTouchEventHighest(this)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        post {
            dontInterceptTouchEvent(this)
        }
    }

    private fun initFloatBarViewInnerTranslationX() {
        if (isLeftSide()) {
            mFloatBar.mInnerTranslationX = -mFloatBar.mWidth
        } else {
            mFloatBar.mInnerTranslationX = mFloatBar.mWidth
        }
    }

    /**
     * Installs the callbacks FloatBarView uses during its own drag, all bound to this view's state
     * and position.
     */
    private fun bindFloatBarViewFun() {
        mFloatBar.apply {
            getIsLeftSide = {
                isLeftSide()
            }
            // A showing tooltip swallows the first drag and closes. Otherwise a drag is allowed
            // only when idle in portrait, and in landscape the user gets a toast instead.
            canDrag = {
                var canDrag = false
                if (WindowUtil.toolTips?.isShowing == true) {
                    WindowUtil.closeTips()
                } else {
                    canDrag = mState == State.FLOAT_BAR_SHOWING &&
                            ResourceUtil.isCompatPortrait()
                    val canDragForLand = mState == State.FLOAT_BAR_SHOWING &&
                            ResourceUtil.isCompatLandScape()
                    if (canDragForLand) {
                        showToast(R.string.coloros_ep_land_screen_position_limit)
                    }
                }
                canDrag
            }
            // Before expanding, the bar copy is placed where this window sits and the real child
            // is hidden. The return value gives the bar its side.
            onExpanding = {
                setCustomLocationY(mFloatBar, getVerticalPosition())
                setCustomLocationX(
                    mFloatBar,
                    if (isLeftSide()) 0
                    else WindowUtil.screenWidth - mFloatBar.measuredWidth
                )

                changeState(State.FLOAT_BAR_PREPARE_DRAGGING)
                mFloatBar.visibility = INVISIBLE
                this@FloatBarMainView.requestLayout()
                isLeftSide()
            }
            onExpanded = {
                changeState(State.FLOAT_BAR_DRAGGING)
            }
            changeMainViewVisible = {
                DebugLog.d(TAG, "mFloatBar changeMainViewVisible $it")
                if (it) {
                    this@FloatBarMainView.visibility = VISIBLE
                } else {
                    this@FloatBarMainView.visibility = INVISIBLE
                }
            }
            // Returns the x the bar jumps to when it crosses the screen middle, either 0 or
            // screenWidth - mMaxWidth, or -1 when it stays on the same side. Example: on a 1080 px
            // screen with mMaxWidth 120, crossing to the right gives 960.
            onScrollChangeSide = { y, x ->
                val isNowLeftSide = x < WindowUtil.screenWidth / 2
                if (isNowLeftSide != isLeftSide()) {
                    updatePosition(y.toInt(), isNowLeftSide)
                    if (isNowLeftSide) 0f else WindowUtil.screenWidth
                        .toFloat() - mFloatBar.mMaxWidth
                } else {
                    updatePosition(y.toInt())
                    -1f
                }
            }

            // Returns the side so the bar animates back toward the correct edge.
            onCollapse = {
                changeState(State.FLOAT_BAR_DRAGGING_BACK_ANIMATING)
                isLeftSide()
            }
            // After release, the window moves to the edge x and current vertical position and the
            // state returns to idle. If the bar was hidden in the meantime, it is made to
            // disappear again.
            onReleasePressComplete = {
                val finalX = if (isLeftSide())
                    0
                else
                    WindowUtil.screenWidth - getFloatBarStateWidth()
                updateWindow(
                    this@FloatBarMainView,
                    x = finalX,
                    y = getVerticalPosition()
                )
                changeState(State.FLOAT_BAR_SHOWING)
                DebugLog.d(TAG, "onReleasePressComplete")

                if (!mFloatBarShowState) {
                    updateWindow(this@FloatBarMainView, controlInvalid = true)
                    disappearFloatBar()
                }
            }
        }
        // Touches anywhere in the window, including the EXTRA_WIDTH margin, are forwarded to the
        // bar.
        touchDelegate = TouchDelegate(
            Rect(
                0,
                0,
                getFloatBarStateWidth(),
                mFloatBar.measuredHeight
            ), mFloatBar
        )
    }

    /**
     * Children are measured against the full screen, but the window only claims the
     * bar-plus-margin size.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        val (screenWidth, screenHeight) = WindowUtil.getScreenSize()

        measureChildren(
            MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.AT_MOST),
            MeasureSpec.makeMeasureSpec(screenHeight, MeasureSpec.AT_MOST)
        )

        val floatBarWidth = getFloatBarStateWidth()

        setMeasuredDimension(
            floatBarWidth,
            mFloatBar.measuredHeight
        )
    }

    /**
     * Window width in px. Example: mWidth 30 gives 50.
     */
    private fun getFloatBarStateWidth(): Int {
        return mFloatBar.mWidth + EXTRA_WIDTH
    }

    /**
     * On the left, the bar starts at x 0; on the right, it is shifted by EXTRA_WIDTH. Either way
     * the margin lies on the side toward the screen centre.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (isLeftSide()) {
            mFloatBar.layout(0, 0, mFloatBar.measuredWidth, mFloatBar.measuredHeight)
        } else {
            val right = mFloatBar.measuredWidth + EXTRA_WIDTH
            mFloatBar.layout(EXTRA_WIDTH, 0, right, mFloatBar.measuredHeight)
        }
    }

    /**
     * Always hides the bar; the warning is logged only when it is hidden while still meant to be
     * shown.
     */
    internal fun disappearFloatBar() {
        if (mFloatBarShowState) {
            DebugLog.w(
                TAG,
                "disappearFloatBar() the float bar is to change to state:$mFloatBarShowState"
            )
        }
        mFloatBar.disappear()
    }

    /**
     * Refuses to show while the show state is off, so callers cannot override a hide request.
     */
    internal fun appearFloatBar() {
        if (!mFloatBarShowState) {
            DebugLog.w(
                TAG,
                "appearFloatBar() the float bar is to change to state:$mFloatBarShowState"
            )
            return
        }
        mFloatBar.appear()
    }

    /**
     * Same-state transitions are ignored, so refreshShowState runs only on a real change.
     */
    private fun changeState(nextState: State) {
        DebugLog.d(TAG, "changeState from $mState to $nextState")
        if (nextState == mState) {
            DebugLog.d(TAG, "the state is same:$mState")
            return
        }
        mState = nextState

        refreshShowState()
    }

    /**
     * FLOAT_BAR_SHOWING makes the real child visible and, in a post, hides the drag copy.
     * FLOAT_BAR_PREPARE_DRAGGING shows the copy, and EDGE_PANEL_SHOWING hides this window. Other
     * states change nothing here.
     */
    private fun refreshShowState() {
        when (mState) {
            State.FLOAT_BAR_SHOWING -> {
                mFloatBar.visibility = VISIBLE
                post {
                    WindowUtil.hideView(mFloatBar)
                }
                if (mFloatBarShowState) {
                    appearFloatBar()
                    when (mMainPanel.mLastPanelCloseType) {
                    }
                }
            }
            State.FLOAT_BAR_PREPARE_DRAGGING -> {
                WindowUtil.showView(mFloatBar)
            }

            State.EDGE_PANEL_SHOWING -> {
                visibility = INVISIBLE
            }

            else -> {
            }
        }
    }

    /**
     * Stores 0 as the declaration value before opening the privacy activity.
     * onPreScrollHorizontally checks for -1, so later pulls skip this screen. The new-task flag is
     * required because the start uses the application context.
     */
    private fun startNetworkPermissionActivity() {
        CalvoVoSettingsValueProxy.setNetworkingDeclaration(App.sContext, 0)
        val intent = Intent(App.sContext, NetWorkPrivacyPolicyActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        App.sContext.startActivity(intent)
    }

    /**
     * Portrait centres the bar vertically; landscape places its top one bar height from the screen
     * top.
     */
    private fun getDefaultVerticalPosition(): Int {
        val screenHeight = WindowUtil.getScreenSize().second
        return if (ResourceUtil.isCompatPortrait()) {
            (screenHeight - mFloatBar.measuredHeight) / 2
        } else {
            mFloatBar.measuredHeight
        }
    }

    /**
     * After 500 ms, plays the plain hint only if the bar is still idle, shown, and no tip is up.
     */
    private fun tryShowHoldTip() {
        postDelayed({
            if (mState == State.FLOAT_BAR_SHOWING && mFloatBarShowState && !WindowUtil.isTipShowing()) {
                playHintAnimation(showAlert = false)
            }
        }, 500L)
    }

    /**
     * Landscape ignores the saved fraction.
     */
    internal fun getVerticalPosition(): Int {
        return if (ResourceUtil.isCompatLandScape()) {
            LANDSCREEN_POSTION
        } else {
            checkPosY()
        }
    }

    /**
     * Converts the saved fraction to px and clamps it, leaving 13% free at the top and 13% plus
     * one bar height at the bottom. Example: on a 2400 px screen with a 200 px bar, fraction 0.05
     * gives 120, raised to 312, and 0.95 gives 2280, lowered to 1888. coerceIn throws if the
     * bottom limit drops below the top limit.
     */
    private fun checkPosY(): Int {

        val screenHeight = WindowUtil.screenHeight
        DebugLog.d(TAG, "screenWidth:${WindowUtil.screenWidth}")
        DebugLog.d(TAG, "screenHeight:${screenHeight}")
        DebugLog.d(TAG, "percentPosY:${mFloatBarPosition.percentPosY}")
        val posY = mFloatBarPosition.percentPosY * screenHeight

        val topLimit = screenHeight * 0.13f
        val bottomLimit = screenHeight - topLimit - FloatBarView.mHeight

        DebugLog.d(TAG, "posY:$posY")
        DebugLog.d(TAG, "TOP_LIMIT:$topLimit")
        DebugLog.d(TAG, "BOTTOM_LIMIT:$bottomLimit")

        return posY.coerceIn(topLimit, bottomLimit).roundToInt()
    }

    /**
     * Delegates to ResourceUtil with the position object.
     */
    fun isLeftSide(): Boolean {
        return ResourceUtil.isLeftSide(mFloatBarPosition)
    }

    /**
     * Stores y as a fraction of screen height so it survives size changes. Example: y 600 on 2400
     * gives 0.25. The side is sent to the handler only when passed in explicitly.
     */
    private fun updatePosition(y: Int, isLeftSideParam: Boolean? = null) {
        val isLeftSide = if (isLeftSideParam == null) {
            isLeftSide()
        } else {
            mViewDataHandlerBinder?.setFloatBarSideLeft(isLeftSideParam)
            isLeftSideParam
        }

        val percentVertical = y.toFloat() / WindowUtil.screenHeight
        DebugLog.d(TAG, "percentYHeight:${WindowUtil.screenHeight}")
        DebugLog.d(TAG, "percentY:$percentVertical")
        mFloatBarPosition.percentPosY = percentVertical
        mFloatBarPosition.isLeft = isLeftSide
        mViewDataHandlerBinder?.updateFloatBarVerticalPosition(percentY = percentVertical)
    }

    /**
     * Recomputes the window origin for the current side and orientation, then reapplies visibility
     * for the current state.
     */
    private fun updateRotationByObserver(rotation: Int) {
        val isLeftSide = isLeftSide()
        val verticalPosition = getVerticalPosition()
        val (screenWidth, screenHeight) = WindowUtil.getScreenSize()
        val x = if (isLeftSide) 0 else screenWidth - getFloatBarStateWidth()
        val y = verticalPosition

        DebugLog
            .d(TAG,
                "updateRotationByObserver $rotation $isLeftSide $x $y " +
                        "visibile: $visibility $mFloatBarShowState mFloatBar.visibility: " +
                        "${mFloatBar.visibility}")
        updateWindow(this, x, y)
        refreshShowState()
    }

    /**
     * Hands release velocity to the panel; the panel reports the outcome through
     * setOnAnimateCalvoVoDraggingBack.
     */
    private fun animateCalvoVoDraggingBack(xv: Float) {
        changeState(State.EDGE_PANEL_DRAGGING_BACK_ANIMATING)
        mMainPanel.animateCalvoVoDraggingBack(xv)
    }

    /**
     * Starts a horizontal pull from idle, unless a guide or hint is running. It has three
     * outcomes: open the network declaration screen, request an update without opening, or move
     * both views into EDGE_PANEL_PREPARE_DRAGGING.
     */
    private fun onPreScrollHorizontally() {
        if (isPlayingAnimation()) return
        OplusInputMethodManager.hideSoftInput(context)

        if (mState == State.FLOAT_BAR_SHOWING) {
            DebugLog.d(TAG, "onPreScrollHorizontally: " + CommonFeatureOption.sIsVersionExp)
            // Declaration status -1 sends the user to the privacy activity first instead of
            // opening the panel.
            if (CommonFeatureOption.sIsSceneSwitchSupport
                && CalvoVoSettingsValueProxy.getNetWorkingDeclarationStatus(context) == -1
            ) {
                DebugLog.d(TAG, "onPreScrollHorizontally startNetworkPermissionActivity")
                startNetworkPermissionActivity()
            } else {
                if (SettingDataHandlerImpl.checkVersion()) {
                    DebugLog.d(TAG, "onPreScrollHorizontally checkVersion")
                    // 未开启自动下载和自动安装时，直接请求升级，不展开面板
                    var isAutoDownAndInstall = true
                    // If reading any d_2 value throws, isAutoDownAndInstall stays true and the
                    // panel opens as usual.
                    try {
                        val isAutoDownloadWithMobile =
                            d_2.a(App.sContext).f(App.sContext.packageName)
                        val isAutoDownloadWithWifi =
                            d_2.a(App.sContext).e(App.sContext.packageName)
                        val isAutoInstall = d_2.a(App.sContext).g(App.sContext.packageName)
                        // The update request replaces the panel only when both download routes are
                        // off or install is off.
                        isAutoDownAndInstall =
                            (isAutoDownloadWithMobile || isAutoDownloadWithWifi) && isAutoInstall
                        DebugLog
                            .d(TAG, "isAutoDownAndInstall isAutoDownloadWithMobile " +
                                "$isAutoDownloadWithMobile isAutoDownloadWithWifi " +
                                "$isAutoDownloadWithWifi isAutoInstall $isAutoInstall")
                    } catch (e: Exception) {
                        DebugLog.e(TAG, "isAutoDownAndInstall ", e)
                    }
                    if (!isAutoDownAndInstall) {
                        SettingDataHandlerImpl.subscribeRequestSau(true, null, true)
                        return
                    }
                }
                DebugLog.d(TAG, "onPreScrollHorizontally disappearFloatBar")
                // Hides the bar, puts the panel in its prepare state, then switches this view's
                // state, so scroll events that follow reach a panel already prepared.
                disappearFloatBar()
                mMainPanel.changeState(PanelMainView.State.EDGE_PANEL_PREPARE_DRAGGING)
                changeState(State.EDGE_PANEL_PREPARE_DRAGGING)
            }
        }
    }

    /**
     * Forwards only while a pull is active, and passes the velocity sign unchanged, unlike
     * scrollHorizontally.
     */
    fun flingHorizontally(xv: Float) {
        when (mState) {
            State.EDGE_PANEL_PREPARE_DRAGGING, State.EDGE_PANEL_DRAGGING -> {
                mMainPanel.flingHorizontally(xv)
                changeState(State.EDGE_PANEL_DRAGGING)
            }

            else -> {
            }
        }
    }

    /**
     * Opens the panel as if flung, at 4000 px/s: positive from the left side, negative from the
     * right side. It runs only when idle and shown.
     */
    fun openFloatBarOvoiceAction() {
        DebugLog.d(TAG, "openFloatBarBreenoAction mState $mState mFloatBarShowState $mFloatBarShowState")
        if (mState == State.FLOAT_BAR_SHOWING && mFloatBarShowState) {
            e_2.a {
                closeSceneGuideAnimationIfNeeded()
                onPreScrollHorizontally()
                if (isLeftSide()) {
                    flingHorizontally(OVOICE_OPEN_FLOAT_BAR_VEL)
                } else {
                    flingHorizontally(-OVOICE_OPEN_FLOAT_BAR_VEL)
                }
            }
        }
    }

    /**
     * GestureDetector's distanceX is the previous x minus the current x, so it is negated for the
     * panel.
     */
    private fun scrollHorizontally(x: Float) {
        when (mState) {
            State.EDGE_PANEL_PREPARE_DRAGGING, State.EDGE_PANEL_DRAGGING -> {
                mMainPanel.scrollHorizontally(-x)
                changeState(State.EDGE_PANEL_DRAGGING)
            }

            else -> {
            }
        }
    }

    /**
     * Full rebuild: stops animations, removes the panel window, rebuilds all child views from the
     * application context, then rebinds handlers. Unlike resetMainPanelView, this also creates a
     * new bar view.
     */
    fun resetAll(
        viewDataHandlerBinder: IFloatBarViewDataHandler,
        recentDataBinder: IRecentDataHandler,
        sceneDataBinder: ISceneViewDataHandler,
        userDataBinder: IUserListDataHandler,
        toolDataHandler: IToolDataHandler,
        appDataHandler: IAppDataHandler,
        imageDataHandler: IImageDataHandler,
        settingDataHandler: ISettingDataHandler,
    ) {
        DebugLog.d(TAG, "resetAll")
        releaseAnimationRuns()
        releaseMainPanelView()

        App.sContext.apply {
            initMainView(this)
        }
        visibility = VISIBLE
        init(
            viewDataHandlerBinder,
            recentDataBinder,
            sceneDataBinder,
            userDataBinder,
            toolDataHandler,
            appDataHandler,
            imageDataHandler,
            settingDataHandler
        )
    }

    /**
     * Rebuilds only the panel and toast; the bar keeps its current instance and is rebound.
     */
    fun resetMainPanelView(
        viewDataHandlerBinder: IFloatBarViewDataHandler,
        recentDataBinder: IRecentDataHandler,
        sceneDataBinder: ISceneViewDataHandler,
        userDataBinder: IUserListDataHandler,
        toolDataHandler: IToolDataHandler,
        appDataHandler: IAppDataHandler,
        imageDataHandler: IImageDataHandler,
        settingDataHandler: ISettingDataHandler,
    ) {
        DebugLog.d(TAG, "resetMainPanelView ${mFloatBar.visibility}")
        releaseAnimationRuns()
        releaseMainPanelView()

        App.sContext.apply {
            rebuildMainPanelView(this)
        }
        visibility = VISIBLE
        init(
            viewDataHandlerBinder,
            recentDataBinder,
            sceneDataBinder,
            userDataBinder,
            toolDataHandler,
            appDataHandler,
            imageDataHandler,
            settingDataHandler
        )
    }

    /**
     * Teardown order: animations, the panel window, this window, child views, then the cached root
     * views.
     */
    fun releaseAll() {
        DebugLog.w(TAG, "smmc release")
        releaseAnimationRuns()
        releaseMainPanelView()
        releaseMainView()
        removeAllViews()
        WindowUtil.removeCacheRootViews()
    }

    /**
     * Releases pending animation work held by the bar, the panel and WindowUtil, and closes tips.
     */
    private fun releaseAnimationRuns() {
        releaseAnimationResources()
        WindowUtil.releaseShowingView()
        mFloatBar.releaseAppearRunnable()
        mMainPanel.releaseCloseRunnable()
        WindowUtil.closeTips()
    }

    /**
     * Removes the panel window and drops it from the root cache.
     */
    private fun releaseMainPanelView() {
        mMainPanel.visibility = GONE
        WindowUtil.makeStartShortcutInValid()
        WindowUtil.removeWindow(mMainPanel)
        WindowUtil.mCacheRootViewSet.remove(mMainPanel)
    }

    private fun releaseMainView() {
        visibility = GONE
        WindowUtil.removeWindow(this)
        WindowUtil.mCacheRootViewSet.remove(this)
    }

    /**
     * Both overloads set the text inside e_2.a and restart the fade.
     */
    fun showToast(text: CharSequence) {
        e_2.a {
            mToastView.text = text
            animateToast()
        }
    }

    fun showToast(resId: Int) {
        e_2.a {
            mToastView.setText(resId)
            animateToast()
        }
    }

    /**
     * A toast shown while another is fading resets to full alpha and a fresh 2000 ms hold.
     */
    private fun animateToast() {
        WindowUtil.showView(mToastView, 2)

        mToastView.alpha = 1f
        resetToastPosition()
        WindowUtil.invalidateShowing()

        // Removing listeners before cancel keeps the previous doLast from hiding the toast that is
        // about to show.
        val toastAnim = getCommonAnimator(mToastView)!!
        toastAnim.removeAllUpdateListeners()
        toastAnim.removeAllListeners()
        toastAnim.cancel()

        toastAnim.setFloatValues(1f, 0f)
        toastAnim.addUpdateListener {
            mToastView.alpha = it.animatedValue as Float
            WindowUtil.invalidateShowing()
        }
        val doLast: (Animator) -> Unit = { _ ->
            mToastView.alpha = 0f
            setCommonAnimator(mToastView, null)
            if (!mMainPanel.isSplittingScreen) {
                WindowUtil.hideView(mToastView)
            }
        }
        toastAnim.addListener(onEnd = doLast, onCancel = doLast)

        toastAnim.startDelay = TOAST_HIED_DELAY
        toastAnim.duration = TOAST_HIED_DURATION
        toastAnim.start()
    }

    /**
     * Measures the toast with spec 0 (UNSPECIFIED), capped by maxWidth at the screen width, then
     * centres it horizontally at 80% height. Example: on a 1080 by 2400 screen, a 400 px toast
     * goes to x 340, y 1920.
     */
    private fun resetToastPosition() {
        val (screenWidth, screenHeight) = WindowUtil.getScreenSize()

        mToastView.maxWidth = screenWidth

        mToastView.measure(0, 0)
        val toastWidth = mToastView.measuredWidth
        mToastView.layout(0, 0, toastWidth, mToastView.measuredHeight)

        mToastView.translationY = screenHeight * TOAST_HEIGHT_FACTOR
        mToastView.translationX = (screenWidth - mToastView.measuredWidth) / 2f
    }

    /**
     * True while either overlay unit exists; this blocks pulls and new scene guides.
     */
    private fun isPlayingAnimation(): Boolean {
        return (mSceneGuideAnimationUnit != null || mHintGuideAnimationUnit != null)
    }

    /**
     * Always stops the scene guide unit. The hint unit is stopped too, unless it is the
     * position-change hint. In that case the method returns early and the touch is not re-enabled
     * here.
     */
    fun closeSceneGuideAnimationIfNeeded() {
        mSceneGuideAnimationUnit?.apply {
            try {
                val sceneGuideAnimation = getCommonAnimator(this)
                sceneGuideAnimation?.cancel()
            } catch (e: Exception) {
                DebugLog.d(TAG, "closeSceneGuideAnimationIfNeeded mSceneGuideAnimationUnit error $e")
            }
            setCommonAnimator(this, null)
            WindowUtil.hideDrawableUnit(this)
            mSceneGuideAnimationUnit = null
        }
        mHintGuideAnimationUnit?.apply {
            if (mFloatBarPosChangeAnim) {
                return
            }
            try {
                val guideAnimation = getCommonAnimator(this)
                guideAnimation?.cancel()
            } catch (e: Exception) {
                DebugLog.d(TAG, "closeSceneGuideAnimationIfNeeded mHintGuideAnimationUnit error $e")
            }
            setCommonAnimator(this, null)
            WindowUtil.hideDrawableUnit(this)
            mHintGuideAnimationUnit = null
        }
        enableFloatBarTouchable(true)
    }

    /**
     * Recolours the bar first, with the scene colour only when isUpdate is true and the feature
     * allows. Then it arms the scene guide. With isUpdate false it only recolours and, through
     * checkSceneGuideEnable, may stop running guides.
     */
    fun reallyPlaySceneGuideAnimation(isUpdate: Boolean = true) {
        if (isUpdate && SceneDataHandlerImpl.isEnableFloatBarColorChange()) {
            updateFloatBarColor(true)
        } else {
            updateFloatBarColor(false)
        }
        if (!checkSceneGuideEnable(isUpdate)) {
            mIsReadySceneRemind = false
            DebugLog.d(TAG, "SceneGuide return, checkSceneGuideDisable")
            return
        }

        if (isUpdate) {
            mIsReadySceneRemind = true
            DebugLog.d(TAG, "SceneGuide is ready")
            // When the remind signal arrives, conditions are checked again because state may have
            // changed in between.
            mSceneDataBinder.showSceneRemindAnim {
                if (it && checkSceneGuideEnable(isUpdate)) {
                    playHintAnimation(isScene = true, showAlert = false)
                }
            }
        }
    }

    /**
     * The guide needs an idle, shown bar, no guide or hint running, no tooltip, and portrait. With
     * isUpdate false, a running animation is stopped instead of waited for.
     */
    internal fun checkSceneGuideEnable(isUpdate: Boolean): Boolean {
        if (mState != State.FLOAT_BAR_SHOWING || !mFloatBarShowState) {
            DebugLog.d(
                TAG,
                "SceneGuide return, floatbar is hidden,mState="
                        + mState
                        + " mFloatBarShowState=" + mFloatBarShowState
            )
            return false
        }
        if (isPlayingAnimation()) {
            if (!isUpdate) {
                closeSceneGuideAnimationIfNeeded()
            }
            DebugLog.d(TAG, "SceneGuide return, isPlayingAnimation $isUpdate")
            return false
        }
        if (WindowUtil.isTipShowing()) {
            DebugLog.d(TAG, "SceneGuide return, isTipShowing")
            return false
        }
        if (!ResourceUtil.isCompatPortrait()) {
            DebugLog.d(TAG, "SceneGuide return, isHorizontalScreen")
            return false
        }
        return true
    }

    /**
     * Any colour change disarms a pending scene remind.
     */
    private fun updateFloatBarColor(isSceneColor: Boolean) {
        DebugLog.d(TAG, "SceneGuide updateFloatBarColor isSceneColor=$isSceneColor")
        mIsReadySceneRemind = false
        mFloatBar.updateFloatBarColor(isSceneColor)
    }

    private fun enableFloatBarTouchable(enable: Boolean) {
        mFloatBarSlideable = enable
        mFloatBar.mTouchable = enable
    }

    /**
     * Draws a rounded ghost bar at the bar's place and moves it in steps while the real bar is at
     * alpha 0 and untouchable. Step 0 moves half a width inward and step 1 moves back. With
     * showAlert, step 2 moves 0.42 width inward and step 3 moves back. Step 4 fades the real bar
     * in.
     */
    fun playHintAnimation(isScene: Boolean = false, showAlert: Boolean) {
        if (mDoingBreathAnim) {
            DebugLog.w(TAG, "is doing breath animation")
            return
        }

        // The ghost is twice the bar width, so part of it always lies beyond the screen edge.
        val ANIMATION_LENGTH = mFloatBar.measuredWidth * 2
        val ANIMATION_RADIUS = (mFloatBar.width - FloatBarView.STROKE_WIDTH * 2.0f) / 2f

        val DRAW_PAINT = Paint(Paint.ANTI_ALIAS_FLAG)
        var drawFillColor = mFloatBar.mFillColor
        var drawFillAlpha = (mFloatBar.alpha * 255).toInt()
        var drawStrokeAlpha = drawFillAlpha
        var animScaleState = 0
        val initState: Int

        // Resting x of the ghost. Example: with a 30 px bar on a 1080 px screen, the left side
        // gives -(60-15)=-45 and the right side gives 1065.
        val drawDefaultCenterX = if (isLeftSide()) {
            -(ANIMATION_LENGTH - mFloatBar.measuredWidth / 2)
        } else {
            WindowUtil.screenWidth - mFloatBar.measuredWidth / 2
        }

        val drawCenterXInitState: Float
        val drawCenterXState1: Float
        val drawCenterXState2: Float

        // isScene starts the ghost another half width beyond the edge. Example, left side with a
        // 30 px bar: start -60 with isScene or -45 without, State1 -30, State2 -32.4. The right
        // side mirrors this: 1080, 1050, 1052.4.
        if (isLeftSide()) {
            drawCenterXInitState = (if (isScene) drawDefaultCenterX - mFloatBar.measuredWidth / 2
            else drawDefaultCenterX).toFloat()
            drawCenterXState1 = drawDefaultCenterX + mFloatBar.measuredWidth * 0.5f
            drawCenterXState2 = drawDefaultCenterX + mFloatBar.measuredWidth * 0.42f
        } else {
            drawCenterXInitState = (if (isScene) mFloatBar.measuredWidth / 2 + drawDefaultCenterX
            else drawDefaultCenterX).toFloat()
            drawCenterXState1 = drawDefaultCenterX - mFloatBar.measuredWidth * 0.5f
            drawCenterXState2 = drawDefaultCenterX - mFloatBar.measuredWidth * 0.42f
        }

        // The ghost's y is the bar's top position from getVerticalPosition.
        val drawCenterY = getVerticalPosition()
        // initState captures 0, the alpha the fade-in step starts from.
        initState = animScaleState
        // 先画填充的圆角条，再画描边
        val DRAW_BY_HINT: (Canvas, Int, Int) -> Unit = { canvas, width, height ->
            DRAW_PAINT.style = Paint.Style.FILL
            DRAW_PAINT.color = drawFillColor
            DRAW_PAINT.alpha = drawFillAlpha
            canvas.drawRoundRect(
                0f, 0f, width.toFloat(), height.toFloat(),
                ANIMATION_RADIUS, ANIMATION_RADIUS, DRAW_PAINT
            )
            DRAW_PAINT.style = Paint.Style.STROKE
            DRAW_PAINT.strokeWidth = FloatBarView.STROKE_WIDTH.toFloat()
            DRAW_PAINT.alpha = drawStrokeAlpha
            canvas.drawRoundRect(
                0f, 0f, width.toFloat(), height.toFloat(),
                ANIMATION_RADIUS, ANIMATION_RADIUS, DRAW_PAINT
            )
        }
        val hintGuideUnit =
            CustomDrawableUnit(
                action = DRAW_BY_HINT,
                translationX = drawCenterXInitState,
                translationY = drawCenterY.toFloat(),
                measuredWidth = ANIMATION_LENGTH,
                measuredHeight = mFloatBar.measuredHeight
            )

        if (showAlert) {
            // The alert variant asks WindowUtil to hold the full-screen layer while it plays.
            WindowUtil.setHoldFullScreen(true)
        }

        mHintGuideAnimationUnit = hintGuideUnit
        DebugLog
            .d(TAG,
                "hint ${hintGuideUnit.measuredWidth} ${hintGuideUnit.measuredHeight} " +
                        "${hintGuideUnit.translationX} ${hintGuideUnit.translationY}")
        WindowUtil.showDrawableUnit(hintGuideUnit)

        // Reused per unit, so old listeners are removed before cancel, keeping them out of this
        // run.
        val sceneGuideAnimation = getCommonAnimator(hintGuideUnit)!!
        sceneGuideAnimation.removeAllUpdateListeners()
        sceneGuideAnimation.removeAllListeners()
        sceneGuideAnimation.cancel()
        sceneGuideAnimation.setFloatValues(
            drawCenterXInitState,
            drawCenterXState1
        )
        sceneGuideAnimation.interpolator = PathInterpolator(
            0.3f,
            0.0f,
            0.2f,
            1.0f
        )

        // Every step runs 450 ms on this curve; before each restart only the value range changes.
        sceneGuideAnimation.duration = 450


        // 初始虚影变化
        val initStartState = drawStrokeAlpha
        // Steps 0 to 3 move the ghost and pulse its fill alpha by up to about 38. The stroke fades
        // only in step 0. Example: bar alpha 0.8 gives 204, and halfway through step 0 the fill is
        // 223 and the stroke 102.
        sceneGuideAnimation.addUpdateListener {
            if (animScaleState < 4) {
                val centerX = it.animatedValue as Float
                val percent = when (animScaleState) {
                    0, 2 -> it.animatedFraction
                    else -> 1 - it.animatedFraction
                }
                hintGuideUnit.setTranslation(centerX, drawCenterY.toFloat())
                drawFillAlpha = (initStartState + percent * 38.3).toInt()
                if (animScaleState == 0) {
                    drawStrokeAlpha = ((initStartState - percent * initStartState)).toInt()
                }
                mFloatBar.alpha = 0f
            } else {
                // Step 4 uses only animatedFraction: the real bar returns to its starting alpha
                // while the ghost fill falls to 0.
                mFloatBar.alpha = (initStartState * it.animatedFraction) / 255f
                drawFillAlpha = (initStartState * (1 - it.animatedFraction)).toInt()
            }
            WindowUtil.invalidateShowing()
        }

        // Shared cleanup for end and cancel. It restores touch and alpha, detaches and hides the
        // ghost, and clears both guards. The full-screen hold is released only for the
        // position-change hint.
        val removeGuideUnit: (Animator) -> Unit = {
            enableFloatBarTouchable(true)
            mFloatBar.alpha = initStartState / 255f
            hintGuideUnit.apply {
                setCommonAnimator(this, null)
                if (mFloatBarPosChangeAnim) {
                    mFloatBarPosChangeAnim = false
                    WindowUtil.setHoldFullScreen(false)
                }
                WindowUtil.hideDrawableUnit(this)

                mHintGuideAnimationUnit = null
            }
            mDoingBreathAnim = false
        }

        // 平移结束后，悬浮条渐显
        val doOnTransEnd: (Animator) -> Unit = {
            if (initStartState > initState) {
                animScaleState = 4
                sceneGuideAnimation.setFloatValues(initState.toFloat(), initStartState.toFloat())
                sceneGuideAnimation.start()
            } else {
                removeGuideUnit(it)
            }
        }

        sceneGuideAnimation.doOnEnd {
            // A null field means the ghost was already removed by a cancel or a close, so no
            // further step starts.
            if (mHintGuideAnimationUnit == null) {
                return@doOnEnd
            }
            when (animScaleState) {
                0 -> {
                    animScaleState = 1
                    sceneGuideAnimation.setFloatValues(drawCenterXState1, drawDefaultCenterX.toFloat())
                    sceneGuideAnimation.start()
                }
                1 -> {
                    if (showAlert) {
                        animScaleState = 2
                        sceneGuideAnimation.setFloatValues(drawDefaultCenterX.toFloat(), drawCenterXState2)
                        sceneGuideAnimation.start()
                    } else {
                        doOnTransEnd(it)
                    }
                }
                2 -> {
                    animScaleState = 3
                    sceneGuideAnimation.setFloatValues(drawCenterXState2, drawDefaultCenterX.toFloat())
                    sceneGuideAnimation.start()
                }
                3 -> doOnTransEnd(it)
                else -> removeGuideUnit(it)
            }
        }
        // A cancel goes straight to cleanup. The animator then also reports end, which stops at
        // the null check above.
        sceneGuideAnimation.addListener(onCancel = removeGuideUnit)

        // The real bar is hidden and untouchable for the whole sequence.
        animScaleState = 0
        mFloatBar.alpha = 0f
        enableFloatBarTouchable(false)

        mDoingBreathAnim = true
        sceneGuideAnimation.start()
    }

    /**
     * Snapshot for the window code: shown flag, the bar's edge x, y, screen size, and bar size,
     * with the bar width passed in two slots.
     */
    fun getFloatBarPropertiesForWindow() : FloatBarPropertiesForWindow{
        return FloatBarPropertiesForWindow(
            mFloatBarShowState,
            if (isLeftSide())
                0
            else
                WindowUtil.screenWidth - mFloatBar.measuredWidth,
            getVerticalPosition(),
            WindowUtil.screenWidth,
            WindowUtil.screenHeight,
            mFloatBar.measuredWidth,
            mFloatBar.measuredHeight,
            mFloatBar.measuredWidth,
        )

    }

    /**
     * Touch handler for this window. It decides once per gesture whether a drag from idle is a
     * horizontal pull. After that, scrolls and flings drive the panel, and release velocity
     * settles it.
     */
    inner class FloarBarMainViewTouchHandler : TouchHandler {
        private val mDetector: GestureDetector = getNewGestureDetector()
        private val mVelocityTracker: VelocityTracker = getNewObtainVelocityTracker()

        private var isScrollingHorizontally: Boolean? = null // null: 尚未判断方向
        private var mFling = false

        /**
         * While a tooltip is up, every event is consumed and the tooltip closes on up or cancel,
         * so a touch only dismisses it.
         */
        override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
            if (WindowUtil.toolTips?.isShowing == true) {
                if (ev.action == MotionEvent.ACTION_CANCEL ||
                    ev.action == MotionEvent.ACTION_UP) {
                    WindowUtil.closeTips()
                }
                DebugLog.d(TAG, "dispatchTouchEvent:${ev.action}")
                return true
            }
            // If the detector throws, the event is consumed and velocity tracking skips it.
            try {
                mDetector.onTouchEvent(ev)
            } catch (e: Exception) {
                DebugLog.e(TAG, "dispatchTouchEvent: event:${ev.action} exception:${e.message}")
                return true
            }
            mVelocityTracker.addMovement(ev)
            return super.dispatchTouchEvent(ev)
        }

        /**
         * Takes the gesture from children only after a horizontal pull is detected.
         */
        override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
            return isScrollingHorizontally == true
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            return true
        }

        /**
         * Resets the direction for the next gesture. If a pull ended without a fling, the release
         * velocity decides whether the panel opens or falls back.
         */
        override fun onUp(e: MotionEvent) {
            isScrollingHorizontally = null
            when (mState) {
                State.EDGE_PANEL_PREPARE_DRAGGING, State.EDGE_PANEL_DRAGGING -> {
                    if (!mFling) {
                        // Units of 1000 give velocity in pixels per second.
                        mVelocityTracker.computeCurrentVelocity(1000)
                        animateCalvoVoDraggingBack(mVelocityTracker.xVelocity)
                    }
                }

                else -> {
                }
            }
            mFling = false
            mVelocityTracker.clear()
            super.onUp(e)
        }

        /**
         * mFling makes only the first fling count and tells onUp to skip the drag-back.
         */
        override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            when (mState) {
                State.EDGE_PANEL_PREPARE_DRAGGING, State.EDGE_PANEL_DRAGGING -> {
                    if (!mFling) {
                        DebugLog.d(TAG, "onFling $velocityX")
                        flingHorizontally(velocityX)
                        mFling = true
                    }
                }

                else -> {
                }
            }
            return super.onFling(e1, e2, velocityX, velocityY)
        }

        /**
         * Direction is fixed by the first scroll of a gesture and kept until onUp. Example: dx 25,
         * dy 10 counts as horizontal; dx 15, dy 2 sets false, so this gesture never opens the
         * panel.
         */
        override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            var xResult = distanceX
            var yResult = distanceY

            // x holds |distanceY| and y holds |distanceX|.
            val x = abs(yResult)
            val y = abs(xResult)
            // Scrolls are ignored while the bar is hidden or a hint animation has disabled
            // sliding.
            if (mFloatBarShowState && mFloatBarSlideable) {
                when (mState) {
                    State.FLOAT_BAR_SHOWING -> {
                        if (isScrollingHorizontally == null) {
                            isScrollingHorizontally = y > x && y > LEAST_DIS
                            if (isScrollingHorizontally == true) {
                                onPreScrollHorizontally()
                            }
                        }

                    }

                    State.EDGE_PANEL_PREPARE_DRAGGING, State.EDGE_PANEL_DRAGGING -> {
                        scrollHorizontally(xResult)
                    }

                    else -> {
                    }
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY)
        }

    }
}
