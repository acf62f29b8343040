/*
 * Publishes the show-recent-apps flag while subscribed. Both the observer's content-change
 * override and the listener callback lead to notifyChange, which sends mIsShowRecentApp under
 * "edge_panel_overlay_show_recent".
 */
package com.coloros.calvovo.scene.subjects

import android.content.Context

import com.coloros.calvovo.observers.RecentAppObserver
import com.oplus.models.dataHandlerImpls.SettingDataHandlerImpl

class RecentAppSubject(context: Context) : CalvoVoSubject(context),
        RecentAppObserver.OnChangeListener {

    private val mRecentAppObserver: RecentAppObserver = object : RecentAppObserver() {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            notifyChange()
        }
    }

    override fun onChange() {
        notifyChange()
    }

    override fun onSubscribe() {
        mRecentAppObserver.register(mContext)
    }

    override fun onUnsubscribe() {
        mRecentAppObserver.unregister(mContext)
    }

    override fun isFloatBarVisible(): Boolean {
        return true
    }

    /**
     * Reads the flag at call time, so the value sent reflects the observer's state after
     * super.onChange has run.
     */
    override fun notifyChange() {
        SettingDataHandlerImpl.observerSettingValueChange("edge_panel_overlay_show_recent", mRecentAppObserver.mIsShowRecentApp)
    }
    init {
        mRecentAppObserver.setListener(this)
    }
}
