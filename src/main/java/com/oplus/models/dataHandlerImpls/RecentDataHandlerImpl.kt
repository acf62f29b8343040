/*
 * Handles taps and drags on recent-app items and builds the chain that feeds the recent list to a
 * consumer. A removed item only shows a toast through DisplayDataHandlerImpl. Any other item is
 * logged to StatisticsHelper and launched through its entry bean's callback. A dragged-out item
 * starts split screen.
 */
package com.oplus.models.dataHandlerImpls

import b.a.a.a.b.a_2
import b.a.a.b.f
import b.a.a.e.d_2
import com.coloros.common.App
import com.coloros.calvovo.controllers.SplitScreenController
import com.coloros.calvovo.models.beans.ItemBean
import com.coloros.calvovo.utils.StatisticsHelper
import com.coloros.smartsidebar.R
import com.oplus.view.data.AppLabelData
import com.oplus.view.interfaces.IRecentDataHandler

object RecentDataHandlerImpl: IRecentDataHandler {
    val TAG: String = RecentDataHandlerImpl::class.java.simpleName

    /**
     * Callback when a data item is clicked
     *
     * @param data list data
     * @param isHasBeenRemoved whether this data item is been removed
     */
    override fun onItemClick(data: AppLabelData, isHasBeenRemoved: Boolean): Boolean {
        // The return value tells the caller whether a launch was attempted: false for a removed
        // item, true otherwise, even if entryBean or its callback is null.
        var isLaunched = false
        if (isHasBeenRemoved) {
            val toastContext = App.sContext.resources.getString(R.string.recent_app_can_not_edit)
            DisplayDataHandlerImpl.toShowToast(toastContext)
        } else {
            isLaunched = true
            StatisticsHelper.onOverlayEventForSpicType("overlay_action_launch", data.entryBean?.pkg, 4, data.entryBean?.label)
            // The entry bean is cast to ItemBean; a bean of another type would make the cast
            // throw.
            data.entryBean?.callback?.onClick(App.sContext, data.entryBean as ItemBean, false)
        }
        return isLaunched
    }

    /**
     * Callback when a data item is dragged out
     *
     * @param data list data
     */
    override fun onItemDraggedOut(data: AppLabelData) {
        data.entryBean?.let {
            SplitScreenController.startSplitScreen(App.sContext, it)
        }
    }

    override fun subscribeRecentDataList(consumer: d_2<List<AppLabelData>>) {
        f.a(RecentListSource)
            .b(RecentListErrorFallback)
            .a(RecentListLogger)
            .b(b.a.a.h.a_2.b())
            .a(a_2.a())
            .a(consumer)
    }

    override fun unSubscribeRecentDataList(mRecentDataObserver: d_2<List<AppLabelData>>) {
    }
}
