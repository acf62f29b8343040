/*
 * Gives the column span for each list position. In dual-column style, recent app, edit button,
 * margin, recent file, transfer dock, scene title and scene line rows span 2. Every other row, and
 * every row in single-column style, spans 1.
 */
package com.oplus.smartsidebar.panelview.calvovo.mainpanel

import androidx.recyclerview.widget.GridLayoutManager
import com.oplus.smartsidebar.panelview.data.ViewType

class UserPanelSpanSizeLookup(private val userListAdapter:UserListAdapter,private val userPanelView:UserPanelView): GridLayoutManager.SpanSizeLookup() {

    override fun getSpanSize(position:Int): Int {
        val viewType: ViewType = userListAdapter.judgeViewType(position)
        if ((viewType == ViewType.RECENT_APP || viewType == ViewType.EDIT_BUTTON || viewType == ViewType.MARGIN || viewType == ViewType.RECENT_FILE_ENTER || viewType == ViewType.TRANSFER_DOCK_ENTER
                    || viewType == ViewType.SCENE_TITLE || viewType == ViewType.SCENE_LINE) && userPanelView.isDualColumnStyle()) {
            return 2
        }
        return 1
    }
}
