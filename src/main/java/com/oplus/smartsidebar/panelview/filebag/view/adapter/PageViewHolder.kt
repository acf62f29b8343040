/*
 * Base holder for one pager page, recording which tab it shows and the page object built for it.
 */
package com.oplus.smartsidebar.panelview.filebag.view.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.oplus.smartsidebar.panelview.filebag.view.page.AbsPage

abstract class PageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Stays IMAGE_PAGE until bindPageType sets it.
     */
    var pageType: PageType = PageType.IMAGE_PAGE
    var page: AbsPage? = null

    abstract fun bindPageType(pageType: PageType)
}
