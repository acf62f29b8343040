/*
 * Mutable integer span whose size is end minus start; applyDelta shifts the chosen ends into an
 * output range, and applyDeltaAndBound also clamps that result and reports how much its size
 * changed.
 */
package com.oplus.smartsidebar.panelview.calvovo.custom

import kotlin.math.abs

class IntRange {

    var start = 0

    var end = 0

    fun applyDelta(moveStart: Boolean, moveEnd: Boolean, delta: Int, out: IntRange) {
        out.start = if (moveStart) start + delta else start
        out.end = if (moveEnd) end + delta else end
    }

    /**
     * Clamps start to at least 0 and end to at most limit, then enforces minSize and maxSize by
     * moving the dragged side, which can push past those bounds again. E.g. 100..300, moveEnd,
     * delta 500, limit 600, maxSize 400 gives 100..500 and returns 200.
     */
    fun applyDeltaAndBound(
        moveStart: Boolean, moveEnd: Boolean, delta: Int,
        minSize: Int, maxSize: Int, limit: Int, out: IntRange?
    ): Int {
        if (out == null) {
            return 0
        }
        applyDelta(moveStart, moveEnd, delta, out)
        if (out.start < 0) {
            out.start = 0
        }
        if (out.end > limit) {
            out.end = limit
        }
        if (out.size() < minSize) {
            if (moveStart) {
                out.start = out.end - minSize
            } else {
                if (moveEnd) {
                    out.end = out.start + minSize
                }
            }
        }
        if (out.size() > maxSize) {
            if (moveStart) {
                out.start = out.end - maxSize
            } else {
                if (moveEnd) {
                    out.end = out.start + maxSize
                }
            }
        }
        return if (moveEnd) {
            out.size() - size()
        } else {
            size() - out.size()
        }
    }

    fun coerceIn(num: Int): Int {
        return num.coerceIn(start, end)
    }

    /**
     * Ties go to start; num inside the range still maps to an endpoint.
     */
    fun coerceNearest(num: Int): Int {
        return if (abs(num - start) <= abs(num - end)) {
            start
        } else end
    }

    fun isIn(num: Int): Boolean {
        return start <= num && num <= end
    }

    operator fun set(start: Int, end: Int) {
        this.start = start
        this.end = end
    }

    fun size(): Int {
        return end - start
    }

    override fun toString(): String {
        return "IntRange{s:$start, e:$end}"
    }
}
