/*
 * Tracks whether focus mode is on by caching a boolean that is refreshed when the observer
 * registers and on each change notification. The observed key switches with CalvoVoUtils.isOS13(),
 * while the cached value is always read through CommonSettingsValueProxy.getFocusModeState.
 */
package com.coloros.calvovo.observers

import android.content.Context
import android.net.Uri
import android.os.Handler

import com.coloros.common.observer.AbstractObserver
import com.coloros.common.settingsvalue.CommonSettingsValueProxy
import com.coloros.common.utils.ContentUtil
import com.coloros.calvovo.utils.CalvoVoUtils

open class FocusModeObserver : AbstractObserver() {

    /**
     * Stays false until onRegister has run update.
     */
    private var mIsInFocusMode = false

    override fun getHandler(): Handler? {
        return super.getHandler()
    }

    /**
     * The observed key depends on CalvoVoUtils.isOS13(): op_breath_mode_status there,
     * focusmode_switch otherwise.
     */
    override fun getKey(): String {
        return if (CalvoVoUtils.isOS13()) {
            "op_breath_mode_status"
        } else "focusmode_switch"
    }

    override fun getUri(context: Context): Uri {
        return ContentUtil.getSecureUri(mKey)
    }

    fun isInFocusMode(): Boolean {
        return mIsInFocusMode
    }

    override fun onChange(selfChange: Boolean) {
        // Skips the refresh when no context is held or it has been collected, which leaves the
        // previous value in place.
        if (mWeakCtx != null && mWeakCtx!!.get() != null) {
            update(mWeakCtx!!.get()!!)
        }
    }

    override fun onRegister(context: Context) {
        super.onRegister(context)
        // Reading right after registration makes isInFocusMode correct before any change arrives.
        update(context)
    }

    private fun update(context: Context) {
        // Only a state of exactly 1 counts as on; 0 or any other value gives false.
        mIsInFocusMode = (CommonSettingsValueProxy.getFocusModeState(context) == 1)
    }
}
