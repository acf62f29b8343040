/*
 * Gives grid items a horizontal gap of half of space: on the left edge when the default locale is
 * left-to-right, on the right edge otherwise. In the left-to-right case, an item whose view holds
 * a tvTitle view gets no gap.
 */
package com.oplus.smartsidebar.panelview.calvovo.editpanel

import android.graphics.Rect
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.coloros.smartsidebar.R
import java.util.Locale

/**
 * 一个间隔线，用于recyclerview
 */
class SpacesItemDecoration constructor(val space: Int) : RecyclerView.ItemDecoration() {

    /**
     * 这个方法用于接手recyclerview的摆放item操作
     */
    override fun getItemOffsets(outRect: Rect, view: android.view.View, parent: RecyclerView,
                                state: RecyclerView.State) {
        // Other layout managers leave outRect untouched.
        if (parent.getLayoutManager() is GridLayoutManager) {
            // 只对 GridLayoutManager 添加 space
            when (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())) {
                View.LAYOUT_DIRECTION_LTR -> {
                    val viewHolder = parent.findContainingViewHolder(view)
                    val itemView = viewHolder?.itemView
                    // A null holder makes titleView null, so the item still gets the gap.
                    val titleView = itemView?.findViewById<android.view.View>(R.id.tvTitle)
                    // 含标题的 item 不设置
                    if (titleView != null) {
                        return
                    }
                    // Integer division, so a space of 25 gives 12.
                    outRect.left = space / 2
                }
                else -> {
                    outRect.right = space / 2
                }
            }
        }
    }
}
