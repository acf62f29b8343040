/*
 * Sidebar tool that opens quick recording in the recorder package that AbsTool picked as
 * mValidPkg. handle first tries that package's quick-recording action. When the package manager
 * resolves no activity for that action, handle falls back to an explicit activity in the same
 * package. Launch failures are logged, not thrown. isToolAvailable adds a minimum app-version
 * check on top of the base availability check.
 */
package com.oplus.view.data.entrybeans.models.tools;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.coloros.common.App;
import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoUtils;
import com.coloros.smartsidebar.R;

import launcher.ActivityLauncher;
import errors.ShortcutQueryException;

public class SoundRecordTool extends AbsTool {
    private static final String SOUND_RECORD_ALIAS = "sound_record";
    /**
     * The value returned by CalvoVoUtils.getAppVersion is compared against this, inclusive:
     * 7003999 fails and 7004000 passes.
     */
    private static final int SOUND_RECORD_SUPPORTED_APP_VERSION_MIN = 7004000;
    private static final String SOUND_RECORD_ACTION = "com.oplus.soundrecorder.open_quick_recording";
    private static final String SOUND_RECORD_EXTRA_ENTRANCE = "sound_record_entrance";
    private static final String SOUND_RECORD_ACTIVITY = "com.coloros.soundrecorder.TransparentActivity";

    public SoundRecordTool(Context context) {
        super(context);
    }

    @Override
    public String[] getPkgs() {
        return new String[]{"com.coloros.soundrecorder", "com.oneplus.soundrecorder"};
    }

    @Override
    public void handle(){
        super.handle();
        Intent intent = new Intent();
        intent.setPackage(mValidPkg);
        intent.setAction(SOUND_RECORD_ACTION);
        // resolveActivity returns null when no activity in mValidPkg handles the action, and that
        // selects the explicit-component fallback below. This lookup uses App.sContext rather than
        // mContext.
        boolean isAdjustTarget = App.sContext.getPackageManager().resolveActivity(intent, 0) != null;
        if (!isAdjustTarget) {
            DebugLog.d(TAG, "start record original activity");
            intent = new Intent();
            intent.setClassName(mValidPkg, SOUND_RECORD_ACTIVITY);
        }
        try {
            // setFlags replaces any flags on whichever intent was chosen, so both paths launch in
            // a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityLauncher.startActivity(intent);
        }catch (ActivityNotFoundException | ShortcutQueryException e){
            DebugLog.e(TAG,"handle",e);
        }
    }

    /*
     * 当前版本号不低于 SOUND_RECORD_SUPPORTED_APP_VERSION_MIN 时 SoundRecordTool 可用
     */
    @Override
    public boolean isToolAvailable(){
        // The base check runs first, and the version is queried only when it passes.
        return super.isToolAvailable() && CalvoVoUtils.getAppVersion(mContext,mValidPkg) >= SOUND_RECORD_SUPPORTED_APP_VERSION_MIN;
    }

    @Override
    public String getAlias() {
        return SOUND_RECORD_ALIAS;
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
    public int getNameRes() {
        return R.string.coloros_ep_tool_sound_record;
    }
}
