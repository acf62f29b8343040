/*
 * A shared callback that takes a String, ignores it, and does nothing.
 */
package com.oplus.smartsidebar.panelview.calvovo.mainpanel

object NotifyRemovedCallback: (String) -> Unit {
    override fun invoke(it:String) {
    }

}
