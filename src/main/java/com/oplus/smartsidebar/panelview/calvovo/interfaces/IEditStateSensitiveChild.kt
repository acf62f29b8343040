/*
 * Implemented by views that react when their provider enters or leaves edit mode.
 */
package com.oplus.smartsidebar.panelview.calvovo.interfaces

interface IEditStateSensitiveChild {
    fun onEditStateChange(provider: IEditStateProvider, isComplete: Boolean)
    fun getStateProvider(): IEditStateProvider?
}
