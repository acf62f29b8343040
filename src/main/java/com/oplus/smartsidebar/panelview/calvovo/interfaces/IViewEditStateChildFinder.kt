/*
 * Lists the children affected by edit mode and resolves the provider that controls them.
 */
package com.oplus.smartsidebar.panelview.calvovo.interfaces

interface IViewEditStateChildFinder {
    fun getAllEditSensitiveChild(): List<IEditStateSensitiveChild>

    fun getStateProvider(): IEditStateProvider?
}
