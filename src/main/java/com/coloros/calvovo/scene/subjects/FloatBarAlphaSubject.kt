/*
 * Keeps the float bar alpha in step with its setting while subscribed. Only the listener callback,
 * onChange, pushes a value: it reads the alpha from CalvoVoSettingsValueProxy and passes it to
 * DisplayDataHandlerImpl. The observer's content-change override calls notifyChange, which is
 * empty here.
 */
package com.coloros.calvovo.scene.subjects

import android.content.Context

import com.coloros.calvovo.observers.FloatBarAlphaObserver
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.oplus.models.dataHandlerImpls.DisplayDataHandlerImpl

class FloatBarAlphaSubject(context: Context) : CalvoVoSubject(context),FloatBarAlphaObserver.OnChangeListener {
    /**
     * Declared nullable but assigned at construction and never reassigned in this class, which the
     * !! uses rely on.
     */
    private var mAlphaObserver: FloatBarAlphaObserver? = object : FloatBarAlphaObserver() {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            notifyChange()
        }
    }

    override fun onChange() {
        initAlpha()
    }

    /**
     * Reads the current setting on every call, with no cached value.
     */
    private fun initAlpha() {
        DisplayDataHandlerImpl.notifyFloatBarAlpha(CalvoVoSettingsValueProxy.getFloatBarAlpha(mContext))
    }

    override fun onSubscribe() {
        mAlphaObserver!!.register(mContext)
    }

    override fun onUnsubscribe() {
        mAlphaObserver!!.unregister(mContext)
    }

    override fun isFloatBarVisible(): Boolean {
        return true
    }

    override fun notifyChange() {

    }

    init {
        mAlphaObserver!!.setListener(this)
    }
}
