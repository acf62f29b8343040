/*
 * Lets an implementing view find its nearest ancestor that implements IAddStateProvider, cache it
 * and send adds to it. On the first successful lookup it points the provider's removal and refresh
 * callbacks at its own handlers.
 */
package com.oplus.view.interfaces

import android.view.View
import com.oplus.view.data.AppLabelData

interface IAddStateProviderFinder {

    var mAddStateProvider: IAddStateProvider?

    fun onNotifyRemoved(key: String)

    fun onNotifyRefresh()

    fun getAddStateProvider(): IAddStateProvider? {
        // A cached provider is returned at once; a non-View implementer without one gets null.
        return mAddStateProvider ?: run {
            if (this is View) {
                var parent = parent

                // Walks up the parents until one matches or the chain ends at null.
                while (parent !is IAddStateProvider) {
                    parent = parent?.parent ?: break
                }

                (parent as? IAddStateProvider)?.let {
                    mAddStateProvider = it
                    // Assignment replaces whatever callbacks were set before, so when several
                    // finders share one provider, only the latest one to look it up is notified.
                    mAddStateProvider?.onNotifyRemoved = ::onNotifyRemoved
                    mAddStateProvider?.onNotifyRefresh = ::onNotifyRefresh
                    mAddStateProvider
                }
            } else {
                null
            }
        }
    }

    fun performAddByFinder(data: AppLabelData) {
        // Does nothing when no provider is found.
        getAddStateProvider()?.performAdd(data)
    }
}
