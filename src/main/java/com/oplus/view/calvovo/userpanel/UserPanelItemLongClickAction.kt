/*
 * Forwards a long-pressed RecyclerView holder to the user panel's onItemLongClick handler.
 */
package com.oplus.view.calvovo.userpanel

import androidx.recyclerview.widget.RecyclerView

internal class UserPanelItemLongClickAction(private val userPanelView: UserPanelView) :
    (RecyclerView.ViewHolder) -> Unit {

    override fun invoke(holder: RecyclerView.ViewHolder) = userPanelView.onItemLongClick(holder)
}
