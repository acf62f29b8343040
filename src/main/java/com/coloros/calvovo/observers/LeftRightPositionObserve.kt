/*
 * Observes the key_float_bar_left_right key through ContentUtil.getSecureUri and keeps the base
 * handler, since getHandler is not overridden here.
 */
package com.coloros.calvovo.observers

import android.content.Context
import android.net.Uri

import com.coloros.common.observer.AbstractObserver
import com.coloros.common.utils.ContentUtil

open class LeftRightPositionObserve : AbstractObserver() {

    override fun getKey(): String {
        return "key_float_bar_left_right"
    }

    override fun getUri(context: Context?): Uri {
        return ContentUtil.getSecureUri(mKey)
    }

    /**
     * Adds nothing beyond the base registration.
     */
    override fun onRegister(context: Context?) {
        super.onRegister(context)
    }
}
