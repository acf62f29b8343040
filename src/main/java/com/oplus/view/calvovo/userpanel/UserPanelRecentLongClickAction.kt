/*
 * Forwards a recent-item long click, passing the type before the view to match
 * onRecentItemLongClick.
 */
package com.oplus.view.calvovo.userpanel

import android.view.View

internal class UserPanelRecentLongClickAction(private val userPanelView: UserPanelView) :
    (View, Int) -> Unit {

    override fun invoke(v: View, type: Int) = userPanelView.onRecentItemLongClick(type, v)
}
