/*
 * Chooses the column count for a grid from the device form factor and orientation. The conditions
 * are checked in order, so the first match wins.
 */
package com.oplus.smartsidebar.panelview.calvovo.editpanel

import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ViewDataHandlerImpl
import com.oplus.smartsidebar.utils.ResourceUtil

object GapUtil {
    private const val SPAN_COUNT_SIX_COLUMN = 6
    const val SPAN_COUNT_FOUR_COLUMN = 4
    const val SPAN_COUNT_THREE_COLUMN = 3
    const val SPAN_COUNT_TWO_COLUMN = 2
    const val SPAN_COUNT_TEN_COLUMN = 10
    const val TAG = "GapUtil"

    @JvmStatic
    fun getSpanCount(): Int {
        var count = SPAN_COUNT_SIX_COLUMN
        when {
            // Six columns whenever the phone layout check passes, before the portrait phone case
            // is considered.
            ResourceUtil.isPhoneLayout() -> {
                //横屏布局六列
                count = SPAN_COUNT_SIX_COLUMN
            }

            ResourceUtil.isPhoneInPortrait() -> {
                val isDualColumnPanel =
                    ViewDataHandlerImpl.mPanelMainView?.mPanel?.isDualColumnStyle() ?: false
                // A dual-column panel gets 2 columns, otherwise 3; with no panel view available,
                // the panel counts as not dual-column.
                count =
                    if (isDualColumnPanel) SPAN_COUNT_TWO_COLUMN else SPAN_COUNT_THREE_COLUMN
            }

            ResourceUtil.isUnfolded() -> {
                count = SPAN_COUNT_SIX_COLUMN
            }

            ResourceUtil.isTablet() && ResourceUtil.isPortrait() -> {
                count = SPAN_COUNT_SIX_COLUMN
            }

            // Landscape tablets get 10 columns. Every other remaining case, including the else
            // branch, gets 6, and the else branch returns without logging.
            ResourceUtil.isTablet() && !ResourceUtil.isPortrait() -> {
                count = SPAN_COUNT_TEN_COLUMN
            }

            else -> return SPAN_COUNT_SIX_COLUMN
        }
        DebugLog.d(TAG, "count $count")
        return count.coerceAtLeast(1)
    }
}
