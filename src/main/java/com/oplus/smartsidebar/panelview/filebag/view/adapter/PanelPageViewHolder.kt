/*
 * Pager holder for panel mode, mapping each tab type to its panel page.
 */
package com.oplus.smartsidebar.panelview.filebag.view.adapter

import android.view.View
import com.oplus.smartsidebar.panelview.filebag.view.page.PanelDocPage
import com.oplus.smartsidebar.panelview.filebag.view.page.PanelImagePage
import com.oplus.smartsidebar.panelview.filebag.view.page.PanelOtherPage

class PanelPageViewHolder(itemView: View, private val refreshCallback: (Boolean, PageType) -> Unit) :
    PageViewHolder(itemView) {

    override fun bindPageType(pageType: PageType) {
        this.pageType = pageType
        // Each bind builds a new page on the same itemView and replaces the previous one. Every
        // PageType yields a non-null page.
        page = when (pageType) {
            PageType.IMAGE_PAGE -> {
                PanelImagePage(itemView, pageType, refreshCallback)
            }

            PageType.DOC_PAGE -> {
                PanelDocPage(itemView, pageType, refreshCallback)
            }

            PageType.OTHER_FILE_PAGE -> {
                PanelOtherPage(itemView, pageType, refreshCallback)
            }
        }
    }
}
