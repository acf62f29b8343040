/*
 * Draws a pull-to-refresh header that inflates an animation view and turns it as the list is
 * dragged down, while mStatus records the refresh phase. handleDrag receives each drag offset,
 * stores it, and moves mStatus between 1 and 2 around mDragDistanceThreshold. checkRefresh and
 * doRefresh then judge that stored offset, and checkRefresh can promote the status to 3.
 * autoRefresh and refreshCompleted set 3 and 4 directly, and isRefreshing, setRefreshEnable and
 * the window hooks read mStatus to decide what to show.
 */
package com.oplus.smartsidebar.panelview.privivex.view.refresh

import com.coloros.smartsidebar.R

import app.res.ViewIds
import com.oplus.smartsidebar.utils.ActivityHelper
import v4.VibrateUtils

import android.content.Context
import android.os.Parcelable
import android.util.AttributeSet
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.oplus.anim.EffectiveAnimationView

class DefaultHeader(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseLoadingView(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "DefaultHeader"
        private const val DEFAULT_START_ROTATION = 270f
        private const val ROTATION_ANGLE = 90f
        private const val ANIMATOR_DOWN_REFRESH_RELEASE = 100L
    }

    private val pullRefreshLoadingView: EffectiveAnimationView
    /**
     * Read once at construction, and the !! throws if resources are null. It sizes the inflated
     * child and both drag distances set in init.
     */
    private var loadingViewHeight = context.resources?.getDimensionPixelSize(
        R.dimen.transfer_dock_refresh_item_height
    )!!

    private var mTotalOffset = 0f

    // 1: pulling, 2: pulled past the threshold, 3: refreshing, 4: refresh completed
    private var mStatus: Int
    /**
     * Chooses which of two haptic feedback constants setTouchFeedback sends.
     */
    private val mIsLinearMotorVersion: Boolean
    /**
     * Drag offset at which the animation view starts rotating; init sets it to one loading height.
     */
    var mDistanceBeginAnimation: Int

    /**
     * Enabling only reveals the animation while refreshing and otherwise leaves its visibility as
     * it is; disabling hides it.
     */
    override fun setRefreshEnable(enable: Boolean) {

        if (enable) {
            val isRefreshing = isRefreshing()
            if (isRefreshing) {
                pullRefreshLoadingView.visibility = View.VISIBLE
            }
        } else {
            pullRefreshLoadingView.visibility = View.GONE
        }
    }

    /**
     * Works because loadingViewHeight is initialized above, and property initializers and init
     * blocks run in source order. With a height of 100 px, rotation starts at 100 px of drag and
     * the threshold is 200 px.
     */
    init {
        mDistanceBeginAnimation = loadingViewHeight
        mDragDistanceThreshold = loadingViewHeight * 2

        mStatus = 1
        val loadingView = R.layout.layout_item_recycle_refresh_view
        val frameView = LayoutInflater.from(context).inflate(loadingView, this, false)
        val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, loadingViewHeight)
        addView(frameView, layoutParams)
        // The !! makes construction fail if the inflated layout lacks this id.
        pullRefreshLoadingView = frameView.findViewById<EffectiveAnimationView>(ViewIds.color_ep_refresh_animation)!!
        mIsLinearMotorVersion = VibrateUtils.isLinearMotor(context)
        ActivityHelper.configureView(this, false)
        // Pick the day or night animation
        if (ActivityHelper.isNightMode(context)) {
            pullRefreshLoadingView?.setAnimation("transfer_dock_head_refresh_night.json")
        } else {
            pullRefreshLoadingView?.setAnimation("transfer_dock_head_refresh.json")
        }
        pullRefreshLoadingView?.setRotation(DEFAULT_START_ROTATION)
    }

    override fun getLoadingViewHeight(): Int {
        return loadingViewHeight
    }

    /**
     * The status blocks below run one after another, so a status set by one block is seen by the
     * next in the same call.
     */
    override fun handleDrag(deltaY: Float) {
        mTotalOffset = deltaY
        if (mCanTranslation) {
            translationY = deltaY
        }

        // While refreshing, only the translation follows the drag; status and rotation stay as
        // they are.
        if (mStatus == 3) {
            return
        }
        // Dragging back to zero or above the start resets to status 1 with the starting rotation
        // and zero progress.
        if (deltaY <= 0) {
            mStatus = 1
            pullRefreshLoadingView.let {
                it.visibility = View.VISIBLE
                it.setRotation(DEFAULT_START_ROTATION)
                if (it.p()) {
                    it.u()
                }
                it.progress = 0f
            }
        }

        if (mStatus == 1) {
            if (deltaY > mDistanceBeginAnimation) {
                // Maps the span from the begin distance to the threshold onto 0..1. With begin 100
                // and threshold 200, a drag of 150 gives 0.5 and a rotation of 270 + 45 = 315
                // degrees.
                var percent: Float = (deltaY - mDistanceBeginAnimation) /
                        (mDragDistanceThreshold - mDistanceBeginAnimation)
                percent = percent.coerceAtMost(1.0f)
                percent = percent.coerceAtLeast(0.0f)
                var rotation: Float = DEFAULT_START_ROTATION + ROTATION_ANGLE * percent
                pullRefreshLoadingView?.let {
                    if (!it.p()) {
                        it.rotation = rotation
                    }
                }
            }
            // Haptic feedback fires on each entry into status 2.
            if (deltaY >= mDragDistanceThreshold) {
                mStatus = 2
                setTouchFeedback()
                pullRefreshLoadingView?.visibility = VISIBLE
            }
        }

        if (mStatus == 2) {
            // Past the threshold the rotation is half the overshoot: a drag of 260 with threshold
            // 200 gives 30 degrees. This replaces the 270-based angle set above in the same call.
            val rotation: Float = (deltaY - mDragDistanceThreshold) / 2f
            pullRefreshLoadingView?.rotation = rotation
            // Falling back to or below the threshold returns to status 1, so the next crossing
            // fires feedback again.
            if (deltaY <= mDragDistanceThreshold) {
                mStatus = 1
                pullRefreshLoadingView?.visibility = View.VISIBLE
            }
        }
    }

    private fun setTouchFeedback() {
        if (mIsLinearMotorVersion) {
            performHapticFeedback(302)
        } else {
            performHapticFeedback(301)
        }
    }

    /**
     * Succeeds from status 2, or again while already refreshing, once the stored offset is at
     * least one loading height (100 px in the example). It then fixes the status at 3.
     */
    override fun checkRefresh(): Boolean {
        return if (mStatus == 3 || mStatus == 2) {
            if (mTotalOffset >= loadingViewHeight) {
                mStatus = 3
                pullRefreshLoadingView?.clearAnimation()
                true
            } else {
                false
            }
        } else {
            false
        }
    }

    /**
     * The floats are compared exactly, so this is true only in status 3 when the stored offset
     * equals the threshold, for example exactly 200f.
     */
    override fun doRefresh(): Boolean {
        return if (mStatus == 3) {
            return (mTotalOffset == mDragDistanceThreshold.toFloat())
        } else {
            false
        }
    }

    /**
     * handleDrag changes nothing in status 4 until a drag to zero or below resets it to 1.
     */
    override fun refreshCompleted() {
        mStatus = 4
        pullRefreshLoadingView.let {
            it.clearAnimation()
            it.visibility = View.VISIBLE
        }
    }

    /**
     * Enters status 3 without any drag, so handleDrag stops rotating and isRefreshing reports
     * true.
     */
    override fun autoRefresh() {
        mStatus = 3
        pullRefreshLoadingView?.clearAnimation()
    }

    /**
     * Calls w() on the animation view after a 100 ms delay.
     */
    override fun releaseToRefresh() {
        pullRefreshLoadingView?.postDelayed(
            { pullRefreshLoadingView?.w() }, ANIMATOR_DOWN_REFRESH_RELEASE
        )
    }

    override fun setParent(parent: ViewGroup) {
        val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        parent?.addView(this, layoutParams)
    }

    override fun isRefreshing(): Boolean {
        return 3 == mStatus
    }

    /**
     * The empty body skips the default dispatch, so saved state is not restored into this view or
     * its children.
     */
    override fun dispatchRestoreInstanceState(sparseArray: SparseArray<Parcelable>) {
    }

    /**
     * Calls w() again when the view is reattached during a refresh.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        pullRefreshLoadingView?.let { loadingView ->
            if (mStatus == 3) {
                loadingView.w()
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        pullRefreshLoadingView?.let { loadingView ->
            if (loadingView.p()) {
                loadingView.u()
            }
        }
    }
}
