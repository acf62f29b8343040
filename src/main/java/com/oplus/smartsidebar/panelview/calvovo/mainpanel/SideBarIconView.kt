/*
 * Draws the side bar gesture drawable, chosen by night mode, stretched to the view's size. The
 * view measures to the drawable's intrinsic size.
 */
package com.oplus.smartsidebar.panelview.calvovo.mainpanel

import android.content.Context
import android.content.res.Configuration
import android.graphics.Canvas
import android.view.View
import com.coloros.smartsidebar.R

/**
 * The side bar's gesture icon drawn inside the panel while it grows out of (or shrinks into) the
 * gesture capsule; the panel lays it out centred in the capsule's rect and fades it.
 */
class SideBarIconView(context: Context, private val panel: UserPanelView) : View(context) {

    /**
     * The night check runs only once, at construction, so a later mode switch keeps the old
     * drawable until a new view is created.
     */
    private val icon = context.getDrawable(
        if (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK ==
            Configuration.UI_MODE_NIGHT_YES
        ) R.drawable.sidebar_gesture_panel_night else R.drawable.sidebar_gesture_panel
    )

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A null drawable measures as 0 by 0.
        setMeasuredDimension(icon?.intrinsicWidth ?: 0, icon?.intrinsicHeight ?: 0)
    }

    override fun onDraw(canvas: Canvas) {
        // The bounds are reset from the current size on every draw, so a resized view stretches
        // the icon to fill it.
        icon?.setBounds(0, 0, width, height)
        icon?.draw(canvas)
    }
}
