/*
 * Event forwarding helper whose notForwarding returns true for every position and distance and
 * ignores its arguments.
 */
package com.oplus.smartsidebar.panelview.privivex.view

import com.oplus.smartsidebar.panelview.privivex.view.refresh.EventForwardingHelper

class NoForwardingHelper : EventForwardingHelper {
    override fun notForwarding(lastX: Float, lastY: Float, distanceX: Float, distanceY: Float): Boolean {
        return true
    }
}
