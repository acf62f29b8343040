/*
 * Hosts a FloatBarView in a small window at the left or right screen edge, placed from a stored
 * side and vertical percentage. Every position change relays out the child, resets its inner
 * translation and moves the window through updateRotationByObserver, which also rebuilds the
 * sidebar input region. Visibility calls cancel any pending auto-hide and running animation, then
 * show or hide the bar; a bar that is not permanent hides itself after a delay. The inner touch
 * handler watches drags off the edge: a horizontal drag away from the edge runs the pre-scroll
 * checks and then starts a fling that shows the user panel, and scrolling back toward the edge
 * closes it. Shared state is mFloatBarPosition, mIsBarPermanent and the handler's
 * isScrollingHorizontally.
 */
package com.oplus.smartsidebar.permanent.floatbar

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.VelocityTracker

import com.coloros.common.App
import com.coloros.common.utils.CommonFeatureOption
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoFeatureOption
import com.oplus.smartsidebar.panelview.calvovo.base.BaseViewGroup
import com.oplus.smartsidebar.panelview.calvovo.base.TouchHandler
import com.oplus.smartsidebar.permanent.models.DisplayDataManager
import com.oplus.smartsidebar.permanent.models.ResidentDataManager
import com.oplus.smartsidebar.utils.FloatBarUtil
import com.oplus.smartsidebar.utils.InputUtils
import com.oplus.smartsidebar.utils.ResourceUtil
import com.oplus.smartsidebar.utils.SauUtil
import com.oplus.smartsidebar.utils.SidebarDeclarationUtil
import com.oplus.smartsidebar.utils.StartUITaskType
import com.oplus.smartsidebar.utils.TipsUtil
import com.oplus.smartsidebar.utils.WindowUtil
import com.oplus.smartsidebar.utils.clearGestureExclusion
import com.oplus.smartsidebar.utils.setFullGestureExclusion
import com.oplus.smartsidebar.utils.updateWindow

import sau.KeyFilter

import kotlin.math.abs

/**
 * The generic argument binds BaseViewGroup to the inner touch handler, which is reached below as
 * mTouchHandler.
 */
