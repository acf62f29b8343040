/*
 * Handles a tap on a user list position. Taps are ignored while the panel is being dragged, while
 * the expand animation runs, or when the position is outside mUserData.
 */
package com.oplus.view.calvovo

import com.coloros.calvovo.utils.DebugLog
import com.oplus.view.data.AppLabelData

internal class UserListItemClickHandler(
    val panelView: UserPanelView
) : (Int) -> Unit {
    override fun invoke(position: Int) {
        if (this.panelView.isDraggingPanel()) return
        DebugLog.d("UserPanelView", "mPanelCell.mMaxScrollY ${this.panelView.mPanelCell.mMaxScrollY}")
        if (panelView.mUserData.size > position && position >= 0 && !this.panelView.isExpandAnimating()) {
            // The cast assumes every entry in mUserData is an AppLabelData.
            val data = panelView.mUserData[position] as AppLabelData
            val packageName = data.key
            val stateProvider = panelView.stateProvider
            val inEdit = stateProvider?.isInEditState() ?: false
            if (inEdit) {
                // delete data immediately
                panelView.mUserData.remove(data)
                panelView.mUserList?.adapter?.notifyItemRemoved(position)
                panelView.notifyRemoved(packageName)
                // In edit state the item leaves the data, the adapter and the panel at once, and
                // the height is refreshed 200 ms later.
                panelView.postDelayed(RefreshUserListRunnable(this), 200L)
            }
            val dataClicked = panelView.mUserDataBinder?.onItemClick(data, inEdit) ?: false
            // onItemClick runs in both states; only a handled click outside edit state closes the
            // panel.
            if (dataClicked && !inEdit && stateProvider != null) {
                stateProvider.closePanelImmediately(1)
            }
        }
    }
}
