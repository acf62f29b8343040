/*
 * Watches the launcher shortcut URI, and on each change notification clears cached icons and asks
 * the active ShortcutEntryHelper, if there is one, to reload shortcuts.
 */
package com.oplus.view.data.entrybeans.changelistener

import android.content.Context
import android.net.Uri
import android.os.Handler
import com.coloros.common.observer.AbstractObserver
import com.coloros.calvovo.utils.DebugLog
import com.oplus.models.dataHandlerImpls.ImageDataHandleImpl
import com.oplus.view.data.entrybeans.ShortcutEntryHelper
import com.oplus.view.data.entrybeans.models.shortcuts.LauncherColumn

open class LauncherTableObserver : AbstractObserver() {

    override fun getHandler(): Handler {
        return super.getHandler()
    }

    override fun getUri(context: Context?): Uri? {
        return LauncherColumn.URI_LAUNCHER_SHORTCUT
    }

    override fun onChange(selfChange: Boolean) {
        super.onChange(selfChange)
        DebugLog.d(TAG, "LauncherTableObserver changed")
        // The icon cache is cleared before the reload; when getActiveInstance returns null, only
        // the cache is cleared and no reload happens.
        ImageDataHandleImpl.clearIconCache(1)
        ShortcutEntryHelper.getActiveInstance()?.loadShortcuts()
    }

    override fun getKey(): String {
        return ""
    }
}
