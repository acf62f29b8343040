/*
 * Applies a new app label list to the user panel unless it matches the current data. On a change
 * it updates the data, rebinds the whole adapter and recomputes the list height. While the panel
 * is in edit state, it also asks the panel to refresh.
 */
package com.oplus.smartsidebar.panelview.calvovo.mainpanel

import com.coloros.calvovo.utils.CommonUtils
import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData

class SetUserDataAction(private val newData:List<AppLabelData>, private val userPanelView: UserPanelView) : () -> Unit {
    override fun invoke() {
        com.coloros.calvovo.utils.DebugLog.d("UserPanelView",
            "setUserData new  : " + newData.size
                    + " old : " + userPanelView.mUserData.size + " isAnimate " + userPanelView.isAnimating()
        )

        // Equal data returns here, so no rebind, height change or refresh happens.
        if (CommonUtils.isListDataSame(newData, userPanelView.mUserData)) {
            com.coloros.calvovo.utils.DebugLog.d("UserPanelView", "edit now and user data is same,don't setData")
            return
        }
        // The data is replaced before notifyDataSetChanged, so the adapter binds the new list.
        userPanelView.updateUserData(newData)
        userPanelView.mUserList.getAdapter()?.notifyDataSetChanged()
        userPanelView.refreshUserListHeight()
        // While editing, the panel is refreshed again after the data changed
        val editState = userPanelView.mUserListPanel.getStateProvider()
        if (editState != null && editState.isInEditState()) {
            userPanelView.notifyRefresh()
        }

    }

}
