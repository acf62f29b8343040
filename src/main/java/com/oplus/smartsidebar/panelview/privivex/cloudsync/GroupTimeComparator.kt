/*
 * Orders GroupFileInfo entries by groupTime ascending, so a sort puts the earliest group first.
 */
package com.oplus.smartsidebar.panelview.privivex.cloudsync

import com.oplus.smartsidebar.panelview.privivex.cloudsync.bean.GroupFileInfo

/**
 * 比较器
 */
class GroupTimeComparator : Comparator<GroupFileInfo> {
    override fun compare(o1: GroupFileInfo, o2: GroupFileInfo): Int {
        return compareValues(o1.groupTime, o2.groupTime)
    }
}
