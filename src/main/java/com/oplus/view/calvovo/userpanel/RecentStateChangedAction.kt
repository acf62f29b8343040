/*
 * Stores the recent-data setting in slot 1 of mSettingValue, then runs RecentStateRefreshAction on
 * the list through runSafely.
 */
package com.oplus.view.calvovo.userpanel

import com.oplus.view.calvovo.utils.runSafely

internal class RecentStateChangedAction(
        private val panel: UserPanelView,
        private val state: Boolean
) : () -> Unit {
    override fun invoke() {
        panel.mSettingValue[1] = state
        panel.mUserList.runSafely(RecentStateRefreshAction(panel))
    }
}
