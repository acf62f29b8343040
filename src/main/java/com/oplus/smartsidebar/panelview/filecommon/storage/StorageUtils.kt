/*
 * Static entry points over a single StorageManager, built from App.sContext on first use. Callers
 * can trigger cleanup or create DOC and XML files, but not image files.
 */
package com.oplus.smartsidebar.panelview.filecommon.storage

import com.coloros.common.App
import richdata.RichDataItem
import java.io.File

object StorageUtils {
    private val lazyStorageManager: StorageManager by lazy {
        StorageManager(App.sContext)
    }

    @JvmStatic
    fun cleanObsoleteFiles() {
        lazyStorageManager.cleanObsoleteFiles()
    }

    @JvmStatic
    fun createDocFile(
        items: List<RichDataItem>
    ): File = lazyStorageManager.createShareFile(items, ShareFileType.DOC)

    @JvmStatic
    fun createXmlFile(
        items: List<RichDataItem>
    ): File = lazyStorageManager.createShareFile(items, ShareFileType.XML)

}
