/*
 * Hosts the user list panel as a custom ViewGroup that stacks a drag bar, a scene thumbnail panel
 * with its divider, a COUIRecyclerView user list, an optional complete button and optional recent,
 * scene-ask and scene-list views, all placed by hand in onMeasure and onLayout. Scrolling the user
 * list feeds handleSceneListScroll, which turns the first item's offset into a scene index and
 * fraction for the thumbnail panel and cross-fades the scene title against that panel through
 * mTitleAnimatorCallback. Layout state lives in isDragBarEnable and mListMarginTop. onMeasure
 * recomputes both, and the onLayout pass that follows reads them. Nearly every path reads
 * mUserPanelView, so the panel must be built through the secondary constructor.
 */
package com.oplus.view.calvovo.userpanel

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Outline
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.animation.PathInterpolator
import android.widget.TextView
import androidx.core.animation.addListener
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.smartsidebar.R
import com.oplus.view.data.SceneLabelData
import com.oplus.view.calvovo.scene.SceneCommonUtil
import com.oplus.view.calvovo.scene.SceneThumbPanel
import com.oplus.view.calvovo.utils.CustomButton
import com.oplus.view.calvovo.utils.SizeUtil
import com.oplus.view.interfaces.IEditStateProvider
import com.oplus.view.utils.performCancelAnim
import com.oplus.view.utils.performPressAnim
import com.oplus.view.utils.ResourceUtil
import handler.MainHandlerHolder
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Lays out its children by absolute coordinates and ignores LayoutParams. It also acts as touch
 * and click listener for the complete button.
 */
