/*
 * Receives input events from the system input callback service and, while the block flag is on,
 * turns one motion gesture into a panel action: dismissing a showing panel swiped toward its edge,
 * showing a hidden one after a held press and a swipe away, or springing it to the finger's
 * height. registerInputEvent must run first. Down events record the start point, up and cancel end
 * the gesture, and other events go to onSlideOutBlockingIfNeeded, which posts its view changes to
 * the main handler.
 */
package com.oplus.smartsidebar.panelview.calvovo.custom

import android.annotation.SuppressLint
import android.os.IOplusExInputCallBack
import android.os.IOplusExService
import android.view.InputEvent
import android.view.MotionEvent
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.calvovo.PanelMainView
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl
import com.oplus.smartsidebar.utils.FloatBarUtil
import com.oplus.smartsidebar.utils.WindowUtil
import com.oplus.smartsidebar.utils.postToMainHandler
import android.os.ServiceManager as ServiceManagerCompat
import kotlin.math.abs

/**
 * 监听全局输入事件，根据侧滑手势显示或隐藏面板
 */
object GestureSlideOutBlockManager {

    /**
     * Cleared on up or cancel, so after one gesture nothing is handled until registerInputEvent
     * sets it again; the callback itself stays attached.
     */
    private var mBlockEnable = false

    /**
     * With mStartY, 0,0 means no start is recorded, so the next event of any action becomes the
     * start; a touch at exactly 0,0 looks unset.
     */
    internal var mStartX: Float = 0F

    internal var mStartY: Float = 0F

    /**
     * Created lazily and reused across moves, skipped to its end before a show or dismiss, and
     * cancelled and cleared when the gesture ends.
     */
    internal var transYAnimation: SpringAnimation? = null

    private const val TAG = "GestureSlideOutBlockManager"

    private var mHasRegister = false

    private var mLastEvent: MotionEvent? = null

    private const val LONG_PRESS_TIME: Long = 200

    private const val LONG_PRESS_OFFSET = 36

    /**
     * Looked up once; any failure caches null, which turns registration and unregistration into
     * no-ops.
     */
    private val mExManager: IOplusExService? by lazy {
        try {
            IOplusExService.Stub.asInterface(ServiceManagerCompat.getService("OPLUSExService"))
        } catch (e: Throwable) {
            null
        }
    }

    private val mInputReceiver by lazy {
        object : IOplusExInputCallBack.Stub() {
            override fun onInputEvent(event: InputEvent) {
                if (event is MotionEvent) {
                    if (mBlockEnable.not()) {
                        return
                    }
                    // && binds before ||, so this means ACTION_DOWN or an unset start; the first
                    // move after reset only records its position.
                    if (event.action == MotionEvent.ACTION_DOWN || mStartX == 0F && mStartY == 0F) {
                        mStartX = event.rawX
                        mStartY = event.rawY
                    } else if (event.action == MotionEvent.ACTION_UP ||
                        event.action == MotionEvent.ACTION_CANCEL
                    ) {
                        reset()
                        mBlockEnable = false
                        DebugLog.d(TAG, "onSlideOutBlockingIfNeeded cancel")
                        com.oplus.smartsidebar.utils.postToMainHandler {
                            transYAnimation?.cancel()
                            transYAnimation = null

                            val mainView = ViewDataHandlerImpl.mPanelMainView ?: return@postToMainHandler
                            DebugLog.d(TAG, "onSlideOutBlockingIfNeeded cancel to dismiss:${mainView.isPanelToShow()}")
                            if (mainView.isPanelToShow().not()) {
                                mainView.changeState(PanelMainView.State.FLOAT_BAR_SHOWING)
                            }
                        }
                    } else {
                        onSlideOutBlockingIfNeeded(event)
                    }
                }
            }
        }
    }

    /**
     * True when the event is under 36 px from the anchor on both axes and at least 200 ms later;
     * the first call only stores the anchor, and travel over 36 px on either axis re-anchors. E.g.
     * anchor (100, 500) at 0 ms and event (120, 510) at 250 ms give true.
     */
    @SuppressLint("SuspiciousIndentation")
    private fun isLangPress(currentMotion: MotionEvent): Boolean {
        val lastMotion = mLastEvent
        if (lastMotion == null) {
            mLastEvent = currentMotion
            return false
        }

        val offsetX = abs(currentMotion.rawX - lastMotion.rawX)
        val offsetY = abs(currentMotion.rawY - lastMotion.rawY)
        val eventGap =currentMotion.eventTime-lastMotion.eventTime

        if (offsetX > LONG_PRESS_OFFSET || offsetY > LONG_PRESS_OFFSET) {
            mLastEvent = currentMotion
        }

        if (offsetX < LONG_PRESS_OFFSET && offsetY < LONG_PRESS_OFFSET && eventGap >= LONG_PRESS_TIME) {
            return true
        }

        return false
    }

