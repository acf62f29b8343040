/*
 * Runs a two-step teaching screen for the sidebar edge-swipe gesture: the user swipes in from the
 * left edge first, then from the right, and each accepted swipe plays a fake back indicator
 * followed by a fake panel growing out of the touch point. dispatchTouchEvent sees every touch
 * before the child views, starts tracking on a down inside the current side's hot zone, and calls
 * onGestureSucceeded once a move is both far enough and late enough. The leftSide and
 * gestureEnabled flags carry state between the steps. Success disables input, and the left panel
 * animation's end schedules showRightGuide, which re-enables input for the right side. The right
 * panel animation's end schedules finishWithSuccess, which closes the screen.
 */
package com.oplus.smartsidebar.settings

import com.coloros.smartsidebar.R

import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.updateLayoutParams
import app.res.DrawableIds
import app.res.ViewIds
import com.coloros.common.utils.AppStateUtils
import com.coloros.common.utils.StatusBarUtils
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.coloros.smartsidebar.ui.widget.TeachPanelLayout
import com.oplus.anim.EffectiveAnimationView
import com.oplus.smartsidebar.utils.ResourceUtil
import com.oplus.smartsidebar.utils.WindowUtil
import com.oplus.smartsidebar.utils.runDelayed
import com.oplus.smartsidebar.utils.runDelayedTask
import com.oplus.view.OplusWindowAttributesManager
import kotlin.math.abs

