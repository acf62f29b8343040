/*
 * Stores the show-app-label choice in slot 2 of mSettingValue, then refreshes the list through
 * runSafely with ShowAppLabelRefreshAction.
 */
package com.oplus.view.calvovo.userpanel

import com.oplus.view.calvovo.utils.runSafely

internal class ShowAppLabelStateAction(
    private val userPanelView: UserPanelView,
    private val state: Boolean
) : () -> Unit {

    override fun invoke() {
        userPanelView.mSettingValue[2] = state
        runSafely(userPanelView.mUserList, ShowAppLabelRefreshAction(userPanelView))
    }
}
