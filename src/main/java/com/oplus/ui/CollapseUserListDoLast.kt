/*
 * Runs as the final step of collapsing the user list and sets the UserPanelRealme panel to its
 * resting layout. It takes end values computed before the animation (margin, heights, label alpha,
 * view holders) and applies them as final values. When users exist, it then appends the
 * edit-button entry to the panel data. It also resets the scene panel and scrolls the list to the
 * top. Last, it clears the collapse and expand flags and releases the collapse animator.
 * addBtnHolder and updateCount are Ref wrappers, so their contents are read when the callback
 * runs, not when it is built.
 */
package com.oplus.ui

import android.view.View
import android.widget.TextView
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.AddButtonViewHolder
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.BaseUserViewHolder
import com.oplus.smartsidebar.panelview.calvovo.utils.MainPanelSizeHelper
import com.oplus.smartsidebar.utils.BlurUtil
import com.oplus.smartsidebar.utils.PanelAlphaHelper
import kotlin.jvm.internal.Ref
import callback.SingleArgCallback
import ranges.atLeast

class CollapseUserListDoLast(private val isPortrait: Boolean, private val isHoverMode: Boolean,
                             private val realme:UserPanelRealme, private val endMarginTop:Int,
                             private val listHeight:Int, private val allLabel:TextView?, private val
                             endAlpha:Float,
                             private val addBtnHolder:Ref.ObjectRef<AddButtonViewHolder?>,
                             private val recentAppViewHolder:BaseUserViewHolder?, private val
                             recentFileViewHolder:BaseUserViewHolder?, private val priviVexViewHolder:BaseUserViewHolder?,
                             private val userListEndHeight:Int, private val
                             editButtonHeight:Int,
                             private val updateCount:Ref.IntRef,
                             private val userPanelEndHeight:Int): SingleArgCallback {

    /**
     * The argument is ignored and every input comes from the constructor. Layout values are set
     * first, then data and adapter changes, and the animator is released at the end.
     */
    override fun invoke(it: Any?) {
        DebugLog.d(
                "UserPanelRealme",
            "collapseUserList doLast "+System.currentTimeMillis()
        )
        // The top margin changes only in portrait or hover mode; otherwise mPanelLayoutTop keeps
        // its current value.
        if (isPortrait || isHoverMode) {
            realme.mPanelLayoutTop = endMarginTop
        }
        // The drag bar is set to full height and shown only in portrait.
        if (isPortrait) {
            realme.mUserListPanel.setDragBarAnimateHeightAndBackground(1.0f)
            realme.mUserListPanel.onShowDragBar(true)
        }
        realme.mUserListPanel.setScnePanelAnimateHeightAndBackground(1.0f)
        // The complete button is made opaque only when the target list height is larger than the
        // panel's current height, for example 800 against 600.
        if (listHeight > realme.mUserListPanel.getHeight()) {
            realme.mUserListPanel.getMCompleteBtnView()?.alpha=1.0f
        }
        allLabel?.alpha = endAlpha
        // addBtnHolder is a Ref, so its element is read now and may be null, as may each of the
        // other holders.
        addBtnHolder.element?.itemView?.alpha=1.0f
        recentAppViewHolder?.itemView?.alpha=1.0f
        recentFileViewHolder?.itemView?.alpha=1.0f
        priviVexViewHolder?.itemView?.alpha=1.0f
        BlurUtil.applyBlur(realme.blurView, realme.viewRootManager, 1.0f)
        PanelAlphaHelper.applyPanelAlpha(realme,1.0f)
        realme.mUserListPanel.setMListMarginTop(MainPanelSizeHelper.getUserListMarginTop())
        // The list height includes the edit button row, for example 400 + 48 gives 448.
        realme.mUserListPanel.setMListHeight(userListEndHeight + editButtonHeight)
        realme.mUserListPanel.setLayoutParams(realme.mUserListPanel.getLayoutParams().apply {
            height = userPanelEndHeight
        })
        realme.mUserListPanel.onRemoveCompleteBtn()
        DebugLog.d(
                "UserPanelRealme",
            "collapseUserList viewTypes " + realme.mPanelData.map {
                    it.viewType
            }
        )
        // The edit entry is appended only when there are users and it is not already present, so
        // repeated collapses never add a duplicate. The inserted position is the last index,
        // clamped at 0.
        if (realme.mUserData.size > 0 && realme.mPanelData.contains(realme.mEditBtnData).not
        ()) {
            realme.mPanelData.add(realme.mEditBtnData)
            realme.mUserList.adapter
                    ?.notifyItemInserted(
                            (realme.mPanelData.size - 1).atLeast(
                                    0
                            )
                    )
            realme.addButtonData=null
        }
        // The item animator is restored in a posted runnable, not right away.
        realme.mUserList.apply {
            post {
                realme.mUserList.itemAnimator = realme.mItemAnimator
            }
        }
        realme.mUserListPanel.onReset()
        realme.mUserListPanel.setScenePanelVisibility(View.GONE)
        // Any exception from the scroll is logged and swallowed, so the cleanup below still runs.
        try {
            realme.mUserList.smoothScrollToPosition(0)
        } catch (e: Exception) {
            DebugLog.e(
                    "UserPanelRealme",
                e.localizedMessage
            )
        }
        DebugLog.d(
                "UserPanelRealme",
            "collapseUserList updateCount $updateCount"
        )
        // Both animation flags and the animator reference are cleared last, after its listeners
        // are removed.
        realme.collapseAnimating=false
        realme.expandAnimating=false
        realme.collapseAnimator?.removeAllUpdateListeners()
        realme.collapseAnimator?.removeAllListeners()
        realme.collapseAnimator=null
    }
}
