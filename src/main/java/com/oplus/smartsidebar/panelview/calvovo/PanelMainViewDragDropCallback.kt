/*
 * Sets a flag held by reference to true, so every holder of that same BooleanRef sees it.
 */
package com.oplus.smartsidebar.panelview.calvovo

import kotlin.jvm.internal.Ref

internal class PanelMainViewDragDropCallback(
    private val dropInCancelArea: Ref.BooleanRef
) : () -> Unit {
    override fun invoke() {
        dropInCancelArea.element = true
    }
}