@SuppressLint("ClickableViewAccessibility")
class UserListPanel(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs),
        View.OnTouchListener, View.OnClickListener {
    companion object {
        const val TAG = "UserListPanel"

        /**
         * Shared by the title cross-fade animations.
         */
        private val PATH_INTERPOLATOR = PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f)

        /**
         * Serves both as the title animation length and as the delay before re-checking the scene
         * list after scrolling goes idle.
         */
        private const val ANIMATOR_DURATION = 180L

        /**
         * While a title animation is running, a disappear request cancels it only once the first
         * scene item is at least this fraction scrolled, or any later item is reached.
         */
        private const val TITLE_DISAPPEAR_THRESHOLD = 0.5f

        /**
         * Inset in pixels applied to the left, top and right of the drag bar's rounded outline.
         */
        const val BIAS_ADDITION = 5

        /**
         * Read once when the class is first used, so later dimension changes are not picked up.
         */
        private val DRAG_BAR_HEIGHT = ResourceUtil
                .getDimension(R.dimen.drag_view_height)
    }

    /**
     * Called from the drag bar's long-press listener, and only when the panel is idle and in
     * compat portrait.
     */
    var mDragBarLongClickCallback: (() -> Unit)? = null

    lateinit var mUserList: COUIRecyclerView

    lateinit var mDragBar: View

    lateinit var mScenePanel: SceneThumbPanel

    /**
     * Created in init and hidden until setScenePanelVisibility shows it together with mScenePanel.
     */
    var mScenePanelDivider: View

    private val mTitleAnimator: ValueAnimator = ValueAnimator()

    /**
     * Last scroll direction seen in onScrolled; mCheckRunnable replays it once scrolling settles.
     */
    private var mDirection: ScrollDirection = ScrollDirection.NONE

    /**
     * Passed to mScenePanel.onSceneListScrolled. It starts a title fade when the title has not
     * reached the target alpha yet. When no animation is running and the title is already at its
     * target, it snaps the scene panel to the opposite alpha, so title and panel never stay both
     * shown or both hidden.
     */
    private var mTitleAnimatorCallback: (disappear: Boolean, index: Int, percent: Float) -> Unit =
            { disappear: Boolean, index: Int, percent: Float ->
                val sceneTitleHolder = mUserPanelView.findViewHolder(ViewType.SCENE_PANEL)
                val sceneTitle: TextView? = sceneTitleHolder?.mSceneTitle
                DebugLog.d(TAG, "titleAnimator: disappear $disappear titleView.alpha ${sceneTitle?.alpha}" +
                        " scenePanel.alpha ${mScenePanel.alpha} isTitleAnimating $isTitleAnimating")
                if (disappear) {
                    // A missing title holder (null title) skips the animation entirely.
                    if (sceneTitle != null && sceneTitle.alpha != 0.0f) {
                        animateSceneTitle(true, index, percent)
                    }
                    // The !isTitleAnimating check avoids overwriting the panel alpha that a
                    // running animation is driving.
                    if (!isTitleAnimating && sceneTitle?.alpha == 0.0f && mScenePanel.alpha != 1.0f) {
                        mScenePanel.alpha = 1.0f
                    }
                } else {
                    if (sceneTitle != null && sceneTitle.alpha != 1.0f) {
                        animateSceneTitle(false, index, percent)
                    }
                    if (!isTitleAnimating && sceneTitle?.alpha == 1.0f && mScenePanel.alpha != 0.0f) {
                        mScenePanel.alpha = 0.0f
                    }
                }
            }

    // user list height while expanding or collapsing
    var mListHeight: Int = 0

    /**
     * Top offset of the user list in onLayout. It is 0 in hover mode or compat landscape,
     * otherwise the SizeUtil value; the recent and scene views are stacked upward from it.
     */
    var mListMarginTop: Int = 0

    var mCompleteButton: CustomButton? = null

    private var mSceneAskView: View? = null

    private var mSceneListView: View? = null

    private var mRecentView: View? = null

    private var mProvider: IEditStateProvider? = null

    /**
     * Selects on-screen or off-screen placement of the drag bar in onLayout; it is separate from
     * mDragBar.isEnabled.
     */
    private var isDragBarEnable = true

    /**
     * Guards animateSceneTitle so only one title animation starts at a time; the animator's end
     * and cancel listeners clear it.
     */
    private var isTitleAnimating = false

    /**
     * Assigned only by the secondary constructor. Measuring, laying out or firing any listener
     * before that throws UninitializedPropertyAccessException.
     */
    private lateinit var mUserPanelView: UserPanelView

    /**
     * Child order here sets drawing order: list, drag bar, scene panel, divider. Views added later
     * via onAdd* at index 0 sit beneath all of them. None of these steps reads mUserPanelView,
     * which is assigned only after init.
     */
    init {
        initUserList()
        addView(mUserList)
        initDragBarView()
        addView(mDragBar)
        initScenePanel()
        addView(mScenePanel)
        // Inflated with this as parent but not attached, so addView below does the attaching.
        mScenePanelDivider = LayoutInflater.from(App.sContext).inflate(R.layout.layout_divider, this, false)
        addView(mScenePanelDivider)
        mScenePanelDivider.visibility = GONE
        DebugLog.d(TAG, "uiMode " + App.sContext.resources.configuration.uiMode)
        background = App.sContext.getDrawable(R.drawable.user_panel_bg)
        forceDarkAllowed = false
        setOutlineClip()
        mListMarginTop = SizeUtil.getUserListMarginTop()
    }

    /**
     * Required entry point, because the primary constructor alone leaves mUserPanelView unset.
     */
    constructor(context: Context, userPanelView: UserPanelView) : this(context, null) {
        mUserPanelView = userPanelView
    }

    /**
     * Posted from onScrollStateChanged when scrolling goes idle, so the scene panel is resynced
     * once the list settles.
     */
    private val mCheckRunnable = Runnable {
        DebugLog.d(TAG, "handleSceneListScroll mCheckRunnable mDirection $mDirection")
        handleSceneListScroll(mDirection)
    }

    /**
     * Cross-fades the scene title against mScenePanel, with panel alpha always 1 minus title
     * alpha, and scales the title between 1.0 and 0.8. For example, disappearing from title alpha
     * 1 and scale 1 animates to alpha 0 and scale 0.8 while the panel goes from 0 to 1. A repeated
     * request during an animation is ignored unless it is a disappear past
     * TITLE_DISAPPEAR_THRESHOLD, which cancels the animation.
     */
    private fun animateSceneTitle(disappear: Boolean, index: Int, percent: Float) {
        DebugLog.d(TAG, "animateSceneTitle..." + isTitleAnimating)
        val sceneTitleHolder = mUserPanelView.findViewHolder(ViewType.SCENE_PANEL)
        val sceneTitle: TextView? = sceneTitleHolder?.mSceneTitle
        if (!isTitleAnimating) {
            isTitleAnimating = true
            // Starting from the title's current alpha lets a reversed fade continue from wherever
            // a previous one stopped. The end is the complement, for example 0.3 goes to 0.7.
            val startAlpha: Float = sceneTitle?.alpha ?: if (disappear) 1.0f else 0.0f
            val endAlpha: Float = 1 - startAlpha
            val startScale: Float = sceneTitle?.scaleX ?: if (disappear) 1.0f else 0.8f
            val endScale: Float = if (disappear) 0.8f else 1.0f
            val scaleOffset: Float = endScale - startScale
            // Old update listeners are dropped so a previous run's closure does not also write
            // alpha on this run.
            mTitleAnimator.removeAllUpdateListeners()
            mTitleAnimator.cancel()
            mTitleAnimator.setFloatValues(startAlpha, endAlpha)
            mTitleAnimator.addUpdateListener { animator ->
                val fraction: Float = animator.animatedFraction
                val value: Float = animator.animatedValue as Float
                sceneTitle?.alpha = value
                mScenePanel.alpha = 1 - value
                sceneTitle?.scaleX = startScale + fraction * scaleOffset
                sceneTitle?.scaleY = startScale + fraction * scaleOffset
            }
            // End and cancel both snap to the final values and clear isTitleAnimating, so a
            // cancelled fade still leaves title and panel consistent.
            mTitleAnimator.addListener(onEnd = {
                isTitleAnimating = false
                sceneTitle?.alpha = endAlpha
                sceneTitle?.scaleX = endScale
                sceneTitle?.scaleY = endScale
                mScenePanel.alpha = 1 - endAlpha
            }, onCancel = {
                isTitleAnimating = false
                sceneTitle?.alpha = endAlpha
                sceneTitle?.scaleX = endScale
                sceneTitle?.scaleY = endScale
                mScenePanel.alpha = 1 - endAlpha
            })
            mTitleAnimator.duration = ANIMATOR_DURATION
            mTitleAnimator.interpolator = PATH_INTERPOLATOR
            mTitleAnimator.start()
        } else {
            // Cancelling fires the onCancel listener first, which snaps to the end values and
            // clears isTitleAnimating. Only then are the listeners removed, so the next callback
            // can start a new fade.
            if (disappear &&
                    ((index > 0) || (index == 0 && percent >= TITLE_DISAPPEAR_THRESHOLD))) {
                mTitleAnimator.cancel()
                mTitleAnimator.removeAllListeners()
            }
        }
    }

    /**
     * Shows the floating divider under mScenePanel when the in-list title divider is at screen y
     * 0, or lies above the panel's bottom edge. For example, panel at y 100 with height 80 has
     * bottom 180, and a title divider at y 150 turns the divider on. Returns without changes when
     * the title holder or its divider is absent.
     */
    private fun detectAndShowDivider() {
        val sceneTitleHolder = mUserPanelView.findViewHolder(ViewType.SCENE_PANEL)
        val titleDivider = sceneTitleHolder?.mSceneDivider
        if (titleDivider == null) {
            return
        }
        val titleDividerLocation = IntArray(2) {
            Int.MIN_VALUE
        }
        titleDivider.getLocationOnScreen(titleDividerLocation)
        // A screen y of exactly 0 shows the divider fully without comparing against the panel.
        if (titleDividerLocation[1] == 0) {
            mScenePanelDivider.alpha = 1.0f
        } else {
            val panelLocation = IntArray(2) {
                Int.MIN_VALUE
            }
            mScenePanel.getLocationOnScreen(panelLocation)
            // A panel y of 0 always hides the divider in this branch.
            if (panelLocation[1] != 0 && panelLocation[1] + mScenePanel.measuredHeight
                            > titleDividerLocation[1]) {
                mScenePanelDivider.alpha = 1.0f
            } else {
                mScenePanelDivider.alpha = 0.0f
            }
        }
    }

    /**
     * Returns exact width and height specs for the complete button, taken from the edit button
     * dimensions.
     */
    private fun getButtonMeasureSpec(): Pair<Int, Int> {
        val buttonWidth: Int = ResourceUtil
                .getDimension(R.dimen.edit_button_width)
        val buttonHeight: Int = ResourceUtil
                .getDimension(R.dimen.edit_button_height)
        val buttonWidthSpec: Int = MeasureSpec
                .makeMeasureSpec(buttonWidth, MeasureSpec.EXACTLY)
        val buttonHeightSpec: Int = MeasureSpec
                .makeMeasureSpec(buttonHeight, MeasureSpec.EXACTLY)
        return Pair(buttonWidthSpec, buttonHeightSpec)
    }

    /**
     * Creates the drag bar and wires its click and long-press listeners. It also clips the bar to
     * an outline with rounded top corners.
     */
    private fun initDragBarView() {
        mDragBar = LayoutInflater.from(App.sContext).inflate(R.layout.layout_bar, this, false)
        mDragBar?.setOnClickListener {
            DebugLog.d(TAG, "mDragBar setOnClickListener")
        }
        // Returning false while animating or outside compat portrait leaves the long press
        // unconsumed.
        mDragBar?.setOnLongClickListener {
            if (mUserPanelView.isAnimating()) {
                return@setOnLongClickListener false
            }
            if (!ResourceUtil.isCompatPortrait()) {
                return@setOnLongClickListener false
            }
            DebugLog.d(TAG, "mDragBar setOnLongClickListener")
            mDragBarLongClickCallback?.invoke()
            true
        }
        // The rounded rect extends 2 * radius below the view, so its bottom corners fall outside
        // the bounds and only the top corners show rounded. For a 300x40 bar with radius 12 the
        // rect is (5, 5, 295, 64).
        mDragBar.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View?, outline: Outline?) {
                val radius: Float = resources.getDimension(R.dimen.user_panel_clip_radius)
                val viewWidth: Int
                val viewHeight: Int
                if (view == null) {
                    return
                }
                viewWidth = view.measuredWidth - BIAS_ADDITION
                viewHeight = (view.measuredHeight + 2 * radius).toInt()
                outline?.setRoundRect(
                        BIAS_ADDITION,
                        BIAS_ADDITION,
                        viewWidth,
                        viewHeight,
                        radius
                )
            }
        }
        mDragBar.clipToOutline = true
        mDragBar?.forceDarkAllowed = false
        // Initial value only; onMeasure, resetDragBarState and setDragBarVisibility overwrite it
        // later.
        isDragBarEnable = ResourceUtil.isCompatPortrait()
    }

    /**
     * Tapping the scene panel, while the panel is not animating, stops the list, calls
     * mOverScrollMethod on the list with zero arguments and false, and then smooth-scrolls to
     * position 0. Any exception from these calls is logged and swallowed.
     */
    private fun initScenePanel() {
        mScenePanel = SceneThumbPanel(App.sContext)
        mScenePanel.setOnClickListener {
            if (mUserPanelView.isAnimating()) {
                return@setOnClickListener
            }
            try {
                mUserList.stopScroll()
                mUserPanelView.mOverScrollMethod.invoke(
                        mUserList,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        false
                )
                mUserList.smoothScrollToPosition(0)
            } catch (e: Exception) {
                DebugLog.e(TAG, "initScenePanel " + e.localizedMessage)
            }
        }
        mScenePanel.forceDarkAllowed = false
        mScenePanel.visibility = GONE
    }

    /**
     * Installs a touch filter and a scroll listener on the user list. Together they keep the scene
     * panel in step with the list's scroll position.
     */
    private fun initUserList() {
        mUserList = LayoutInflater.from(App.sContext)
                .inflate(R.layout.layout_user_list, this, false) as COUIRecyclerView
        // Returning true consumes every touch while the panel animates or the scene is collapsed
        // to the top, which blocks list scrolling then.
        mUserList.setOnTouchListener { _, _ ->
            if (mUserPanelView.isAnimating() || mUserPanelView.isSceneCollapsedTop()) {
                DebugLog.d(TAG, "consume event, ${mUserPanelView.isSceneCollapsedTop()} " +
                        "${mUserPanelView.isCollapseAnimating()} ${mUserPanelView.isExpandAnimating()} " +
                        "${mUserPanelView.isSceneListExpanding()} " +
                        "${mUserPanelView.mSceneLoadingState}")
                true
            } else {
                false
            }
        }
        // Both callbacks bail out under the same guard: no title available, list not scrollable,
        // edit state, expand or collapse animation, or scene loading.
        mUserList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                val inEdit: Boolean = mUserPanelView.getStateProvider()?.isInEditState() ?: false
                val titleAvailable: Boolean = SceneCommonUtil.sceneTitleAvailable(false)
                val expanding: Boolean = mUserPanelView.isExpandAnimating()
                val collapse: Boolean = mUserPanelView.isCollapseAnimating()
                val loading: Boolean = mUserPanelView.isSceneLoading()
                val scrollable = mUserPanelView.checkScrollable()
                DebugLog.d(TAG, "onScrollStateChanged newState $newState inEdit $inEdit " +
                        "expanding $expanding collapse $collapse loading $loading " +
                        "titleAvailable $titleAvailable scrollable $scrollable")
                if (!titleAvailable || !scrollable || inEdit || expanding || collapse || loading) {
                    return
                }
                when (newState) {
                    // Debounce: each idle transition replaces any pending check, so
                    // handleSceneListScroll runs once, ANIMATOR_DURATION ms after the last idle.
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        removeCallbacks(mCheckRunnable)
                        postDelayed(mCheckRunnable, ANIMATOR_DURATION)
                    }
                    else -> {
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val inEdit: Boolean = mUserPanelView.getStateProvider()?.isInEditState() ?: false
                val titleAvailable: Boolean = SceneCommonUtil.sceneTitleAvailable(false)
                val expanding: Boolean = mUserPanelView.isExpandAnimating()
                val collapse: Boolean = mUserPanelView.isCollapseAnimating()
                val loading: Boolean = mUserPanelView.isSceneLoading()
                val scrollable = mUserPanelView.checkScrollable()
                DebugLog.d(TAG, "onScrolled ... dy $dy inEdit $inEdit " +
                        "expanding $expanding collapse $collapse loading $loading " +
                        "titleAvailable $titleAvailable scrollable $scrollable")
                if (!titleAvailable || !scrollable || inEdit || expanding || collapse || loading) {
                    return
                }
                // A positive dy means the content moved up. A dy of 0 gives NONE but still
                // triggers a resync.
                mDirection = when {
                    dy > 0 -> ScrollDirection.UP
                    dy < 0 -> ScrollDirection.DOWN
                    else -> ScrollDirection.NONE
                }
                handleSceneListScroll(mDirection)
            }
        })
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        DebugLog.d(TAG, "mDragBar dispatchTouchEvent")
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Returns the drag bar's on-screen bounds, or null when it is disabled via onShowDragBar or
     * not VISIBLE. isDragBarEnable is not consulted, so a bar moved off-screen in onLayout still
     * reports a rect.
     */
    fun getDragBarRect(): Rect? {
        if (mDragBar.isEnabled && mDragBar.visibility == VISIBLE) {
            val dragBarLocation = IntArray(2)
            mDragBar.getLocationOnScreen(dragBarLocation)
            DebugLog.d(
                    TAG,
                    "dragBarLocation ${dragBarLocation[0]} ${dragBarLocation[1]}"
            )
            return Rect(dragBarLocation[0], dragBarLocation[1],
                    dragBarLocation[0] + mDragBar.measuredWidth, dragBarLocation[1] + mDragBar.measuredHeight)
        }
        return null
    }

    /**
     * Sum of the last measured heights, which are 0 before the first measure.
     */
    fun getScenePanelHeight(): Int {
        return mScenePanel.measuredHeight + mScenePanelDivider.measuredHeight
    }

    /**
     * Shows or hides the scene panel, then maps the list's scroll offset to a scene index and
     * fraction for mScenePanel. It finishes by updating the divider.
     */
    fun handleSceneListScroll(direction: ScrollDirection) {
        if (!mUserPanelView.isShowScene()) {
            setScenePanelVisibility(GONE)
            return
        }
        setScenePanelVisibility(VISIBLE)
        // Throws ClassCastException if the list's layout manager is not a GridLayoutManager.
        val layoutManager = mUserList.layoutManager as GridLayoutManager
        val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
        val firstVisibleView = layoutManager.findViewByPosition(firstVisiblePosition)
        DebugLog.d(TAG, "handleSceneListScroll firstVisiblePosition $firstVisiblePosition")
        // An empty list gives NO_POSITION (-1), so it takes the else branch like any scroll past
        // item 0.
        if (firstVisiblePosition == 0) {
            val top: Int = firstVisibleView?.top ?: 0
            val sceneTitleHolder = mUserPanelView.findViewHolder(ViewType.SCENE_PANEL)
            val sceneTitleHeight: Int = sceneTitleHolder?.mSceneTitle?.height ?: 0
            val scenePanelHeight: Int = ResourceUtil
                    .getDimension(R.dimen.scene_thumb_panel_height)
            val sceneItemMarginBottom: Int = ResourceUtil
                    .getDimension(R.dimen.scene_item_margin_bottom)
            val sceneItemTotalHeight: Float = sceneItemMarginBottom + resources.getDimension(R.dimen.scene_item_height)
            DebugLog.d(TAG, "handleSceneListScroll sceneTitleHeight $sceneTitleHeight " +
                    "scenePanelHeight $scenePanelHeight top $top")
            if (sceneTitleHolder != null) {
                // Integer numerator divided by a float item pitch. For example, panel 200, title
                // 40, top -100, margin 16 and item 64 give (200 - 40 + 100 + 8) / 80 = 3.35, so
                // index 3 and percent 0.35. The margin / 2 term uses integer division.
                val startIndex = (scenePanelHeight - sceneTitleHeight +
                        (-top + sceneItemMarginBottom / 2)) / sceneItemTotalHeight
                val index = startIndex.toInt()
                val percent = startIndex - index
                DebugLog.d(TAG, "handleSceneListScroll index $index percent $percent")
                mScenePanel.onSceneListScrolled(index, percent, direction, top == 0,
                        mTitleAnimatorCallback)
            }
        } else {
            // Past item 0, the list size with fraction 1.0 reports every scene as scrolled past.
            mScenePanel.onSceneListScrolled(mScenePanel.mSceneList.size, 1.0f, direction,
                    false, mTitleAnimatorCallback)
        }
        // Runs after both branches, including when the title holder was null and
        // onSceneListScrolled was skipped.
        detectAndShowDivider()
    }

    /**
     * A null button is ignored entirely, so the previous provider is also kept. The button is
     * added last, which draws it above every other child.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun onAddCompleteBtn(provider: IEditStateProvider?, button: CustomButton?) {
        if (button == null) {
            return
        }
        mCompleteButton = button
        mCompleteButton?.setOnTouchListener(this)
        mCompleteButton?.setOnClickListener(this)
        mCompleteButton?.setText(R.string.coloros_ep_edit_button_complete)
        mProvider = provider
        addView(mCompleteButton)
    }

    fun onAddRecentView(view: View?) {
        mRecentView = view
        mRecentView?.let {
            // Index 0 places the view beneath all existing children; onLayout positions it
            // directly above the user list.
            addView(it, 0)
        }
    }

    fun onAddSceneAskView(view: View?) {
        mSceneAskView = view
        mSceneAskView?.let {
            addView(it, 0)
        }
    }

    fun onAddSceneListView(view: View?) {
        mSceneListView = view
        mSceneListView?.let {
            addView(it, 0)
        }
    }

    /**
     * Posting defers onComplete until after the current touch dispatch finishes. Clicks during
     * panel animation are dropped.
     */
    override fun onClick(v: View?) {
        if (mUserPanelView.isAnimating()) {
            return
        }
        // mProvider is read when the runnable runs, not when the click happens.
        MainHandlerHolder.mainHandler.post(Runnable {
            mProvider?.onComplete()
        })
    }

    /**
     * Edit state and the collapse animation keep their own drag bar state, so hover changes are
     * ignored during them.
     */
    fun onHoverModeChanged() {
        val inEdit: Boolean = mUserPanelView.getStateProvider()?.isInEditState() ?: false
        val collapse: Boolean = mUserPanelView.isCollapseAnimating()
        DebugLog.d(TAG, "onHoverModeChanged inEdit $inEdit collapsing $collapse")
        if (inEdit || collapse) {
            return
        }
        resetDragBarState()
    }

    /**
     * Places children top to bottom: drag bar, scene panel, divider, then list. The complete
     * button goes under the list, and the recent and scene views are stacked above the list's top
     * edge. All positions come from measured sizes and the isDragBarEnable and mListMarginTop
     * values set in the preceding onMeasure.
     */
    override fun onLayout(
        changed: Boolean,
        l: Int,
        t: Int,
        r: Int,
        b: Int
    ) {
        if (!mUserPanelView.isAnimating()) {
            DebugLog.d(TAG, "onLayout... listMarginTop $mListMarginTop isDragBarEnable $isDragBarEnable")
        }
        if (isDragBarEnable) {
            mDragBar.layout(
                    0, 0, mDragBar.measuredWidth, mDragBar.measuredHeight
            )
        } else {
            // A disabled drag bar is moved entirely above and to the left of the panel instead of
            // being hidden.
            mDragBar.layout(
                    -mDragBar.measuredWidth, -mDragBar.measuredHeight, 0, 0
            )
        }
        val scenePanelMarginStart: Int = ResourceUtil.getDimension(
                R.dimen.scene_thumb_panel_margin_left
        )
        if (ResourceUtil.isCompatPortrait()) {
            val sceneImageMarginTop: Int = ResourceUtil.getDimension(R.dimen.scene_thumb_image_margin_top)
            // In portrait the panel overlaps the drag bar by the image top margin, which onMeasure
            // added to its height. For example, bar 40, margin 8 and panel dimen 100 give top 32
            // and bottom 140, with the divider starting at 140.
            val scenePanelTop: Int = mDragBar.measuredHeight - sceneImageMarginTop
            mScenePanel.layout(
                    scenePanelMarginStart, scenePanelTop, scenePanelMarginStart +
                    mScenePanel.measuredWidth, scenePanelTop + mScenePanel.measuredHeight
            )
            val dividerTop: Int = scenePanelTop + mScenePanel.measuredHeight
            mScenePanelDivider.layout(
                    0, dividerTop, mScenePanelDivider.measuredWidth,
                    dividerTop + mScenePanelDivider.measuredHeight
            )
        } else {
            mScenePanel.layout(
                    scenePanelMarginStart, 0, scenePanelMarginStart +
                    mScenePanel.measuredWidth, mScenePanel.measuredHeight
            )
            val dividerTop: Int = mScenePanel.measuredHeight
            mScenePanelDivider.layout(
                    0, dividerTop, mScenePanelDivider.measuredWidth,
                    dividerTop + mScenePanelDivider.measuredHeight
            )
        }
        // The list starts at mListMarginTop regardless of where the scene panel ends; the panel
        // and divider draw over it.
        mUserList.layout(
                0, mListMarginTop, mUserList.measuredWidth,
                mListMarginTop + mUserList.measuredHeight
        )
        mCompleteButton?.let {
            val bottomPadding: Int
            if (mUserPanelView.isShowAppLabel()) {
                bottomPadding = ResourceUtil
                        .getDimension(R.dimen.edit_button_margin_top_with_label)
            } else {
                bottomPadding = ResourceUtil
                        .getDimension(R.dimen.edit_button_margin_top_without_label)
            }
            val marginStart: Int = ResourceUtil.getDimension(R.dimen.complete_button_margin_horizontal)
            val marginTop: Int = mListMarginTop + mUserList.measuredHeight + bottomPadding
            val marginBottom: Int = ResourceUtil.getDimension(R.dimen.edit_button_margin_bottom)
            // The button stays pinned above the bottom margin unless the list pushes it lower. For
            // example, list top 100 + list 500 + padding 20 = 620 versus 800 - 48 - 24 = 728, so
            // top is 728.
            val top: Int = max(marginTop, measuredHeight - it.measuredHeight - marginBottom)
            it.layout(
                    marginStart,
                    top,
                    marginStart + it.measuredWidth,
                    top + it.measuredHeight
            )
        }
        // The recent view sits directly on top of the list's top edge and may extend above 0 when
        // mListMarginTop is small.
        mRecentView?.let {
            val top: Int = mListMarginTop - it.measuredHeight
            val marginStart: Int = ResourceUtil.getDimension(
                    R.dimen.recycler_parent_padding_left
            )
            it.layout(
                    marginStart, top, marginStart + it.measuredWidth, top + it.measuredHeight
            )
        }
        // The scene list view and the scene ask view both get this same slot above the recent
        // view, so if both are present they overlap.
        mSceneListView?.let {
            val top: Int = mListMarginTop - (mRecentView?.measuredHeight ?: 0) -
                    it.measuredHeight
            val marginStart: Int = ResourceUtil.getDimension(
                    R.dimen.recycler_parent_padding_left
            )
            it.layout(
                    marginStart, top, marginStart + it.measuredWidth, top +
                    it.measuredHeight
            )
        }
        mSceneAskView?.let {
            val top: Int = mListMarginTop - (mRecentView?.measuredHeight ?: 0) -
                    it.measuredHeight
            val marginStart: Int = ResourceUtil.getDimension(
                    R.dimen.recycler_parent_padding_left
            )
            it.layout(
                    marginStart, top, marginStart + it.measuredWidth, top + it.measuredHeight
            )
        }
    }

    /**
     * Takes the parent's sizes as-is, whatever the spec mode. It measures each child with exact
     * specs, then recomputes the drag bar and list-margin state that onLayout reads next.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (!mUserPanelView.isAnimating()) {
            DebugLog.d(TAG, "onMeasure...")
        }
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        val inEdit: Boolean = mUserPanelView.getStateProvider()?.isInEditState() ?: false
        val expanding: Boolean = mUserPanelView.isExpandAnimating()
        val collapse: Boolean = mUserPanelView.isCollapseAnimating()
        val buttonHeight: Int = mUserPanelView.getEditButtonHeight()
        val dragBarHeightSpec: Int = MeasureSpec
                .makeMeasureSpec(DRAG_BAR_HEIGHT, MeasureSpec.EXACTLY)
        // The drag bar takes the full width spec and a fixed exact height.
        mDragBar.measure(widthMeasureSpec, dragBarHeightSpec)
        val scenePanelMarginSide: Int = ResourceUtil.getDimension(R.dimen.scene_thumb_panel_margin_left)
        // Side margins are subtracted on both sides, matching the left offset used in onLayout.
        val sceneWidthSpec: Int = MeasureSpec.makeMeasureSpec(
                width - 2 * scenePanelMarginSide,
                MeasureSpec.EXACTLY
        )
        val sceneImageMarginTop: Int = ResourceUtil.getDimension(R.dimen.scene_thumb_image_margin_top)
        // In compat portrait the panel is taller by the image top margin, which makes up for the
        // overlap with the drag bar in onLayout.
        val sceneHeightSpec: Int = MeasureSpec.makeMeasureSpec(
                ResourceUtil.getDimension(R.dimen.scene_thumb_panel_height) +
                        if (ResourceUtil.isCompatPortrait()) sceneImageMarginTop else 0,
                MeasureSpec.EXACTLY
        )
        mScenePanel.measure(sceneWidthSpec, sceneHeightSpec)
        val marginTop = SizeUtil.getUserListMarginTop()
        // In edit state outside expansion, the list fills the height minus the edit button height.
        // During expansion it uses mListHeight, set by the caller, unless no complete button
        // exists.
        if (inEdit) {
            if (!expanding) {
                val heightSpec: Int = MeasureSpec
                        .makeMeasureSpec(
                                height - buttonHeight,
                                MeasureSpec.EXACTLY
                        )
                mUserList.measure(widthMeasureSpec, heightSpec)
            } else {
                val expandHeight: Int = if (mCompleteButton == null) {
                    DebugLog.d(TAG, "mCompleteButton == null")
                    height - marginTop
                } else {
                    mListHeight
                }
                val heightSpec = MeasureSpec.makeMeasureSpec(expandHeight, MeasureSpec.EXACTLY)
                mUserList.measure(widthMeasureSpec, heightSpec)
            }
        } else {
            // While collapsing, the externally driven mListHeight sets the list height; otherwise
            // the list fills the height below the SizeUtil margin.
            if (collapse) {
                val heightSpec: Int = MeasureSpec
                        .makeMeasureSpec(mListHeight, MeasureSpec.EXACTLY)
                mUserList.measure(widthMeasureSpec, heightSpec)
            } else {
                val heightSpec: Int = MeasureSpec
                        .makeMeasureSpec(height - marginTop, MeasureSpec.EXACTLY)
                mUserList.measure(widthMeasureSpec, heightSpec)
            }
        }
        mCompleteButton?.let {
            val sizeSpec: Pair<Int, Int> = getButtonMeasureSpec()
            it.measure(sizeSpec.first, sizeSpec.second)
        }
        val dividerWidth: Int = App.sContext.resources
                .getDimension(R.dimen.divider_height)
                .roundToInt()
        val dividerHeightSpec: Int = MeasureSpec
                .makeMeasureSpec(dividerWidth, MeasureSpec.EXACTLY)
        mScenePanelDivider.measure(widthMeasureSpec, dividerHeightSpec)
        // These assignments come after the list is measured, so they affect only the following
        // layout, not this pass's list height.
        if (!inEdit && !collapse) {
            if (ResourceUtil.isHoverMode() || ResourceUtil.isCompatLandScape()) {
                mListMarginTop = 0
                isDragBarEnable = false
            } else {
                mListMarginTop = SizeUtil.getUserListMarginTop()
                isDragBarEnable = true
            }
        }
        // A portrait collapse keeps the drag bar on-screen.
        if (collapse && ResourceUtil.isCompatPortrait()) {
            isDragBarEnable = true
        }
        // In edit state the drag bar is on-screen only while expanding in compat portrait.
        if (inEdit) {
            isDragBarEnable = expanding && ResourceUtil.isCompatPortrait()
        }
        // The panel always reports exactly the incoming spec sizes.
        setMeasuredDimension(width, height)
    }

    fun onOrientationChanged() {
        DebugLog.d(TAG, "onOrientationChanged")
        resetDragBarState()
    }

    fun onRemoveCompleteBtn() {
        mCompleteButton?.let {
            removeView(it)
            mCompleteButton = null
        }
    }

    fun onRemoveRecentView() {
        mRecentView?.let {
            removeView(it)
            mRecentView = null
        }
    }

    fun onRemoveSceneAskView() {
        mSceneAskView?.let {
            removeView(it)
            mSceneAskView = null
        }
    }

    fun onRemoveSceneListView() {
        mSceneListView?.let {
            removeView(it)
            mSceneListView = null
        }
    }

    /**
     * Restores title alpha and hides the divider; the title scale set by animateSceneTitle is left
     * unchanged.
     */
    fun onReset() {
        val sceneTitleHolder = mUserPanelView.findViewHolder(ViewType.SCENE_PANEL)
        sceneTitleHolder?.mSceneTitle?.alpha = 1.0f
        mScenePanelDivider.alpha = 0.0f
        mScenePanel.onReset()
    }

    fun onScenePanelAlphaChange(
        from: Float,
        to: Float,
        percent: Float
    ) {
        mScenePanel.onAlphaChange(from, to, percent)
        // The divider only moves down from `from`. For example, from 1 to 0 at 0.25 gives 0.75,
        // and from 0 to 1 at 0.5 gives -0.5, clamped to 0.
        mScenePanelDivider.alpha = (from - abs(to - from) * percent).coerceIn(0.0f, 1.0f)
    }

    /**
     * Sets View.isEnabled, which getDragBarRect checks; onLayout placement follows isDragBarEnable
     * instead.
     */
    fun onShowDragBar(show: Boolean) {
        mDragBar.isEnabled = show
    }

    /**
     * Plays a press animation on down and a release animation on up or cancel. It returns false so
     * the click listener still receives the gesture.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        DebugLog.d(TAG, "mDragBar onTouch action ${event.action}")
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                v.performPressAnim().start()
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                v.performCancelAnim().start()
            }
        }
        return false
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        DebugLog.d(TAG, "mDragBar onTouchEvent")
        return super.onTouchEvent(event)
    }

    /**
     * Applies the same hover and landscape rule as onMeasure, restoring full drag bar alpha when
     * it becomes enabled. It does not request a layout, so positions change on the next layout
     * pass.
     */
    private fun resetDragBarState() {
        DebugLog.d(TAG, "resetDragBarState...portrait ${ResourceUtil.isCompatPortrait()}")
        if (ResourceUtil.isHoverMode() || ResourceUtil.isCompatLandScape()) {
            mListMarginTop = 0
            isDragBarEnable = false
        } else {
            mListMarginTop = SizeUtil.getUserListMarginTop()
            isDragBarEnable = true
            mDragBar.alpha = 1.0f
        }
    }

    fun setDragBarAlpha(alpha: Float) {
        mDragBar.alpha = alpha
    }

    /**
     * Only VISIBLE enables; INVISIBLE and GONE both disable. The next onMeasure outside edit and
     * collapse recomputes the value.
     */
    fun setDragBarVisibility(visible: Int) {
        isDragBarEnable = visible == View.VISIBLE
    }

    /**
     * Clips the whole panel, children included, to a rounded rect of its measured size.
     */
    private fun setOutlineClip() {
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View?, outline: Outline?) {
                val radius: Float = resources.getDimension(R.dimen.user_panel_clip_radius)
                if (view == null) {
                    return
                }
                // Uses measured rather than laid-out size, so the clip follows the last measure.
                outline?.setRoundRect(
                        0,
                        0,
                        view.measuredWidth,
                        view.measuredHeight,
                        radius
                )
            }
        }
        clipToOutline = true
    }

    fun setScenePanelAlpha(alpha: Float) {
        DebugLog.d(TAG, "setScenePanelAlpha $alpha")
        mScenePanel.alpha = alpha
        mScenePanelDivider.alpha = alpha
    }

    fun setScenePanelVisibility(visible: Int) {
        mScenePanel.visibility = visible
        mScenePanelDivider.visibility = visible
    }

    /**
     * Replaces the data list the scene panel reads on its next onSceneListScrolled; nothing is
     * refreshed here.
     */
    fun setSceneThumbData(sceneListData: ArrayList<SceneLabelData>) {
        DebugLog.d(TAG, "setSceneThumbData...")
        mScenePanel.mSceneList = sceneListData
    }
}
