/*
 * Moves a float bar view by touch drag through a physics engine. onTouch feeds every event to a
 * VelocityTracker, and the first allowed ACTION_MOVE puts the view under the finger and calls
 * initPhysicsWorld. That method builds a rectangle mover bounded by the drag active rect and
 * starts the world at the view's position. Later moves pass raw touch coordinates to the world,
 * and ACTION_UP or ACTION_CANCEL releases it with the tracked velocity. The world reports
 * positions to onMoving and onSteady, which move the view and the frame rect; onSteady ends the
 * drag through releasePhysicsWorld, which resets state and invokes mOnPhysicsWorldRelease.
 */
package com.oplus.view.calvovo.utils

import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.coloros.smartsidebar.R
import com.oplus.view.calvovo.userpanel.UserPanelView
import com.oplus.view.utils.FloatBarUtil
import com.oplus.view.utils.ResourceUtil
import com.oplus.view.utils.WindowUtil
import physics.PhysicsMover
import physics.PhysicsWorld

class PhysicsWorldHelper : PhysicsWorld.Listener {

    companion object {
        const val TAG = "PhysicsWorldHelper"
        private const val LinearDampingRatio = 6f
        private const val DragConstraintProperty1 = 15f
        private const val DragConstraintProperty2 = 0.6f
        private const val PositionConstraintProperty1 = 5f
        private const val PositionConstraintProperty2 = 1.1f
        private const val CurrentVelocityUnits = 1000
    }

    /**
     * Created lazily on first access, so releasePhysicsWorldResource constructs the world just to
     * stop and destroy it if no drag ever happened.
     */
    private val mPhysics: PhysicsWorld by lazy {
        PhysicsWorld(App.sContext, Handler(Looper.getMainLooper()))
    }
    private var mVelocityTracker: VelocityTracker? = null

    private lateinit var mMover: PhysicsMover
    private lateinit var mDragActiveRect: Rect
    /**
     * The one instance is handed to the mover and to start, then updated in place by
     * initPhysicsWorld, onMoving and onSteady.
     */
    private val mFrameRect: Rect = Rect()

    /**
     * Blocks re-entry into initPhysicsWorld within one gesture; only ACTION_DOWN clears it, so a
     * failed init is not retried until the next touch.
     */
    private var mInitPhysicsEngineFlag = false
    var mOnPhysicsWorldRelease: (() -> Unit)? = null

    private var mLocalTouchDragging = false
    private var mPhysicsEngineDragging = false
    /**
     * mLocalTouchDragging turns true on the first drag move, while mPhysicsEngineDragging turns
     * true only once initPhysicsWorld got through start.
     */
    val isDragging get() = mPhysicsEngineDragging || mLocalTouchDragging

    private lateinit var mView: View

    /**
     * get the active rect in which the floatBar can be dragged
     */
    private fun getDragActiveRect(): Rect {
        val isPermanent = CalvoVoSettingsValueProxy.getFloatBarPermanentEnable(
            App.sContext
        ) == 1
        val stableVerticalPos = FloatBarUtil.getStableVerticalPos()
        // A permanent bar may move between the top and bottom limits; otherwise the rect is one
        // bar tall at the stable vertical position, so the bar can only slide sideways.
        val top = if (isPermanent) FloatBarUtil.getPositionTopLimit() else stableVerticalPos
        val bottom = if (!isPermanent) top + FloatBarUtil.getFloatBarHeight() else FloatBarUtil.getPositionBottomLimit()
        return Rect(
            0,
            top,
            WindowUtil.getScreenWidth(),
            bottom
        )
    }

    /**
     * height of the frame rect that follows the dragged view
     */
    private fun getFrameHeight(): Int =
        if (CalvoVoSettingsValueProxy.getFloatBarPermanentEnable(App.sContext) == 1) {
            FloatBarUtil.getFloatBarHeight()
        } else {
            ResourceUtil.getDimension(R.dimen.drag_view_height)
        }

