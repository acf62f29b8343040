/*
 * Models the show-all button row for one page type, with an empty name and a zero time, so the
 * page type alone decides equality and hashing.
 */
package app.panelview.model

import com.oplus.smartsidebar.panelview.filebag.view.adapter.PageType

class ShowAllButtonViewData(val pageType: PageType) : ViewData(VIEW_TYPE_SHOW_ALL_BTN, "", 0) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ShowAllButtonViewData) return false
        return pageType == other.pageType
    }

    override fun hashCode(): Int {
        // The hash uses the page type alone, which keeps it consistent with equals.
        return pageType.hashCode()
    }

    override fun toString(): String {
        return "ShowAllBtnViewData(pageType=$pageType)"
    }
}
