/*
 * Debounce base for adapter item clicks: subclasses implement onSingleItemClick, and onItemClick
 * forwards a click only when the time check passes.
 */
package com.oplus.smartsidebar.panelview.filebag.view.operation

import android.view.View
import android.widget.AdapterView
import com.coloros.calvovo.utils.DebugLog

/**
 * Ignores clicks that come within 500 ms of the last handled one.
 */
abstract class SingleItemClickListener : AdapterView.OnItemClickListener {
    /**
     * Kept per listener instance; starting at 0 lets the first click always pass.
     */
    private var lastClickTime: Long = 0

    override fun onItemClick(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastClickTime > 500L) {
            onSingleItemClick(adapterView, view, position, id)
            // Only forwarded clicks reset the timestamp, so ignored clicks do not extend the
            // window, and a click exactly 500 ms later is still ignored.
            lastClickTime = currentTime
        } else {
            DebugLog.d("SingleItemClickListener", "duplicate click...")
        }
    }

    abstract fun onSingleItemClick(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long)
}
