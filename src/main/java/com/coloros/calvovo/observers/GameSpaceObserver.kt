/*
 * Observes the debug_gamemode_value key and is the only observer here that builds its Uri with
 * ContentUtil.getGlobalUri.
 */
package com.coloros.calvovo.observers

import android.content.Context
import android.net.Uri
import android.os.Handler

import com.coloros.common.observer.AbstractObserver
import com.coloros.common.utils.ContentUtil

open class GameSpaceObserver : AbstractObserver() {

    override fun getHandler(): Handler {
        return super.getHandler()
    }

    override fun getKey(): String {
        return "debug_gamemode_value"
    }

    /**
     * The context argument is ignored; the Uri depends only on mKey.
     */
    override fun getUri(context: Context): Uri {
        return ContentUtil.getGlobalUri(mKey)
    }
}
