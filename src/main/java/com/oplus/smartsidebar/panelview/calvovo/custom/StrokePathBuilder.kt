/*
 * Builds a rounded-rectangle outline in one Path shared through a lazily created singleton.
 */
package com.oplus.smartsidebar.panelview.calvovo.custom

import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF

/**
 * Builds the outline path of a rounded rectangle, reusing one Path.
 */
class StrokePathBuilder private constructor() {
    private val path = Path()

    fun createStrokePath(rect: Rect, radius: Float): Path {
        // Every call resets and returns the same Path, so a caller must use it before the next
        // call overwrites it.
        path.reset()
        path.addRoundRect(RectF(rect), radius, radius, Path.Direction.CW)
        return path
    }

    companion object {
        private val sInstance by lazy { StrokePathBuilder() }

        @JvmStatic
        fun getInstance(): StrokePathBuilder = sInstance
    }
}
