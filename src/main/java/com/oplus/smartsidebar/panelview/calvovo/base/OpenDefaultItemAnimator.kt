/*
 * Extends RecyclerView's DefaultItemAnimator with its own add animation and per-batch control of
 * change animations. animateChange collects holders into pendingChanges, and runPendingAnimations
 * applies changeInterpolator to them before the base class runs them. Add animators are tracked in
 * runningAdds, so endAnimation, endAnimations and isRunning also cover animations the base class
 * does not know about.
 */
package com.oplus.smartsidebar.panelview.calvovo.base

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

/**
 * DefaultItemAnimator opened for the panel lists: change animations run with [changeInterpolator],
 * and the add animation (a fade in over addDuration) runs on the animator that
 * [animateAddAddition] gives for the view, so a subclass can hand out a per-view cached animator.
 */
open class OpenDefaultItemAnimator : DefaultItemAnimator() {

    /**
     * Null leaves the default interpolator on the change animations.
     */
    var changeInterpolator: TimeInterpolator? = null

    /**
     * Set before a change of the items' places (a column change): the changes of the next batch
     * are shown at once instead of cross-fading. Cleared when the batch runs.
     */
    var isDragItemChange = false

    /**
     * Holders of the current batch's changes. animateChange fills it and runPendingAnimations
     * empties it.
     */
    private val pendingChanges = ArrayList<RecyclerView.ViewHolder>()
    /**
     * Holder to its running add animator. An entry is removed in the animator's end listener.
     */
    private val runningAdds = HashMap<RecyclerView.ViewHolder, ValueAnimator>()

    /**
     * The animator the add animation of [view] runs on.
     */
    open fun animateAddAddition(view: View): ValueAnimator = ValueAnimator()

    /**
     * Returns false because the animator starts at once, so no runPendingAnimations call is needed
     * for an add.
     */
    override fun animateAdd(holder: RecyclerView.ViewHolder): Boolean {
        endAnimation(holder)
        val view = holder.itemView
        view.alpha = 0f
        val animator = animateAddAddition(view)
        // The animator may be reused for the same view. Old listeners are removed before cancel,
        // so cancelling does not fire an earlier end callback for a stale holder.
        animator.removeAllUpdateListeners()
        animator.removeAllListeners()
        animator.cancel()
        animator.setFloatValues(0f, 1f)
        animator.duration = addDuration
        animator.addUpdateListener { view.alpha = it.animatedValue as Float }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                dispatchAddStarting(holder)
            }

            override fun onAnimationEnd(animation: Animator) {
                animation.removeListener(this)
                view.alpha = 1f
                runningAdds.remove(holder)
                dispatchAddFinished(holder)
                // Reports the whole batch finished only when no other add and no base-class
                // animation is still running.
                if (!isRunning) {
                    dispatchAnimationsFinished()
                }
            }
        })
        runningAdds[holder] = animator
        animator.start()
        return false
    }

    override fun animateChange(
        oldHolder: RecyclerView.ViewHolder,
        newHolder: RecyclerView.ViewHolder,
        preInfo: ItemHolderInfo,
        postInfo: ItemHolderInfo
    ): Boolean {
        // Both holders are reported finished at once and false is returned, so no cross-fade is
        // scheduled. newHolder is reported separately only when it is a different object.
        if (isDragItemChange) {
            dispatchChangeFinished(oldHolder, true)
            if (newHolder !== oldHolder) {
                dispatchChangeFinished(newHolder, false)
            }
            return false
        }
        val result = super.animateChange(oldHolder, newHolder, preInfo, postInfo)
        pendingChanges.add(oldHolder)
        if (newHolder !== oldHolder) {
            pendingChanges.add(newHolder)
        }
        return result
    }

    override fun runPendingAnimations() {
        // The change animations run on each view's ViewPropertyAnimator, which keeps the
        // interpolator set here.
        changeInterpolator?.let { interpolator ->
            pendingChanges.forEach { it.itemView.animate().interpolator = interpolator }
        }
        pendingChanges.clear()
        isDragItemChange = false
        super.runPendingAnimations()
    }

    override fun endAnimation(item: RecyclerView.ViewHolder) {
        // end() runs the end listener, which removes the entry and dispatches add finished before
        // the base class ends its own animation.
        runningAdds[item]?.end()
        super.endAnimation(item)
    }

    override fun endAnimations() {
        // Copies the values first, because each end() removes its entry from runningAdds during
        // the loop.
        ArrayList(runningAdds.values).forEach { it.end() }
        super.endAnimations()
    }

    /**
     * Counts the add animators too, so callers wait until they finish.
     */
    override fun isRunning(): Boolean = runningAdds.isNotEmpty() || super.isRunning()
}
