/*
 * Manages the side bar's overlay windows through the system WindowManager. addView2 adds a view
 * with given or default params and records it in mCacheRootViewSet. updateViewPosition,
 * removeWindow, isTipShowing and forceRemoveAttachedFullScreenTips consult that set, and removal
 * drops a view from the set before removing its window. updateAttachedWindow is the common path
 * for moving a window and switching its focus and touch flags. The drag, layout and bounds
 * functions first set the window's size or gravity and then route through it. The top-level
 * updateWindow calls it at once for an attached view, or retries it once after 100 ms on the main
 * handler. Every size comes from the real size of the default display.
 */
package com.oplus.smartsidebar.utils

import android.annotation.SuppressLint
import android.graphics.PixelFormat
import android.graphics.Point
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.view.ViewManager
import android.view.WindowManager
import com.coloros.calvovo.utils.DebugLog
import com.coloros.common.App

private const val TAG = "WindowUtil"

/**
 * Single slot shared by every view; holds only the latest retry that was posted with both
 * coordinates, so a newer positioned call can cancel it.
 */
private var updateWindowRunnable: Runnable? = null

/**
 * Sets the private NO_MOVE_ANIMATION flag (read by reflection) on top of the flags already set.
 */
fun removeWindowAnimation(params: WindowManager.LayoutParams) {
    // The field and the flag constant are looked up by name on every call. If either is missing or
    // cannot be read, the exception is logged and params keeps its private flags.
    try {
        val privateFlagsField = WindowManager.LayoutParams::class.java.getDeclaredField("privateFlags")
        privateFlagsField.isAccessible = true
        val noMoveAnimField = WindowManager.LayoutParams::class.java.getDeclaredField("PRIVATE_FLAG_NO_MOVE_ANIMATION")
        noMoveAnimField.isAccessible = true
        // The constant is static, so it is read with a null receiver. OR-ing it into the current
        // private flags keeps every flag already set; for example, 0b0100 or 0b0001 gives 0b0101.
        val noMoveAnimFlag = noMoveAnimField.get(null) as Int
        privateFlagsField.set(params, noMoveAnimFlag or (privateFlagsField.get(params) as Int))
    } catch (e: Exception) {
        DebugLog.e(TAG, "removeWindowAnimation", e)
    }
}

/**
 * Excludes the view's whole measured area from system gestures, so its edge swipes reach it.
 * Before the first measure this excludes a 0x0 area.
 */
fun setFullGestureExclusion(view: View) {
    try {
        // The rect is in the view's own coordinates, and each call replaces the whole list of
        // exclusion rects the view had before.
        view.systemGestureExclusionRects = mutableListOf(Rect(0, 0, view.measuredWidth, view.measuredHeight))
    } catch (e: Exception) {
        DebugLog.e(TAG, "setSystemGestureExclusion", e)
    }
}

/**
 * A single empty rect removes any earlier exclusion area; a detached view is left as it is.
 */
fun clearGestureExclusion(view: View) {
    if (view.isAttachedToWindow) {
        try {
            view.systemGestureExclusionRects = mutableListOf(Rect(0, 0, 0, 0))
        } catch (e: Exception) {
            DebugLog.e(TAG, "setSystemGestureExclusion", e)
        }
    }
}

/**
 * Moves an attached window at once; a detached one is retried once 100 ms later.
 */
fun updateWindow(view: View, windowX: Int = -1, windowY: Int = -1, focusable: Boolean = false,
    touchable: Boolean = true, forceUpdate: Boolean = false) {
    // A call with both coordinates drops any pending positioned retry, so a stale position is
    // never applied after a newer one.
    if (windowX != -1 && windowY != -1 && updateWindowRunnable != null) {
        // The null check in the same condition is what makes the !! hold. Only the runnable
        // currently in the slot is removed from the handler.
        ThreadUtil.mainHandler.removeCallbacks(updateWindowRunnable!!)
    }
    // An attached view is updated at once, on the caller's thread.
    if (view.isAttachedToWindow) {
        WindowUtil.updateAttachedWindow(view, windowX, windowY, focusable, touchable, forceUpdate)
    } else {
        // Every detached call stores its own retry here, replacing the reference to any earlier
        // one. The arguments are captured now. For example, with windowX -1 and windowY 200, if
        // the view is attached when the retry runs, only y becomes 200.
        updateWindowRunnable = Runnable {
            // Still detached after the delay: the update is dropped and not retried again.
            if (view.isAttachedToWindow) {
                WindowUtil.updateAttachedWindow(view, windowX, windowY, focusable, touchable, forceUpdate)
            }
        }
        // Posted on the main handler, so the retry runs on the main thread after 100 ms.
        ThreadUtil.mainHandler.postDelayed(updateWindowRunnable!!, 100)
    }
}

