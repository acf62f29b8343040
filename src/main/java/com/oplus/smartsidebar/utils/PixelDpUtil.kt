/*
 * Small view helpers: setting a start margin, converting pixels to dp, and enlarging a view's
 * touch area through its parent's TouchDelegate.
 */
package com.oplus.smartsidebar.utils

import android.graphics.Rect
import android.view.TouchDelegate
import android.view.View

class PixelDpUtil {

    companion object {
        /** Start margin of a view inside a margin layout. */
        fun setMarginStart(view: View, margin: Int) {
            val params = view.layoutParams as? android.view.ViewGroup.MarginLayoutParams ?: return
            params.marginStart = margin
            view.layoutParams = params
        }

        /**
         * Baseline density for dp: dp = px * 160 / density; a density of 0 yields an infinite or
         * NaN result.
         */
        private const val PATTERN_DENSITY = 160

        /**
         * Pixels to dp at the given density: 30 px at 480 gives 10 dp.
         */
        fun castPixelToDp(pixel: Int, density: Int): Float {
            return pixel.toFloat() * PATTERN_DENSITY / density
        }

        fun expandViewHitRect(view: View?, pixel: Int) {
            val parent = view?.parent
            if (view != null && parent is View) {
                val parentView = parent as View
                parentView.post { postExpandHitRect(view, pixel, parentView) }
            }
        }

        private fun postExpandHitRect(view: View, pixel: Int, parentView: View) {
            runSafely {
                val rect = Rect()
                view.getHitRect(rect)
                rect.top -= pixel
                rect.bottom += pixel
                rect.left -= pixel
                rect.right += pixel
                // A parent holds one TouchDelegate, so expanding another child of the same parent
                // replaces this one. Example: hit rect 10,10,50,50 with pixel 8 becomes 2,2,58,58.
                parentView.touchDelegate = TouchDelegate(rect, view)
            }
        }
    }
}
