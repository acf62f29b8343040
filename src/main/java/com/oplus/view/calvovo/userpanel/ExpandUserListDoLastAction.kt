/*
 * Runs when the user-list expand animation ends and snaps the panel, the list, the label, the
 * header holders and the complete button to the end values captured at construction. It ignores
 * the Animator and writes directly into fields of UserPanelView and its mUserListPanel. It then
 * restores normal list behaviour, such as the item animator and the scroll position. The
 * expand-animating flag is cleared only as the very last step.
 */
package com.oplus.view.calvovo.userpanel

import android.animation.Animator
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

internal class ExpandUserListDoLastAction(
    private val userPanelView: UserPanelView,
    private val isHoverMove: Boolean,
    private val endMarginTop: Int,
    private val isPortrait: Boolean,
    private val userListEndHeight: Int,
    private val userListEndMarginTop: Int,
    private val allLabel: TextView?,
    private val endAlpha: Float,
    private val recentViewHolder: UserDataViewHolder?,
    private val sceneHolder: UserDataViewHolder?,
    private val sceneAskHolder: UserDataViewHolder?,
    private val drawableEndColor: Int,
    private val strokeEndColor: Int,
    private val textEndColor: Int,
    private val userPanelEndHeight: Int
) : (Animator) -> Unit {
    override fun invoke(@Suppress("UNUSED_PARAMETER") animator: Animator) {
        // The panel top moves only when the view is portrait now or during a hover move; this
        // checks the view's current isPortrait, while the drag-bar step below uses the captured
        // flag.
        if (userPanelView.isPortrait || isHoverMove) {
            userPanelView.mPanelLayoutTop = endMarginTop
        }

        if (isPortrait) {
            userPanelView.mUserListPanel.dragBarAlpha = 0f
            userPanelView.mUserListPanel.dragBarVisibility = View.GONE
        }

        userPanelView.mUserListPanel.mListHeight = userListEndHeight
        userPanelView.mUserListPanel.mListMarginTop = userListEndMarginTop
        // The params are assigned back to the panel, not just changed, so the view lays itself out
        // again with the end height.
        val params = userPanelView.mUserListPanel.layoutParams as ViewGroup.LayoutParams
        params.height = userPanelEndHeight
        userPanelView.mUserListPanel.layoutParams = params

        allLabel?.alpha = endAlpha
        // The recent, scene and scene-ask header rows are hidden through alpha, not removed, and
        // any null holder is skipped.
        recentViewHolder?.itemView?.alpha = 0f
        sceneHolder?.itemView?.alpha = 0f
        sceneAskHolder?.itemView?.alpha = 0f
        userPanelView.mUserListPanel.onReset()
        userPanelView.mUserListPanel.scenePanelVisibility = View.GONE
        userPanelView.mUserList.itemAnimator = userPanelView.mItemAnimator
        // Requires the list's adapter to be a UserListAdapter; scrolling to the item count, one
        // past the last index, moves to the end of the list.
        val itemCount = (userPanelView.mUserList.adapter as UserListAdapter).itemCount
        userPanelView.mUserList.scrollToPosition(itemCount)

        // Item labels are set fully opaque only when the show-app-label setting is off.
        if (!userPanelView.isShowAppLabel) {
            userPanelView.setAllItemLabelAlpha(1.0f)
        }
        userPanelView.mCompleteButton?.setDrawableColor(drawableEndColor)
        userPanelView.mCompleteButton?.setStrokeColor(strokeEndColor)
        userPanelView.mCompleteButton?.setTextColor(textEndColor)
        sceneHolder?.resetSceneTitleState()
        userPanelView.setExpandAnimating(false)
    }
}