class FloatBarMainView constructor(context: Context, attrs: AttributeSet?) :
    BaseViewGroup<FloatBarMainView.FloatBarMainViewTouchHandler>(context, attrs) {
    /**
     * Pending auto-hide task, kept so the next visibility update can remove it with
     * removeCallbacks before it fires.
     */
    private var mHideBarDelayRunnable:Runnable? = null
    /**
     * When true, showing the bar schedules no auto-hide, and leaving a scene keeps the bar
     * visible.
     */
    private var mIsBarPermanent = false
    /**
     * While true, toUpdateBarSceneState leaves the bar's visibility alone.
     */
    private var mIsUserPanelShowing = false
    /**
     * percentPosY starts at -1 and is filled by initUserSettingData during init.
     */
    private var mFloatBarPosition = FloatBarPosition()
    /**
     * Reused by getBarRect, so each call overwrites the Rect returned by the previous call.
     */
    private val mBarRect = Rect()

    /**
     * Read through ResourceUtil on every access, so it follows later changes to mFloatBarPosition.
     */
    val isLeftSide get() = ResourceUtil.isPositionLeftAligned(mFloatBarPosition)

    lateinit var mFloatBar: FloatBarView

    constructor(context: Context) : this(context, null)
    /**
     * Loads the position before creating the child, so isLeftSide is valid by the time the child
     * is laid out.
     */
    init {
        initUserSettingData()
        initFloatBarView(context)
    }

    /**
     * Window width is the bar plus its gap; with mWidth 20 and mGap 10 it is 30, so on a 1080 px
     * screen a right-side window sits at x = 1050.
     */
    private val floatBarStateWidth get() = FloatBarView.mWidth + FloatBarView.mGap

    private fun initFloatBarView(context: Context) {
        DebugLog.d(TAG, "initFloatBarView")
        val displaySize = WindowUtil.getDisplaySize()
        mFloatBar = FloatBarView(context)
        mFloatBar.isForceDarkAllowed = false
        isForceDarkAllowed = false
        // Measuring with AT_MOST display bounds gives the child a measured size up front, which
        // onMeasure and resetFloatBarLayout read.
        mFloatBar.measure(MeasureSpec.makeMeasureSpec( displaySize.first, MeasureSpec.AT_MOST),
            MeasureSpec.makeMeasureSpec( displaySize.second, MeasureSpec.AT_MOST))
        mFloatBar.initInnerTranslation()
        // The child asks for the side through this lambda each time, so later side changes need no
        // rebinding.
        mFloatBar.getIsLeftSide = {
            isLeftSide
        }
        addView(mFloatBar)
        DebugLog.d(TAG, "smmc new floatbar addView $mFloatBar")
    }

    private fun isShowUserKnow() = SidebarDeclarationUtil.needsSidebarDeclaration()

    /**
     * On the left the gap sits between the screen edge and the bar. On the right the bar starts at
     * x = 0 and the gap falls at the screen edge.
     */
    private fun resetFloatBarLayout() {
        if (isLeftSide) {
            mFloatBar.layout(
                FloatBarView.mGap,
                0,
                FloatBarView.mGap + mFloatBar.measuredWidth,
                mFloatBar.measuredHeight
            )
        } else {
            mFloatBar.layout(0, 0, mFloatBar.measuredWidth, mFloatBar.measuredHeight)
        }
    }

    /**
     * When updateArea is true and global input is supported, sets a 74 px wide strip with a 1 px
     * margin on every side. For example, right side on a 1080 px screen gives left 1007, right
     * 1081 and rows rawY-1 to rawY+height+1. Every other case zeroes the region.
     */
    private fun resetInputArea(updateArea: Boolean, isLeft: Boolean = isLeftSide){
        if(updateArea && CalvoVoFeatureOption.IS_GLOBAL_INPUT_SUPPORTED){
            val screenWidth = WindowUtil.getDisplaySize().first
            val rawY = FloatBarUtil.getCompatibleFloatBarPosition(mFloatBarPosition.percentPosY)
            val rawHeight = FloatBarUtil.compatibleFloatBarHeight
            val left = if(isLeft) 0 else screenWidth - 72
            InputUtils.setSidebarRegion(
                left - 1, rawY - 1,left + 73,
                rawY + rawHeight + 1
            )
        } else {
            InputUtils.setSidebarRegion(0, 0, 0,0)
        }
    }

    /**
     * Recomputes the window origin from the current side and percentage, refreshes the input
     * region, then moves the window.
     */
    private fun updateRotationByObserver(){
        val postLeft = isLeftSide
        val postY = FloatBarUtil.getCompatibleFloatBarPosition(mFloatBarPosition.percentPosY)
        val screenWidth = WindowUtil.getDisplaySize().first
        val postX = if(postLeft) 0 else screenWidth - floatBarStateWidth
        DebugLog.d(
            TAG,"updateRotationByObserver ${ResourceUtil.getSurfaceRotation()} $postLeft $postX $postY")
        resetInputArea(true)
        // The window updates its own input receive region only when global input is unsupported,
        // which is the case resetInputArea does not handle.
        updateWindow(this@FloatBarMainView, postX, postY, false,
            !CalvoVoFeatureOption.IS_GLOBAL_INPUT_SUPPORTED)
    }

    /**
     * Adds the window only once, so calls made while it is attached do nothing. Nulling
     * isScrollingHorizontally makes the next gesture run the pre-scroll checks again.
     */
    fun addFloatBarMainViewIfNeeded() {
        if(!isAttachedToWindow) {
            val initX = if(isLeftSide) 0
            else WindowUtil.getDisplayWidth() - floatBarStateWidth
            val initY = FloatBarUtil.getCompatibleFloatBarPosition(mFloatBarPosition.percentPosY)
            DebugLog.d(TAG, "smmc init addWindow : $initX $initY $this")
            WindowUtil.addView2(this, initX, initY,
                updateInputReceiveRegion = !CalvoVoFeatureOption.IS_GLOBAL_INPUT_SUPPORTED)
            mTouchHandler?.isScrollingHorizontally = null
        }

    }

    /**
     * Checks run in order. A needed declaration returns PERMISSION even if binding the UI service
     * fails. SAU is returned only when silent update is off and binding succeeds. A KeyFilter
     * exception is logged and falls through to NONE, and only NONE lets the panel open.
     */
    fun checkPreScrollTasks(): StartUITaskType {
        DebugLog.d(TAG, "onPreScrollHorizontally: ${CommonFeatureOption.sIsVersionExp}")
        if (isShowUserKnow()) {
            DebugLog.d(TAG, "onPreScrollHorizontally startNetworkPermissionActivity")
            val resident = ResidentDataManager
            if(resident.bindUiService(StartUITaskType.PERMISSION)) {
                DisplayDataManager.setRotationWindow(false)
                resident.toShowNoticeView()
            }
            return StartUITaskType.PERMISSION
        } else if (SauUtil.checkAndRequestSau()) {
            DebugLog.d(TAG, "onPreScrollHorizontally checkVersion")
            // 判断是否可以静默升级
            try {
                val isMobileAutoDown =
                    KeyFilter.getInstance(App.sContext)
                        .isAutoDownloadWithMobile(App.sContext.packageName)
                val isWifiAutoDown =
                    KeyFilter.getInstance(App.sContext)
                        .isAutoDownloadWithWifi(App.sContext.packageName)
                val isAutoInstall =
                    KeyFilter.getInstance(App.sContext).isAutoInstall(App.sContext.packageName)
                // Silent means any auto-download (mobile or Wi-Fi) plus auto-install; Wi-Fi true
                // with install false is not silent, so the SAU view is shown.
                val silenceDownAndInstall = (isMobileAutoDown || isWifiAutoDown) && isAutoInstall
                DebugLog.d(
                    TAG,
                    "isAutoDownAndInstall isAutoDownloadWithMobile $isMobileAutoDown isAutoDownloadWithWifi $isWifiAutoDown isAutoInstall $isAutoInstall"
                )
                if (!silenceDownAndInstall) {
                    val resident = ResidentDataManager
                    if(resident.bindUiService(StartUITaskType.SAU)) {
                        resident.getUiHandler()?.toShowSauView()
                        return StartUITaskType.SAU
                    }
                }
            } catch (e: Exception) {
                DebugLog.e(TAG, "isAutoDownAndInstall ", e)
            }
        }
        DebugLog.d(TAG, "onPreScrollHorizontally no preTask")
        return StartUITaskType.NONE
    }

    /**
     * Screen coordinates of the visible bar. On the right side with a 1080 px screen, gap 10 and
     * width 20, left is 1050 and right is 1070, matching the window origin plus the child at x =
     * 0.
     */
    fun getBarRect(): Rect {
        val displaySize = WindowUtil.getDisplaySize()
        val left = if (isLeftSide) FloatBarView.mGap
            else displaySize.first - FloatBarView.mGap - FloatBarView.mWidth
        val top = FloatBarUtil.getCompatibleFloatBarPosition(mFloatBarPosition.percentPosY)
        val barHeight = FloatBarUtil.compatibleFloatBarHeight
        // Rect's indexed set takes left, top and right, followed by bottom.
        mBarRect[left, top, FloatBarView.mWidth + left] = barHeight + top
        return mBarRect
    }

    fun initUserSettingData() {
        // Hover mode centres the bar and ignores the saved vertical position.
        mFloatBarPosition.percentPosY = if(ResourceUtil.isHoverMode(true))  {
            FloatBarUtil.centerPositionRatio
        } else {
            FloatBarUtil.getFloatBarPosition()
        }
        mFloatBarPosition.isLeft = FloatBarUtil.getFloatBarIsLeft()

        DebugLog.d(
            TAG,
            "initUserSettingData isLeft:" + mFloatBarPosition.isLeft + " percentPosY:" + mFloatBarPosition.percentPosY
        )
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Posted so the exclusion is applied after this attach pass completes; the matching clear
        // is posted on detach.
        post { setFullGestureExclusion(this)}
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        post { clearGestureExclusion(this)}
    }
    /**
     * Ignores the given bounds and places the child only by side.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        resetFloatBarLayout()
    }

    /**
     * Ignores the incoming specs and does not re-measure the child, so size changes go through
     * updateFloatBarSize and then requestLayout.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            floatBarStateWidth,
            mFloatBar.measuredHeight
        )
    }

    /**
     * Removes the window, clears the input region and nulls the gesture state, so the next add
     * starts with pre-scroll checks.
     */
    fun releaseAll(){
        DebugLog.d(TAG, "releaseAll")
        WindowUtil.removeWindow(this@FloatBarMainView)
        resetInputArea(false)
        mTouchHandler?.isScrollingHorizontally = null
    }
    /**
     * The child is re-laid out only while the global sidebar is enabled; the window move and mode
     * notification always happen.
     */
    fun updateDynamicPosition() {
        val displayManger = DisplayDataManager
        val isEnable = displayManger.isGlobalSideBarEnable
        if (isEnable){
            resetFloatBarLayout()
            mFloatBar.initInnerTranslation()
        }
        updateRotationByObserver()
        displayManger.onModeAndEnableChanged(isEnable, isModeChanged = true)
    }

    fun updateFloatBarAlpha(alpha: Float) {
        mFloatBar.updateFloatBarAlpha(mIsBarPermanent, alpha)
    }

    /**
     * The child resizes first, then layout is requested. The input region is rebuilt, and gesture
     * exclusion is re-posted so it uses the new bounds.
     */
    fun updateFloatBarSize(size: Int) {
        mFloatBar.updateFloatBarSize(size)
        requestLayout()
        resetInputArea(true)
        post { setFullGestureExclusion(this) }
    }

    /**
     * Each call first drops the pending auto-hide and cancels running animations, so the latest
     * call decides the final state.
     */
    fun updateFloatBarVisibility(
       show: Boolean,
       needBreathe: Boolean = false,
       changeVisibleQuickly: Boolean = false
    ) {
        // removeCallbacks reports whether a delayed hide was still pending; the result is only
        // logged.
        val previousTaskIsDeleted = removeCallbacks(mHideBarDelayRunnable)
        DebugLog.d(
            TAG, "updateVisibility successful! show:$show " +
                "isPermanent:$mIsBarPermanent needBreathe:$needBreathe changeVisibleQuickly:$changeVisibleQuickly " +
                "removeDelayTask:$previousTaskIsDeleted"
        )
        mHideBarDelayRunnable = null

        mFloatBar.cancelAnyRunningAnim()
        if(show) {
            // 设置触控区域
            resetInputArea(true)

            if(visibility != VISIBLE)
                visibility = VISIBLE

            // Breathing plays only for a non-quick show; a quick show uses appear(true).
            if(needBreathe && !changeVisibleQuickly)
                mFloatBar.playBreatheAnim()
            else
                mFloatBar.appear(changeVisibleQuickly)

            // 非常驻模式下延时隐藏
            if(!mIsBarPermanent)
                // After HIDE_BAR_DELAY (3000 ms) the bar animates out and ends INVISIBLE, keeping
                // its layout space, whereas the explicit hide below ends GONE.
                mHideBarDelayRunnable = Runnable {
                    mFloatBar.disappear(endCallBack = {
                        DebugLog.d(TAG,"updateVisibility disappear callback for delay task")
                        visibility = INVISIBLE
                    })
                }.also { postDelayed(it, HIDE_BAR_DELAY) }
        } else {
            // 消失动画播放开后 取消触控区域
            if(!changeVisibleQuickly)
                // A quick hide keeps the current input region.
                resetInputArea(false)
            mFloatBar.disappear(changeVisibleQuickly, endCallBack = {
                visibility = GONE
            })
        }
    }

    /**
     * A scene page shows the bar with a breathe; leaving it hides a bar that is not permanent.
     * Visibility changes only when requested, the side bar is enabled globally and the user panel
     * is closed.
     */
    fun toUpdateBarSceneState(sceneState: Boolean, updateBarVisibility: Boolean = true) {
        // Does nothing but log while the window is not attached.
        if (isAttachedToWindow) {
            DebugLog.d(
                TAG,
                "toUpdateBarSceneState sceneState:$sceneState mIsUserPanelShowing:$mIsUserPanelShowing updateBarVisibility:$updateBarVisibility"
            )
            if (updateBarVisibility && DisplayDataManager.isGlobalSideBarEnable && !mIsUserPanelShowing) {
                // Show is sceneState OR permanent, with a breathe only on entering a scene. For
                // example, scene false and permanent true shows the bar without a breathe.
                updateFloatBarVisibility(sceneState || mIsBarPermanent, needBreathe = sceneState)
            }
        } else {
            DebugLog.d(TAG, "toUpdateBarSceneState failed,case bar status unavailable")
        }
    }

    /**
     * Changes only the vertical percentage and keeps the side.
     */
    fun updateFloatBarYPosition(y: Float) {
        mFloatBarPosition.percentPosY = y
        resetFloatBarLayout()
        updateRotationByObserver()
    }

    fun updatePermanentMode(isPermanent: Boolean) {
        mIsBarPermanent = isPermanent
    }

    /**
     * Defaults keep the current values, so calling with only force = true re-applies the current
     * position.
     */
    fun updatePositionByDrag(left: Boolean = mFloatBarPosition.isLeft, y: Float = mFloatBarPosition.percentPosY, showBar: Boolean = true, force:Boolean = false) {
        // Compares against isLeftSide, the value derived through ResourceUtil, not the raw isLeft
        // field.
        if(isLeftSide != left || mFloatBarPosition.percentPosY != y || force) {
            DebugLog.w(TAG, "updatePosition left $left y $y showBar $showBar")
            mFloatBarPosition.isLeft = left
            mFloatBarPosition.percentPosY = y
            resetFloatBarLayout()
            mFloatBar.initInnerTranslation()
            updateRotationByObserver()
            DisplayDataManager.onModeAndEnableChanged(showBar, isModeChanged = true)
        } else DebugLog.w(TAG, "updatePosition failed case not change")
    }

    /**
     * Holds per-gesture state that onDown fills and reset clears.
     */
    inner class FloatBarMainViewTouchHandler : TouchHandler {
        private var startTime: Long = 0
        private var startX = 0f
        private var startY = 0f
        private var hasPerformSlide = false
        private var isLeft = false
        /**
         * null means no panel gesture since the window was added or released, which makes the
         * pre-checks run. true means a panel gesture is active and touches are intercepted. reset
         * turns true into false.
         */
        var isScrollingHorizontally :Boolean? = null
        /**
         * Set once the show fling starts in a gesture, blocking a second show; cleared by a close
         * or by reset.
         */
        private var mFling = false
        private val mDetector: GestureDetector = GestureDetector(context, this)
        private val mVelocityTracker: VelocityTracker = VelocityTracker.obtain()

        /**
         * While a tooltip is showing, every event is consumed and up or cancel dismisses it.
         * Otherwise events feed the tracker and detector, and a detector exception resets the
         * gesture state.
         */
        override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
            TipsUtil.getCurrentTooltip()?.let {
                if(it.isShowing) {
                    if (ev.action == MotionEvent.ACTION_CANCEL || ev.action == MotionEvent.ACTION_UP) {
                        TipsUtil.dismissTooltip()
                    }
                    DebugLog.d(TAG, "dispatchTouchEvent:${ev.action}")
                    return true
                }
            }
            mVelocityTracker.addMovement(ev)
            try {
                mDetector.onTouchEvent(ev)
            } catch (e: Exception) {
                DebugLog.e(TAG, "dispatchTouchEvent: event:${ev.action}  exception:$e")
                reset()
            }
            return super.dispatchTouchEvent(ev)
        }
        /**
         * Intercepts only while a panel gesture is active.
         */
        override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
            return isScrollingHorizontally == true
        }
        /**
         * Consumes every event so the later moves of the gesture keep arriving.
         */
        override fun onTouchEvent(event: MotionEvent): Boolean {
            return true
        }

        private fun showOrCloseUserPanelIfNeeded(isShow: Boolean) {
            val manager = DisplayDataManager
            if (!manager.isGlobalSideBarEnable) {
                DebugLog.d(TAG, "showOrCloseUserPanelIfNeeded return case global slide out disable")
                return
            }
            // Only the first panel gesture after an add checks for an existing panel window and
            // runs the pre-scroll tasks.
            if (isScrollingHorizontally == null) {
                if (!InputUtils.getSidebarPanelWindowName().isNullOrBlank()) {
                    DebugLog.d(TAG, "showOrCloseUserPanelIfNeeded return case already show")
                    return
                }
            }
            if (isShow && !mFling) {
                val checkTaskTyep = if (isScrollingHorizontally == null) {
                    checkPreScrollTasks()
                } else StartUITaskType.NONE
                if(checkTaskTyep == StartUITaskType.NONE) {
                    isScrollingHorizontally = true
                    mIsUserPanelShowing = false
                    mFling = true
                    // A unit of 1000 gives velocity in pixels per second, which is passed to the
                    // fling.
                    mVelocityTracker.computeCurrentVelocity(VELOCITY_UNIT_MILLIS)
                    DebugLog.d(TAG, "show panel, ${mVelocityTracker.xVelocity}")
                    ResidentDataManager.startFlingEvent(mVelocityTracker.xVelocity, toShow = true)
                    manager.onModeAndEnableChanged(
                        false,
                        animate = true
                    )
                }
            } else if (!isShow && mFling) {
                // Closing needs an earlier show fling in the same gesture and always flings with
                // zero velocity.
                mIsUserPanelShowing = false
                mFling = false
                DebugLog.d(TAG, "close panel, ${mVelocityTracker.xVelocity}")
                ResidentDataManager.startFlingEvent(0f, toShow = false)
            }
        }

        /**
         * Captures the side at touch-down so the whole gesture uses that side even if it changes
         * mid-gesture.
         */
        public override fun onDown(e: MotionEvent): Boolean {
            DebugLog.d(TAG, "onDown")
            startX = e.x
            startY = e.y
            startTime = e.eventTime
            isLeft = this@FloatBarMainView.isLeftSide
            return super.onDown(e)
        }

        /**
         * After one slide has fired in a gesture, further moves are ignored until reset.
         */
        override fun onMove(e: MotionEvent) {
            super.onMove(e)
            if(hasPerformSlide) return

            val absMoveX = abs(e.x - startX)
            val absMoveY = abs(e.y - startY)
            // True when the finger moves away from the bar's edge into the screen: positive dx on
            // the left side, negative on the right.
            val isRightToLeft = if(isLeft) e.x - startX > 0
                else e.x - startX < 0
            // With ANGLE_RATE 2, dx 80 and dy 150 count as horizontal (80 > 75), and beyond 70 px
            // this opens the panel.
            val isXSlide = absMoveX > absMoveY/ANGLE_RATE
            if(isScrollingHorizontally != true && !mFling && absMoveX > 70 && isRightToLeft && isXSlide) {
                DebugLog.d(TAG, "onMove to show panel,$isScrollingHorizontally")
                hasPerformSlide = true
                showOrCloseUserPanelIfNeeded(true)
            } else if (isScrollingHorizontally != true) {
                DebugLog.d(TAG, "onMove not meet slide condition! $isScrollingHorizontally " +
                        "$isLeft $absMoveX $absMoveY $isRightToLeft $isXSlide" )
            }
        }

        override fun onScroll(
            e1: MotionEvent?,
            e2: MotionEvent,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            // distanceX is the previous minus the current x, so on the left side a positive value
            // means moving back toward the edge. Within 240 px of the edge this closes a flung
            // panel, and moving the other way reopens an unflung one.
            if(isScrollingHorizontally == true) {
                if(mFling && (isLeft && distanceX > 8f && e2.x < 240f
                            || !isLeft && distanceX < -8f && e2.x > WindowUtil.getDisplayWidth() - 240)
                ) {
                    DebugLog.d(TAG, "onScroll to close panel")
                    showOrCloseUserPanelIfNeeded(false)
                } else if(!mFling && (isLeft && distanceX < -8f && e2.x < 240f
                            || !isLeft && distanceX > 8f && e2.x > WindowUtil.getDisplayWidth() - 240)
                ) {
                    DebugLog.d(TAG, "onScroll to show panel")
                    showOrCloseUserPanelIfNeeded(true)
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY)
        }
        /**
         * Sends the bar's screen rect and the show flag to the panel UI service intent.
         */
        private fun startUI(isShow: Boolean){
            val intent = Intent("oplus.intent.action.EDGE_PANEL_UI_SERVICE")
            val packageName = "com.coloros.smartsidebar"
            intent.setPackage(packageName)
            val manager = DisplayDataManager
            val rect: Rect? = manager.floatBarView?.getBarRect()
            val floatBar= manager.floatBarView?.mFloatBar
            val color = floatBar?.getPanelToBarMaskColor()
            intent.putExtra("showRect",rect)
            intent.putExtra("showState",isShow)
            App.sContext.startService(intent)
        }

        /**
         * Clears gesture state before the base class handles the up.
         */
        public override fun onUp(e: MotionEvent) {
            DebugLog.d(TAG, "onUp")
            reset()
            super.onUp(e)
        }

        /**
         * Leaves a null isScrollingHorizontally untouched, so pre-checks keep running until a
         * panel gesture has succeeded.
         */
        fun reset() {
            if(isScrollingHorizontally == true) isScrollingHorizontally = false
            hasPerformSlide = false
            mFling = false
            mVelocityTracker.clear()
        }

    }

    /**
     * isLeft and percentPosY describe the bar's side and height; -1 means the height is not yet
     * loaded.
     */
    open class FloatBarPosition{
        var isLeft = false
        var percentPosY = -1f
    }

    companion object {
        /**
         * Delay in milliseconds before a non-permanent bar hides itself.
         */
        private const val HIDE_BAR_DELAY: Long = 3000
        private const val TAG = "FloatBarMainView"
        private const val VELOCITY_UNIT_MILLIS = 1000
        private const val MIN_VELOCITY = 10.0f
        private const val ANGLE_RATE = 2
        private const val MIN_SPEED = 0.1
    }
}
