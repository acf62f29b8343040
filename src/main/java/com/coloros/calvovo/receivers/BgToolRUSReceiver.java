/*
 * Reacts to the config-update broadcast by refreshing the background tool block list. onReceive
 * passes three gates: the receiver must be marked registered, the action must be non-empty, and
 * the intent must carry a non-empty list of updated config names; only then is the block list
 * singleton asked to update.
 */
package com.coloros.calvovo.receivers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.coloros.common.receiver.AbstractReceiver;
import com.coloros.calvovo.utils.BgToolBlockListUtils;
import com.coloros.calvovo.utils.DebugLog;

import java.util.List;

public class BgToolRUSReceiver extends AbstractReceiver {
    private static final String TAG = "BgToolRUSReceiver";

    private static final String ACTION_ROM_UPDATE = "oppo.intent.action.ROM_UPDATE_CONFIG_SUCCESS";
    private static final String EXTRA_CONFIG_SUCCESS = "ROM_UPDATE_CONFIG_LIST";

    @Override
    public String[] getActions() {
        return new String[]{ACTION_ROM_UPDATE};
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!mHasRegister) {
            DebugLog.w(TAG, "has not register");
            return;
        }
        String action = intent.getAction();
        DebugLog.d(TAG, "onReceive: " + action);
        if (TextUtils.isEmpty(action)) {
            return;
        }
        List<String> updateModuleFiles = intent.getStringArrayListExtra(EXTRA_CONFIG_SUCCESS);
        if (updateModuleFiles == null || updateModuleFiles.isEmpty()) {
            return;
        }
        // The list's contents are not inspected, so any non-empty list triggers a full refresh.
        BgToolBlockListUtils.getInstance().update(context);

    }
}
