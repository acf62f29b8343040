/*
 * Forwards a width change to changePanelWidth using only the first argument; the second is
 * ignored.
 */
package com.oplus.smartsidebar.panelview.calvovo.mainpanel

class PanelWidthChangeCallback(private val userPanelView:UserPanelView) : (Int, Int) -> Unit {

    override fun invoke(param1:Int,param2:Int) {
        userPanelView.changePanelWidth(true, param1, true)
    }
}
