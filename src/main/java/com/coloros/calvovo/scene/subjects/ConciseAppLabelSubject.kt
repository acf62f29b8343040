/*
 * Publishes the concise app label flag while subscribed. The observer is registered only between
 * onSubscribe and onUnsubscribe. Each content change, through the anonymous override, and each
 * listener callback leads to notifyChange, which sends mIsConciseAppLabel under
 * "edge_panel_concise_mode".
 */
package com.coloros.calvovo.scene.subjects

import android.content.Context

import com.coloros.calvovo.observers.ConciseAppLabelObserver
import com.oplus.models.dataHandlerImpls.SettingDataHandlerImpl

class ConciseAppLabelSubject(context: Context) : CalvoVoSubject(context),
        ConciseAppLabelObserver.OnChangeListener {

    /**
     * super.onChange runs before notifyChange, so the base handling of the change completes before
     * the flag is read.
     */
    private val mConciseAppLabelObserver: ConciseAppLabelObserver = object : ConciseAppLabelObserver() {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            notifyChange()
        }
    }

    override fun onChange() {
        notifyChange()
    }

    override fun onSubscribe() {
        mConciseAppLabelObserver.register(mContext)
    }

    override fun onUnsubscribe() {
        mConciseAppLabelObserver.unregister(mContext)
    }

    override fun isFloatBarVisible(): Boolean {
        return true
    }

    override fun notifyChange() {
        SettingDataHandlerImpl.observerSettingValueChange("edge_panel_concise_mode", mConciseAppLabelObserver.mIsConciseAppLabel)
    }

    /**
     * The init block runs after the property initializer, so the observer already exists when the
     * listener is set.
     */
    init {
        mConciseAppLabelObserver.setListener(this)
    }
}
