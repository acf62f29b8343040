/*
 * List item for a text entry with fixed view type 4, which group wrapping maps to 16; equality
 * also requires the same class.
 */
package com.oplus.smartsidebar.panelview.privivex.view.data

import com.oplus.smartsidebar.permanent.repository.database.privivex.PriviVexFileInfo

class TransferTextData(
    fileInfo: PriviVexFileInfo
) : TransferData(fileInfo, 4) {
    override fun equals(other: Any?): Boolean {
        return other is TransferTextData && super.equals(other)
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }
}
