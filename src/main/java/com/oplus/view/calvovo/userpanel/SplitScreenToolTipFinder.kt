/*
 * Tries to show the split-screen tooltip on the icon of the user app at the given offset. It
 * returns true only when WindowUtil reports the tooltip as shown. Input that is not an Int yields
 * false. Success is recorded on the panel and in the caller's per-fling BooleanRef.
 */
package com.oplus.view.calvovo.userpanel

import android.view.View
import com.coloros.calvovo.utils.DebugLog
import com.coloros.smartsidebar.R
import com.oplus.view.utils.ResourceUtil
import com.oplus.view.utils.WindowUtil
import kotlin.jvm.internal.Ref

class SplitScreenToolTipFinder(
    private val panel: UserPanelView,
    private val recentView: View?,
    private val oldRecentLocation: IntArray,
    private val leftSide: Boolean,
    private val currentFlingHasShowTips: Ref.BooleanRef
) : (Any?) -> Boolean {
    override fun invoke(it: Any?): Boolean = ((it as? Int)?.let { index ->
        var shown = false
        // The offset counts from the first USER_APP row. For example, a first user app at position
        // 3 and an index of 2 give adapter position 5.
        val i = panel.mPanelData.map { it.viewType }.indexOf(ViewType.USER_APP) + index
        // The holder is null when that position is not laid out, and then no tooltip is shown.
        val findViewHolderForAdapterPosition = panel.mUserList.findViewHolderForAdapterPosition(i)
        val view = findViewHolderForAdapterPosition?.itemView
        DebugLog.i("UserPanelView", "showSplitScreenToolTip $index $view")
        if (view != null) {
            val locationOnScreen = IntArray(2)
            recentView?.getLocationOnScreen(locationOnScreen)
            // The tooltip is shown only when nothing is touching the panel, the list is not
            // animating, and the recent view's screen y still equals oldRecentLocation, meaning
            // the list has not moved.
            if (!panel.isTouched && !panel.mUserList.isAnimating && oldRecentLocation[1] == locationOnScreen[1]) {
                val iconView = view.findViewById<View>(R.id.img_icon)
                if (iconView != null) {
                    // The tooltip side is the opposite of leftSide.
                    if (WindowUtil.showToolTips(iconView, !leftSide, ResourceUtil.getString(R.string.coloros_ep_guide_start_splite_screen), true)) {
                        // The panel-wide flag and the per-fling flag shared with the caller are
                        // both set.
                        panel.hasShowSplitScreenTips = true
                        currentFlingHasShowTips.element = true
                        shown = true
                    }
                }
            } else {
                DebugLog.d("UserPanelView", "isTouched =${panel.isTouched} ,mUserList.isAnimating = ${panel.mUserList.isAnimating},location same = ${oldRecentLocation[1] != locationOnScreen[1]}")
            }
        }
        shown
    }) ?: false
}
