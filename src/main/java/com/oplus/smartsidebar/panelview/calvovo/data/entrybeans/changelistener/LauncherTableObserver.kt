/*
 * Watches the launcher shortcut content URI and reloads shortcut data after it changes. onChange
 * cancels any pending reload tagged with a fixed token and posts a new one delayed on the
 * observer's handler. A burst of notifications therefore ends in a single icon cache clear
 * followed by one shortcut load.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.changelistener

import android.content.Context
import android.net.Uri
import android.os.Handler

import com.coloros.common.observer.AbstractObserver
import com.coloros.calvovo.utils.DebugLog
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.ShortcutEntryHelper
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.shortcuts.LauncherColumn
import com.oplus.smartsidebar.panelview.calvovo.data.viewdatahandlers.ImageDataHandleImpl

/**
 * 监听Launcher快捷方式数据库
 */
open class LauncherTableObserver : AbstractObserver() {

    companion object {
        private const val LAUNCHER_OBSERVER_TOKEN_ID = "LauncherTableObserverTokenID"
        /**
         * Debounce window in milliseconds: each change within one second of the last restarts the
         * wait.
         */
        private const val DELAY_TIME: Long = 1000L
    }


    override fun getHandler(): Handler {
        return super.getHandler()
    }

    override fun getKey(): String = ""

    override fun getUri(context: Context?): Uri = LauncherColumn.URI_LAUNCHER_SHORTCUT

    /**
     * 快捷方式内容变化通知
     */
    override fun onChange(selfChange: Boolean) {
        super.onChange(selfChange)
        DebugLog.d(TAG, "LauncherTableObserver changed")
        handler.removeCallbacksAndMessages(LAUNCHER_OBSERVER_TOKEN_ID)
        handler.postDelayed({
            ImageDataHandleImpl.clearIconCache()
            // Does nothing if no helper instance is active at the time the delayed task runs.
            ShortcutEntryHelper.getActiveInstance()?.loadShortcuts()
        }, LAUNCHER_OBSERVER_TOKEN_ID, DELAY_TIME)
    }
}
