/*
 * Switches the user list between one and two columns when invoked. It stores the style on the
 * panel, sets the grid's span count and rebinds every item. It then saves the style to settings
 * and, in a posted task, asks the main panel view to update its edit zone columns.
 */
package com.oplus.smartsidebar.panelview.calvovo.mainpanel

import android.content.Context
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.oplus.smartsidebar.panelview.calvovo.custom.CalvoVoItemAnimator
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl
import com.oplus.smartsidebar.panelview.calvovo.editpanel.EditGridLayoutManager

class DualColumnStyleCallback(private val userPanelView:UserPanelView,private val context:Context) : (Boolean) -> Unit {

    override fun invoke(dualColumnStyle:Boolean) {
        val layoutManager = userPanelView.mUserList.layoutManager
        var spanCount = 1
        // This is stored first because the span size lookup and the saved setting both read
        // isDualColumnStyle().
        userPanelView.setDualColumnStyle(dualColumnStyle)
        //重新刷新，重新绘制数据
        if (layoutManager is EditGridLayoutManager) {
            // For example, true gives 2 spans and false gives 1; without an EditGridLayoutManager
            // the span count is left as it is.
            spanCount = if (dualColumnStyle) 2 else 1
            layoutManager.spanCount = spanCount
            layoutManager.clearTranslations()
            val itemAnimator = userPanelView.mUserList.itemAnimator
            if (itemAnimator is CalvoVoItemAnimator) {
                itemAnimator.isDragItemChange = true
            }
        }
        val adapter = userPanelView.mUserList.adapter
        // The range starts at 0 and covers itemCount, so every item is bound again under the new
        // column layout.
        adapter?.notifyItemRangeChanged(0, adapter.itemCount)
        CalvoVoSettingsValueProxy.setPanelColumnStyle(context, userPanelView.isDualColumnStyle())
        userPanelView.mUserList.post(Runnable { val mPanelMainView = ViewDataHandlerImpl.mPanelMainView
            mPanelMainView?.updateEditZoneColumnIfNeed(userPanelView.isDualColumnStyle())
            })
    }
}
