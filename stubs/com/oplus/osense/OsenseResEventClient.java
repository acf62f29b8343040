// Stand-in for the vendor performance service's event client (com.oplus.osense.OsenseResEventClient):
// a background-running request is granted at once with a running state, which stop cancels.
package com.oplus.osense;

import android.content.Context;

import com.oplus.osense.task.BgRunningCallback;

public class OsenseResEventClient {
    private static final OsenseResEventClient INSTANCE = new OsenseResEventClient();
    private BgRunningCallback mCallback;
    private int mNextState = 1;

    public static OsenseResEventClient getInstance() {
        return INSTANCE;
    }

    public void startBackgroundRunning(Context context, int type, BgRunningCallback callback) {
        int state;
        synchronized (this) {
            mCallback = callback;
            state = mNextState++;
        }
        callback.requestRunningTaskInfo(state, type);
    }

    public void stopBackgroundRunning(Context context, int state) {
        BgRunningCallback callback;
        synchronized (this) {
            callback = mCallback;
            mCallback = null;
        }
        if (callback != null) {
            callback.cancelRunningTaskInfo(state, 0);
        }
    }
}
