package com.oplus.smartsidebar.panelview.filebag.view.operation

/**
 * Confirm, dismiss and cancel are reported as separate outcomes.
 */
interface OperationCallback {
    fun onConfirm()
    fun onDismiss()
    fun onCancel()
}
