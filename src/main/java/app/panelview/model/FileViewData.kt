/*
 * Wraps a media item as a list row whose view type, name and modify time are all taken from that
 * item.
 */
package app.panelview.model

import app.model2.MediaItem

import com.oplus.smartsidebar.panelview.filebag.view.page.AbsPage

class FileViewData(val fileBean: MediaItem) :
    ViewData(AbsPage.getBeanViewType(fileBean), fileBean.displayName, fileBean.dateModified) {

    override fun equals(other: Any?): Boolean {
        // The wrapped item itself is never compared, so two rows match whenever their type, name
        // and time match.
        if (other is FileViewData && super.equals(other)) {
            return true
        }
        return false
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }
}
