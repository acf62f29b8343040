/*
 * Describes one group of PriviVex file records identified by a UUID: fileList holds the group's
 * files, and uploadList and uploadAll track upload state. reset() clears the upload state but
 * leaves fileList and groupTime alone.
 */
package com.oplus.smartsidebar.panelview.privivex.cloudsync.bean

import com.oplus.smartsidebar.permanent.repository.database.privivex.PriviVexFileInfo
import java.util.Vector
import java.util.concurrent.atomic.AtomicBoolean

data class GroupFileInfo (var groupUUID:String){
    var groupTime:Long = 0
    var fileList:ArrayList<PriviVexFileInfo> = ArrayList()
    /**
     * Vector methods are synchronized and AtomicBoolean updates are atomic, unlike the plain
     * ArrayList above.
     */
    var uploadList : Vector<PriviVexFileInfo> = Vector<PriviVexFileInfo>()
    var uploadAll: AtomicBoolean = AtomicBoolean(false)

    fun reset(){
        uploadAll.set(false)
        uploadList.clear()
    }

    // A group is identified by its UUID only
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as GroupFileInfo

        if (groupUUID != other.groupUUID) return false

        return true
    }

    override fun hashCode(): Int {
        return groupUUID.hashCode()
    }

}
