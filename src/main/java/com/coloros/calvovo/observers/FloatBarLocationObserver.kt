/*
 * Supplies AbstractObserver with the key float_bar_left and a URI built by
 * ContentUtil.getSecureUri from mKey; onRegister adds nothing to the base behavior.
 */
package com.coloros.calvovo.observers

import android.content.Context
import android.net.Uri

import com.coloros.common.observer.AbstractObserver
import com.coloros.common.utils.ContentUtil

open class FloatBarLocationObserver : AbstractObserver() {

    override fun getUri(context: Context): Uri {
        return ContentUtil.getSecureUri(mKey)
    }

    override fun getKey(): String {
        return "float_bar_left"
    }

    override fun onRegister(context: Context) {
        super.onRegister(context)
    }
}
