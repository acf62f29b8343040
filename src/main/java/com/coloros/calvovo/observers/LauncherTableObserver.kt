/*
 * Watches the launcher favorites URI from LauncherColumn for the same context-independent table.
 * On each change it clears the cached shortcut images, then asks ShortcutEntryHelper to reload
 * shortcuts with true passed.
 */
package com.coloros.calvovo.observers

import android.content.Context
import android.net.Uri
import android.os.Handler

import com.coloros.common.observer.AbstractObserver
import com.coloros.calvovo.helpers.ShortcutEntryHelper
import com.coloros.calvovo.models.shortcuts.LauncherColumn
import com.coloros.calvovo.utils.DebugLog
import com.oplus.models.dataHandlerImpls.ImageDataHandleImpl

open class LauncherTableObserver: AbstractObserver() {

    override fun getUri(context: Context): Uri {
        return LauncherColumn.URI_LAUNCHER_SHORTCUT
    }

    override fun getHandler(): Handler {
        return super.getHandler()
    }

    override fun getKey(): String {
        return ""
    }

    override fun onChange(selfChange: Boolean) {
        super.onChange(selfChange)
        DebugLog.d(TAG, "LauncherTableObserver changed")
        // The cache is cleared before the reload starts. If getInstance() returns null, only the
        // clear happens.
        ImageDataHandleImpl.clearShortCutCache()
        ShortcutEntryHelper.getInstance()?.loadShortcuts(true)
    }
}
