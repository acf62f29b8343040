/*
 * Stores the scene setting in slot 0 of mSettingValue and hides the scene panel at once. It then
 * runs SceneStateRefreshAction on the list through runSafely.
 */
package com.oplus.view.calvovo.userpanel

import android.view.View
import com.oplus.view.calvovo.utils.runSafely

internal class SceneStateChangedAction(
        private val panel: UserPanelView,
        private val state: Boolean
) : () -> Unit {
    override fun invoke() {
        panel.mSettingValue[0] = state
        panel.mUserListPanel.setScenePanelVisibility(View.GONE)
        panel.mUserList.runSafely(SceneStateRefreshAction(panel))
    }
}
