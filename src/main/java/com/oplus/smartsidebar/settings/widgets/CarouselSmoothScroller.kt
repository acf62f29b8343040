package com.oplus.smartsidebar.settings.widgets

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearSmoothScroller

internal class CarouselSmoothScroller(
    private val duration: Long,
    context: Context
) : LinearSmoothScroller(context) {

    /**
     * Milliseconds per pixel: for example 250 ms over a 1080 px width is about 0.23 ms/px, so one
     * full-width scroll takes about the duration.
     */
    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
        return duration.toFloat() / displayMetrics.widthPixels
    }

    /**
     * The scroll time does not depend on dx, so every page change takes the same time, at least
     * 250 ms.
     */
    override fun calculateTimeForScrolling(dx: Int): Int {
        return duration.coerceAtLeast(250L).toInt()
    }
}
