/*
 * Runs when the user-list collapse animation finishes and sets the panel to its collapsed state
 * from end values captured when the animation was built. These values cover layout top, drag bar,
 * alpha values, list margin and height, and panel height. It then appends the edit-button entry,
 * resets the list and releases the shared animator.
 */
package com.oplus.view.calvovo.userpanel

import android.animation.Animator
import android.view.View
import android.widget.TextView
import com.coloros.calvovo.utils.DebugLog
import com.oplus.view.calvovo.utils.SizeUtil
import ka.r_2
import kotlin.jvm.internal.Ref

internal class UserPanelViewCollapseEndAction(
    private val isPortrait: Boolean,
    private val isHoverMode: Boolean,
    private val panel: UserPanelView,
    private val endMarginTop: Int,
    private val itemTotalHeight: Int,
    private val allLabel: TextView?,
    private val endAlpha: Float,
    private val addBtnHolder: Ref.ObjectRef<UserDataViewHolder?>,
    private val recentViewHolder: UserDataViewHolder?,
    private val sceneHolder: UserDataViewHolder?,
    private val sceneAskHolder: UserDataViewHolder?,
    private val userListEndHeight: Int,
    private val editButtonHeight: Int,
    private val updateCount: Ref.IntRef,
    private val userPanelEndHeight: Int
) : (Animator) -> Unit {
    override fun invoke(animator: Animator) {
        DebugLog.d("UserPanelView", "collapseUserList doLast ${System.currentTimeMillis()}")
        // Layout top is pinned only in portrait or hover mode. Other layouts keep their current
        // top.
        if (isPortrait || isHoverMode) {
            panel.mPanelLayoutTop = endMarginTop
        }
        if (isPortrait) {
            panel.mUserListPanel.setDragBarAlpha(1f)
            panel.mUserListPanel.onShowDragBar(true)
        }
        // The complete button becomes visible only when the items overflow the panel, for example
        // itemTotalHeight 900 against a panel height of 800.
        if (itemTotalHeight > panel.mUserListPanel.height) {
            panel.mUserListPanel.mCompleteButton?.alpha = 1f
        }
        allLabel?.alpha = endAlpha
        addBtnHolder.element?.itemView?.alpha = 1f
        recentViewHolder?.itemView?.alpha = 1f
        sceneHolder?.itemView?.alpha = 1f
        sceneAskHolder?.itemView?.alpha = 1f
        if (panel.isShowSceneData() && panel.mSceneDataShowing.size > 0) {
            panel.mUserListPanel.setScenePanelVisibility(View.VISIBLE)
        }
        panel.mUserListPanel.setMListMarginTop(SizeUtil.getUserListMarginTop())
        panel.mUserListPanel.setMListHeight(userListEndHeight + editButtonHeight)
        // Reassigning layoutParams, rather than only changing the height field, makes the view
        // request a new layout at userPanelEndHeight.
        panel.mUserListPanel.apply {
            val layoutParams = this.layoutParams
            layoutParams.height = userPanelEndHeight
            this.layoutParams = layoutParams
        }
        panel.mUserListPanel.onRemoveCompleteBtn()

        val viewTypes = panel.mPanelData.map { it.viewType }
        DebugLog.d("UserPanelView", "collapseUserList viewTypes ${r_2.l(viewTypes)}")
        // The edit-button entry is added at most once and only when at least one user exists. It
        // goes at the last index, for example 4 in a five-entry list.
        if (panel.mUserData.size > 0 && !panel.mPanelData.contains(panel.mEditBtnData)) {
            panel.mPanelData.add(panel.mEditBtnData)
            val position = (panel.mPanelData.size - 1).coerceAtLeast(0)
            panel.mUserList.adapter?.notifyItemInserted(position)
        }
        // Posted to the list's message queue, so the item animator is set back only after this
        // callback has returned.
        panel.mUserList.post {
            panel.mUserList.itemAnimator = panel.mItemAnimator
        }
        // A failing scroll is only logged, so the flag and animator cleanup below still runs.
        try {
            panel.mUserList.scrollToPosition(0)
        } catch (e: Exception) {
            DebugLog.e("UserPanelView", e.localizedMessage)
        }
        DebugLog.d("UserPanelView", "collapseUserList updateCount ${updateCount.element}")

        // Clearing both flags and the shared animator's listeners lets a later collapse or expand
        // build a fresh animator.
        panel.setCollapseAnimating(false)
        panel.setExpandAnimating(false)
        panel.mAnimator?.removeAllUpdateListeners()
        panel.mAnimator?.removeAllListeners()
        panel.mAnimator = null
    }
}
