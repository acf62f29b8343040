/*
 * Hosts a floating edge bar in its own overlay window, placing it at the left or right screen edge
 * at a stored vertical percentage and switching it between shown, hidden and delayed-hide states.
 * Every visibility change goes through updateVisibility, which is gated by a global show type set
 * from outside, records the current type, resizes the touch input strip and publishes the type to
 * FloatBarStateManager. Position changes relayout the child bar, move the window and replay a hint
 * animation whose end calls toUpdateBarShow to pick the final state. The inner touch handler turns
 * a mainly horizontal drag into a scroll handed to ScrollStateManager's handler, after
 * checkPreScrollTasks has had a chance to open a privacy activity or report an update precondition
 * instead. The flags mIsUserPanelShowing and mIsAnimForPosChanging are shared by these paths so
 * that a panel or a position animation is not interrupted by a re-show.
 */
package com.oplus.resident.floatbar

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

import com.coloros.common.App
import com.coloros.common.utils.CommonFeatureOption
import com.coloros.common.utils.StatusBarUtils
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.coloros.calvovo.utils.CalvoVoUtils
import com.oplus.calvovo.settings.NetWorkPrivacyPolicyActivity
import com.oplus.view.base.BaseViewGroup
import com.oplus.view.base.TouchHandler
import com.oplus.view.data.FloatBarPropertiesForWindow
import com.oplus.view.inputmethod.OplusInputMethodManager
import com.oplus.view.utils.FloatBarUtil
import com.oplus.view.utils.ResourceUtil
import com.oplus.view.utils.WindowUtil
import com.oplus.view.utils.dontInterceptTouchEvent
import com.oplus.view.utils.interceptTouchEventHighest
import com.oplus.view.utils.updateWindow

import i8.FeatureFlags
import i8.FloatBarStateManager
import i8.ScrollStateManager

import k8.PreferenceStore

import k9.BarShowType
import k9.InputAreaManager
import k9.PreScrollResult
import k9.VersionChecker
import k9.runDelayedTask

import q9.AutoUpdateSettings

/**
 * The view group is EXTRA_WIDTH wider than the bar it holds, and it adds itself to the window
 * manager while it is being constructed.
 */
