/*
 * List item for a deep-link file entry with fixed view type 5; equality also requires the other
 * object to be this same class.
 */
package com.oplus.smartsidebar.panelview.privivex.view.data

import com.oplus.smartsidebar.permanent.repository.database.privivex.PriviVexFileInfo

class TransferDeepLinkData(
    fileInfo: PriviVexFileInfo
) : TransferData(fileInfo, 5) {
    override fun equals(other: Any?): Boolean {
        return other is TransferDeepLinkData && super.equals(other)
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }
}
