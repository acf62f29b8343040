/*
 * Launches the system screen recorder's main activity in its normal mode and picks the activity
 * class from whichever of the two recorder packages is in mValidPkg.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.tools;

import app.res.DrawableIds;
import app.res.StringIds;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.coloros.calvovo.utils.DebugLog;
import com.oplus.smartsidebar.utils.AppPlatformUtils;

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
    public int getNameRes() {
        return StringIds.coloros_ep_tool_screen_record;
    }

    @Override
    public int getIconRes() {
        return DrawableIds.coloros_ep_tool_screen_record;
    }

    @Override
    public String getAlias() {
        return SCREEN_RECORD_ALIAS;
    }

    @Override
    public String[] getPkgs() {
        String[] pkgs = {"com.oplus.screenrecorder", "com.coloros.screenrecorder"};
        return pkgs;
    }

    @Override
    public void handle() {
        super.handle();
        Intent intent = new Intent();
        DebugLog.d(TAG, "mValidPkg:" + mValidPkg);
        // The com.oplus package gets the oplus activity name and every other package gets the
        // coloros name, so a new recorder package would need its own branch here.
        if(mValidPkg.equals("com.oplus.screenrecorder")) {
            intent.setClassName(mValidPkg, SCREEN_RECORD_ACTIVITY_S);
        } else {
            intent.setClassName(mValidPkg, SCREEN_RECORD_ACTIVITY);
        }
        // The new-task flag starts the recorder in its own task. The extra carries
        // SystemUIScreenAssistant as the recorder_entrance value. Unlike ScreenRecordAreaTool, no
        // area extra is added.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(SCREEN_RECORD_EXTRA_ENTRANCE,SCREEN_RECORD_EXTRA_VALUE);
        // Only a missing activity is caught and logged; other exceptions propagate to the caller.
        try {
            AppPlatformUtils.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DebugLog.e(TAG, "handle", e);
        }
    }

    @Override
    public int getCategory() {
        return 1;
    }
}
