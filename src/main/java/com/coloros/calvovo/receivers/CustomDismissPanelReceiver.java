/*
 * Closes the expanded sidebar panel when the custom dismiss broadcast arrives, provided the
 * receiver is marked registered.
 */
package com.coloros.calvovo.receivers;

import android.content.Context;
import android.content.Intent;

import com.coloros.common.receiver.AbstractReceiver;
import com.coloros.calvovo.utils.DebugLog;
import com.oplus.smartsidebar.permanent.models.DisplayDataManager;

public class CustomDismissPanelReceiver extends AbstractReceiver {
    private static final String TAG = "CustomDismissPanelReceiver";
    private static final String DISMISS_EXPANDING_PANEL_ACTION =
            "com.oplus.smartsidebar.action.DismissExpandingPanel";

    @Override
    public String[] getActions() {
        return new String[]{DISMISS_EXPANDING_PANEL_ACTION};
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!mHasRegister) {
            DebugLog.w(TAG, "has not register");
            return;
        }
        DebugLog.d(TAG, "CustomDismissPanelReceiver onReceive");

        // Exceptions from the panel manager are caught and logged so a failure there does not
        // escape onReceive; the receiver's own name is passed as the caller label.
        try {
            DisplayDataManager.INSTANCE.dismissExpandingPanel("CustomDismissPanelReceiver");
        } catch (Exception e) {
            DebugLog.e(TAG, "CustomDismissPanelReceiver", e);
        }
    }
}
