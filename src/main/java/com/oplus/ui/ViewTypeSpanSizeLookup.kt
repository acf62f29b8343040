/*
 * Sets grid span sizes for the user list. Each position is mapped to a view type through the
 * adapter and looked up in realme.viewTypeSet on every call, so later calls see changes to that
 * set.
 */
package com.oplus.ui

import androidx.recyclerview.widget.GridLayoutManager
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.UserListAdapter

//指定类型的条目占两列，其余占一列
class ViewTypeSpanSizeLookup(private val adapter:UserListAdapter,private val realme:UserPanelRealme): GridLayoutManager.SpanSizeLookup() {
    /**
     * The values 2 and 1 assume a grid of at least two spans.
     */
    override fun getSpanSize(position: Int): Int {
        val viewType = adapter.judgeViewType(position)
        if (realme.viewTypeSet.contains(viewType)) {
            return 2
        }
        return 1
    }
}
