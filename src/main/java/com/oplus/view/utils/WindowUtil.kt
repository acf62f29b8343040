/*
 * Extensions for a floating view's window: they set its system gesture exclusion rects, turn on
 * the private no-move-animation flag through reflection, and apply position and flag updates.
 * updateWindow hands the work to WindowUtil.updateAttachedWindow while the view is attached;
 * otherwise it tries once more after 100 ms. Only a retry with both coordinates set is kept in the
 * shared updateWindowRunnable, so the next call that has coordinates cancels it.
 */
package com.oplus.view.utils

import android.graphics.Rect
import android.view.View
import android.view.WindowManager
import com.coloros.calvovo.utils.DebugLog
import threads.MainHandlerHolder
import threads.runDelayed

private const val TAG = "WindowUtil"
private var updateWindowRunnable: Runnable? = null
/**
 * Reused buffer that getLocationOnScreen fills in place; index 0 holds x and index 1 holds y.
 */
private var screenPosition = intArrayOf(0, 0)

fun View.dontInterceptTouchEvent() {
    if (isAttachedToWindow) {
        // A single empty rect replaces any earlier exclusion, so system gestures apply over the
        // whole view again.
        val rects = mutableListOf(Rect(0, 0, 0, 0))
        try {
            systemGestureExclusionRects = rects
        } catch (e: Exception) {
            DebugLog.e(TAG, "setSystemGestureExclusion", e)
        }
    }
}

fun View.interceptTouchEventHighest() {
    // Before the first measure both sizes are 0, which gives an empty rect and excludes nothing.
    val rects = mutableListOf(Rect(0, 0, measuredWidth, measuredHeight))
    try {
        systemGestureExclusionRects = rects
    } catch (e: Exception) {
        DebugLog.e(TAG, "setSystemGestureExclusion", e)
    }
}

private fun View?.logViewScreenPosition() {
    if (DebugLog.isDebuggable() && this != null) {
        kotlin.runCatching {
            getLocationOnScreen(screenPosition)
            DebugLog.d(TAG, "smmc ScreentPostion is : ${screenPosition[0]} ${screenPosition[1]} $this")
        }.onFailure {
            DebugLog.e(TAG, "ScreentPostion error $this", it)
        }
    }
}

fun WindowManager.LayoutParams.removeWindowAnimation() {

    // 通过反射获取NO_MOVE_ANIM的值.

    val privateFlagsField = WindowManager.LayoutParams::class.java.getDeclaredField("privateFlags")

    privateFlagsField.isAccessible = true

    val noMoveAnimField = WindowManager.LayoutParams::class.java.getDeclaredField("PRIVATE_FLAG_NO_MOVE_ANIMATION")

    noMoveAnimField.isAccessible = true

    // The constant is static, so it is read with a null receiver.
    val noMoveAnimFlag = noMoveAnimField.get(null) as Int

    val privateFlags = privateFlagsField.get(this) as Int

    // 或layoutParams的privateFlag

    privateFlagsField.set(this, noMoveAnimFlag or privateFlags)

}

fun View.updateWindow(windowX: Int = -1, windowY: Int = -1, focusable: Boolean = false,
    touchable: Boolean = true, forceUpdate: Boolean = false) {
    val view = this
    DebugLog.d(TAG, "updateWindow windowX $windowX windowY $windowY isAttachedToWindow: ${view.isAttachedToWindow} " +
            "updateWindowRunnable: $updateWindowRunnable $view")
    // Cancellation needs both coordinates; a call with -1 leaves a pending positioned retry in
    // place.
    if (windowX != -1 && windowY != -1 && updateWindowRunnable != null) {
        MainHandlerHolder.getMainHandler().removeCallbacks(updateWindowRunnable!!)
    }
    if (view.isAttachedToWindow) {
        WindowUtil.updateAttachedWindow(view, windowX, windowY, focusable, touchable, forceUpdate)
    } else {
        if (windowX != -1 && windowY != -1) {
            updateWindowRunnable = Runnable { toUpdateWindow(view, windowX, windowY, focusable, touchable, forceUpdate) }
            MainHandlerHolder.getMainHandler().postDelayed(updateWindowRunnable!!, 100)
        } else {
            // Coordinates unknown: retry later without tracking a cancellable runnable
            runDelayed(100) { toUpdateWindow(view, windowX, windowY, focusable, touchable, forceUpdate) }
        }
    }
}

private fun toUpdateWindow(view: View, windowX: Int = -1, windowY: Int = -1, focusable: Boolean = false,
    touchable: Boolean = true, forceUpdate: Boolean = false) {
    DebugLog.d(TAG, "toUpdateWindow() isAttachedToWindow:${view.isAttachedToWindow} windowX:$windowX")
    // Runs only once; if the view is still detached, the update is dropped.
    if (view.isAttachedToWindow) {
        WindowUtil.updateAttachedWindow(view, windowX, windowY, focusable, touchable, forceUpdate)
    }
}
