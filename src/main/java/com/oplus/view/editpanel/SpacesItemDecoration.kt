/*
 * Gives horizontal spacing to items of a grid-laid-out RecyclerView by setting half of space as an
 * offset: on the left for left-to-right locales, on the right otherwise. Lists under any other
 * layout manager get no offset.
 */
package com.oplus.view.editpanel

import android.graphics.Rect
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.coloros.smartsidebar.R
import java.util.Locale

class SpacesItemDecoration(val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.layoutManager is GridLayoutManager) {
            // Direction comes from the default locale, not from the parent's layoutDirection. For
            // example, space 24 gives a 12 px offset on one side.
            when (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())) {
                View.LAYOUT_DIRECTION_LTR -> {
                    //hasTitle true不加左间距
                    val hasTitle = parent.findContainingViewHolder(view)?.itemView?.findViewById<View>(R.id.tv_title_parent) != null
                    if (!hasTitle) {
                        outRect.left = space / 2
                    }
                }

                else -> outRect.right = space / 2
            }
        }
    }
}
