/*
 * Empties both shared group vectors in place, so every other holder of these same Vector instances
 * sees them cleared.
 */
package com.oplus.smartsidebar.panelview.privivex.cloudsync

import com.oplus.smartsidebar.panelview.privivex.cloudsync.bean.GroupFileInfo
import java.util.Vector

internal class ClearGroupListsAction(
    private val allGroupList: Vector<GroupFileInfo>,
    private val createdGroupList: Vector<GroupFileInfo>
) : () -> Unit {
    override fun invoke() {
        allGroupList.clear()
        createdGroupList.clear()
    }
}
