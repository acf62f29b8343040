/*
 * Publishes the dynamic scene switch while subscribed. Both the observer's content-change override
 * and the listener callback lead to notifyChange. That method logs mIsDymanicScener and, when it
 * is true, calls a_2.b_4.a(). It then sends the flag under "edge_panel_dymanic_function".
 */
package com.coloros.calvovo.scene.subjects

import android.content.Context

import com.coloros.calvovo.observers.DymanicSceneObserver
import com.coloros.calvovo.utils.DebugLog
import com.oplus.models.dataHandlerImpls.SettingDataHandlerImpl
import com.oplus.repository.a.a_2

class DymanicSceneSubject(context: Context) : CalvoVoSubject(context),
        DymanicSceneObserver.OnChangeListener {

    private val mDymanicSceneObserver: DymanicSceneObserver = object : DymanicSceneObserver() {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            notifyChange()
        }
    }

    override fun onChange() {
        notifyChange()
    }

    override fun onSubscribe() {
        mDymanicSceneObserver.register(mContext)
    }

    override fun onUnsubscribe() {
        mDymanicSceneObserver.unregister(mContext)
    }

    override fun isFloatBarVisible(): Boolean {
        return true
    }

    /**
     * a_2.b_4.a() runs only for a true flag and always before the value is published. A false
     * value is still published.
     */
    override fun notifyChange() {
        DebugLog.d(TAG, "mIsDymanicSwitch = " + mDymanicSceneObserver.mIsDymanicScener)
        if (mDymanicSceneObserver.mIsDymanicScener) {
            a_2.b_4.a()
        }
        SettingDataHandlerImpl.observerSettingValueChange("edge_panel_dymanic_function", mDymanicSceneObserver.mIsDymanicScener)
    }

    companion object {
        private const val TAG = "DymanicSceneSubject"
    }

    /**
     * The observer is created by its initializer before this block, so setListener never sees an
     * uninitialized field.
     */
    init {
        mDymanicSceneObserver.setListener(this)
    }
}
