/*
 * Opens quick recording in the sound recorder for either of two recorder packages. The entry is
 * hidden when the installed recorder's version is below 7004000.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.tools;

import app.res.DrawableIds;
import app.res.StringIds;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.coloros.common.App;
import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoUtils;
import com.oplus.smartsidebar.utils.AppPlatformUtils;

public class SoundRecordTool extends AbsTool {
    private static final String SOUND_RECORD_ACTIVITY = "com.coloros.soundrecorder.TransparentActivity";
    private static final String SOUND_RECORD_EXTRA_ENTRANCE = "sound_record_entrance";
    private static final String SOUND_RECORD_ALIAS = "sound_record";
    private static final String SOUND_RECORD_ACTION = "com.oplus.soundrecorder.open_quick_recording";
    private static final int SOUND_RECORD_SUPPORTED_APP_VERSION_MIN = 7004000;

    public SoundRecordTool(Context context) {
        super(context);
    }

    @Override
    public int getNameRes() {
        return StringIds.coloros_ep_tool_sound_record;
    }

    @Override
    public int getIconRes() {
        return DrawableIds.coloros_ep_tool_sound_record;
    }

    @Override
    public String getAlias() {
        return SOUND_RECORD_ALIAS;
    }

    @Override
    public String[] getPkgs() {
        String[] pkgs = {"com.coloros.soundrecorder", "com.oneplus.soundrecorder"};
        return pkgs;
    }

    @Override
    public void handle() {
        super.handle();
        // The quick-recording action is scoped to mValidPkg and checked with resolveActivity
        // first, so the fallback is used only when that package has no matching activity.
        Intent intent = new Intent();
        intent.setPackage(mValidPkg);
        intent.setAction(SOUND_RECORD_ACTION);
        ResolveInfo resolveInfo = App.sContext.getPackageManager().resolveActivity(intent, 0);
        if (resolveInfo == null) {
            DebugLog.d(TAG, "start record original activity");
            // The fallback is a fresh explicit intent to TransparentActivity in the same package,
            // so the action is dropped. The flag below is set on whichever intent was chosen.
            intent = new Intent();
            intent.setClassName(mValidPkg, SOUND_RECORD_ACTIVITY);
        }
        try {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppPlatformUtils.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DebugLog.e(TAG, "handle", e);
        }
    }

    @Override
    public boolean isToolAvailable() {
        // Example: a recorder at version 7003999 hides the entry, while 7004000 shows it.
        return super.isToolAvailable() && CalvoVoUtils.getAppVersion(mContext, mValidPkg) >= SOUND_RECORD_SUPPORTED_APP_VERSION_MIN;
    }

    @Override
    public int getCategory() {
        return 1;
    }
}