/**
 * Adds, moves and removes the side bar's own windows, and gives the display sizes they are laid
 * out against.
 */
class WindowUtil {
    companion object {
        /**
         * Fetched from the application context on each access; the !! turns a missing service into
         * an exception.
         */
        @JvmStatic
        val windowManager: WindowManager
            get() = App.sContext.getSystemService(WindowManager::class.java)!!

        /**
         * The same WindowManager, typed as the ViewManager interface for callers that only add,
         * update or remove views.
         */
        @JvmStatic
        val viewManager: ViewManager
            get() = windowManager

        /** Every root view added through this class and not removed yet. */
        val mCacheRootViewSet = LinkedHashSet<View>()

        /**
         * Uses the real size of the default display in pixels, with system bars included, in the
         * current rotation. showLog only adds a debug line.
         */
        @JvmStatic
        @JvmOverloads
        fun getDisplaySize(showLog: Boolean = false): Pair<Int, Int> {
            val point = Point()
            @Suppress("DEPRECATION")
            windowManager.defaultDisplay.getRealSize(point)
            if (showLog) {
                DebugLog.d(TAG, "getDisplaySize ${point.x} ${point.y}")
            }
            return Pair(point.x, point.y)
        }

        /**
         * Screen size and window size are both the real display size; neither is measured
         * separately.
         */
        @JvmStatic
        fun getScreenSize(): Pair<Int, Int> = getDisplaySize()

        @JvmStatic
        fun getWindowSize(): Pair<Int, Int> = getDisplaySize()

        @JvmStatic
        @JvmOverloads
        fun getDisplayWidth(showLog: Boolean = false): Int = getDisplaySize(showLog).first

        @JvmStatic
        @JvmOverloads
        fun getDisplayHeight(showLog: Boolean = false): Int = getDisplaySize(showLog).second

        @JvmStatic
        fun getScreenWidth(): Int = getDisplaySize().first

        @JvmStatic
        fun getScreenHeight(): Int = getDisplaySize().second

        /**
         * The same value as getScreenHeight and getDisplayHeight.
         */
        @JvmStatic
        fun getRealHeight(): Int = getDisplaySize().second

        /** The height the layout params are mapped against: the display height. */
        @JvmStatic
        fun getLayoutParamsMap(showLog: Boolean = false): Int = getDisplayHeight(showLog)

        /** The shorter side of the screen, the height in landscape. */
        @JvmStatic
        fun getMinScreenHeight(): Int = getDisplaySize().let { minOf(it.first, it.second) }

        /**
         * The display height as a Float, for callers that compute fractions.
         */
        @JvmStatic
        fun screenHeight(): Float = getDisplaySize().second.toFloat()

        @JvmStatic
        fun screenWidth(): Float = getDisplaySize().first.toFloat()

        /**
         * Builds new params on each call, so windows added with defaults never share one object.
         * Wrap-content size with top-start gravity makes x and y offsets from the display's
         * top-left corner.
         */
        @SuppressLint("WrongConstant")
        private fun defaultLayoutParams() = WindowManager.LayoutParams().apply {
            type = 2314
            format = PixelFormat.RGBA_8888
            // Not focusable, laid out in screen coordinates, and allowed to extend past the screen
            // edges, so a window can sit partly off screen.
            flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            width = WindowManager.LayoutParams.WRAP_CONTENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
            gravity = Gravity.TOP or Gravity.START
            packageName = App.sContext.packageName
        }

        /**
         * Adds [view] as a window at (x, y). [updateInputReceiveRegion] tells whether the window
         * keeps its own input region; with global input the side bar region is set elsewhere.
         */
        @JvmStatic
        @JvmOverloads
        fun addView2(view: View, x: Int, y: Int, params: WindowManager.LayoutParams? = null,
            updateInputReceiveRegion: Boolean = true) {
            // The set is checked as well as the attach state, because a view added a moment ago
            // may not report itself attached yet. A second add of the same view would make
            // WindowManager throw.
            if (view.isAttachedToWindow || mCacheRootViewSet.contains(view)) {
                DebugLog.d(TAG, "addView2 already added $view")
                return
            }
            // Given params are written in place (x and y), so the caller's object carries the new
            // position afterwards.
            val lp = params ?: defaultLayoutParams()
            lp.x = x
            lp.y = y
            // The view enters the set only after addView returns, so a failed add leaves no entry
            // and a later call can try again.
            try {
                windowManager.addView(view, lp)
                mCacheRootViewSet.add(view)
                DebugLog.d(TAG, "addView2 $x $y input:$updateInputReceiveRegion $view")
            } catch (e: Exception) {
                DebugLog.e(TAG, "addView2", e)
            }
        }

        @JvmStatic
        @JvmOverloads
        fun addView(view: View?, x: Int, y: Int, params: WindowManager.LayoutParams? = null,
            updateInputReceiveRegion: Boolean = true) {
            // A null view is ignored without a log line.
            view?.let { addView2(it, x, y, params, updateInputReceiveRegion) }
        }

        /** Moves [view] to (x, y) with [params], adding it first when it is not shown yet. */
        @JvmStatic
        fun updateViewPosition(view: View, x: Int, y: Int, params: WindowManager.LayoutParams,
            updateInputReceiveRegion: Boolean = true) {
            // A view that is tracked but not yet attached still gets x and y written into params,
            // but updateLayout skips the relayout for it.
            if (view.isAttachedToWindow || mCacheRootViewSet.contains(view)) {
                params.x = x
                params.y = y
                updateLayout(view, params)
            } else {
                addView2(view, x, y, params, updateInputReceiveRegion)
            }
        }

        @JvmStatic
        fun removeWindow(view: View) {
            // The view leaves the set first, so even a failed removal stops it being tracked.
            mCacheRootViewSet.remove(view)
            try {
                // A view that is neither attached nor parented is only dropped from the set.
                // removeViewImmediate detaches the view before it returns, instead of on a later
                // frame.
                if (view.isAttachedToWindow || view.parent != null) {
                    windowManager.removeViewImmediate(view)
                }
            } catch (e: Exception) {
                DebugLog.e(TAG, "removeWindow", e)
            }
        }

        @JvmStatic
        fun removeView(view: View?) {
            view?.let { removeWindow(it) }
        }

        @JvmStatic
        fun removeAllViews() {
            // Iterates a copy, because removeWindow changes the set; removing from a LinkedHashSet
            // while iterating it throws ConcurrentModificationException.
            ArrayList(mCacheRootViewSet).forEach { removeWindow(it) }
        }

        @JvmStatic
        fun isTipShowing(): Boolean = mCacheRootViewSet.any { it is TipsView && it.isAttachedToWindow }

        /** Removes the full-screen tip hosts that are still attached. */
        @JvmStatic
        fun forceRemoveAttachedFullScreenTips() {
            // filter builds a separate list first, so removals during forEach do not disturb the
            // iteration. Every TipsView or FullScreenView in the set is passed to removeWindow.
            mCacheRootViewSet.filter { it is TipsView || it is FullScreenView }.forEach { removeWindow(it) }
        }

        private fun updateLayout(view: View, lp: WindowManager.LayoutParams) {
            try {
                // Only attached views are relaid. A detached one is skipped without a log line,
                // and a WindowManager failure is logged, not thrown.
                if (view.isAttachedToWindow) {
                    windowManager.updateViewLayout(view, lp)
                }
            } catch (e: Exception) {
                DebugLog.e(TAG, "updateViewLayout", e)
            }
        }

        private fun setFlag(lp: WindowManager.LayoutParams, flag: Int, on: Boolean) {
            // Sets or clears only the given bits: with flags 0b1001 and flag 0b0010, on gives
            // 0b1011, and off gives 0b1001 again.
            lp.flags = if (on) lp.flags or flag else lp.flags and flag.inv()
        }

        /**
         * Moves an attached window (a coordinate of -1 keeps the current one) and sets whether it
         * takes focus and touches. Without [forceUpdate] an unchanged window is not relaid.
         */
        @JvmStatic
        @JvmOverloads
        fun updateAttachedWindow(view: View, windowX: Int = -1, windowY: Int = -1, focusable: Boolean = false,
            touchable: Boolean = true, forceUpdate: Boolean = false, animate: Boolean = false) {
            // Returns without change when the view's params are not window params, as for a view
            // that is not hosted as a window.
            val lp = view.layoutParams as? WindowManager.LayoutParams ?: return
            val oldX = lp.x
            val oldY = lp.y
            // The old position and flags are kept so that, after all edits, the code can tell
            // whether anything changed.
            val oldFlags = lp.flags
            if (windowX != -1) lp.x = windowX
            if (windowY != -1) lp.y = windowY
            // The booleans are inverted because the window flags state the opposite: NOT_FOCUSABLE
            // and NOT_TOUCHABLE.
            setFlag(lp, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, !focusable)
            setFlag(lp, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, !touchable)
            // With animate, the private flags are left as they are. Without it, the
            // no-move-animation flag is added on top of them.
            if (!animate) {
                removeWindowAnimation(lp)
            }
            // Width, height, gravity and private flags are not compared. For example, a window at
            // (0, 300) asked for (-1, 300) with the same focus and touch state is not relaid
            // unless forceUpdate is set.
            if (forceUpdate || oldX != lp.x || oldY != lp.y || oldFlags != lp.flags) {
                updateLayout(view, lp)
            }
        }

        /** While dragging, the window covers the whole screen at (0, 0). */
        @JvmStatic
        fun updateWindowForDrag(view: View, isFocusable: Boolean, isTouchable: Boolean) {
            // Size is set here before the call, and forceUpdate is passed because a size change
            // alone would not count as a change in updateAttachedWindow.
            val lp = view.layoutParams as? WindowManager.LayoutParams ?: return
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.MATCH_PARENT
            updateAttachedWindow(view, 0, 0, isFocusable, isTouchable, forceUpdate = true)
        }

        /**
         * Places the panel window at (x, y). A narrow panel wraps its content; released, the
         * window covers the screen again.
         */
        @JvmStatic
        fun updateWindowLayout(view: View, x: Int = -1, y: Int = -1, isAnimation: Boolean = false,
            updateBlur: Boolean = true, isRelease: Boolean = false, isNarrowPanel: Boolean = false) {
            val lp = view.layoutParams as? WindowManager.LayoutParams ?: return
            // Narrow takes precedence over release when both are set; with neither, the window
            // keeps its current size.
            if (isNarrowPanel) {
                lp.width = WindowManager.LayoutParams.WRAP_CONTENT
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            } else if (isRelease) {
                lp.width = WindowManager.LayoutParams.MATCH_PARENT
                lp.height = WindowManager.LayoutParams.MATCH_PARENT
            }
            DebugLog.d(TAG, "updateWindowLayout $x $y blur:$updateBlur release:$isRelease narrow:$isNarrowPanel")
            // Always relaid, since a size change alone would not trigger it. The window is always
            // made not focusable and touchable, and isAnimation decides whether the move animation
            // is suppressed.
            updateAttachedWindow(view, x, y, focusable = false, touchable = true, forceUpdate = true, animate = isAnimation)
        }

        /**
         * Sets the file bag window's bounds: expanded it covers the screen, otherwise it wraps
         * the panel at (x, y), or at the side bar's gravity with [gravitySideBar].
         */
        @JvmStatic
        fun updateWindowBounds(view: View, x: Int = -1, y: Int = -1, expand: Boolean = true,
            animate: Boolean = false, gravitySideBar: Boolean = false) {
            val lp = view.layoutParams as? WindowManager.LayoutParams ?: return
            // Both sides get the same value: MATCH_PARENT when expanded, WRAP_CONTENT otherwise.
            val size = if (expand) WindowManager.LayoutParams.MATCH_PARENT else WindowManager.LayoutParams.WRAP_CONTENT
            lp.width = size
            lp.height = size
            // Without gravitySideBar, the gravity already in the params is kept.
            if (gravitySideBar) {
                lp.gravity = Gravity.TOP or Gravity.START
            }
            // forceUpdate is passed so that a change of size or gravity alone is still applied.
            updateAttachedWindow(view, x, y, focusable = false, touchable = true, forceUpdate = true, animate = animate)
        }
    }
}
