/*
 * Supplies a view outline as a rounded rectangle from stored bounds and radius. It uses the
 * OplusOutline smooth-corner variant when radiusWeight is nonzero and
 * CommonFeatureOption.getSmoothType() is not 0.
 */
package com.oplus.smartsidebar.panelview.calvovo.custom

import android.graphics.Outline
import android.graphics.Rect
import android.view.View
import android.view.ViewOutlineProvider
import com.coloros.common.utils.CommonFeatureOption
import com.oplus.graphics.OplusOutline

class RoundViewOutlineProvider : ViewOutlineProvider() {
    private var boundRect = Rect(0, 0, 0, 0)
    private var radius = 0f
    private var radiusWeight = 0f

    override fun getOutline(view: View?, outline: Outline?) {
        if (radiusWeight == 0f || CommonFeatureOption.getSmoothType() == 0) {
            outline?.setRoundRect(boundRect, radius)
        } else {
            OplusOutline(outline).setSmoothRoundRect(boundRect, radius, radiusWeight)
        }
    }

    /**
     * Each parameter defaults to the stored value, so a caller can pass only the one to change;
     * the rect's coordinates are copied into boundRect.
     */
    fun updateOutlineParam(
        rect: Rect = boundRect,
        radius: Float = this.radius,
        radiusWeight: Float = this.radiusWeight
    ) {
        boundRect.set(rect)
        this.radius = radius
        this.radiusWeight = radiusWeight
    }
}
