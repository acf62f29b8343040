/*
 * A no-argument callback that always returns null.
 */
package com.oplus.smartsidebar.panelview.filebag.view

internal object EditMenuNoOpCallback : () -> Nothing? {
    override fun invoke(): Nothing? {
        return null
    }
}
