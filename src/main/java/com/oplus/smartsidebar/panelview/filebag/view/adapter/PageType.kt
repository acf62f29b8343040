/*
 * The three file bag tabs, each with its title string ID.
 */
package com.oplus.smartsidebar.panelview.filebag.view.adapter

import app.res.StringIds

enum class PageType(val titleResId: Int) {
    IMAGE_PAGE(StringIds.file_bag_tab_img),
    DOC_PAGE(StringIds.file_bag_tab_doc),
    OTHER_FILE_PAGE(StringIds.file_bag_tab_other);
}
