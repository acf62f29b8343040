/*
 * A callback interface for the float bar seek bars, with separate calls for previews and commits.
 * Position is previewed and committed as the same kind of Float. Size is previewed in pixels but
 * committed as seek bar progress, so the two size calls take different units.
 */
package com.oplus.smartsidebar.settings.widgets

/**
 * Receives what the float bar seek bars report: tracking start and stop, previews while dragging
 * and the values committed when the drag ends.
 */
interface PromiseHandler {
    fun onTrackingStart()

    fun onTrackingStop()

    /** Vertical position as a fraction of the screen height. */
    fun previewPosition(position: Float)

    fun commitPosition(position: Float)

    /** Bar height in pixels. */
    fun previewSize(size: Int)

    /** Seek bar progress (0 to 100) of the bar size. */
    fun commitSize(progress: Int)

    fun setAlpha(alpha: Int)

    /** The alpha values the seek bar sections stand for. */
    fun setValues(values: IntArray)
}
