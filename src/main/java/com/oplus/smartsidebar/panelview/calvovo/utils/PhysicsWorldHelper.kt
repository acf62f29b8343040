/*
 * Moves a panel with a physics animator while the user drags it. On the first slide move it builds
 * two behaviors on the panel's x and y: an attachment bounded by a rectangle, and a drag behavior.
 * It then feeds raw touch positions to the drag behavior and passes the VelocityTracker velocity
 * on up or cancel. The drag behavior pauses the attachment while it runs and resumes it at the
 * end. When the attachment ends, releasePhysicsWorld removes both behaviors and calls
 * mOnPhysicsWorldRelease. mPhysicsEngineDragging gates every update, and mInitPhysicsEngineFlag,
 * reset on ACTION_DOWN, lets setup run at most once per gesture.
 */
package com.oplus.smartsidebar.panelview.calvovo.utils

import android.graphics.RectF
import android.view.MotionEvent
import android.view.VelocityTracker
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.UserPanelView
import com.oplus.smartsidebar.utils.AnimationTracker
import com.oplus.smartsidebar.utils.PanelLayoutUtil
import com.oplus.smartsidebar.utils.WindowUtil
import wa.DragBehavior
import wa.IconFetchTask
import wa.PhysicalAnimator

class PhysicsWorldHelper {

    private val mPhysicalAnimator: PhysicalAnimator by lazy {
        PhysicalAnimator.create(App.sContext)
    }
    private lateinit var mAttachmentBehavior: IconFetchTask
    private lateinit var mDragBehavior: DragBehavior
    private var mVelocityTracker: VelocityTracker? = null
    private var mPhysicsEngineDragging: Boolean = false
    private var mInitPhysicsEngineFlag: Boolean = false
    private lateinit var mDragActiveRect: RectF

    val isDragging: Boolean
        get() = mPhysicsEngineDragging

    /**
     * The width spans the whole screen. The height runs from the drag top to a bottom plus the
     * panel's measured height. When the permanent setting is not 1, bottom is top + 1, so top 200
     * and height 600 give a range of 200 to 801.
     */
    private fun getDragActiveRect(panelView: UserPanelView): RectF {

        val permanentFlag = CalvoVoSettingsValueProxy.getFloatBarPermanentEnable(App.sContext) == 1

        val top = PanelLayoutUtil.getDragTop()
        val bottom = if (permanentFlag) {
             PanelLayoutUtil.getPermanentBottom()
        } else {
            (top + 1)
        }

        DebugLog.d(TAG, "getDragActiveRect bottom=$bottom , top=$top , measuredHeight= ${panelView.measuredHeight}")
        return RectF(
            0f, top, WindowUtil.getScreenWidth().toFloat(), bottom + panelView.measuredHeight
        )
    }

    private fun initPhysicsWorld(x: Float, y: Float, panelView: UserPanelView) {
        // The flag is set before the try, so a setup that throws is not retried until the next
        // ACTION_DOWN.
        if (mPhysicsEngineDragging || mInitPhysicsEngineFlag) return
        mInitPhysicsEngineFlag = true
        try {
            // 添加引力
            mDragActiveRect = getDragActiveRect(panelView)
            // The end listener releases the whole world, so finishing the attachment tears down
            // both behaviors.
            mAttachmentBehavior = IconFetchTask(0, 3, mDragActiveRect)
                .setEndListener { releasePhysicsWorld() }
                .setConstraintProperty(PositionConstraintProperty1, PositionConstraintProperty2)
                .setProperties(PhysicalAnimator.propertyX(), PhysicalAnimator.propertyY())
                .applyTo(panelView)
            // 添加推力
            mDragBehavior = DragBehavior().setStartListener { mAttachmentBehavior.pauseAttach() }
                .setEndListener { mAttachmentBehavior.resumeAttach() }
                .setConstraintProperty(DragConstraintProperty1, DragConstraintProperty2)
                .setProperties(PhysicalAnimator.propertyX(), PhysicalAnimator.propertyY())
                .applyTo(panelView)

            // Both behaviors are added before beginDrag, which gets the raw touch point and the
            // panel's current position.
            mPhysicalAnimator.addBehavior(mAttachmentBehavior)
            mPhysicalAnimator.addBehavior(mDragBehavior)

            mDragBehavior.beginDrag(x, y, panelView.x, panelView.y)
            mPhysicsEngineDragging = true
            AnimationTracker.track("dragPanel")
            DebugLog.d(TAG, "initPhysicsWorld mPhysicsEngineDragging = true,mActiveRect=${mDragActiveRect}")
        } catch (e: Exception) {
            DebugLog.e(TAG, "initPhysicsWorld exception:$e")
        }
    }

