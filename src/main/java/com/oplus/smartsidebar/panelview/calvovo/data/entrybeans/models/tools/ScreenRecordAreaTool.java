/*
 * Launches the system screen recorder in area-recording mode. The entry is shown only when the
 * build option is on and the recorder package declares area support.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.tools;

import app.res.DrawableIds;
import app.res.StringIds;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoFeatureOption;
import com.coloros.calvovo.utils.CalvoVoUtils;
import com.oplus.smartsidebar.utils.AppPlatformUtils;

public class ScreenRecordAreaTool extends AbsTool {
    private static final String SCREEN_RECORD_ACTIVITY = "com.coloros.screenrecorder.MainActivity";
    private static final String SCREEN_RECORD_ACTIVITY_S = "com.oplus.screenrecorder.MainActivity";
    private static final String SCREEN_RECORD_EXTRA_ENTRANCE = "recorder_entrance";
    private static final String SCREEN_RECORD_EXTRA_VALUE = "SystemUIScreenAssistant";
    private static final String SCREEN_RECORD_AREA_ALIAS = "screen_record_area";
    private static final String EXTRA_USE_AREA_RECORD = "use_area_record";
    private static final String IS_AREA_RECORD_SUPPORT_META_DATA = "isSupportAreaRecorder";

    public ScreenRecordAreaTool(Context context) {
        super(context);
    }

    @Override
    public int getNameRes() {
        return StringIds.coloros_ep_tool_screen_record_area;
    }

    @Override
    public int getIconRes() {
        return DrawableIds.coloros_ep_tool_screen_record_area;
    }

    @Override
    public String getAlias() {
        return SCREEN_RECORD_AREA_ALIAS;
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
        // Only com.oplus.screenrecorder gets the oplus activity class; any other value, including
        // com.coloros.screenrecorder, gets the coloros one. mValidPkg must be non-null here
        // because equals is called on it.
        if (mValidPkg.equals("com.oplus.screenrecorder")) {
            intent.setClassName(mValidPkg, SCREEN_RECORD_ACTIVITY_S);
        } else {
            intent.setClassName(mValidPkg, SCREEN_RECORD_ACTIVITY);
        }
        // The new-task flag starts the recorder in its own task. use_area_record=true is the only
        // extra that differs from the full-screen ScreenRecordTool launch.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(SCREEN_RECORD_EXTRA_ENTRANCE,SCREEN_RECORD_EXTRA_VALUE);
        intent.putExtra(EXTRA_USE_AREA_RECORD, true);
        // Only ActivityNotFoundException is caught and logged; any other exception from the start
        // reaches the caller.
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

    @Override
    public boolean isToolAvailable() {
        // All three checks must hold: the base availability check, the IS_AREA_RECORD_SUPPORT
        // build option, and a true isSupportAreaRecorder meta-data flag in mValidPkg.
        return super.isToolAvailable() && CalvoVoFeatureOption.IS_AREA_RECORD_SUPPORT
                && CalvoVoUtils.isMetaDataSupportByPackage(mValidPkg, IS_AREA_RECORD_SUPPORT_META_DATA);
    }
}
