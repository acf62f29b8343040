/*
 * Runs the final steps when the user list collapse animation ends. In portrait or hover mode it
 * sets the panel top; in every case it restores the holders' alpha and the elevation, fixes the
 * list panel at its end height, and scrolls back to the top. It then clears the animation state on
 * the panel. The end values are fixed when the action is built, and updateCount is only read for
 * logging.
 */
package com.oplus.smartsidebar.panelview.calvovo.mainpanel

import android.animation.Animator
import android.view.ViewGroup
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.BaseUserViewHolder
import com.oplus.smartsidebar.utils.ElevationUtil
import kotlin.jvm.internal.Ref

class CollapseUserListEndAction(
    private val isPortrait: Boolean,private val isHoverMode: Boolean
    ,private val userPanelView:UserPanelView,
    private val endMarginTop:Int,
    private val priviVexHolder:BaseUserViewHolder?,
    private val recentFileHolder:BaseUserViewHolder?,
    private val recentAppHolder:BaseUserViewHolder?,
    private val userListEndHeight:Int,
    private val updateCount: Ref.IntRef
    ) : (Animator?) -> Unit {


    override fun invoke(animator: Animator?) {

        com.coloros.calvovo.utils.DebugLog.d(
            "UserPanelView",
            "collapseUserList doLast " + System.currentTimeMillis()
        )
        // In other layouts the panel top keeps whatever value it already has.
        if (isPortrait || isHoverMode) {
            userPanelView.mPanelLayoutTop = endMarginTop
        }
        priviVexHolder?.itemView?.alpha = 1f
        recentFileHolder?.itemView?.alpha = 1f
        recentAppHolder?.itemView?.alpha = 1f
        ElevationUtil.setScaledElevation(userPanelView, 1f)
        // The panel's own fields and its layout params both receive the end height, and
        // setLayoutParams is what asks for a new layout with it.
        userPanelView.mUserListPanel.mListMarginTop = 0
        userPanelView.mUserListPanel.mListHeight = userListEndHeight
        val layoutParams: ViewGroup.LayoutParams = userPanelView.mUserListPanel.getLayoutParams()
        layoutParams.height = userListEndHeight
        userPanelView.mUserListPanel.setLayoutParams(layoutParams)
        // This is posted, so the item animator is put back on a later main-thread pass rather than
        // inside this callback.
        userPanelView.mUserList.post(Runnable {
            userPanelView.mUserList.setItemAnimator(
                userPanelView.mItemAnimator
            )
        })
        // If the scroll throws, the error is logged and the rest of the cleanup still runs.
        try {
            userPanelView.mUserList.smoothScrollToPosition(0)
        } catch (e: java.lang.Exception) {
            com.coloros.calvovo.utils.DebugLog.e("UserPanelView", e.localizedMessage)
        }
        com.coloros.calvovo.utils.DebugLog.d("UserPanelView", "collapseUserList updateCount " + updateCount.element)
        userPanelView.mStrokeAnimManager.setStrokeAlpha(0f)
        userPanelView.mStrokeAnimManager.setColumnEditEnable(false)
        // Both flags are cleared, so neither a collapse nor an expand is reported as running
        // afterwards.
        userPanelView.isCollapseAnimating = false
        userPanelView.isExpandAnimating = false
        // The listeners are removed before the reference is dropped, so the finished animator can
        // no longer call back into this panel.
        userPanelView.mAnimator?.removeAllUpdateListeners()
        userPanelView.mAnimator?.removeAllListeners()
        userPanelView.mAnimator = null

    }
}
