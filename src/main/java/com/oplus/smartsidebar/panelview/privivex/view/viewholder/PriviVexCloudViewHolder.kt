/*
 * An item view holder that overlays a loading animation and background on items whose cloud status
 * is 8, and blocks interaction with them. bindData takes the status from group or single-item
 * data, with the holder's subclass deciding which. refreshCloudStatusUI then switches the overlay.
 * The click and long-click handlers read the same status straight from data. Holders that are
 * neither groups nor single items get no overlay change.
 */
package com.oplus.smartsidebar.panelview.privivex.view.viewholder

import app.panelview.model.ViewData
import app.res.DrawableIds
import app.res.ViewIds

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.oplus.anim.EffectiveAnimationView
import com.oplus.smartsidebar.panelview.filebag.view.viewholder.AbsItemViewHolder
import com.oplus.smartsidebar.panelview.privivex.view.data.TransferData
import com.oplus.smartsidebar.panelview.privivex.view.data.PriviVexGroupData

open class PriviVexCloudViewHolder(itemView: View, position: Int) :
    AbsItemViewHolder(itemView, position) {


    private val loading by lazy { itemView.findViewById<EffectiveAnimationView>(ViewIds.loading_anim) }

    private val downBackground by lazy { itemView.findViewById<FrameLayout>(ViewIds.down_bac) }

    private val numCount by lazy { itemView.findViewById<TextView>(ViewIds.add_num) }

    /**
     * Created once per holder and reused each time the loading overlay is shown.
     */
    private val drawable by lazy { itemView.context.getDrawable(DrawableIds.shape_trans_dock_loading_bac) }

    /**
     * Only group holders touch numCount, and it is disabled while the status is 8.
     */
    private fun enableGroup(status: Int) {
        if (this is PriviVexGroupViewHolder) {
            numCount?.let { it.isEnabled = status != 8 }
        }
    }

    private fun showLoading() {
        loading?.visibility = View.VISIBLE
        downBackground?.visibility = View.VISIBLE
        downBackground?.background = drawable
    }

    private fun hideLoading() {
        loading?.visibility = View.GONE
        downBackground?.visibility = View.GONE
        // Clearing the background keeps a rebound holder from showing a leftover loading backdrop.
        downBackground?.background = null
    }

    // Status 8 shows the loading state
    private fun refreshCloudStatusUI(status: Int) {
        enableGroup(status)
        if (status == 8) {
            showLoading()
        } else {
            hideLoading()
        }
    }

    override fun bindData(data: ViewData, position: Int) {
        super.bindData(data, position)
        if (this is PriviVexGroupViewHolder) {
            val dockGroupData = if (data is PriviVexGroupData) {
                data
            } else {
                null
            }
            // Data of the wrong type or a null status falls back to 4, which hides the overlay.
            refreshCloudStatusUI(dockGroupData?.status ?: 4)
        } else if (this is PriviVexSingleItemViewHolder) {
            val dockSingleData = if (data is TransferData) {
                data
            } else {
                null
            }
            refreshCloudStatusUI(dockSingleData?.fileInfo?.status ?: 4)
        }
    }

    /**
     * Returns true while the item is loading. Otherwise only single items call the base handler,
     * and false is returned either way. Unlike bindData, the casts assume data matches the holder
     * type.
     */
    override fun handleSingleClick(): Boolean {
        if (this is PriviVexGroupViewHolder) {
            if ((data as PriviVexGroupData).status == 8) {
                return true
            }
        } else if (this is PriviVexSingleItemViewHolder) {
            if ((data as TransferData).fileInfo.status == 8) {
                return true
            }
        }
        if (this is PriviVexSingleItemViewHolder) {
            super.handleSingleClick()
        }
        return false
    }

    /**
     * While loading, long clicks are refused with false; otherwise the base handler decides.
     */
    override fun onLongClick(view: View?): Boolean {
        if (this is PriviVexGroupViewHolder) {
            if ((data as PriviVexGroupData).status == 8) {
                return false
            }
        } else if (this is PriviVexSingleItemViewHolder) {
            if ((data as TransferData).fileInfo.status == 8) {
                return false
            }
        }

        return super.onLongClick(view)
    }
}
