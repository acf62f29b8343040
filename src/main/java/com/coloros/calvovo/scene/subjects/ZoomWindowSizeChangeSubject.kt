/*
 * Registers a binder stub with OplusZoomWindowManager to receive zoom window events. Only the hide
 * event is acted on, by logging and calling notifyChange. notifyChange has an empty body, so a
 * hide event leads to nothing beyond the log. Registration and unregistration each catch
 * exceptions and only log them, so a failing manager never throws out of onSubscribe or
 * onUnsubscribe.
 */
package com.coloros.calvovo.scene.subjects

import android.content.Context
import com.coloros.calvovo.utils.DebugLog
import com.oplus.zoomwindow.IOplusZoomWindowObserver
import com.oplus.zoomwindow.OplusZoomWindowInfo
import com.oplus.zoomwindow.OplusZoomWindowManager

class ZoomWindowSizeChangeSubject(context: Context) : CalvoVoSubject(context) {

    companion object {
        private const val TAG = "ZoomWindowSizeChangeSubject"
    }

    override fun notifyChange() {
    }

    /**
     * Because this is an AIDL Stub, the zoom window service calls it through Binder, and its
     * callbacks can run on a binder thread instead of the main thread.
     */
    private val mOplusZoomWindowObserver = object : IOplusZoomWindowObserver.Stub() {
        override fun onZoomWindowShow(info: OplusZoomWindowInfo?) {
            // no ops
        }

        // The info argument is not read; every hide event is handled the same way.
        override fun onZoomWindowHide(info: OplusZoomWindowInfo?) {
            DebugLog.d(TAG, "onZoomWindowHide")
            notifyChange()
        }

        override fun onZoomWindowDied(pkgName: String?) {
            // no ops
        }

        override fun onInputMethodChanged(shown: Boolean) {
            // no ops
        }
    }


    override fun onSubscribe() {
        // If getInstance or registration throws, the exception is logged and the subject stays
        // without a registered observer.
        try {
            OplusZoomWindowManager.getInstance().registerZoomWindowObserver(mOplusZoomWindowObserver)
        } catch (e: Exception) {
            DebugLog.e(TAG, "registerZoomWindowObserver", e)
        }
    }

    override fun onUnsubscribe() {
        try {
            // If the observer was never registered, any exception thrown here is caught and
            // logged.
            OplusZoomWindowManager.getInstance().unregisterZoomWindowObserver(mOplusZoomWindowObserver)
        } catch (e: Exception) {
            DebugLog.e(TAG, "unregisterZoomWindowObserver", e)
        }
    }
}
