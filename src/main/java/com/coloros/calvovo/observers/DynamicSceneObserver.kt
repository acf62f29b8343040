/*
 * Watches the setting key edge_panel_dynamic_function: getKey supplies the key, getUri turns mKey
 * into the URI to observe through ContentUtil.getSecureUri, and the handler comes unchanged from
 * AbstractObserver.
 */
package com.coloros.calvovo.observers

import android.content.Context
import android.net.Uri
import android.os.Handler
import com.coloros.common.observer.AbstractObserver
import com.coloros.common.utils.ContentUtil

open class DynamicSceneObserver : AbstractObserver() {

    override fun getHandler(): Handler {
        return super.getHandler()
    }

    override fun getUri(context: Context): Uri {
        return ContentUtil.getSecureUri(mKey)
    }

    override fun getKey(): String {
        return "edge_panel_dynamic_function"
    }
}
