/*
 * Forwards a recent-item click's type value to the user panel.
 */
package com.oplus.view.calvovo.userpanel

internal class UserPanelRecentClickAction(private val userPanelView: UserPanelView) :
    (Int) -> Unit {

    override fun invoke(type: Int) = userPanelView.onRecentItemClick(type)
}
