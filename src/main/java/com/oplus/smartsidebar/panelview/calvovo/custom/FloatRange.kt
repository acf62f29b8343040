/*
 * A mutable float interval, assigned as range[start] = end, that can clamp a value, test
 * membership and report its length.
 */
package com.oplus.smartsidebar.panelview.calvovo.custom

class FloatRange {
    var start: Float = 0f
    var end: Float = 0f

    fun coerceIn(num: Float): Float {
        // Kotlin's coerceIn throws IllegalArgumentException when start > end. In that case isIn
        // just returns false and size is negative.
        return num.coerceIn(start, end)
    }

    operator fun set(start: Float, end: Float) {
        this.start = start
        this.end = end
    }

    fun isIn(num: Float): Boolean {
        return num in start..end
    }

    fun size(): Float {
        return end - start
    }

    override fun toString(): String {
        return "FloatRange{s:$start, e:$end}"
    }
}
