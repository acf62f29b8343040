/*
 * Adds and removes this object as a screen status listener through OplusPowerManager. register and
 * unregister each build a fresh manager and pass this same object; any Exception is logged and
 * swallowed, so it does not reach the caller.
 */
package com.coloros.calvovo.receivers;

import android.os.OplusPowerManager;

import com.coloros.calvovo.utils.DebugLog;
import com.oplus.os.OplusScreenStatusListener;

public class KeyguardReceiver extends OplusScreenStatusListener {
    private static final String TAG = "KeyguardReceiver";

    public void register() {
        try {
            DebugLog.d(TAG, "register");
            OplusPowerManager pm = new OplusPowerManager();
            pm.registerScreenStatusListener(this);
        } catch (Exception e) {
            DebugLog.e(TAG, "register", e);
        }
    }

    public void unregister() {
        try {
            DebugLog.d(TAG, "unregister");
            OplusPowerManager pm = new OplusPowerManager();
            pm.unregisterScreenStatusListener(this);
        } catch (Exception e) {
            DebugLog.e(TAG, "unregister", e);
        }
    }
}
