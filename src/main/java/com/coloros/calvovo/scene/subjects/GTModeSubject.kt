/*
 * Passes each change seen by GTModeObserver on as a broadcast with the action com.oplus.gt.switch,
 * and observes only between onSubscribe and onUnsubscribe. It keeps the default visible vote.
 */
package com.coloros.calvovo.scene.subjects

import android.content.Context
import android.content.Intent

import com.coloros.calvovo.observers.GTModeObserver

class GTModeSubject(context: Context) : CalvoVoSubject(context) {
    companion object {
        private const val TAG = "GTModeSubject"
    }

    private val mGTModeObserver = object : GTModeObserver() {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            notifyChange()
        }
    }

    override fun notifyChange() {
        val intent = Intent()
        intent.action = "com.oplus.gt.switch"
        // Only receivers that hold the named permission get the broadcast; with a null context
        // nothing is sent.
        mContext?.sendBroadcast(intent, "oppo.permission.OPPO_COMPONENT_SAFE")
    }

    override fun onSubscribe() {
        mGTModeObserver.register(mContext)
    }

    override fun onUnsubscribe() {
        mGTModeObserver.unregister(mContext)
    }
}
