/*
 * Lets a view find the nearest ancestor IAddStateProvider, cache it, and hook its own refresh and
 * removal handlers into that provider.
 */
package com.oplus.smartsidebar.panelview.calvovo.interfaces

import android.view.View
import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData

interface IAddStateProviderFinder {
    fun onNotifyRefresh()
    fun onNotifyRemoved(key: String)
    fun performAddByFinder(data: AppLabelData) {
        addStateProvider?.performAdd(data)
    }

    var mAddStateProvider: IAddStateProvider?

    val addStateProvider: IAddStateProvider?
        get() {
            // Non-view implementers never search, so they only get a provider assigned to
            // mAddStateProvider directly.
            if (mAddStateProvider != null) return mAddStateProvider
            if (this is View) {
                var parent = this.parent
                var found = false
                while (parent != null) {
                    if (parent is IAddStateProvider) {
                        found = true
                        break
                    }
                    parent = parent.parent
                }
                if (found) {
                    mAddStateProvider = parent as? IAddStateProvider
                    // The provider holds one callback of each kind, so the last finder to resolve
                    // it replaces any earlier one.
                    mAddStateProvider?.onNotifyRemoved = ::onNotifyRemoved
                    mAddStateProvider?.onNotifyRefresh = ::onNotifyRefresh
                }
            }
            return mAddStateProvider
        }
}
