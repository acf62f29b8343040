/*
 * Declares one Boolean check that takes a point and two drag distances.
 */
package com.oplus.smartsidebar.panelview.privivex.view.refresh

interface EventForwardingHelper {

    fun notForwarding(x: Float, y: Float, mOriginSmoothInterpolatorDistanceY: Float, dragDistance: Float): Boolean
}
