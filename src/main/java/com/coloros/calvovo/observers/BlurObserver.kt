/*
 * Watches the system_material_blur_enable setting and builds its observed Uri with
 * ContentUtil.getSystemUri, not the secure variant that most sibling observers use.
 */
package com.coloros.calvovo.observers

import android.content.Context
import android.net.Uri
import android.os.Handler

import com.coloros.common.observer.AbstractObserver
import com.coloros.common.utils.ContentUtil

open class BlurObserver : AbstractObserver() {

    /**
     * Returns the base class handler unchanged.
     */
    override fun getHandler(): Handler {
        return super.getHandler()
    }

    override fun getKey(): String {
        return "system_material_blur_enable"
    }

    override fun getUri(context: Context): Uri {
        return ContentUtil.getSystemUri(mKey)
    }
}
