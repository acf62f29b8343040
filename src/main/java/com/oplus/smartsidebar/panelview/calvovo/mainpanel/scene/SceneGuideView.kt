/*
 * Shows a floating guide card docked to one screen edge: a scene title and subtitle, a picture or
 * animation fetched from a URL, and a button. It slides in and out horizontally by animating
 * translationX. Its size is fixed in the constructor from dimension resources and the measured
 * text, so onMeasure reports those numbers and onLayout stacks the children down from the top. The
 * button's click handler and both SceneTouchListener instances share isMoved, moveDistance and
 * isClickIntercept, so a swipe toward the docked edge dismisses the card and also suppresses the
 * click. Set isLeft before animating, since every offset sign depends on it.
 */
package com.oplus.smartsidebar.panelview.calvovo.mainpanel.scene

import com.coloros.smartsidebar.R

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.PixelFormat
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.animation.addListener

import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.garberex.appcompat.button.COUIButton
import com.oplus.anim.EffectiveAnimationView
import com.oplus.smartsidebar.panelview.calvovo.utils.MainPanelSizeHelper
import com.oplus.smartsidebar.utils.DisplayUtil
import com.oplus.smartsidebar.utils.removeWindowAnimation as applyWindowParams


import com.oplus.smartsidebar.panelview.calvovo.custom.SmoothInterpolator

import listener.SingleClickListener


import kotlin.math.abs

class SceneGuideView(context: Context) : FrameLayout(context) {

    /**
     * Chooses the sign of the off-screen offset (negative when true), which swipe direction is
     * allowed, and whether the side gap goes before the children in onLayout.
     */
    var isLeft = false
    /**
     * Runs after a swipe dismissal, and after closeAnimator ends or is cancelled when
     * isAccidentClosed is true.
     */
    var onAnimateEnd = {}
    var onClicked = {}

    // 重置时间回调
    var resetTimeCallback = {}

    // 再次计时回调
    var againTimeCallback = {}

    /**
     * Set on ACTION_UP when a drag passed movedCritical; while true, onTouch consumes the event,
     * so the button's own click handling never sees that release.
     */
    private var isMoved = false
    private var startAnimator: ValueAnimator? = null
    private var closeAnimator: ValueAnimator? = null

    var scenePanelWidth = 0
    var sceneRealContentWidth = 0
    var sceneProjectionWidth = 0

    private val sceneChildViewWidth = DisplayUtil.px(R.dimen.scene_child_width)

    private val panelGap = MainPanelSizeHelper.getPanelGap()
    private val sceneButtonTopMargin = DisplayUtil.px(R.dimen.scene_panel_button_top_margin)
    private val sceneButtonBottomMargin = DisplayUtil.px(R.dimen.scene_panel_button_bottom_margin)
    private val sceneImageHeight = DisplayUtil.px(R.dimen.scene_image_height)
    private val sceneButtonHeight = DisplayUtil.px(R.dimen.scene_button_height)
    private val sceneImageTopMargin = DisplayUtil.px(R.dimen.dp8)

    private var scenePanelHeight = -1
    private var moveDistance = 0f
    /**
     * Threshold in pixels: a raw drag over 1 px blocks the click, and a clamped drag over 1 px on
     * release dismisses the card.
     */
    private var movedCritical = 1
    /**
     * Stays true from the first qualifying move until the next ACTION_DOWN; the button click
     * handler refuses to act while it is set.
     */
    private var isClickIntercept = false

    private var container: ConstraintLayout? = null
    private var animalIcon: EffectiveAnimationView? = null
    private var sceneTitle: TextView? = null
    private var sceneSubTitle: TextView? = null
    private var sceneButton: COUIButton? = null

