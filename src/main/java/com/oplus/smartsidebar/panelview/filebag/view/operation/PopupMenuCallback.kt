/*
 * Builds a popup list menu anchored to a given view and routes its item clicks. showPopupWindow
 * registers the popup with PopupWindowUtil before showing it and unregisters it on dismiss, so the
 * util only holds popups that are still open. Each click passes through SingleItemClickListener's
 * debounce, then a bounds check, then handleMenuAction, and finally the optional listener.
 * Implementers must supply onEditMenuClick, which the edit item calls with true.
 */
package com.oplus.smartsidebar.panelview.filebag.view.operation

import android.view.View
import android.widget.AdapterView
import com.coloros.common.App
import com.oplus.smartsidebar.panelview.calvovo.utils.PageRoutUtils
import com.oplus.smartsidebar.panelview.filebag.utils.PopupWindowUtil
import com.oplus.smartsidebar.utils.BlurUtil
import com.oplus.smartsidebar.utils.ResourceUtil
import app.res.StringIds
import popup.ListItem
import popup.PopupListWindow
import java.util.ArrayList

/**
 * Shows the panel's popup menu and handles the chosen items.
 */
interface PopupMenuCallback {
    fun onEditMenuClick(isEdit: Boolean)

    fun showPopupWindow(
        itemList: ArrayList<ListItem>,
        icon: View,
        listener: ((ListItem) -> Unit)? = null
    ) {
        val popup = PopupListWindow(App.sContext)
        with(popup) {
            setListItems(itemList)
            setDismissOnOutsideTouch(true)
            setOnDismissListener { PopupWindowUtil.removePopupWindow(popup) }
            setOnItemClickListener(object : SingleItemClickListener() {
                override fun onSingleItemClick(
                    adapterView: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long,
                ) {
                    // Positions outside itemList are dropped, so an out-of-range index never
                    // reaches itemList[position].
                    if (position < 0 || position >= itemList.size) {
                        return
                    }

                    val item = itemList[position]
                    // Built-in actions run before the caller's listener, and the listener still
                    // gets items that have no built-in action.
                    handleMenuAction(popup, item, position)
                    listener?.invoke(item)
                }
            })
            BlurUtil.applyPopWindowBlur(popup)
            PopupWindowUtil.addPopupWindow(popup)
            show(icon)
        }
    }

    private fun handleMenuAction(popup: PopupListWindow, item: ListItem, position: Int) {
        // Items are matched by comparing item.title with localized strings, so changing either
        // string text stops the action from firing.
        when (item.title) {
            // Both matched items dismiss the popup themselves; any other title leaves it open
            // unless the listener closes it.
            ResourceUtil.getStringRes(StringIds.coloros_ep_edit_button_edit) -> {
                onEditMenuClick(true)
                popup.dismiss()
            }

            ResourceUtil.getStringRes(StringIds.transfer_dock_cloud_sync_dialog_title) -> {
                PageRoutUtils.onTransferSettingBtnClicked()
                popup.dismiss()
            }
        }
    }
}
