/*
 * Launches the screen recorder's main activity from whichever of the two listed packages mValidPkg
 * names. The activity class is chosen to match that package, and an entrance extra marks where the
 * launch came from. The intent is then passed to a_2.a.
 */
package com.coloros.calvovo.models.tools;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.coloros.calvovo.utils.DebugLog;
import com.coloros.smartsidebar.R;
import com.oplus.compat.a.a_2;

/**
 * Represent quick screen record entry.
 */
public class ScreenRecordTool extends AbsTool {
    private static final String SCREEN_RECORD_ACTIVITY = "com.coloros.screenrecorder.MainActivity";
    private static final String SCREEN_RECORD_ACTIVITY_S = "com.oplus.screenrecorder.MainActivity";
    private static final String SCREEN_RECORD_EXTRA_ENTRANCE = "recorder_entrance";

    private static final String SCREEN_RECORD_EXTRA_VALUE = "SystemUIScreenAssistant";
    private static final String SCREEN_RECORD_ALIAS = "screen_record";

    public ScreenRecordTool(Context context) {
        super(context);
    }

    @Override
    public String getAlias() {
        return SCREEN_RECORD_ALIAS;
    }

    @Override
    public int getNameRes() {
        return R.string.coloros_ep_tool_screen_record;
    }

    @Override
    public int getCategory() {
        return 1;
    }

    @Override
    public int getIconRes() {
        return R.drawable.coloros_ep_tool_screen_record;
    }

    @Override
    public String[] getPkgs() {
        return new String[] { "com.oplus.screenrecorder", "com.coloros.screenrecorder" };
    }

    @Override
    protected void handle() {
        super.handle();
        Intent startIntent = new Intent();
        DebugLog.d(TAG, "mValidPkg:" + mValidPkg);
        // mValidPkg must be non-null here because equals is called on it; com.oplus.screenrecorder
        // maps to the com.oplus activity, and any other value, such as com.coloros.screenrecorder,
        // maps to the com.coloros one.
        if (mValidPkg.equals("com.oplus.screenrecorder")) {
            startIntent.setClassName(mValidPkg, SCREEN_RECORD_ACTIVITY_S);
        } else {
            startIntent.setClassName(mValidPkg, SCREEN_RECORD_ACTIVITY);
        }
        // setFlags replaces all existing flags with new-task only, unlike addFlags.
        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The entrance extra always carries the fixed value SystemUIScreenAssistant.
        startIntent.putExtra(SCREEN_RECORD_EXTRA_ENTRANCE, SCREEN_RECORD_EXTRA_VALUE);
        try {
            a_2.a(startIntent);
        } catch (ActivityNotFoundException | com.oplus.compat.h.a.a_2 e) {
            // Both exception types are only logged, so a missing recorder activity leaves the tap
            // without effect.
            DebugLog.e(TAG, "handle", e);
        }
    }
}
