/*
 * Each time it is invoked, passes the app label list given at construction to the user panel's
 * setUserData.
 */
package com.oplus.smartsidebar.panelview.calvovo.mainpanel

import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData

class CheckResetUserDataSetUserDataAction(private val userPanelView:UserPanelView,private val copyUserList: ArrayList<AppLabelData>) : () -> Unit {
    override fun invoke() {
        userPanelView.setUserData(copyUserList)
    }
}
