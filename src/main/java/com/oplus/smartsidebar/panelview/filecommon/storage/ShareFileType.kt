/*
 * Maps each shareable file kind to its extension and to a directory name that depends on the
 * cached storage mode. Both image kinds share one directory, and XML and DOC share another.
 */
package com.oplus.smartsidebar.panelview.filecommon.storage

import android.content.Context

enum class ShareFileType(
    private val extDirName: String,
    private val intDirName: String,
    val fileExtension: String
) {
    IMAGE_JPG("image_path", "data_image_path", "jpg"),
    IMAGE_PNG("image_path", "data_image_path", "png"),
    XML("export_path", "data_export_path", "xml"),
    DOC("export_path", "data_export_path", "doc");

    fun getDirName(context: Context): String
            = if (ShareFileHelper.useInternalStorage(context)) intDirName else extDirName
}
