/*
 * Runs RecyclerView work at a point where the view can take it. During layout computation the work
 * is posted to a later loop turn; while animating it waits for ItemAnimator.isRunning to report
 * the animations finished and is then posted; otherwise it runs at once. The no-animation variants
 * detach itemAnimator around the work and put it back in a further post, so the change is applied
 * without animation.
 */
package com.oplus.view.calvovo.utils

import androidx.recyclerview.widget.RecyclerView

/**
 * [RecyclerView.notifyItemChanged] without animation, considered the [RecyclerView]
 * current state
 */
fun RecyclerView.notifyItemChangedNoAnimateSafely(position: Int) {
    // A position outside the adapter's range is ignored; with no adapter the count is 0, so every
    // position returns here.
    if (position < 0 || position >= adapter?.itemCount ?: 0) return

    // Captured at call time, so the animator restored later is the one present before any
    // deferral; runNoAnimatorSafely captures it inside the posted block instead.
    val anim = itemAnimator
    when {
        isComputingLayout -> {
            post {
                itemAnimator = null
                adapter?.notifyItemChanged(position)
                // Restoring in a further post lets the change be applied while no animator is
                // attached.
                post { if (anim != null) itemAnimator = anim }
            }
        }
        isAnimating -> {
            // The listener is called once running animations finish, or at once if none are
            // running.
            itemAnimator?.isRunning {
                post {
                    itemAnimator = null
                    adapter?.notifyItemChanged(position)
                    post { if (anim != null) itemAnimator = anim }
                }
            }
        }
        else -> {
            itemAnimator = null
            adapter?.notifyItemChanged(position)
            post { if (anim != null) itemAnimator = anim }
        }
    }
}

/**
 * do something without animation, considered the [RecyclerView] current state
 */
fun RecyclerView.runNoAnimatorSafely(callback: () -> Unit) {
    when {
        isComputingLayout -> {
            post {
                val anim = itemAnimator
                itemAnimator = null
                callback()
                post { if (anim != null) itemAnimator = anim }
            }
        }
        isAnimating -> {
            itemAnimator?.isRunning {
                post {
                    val anim = itemAnimator
                    itemAnimator = null
                    callback()
                    post { if (anim != null) itemAnimator = anim }
                }
            }
        }
        else -> {
            val anim = itemAnimator
            itemAnimator = null
            callback()
            post { if (anim != null) itemAnimator = anim }
        }
    }
}

/**
 * do something safely, considered the [RecyclerView] current state
 */
fun RecyclerView.runSafely(callback: () -> Unit) {
    when {
        isComputingLayout -> {
            post { callback() }
        }
        isAnimating -> {
            itemAnimator?.isRunning { post { callback() } }
        }
        else -> {
            callback()
        }
    }
}
