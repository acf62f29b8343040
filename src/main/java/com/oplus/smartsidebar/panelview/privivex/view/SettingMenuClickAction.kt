/*
 * Menu click handler that closes the given panel only when the clicked item's title equals the
 * stored setting menu title.
 */
package com.oplus.smartsidebar.panelview.privivex.view

import popup.ListItem

internal class SettingMenuClickAction(
    private val settingMenuTitle: String,
    private val panel: PriviVexPanel
) : (ListItem) -> Unit {

    override fun invoke(clickItem: ListItem) {
        if (clickItem.title.equals(settingMenuTitle)) {
            panel.closePanel()
        }
    }
}
