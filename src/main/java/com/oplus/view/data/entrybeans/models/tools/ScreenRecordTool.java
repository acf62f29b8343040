/*
 * Launches the screen recorder's main activity from the sidebar and sets the entrance extra to a
 * fixed value. Two recorder packages are accepted, and handle picks the activity class according
 * to which one resolved into mValidPkg.
 */
package com.oplus.view.data.entrybeans.models.tools;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.coloros.calvovo.utils.DebugLog;
import com.coloros.smartsidebar.R;

import activity.ActivityLauncher;
import shortcut.ShortcutQueryException;

public class ScreenRecordTool extends AbsTool {
    private static final String SCREEN_RECORD_ACTIVITY = "com.coloros.screenrecorder.MainActivity";
    private static final String SCREEN_RECORD_ACTIVITY_S = "com.oplus.screenrecorder.MainActivity";
    private static final String SCREEN_RECORD_ALIAS = "screen_record";
    private static final String SCREEN_RECORD_EXTRA_ENTRANCE = "recorder_entrance";
    private static final String SCREEN_RECORD_EXTRA_VALUE = "SystemUIScreenAssistant";

    public ScreenRecordTool(Context context) {
        super(context);
    }

    @Override
    public String getAlias() {
        return SCREEN_RECORD_ALIAS;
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
    public int getNameRes() {
        return R.string.coloros_ep_tool_screen_record;
    }

    @Override
    public String[] getPkgs() {
        return new String[]{"com.oplus.screenrecorder", "com.coloros.screenrecorder"};
    }

    @Override
    public void handle() {
        super.handle();
        Intent intent = new Intent();
        DebugLog.d(TAG, "mValidPkg:" + this.mValidPkg);
        // The com.oplus package gets the com.oplus activity class, and any other package gets the
        // com.coloros class.
        if (this.mValidPkg.equals("com.oplus.screenrecorder")) {
            intent.setClassName(this.mValidPkg, SCREEN_RECORD_ACTIVITY_S);
        } else {
            intent.setClassName(this.mValidPkg, "com.coloros.screenrecorder.MainActivity");
        }
        // setFlags replaces all flags with FLAG_ACTIVITY_NEW_TASK rather than adding to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(SCREEN_RECORD_EXTRA_ENTRANCE, SCREEN_RECORD_EXTRA_VALUE);
        try {
            ActivityLauncher.launch(intent);
        } catch (ActivityNotFoundException | ShortcutQueryException e) {
            DebugLog.e(TAG, "handle", e);
        }
    }
}
