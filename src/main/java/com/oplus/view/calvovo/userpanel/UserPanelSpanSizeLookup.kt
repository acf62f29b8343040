/*
 * Gives two spans to the recent, edit, margin, empty and scene rows, and one span to every other
 * type, such as user apps, based on the adapter's judgeViewType for that position.
 */
package com.oplus.view.calvovo.userpanel

import androidx.recyclerview.widget.GridLayoutManager

class UserPanelSpanSizeLookup(private val userListAdapter: UserListAdapter) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        return when (userListAdapter.judgeViewType(position)) {
            ViewType.RECENT_APP,
            ViewType.EDIT_BUTTON,
            ViewType.MARGIN,
            ViewType.EMPTY,
            ViewType.SCENE_PANEL,
            ViewType.SCENE_ASK,
            ViewType.SCENE_LOADING
                -> 2
            else
                -> 1
        }
    }
}
