/*
 * Wraps a stored file record as a list item whose view type is picked from its file type before
 * the base item is built.
 */
package com.oplus.smartsidebar.panelview.privivex.view.data

import com.oplus.smartsidebar.permanent.repository.database.privivex.PriviVexFileInfo

class TransferFileData(
    fileInfo: PriviVexFileInfo
) : TransferData(fileInfo, getViewType(fileInfo)) {
    override fun equals(other: Any?): Boolean {
        // Needs this class on both sides, so a text item that the base equality would accept still
        // never matches.
        return other is TransferFileData && super.equals(other)
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }

    companion object {
        /**
         * File types 2 and 3 keep the same number as view type; any other value gives 1.
         */
        fun getViewType(fileInfo: PriviVexFileInfo) = when (fileInfo.fileType) {
            2 -> {
                2
            }
            3 -> {
                3
            }
            else -> {
                1
            }
        }
    }

}
