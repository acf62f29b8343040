/*
 * Watches the under_water_camera_status key and, like the blur observer, builds its Uri with
 * ContentUtil.getSystemUri instead of the secure variant.
 */
package com.coloros.calvovo.observers

import android.content.Context
import android.net.Uri
import android.os.Handler

import com.coloros.common.observer.AbstractObserver
import com.coloros.common.utils.ContentUtil

open class UnderWaterCameraObserver : AbstractObserver() {

    /**
     * Returns the base class handler unchanged.
     */
    override fun getHandler(): Handler {
        return super.getHandler()
    }

    override fun getKey(): String {
        return "under_water_camera_status"
    }

    override fun getUri(context: Context): Uri {
        return ContentUtil.getSystemUri(mKey)
    }
}
