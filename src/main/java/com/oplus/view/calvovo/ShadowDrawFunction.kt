/*
 * Draws a ShadowDrawable filling a width-by-height area from the canvas origin, setting its bounds
 * first so each call draws at the current size.
 */
package com.oplus.view.calvovo

import android.graphics.Canvas
import com.oplus.smartsidebar.panelview.calvovo.custom.ShadowDrawable

internal class ShadowDrawFunction(private val drawable: ShadowDrawable) : (Canvas, @ParameterName(name = "width") Int, @ParameterName(
    name = "height") Int) -> Unit
{
    override fun invoke(canvas: Canvas, width: Int, height: Int) {
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)
    }
}
