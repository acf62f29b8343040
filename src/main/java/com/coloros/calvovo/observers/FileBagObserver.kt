/*
 * Watches the key edge_panel_file_bag_mode in the same way: getUri resolves mKey through
 * ContentUtil.getSecureUri, and getHandler defers to AbstractObserver.
 */
package com.coloros.calvovo.observers

import android.content.Context
import android.net.Uri
import android.os.Handler
import com.coloros.common.observer.AbstractObserver
import com.coloros.common.utils.ContentUtil

class FileBagObserver : AbstractObserver() {
    override fun getHandler(): Handler = super.getHandler()

    override fun getKey(): String = "edge_panel_file_bag_mode"

    override fun getUri(context: Context): Uri {
        return ContentUtil.getSecureUri(mKey)
    }
}