open class GestureGuideActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "GestureGuideActivity"
    }

    private var contentView: View? = null
    private var guideLeftAnim: EffectiveAnimationView? = null
    private var guideRightAnim: EffectiveAnimationView? = null
    private var teachPanel: TeachPanelLayout? = null

    private var fakePanelView: ImageView? = null
    private var fakeBackView: ImageView? = null
    /**
     * Main-thread handler that posts the delayed reveals and the transitions between steps.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Width in pixels, measured in from the active edge, inside which an ACTION_DOWN starts
     * tracking.
     */
    private val hotZoneWidth = ResourceUtil.getDimensionInt(R.dimen.sidebar_gesture_hot_zone_width)
    /**
     * Horizontal distance a tracked move must reach, in either direction because abs is used.
     */
    private val minSwipeWidth = ResourceUtil.getDimensionInt(R.dimen.sidebar_gesture_min_swipe_width)

    /**
     * Clamping margins for the fake views: limitHeight keeps them off the top and bottom, and
     * limitWidth is how far the fake back slides in and how far the panel sits from the edge.
     */
    private val limitHeight = ResourceUtil.getDimensionInt(R.dimen.sidebar_gesture_limit_height)
    private val limitWidth = ResourceUtil.getDimensionInt(R.dimen.sidebar_gesture_limit_width)

    private val fakeBackHeight = ResourceUtil.getDimensionInt(R.dimen.sidebar_gesture_fake_back_height)
    private val fakeBackWidth = ResourceUtil.getDimensionInt(R.dimen.sidebar_gesture_fake_back_width)

    private val fakePanelHeight = ResourceUtil.getDimensionInt(R.dimen.sidebar_gesture_fake_panel_height)
    private val fakePanelWidth = ResourceUtil.getDimensionInt(R.dimen.sidebar_gesture_fake_panel_width)

    /**
     * Which edge the current step expects; it becomes false only in showRightGuide.
     */
    private var leftSide = true
    /**
     * Cleared on success so one swipe fires once; set again when the next step is shown.
     */
    private var gestureEnabled = true
    private var downX = 0f
    private var downY = 0f
    private var downTime = 0L
    private var tracking = false

    /**
     * Display size read in onCreate; used for the right hot zone, the gesture exclusion rect and
     * the clamping of the fake views.
     */
    private var windowWidth = 0
    private var windowHeight = 0

    protected open override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        DebugLog.d(TAG, "onCreate")
        setContentView(R.layout.activity_gesture_guide)
        StatusBarUtils.setStatusBarTransparent(this)
        supportActionBar?.hide()
        initViews()
        setupExitListener()

        val wm = WindowUtil
        // Read here so the size is set before onAttachedToWindow builds the exclusion rect from
        // it.
        windowWidth = wm.getDisplayWidth()
        windowHeight = wm.getDisplayHeight()

        runDelayed {
            CalvoVoSettingsValueProxy.setGestureRedPointState(this, 1)
        }
    }

    private fun setupExitListener() {
        // The exit action goes through the overridden finish, so the slide-out transition also
        // applies here.
        teachPanel?.setExitListener {
            finish()
        }
    }

    private fun initViews() {
        contentView = findViewById(ViewIds.content)
        guideLeftAnim = findViewById(ViewIds.guide_left_anim)
        guideRightAnim = findViewById(ViewIds.guide_right_anim)
        teachPanel = findViewById(ViewIds.guide_panel)
        fakeBackView = findViewById(ViewIds.guide_fake_back)
        fakePanelView = findViewById(ViewIds.guide_fake_panel)

        // Background
        if (!ResourceUtil.isUnfolded() && !ResourceUtil.isTablet()) {
            // The phone background is used only when the device is neither unfolded nor a tablet;
            // both other cases share the generic one.
            contentView?.background = ResourceUtil.getDrawableRes(DrawableIds.guide_gestures_teach_bg_phone)
        } else {
            contentView?.background = ResourceUtil.getDrawableRes(DrawableIds.guide_gestures_teach_bg)
        }
        if (!AppStateUtils.getInstance().isNightMode) {
            fakePanelView?.setImageResource(DrawableIds.sidebar_gesture_panel)
        } else {
            fakePanelView?.setImageResource(DrawableIds.sidebar_gesture_panel_night)
        }

        guideLeftAnim?.setAnimation("sidebar_gesture_guide.json")
        guideRightAnim?.setAnimation("sidebar_gesture_guide.json")
        // The same animation file is mirrored horizontally for the right edge.
        guideRightAnim?.scaleX = -1f

        // Both start hidden; the left one appears after one second, and the right one appears only
        // in showRightGuide.
        guideLeftAnim?.visibility = View.GONE
        guideRightAnim?.visibility = View.GONE

        handler.postDelayed({
            guideLeftAnim?.visibility = View.VISIBLE
            guideLeftAnim?.v()
        }, 1000)

        teachPanel?.showSlideFromLeftGuide()
        gestureEnabled = true
    }

    open override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        DebugLog.d(TAG, "onAttachedToWindow")
        // Restricts back gestures on this window and excludes the whole display from system
        // gestures, so that swipes from either edge reach dispatchTouchEvent.
        OplusWindowAttributesManager.setBackGestureRestriction(window, 3)
        window.setSystemGestureExclusionRects(
            listOf(
                Rect(0, 0, windowWidth, windowHeight)
            )
        )
        DebugLog.d(TAG, "setSideSlipDisable windowWidth=$windowWidth , windowHeight=$windowHeight")
    }

    open override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when(ev.action) {
            MotionEvent.ACTION_DOWN -> {
                DebugLog.d(TAG, "Down @ (${ev.x}, ${ev.y}) hotZone:${hotZoneWidth}")
                // For example, with windowWidth 1080 and hotZoneWidth 40, the left step accepts x
                // <= 40 and the right step accepts x >= 1040.
                if (
                    gestureEnabled && (
                            leftSide && ev.x <= hotZoneWidth ||
                            !leftSide && ev.x >= (windowWidth - hotZoneWidth)
                    )
                ) {
                    downX = ev.x
                    downY = ev.y
                    downTime = System.currentTimeMillis()
                    tracking = true
                    DebugLog.d(TAG, "Tracking started")
                }
            }

            MotionEvent.ACTION_MOVE -> {
                if (tracking) {
                    // Success needs both at least minSwipeWidth px from downX and at least 400 ms
                    // since the down; a 300 ms move that covers the distance keeps tracking until
                    // a later move passes 400 ms.
                    val duration = System.currentTimeMillis() - downTime
                    val horizontalDistance = abs(ev.x - downX)
                    val drawerMoved = horizontalDistance >= minSwipeWidth
                    val overMinDuration = duration >= 400

                    DebugLog.d(TAG, "move ${duration}ms, ${horizontalDistance.toInt()}px")
                    if (overMinDuration && drawerMoved) {
                        onGestureSucceeded()
                        // Disabling input and tracking here makes one swipe trigger the animations
                        // only once.
                        gestureEnabled = false
                        tracking = false
                    }
                }
            }

            MotionEvent.ACTION_UP -> {
                // Lifting the finger ends tracking, so a retry needs a new down inside the hot
                // zone.
                tracking = false
            }
        }

        // Events are always passed on, so child views still receive touches.
        return super.dispatchTouchEvent(ev)
    }

    @Suppress("DEPRECATION")
    open override fun finish() {
        super.finish()

        // No enter animation, slide-out exit animation
        overridePendingTransition(0, R.anim.coui_close_slide_exit)
    }

    /*
     * Gesture Animation Starts here
     */
    private fun onGestureSucceeded() {
        // The fake back shows first; the panel follows 200 ms later and reads leftSide at that
        // moment.
        if (leftSide) {
            animateBackFromLeft()
        } else {
            animateBackFromRight()
        }

        runDelayedTask(200) {
            if (leftSide) {
                animateFakePanelFromLeft()
            } else {
                animateFakePanelFromRight()
            }
        }
    }

    private fun animateBackFromLeft() {
        // Centres the fake back on the touch y and clamps it; for example, downY 500,
        // fakeBackHeight 200, limitHeight 100 and windowHeight 2000 give top 400 within [100,
        // 1700]. coerceIn throws if the display is shorter than 2 * limitHeight + fakeBackHeight.
        val top = (downY - fakeBackHeight / 2).toInt().coerceIn(limitHeight, windowHeight - limitHeight - fakeBackHeight)
        fakeBackView?.run {
            updateLayoutParams<FrameLayout.LayoutParams> {
                leftMargin = 0
                topMargin = top
                requestLayout()
            }
        }

        // Slides in from the left edge by limitWidth while fading in over 100 ms.
        fakeBackView?.animate()
            ?.translationX(limitWidth.toFloat())
            ?.alpha(1f)
            ?.setDuration(100L)
            ?.start()
    }

    private fun animateFakePanelFromLeft() {
        guideLeftAnim?.i()
        // INVISIBLE keeps the space of the left guide animation while the panel takes its place.
        guideLeftAnim?.visibility = View.INVISIBLE

        val top = (downY - fakePanelHeight / 2).toInt().coerceIn(limitHeight, windowHeight - limitHeight - fakePanelHeight)
        fakePanelView?.run {
            updateLayoutParams<FrameLayout.LayoutParams> {
                // The panel starts where the slid-in fake back ends.
                leftMargin = limitWidth
                topMargin = top
                requestLayout()
            }
        }

        fakePanelView?.run {
            alpha = 0f
            visibility = View.VISIBLE
            scaleX = 0f
            scaleY = 0f
            pivotX = 0f
            // The pivot sits at the panel's left edge and at the touch y relative to its top, so
            // the panel grows out of the swipe point.
            pivotY = downY - top
        }

        fakePanelView?.animate()
            ?.alpha(1f)
            ?.scaleX(1f)
            ?.scaleY(1f)
            ?.setDuration(500)
            ?.withStartAction {
                // The fake back vanishes as soon as the panel starts to grow.
                fakeBackView?.alpha = 0f
            }
            ?.withEndAction {
                // The second step begins one second after the panel is fully shown.
                handler.postDelayed({ showRightGuide() }, 1000)
            }
            ?.start()
    }

    private fun animateBackFromRight() {
        val top = (downY - fakeBackHeight / 2).toInt().coerceIn(limitHeight, windowHeight - limitHeight - fakeBackHeight)
        fakeBackView?.run {
            updateLayoutParams<FrameLayout.LayoutParams> {
                // Placed flush with the right edge and slid left by limitWidth, mirroring the left
                // case.
                leftMargin = windowWidth - fakeBackWidth
                topMargin = top
                requestLayout()
            }
        }

        fakeBackView?.animate()
            ?.translationX(-limitWidth.toFloat())
            ?.alpha(1f)
            ?.setDuration(100L)
            ?.start()
    }

    private fun animateFakePanelFromRight() {
        guideRightAnim?.i()
        guideRightAnim?.visibility = View.INVISIBLE

        // Keeps the panel limitWidth in from the right edge; for example, 1080 - 600 - 40 gives a
        // left margin of 440.
        val left = (windowWidth - fakePanelWidth - limitWidth)
        val top = (downY - fakePanelHeight / 2).toInt().coerceIn(limitHeight, windowHeight - limitHeight - fakePanelHeight)

        fakePanelView?.run {
            updateLayoutParams<FrameLayout.LayoutParams> {
                leftMargin = left
                topMargin = top
                requestLayout()
            }
        }

        fakePanelView?.run {
            alpha = 0f
            visibility = View.VISIBLE
            scaleX = 0f
            scaleY = 0f
            // The pivot is at the right edge, so the panel grows leftward from the swipe point.
            pivotX = fakePanelWidth.toFloat()
            pivotY = downY - top
        }

        fakePanelView?.animate()
            ?.alpha(1f)
            ?.scaleX(1f)
            ?.scaleY(1f)
            ?.setDuration(500)
            ?.withStartAction {
                fakeBackView?.alpha = 0f
            }
            ?.withEndAction {
                // The right step is the last one, so its end leads to the success message instead
                // of another guide.
                handler.postDelayed({ finishWithSuccess() }, 1000)
            }
            ?.start()
    }

    /*
     * Guide Animation Starts here
     */
    private fun showRightGuide() {
        // Both fake views stay where they are and only become transparent; each animation resets
        // alpha before reuse.
        fakeBackView?.alpha = 0f
        fakePanelView?.alpha = 0f

        teachPanel?.showSlideFromRightGuide()

        // Re-enables detection, which now checks the right hot zone once leftSide is cleared
        // below.
        gestureEnabled = true
        guideRightAnim?.run {
            visibility = View.VISIBLE
            v()
        }
        leftSide = false
    }

    private fun finishWithSuccess() {
        fakeBackView?.alpha = 0f
        fakePanelView?.alpha = 0f

        teachPanel?.showSuccessGuide()
        // The success message stays for one second, then the screen closes with the slide-out
        // transition.
        handler.postDelayed({ finish() }, 1000)
    }
}
