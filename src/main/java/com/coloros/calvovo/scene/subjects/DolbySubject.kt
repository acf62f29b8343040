/*
 * Keeps the float-bar alpha in step with the setting DolbyObserver watches, and observes only
 * between onSubscribe and onUnsubscribe. It keeps the default visible vote and its notifyChange is
 * empty. The observer callback itself works out the alpha through FloatBarUtil and hands it to
 * DisplayDataManager.
 */
package com.coloros.calvovo.scene.subjects

import android.content.Context

import com.coloros.calvovo.observers.DolbyObserver
import com.oplus.smartsidebar.permanent.models.DisplayDataManager
import com.oplus.smartsidebar.utils.FloatBarUtil
import com.oplus.smartsidebar.utils.runInBackground

class DolbySubject(context: Context) : CalvoVoSubject(context) {
    companion object {
        private const val TAG = "DolbySubject"
    }

    private val mDolbyObserver: DolbyObserver = object : DolbyObserver() {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            // Both the alpha lookup and the update run inside runInBackground, not on the
            // observer's callback thread.
            runInBackground {
                DisplayDataManager.updateFloatBarAlpha(FloatBarUtil.getFloatBarAlpha())
            }
        }
    }

    override fun notifyChange() {
    }

    override fun onSubscribe() {
        mDolbyObserver.register(mContext)
    }

    override fun onUnsubscribe() {
        mDolbyObserver.unregister(mContext)
    }
}
