/*
 * Holds the item view of an expanded tool folder in the edit panel. Clicks are forwarded to the
 * replaceable onExpandClick callback. bindToolFolderData fills the folder icon background and the
 * label height from DataCache, then requests the folder bitmap from ImageDataHandleImpl.
 */
package com.oplus.smartsidebar.panelview.calvovo.editpanel

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.res.ViewIds
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.data.ViewType
import com.oplus.smartsidebar.panelview.calvovo.allpanel.AppFolderView
import com.oplus.smartsidebar.panelview.calvovo.data.DataCache
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ImageDataHandleImpl
import com.oplus.smartsidebar.panelview.calvovo.mainpanel.holder.BaseAllAppViewHolder

/**编辑面板展开中文件夹view*/
class EditPanelToolFolderExpandViewHolder(itemView: View, viewType: ViewType)
    :BaseAllAppViewHolder(itemView,viewType) {
    companion object{
        private const val TAG = "EditPanelToolFolderExpandViewHolder"
    }

    /**
     * Looked up on first use; it is accessed with safe calls, so a missing view only skips the
     * related step.
     */
    private val appFolderImage by lazy{
        itemView.findViewById<AppFolderView>(ViewIds.image_app)
    }
    private val toolFolderLabel by lazy {
        itemView.findViewById<TextView>(ViewIds.text_label)
    }

    init {
        // This holder is registered for both click and touch events on the whole item view.
        itemView.setOnClickListener(this)
        itemView.setOnTouchListener(this)
    }
    /**
     * Empty by default, so a click before the owner assigns a callback does nothing.
     */
    var onExpandClick: () -> Unit = {

    }

    override fun onSingleClick(v: View) {
        onExpandClick.invoke()
    }
    fun bindToolFolderData(){
        DebugLog.d(TAG,"bindToolFolderData...")
        //set 文件夹图标背景
        appFolderImage?.background = DataCache.getEditToolIconBgCache()
        //set label显示为默认高度
        toolFolderLabel?.let {
            val lp: ViewGroup.LayoutParams = it.layoutParams
            // A null cached height keeps the current one; the params are reassigned so the new
            // height takes effect.
            lp.height = DataCache.getAppLabelHeight() ?: lp.height
            it.layoutParams = lp
        }
        //set bitmap
        ImageDataHandleImpl.setToolFolderBitmap(false){
            DebugLog.d(TAG,"setToolFolderBitmap... $it")
            appFolderImage?.lastShowBitmap = it  }
    }

}
