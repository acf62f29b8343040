/*
 * Linear layout manager for the user list whose smooth scrolls use a DisplaySmoothScroller sized
 * by the adapter's item height.
 */
package com.oplus.view.calvovo

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.coloros.common.App
import com.coloros.calvovo.view.others.DisplaySmoothScroller
import com.oplus.view.editpanel.EditLinearLayoutManager

internal class UserListLayoutManager(
    private val userListAdapter: UserListAdapter,
    private val mContext: Context,
    context: Context,
    orientation: Int
) :
    EditLinearLayoutManager(context, orientation) {

    override fun smoothScrollToPosition(
        recyclerView: RecyclerView,
        state: RecyclerView.u,
        position: Int
    ) {
        // A new scroller is built on every call, reading the adapter's current item height, and it
        // targets the requested position.
        val scroller = DisplaySmoothScroller(App.sContext, userListAdapter.getItemHeight()).also {
            it.targetPosition = position
        }
        startSmoothScroll(scroller)
    }
}
