/*
 * Scrolls the user list at a fixed speed that does not depend on screen density, and ends with the
 * target item aligned to the top.
 */
package com.oplus.smartsidebar.panelview.calvovo.mainpanel

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearSmoothScroller

class UserPanelSmoothScroller(context:Context) : LinearSmoothScroller(context) {

    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
        return 0.6f
    }
    override fun getVerticalSnapPreference(): Int {
        return SNAP_TO_START
    }
}
