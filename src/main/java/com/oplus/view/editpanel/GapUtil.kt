/*
 * Works out how many edit-panel items fit across a given width and how far to shrink the outer
 * gaps. The horizontal margin per item depends on screen state, checked in order: unfolded,
 * folded, then portrait or landscape. reComputeGap calls getSpanCount with the same width, so both
 * work from one column count.
 */
package com.oplus.view.editpanel

import com.coloros.common.utils.CommonFeatureOption
import com.coloros.calvovo.utils.DebugLog
import com.coloros.smartsidebar.R
import com.oplus.view.utils.ResourceUtil
import kotlin.math.floor

object GapUtil {
    const val TAG = "GapUtil"
    
    @JvmStatic
    fun getSpanCount(targetWidth: Int): Int {
        val itemWidth = ResourceUtil.getDimension(R.dimen.edit_panel_list_item_width)
    
        val itemMarginHorizontal = if (ResourceUtil.isUnFoldScreen) {
            ResourceUtil.getDimension(R.dimen.edit_item_margin_unFold)
        } else {
            if (CommonFeatureOption.sIsFoldScreen && ResourceUtil.isFoldScreen) {
                // Fold_Screen
                ResourceUtil.getDimension(R.dimen.edit_item_margin_fold)
            } else {
                if (ResourceUtil.isPortrait) {
                    ResourceUtil.getDimension(R.dimen.edit_item_margin_portrait)
                } else {
                    ResourceUtil.getDimension(R.dimen.edit_item_margin_landscape)
                }
            }
        }
        // E.g. width 1000, item 120 and margin 40 give floor(1000 / 160) = 6; a result of 0 is
        // raised to 1.
        val count = floor(targetWidth.toFloat() / (itemWidth + itemMarginHorizontal)).toInt()
        DebugLog.d(TAG, "count $count")
        return count.coerceAtLeast(1)
    }
    
    @JvmStatic
    fun reComputeGap(targetWidth: Int, gapStart: Int, gapEnd: Int): Pair<Int, Int> {
        val itemWidth = ResourceUtil.getDimension(R.dimen.edit_panel_list_item_width)
        val spanCount = getSpanCount(targetWidth)
        // Counts two gaps per item minus the two outer edges; a single column gives 0, and then
        // the gaps come back unchanged.
        val totalGapCount = spanCount * 2 - 2
        if (totalGapCount <= 0) {
            return Pair(gapStart, gapEnd)
        }
        // Free space counts item width only and is split with integer division: width 1000 and 6
        // items of 120 leave 280 over 10 gaps = 28, so a start gap of 40 becomes 12 and an end gap
        // of 20 is clamped to 0.
        val returnGap = (targetWidth - spanCount * itemWidth) / totalGapCount
        val newStartGap = (gapStart - returnGap).coerceAtLeast(0)
        val newEndGap = (gapEnd - returnGap).coerceAtLeast(0)
        return Pair(newStartGap, newEndGap)
    }
}
