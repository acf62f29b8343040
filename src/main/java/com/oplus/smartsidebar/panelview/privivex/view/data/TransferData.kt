/*
 * Base list item for a stored file, passing the view type, the file name or an empty string, and
 * the update time or 0 to ViewData.
 */
package com.oplus.smartsidebar.panelview.privivex.view.data

import app.panelview.model.ViewData
import com.oplus.smartsidebar.permanent.repository.database.privivex.PriviVexFileInfo

open class TransferData(
    var fileInfo: PriviVexFileInfo,
    viewType: Int
) : ViewData(
    viewType,
    fileInfo.fileName ?: "", fileInfo.updateTime ?: 0L
) {

    override fun equals(other: Any?): Boolean {
        return other is TransferData && super.equals(other)
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }

    fun isSaving(): Boolean{
        // True when status is null or is any value other than 8.
        return fileInfo.status == null || fileInfo.status!! != 8
    }
}