class FloatBarMainView(context: Context, attrs: AttributeSet?) :
    BaseViewGroup<FloatBarMainView.FloarBarMainViewTouchHandler>(context, attrs) {

    /**
     * Holds the side and the vertical percentage; percentPosY stays -1 only until
     * initUserSettingData replaces it from preferences or hover mode.
     */
    private var mFloatBarPosition = FloatBarPosition()

    /**
     * Assigned in initFloatBarView during init; measuring, layout and the properties getter all
     * read its measured size.
     */
    lateinit var mFloatBar: FloatBarView

    /**
     * Last type that updateVisibility actually applied. Null means none, so the next request of
     * any type passes the same-type check; updateRotationByObserver and releaseAll reset it to
     * null.
     */
    private var mCurrentBarShowType: BarShowType? = null
    /**
     * Set by updateFloatBarGlobalVisibility. While it is HIDE, updateVisibility refuses every
     * other type, and HIDE or HIDE_REMIND make the bar not slideable.
     */
    private var mGlobalBarShowType: BarShowType? = null
    /**
     * True when the stored setting equals 1. A permanent bar resolves to SHOW instead of delayed
     * hide, is added as full screen, and gets an empty input area.
     */
    var mIsFloatBarPermanent: Boolean = false

    /**
     * While true, scene updates and the scroll hand-off do not re-show the bar; the scroll
     * hand-off clears it.
     */
    private var mIsUserPanelShowing = false
    /**
     * Set while a position hint animation runs, so that onUserPanelShowChanged does not re-show
     * the bar in the middle of it.
     */
    private var mIsAnimForPosChanging = false
    /**
     * Pending delayed-hide task; it is removed whenever updateVisibility applies a new type.
     */
    private var mHideBarAnimRunnable: Runnable? = null

    /**
     * On a scene page the delayed-hide type is upgraded to SHOW.
     */
    private var mIsScenePage = false

    /**
     * Delegates with null attributes, so the same init block runs.
     */
    constructor(context: Context) : this(context, null) {

    }

    /**
     * Order matters: settings must be loaded first because the window position and full-screen
     * flag come from them, and the bar must exist before the window is added because onMeasure
     * reads its height.
     */
    init {
        initUserSettingData()
        initFloatBarView(context)
        addFloatBarMainViewIfNeeded()
    }

    /**
     * Side and vertical percentage; isLeftSide resolves the side through ResourceUtil instead of
     * reading isLeft directly.
     */
    inner class FloatBarPosition {
        var isLeft = false
        var percentPosY = -1f
    }

    /**
     * Measures the bar with AT_MOST screen bounds before it is attached, so its measured size is
     * already usable for layout and for window coordinates. The lambda gives the bar a live query
     * of the current side.
     */
    private fun initFloatBarView(context: Context) {
        val (screenWidth, screenHeight) = WindowUtil.getScreenSize()
        mFloatBar = FloatBarView(context)
        val widthSpec = MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.AT_MOST)
        val heightSpec = MeasureSpec.makeMeasureSpec(screenHeight, MeasureSpec.AT_MOST)
        mFloatBar.measure(widthSpec, heightSpec)
        mFloatBar.initInnerTranslation()
        mFloatBar.setGetIsLeftSide {
            isLeftSide()
        }
        addView(mFloatBar)
        DebugLog.d(TAG, "smmc new floatbar addView $mFloatBar")
    }

    /**
     * In hover mode the fixed hover percentage replaces the stored vertical percentage; the side
     * is always read from preferences.
     */
    private fun initUserSettingData() {
        mIsFloatBarPermanent = CalvoVoSettingsValueProxy.getFloatBarPermanentEnable(context) == 1
        mFloatBarPosition.percentPosY =
            if (!ResourceUtil.isHoverMode(true)) PreferenceStore.getFloatBarPercentPosY() else FloatBarUtil.getHoverModeBarPosPercent()
        mFloatBarPosition.isLeft = PreferenceStore.isFloatBarLeft()
        DebugLog.d(
            TAG,
            "initUserSettingData isPermanent:$mIsFloatBarPermanent isLeft:${mFloatBarPosition.isLeft} percentPosY:${mFloatBarPosition.percentPosY}"
        )
    }

    /**
     * Posting defers the touch-priority call until the attach has completed.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        post { interceptTouchEventHighest() }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        post { dontInterceptTouchEvent() }
    }

    /**
     * The given bounds are ignored; only the single bar child is positioned.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        resetFloatBarLayout()
    }

    /**
     * The container is floatBarStateWidth wide. On the left the bar starts at 0, leaving the
     * EXTRA_WIDTH strip on its inner side; on the right it is shifted by EXTRA_WIDTH so its outer
     * edge meets the screen edge.
     */
    private fun resetFloatBarLayout() {
        if (isLeftSide()) {
            mFloatBar.layout(
                0,
                0,
                mFloatBar.measuredWidth,
                mFloatBar.measuredHeight
            )
        } else {
            mFloatBar.layout(
                EXTRA_WIDTH,
                0,
                mFloatBar.measuredWidth + EXTRA_WIDTH,
                mFloatBar.measuredHeight
            )
        }
    }

    /**
     * Width comes from the static FloatBarView.mWidth plus EXTRA_WIDTH and not from the measured
     * child; height is the child's measured height.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val (screenWidth, screenHeight) = WindowUtil.getScreenSize()
        measureChildren(
            MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.AT_MOST),
            MeasureSpec.makeMeasureSpec(screenHeight, MeasureSpec.AT_MOST)
        )
        setMeasuredDimension(floatBarStateWidth, mFloatBar.measuredHeight)
    }

    /**
     * NEW_TASK is required because the activity is started from the application context rather
     * than from an activity.
     */
    private fun startNetworkPermissionActivity() {
        val intent = Intent(App.sContext, NetWorkPrivacyPolicyActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        App.sContext.startActivity(intent)
    }

    /**
     * Window width: if FloatBarView.mWidth is 40, this is 60.
     */
    private val floatBarStateWidth: Int
        get() = FloatBarView.mWidth + EXTRA_WIDTH

    /**
     * Recomputes the window origin: x is 0 on the left, otherwise screenWidth minus
     * floatBarStateWidth (1080 - 60 = 1020). Clearing mCurrentBarShowType afterwards makes the
     * next updateVisibility apply even if it asks for the same type.
     */
    private fun updateRotationByObserver() {
        val isLeft = isLeftSide()
        val y = FloatBarUtil.getBarVerticalPos(mIsFloatBarPermanent, mFloatBarPosition.percentPosY)
        val (screenWidth, screenHeight) = WindowUtil.getScreenSize()
        val x = if (isLeft) 0 else screenWidth - floatBarStateWidth
        var printStr =
            "updateRotationByObserver ${ResourceUtil.getRotation()} $isLeft $x $y $mIsFloatBarPermanent"
        DebugLog.d(TAG, printStr)
        resetInputArea(show = true)
        updateWindow(x, y, false, mIsFloatBarPermanent)
        mCurrentBarShowType = null
    }

    /**
     * Bar color follows the scene only when the feature flag is on. Visibility changes only when
     * requested, when the global type allows sliding and when no user panel is open.
     */
    fun toUpdateBarSceneState(sceneState: Boolean, updateBarVisibility: Boolean = true) {
        if (isAttachedToWindow()) {
            DebugLog.d(
                TAG,
                "toUpdateBarSceneState sceneState:$sceneState mIsUserPanelShowing:$mIsUserPanelShowing mGlobalBarShowType:$mGlobalBarShowType updateBarVisibility:$updateBarVisibility"
            )
            val isColor = if (FeatureFlags.isSceneColorEnabled()) sceneState else false
            mFloatBar?.updateFloatBarColor(isColor)
            mIsScenePage = sceneState
            if (updateBarVisibility && isFloatBarGlobalSlideable() && !mIsUserPanelShowing) {
                DebugLog.d(TAG, "toUpdateBarSceneState ok")
                val showType = if (sceneState || mIsFloatBarPermanent) {
                    BarShowType.SHOW
                } else {
                    BarShowType.HIDE_SLIDABLE_DELAY
                }
                updateVisibility(showType)
            }
        } else {
            DebugLog.d(TAG, "toUpdateBarSceneState failed,case bar status unavailable")
        }
    }

    /**
     * The argument is only logged; the bar is made visible, plays its hint, and on completion
     * posts toUpdateBarShow(true), which chooses SHOW or delayed hide.
     */
    fun toUpdateBarSceneAnimate(show: Boolean) {
        DebugLog.d(TAG, "toUpdateBarSceneAnimate $show")
        if (isAttachedToWindow()) {
            setVisibility(View.VISIBLE)
            mFloatBar?.playHintAnimation(true) {
                post {
                    toUpdateBarShow(true)
                }
            }
        }
    }

    /**
     * Teardown order: forget the current type, stop the hint animation, clear the input strip,
     * then remove the window.
     */
    fun releaseAll() {
        DebugLog.d(TAG, "releaseAll")
        mCurrentBarShowType = null
        mFloatBar?.playHintAnimation(
            false
        )
        resetInputArea(show = false)
        WindowUtil.removeWindow(this)
    }

    /**
     * The global type is stored before applying it, so the gate inside updateVisibility already
     * sees the new value; without force, a repeat of the current type is skipped.
     */
    fun updateFloatBarGlobalVisibility(type: BarShowType) {
        DebugLog.w(TAG, "updateFloatBarGlobalVisibility to $type")
        mGlobalBarShowType = type
        updateVisibility(
            showType = if (type == null) BarShowType.HIDE else type,
            force = false
        )
    }

    /**
     * Skips when the resolved side and the percentage are unchanged, unless forced. Otherwise it
     * stores the position, relayouts the bar, resets its inner translation and moves the window;
     * with showBar it hides the view and replays the hint, and the hint's end callback picks the
     * final state.
     */
    fun updatePositionByDrag(
        isLeft: Boolean = mFloatBarPosition.isLeft,
        percentPosY: Float = mFloatBarPosition.percentPosY,
        showBar: Boolean = true,
        forceUpdate: Boolean = false
    ) {
        if ((isLeftSide() == isLeft) && (mFloatBarPosition.percentPosY == percentPosY) && !forceUpdate) {
            DebugLog.w(
                TAG,
                "updatePosition failed case not change"
            )
            return
        }
        DebugLog.w(
            TAG,
            "updatePosition left $isLeft y $percentPosY showBar $showBar"
        )
        mFloatBarPosition.isLeft = isLeft
        mFloatBarPosition.percentPosY = percentPosY
        resetFloatBarLayout()
        mFloatBar?.initInnerTranslation()
        updateRotationByObserver()
        if (showBar) {
            // Set before the animation starts, so a panel collapse arriving meanwhile does not
            // re-show the bar.
            mIsAnimForPosChanging = true

            // Kept invisible until playHintAnim makes it visible for the animation.
            setVisibility(INVISIBLE)
            playHintAnim(
                beforeAnim = {
                    mIsAnimForPosChanging = true
                },
                afterAnim = {
                    mIsAnimForPosChanging = false
                }
            )
        }
    }

    /**
     * updateNow is true only when animate is requested and the bar is globally slideable;
     * otherwise only the window is moved to the recomputed position.
     */
    fun updateDynamicPosition(animate: Boolean = false) {
        val updateNow = if (animate) isFloatBarGlobalSlideable() else animate
        if (updateNow) {
            resetFloatBarLayout()
            mFloatBar?.initInnerTranslation()
        }
        updateRotationByObserver()
        if (updateNow) {
            mIsAnimForPosChanging = true

            setVisibility(INVISIBLE)
            playHintAnim(
                beforeAnim = {
                    mIsAnimForPosChanging = true
                },
                afterAnim = {
                    mIsAnimForPosChanging = false
                }
            )
        }
    }

    /**
     * Adds the window only when the view is not attached yet, at the same x rule as
     * updateRotationByObserver. It is called from init and again every time updateVisibility
     * applies a type, so a removed window comes back on the next change.
     */
    fun addFloatBarMainViewIfNeeded() {
        if (!isAttachedToWindow()) {
            val x = if (!isLeftSide()) {
                WindowUtil.getScreenWidth() - floatBarStateWidth
            } else {
                0
            }
            val y = FloatBarUtil.getBarVerticalPos(
                mIsFloatBarPermanent,
                mFloatBarPosition.percentPosY
            )
            DebugLog.d(
                TAG,
                "smmc init addWindow : $x $y $mIsFloatBarPermanent ${this@FloatBarMainView}"
            )
            WindowUtil.addView(
                this@FloatBarMainView,
                x,
                y,
                isFullScreen = mIsFloatBarPermanent
            )
        }
    }

    /**
     * Expanding forces HIDE even if it is already current. Collapsing re-shows only when no
     * position animation is running and the global type allows sliding. Either way the animation
     * flag is cleared afterwards.
     */
    fun onUserPanelShowChanged(expand: Boolean) {
        DebugLog.w(
            TAG,
            "onUserPanelShowChanged expand:$expand IsAnim:$mIsAnimForPosChanging"
        )
        mIsUserPanelShowing = expand
        if (expand) {
            updateVisibility(BarShowType.HIDE, true)
        } else if (!mIsAnimForPosChanging) {
            if (isFloatBarGlobalSlideable()) {
                toUpdateBarShow(true)
            }
        }
        mIsAnimForPosChanging = false
    }

    /**
     * Only for a non-permanent, slideable bar with no panel open. force restarts the delayed-hide
     * timer even when that type is already current.
     */
    fun remindHiddenBarWhenBackLauncher() {
        if (isAttachedToWindow() && !mIsFloatBarPermanent && isFloatBarSlideable() && !mIsUserPanelShowing) {
            updateVisibility(
                if (mIsScenePage) BarShowType.SHOW else BarShowType.HIDE_SLIDABLE_DELAY,
                true
            )
        }
    }

    /**
     * First the global gate, then visibility is restored for visible types before the same-type
     * check, then the type is applied and published. realHide is read only by HIDE.
     */
    fun updateVisibility(showType: BarShowType, force: Boolean = false, realHide: Boolean = true) {
        DebugLog.w(
            TAG,
            "updateVisibility now:$showType  old:$mCurrentBarShowType GlobalBarShowType:$mGlobalBarShowType oldVisibility:${getVisibility()}"
        )
        // Example: global HIDE and a SHOW request make the view invisible and return without
        // changing mCurrentBarShowType.
        if (mGlobalBarShowType == BarShowType.HIDE && showType != BarShowType.HIDE) {
            DebugLog.w(
                TAG,
                "updateVisibility failed, because of GlobalBarShowType is hide"
            )
            if (getVisibility() == View.VISIBLE) {
                setVisibility(View.INVISIBLE)
            }
            return
        }
        if ((showType == BarShowType.SHOW || showType == BarShowType.HIDE_SLIDABLE_DELAY) && getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE)
        }
        // Removing the pending runnable first stops an older delayed hide from hiding the newly
        // applied state.
        if (force || mCurrentBarShowType != showType) {
            removeCallbacks(mHideBarAnimRunnable)
            addFloatBarMainViewIfNeeded()
            mCurrentBarShowType = showType
            DebugLog.d(TAG, "updateVisibility successful! $showType")
            when (showType) {
                BarShowType.SHOW -> {
                    resetInputArea(show = true)
                    setVisibility(View.VISIBLE)
                    mFloatBar?.appear()
                }
                // HIDE clears the input strip; with realHide false the view's own visibility is
                // left as it is while the bar disappears, which is what the scroll hand-off uses.
                BarShowType.HIDE -> {
                    resetInputArea(show = false)
                    mFloatBar?.disappear()
                    if (realHide) {
                        setVisibility(GONE)
                    }
                }
                // These hidden types keep the edge input strip set while the view is gone.
                BarShowType.HIDE_REMIND, BarShowType.HIDE_SLIDABLE -> {
                    resetInputArea(show = true)
                    mFloatBar?.disappear()
                    setVisibility(GONE)
                }
                // On a scene page this redirects to SHOW; the recursive call publishes SHOW, and
                // the return skips publishing here.
                BarShowType.HIDE_SLIDABLE_DELAY -> {
                    if (mIsScenePage) {
                        updateVisibility(BarShowType.SHOW)
                        return
                    }
                    resetInputArea(show = true)
                    setVisibility(View.VISIBLE)
                    mFloatBar?.appear()
                    // The runnable checks the current type again when it fires after
                    // HIDE_BAR_DELAY, so any type change in the meantime turns it into a no-op.
                    mHideBarAnimRunnable = Runnable {
                        if (mCurrentBarShowType != BarShowType.HIDE_SLIDABLE_DELAY) return@Runnable
                        DebugLog.d(
                            TAG,
                            "start disappear case HIDE_SLIDABLE_DELAY"
                        )
                        mFloatBar?.disappear()
                        setVisibility(GONE)
                    }
                    postDelayed(mHideBarAnimRunnable, HIDE_BAR_DELAY)
                }
                else -> {

                }
            }
            // Publishes the type for every applied branch; the scene redirect publishes through
            // its recursive call instead.
            FloatBarStateManager.setBarShowType(mCurrentBarShowType!!)
        } else {
            DebugLog.w(
                TAG,
                "updateVisibility return case same type"
            )
        }
    }

    /**
     * HIDE and HIDE_REMIND skip the animation and are applied directly, without running beforeAnim
     * or afterAnim. Any other target runs beforeAnim, shows the view, plays the hint, then runs
     * afterAnim and toUpdateBarShow; a null target leaves the choice to toUpdateBarShow.
     */
    fun playHintAnim(
        showTypeAfterAnim: BarShowType? = null,
        beforeAnim: (() -> Unit)? = null,
        afterAnim: (() -> Unit)? = null
    ) {
        when (showTypeAfterAnim) {
            BarShowType.HIDE, BarShowType.HIDE_REMIND -> {
                DebugLog.d(
                    TAG,
                    "playHintAnim ignore,case targetShowType is InVisible"
                )
                updateVisibility(showTypeAfterAnim, force = false)
            }
            else -> {
                beforeAnim?.invoke()
                setVisibility(View.VISIBLE)
                mFloatBar?.playHintAnimation(
                    true
                ) {
                    DebugLog.d(
                        TAG,
                        "playHintAnim endType=$showTypeAfterAnim"
                    )
                    afterAnim?.invoke()
                    toUpdateBarShow(true, showTypeAfterAnim)
                }
            }
        }
    }

    /**
     * Example: without a target, off a scene page and not permanent, show=true resolves to
     * HIDE_SLIDABLE_DELAY; on a scene page or when permanent it resolves to SHOW.
     */
    fun toUpdateBarShow(show: Boolean, targetShowType: BarShowType? = null) {
        if (show) {
            updateVisibility(targetShowType ?: if (mIsScenePage || mIsFloatBarPermanent) BarShowType.SHOW else BarShowType.HIDE_SLIDABLE_DELAY)
        } else {
            updateVisibility(BarShowType.HIDE, force = false)
        }
    }

    /**
     * Sets a 72 px wide strip at the bar's edge. Normally it starts under the status bar and
     * covers 30 percent of the screen height: on a 1080x2400 screen, the right side gives x 1008
     * to 1080 and a height of 720. In hover mode the height is halved but never below the bar
     * height, and it starts at the hover percentage. A permanent bar, or show=false, gets an empty
     * rect.
     */
    fun resetInputArea(pLeft: Boolean = isLeftSide(), show: Boolean) {
        val isLeft = pLeft
        if (show && !mIsFloatBarPermanent) {
            val isHover = ResourceUtil.isHoverMode()
            val screenHeight = WindowUtil.getScreenHeight().toFloat()
            var areaHeight = (screenHeight * 0.3f).toInt()
            val areaH = 72
            val areaX0 = if (isLeft) {
                0
            } else WindowUtil.getScreenWidth() - areaH
            val areaY0: Int
            if (!isHover) {
                areaY0 = StatusBarUtils.getStatusBarHeight(App.sContext)
            } else {
                areaHeight =
                    Integer.max(areaHeight / 2, FloatBarUtil.getFloatBarHeight())
                areaY0 = (screenHeight * FloatBarUtil.getHoverModeBarPosPercent()).toInt()
            }
            InputAreaManager.setInputArea(
                areaX0,
                areaY0,
                areaX0 + areaH,
                areaHeight + areaY0
            )
        } else {
            InputAreaManager.setInputArea(0, 0, 0, 0)
        }
    }

    /**
     * Reports the bar as visible for SHOW and HIDE_SLIDABLE_DELAY. The right-side x is screen
     * width minus the measured bar width, not minus floatBarStateWidth.
     */
    val floatBarPropertiesForWindow: FloatBarPropertiesForWindow
        get() {
            val floatBarPropertiesForWindow = FloatBarPropertiesForWindow(
                mCurrentBarShowType == BarShowType.SHOW || mCurrentBarShowType == BarShowType.HIDE_SLIDABLE_DELAY,
                if (isLeftSide()) 0 else WindowUtil.getScreenWidth() - mFloatBar!!.measuredWidth,
                FloatBarUtil.getBarVerticalPos(
                    mIsFloatBarPermanent,
                    mFloatBarPosition.percentPosY
                ),
                WindowUtil.getScreenWidth(),
                WindowUtil.getScreenHeight(),
                mFloatBar!!.measuredWidth,
                mFloatBar!!.measuredHeight,
                mFloatBar!!.measuredWidth
            )
            return floatBarPropertiesForWindow
        }

    /**
     * The side is resolved by ResourceUtil from the stored position rather than taken directly
     * from isLeft.
     */
    fun isLeftSide(): Boolean {
        return ResourceUtil.isLeftSide(mFloatBarPosition)
    }

    fun updateFloatBarAlpha(alpha: Float) {
        mFloatBar?.updateFloatBarAlpha(
            mIsFloatBarPermanent,
            alpha
        )
    }

    /**
     * The window is updated first, then the flag, then a forced visibility: SHOW when permanent,
     * HIDE_SLIDABLE otherwise. Because the flag is set before updateVisibility runs,
     * resetInputArea already sees the new mode and clears the strip for a permanent bar.
     */
    fun updatePermanentStatus(isPermanent: Boolean) {
        DebugLog.w(
            TAG,
            "subscribeFloatBarPermanent $isPermanent"
        )
        if (mFloatBar != null) {
            mFloatBar?.updateFloatBarAlpha(isPermanent)
        }
        if (isPermanent) {
            updateWindow(0, 0, false, true, true)
            mIsFloatBarPermanent = true
            updateVisibility(BarShowType.SHOW, true)
        } else {
            updateWindow(0, 0, false, false, true)
            mIsFloatBarPermanent = false
            updateVisibility(BarShowType.HIDE_SLIDABLE, true)
        }
    }

    /**
     * Looks only at the global type; the current local type does not matter here.
     */
    fun isFloatBarGlobalSlideable(): Boolean {
        return mGlobalBarShowType != BarShowType.HIDE && mGlobalBarShowType != BarShowType.HIDE_REMIND
    }

    /**
     * 是否可用
     */
    fun isFloatBarSlideable(): Boolean {
        // Also requires that the current local type is not HIDE or HIDE_REMIND.
        return mGlobalBarShowType != BarShowType.HIDE && mGlobalBarShowType != BarShowType.HIDE_REMIND && mCurrentBarShowType != BarShowType.HIDE && mCurrentBarShowType != BarShowType.HIDE_REMIND
    }

    /**
     * The soft keyboard is hidden on every call. The checks run only while the bar is in SHOW: an
     * undeclared network status (-1) with scene switch support, when split screen is not
     * minimized, opens the privacy activity and returns PERMISSION. Otherwise, when a version
     * check is needed and auto update is not fully enabled, it marks the check done and returns
     * SAU. Anything else returns NONE.
     */
    fun checkPreScrollTasks(): PreScrollResult {
        OplusInputMethodManager.hideSoftInput(context)
        if (mCurrentBarShowType == BarShowType.SHOW) {
            DebugLog.d(TAG, "onPreScrollHorizontally: ${CommonFeatureOption.sIsVersionExp}")
            if (CommonFeatureOption.sIsSceneSwitchSupport && CalvoVoSettingsValueProxy.getNetWorkingDeclarationStatus(
                    context
                ) == -1 && !CalvoVoUtils.isSplitScreenMinimized()
            ) {
                DebugLog.d(
                    TAG,
                    "onPreScrollHorizontally startNetworkPermissionActivity"
                )
                startNetworkPermissionActivity()
                return PreScrollResult.PERMISSION
            } else if (VersionChecker.isVersionCheckNeeded()) {
                DebugLog.d(
                    TAG,
                    "onPreScrollHorizontally checkVersion"
                )
                // Defaults to true, so if reading the settings throws, the method falls through to
                // NONE.
                var canShowDuQ = true
                try {
                    val isAutoDownloadWithMobile =
                        AutoUpdateSettings.getInstance(App.sContext)
                            .isAutoDownloadWithMobile(
                                App.sContext.getPackageName()
                            )
                    val isAutoDownloadWithWifi =
                        AutoUpdateSettings.getInstance(App.sContext).isAutoDownloadWithWifi(
                            App.sContext.getPackageName()
                        )
                    val isAutoInstall =
                        AutoUpdateSettings.getInstance(App.sContext).isAutoInstall(
                            App.sContext.getPackageName()
                        )
                    // True only when downloading is allowed on at least one network and install is
                    // automatic.
                    canShowDuQ = (isAutoDownloadWithMobile || isAutoDownloadWithWifi) && isAutoInstall
                    var str =
                        "isAutoDownAndInstall isAutoDownloadWithMobile $isAutoDownloadWithMobile"
                    str += " isAutoDownloadWithWifi $isAutoDownloadWithWifi"
                    str += " isAutoInstall $isAutoInstall"
                    DebugLog.d(TAG, str)
                } catch (e: Exception) {
                    DebugLog.e(
                        TAG,
                        "isAutoDownAndInstall ", e
                    )
                }
                if (!canShowDuQ) {
                    VersionChecker.setVersionChecked(true)
                    return PreScrollResult.SAU
                }
            }
        }
        DebugLog.d(
            TAG,
            "onPreScrollHorizontally no preTask"
        )
        return PreScrollResult.NONE
    }

    /**
     * HIDE_BAR_DELAY is in milliseconds for postDelayed; EXTRA_WIDTH is in pixels and is added to
     * the bar width.
     */
    companion object {
        private val TAG = "FloatBarMainView"
        private val LEAST_DIS = 20
        private val HIDE_BAR_DELAY: Long = 3000
        private val EXTRA_WIDTH = 20
    }

    /**
     * isScroll has three states: null while undecided, true once a horizontal scroll has been
     * handed off, and false when the pre-scroll tasks refused. reset returns it to null on up or
     * after a detector exception.
     */
    inner class FloarBarMainViewTouchHandler : TouchHandler {

        private val mDetector: GestureDetector = getNewGestureDetector()

        val mVelocityTracker = getNewObtainVelocityTracker()

        private var mFling = false

        private var isScroll: Boolean? = null

        /**
         * While the tooltip is showing, every event is consumed and the tooltip is closed on up or
         * cancel; neither the detector nor the velocity tracker sees those events.
         */
        override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
            val window = WindowUtil.getToolTips()
            if (window != null && window.isShowing) {
                if (ev.action == MotionEvent.ACTION_CANCEL || ev.action == MotionEvent.ACTION_UP) {
                    WindowUtil.closeTips()
                }
                DebugLog.d(
                    TAG,
                    "dispatchTouchEvent:" + ev.action
                )
                return true
            }
            // Every other event is fed to the tracker, so onUp can compute a release velocity.
            mVelocityTracker.addMovement(ev)
            try {
                mDetector.onTouchEvent(ev)
            } catch (e: Exception) {
                DebugLog.e(
                    TAG,
                    "dispatchTouchEvent: event:" + ev.action + "  exception:" + e.toString()
                )
                reset()
            }
            // A permanent bar changes its alpha on press and on release.
            if (mIsFloatBarPermanent) {
                when {
                    ev.action == MotionEvent.ACTION_DOWN -> {
                        mFloatBar?.changeAlphaAnim(true)
                    }
                    ev.action == MotionEvent.ACTION_CANCEL || ev.action == MotionEvent.ACTION_UP -> {
                        mFloatBar?.changeAlphaAnim(false)
                    }
                    else -> {

                    }
                }
            }
            return super.dispatchTouchEvent(ev)
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            return true
        }

        /**
         * Intercepts only after a scroll is confirmed, which takes later events away from child
         * views.
         */
        override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
            return isScroll == true
        }

        /**
         * The decision is made once, on the first event whose horizontal distance is over 20 px
         * and larger than the vertical one. Example: distanceX 25 and distanceY 10 with isScroll
         * null run the checks; after that, every move, such as distanceX -8, is forwarded only if
         * isScroll is true.
         */
        override fun onScroll(
            p0: MotionEvent,
            p1: MotionEvent,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            val newDistanceY = Math.abs(distanceY)
            val newDistanceX = Math.abs(distanceX)
            if (newDistanceX <= newDistanceY || newDistanceX <= 20.0f || isScroll != null) {
                if (isScroll == true) {
                    runDelayedTask {
                        val handler = ScrollStateManager.currentUiProcessHandler()
                        handler?.dispatchScrollEvent(distanceX)
                    }
                }
            } else if (!isFloatBarSlideable()) {
                if (mGlobalBarShowType == BarShowType.HIDE_REMIND) {
                    if (FloatBarStateManager.toastResId() != 0) {
                        WindowUtil.showToast(FloatBarStateManager.toastResId())
                    }
                }
            } else {
                // Any result other than NONE sets isScroll to false, so the rest of the gesture is
                // ignored until reset.
                val result = checkPreScrollTasks()
                isScroll = PreScrollResult.NONE == result
                DebugLog.d(
                    TAG,
                    "onScroll $result"
                )
                // The hand-off hides the bar with realHide false, closes the panel state and ends
                // any position animation.
                if (isScroll == true && ScrollStateManager.canScrollHorizontally()) {
                    mIsUserPanelShowing = false
                    mFloatBar?.playHintAnimation(false)
                    updateVisibility(BarShowType.HIDE, realHide = false)
                    mIsAnimForPosChanging = false
                }
            }
            return super.onScroll(p0, p1, distanceX, distanceY)
        }

        override fun onFling(
            p0: MotionEvent,
            p1: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            // Only the first fling during a confirmed scroll is taken; mFling then stops onUp from
            // sending its own release velocity.
            if (!mFling && isScroll == true) {
                DebugLog.d(
                    TAG,
                    "onFling $velocityX"
                )
                ScrollStateManager.setFlingVelocity(velocityX)
                mFloatBar?.playHintAnimation(
                    false
                )
                updateVisibility(BarShowType.HIDE, realHide = false)
                mFling = true
                mIsAnimForPosChanging = false
            }
            return super.onFling(p0, p1, velocityX, velocityY)
        }

        /**
         * A scroll that ended without a fling sends a release velocity; reset then runs on every
         * up.
         */
        override fun onUp(event: MotionEvent) {
            DebugLog.d(TAG, "onUp")
            if (isScroll == true && !mFling) {
                // Units of 1000 give the velocity in pixels per second.
                mVelocityTracker.computeCurrentVelocity(1000)
                val xVelocity = mVelocityTracker.xVelocity
                runDelayedTask {
                    val handler = ScrollStateManager.currentUiProcessHandler()
                    handler?.dispatchScrollUpEvent(xVelocity)
                }
            }
            reset()
            super.onUp(event)
        }

        /**
         * Clears the gesture state and the tracker so that the next gesture starts undecided.
         */
        fun reset() {
            isScroll = null
            mFling = false
            mVelocityTracker.clear()
        }

    }
}
