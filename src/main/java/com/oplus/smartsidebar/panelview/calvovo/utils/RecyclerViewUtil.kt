/*
 * Extension helpers that defer RecyclerView updates while the view is computing layout or
 * animating, and can run them with the item animator detached. A call made during layout waits for
 * one posted message. A call made during animation waits RUN_DELAY, or in runNoAnimatorSafely
 * waits for the animator's finish listener. The detached animator is restored in a later posted
 * message, and if the saved value was null, whatever animator is set by then is kept.
 */
package com.oplus.smartsidebar.panelview.calvovo.utils

import androidx.recyclerview.widget.RecyclerView
import com.coloros.calvovo.utils.DebugLog

/**
 * Delay in milliseconds used while the view is animating.
 */
const val RUN_DELAY = 250L

/** The method must be call from main thread */
fun RecyclerView.notifyItemChangedNoAnimateSafely(position: Int) {
    // A null adapter counts as zero items, so every position is rejected. With 5 items, position 5
    // returns here.
    if (position < 0 || position >= adapter?.itemCount ?: 0) return

    // Captured at call time, before any deferral, so the posted branches restore the animator that
    // was set when this was called.
    val itemAnimator = itemAnimator
    if (isComputingLayout) { // 操作中计算view布局
        post {
            this.itemAnimator = null
            adapter?.notifyItemChanged(position)
            post {
                this.itemAnimator = itemAnimator ?: this.itemAnimator
            }
        }
        return
    }

    if (isAnimating) { // 动画中
        postDelayed({
            DebugLog.d(
                "RecyclerView",
                "notifyItemChangedNoAnimateSafely postDelayed isAnimating ${isAnimating} itemAnimator ${this.itemAnimator}"
            )
            this.itemAnimator = null
            adapter?.notifyItemChanged(position)
            post {
                this.itemAnimator = itemAnimator ?: this.itemAnimator
            }
        }, RUN_DELAY)
    } else {
        this.itemAnimator = null
        adapter?.notifyItemChanged(position)
        post {
            this.itemAnimator = itemAnimator ?: this.itemAnimator
        }
    }
}

/** The method must be call from main thread */
fun RecyclerView.runNoAnimatorSafely(callback: () -> Unit) {
    if (isComputingLayout) { // 操作中计算view布局
        post {
            val savedAnimator = itemAnimator
            itemAnimator = null
            callback.invoke()
            post {
                itemAnimator = savedAnimator ?: itemAnimator
            }
        }
        return
    }
    if (isAnimating) { // 动画中
        DebugLog.d(
            "RecyclerView",
            "runNoAnimatorSafely isRunning itemAnimator ${itemAnimator}"
        )
        // ItemAnimator.isRunning with a listener calls it once the running animations finish, or
        // right away if none are running. The callback is then posted again.
        itemAnimator?.run { isRunning { // 这里等到未播放完毕的动画执行结束
            post {
                val savedAnimator = itemAnimator
                itemAnimator = null
                callback.invoke()
                post {
                    itemAnimator = savedAnimator ?: itemAnimator
                }
            }
        }}
    } else {
        val savedAnimator = itemAnimator
        itemAnimator = null
        callback.invoke()
        post {
            itemAnimator = savedAnimator ?: itemAnimator
        }
    }
}

/** The method must be call from main thread */
fun RecyclerView.runSafely(callback: () -> Unit) {
    DebugLog.d(
        "RecyclerView",
        "runSafely isComputingLayout ${isComputingLayout} isAnimating ${isAnimating}"
    )
    if (isComputingLayout) { // 操作中计算view布局
        post {
            callback.invoke()
        }
        return
    }
    if (isAnimating) { // 动画中
        DebugLog.d(
            "RecyclerView",
            "runSafely postDelayed itemAnimator ${itemAnimator}"
        )
        postDelayed({
            callback.invoke()
        }, RUN_DELAY)
    } else {
        // The view is neither computing layout nor animating, so the callback runs synchronously
        // on the caller's stack.
        callback.invoke()
    }
}
