/*
 * Starts quick recording in the sound recorder package, and the tool is available only when that
 * package's version is at least 7004000. handle first tries the quick-recording action within
 * mValidPkg. If the package manager resolves no activity for that action, it falls back to an
 * explicit TransparentActivity component. Either intent is then given the new-task flag and passed
 * to a_2.a.
 */
package com.coloros.calvovo.models.tools;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.coloros.common.App;
import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoUtils;
import com.coloros.smartsidebar.R;
import com.oplus.compat.a.a_2;

/**
 * Represent voice record entry.
 */
public class SoundRecordTool extends AbsTool {
    private static final String SOUND_RECORD_ACTION = "com.oplus.soundrecorder.open_quick_recording";

    private static final String SOUND_RECORD_ACTIVITY = "com.coloros.soundrecorder.TransparentActivity";
    private static final String SOUND_RECORD_ALIAS = "sound_record";

    //active when greater or is equal to @SOUND_RECORD_SUPPORTED_APP_VERSION_MIN
    private static final int SOUND_RECORD_SUPPORTED_APP_VERSION_MIN = 7004000;

    //extra args
    private static final String SOUND_RECORD_EXTRA_ENTRANCE = "sound_record_entrance";

    public SoundRecordTool(Context context) {
        super(context);
    }

    @Override
    public String getAlias() {
        return SOUND_RECORD_ALIAS;
    }

    @Override
    public int getNameRes() {
        return R.string.coloros_ep_tool_sound_record;
    }

    @Override
    public int getCategory() {
        return 1;
    }

    @Override
    public int getIconRes() {
        return R.drawable.coloros_ep_tool_sound_record;
    }

    @Override
    public String[] getPkgs() {
        return new String[] { "com.coloros.soundrecorder" };
    }

    @Override
    public boolean isToolAvailable() {
        //only when apk version is greater or is equal to specified version
        boolean canUse = super.isToolAvailable();
        // E.g. version 7003999 hides the tool and 7004000 shows it; because of &&, the version
        // lookup is skipped when the base check already failed.
        canUse = canUse
                && CalvoVoUtils.getAppVersion(mContext, "com.coloros.soundrecorder")
                >= SOUND_RECORD_SUPPORTED_APP_VERSION_MIN;
        return canUse;
    }

    @Override
    protected void handle() {
        super.handle();
        Intent startIntent = new Intent();
        startIntent.setPackage(mValidPkg);
        startIntent.setAction(SOUND_RECORD_ACTION);

        // Resolving with flags 0 tests whether any activity in mValidPkg handles the action; this
        // uses App.sContext's package manager, not mContext.
        boolean canResolve = App.sContext.getPackageManager().resolveActivity(startIntent,
                0) != null;

        if (!canResolve) {
            DebugLog.d(TAG, "start record original activity");
            // A fresh intent drops the action and package, so only the explicit component is used.
            startIntent = new Intent();
            startIntent.setClassName(mValidPkg, SOUND_RECORD_ACTIVITY);
        }


        try {
            // Flags are set after the intent is chosen so both paths get them; setFlags replaces
            // any existing flags.
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            a_2.a(startIntent);
        } catch (ActivityNotFoundException | com.oplus.compat.h.a.a_2 e) {
            // A missing activity on either path is logged and not rethrown.
            DebugLog.e(TAG, "handle", e);
        }
    }
}
