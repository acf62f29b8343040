/*
 * Mutable holder of an integer type plus optional name, path and image URL.
 */
package com.oplus.smartsidebar.panelview.privivex.filetransfer

data class PriviVexFile(
    var type: Int,
    var fileName: String? = null,
    var absolutePath: String? = null,
    var linkImgUrl: String? = null
)
