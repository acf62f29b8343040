/*
 * Orders files by updateTime ascending and treats a missing time as 0; for times null, 5 and 3 the
 * order is null, 3, 5.
 */
package com.oplus.smartsidebar.panelview.privivex.cloudsync

import com.oplus.smartsidebar.permanent.repository.database.privivex.PriviVexFileInfo

/**
 * 按更新时间排序 无更新时间视为0
 */
class UpdateTimeComparator : Comparator<PriviVexFileInfo> {
    override fun compare(o1: PriviVexFileInfo, o2: PriviVexFileInfo): Int {
        return compareValues(o1.updateTime ?: 0L, o2.updateTime ?: 0L)
    }
}
