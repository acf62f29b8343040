/*
 * Reacts to changes in the log switch setting, whose URI comes from ContentUtil.getSystemUri, by
 * turning DebugLog output on or off and passing the new state to the UI handler. Nothing is read
 * at registration, so this class updates the debug mode only when a change notification arrives.
 */
package com.coloros.calvovo.observers;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.coloros.common.observer.AbstractObserver;
import com.coloros.common.utils.ContentUtil;
import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy;
import com.oplus.smartsidebar.aidl.SingleStateType;
import com.oplus.smartsidebar.permanent.models.ResidentDataManager;

public class DebugSwitcherObserver extends AbstractObserver {

    @Override
    public Handler getHandler() {
        return super.getHandler();
    }

    @Override
    public String getKey() {
        return "log_switch_type";
    }

    @Override
    public Uri getUri(Context context) {
        return ContentUtil.getSystemUri(mKey);
    }

    @Override
    public void onChange(boolean selfChange) {
        if (mWeakCtx == null || mWeakCtx.get() == null) {
            return;
        }
        // A value of 1 means on; any other value turns logging off.
        boolean isLogOn = CalvoVoSettingsValueProxy.getDebugSwitcherState(mWeakCtx.get()) == 1;

        Log.d(TAG, "onChange: isLogOn = " + isLogOn);
        DebugLog.setDebugMode(isLogOn, true);
        try {
            // The UI handler may be absent, in which case only DebugLog is updated; an exception
            // from forwarding is logged and not rethrown.
            if (ResidentDataManager.INSTANCE.getUiHandler() != null) {
                ResidentDataManager.INSTANCE.getUiHandler().toUpdateSingleState(SingleStateType.DEBUG_LOG_SWITCH_CHANGED, isLogOn);
            }
        } catch (Exception e) {
            Log.e(TAG, "onChange: isLogOn e=" + e.getMessage());
        }
    }
}
