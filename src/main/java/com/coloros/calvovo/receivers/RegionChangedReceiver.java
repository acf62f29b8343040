/*
 * Subscribes to the region-changed broadcast and, on receipt, only logs the action; it takes no
 * other step and does not consult the registration flag.
 */
package com.coloros.calvovo.receivers;

import android.content.Context;
import android.content.Intent;

import com.coloros.common.receiver.AbstractReceiver;
import com.coloros.calvovo.utils.DebugLog;

public class RegionChangedReceiver extends AbstractReceiver {
    private static final String BROADCAST_REGION_CHANGED = "android.settings.OPPO_REGION_CHANGED";

    @Override
    public String[] getActions() {
        return new String[]{ BROADCAST_REGION_CHANGED };
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        DebugLog.d(TAG, "RegionChangedReceiver", "action = "+ action);
    }
}
