/*
 * Mutable record of text content with an all-flag and a duration.
 */
package com.oplus.smartsidebar.panelview.privivex.filetransfer

data class TransferContentInfo(
    var isAll: Boolean = false,
    var content: String = "",
    var duration: Long = 0
)
