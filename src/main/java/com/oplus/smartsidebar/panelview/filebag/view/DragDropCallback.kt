/*
 * Sets the shared dropInCancelArea flag that EndDragCallback reads to choose the restore path.
 */
package com.oplus.smartsidebar.panelview.filebag.view

import kotlin.jvm.internal.Ref

internal class DragDropCallback(
    private val dropInCancelArea: Ref.BooleanRef,
) : () -> Unit {
    override fun invoke() {
        dropInCancelArea.element = true
    }
}
