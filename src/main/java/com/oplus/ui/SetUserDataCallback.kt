/*
 * Applies a new user list to the panel and then refreshes the adapter, update hooks and list
 * height in that order.
 */
package com.oplus.ui

import com.coloros.calvovo.utils.CommonUtils
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData
import callback.NullaryCallback

class SetUserDataCallback(private val userDataList:List<AppLabelData>,private val realme:UserPanelRealme): NullaryCallback {
    override fun invoke() {
        DebugLog.d(
                "UserPanelRealme",
            "setUserData new  : ${userDataList.size} old : ${realme.mUserData.size} " +
                    "isAnimate ${realme.isAnimating}"
        )
        // In edit state, identical data is skipped and only logged, leaving the list untouched
        // while editing.
        if (realme.mUserListPanel.stateProvider?.isInEditState()==true && CommonUtils.isListDataSame(userDataList, realme.mUserData)) {
            DebugLog.d("UserPanelRealme", "edit now and user data is same,don't setData")
            return
        }
        // The data is stored first so that the adapter notification, onUserListUpdated and the
        // height refresh all see the new list.
        realme.updateUserData(userDataList)
        realme.mUserList.adapter?.notifyDataSetChanged()
        realme.onUserListUpdated()
        realme.refreshUserListHeight()
        // Edit state is checked again after the update, and notifyRefresh runs only if editing is
        // still active.
        if (realme.mUserListPanel.stateProvider?.isInEditState()==true) {
            realme.notifyRefresh()
        }
    }
}
