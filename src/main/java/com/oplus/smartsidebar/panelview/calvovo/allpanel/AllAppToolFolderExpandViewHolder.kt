/*
 * Holds the tile that expands the tool folder. Binding sets its icon background and label height
 * from DataCache, then gives the icon view the bitmap passed to the setToolFolderBitmap callback.
 * A single click calls onExpandClick, which the adapter assigns after construction.
 */
package com.oplus.smartsidebar.panelview.calvovo.allpanel

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.res.ViewIds
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.data.ViewType
import com.oplus.smartsidebar.panelview.calvovo.data.DataCache
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ImageDataHandleImpl
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.BaseAllAppViewHolder

class AllAppToolFolderExpandViewHolder(itemView: View, viewType: ViewType) :
    BaseAllAppViewHolder(itemView, viewType) {

    /**
     * Both views are looked up lazily and may be null; every use goes through ?. so a missing view
     * is skipped.
     */
    private val appFolderImage: AppFolderView? by lazy {
        itemView.findViewById(ViewIds.image_app)
    }
    private val toolFolderLabel: TextView? by lazy {
        itemView.findViewById(ViewIds.text_label)
    }

    var onExpandClick: () -> Unit = {}

    init {
        itemView.run {
            setOnClickListener(this@AllAppToolFolderExpandViewHolder)
            setOnTouchListener(this@AllAppToolFolderExpandViewHolder)
        }
    }

    companion object {
        private const val TAG = "AllAppToolFolderExpandViewHolder"
    }

    fun bindToolFolderData() {
        DebugLog.d(TAG, "bindToolFolderData...")
        appFolderImage?.background = DataCache.getAllIconBgCache()
        toolFolderLabel?.run {
            (layoutParams as ViewGroup.LayoutParams).let {
                // A null cached height keeps the inflated height. Reassigning layoutParams makes
                // the view apply the change.
                it.height = DataCache.getAppLabelHeight() ?: it.height
                layoutParams = it
            }
        }

        ImageDataHandleImpl.setToolFolderBitmap(true) {
            DebugLog.d(TAG, "setToolFolderBitmap... $it")
            appFolderImage?.lastShowBitmap = it
        }
    }

    /**
     * Calls whichever callback is assigned at click time; the default does nothing.
     */
    override fun onSingleClick(v: View) {
        onExpandClick()
    }
}
