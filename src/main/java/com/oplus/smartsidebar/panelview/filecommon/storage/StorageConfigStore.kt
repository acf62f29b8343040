/*
 * Reads the storage-mode flag from a private SharedPreferences file named after the package plus
 * "_collection". The flag defaults to false, which selects external storage. Each read queries the
 * preference and logs the value.
 */
package com.oplus.smartsidebar.panelview.filecommon.storage

import android.content.Context
import android.content.SharedPreferences
import com.coloros.calvovo.utils.DebugLog

class StorageConfigStore(private val context: Context) {
    private companion object {
        private const val TAG = "StorageConfigStore"
        private const val PREFERENCE_KEY_USE_INTERNAL_STORAGE = "useInternalStorage"
    }

    private val preference: SharedPreferences by lazy {
        val name = context.packageName + "_collection"
        context.getSharedPreferences(name, Context.MODE_PRIVATE)
    }

    val isUseInternalStorage: Boolean
        get() {
            val result = preference.getBoolean(PREFERENCE_KEY_USE_INTERNAL_STORAGE, false)
            DebugLog.d(TAG, "useInternalStorage", "get value=" + result)
            return result
        }
}
