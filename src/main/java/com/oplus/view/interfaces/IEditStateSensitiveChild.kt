/*
 * Implemented by components that are told when an edit-state provider changes state.
 */
package com.oplus.view.interfaces

interface IEditStateSensitiveChild {
    val stateProvider: IEditStateProvider

    fun onEditStateChange(provider: IEditStateProvider, isEdit: Boolean)

}
