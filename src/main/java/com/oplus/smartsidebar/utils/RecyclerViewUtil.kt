/*
 * Looks for a panel holder of one view type, first among the laid-out children and then in the
 * recycler's cache of detached holders. The cache is reached by reflection through two lazily
 * resolved private fields. The first match wins.
 */
package com.oplus.smartsidebar.utils

import androidx.recyclerview.widget.RecyclerView
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.BaseUserViewHolder
import com.oplus.smartsidebar.panelview.data.ViewType
import java.lang.reflect.Field

/**
 * Reflective access to a RecyclerView's recycler (RecyclerView.mRecycler) and to the holders it
 * keeps cached off screen (Recycler.mCachedViews), for finding holders that are not laid out.
 */
object RecyclerViewUtil {

    /**
     * Resolved once, on first use. If the field lookup throws, the exception reaches the caller of
     * findViewHolder, and the next access tries the lookup again.
     */
    val recyclerField: Field by lazy {
        RecyclerView::class.java.getDeclaredField("mRecycler").apply { isAccessible = true }
    }

    val cachedViewsField: Field by lazy {
        RecyclerView.Recycler::class.java.getDeclaredField("mCachedViews").apply { isAccessible = true }
    }

    /**
     * A panel holder of [viewType] among the laid-out children, else among the recycler's cached
     * (off-screen) holders; null when there is none.
     */
    fun findViewHolder(recyclerView: RecyclerView, viewType: ViewType): BaseUserViewHolder? {
        // Laid-out children are searched first, so a visible holder is preferred over a cached one
        // of the same type.
        for (i in 0 until recyclerView.childCount) {
            val holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i))
            if (holder is BaseUserViewHolder && holder.viewType == viewType) {
                return holder
            }
        }
        // The cached list holds holders detached from layout and kept for reuse; entries of other
        // holder types are skipped.
        val recycler = recyclerField.get(recyclerView) as RecyclerView.Recycler
        for (holder in cachedViewsField.get(recycler) as List<*>) {
            if (holder is BaseUserViewHolder && holder.viewType == viewType) {
                return holder
            }
        }
        return null
    }
}