    /**
     * Acts only while dragging. Passing false skips the callback. The behavior fields are kept and
     * replaced on the next setup.
     */
    fun releasePhysicsWorld(isNotifyViewVisibility: Boolean = true) {
        try {
            if (mPhysicsEngineDragging) {
                mVelocityTracker?.recycle()
                mVelocityTracker = null
                mPhysicalAnimator.removeBehavior(mAttachmentBehavior)
                mPhysicalAnimator.removeBehavior(mDragBehavior)
                if (isNotifyViewVisibility) {
                    mOnPhysicsWorldRelease?.invoke()
                }
                mPhysicsEngineDragging = false
                DebugLog.d(TAG, "releasePhysicsWorld")
            }
        } catch (e: Exception) {
            DebugLog.e(TAG, "releasePhysicsWorld exception:$e")
        }
    }

    /**
     * Unlike releasePhysicsWorld, this clears the dragging flag without removing behaviors or
     * invoking the callback.
     */
    fun releasePhysicsWorldResource() {
        DebugLog.d(TAG, "releasePhysicsWorldResource")
        mPhysicsEngineDragging = false
        mPhysicalAnimator.destroy()
    }

    /**
     * The tracker is created on demand, fed every event and recycled only in releasePhysicsWorld.
     */
    private fun setVelocityTracker(event: MotionEvent) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain()
        }
        mVelocityTracker?.addMovement(event)
    }

    /**
     * panelView must be non-null whenever a slide move can start the world, because it is
     * force-unwrapped there.
     */
    fun onTouch(ev: MotionEvent, panelView: UserPanelView?, isSlideTouch: Boolean) {
        setVelocityTracker(ev)
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                mInitPhysicsEngineFlag = false
                DebugLog.d(TAG, "onTouch ACTION_DOWN mPhysicsEngineDragging = $mPhysicsEngineDragging")
            }

            MotionEvent.ACTION_MOVE -> {
                // Setup and the first updateDrag run on the same move event.
                if (isSlideTouch && !mPhysicsEngineDragging) {
                    DebugLog.d(TAG, "onTouch ACTION_MOVE changed mPhysicsEngineDragging = false,isSlideTouch = true")
                    initPhysicsWorld(ev.rawX, ev.rawY, panelView!!)
                }
                if (mPhysicsEngineDragging) {
                    mDragBehavior.updateDrag(ev.rawX, ev.rawY)
                }

            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (mPhysicsEngineDragging) {
                    // Units of 1000 give pixels per second. The actual release happens later,
                    // through the attachment's end listener.
                    mVelocityTracker?.computeCurrentVelocity(CurrentVelocityUnits)
                    mDragBehavior.endDrag(
                        mVelocityTracker!!.xVelocity,
                        mVelocityTracker!!.yVelocity
                    )
                }
            }
        }
    }

    /**
     * Invoked by releasePhysicsWorld only when isNotifyViewVisibility is true.
     */
    var mOnPhysicsWorldRelease : (() -> Unit)? = null

    companion object {
        const val TAG = "PhysicsWorldHelper"
        private const val PositionConstraintProperty1: Float = 5f
        private const val PositionConstraintProperty2: Float = 1.1f
        private const val DragConstraintProperty1: Float = 15f
        private const val DragConstraintProperty2: Float = 0.6f
        private const val CurrentVelocityUnits: Int = 1000
    }
}
