/*
 * Reads the whole removable-app provider table and copies the label and icon of the row whose
 * package_name equals the requested package into a fresh RemovableAppInfo.
 */
package com.oplus.smartsidebar.panelview.filebag.removableapp

import android.content.Context
import com.coloros.calvovo.utils.DebugLog

/**
 * 查询当前系统中便签的相关信息
 */
class RemovableAppProviderController(private val context: Context) {

    /**
     * 查询便签的相关信息，包括便签图标、便签名称
     */
    fun queryAppInfo(packageName: String): RemovableAppInfo {
        DebugLog.d(TAG, "queryAppInfo -> packageName = $packageName")
        val appInfo = RemovableAppInfo(packageName)
        val resolver = context.contentResolver
        val uri = RemovableAppConfig.buildProviderUri()
        // A null cursor skips reading, so the info keeps its empty label and null icon.
        val cursor = resolver.query(uri, null, null, null)
        cursor?.use {
            // Indices are resolved once; getColumnIndexOrThrow throws IllegalArgumentException if
            // any of the three columns is missing.
            val columnPackage = it.getColumnIndexOrThrow("package_name")
            val columnLabel = it.getColumnIndexOrThrow("label")
            val columnIcon = it.getColumnIndexOrThrow("icon")
            // The query has no selection, so matching happens in this loop; it does not stop at a
            // match, so if several rows match, the last one's label and icon are kept.
            while (it.moveToNext()) {
                val value = if (it.isNull(columnPackage)) null else it.getString(columnPackage)
                // Rows with a null package value never match.
                if (value == null || value != packageName) {
                    continue
                }
                // 便签名称
                appInfo.label = it.getString(columnLabel)
                val iconBytes: ByteArray? = if (it.isNull(columnIcon)) {
                    null
                } else {
                    it.getBlob(columnIcon)
                }
                // 便签图标
                appInfo.icon = iconBytes
            }
        }
        return appInfo
    }

    private companion object {
        const val TAG = "RemovableAppProviderController"
    }
}
