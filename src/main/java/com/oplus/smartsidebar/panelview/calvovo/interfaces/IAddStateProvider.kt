/*
 * Tracks which entries are added and performs adds. It reports refreshes and removals through two
 * callback properties that implementers must initialise.
 */
package com.oplus.smartsidebar.panelview.calvovo.interfaces

import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData

interface IAddStateProvider {
    fun isAdded(key: String): Boolean
    fun canAdd(key: String): Boolean
    fun performAdd(data: AppLabelData)

    fun notifyRefresh() = onNotifyRefresh()
    fun notifyRemoved(key: String) = onNotifyRemoved(key)
    var onNotifyRefresh: () -> Unit
    var onNotifyRemoved: (String) -> Unit
}
