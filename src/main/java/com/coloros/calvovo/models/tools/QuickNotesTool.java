/*
 * Opens a quick note in mValidPkg, one of the two note packages listed in getPkgs. handle builds a
 * new-task intent carrying this app's package name, then asks OplusZoomWindowManager whether that
 * package supports zoom mode. If it does, the intent is started in a zoom window with window mode
 * 100; otherwise it is handed to a_2.a. Any Throwable is logged.
 */
package com.coloros.calvovo.models.tools;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.coloros.calvovo.utils.DebugLog;
import com.coloros.smartsidebar.R;
import com.oplus.compat.a.a_2;
import com.oplus.compat.app.ActivityManagerNative;
import com.oplus.zoomwindow.OplusZoomWindowManager;

/**
 * Represent quick notes entry.
 */
public class QuickNotesTool extends AbsTool {
    private static final String QUICK_NOTE_ACTION = "action.nearme.note.textnote";
    private static final String QUICK_NOTE_EXTRA_PATH = "path";
    private static final String QUICK_NOTE_ALIAS = "quick_notes";

    public QuickNotesTool(Context context) {
        super(context);
    }

    @Override
    public String getAlias() {
        return QUICK_NOTE_ALIAS;
    }

    @Override
    public int getNameRes() {
        return R.string.coloros_ep_tool_quick_notes_zoom;
    }

    @Override
    public int getCategory() {
        return 1;
    }

    @Override
    public int getIconRes() {
        return R.drawable.coloros_ep_tool_quick_notes;
    }

    @Override
    public String[] getPkgs() {
        return new String[] { "com.coloros.note", "com.nearme.note" };
    }

    @Override
    protected void handle() {
        super.handle();
        try {
            Intent intent = new Intent(QUICK_NOTE_ACTION);
            intent.setPackage(mValidPkg);
            // The new-task flag is set on both paths, since the same intent goes to
            // startZoomWindow or a_2.a.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(QUICK_NOTE_EXTRA_PATH, mContext.getPackageName());

            //check zoom mode
            if (OplusZoomWindowManager.getInstance().isSupportZoomMode(mValidPkg, ActivityManagerNative.a(), mContext.getPackageName(), null)) {
                // The support check and the start receive the same ActivityManagerNative.a() value
                // and caller package.
                Bundle bundle = new Bundle();
                bundle.putInt("extra_window_mode",
                        100);
                OplusZoomWindowManager.getInstance().startZoomWindow(intent, bundle,
                        ActivityManagerNative.a(), mContext.getPackageName());
            } else {
                a_2.a(intent);
            }
        } catch (Throwable e) {
            // Catching Throwable rather than Exception means errors from the zoom window calls are
            // also logged instead of propagating.
            DebugLog.e(TAG, "error", e);
        }
    }
}
