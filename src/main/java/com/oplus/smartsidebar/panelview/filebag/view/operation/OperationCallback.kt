package com.oplus.smartsidebar.panelview.filebag.view.operation

/**
 * Confirm, dismiss and cancel are reported as separate outcomes; a share choice reports the
 * document or the notes option.
 */
interface OperationCallback {
    fun onConfirm() {}
    fun onDismiss() {}
    fun onCancel()
    fun onShareDoc()
    fun onSaveNotes()
}
