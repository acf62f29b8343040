/*
 * Forwards an item click's position and token unchanged to onItemClick.
 */
package com.oplus.view.calvovo.userpanel

internal class UserPanelItemClickAction(private val userPanelView: UserPanelView) :
    (Int, Int) -> Unit {

    override fun invoke(position: Int, token: Int) = userPanelView.onItemClick(position, token)
}
