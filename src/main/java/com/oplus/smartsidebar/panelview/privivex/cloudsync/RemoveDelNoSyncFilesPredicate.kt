/*
 * Keeps files whose id is not in webIdSet; a null file or null id is looked up as an empty string.
 */
package com.oplus.smartsidebar.panelview.privivex.cloudsync

import andes.oplus.transmitFileKit.pojo.FileInfo

/**
 * 筛选id不在集合中的文件
 * [CloudSyncManager.removeDelNoSyncFiles]
 */
internal class RemoveDelNoSyncFilesPredicate(
    private val webIdSet: HashSet<String>
) : (FileInfo?) -> Boolean {
    override fun invoke(it: FileInfo?): Boolean {
        return !webIdSet.contains(it?.id ?: "")
    }
}
