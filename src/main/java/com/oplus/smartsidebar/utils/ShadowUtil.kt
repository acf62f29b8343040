package com.oplus.smartsidebar.utils

import android.view.View
import com.coloros.smartsidebar.R

/**
 * The panel's shadow: the room it needs around the panel, and its strength while the panel slides.
 */
object ShadowUtil {
    /** Inset of the panel inside a window that must still show its shadow. */
    fun getShadowGap(): Int = ResourceUtil.getDimensionInt(R.dimen.panel_zoom_shader_elevation)

    /** The shadow grows with [fraction] (0 hidden .. 1 full). */
    fun updateShadow(view: View?, fraction: Float) = ElevationUtil.setScaledElevation(view, fraction)
}
