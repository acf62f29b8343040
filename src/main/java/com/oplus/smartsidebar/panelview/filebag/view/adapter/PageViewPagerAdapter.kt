/*
 * Pager adapter with one page per entry in pageData, in list order. viewMode chooses whether every
 * page holder is a recent or a panel holder. Both inflate the same page layout and receive
 * refreshCallback.
 */
package com.oplus.smartsidebar.panelview.filebag.view.adapter

import com.coloros.smartsidebar.R

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

class PageViewPagerAdapter(
    val pageData: ArrayList<PageType>,
    private val viewMode: Int,
    private val refreshCallback: (Boolean, PageType) -> Unit
) : RecyclerView.Adapter<PageViewHolder>() {

    companion object {
    }

    /**
     * Binding only passes the PageType; the holder builds the page content itself.
     */
    override fun onBindViewHolder(viewPagerHolder: PageViewHolder, position: Int) {
        viewPagerHolder.bindPageType(pageData[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_item_page, parent, false)
        // viewType is ignored, so all holders in one adapter share a class. Mode 1 gives recent
        // holders and any other value gives panel holders.
        return when (viewMode) {
            // 最近模式
            1 -> {
                RecentPageViewHolder(view, refreshCallback)
            }

            else -> {
                PanelPageViewHolder(view, refreshCallback)
            }
        }
    }

    override fun getItemCount(): Int = pageData.size

}