    init {
        sceneRealContentWidth = DisplayUtil.px(R.dimen.scene_panel_width)
        sceneProjectionWidth = DisplayUtil.px(R.dimen.scene_panel_projection_width)
        LayoutInflater.from(context).inflate(R.layout.inflate_secce_guide_layout, this, true)
        container = findViewById(R.id.container)
        animalIcon = findViewById(R.id.animal_icon)
        sceneTitle = findViewById(R.id.sceneTitle)
        sceneSubTitle = findViewById(R.id.sceneSubTitle)
        sceneButton = findViewById(R.id.sceneButton)
        this.setOnTouchListener(SceneTouchListener())
        sceneButton?.setOnTouchListener(SceneTouchListener())
        sceneButton?.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick() {
                if (!isStartAnimatorRunning() && !isClosedAnimatorRunning() && !isClickIntercept) {
                    closeAnimator {
                        onClicked.invoke()
                    }
                }
            }
        })
        // Text must be set before calculateSceneHeight measures it, so showScenePop has to run
        // first.
        showScenePop()
        calculateWidth()
        calculateSceneHeight()
    }

    private fun calculateSceneHeight() {
        val widthSpec = View.MeasureSpec.makeMeasureSpec(sceneChildViewWidth, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        sceneTitle?.measure(widthSpec, heightSpec)
        val height1 = sceneTitle?.measuredHeight ?: 0
        sceneSubTitle?.measure(widthSpec, heightSpec)
        val height2 = sceneSubTitle?.measuredHeight ?: 0
        // Content heights plus one projection band above and one below. For example, title 60,
        // subtitle 40, image 200, button 40, margins 8, 16 and 16, and projection 10 give 400.
        scenePanelHeight = height1 +
                height2 +
                sceneImageHeight +
                sceneButtonHeight +
                sceneImageTopMargin +
                sceneButtonTopMargin +
                sceneButtonBottomMargin +
                sceneProjectionWidth * 2

    }

    private fun calculateWidth() {
        val space = checkSpace()
        // Content plus projection on both sides plus the edge gap; for example, 300 + 10 * 2 + 14
        // = 334.
        scenePanelWidth = sceneRealContentWidth + sceneProjectionWidth * 2 + space
    }

    private fun cancelClosedAnimate() {
        DebugLog.d(TAG, "cancelAnimate....")
        // Listeners are detached before cancel so the superseded animator's cancel does not run
        // stopAnimation and its callbacks.
        closeAnimator?.removeAllUpdateListeners()
        closeAnimator?.removeAllListeners()
        closeAnimator?.cancel()
    }

    private fun cancelStartAnimate() {
        DebugLog.d(TAG, "cancelAnimate....")
        startAnimator?.removeAllUpdateListeners()
        startAnimator?.removeAllListeners()
        startAnimator?.cancel()
    }

    private fun checkSpace(): Int {
        // The part of the panel gap the projection band does not already cover, floored at 0: a
        // gap of 24 with projection 10 gives 14, and a gap of 8 gives 0.
        val space = panelGap - sceneProjectionWidth
        return if (space < 0) {
            0
        } else {
            space
        }
    }

    /**
     * Chosen so that getInitTransX() minus it equals the current translationX. On the right with
     * width 300 and a drag to 100, it is 200, and the first frame gives 300 - 200 = 100.
     */
    private fun getInitMoveTransX(): Float =
            if (isLeft) -(measuredWidth + translationX)
            else {
                measuredWidth - translationX
            }

    private fun getInitTransX(): Float {
        val translateX = measuredWidth.toFloat()
        return if (isLeft) {
            -translateX
        } else translateX
    }

    private fun isStartAnimatorRunning(): Boolean = startAnimator?.isRunning ?: false

    private fun showScenePop() {
        sceneTitle?.text = SceneCommonUtil.getSceneTitle()
        sceneSubTitle?.text = SceneCommonUtil.getSceneSubTitle()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var topBorder = 0
        // On the left the gap from checkSpace sits before the children; on the right the children
        // start at 0 and the gap is left over at the far end.
        val leftBorder = if (isLeft) checkSpace() else 0
        for (index in 0 until childCount) {
            val childView = getChildAt(index)
            val childMeasuredWidth = childView.measuredWidth
            val childMeasuredHeight = childView.measuredHeight
            childView.layout(leftBorder, topBorder, leftBorder + childMeasuredWidth,
                    topBorder + childMeasuredHeight)
            topBorder += childMeasuredHeight
        }
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Reports the precomputed size whatever the incoming specs, while the children are still
        // measured against the parent's specs.
        setMeasuredDimension(scenePanelWidth, scenePanelHeight)
        for (index in 0 until childCount) {
            measureChild(getChildAt(index), widthMeasureSpec, heightMeasureSpec)
        }
    }

    fun setAnimationIconOrImage(loadCallBack: () -> Unit) {
        try {
            // Null, blank or non-http links return quietly without invoking loadCallBack.
            val link = SceneCommonUtil.getScenePictureLink() ?: return

            if (link.isBlank() || !link.startsWith("http")) { return }
            // Only the text after the last dot counts: a link ending in anim.json takes the
            // animation branch, while one ending in json?x=1 falls to the image branch.
            val suffix = link.split(".")
            // 根据尾缀判断是lottie/image
            if (TextUtils.equals(suffix.last(), TYPE_JSON)) {
                animalIcon?.x
                animalIcon?.h {
                    animalIcon?.x
                    loadCallBack.invoke()
                }
                animalIcon?.setFailureListener {
                    DebugLog.e(TAG, "effective load failure ${it.message}")
                }
                animalIcon?.setAnimationFromUrl(link)
                animalIcon?.repeatCount = 0
                animalIcon?.w()
            } else {
                ImageLoader.loadImage(sceneRealContentWidth, sceneImageHeight, link) {
                        _, drawable ->
                    animalIcon?.setImageDrawable(drawable)
                    loadCallBack.invoke()
                }
            }
        } catch (e: Throwable) {
            // Any Throwable here is logged and swallowed, so the caller gets no callback for that
            // failure.
            DebugLog.e(TAG, "${e.message}")
        }
    }

    /**
     * 关闭动画
     *
     * fromMove true 滑动时的位置变化
     */
    fun closeAnimator(fromMove: Boolean = false, isAccidentClosed: Boolean = false, endCallback: ((Boolean) -> Unit)? = null) {
        cancelClosedAnimate()
        closeAnimator = ValueAnimator()
        closeAnimator?.removeAllUpdateListeners()
        closeAnimator?.removeAllListeners()
        // fromMove continues from the current drag offset; otherwise the first frame puts the card
        // fully shown, whatever its current translationX.
        val initTransX = if (fromMove) {
            getInitMoveTransX()
        } else {
            getInitTransX()
        }
        closeAnimator?.setFloatValues(initTransX, 0f)
        closeAnimator?.duration = COLLAPSE_DURATION
        closeAnimator?.interpolator = SmoothInterpolator()
        closeAnimator?.addUpdateListener { animation: ValueAnimator ->
            val value = animation.animatedValue as Float
            // translationX is the hidden offset minus the value, so it moves from the start
            // position to the full off-screen offset as the value falls to 0.
            translationX = getInitTransX() - value
        }
        // Runs on both end and cancel, parking the card off screen and reporting false.
        // onAnimateEnd runs here only for accidental closes; the swipe path supplies it through
        // endCallback instead.
        val stopAnimation: (Animator) -> Unit = { animation: Animator ->
            // 还原页面的初始化
            translationX = getInitTransX()
            endCallback?.invoke(false)
            if (isAccidentClosed) {
                onAnimateEnd()
            }
            animalIcon?.j()
        }
        closeAnimator?.addListener(onEnd = stopAnimation, onCancel = stopAnimation)
        closeAnimator?.start()
    }

    fun startAnimator(endCallback: ((Boolean) -> Unit)? = null) {
        cancelStartAnimate()
        startAnimator = ValueAnimator()
        startAnimator?.removeAllUpdateListeners()
        startAnimator?.removeAllListeners()
        // Slides from a full width beyond the docked edge to 0; with width 300 on the right,
        // translationX goes from 300 to 0.
        val initTransX = getInitTransX()
        startAnimator?.setFloatValues(initTransX, 0f)
        startAnimator?.duration = COLLAPSE_DURATION
        startAnimator?.interpolator = SmoothInterpolator()
        startAnimator?.addUpdateListener { animation: ValueAnimator ->
            val value = animation.animatedValue as Float
            translationX = value
        }
        val stopAnimation: (Animator) -> Unit = { animation: Animator ->
            translationX = 0f
            endCallback?.invoke(true)
        }
        startAnimator?.addListener(onEnd = stopAnimation, onCancel = stopAnimation)
        startAnimator?.start()
    }

    fun isClosedAnimatorRunning(): Boolean {
        return closeAnimator?.isRunning ?: false
    }

    @SuppressLint("WrongConstant")
    val sideLayoutParams = WindowManager.LayoutParams().apply {
        type = 2314
        format = PixelFormat.RGBA_8888
        applyWindowParams(this)
        // not focusable, layout in screen / no limits, fullscreen, hardware accelerated, translucent status and navigation
        flags = 218105608
        layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        x = 0
        y = 0
        gravity = Gravity.START or Gravity.TOP
        // 设置窗口背景透明度
        dimAmount = 0.0f
        packageName = App.sContext.getPackageName()
        title = "SmartSideBarSceneList"
    }

    inner class SceneTouchListener : OnTouchListener {

        private var startX = 0f

        /**
         * Always consumes events on the card itself. For the button it returns false, letting
         * normal click handling run, unless the release ended a dismissing swipe.
         */
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            if (v != null && event != null) {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        isMoved = false
                        isClickIntercept = false
                        moveDistance = 0f
                        startX = event.rawX
                        resetTimeCallback.invoke()
                    }
                    MotionEvent.ACTION_MOVE -> {
                        touchMove(event)
                    }
                    MotionEvent.ACTION_UP -> {
                        againTimeCallback.invoke()
                        // Uses the clamped distance, so a drag away from the docked edge never
                        // dismisses, even though it already blocked the click.
                        if (abs(moveDistance) > movedCritical) {
                            isMoved = true
                            closeAnimator(true) {
                                onAnimateEnd()
                            }
                        } else {
                            isMoved = false
                            v.translationX = 0f
                        }
                    }
                }
            }
            // 当为移动时，会拦截点击事件进行处理
            return isMoved || v === this@SceneGuideView
        }

        private fun touchMove(event: MotionEvent) {
            moveDistance = event.rawX - startX
            // The raw distance is tested before clamping, so movement of more than 1 px in either
            // direction marks the click as intercepted.
            if (!isClickIntercept && abs(moveDistance) > movedCritical) {
                isClickIntercept = true
            }
            // Only drags toward the docked edge survive: on the left, positive distances become 0;
            // on the right, negative ones do.
            if (isLeft) {
                if (moveDistance > 0) moveDistance = 0f
            } else {
                if (moveDistance < 0) moveDistance = 0f
            }
            translationX = moveDistance
        }
    }

    companion object {
        const val TAG = "SceneGuideView"
        const val GUIDE_VIEW_SHOWING_TIME = 5000L
        /**
         * Shared by the slide-in and slide-out animations.
         */
        const val COLLAPSE_DURATION = 400L
        const val TYPE_JSON = "json"
    }
}
