/*
 * Pager holder for recent mode. Only image and document tabs get a page; an OTHER_FILE_PAGE tab
 * leaves page null.
 */
package com.oplus.smartsidebar.panelview.filebag.view.adapter

import android.view.View
import com.oplus.smartsidebar.panelview.filebag.view.page.RecentDocPage
import com.oplus.smartsidebar.panelview.filebag.view.page.RecentImagePage

class RecentPageViewHolder(itemView: View, private val refreshCallback: (Boolean, PageType) -> Unit) :
    PageViewHolder(itemView) {

    override fun bindPageType(pageType: PageType) {
        this.pageType = pageType
        // A new page replaces the old one on every bind. Code that reads page must allow for null.
        page = when (pageType) {
            PageType.IMAGE_PAGE -> {
                RecentImagePage(itemView, pageType, refreshCallback)
            }

            PageType.DOC_PAGE -> {
                RecentDocPage(itemView, pageType, refreshCallback)
            }

            else -> null
        }
    }
}
