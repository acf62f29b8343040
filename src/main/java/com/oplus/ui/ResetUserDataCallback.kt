/*
 * Restores realme's user data to the list captured at construction by assigning that same list
 * reference, not a copy.
 */
package com.oplus.ui

import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData
import callback.NullaryCallback

class ResetUserDataCallback(private val realme:UserPanelRealme, private val
                            copyUserList:ArrayList<AppLabelData>):NullaryCallback {

    override fun invoke() {
        realme.mUserData = copyUserList
    }

}
