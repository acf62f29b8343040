package com.oplus.smartsidebar.panelview.filebag.view.operation

import android.view.View
import android.widget.AdapterView
import com.coloros.common.App
import com.oplus.smartsidebar.panelview.calvovo.utils.PageRoutUtils
import com.oplus.smartsidebar.panelview.filebag.utils.PopupWindowUtil
import com.oplus.smartsidebar.utils.BlurUtil
import com.oplus.smartsidebar.utils.ResourceUtil
import app.res.StringIds
import u3.f_2
import u3.r_2
import java.util.ArrayList

/**
 * Shows the panel's popup menu and handles the chosen items.
 */
interface PopupMenuCallback {
    fun onEditMenuClick(isEdit: Boolean)

    fun showPopupWindow(
        itemList: ArrayList<r_2>,
        icon: View,
        listener: ((r_2) -> Unit)? = null
    ) {
        val popup = f_2(App.sContext)
        with(popup) {
            k0(itemList)
            h(true)
            // Pairs with addPopupWindow below, so a dismissed popup is always removed from the
            // registry.
            setOnDismissListener { PopupWindowUtil.removePopupWindowAsync(popup) }
            p0(object : SingleItemClickListener() {
                override fun onSingleItemClick(
                    adapterView: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long,
                ) {
                    // Positions outside itemList are ignored, so neither built-in handling nor the
                    // listener runs.
                    if (position < 0 || position >= itemList.size) {
                        return
                    }

                    val item = itemList[position]
                    // Built-in actions run before the caller's listener. The listener receives
                    // every item, including unmatched ones.
                    handleMenuAction(popup, item, position)
                    listener?.invoke(item)
                }
            })
            BlurUtil.applyPopWindowBlur(popup)
            PopupWindowUtil.addPopupWindow(popup)
            u0(icon)
        }
    }

    private fun handleMenuAction(popup: f_2, item: r_2, position: Int) {
        // Items are matched by comparing item.s() with localized strings, so changing either
        // string text stops the action from firing.
        when (item.s()) {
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
