/*
 * Opens the notes app from the sidebar, either as a split-screen intent or, on click, in a zoom
 * window when the platform allows it and as a normal activity otherwise. The notes package is
 * whichever of the three candidates resolved into mValidPkg. Its app version picks the icon and
 * label. Its quick_note_version metadata picks the action that both getSplitIntent and handle use.
 */
package com.oplus.view.data.entrybeans.models.tools;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.coloros.common.App;
import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoUtils;
import com.coloros.smartsidebar.R;
import com.oplus.compat.app.ActivityManagerNative;
import com.oplus.zoomwindow.OplusZoomWindowManager;

import activity.ActivityLauncher;

public class QuickNotesTool extends AbsTool {
    private static final String ACTION_SUPPORT_METADATA = "quick_note_version";
    /**
     * Notes app versions at or above this value switch the icon and label to the os13 variants.
     * For example, 130050006 still gets the older pair.
     */
    private static final int NEW_ICON_OS13_VERSION = 130050007;
    private static final String QUICK_NOTE_ACTION = "action.nearme.note.textnote";
    private static final String QUICK_NOTE_ACTION2 = "action.nearme.note.quicknote";
    private static final String QUICK_NOTE_ALIAS = "quick_notes";
    private static final String QUICK_NOTE_EXTRA_PARAM = "NoteDetailType";
    private static final String QUICK_NOTE_EXTRA_PATH = "path";

    public QuickNotesTool(Context context) {
        super(context);
    }

    @Override
    public String getAlias() {
        return QUICK_NOTE_ALIAS;
    }

    @Override
    public int getCategory() {
        return 1;
    }

    @Override
    public int getIconRes() {
        return CalvoVoUtils.getAppVersion(App.sContext, this.mValidPkg) >= NEW_ICON_OS13_VERSION ? R.drawable.coloros_ep_tool_quick_notes_os13 : R.drawable.coloros_ep_tool_quick_notes;
    }

    @Override
    public int getNameRes() {
        return CalvoVoUtils.getAppVersion(App.sContext, this.mValidPkg) >= NEW_ICON_OS13_VERSION ? R.string.coloros_ep_tool_quick_notes_zoom_os13 : R.string.coloros_ep_tool_quick_notes_zoom;
    }

    @Override
    public String[] getPkgs() {
        return new String[]{"com.coloros.note", "com.oneplus.note", "com.nearme.note"};
    }

    @Override
    public Intent getSplitIntent() {
        Intent intent = new Intent();
        intent.setPackage(this.mValidPkg);
        // A metadata value of 1 selects the quicknote action, and any other value selects
        // textnote.
        intent.setAction(CalvoVoUtils.getMetaDataVersionByPackage(this.mValidPkg, ACTION_SUPPORT_METADATA) == 1 ? QUICK_NOTE_ACTION2 : QUICK_NOTE_ACTION);
        intent.putExtra(QUICK_NOTE_EXTRA_PATH, this.mContext.getPackageName());
        return intent;
    }

    @Override
    public String getSplitPkgName() {
        return this.mValidPkg;
    }

    @Override
    public void handle() {
        super.handle();
        DebugLog.i(TAG, "handle QuickNotesTool CLICK TYPE " + this.mClickType);
        try {
            Intent intent = new Intent();
            intent.setAction(CalvoVoUtils.getMetaDataVersionByPackage(this.mValidPkg, ACTION_SUPPORT_METADATA) == 1 ? QUICK_NOTE_ACTION2 : QUICK_NOTE_ACTION);
            intent.setPackage(this.mValidPkg);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(QUICK_NOTE_EXTRA_PATH, this.mContext.getPackageName());
            // Click type 2 adds NoteDetailType 2 to the intent, and other click types send no
            // detail type.
            if (this.mClickType == 2) {
                intent.putExtra(QUICK_NOTE_EXTRA_PARAM, 2);
            }
            // When zoom mode is supported for the notes package, the intent starts in a zoom
            // window with extra_window_mode 100 and the plain launch below is skipped.
            if (OplusZoomWindowManager.getInstance().isSupportZoomMode(this.mValidPkg, ActivityManagerNative.b(), this.mContext.getPackageName(), null)) {
                Bundle bundle = new Bundle();
                bundle.putInt("extra_window_mode", 100);
                OplusZoomWindowManager.getInstance().startZoomWindow(intent, bundle, ActivityManagerNative.b(), this.mContext.getPackageName());
                return;
            }
            ActivityLauncher.launch(intent);
        } catch (Throwable e) {
            DebugLog.e(TAG, "error", e);
        }
    }
}
