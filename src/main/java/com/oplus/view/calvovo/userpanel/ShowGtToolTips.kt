/*
 * Tries to show the GT scene notice tooltip next to the first user item, on the side opposite
 * leftSide, and logs each attempt. On success it marks both the shared fling flag and the panel's
 * hasShowGTSceneTips.
 */
package com.oplus.view.calvovo.userpanel

import com.coloros.smartsidebar.R
import com.coloros.calvovo.utils.DebugLog
import com.oplus.view.utils.ResourceUtil
import com.oplus.view.utils.WindowUtil
import kotlin.jvm.internal.Ref

/**
 * 显示GT场景提示
 */
internal class ShowGtToolTips(
    private val userPanelView: UserPanelView,
    private val leftSide: Boolean,
    private val currentFlingHasShowTips: Ref.BooleanRef) : (Any) -> Boolean {
        override fun invoke(p1: Any): Boolean {
            DebugLog.w("UserPanelView", "showGtToolTip")
            // If the user list has no children, no tip is shown and false is returned.
            userPanelView.mUserList.getChildAt(0)?.let { firstUserView ->
                if (WindowUtil.showToolTips(firstUserView, leftSide.not(), ResourceUtil.getString(R.string.coloros_ep_gt_notice), true)) {
                    currentFlingHasShowTips.element = true
                    userPanelView.hasShowGTSceneTips = true
                    return true
                }
            }
            return false
        }
    }
