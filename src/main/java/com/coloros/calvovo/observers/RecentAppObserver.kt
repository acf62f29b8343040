/*
 * Observes the edge_panel_overlay_show_recent key and resolves it to a Uri through
 * ContentUtil.getSecureUri; registration and change handling are inherited unchanged from
 * AbstractObserver.
 */
package com.coloros.calvovo.observers

import android.content.Context
import android.net.Uri
import android.os.Handler

import com.coloros.common.observer.AbstractObserver
import com.coloros.common.utils.ContentUtil

open class RecentAppObserver : AbstractObserver() {

    override fun getHandler(): Handler {
        return super.getHandler()
    }

    override fun getKey(): String {
        return "edge_panel_overlay_show_recent"
    }

    /**
     * The context argument is ignored; the Uri depends only on mKey.
     */
    override fun getUri(context: Context): Uri {
        return ContentUtil.getSecureUri(mKey)
    }
}
