/*
 * Tries to show the recent-app usage tooltip on one of the recent app slots. On success it records
 * this in the shared fling flag and in the panel's hasShowRecentTips.
 */
package com.oplus.view.calvovo.userpanel

import android.view.View
import com.coloros.smartsidebar.R
import com.oplus.view.utils.ResourceUtil
import com.oplus.view.utils.WindowUtil
import kotlin.jvm.internal.Ref

/**
 * 显示点击最近app的提示引导
 */
internal class ShowRecentToolTips(
    private val leftSide: Boolean,
    private val recentView: View?,
    private val currentFlingHasShowTips: Ref.BooleanRef,
    private val userPanelView: UserPanelView) : (Any) -> Boolean {
        override fun invoke(p1: Any): Boolean {
            val text = ResourceUtil.getString(R.string.coloros_ep_recent_app_used)
            // On the left side the tip anchors to recent_data_2, and on the right side to
            // recent_data_1.
            val anchor = if (leftSide) {
                recentView?.findViewById<View>(R.id.recent_data_2)
            } else {
                recentView?.findViewById<View>(R.id.recent_data_1)
            }
            // recentView must be non-null and contain the chosen id, because the !! throws
            // otherwise.
            if (WindowUtil.showToolTips(anchor!!, leftSide.not(), text, false)) {
                currentFlingHasShowTips.element = true
                userPanelView.hasShowRecentTips = true
                return true
            }
            return false
        }
}