    /**
     * The long-press anchor advances even when there is no main view; the cases below are tried in
     * order, so dismissal wins over show and both win over following.
     */
    internal fun onSlideOutBlockingIfNeeded(motionEvent: MotionEvent) {
        val mainView = ViewDataHandlerImpl.mPanelMainView
        val distanceX = motionEvent.rawX - mStartX
        val isLangPress = isLangPress(motionEvent)
        if (mainView == null) {
            return
        }

        postToMainHandler {
            when {
                // Dismiss needs more than 16 px of travel toward the panel's edge, ending within
                // 240 px of it; e.g. left side, start x 300, now 200 gives -100 with x under 240.
                mainView.isPanelToShow() &&
                        ((mainView.mIsLeft && distanceX < -16F && motionEvent.rawX < 240F) ||
                                mainView.mIsLeft.not() && distanceX > 16F && motionEvent.rawX > WindowUtil.getDisplayWidth() - 240)
                -> {
                    transYAnimation?.skipToEnd()
                    // Offset of the clamped finger Y from the source rect's centre, e.g. Y 800,
                    // top 600, height 200 gives 100.
                    val offset = motionEvent.rawY.toInt().coerceIn(
                        FloatBarUtil.bottomLimit,
                        FloatBarUtil.getBottomLimitMaxPosition()
                    ) - mainView.panelSourceRect.top - mainView.panelSourceRect.height() / 2
                    mainView.setSourceRectTopOffset(offset)
                    DebugLog.d(TAG, "onSlideOutBlockingIfNeeded dismiss $offset")
                    mainView.showOrDismissPanelByScale(false)
                    reset()
                }

                // Show needs a held press plus more than 16 px of travel away from the edge,
                // ending beyond 240 px from it.
                mainView.isPanelToShow().not() && isLangPress && (mainView.mIsLeft && distanceX > 16F && motionEvent.rawX > 240 ||
                        mainView.mIsLeft.not() && distanceX < -16F && motionEvent.rawX < WindowUtil.getDisplayWidth() - 240)
                -> {
                    DebugLog.d(TAG, "onSlideOutBlockingIfNeeded show")
                    transYAnimation?.skipToEnd()
                    mainView.showOrDismissPanelByScale(true)
                    reset()
                }

                mainView.isUserPanelCloseMinimum() -> {
                    val oldRect = mainView.panelSourceRect
                    mainView.setSourceRectTopOffset(0)
                    val heightPan = oldRect.height()
                    val targetY = motionEvent.rawY.toInt().coerceIn(
                        FloatBarUtil.bottomLimit,
                        FloatBarUtil.getBottomLimitMaxPosition()
                    )
                    oldRect.top = targetY - heightPan / 2
                    oldRect.bottom = oldRect.top + heightPan
                    if (transYAnimation == null) {
                        transYAnimation = mainView.mPanel?.let {
                            SpringAnimation(it, DynamicAnimation.TRANSLATION_Y).apply {
                                setSpring(SpringForce().apply {
                                    // Damping 0.1 lets the panel overshoot and oscillate before
                                    // settling at a translation of -1.
                                    setFinalPosition(-1.0F)
                                    setDampingRatio(0.1F)
                                })
                                setStartVelocity(1.0F)
                            }
                        }
                    }
                    // Since y minus translationY is the layout top, this start centres the panel
                    // on targetY; e.g. targetY 900, height 200, top 500 gives 300, then the spring
                    // pulls it back.
                    transYAnimation?.setStartValue(
                        targetY + mainView.mPanel!!.translationY -
                                mainView.mPanel!!.y - heightPan / 2
                    )
                    transYAnimation?.start()
                    DebugLog.d(
                        TAG,
                        "onSlideOutBlockingIfNeeded translationYOffset: ${targetY.toFloat() - mainView.mPanel!!.y - heightPan / 2}"
                    )
                }
                else -> {
                    // do nothing
                }
            }
        }
    }

    /**
     * Clears the gesture start and press anchor but not the block flag, so the next event starts a
     * fresh gesture.
     */
    internal fun reset() {
        mStartX = 0F
        mStartY = 0F
        mLastEvent = null
    }

    fun isBlockEnable() = mBlockEnable

    fun registerInputEvent() {
        mBlockEnable = true
        if (mHasRegister) {
            return
        }
        try {
            mExManager?.let {
                it.registerInputEvent(mInputReceiver)
                mHasRegister = true
            }
        } catch (e: Exception) {
            DebugLog.e(TAG, "registerInputEvent", e)
        }
    }

    fun unregisterInputEvent() {
        mBlockEnable = false
        transYAnimation = null
        if (!mHasRegister) {
            return
        }
        try {
            mExManager?.let {
                it.unregisterInputEvent(mInputReceiver)
                mHasRegister = false
            }
        } catch (e: Exception) {
            DebugLog.e(TAG, "unregisterInputEvent", e)
        }
    }
}
