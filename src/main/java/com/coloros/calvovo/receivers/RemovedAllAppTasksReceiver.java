/*
 * Responds to the finished-remove-task broadcast by asking the resident UI handler to kill the UI
 * process, at most once per ten-second window.
 */
package com.coloros.calvovo.receivers;

import android.content.Context;
import android.content.Intent;

import com.coloros.common.receiver.AbstractReceiver;
import com.coloros.calvovo.utils.DebugLog;
import com.oplus.smartsidebar.aidl.SingleStateType;
import com.oplus.smartsidebar.permanent.models.ResidentDataManager;

import java.util.ArrayList;
import java.util.List;

public class RemovedAllAppTasksReceiver extends AbstractReceiver {
    private static final String TAG = "RemovedAllAppTasksReceiver";
    private static final long CLEAR_LIMIT_TIME_10_SECONDS = 10000;

    /**
     * Wall-clock time of the last accepted broadcast; starting at 0 lets the first broadcast
     * through.
     */
    private long mLastClearTime = 0;

    @Override
    public String[] getActions() {
        List<String> actions = new ArrayList<>();
        actions.add("com.oplus.oplusmorningsystem.FinishRemoveTask");
        return actions.toArray(new String[0]);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!mHasRegister) {
            DebugLog.w(TAG, "has not register");
            return;
        }

        long currentTime = System.currentTimeMillis();
        // Example: last accepted at 100000 ms, a broadcast at 105000 differs by 5000 and is
        // dropped without moving the window; one at 110000 differs by 10000 and passes. Using abs
        // also drops broadcasts within ten seconds before the stored time if the clock moves back.
        if (Math.abs(currentTime - mLastClearTime) < CLEAR_LIMIT_TIME_10_SECONDS) {
            DebugLog.w(TAG, "Cleaned within 10 seconds");
            return;
        }
        mLastClearTime = currentTime;

        DebugLog.d(TAG, "to kill ui process");
        try {
            ResidentDataManager.INSTANCE.getUiHandler().toUpdateSingleState(
                    SingleStateType.KILL_UI_PROCESS, true);
        } catch (Exception e) {
            DebugLog.e(TAG, "RemovedAllAppTasksReceiver", e);
        }
    }
}
