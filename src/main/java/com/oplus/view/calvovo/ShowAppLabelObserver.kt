/*
 * For each Boolean it accepts, stores it at index 2 of mSettingValue, marks every adapter item
 * changed, then posts ShowAppLabelRunnable 200 ms later.
 */
package com.oplus.view.calvovo

import b.a.a.e.d_2

class ShowAppLabelObserver(private val panelView: UserPanelView) : d_2<Boolean> {

    override fun accept(it: Boolean) {
        panelView.mSettingValue[2] = it
        panelView.mUserList?.run {
            adapter?.run {
                // The count is 0 when the list or its adapter is null.
                val size: Int = panelView.mUserList?.adapter?.itemCount ?: 0
                notifyItemRangeChanged(0, size)
            }
        }
        panelView.postDelayed(ShowAppLabelRunnable(this), 200L)
    }
}
