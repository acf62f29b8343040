/*
 * Implements IBounceHandler by checking whether a child view can still scroll. A drag is allowed
 * only when the child cannot scroll up, and a pull only when it cannot scroll down.
 */
package com.oplus.smartsidebar.panelview.privivex.view.refresh

import android.view.View
import android.widget.AbsListView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class BounceHandler : IBounceHandler {
    private fun canScrollUP(view: View): Boolean {
        if (view is AbsListView) {
            // A list can scroll up if item 0 is not first on screen, or if the first child sits
            // above the top padding. An empty list returns false.
            return (view.childCount > 0
                    && (view.firstVisiblePosition > 0
                    || view.getChildAt(0).top < view.paddingTop))
        } else if (view is RecyclerView) {
            if (view.layoutManager is LinearLayoutManager) {
                val layoutManager: LinearLayoutManager =
                    view.layoutManager as LinearLayoutManager
                return (layoutManager.getChildCount() > 0 && ((layoutManager.findFirstVisibleItemPosition() > 0) || (view.getChildAt(0).top < view.getPaddingTop())))
            }
        }
        // Other views, and RecyclerViews without a LinearLayoutManager, use
        // canScrollVertically(-1), where -1 means up.
        return view.canScrollVertically(-1)
    }

    private fun canScrollDown(view: View): Boolean {
        return view.canScrollVertically(1)
    }

    override fun canChildDrag(v: View): Boolean {
        return !canScrollUP(v)
    }

    override fun canChildPull(v: View): Boolean {
        return !canScrollDown(v)
    }
}