    fun initPhysicsWorld(view: View) {
        if (mPhysicsEngineDragging || mInitPhysicsEngineFlag) return
        mInitPhysicsEngineFlag = true
        DebugLog.e(TAG, "initPhysicsWorld")
        try {
            // A view that is not a UserPanelView throws here and is caught below, with
            // mInitPhysicsEngineFlag already set.
            mView = view as UserPanelView

            mDragActiveRect = getDragActiveRect()

            mPhysics.apply {
                setDragConstraint(DragConstraintProperty1, DragConstraintProperty2)
                setPositionConstraint(PositionConstraintProperty1, PositionConstraintProperty2)
            }
            mPhysics.setListener(this)

            mMover = PhysicsMover.Builder()
                .shape(PhysicsMover.Shape.RECTANGLE)
                .frame(mFrameRect)
                .enableBounds(true)
                .setMode(2)
                .setLevel(3)
                .view(mView)
                .activeRect(
                    mDragActiveRect
                )
                .damping(LinearDampingRatio)
                .build()
            mPhysics.addMover(mMover)


            val left = mView!!.x.toInt()
            val top = mView!!.y.toInt()
            val right = mView!!.x.toInt() + mView!!.measuredWidth
            // The frame height comes from the permanent setting, not from the view's measured
            // height.
            val bottom = mView!!.y.toInt() + getFrameHeight()
            mFrameRect.set(left, top, right, bottom)
            // Starts at the view's horizontal centre and top edge, matching how onTouch places the
            // view; a view at x=100 with width 200 starts at x=200.
            mPhysics.start(
                mView!!.x + mView!!.measuredWidth / 2,
                mView!!.y,
                mFrameRect
            )
            // Set only after start returns, so an exception above leaves the engine marked as not
            // dragging.
            mPhysicsEngineDragging = true
            DebugLog.d(
                TAG,
                "mActiveRect=" + mDragActiveRect + " mFrameRect=" + mFrameRect
            )
        } catch (e: Exception) {
            DebugLog.e(TAG, "initPhysicsWorld exception:$e")
        }
    }

    /**
     * Clamps v into min..max; for example limitRect(12f, 0f, 10f) gives 10f.
     */
    fun limitRect(v: Float, min: Float, max: Float): Float =
        when {
            v < min -> min
            v > max -> max
            else -> v
        }

    override fun onMoving(x: Float, y: Float) {
        mView.x = x
        mView.y = y
        // Keeps the frame rect at the view's top-left, truncated to whole pixels.
        mFrameRect.offsetTo(x.toInt(), y.toInt())
    }

    override fun onSteady(x: Float, y: Float) {
        DebugLog.d(TAG, "onSteady=" + x + "  " + y)
        mView.x = x
        mView.y = y
        mFrameRect.offsetTo(x.toInt(), y.toInt())
        // A steady position ends the drag session and fires the release callback.
        releasePhysicsWorld()
    }

    fun onTouch(ev: MotionEvent, view: UserPanelView?, allowDrag: Boolean) {
        // Every event, ACTION_DOWN included, goes to the tracker so the release velocity covers
        // the whole gesture.
        setVelocityTracker(ev)
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                // Re-arms initPhysicsWorld for the new gesture.
                mInitPhysicsEngineFlag = false
                mLocalTouchDragging = false
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (mPhysicsEngineDragging) {
                    // Units of 1000 give velocities in pixels per second.
                    mVelocityTracker?.computeCurrentVelocity(CurrentVelocityUnits)
                    val xVelocity = mVelocityTracker!!.getXVelocity()
                    mPhysics.release(xVelocity, mVelocityTracker!!.getYVelocity())
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (allowDrag && !mPhysicsEngineDragging) {
                    // Centres the view on the finger horizontally with its top at the finger:
                    // rawX=500 and width 200 give x=400.
                    view?.x = ev.rawX - (view?.measuredWidth ?: 0) / 2
                    view?.y = ev.rawY

                    mLocalTouchDragging = true
                    initPhysicsWorld(view!!)
                }

                // Runs in the same event right after init, so the first drag move already reaches
                // the engine.
                if (mPhysicsEngineDragging) {
                    mPhysics.drag(ev.rawX, ev.rawY)
                }
            }
        }
    }

    /**
     * @params invokeCallback default true, which invokes [mOnPhysicsWorldRelease] callback
     */
    fun releasePhysicsWorld(invokeCallback: Boolean = true) {
        try {
            // Does nothing unless the engine is dragging, so a second call after onSteady does not
            // invoke the callback again.
            if (mPhysicsEngineDragging) {
                mVelocityTracker?.recycle()
                mVelocityTracker = null
                mPhysics.stop()
                if (invokeCallback) {
                    mOnPhysicsWorldRelease?.invoke()
                }
                // Flags are cleared after the callback, so isDragging is still true inside
                // mOnPhysicsWorldRelease.
                mPhysicsEngineDragging = false
                mLocalTouchDragging = false
                DebugLog.e(TAG, "releasePhysicsWorld")
            }
        } catch (e: Exception) {
            DebugLog.e(TAG, "releasePhysicsWorld exception:$e")
        }
    }

    /**
     * Stops and destroys the world but leaves mLocalTouchDragging and the velocity tracker as they
     * are.
     */
    fun releasePhysicsWorldResource() {
        mPhysicsEngineDragging = false
        mPhysics.stop()
        mPhysics.destroy()
    }

    fun setVelocityTracker(event: MotionEvent) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain()
        }
        mVelocityTracker?.addMovement(event)
    }
}
