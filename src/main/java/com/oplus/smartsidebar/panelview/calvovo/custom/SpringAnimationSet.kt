/*
 * Groups dynamicanim springs under string tags, starts them together and counts them down through
 * one shared end listener. runningCount is set to the number of springs at start, and each end
 * event lowers it. The listeners' onAnimEnd fires when it reaches zero.
 */
package com.oplus.smartsidebar.panelview.calvovo.custom

import dynamicanim.DynamicAnim
import dynamicanim.KeyFilter

/**
 * Springs started together; the listener hears the start of the set and its end, once every
 * spring has come to rest.
 */
class SpringAnimationSet {

    interface AnimListener {
        fun onAnimStart()
        fun onAnimEnd()
    }

    private val animations = LinkedHashMap<String, KeyFilter>()
    private val listeners = ArrayList<AnimListener>()
    /**
     * Springs still running from the last startAnimations. Zero means idle.
     */
    private var runningCount = 0

    private val endListener = DynamicAnim.EndListener { _, _, _, _ ->
        if (runningCount > 0) {
            runningCount--
            if (runningCount == 0) {
                ArrayList(listeners).forEach { it.onAnimEnd() }
            }
        }
    }

    /** A tag already in the set is replaced. */
    fun addAnimationWithTag(animation: KeyFilter, tag: String) {
        // Detaching the end listener from the replaced spring keeps its later end events from
        // lowering the count.
        animations.remove(tag)?.removeEndListener(endListener)
        animation.addEndListener(endListener)
        animations[tag] = animation
    }

    fun addAnimListener(listener: AnimListener) {
        listeners.add(listener)
    }

    fun startAnimations() {
        if (animations.isEmpty()) {
            return
        }
        animations.values.forEach { it.cancel() }
        // Set before the springs start, so an end event during start already counts down from the
        // full number.
        runningCount = animations.size
        ArrayList(listeners).forEach { it.onAnimStart() }
        animations.values.forEach { it.start() }
    }

    /** Cancels the springs and forgets them and the listeners. */
    fun clearAllAnimations() {
        animations.values.forEach {
            it.removeEndListener(endListener)
            it.cancel()
        }
        animations.clear()
        listeners.clear()
        runningCount = 0
    }
}
