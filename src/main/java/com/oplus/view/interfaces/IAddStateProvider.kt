/*
 * Describes an object that decides whether a keyed item can be added or is already added, performs
 * the add, and relays removal and refresh events through two assignable callbacks.
 */
package com.oplus.view.interfaces

import com.oplus.view.data.AppLabelData

interface IAddStateProvider {
    var onNotifyRemoved: (key: String) -> Unit

    var onNotifyRefresh: () -> Unit

    fun canAdd(key: String): Boolean

    fun isAdded(key: String): Boolean

    fun performAdd(data: AppLabelData)

    fun notifyRefresh() {
        onNotifyRefresh()
    }

    fun notifyRemoved(key: String) {
        onNotifyRemoved(key)
    }
}
