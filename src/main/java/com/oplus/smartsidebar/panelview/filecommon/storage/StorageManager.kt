/*
 * Wraps one context: it creates share files through ShareFileHelper and starts cleanup through a
 * lazily built ObsoletedFileCleaner. The unlocked isJobScheduled check is repeated under
 * startAsyncClean's lock, so no second pass starts while one runs.
 */
package com.oplus.smartsidebar.panelview.filecommon.storage

import android.content.Context
import richdata.RichDataItem
import java.io.File

class StorageManager(
    private val context: Context
) {
    private companion object

    private val obsoletedCleaner: ObsoletedFileCleaner by lazy {
        ObsoletedFileCleaner(context)
    }

    fun cleanObsoleteFiles() {
        if (!obsoletedCleaner.isJobScheduled()) {
            obsoletedCleaner.startAsyncClean()
        }
    }

    fun createShareFile(
        items: List<RichDataItem>,
        fileType: ShareFileType
    ): File = ShareFileHelper.createNewShareFile(context, fileType, items)
}
