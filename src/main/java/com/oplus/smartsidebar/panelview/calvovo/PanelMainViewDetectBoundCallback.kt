/*
 * Builds the on-screen rectangle covered by the user panel, stretched out to the screen edge on
 * the panel's side. For example, with the panel at (100, 200), 300 wide, 400 high and on the left,
 * it returns Rect(0, 200, 400, 600).
 */
package com.oplus.smartsidebar.panelview.calvovo

import android.graphics.Rect
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.UserPanelView
import com.oplus.smartsidebar.utils.WindowUtil

internal class PanelMainViewDetectBoundCallback(
    private val userPanelView: UserPanelView,
    private val panelMainView: PanelMainView
) : () -> Rect {
    override fun invoke(): Rect {
        val location = IntArray(2)
        userPanelView.getLocationOnScreen(location)
        // The left edge is pinned to x = 0 for a left panel, while a right panel's right edge is
        // pinned to the display width.
        val left = if (panelMainView.mIsLeft) 0 else location[0]
        val top = location[1]
        val right = if (panelMainView.mIsLeft) {
            location[0] + userPanelView.measuredWidth
        } else {
            WindowUtil.getDisplayWidth()
        }
        val bottom = location[1] + userPanelView.measuredHeight
        return Rect(left, top, right, bottom)
    }
}
