/*
 * Forwards screen rotation changes. onSubscribe registers with ConfigurationDispatcher under
 * FLAG_ROTATION, and onUnsubscribe removes the listener. Each onChanged reads the rotation from
 * ResourceUtil rather than from newConfig. It then passes the rotation, with this class's simple
 * name, to DisplayDataHandlerImpl.toUpdateRotation.
 */
package com.coloros.calvovo.scene.subjects

import android.content.Context
import android.content.res.Configuration

import com.coloros.common.utils.ConfigurationDispatcher
import com.coloros.calvovo.utils.DebugLog
import com.oplus.models.dataHandlerImpls.DisplayDataHandlerImpl
import com.oplus.view.utils.ResourceUtil

class RotationSubject(context: Context) : CalvoVoSubject(context),
        ConfigurationDispatcher.ConfigurationListener {

    override fun onChanged(flag: Int, newConfig: Configuration) {
        val rotation = ResourceUtil.getRotation()
        // The log message is only built when debug logging is on.
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "onChanged  rotation $rotation")
        }
        // javaClass.simpleName is "RotationSubject" here, so the caller name sent matches the
        // class name.
        DisplayDataHandlerImpl.toUpdateRotation(javaClass.simpleName, rotation)
    }

    override fun onSubscribe() {
        ConfigurationDispatcher.getInstance().register(this, FLAG_ROTATION)
    }

    override fun onUnsubscribe() {
        ConfigurationDispatcher.getInstance().unregister(this)
    }

    override fun notifyChange() {

    }

    override fun isFloatBarVisible(): Boolean {
        return true
    }

    companion object {
        private const val TAG = "RotationSubject"
        /**
         * Value 128 is passed to register as the only flag this listener subscribes with.
         */
        private const val FLAG_ROTATION = 128
    }

}
