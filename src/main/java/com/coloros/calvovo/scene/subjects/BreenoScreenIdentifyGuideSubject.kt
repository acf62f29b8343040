/*
 * Watches the guide setting through BreenoScreenIdentifyGuideObserver, which is registered only
 * between onSubscribe and onUnsubscribe. Each observed change posts a write of the guide state to
 * the IO handler two seconds later. While the observer reports the guide as shown, the float bar
 * counts as hidden.
 */
package com.coloros.calvovo.scene.subjects

import android.content.Context

import com.coloros.calvovo.observers.BreenoScreenIdentifyGuideObserver
import com.coloros.calvovo.utils.DebugLog
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy
import com.oplus.smartsidebar.utils.ThreadUtil

class BreenoScreenIdentifyGuideSubject(context: Context) : CalvoVoSubject(context) {
    companion object {
        private const val TAG = "BreenoScreenIdentifyGuideSubject"
        private const val RESET_DELAY_TIME = 2000L
    }

    private val mBreenoScreenIdentifyGuideObserver =
        object : BreenoScreenIdentifyGuideObserver() {
            override fun onChange(selfChange: Boolean) {
                super.onChange(selfChange)
                notifyChange()
            }
        }

    /**
     * Each call posts the runnable again without removing earlier posts, so three quick changes
     * lead to three resets, each 2000 ms after its own change.
     */
    override fun notifyChange() {
        ThreadUtil.mIOHandler
            .postDelayed(resetBreenoGuideStatus, RESET_DELAY_TIME)
    }

    override fun isFloatBarVisible(): Boolean {
        return !mBreenoScreenIdentifyGuideObserver.isGuideShow()
    }

    override fun onSubscribe() {
        mBreenoScreenIdentifyGuideObserver.register(mContext)
    }

    override fun onUnsubscribe() {
        mBreenoScreenIdentifyGuideObserver.unregister(mContext)
    }

    /**
     * Kept in one field so every post uses the same Runnable instance.
     */
    private val resetBreenoGuideStatus = Runnable {
        resetBreenoGuideStatus()
    }

    private fun resetBreenoGuideStatus() {
        DebugLog.d(TAG, "resetBreenoGuideStatus")
        CalvoVoSettingsValueProxy.setBreenoScreenIdentifyGuideState(mContext)
    }
}
