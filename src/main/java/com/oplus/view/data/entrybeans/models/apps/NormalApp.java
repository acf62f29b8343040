/*
 * Default launchable app entry. It finds a launcher activity in its package, builds a generic
 * launcher intent, and starts the app normally or in a zoom window. Both start methods post their
 * work to the executor from MainHandlerHolder and return at once. The work reads the inherited
 * mIntent and mCloned when it runs, not when it is posted. The user id is chosen from the clone
 * flag in both cases.
 */
package com.oplus.view.data.entrybeans.models.apps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.UserHandle;

import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoUtils;
import com.oplus.compat.app.ActivityManagerNative;
import com.oplus.zoomwindow.OplusZoomWindowManager;

import d6.ActivityStarter;

import i6.UserHandleHelper;

import java.util.List;

import k9.MainHandlerHolder;

import n6.ShortcutQueryException;

public class NormalApp extends AbsApp {

    private static final String KEY_SPLASH_SCREEN_STYLE = "android.activity.splashScreenStyle";

    public NormalApp(String pkg) {
        super(pkg);
    }

    public NormalApp(String pkg, boolean cloned) {
        super(pkg, cloned);
    }

    @Override
    public ComponentName getComponentName(Context context, boolean isAppPlatform) {
        // Looks up launcher activities restricted to mPkg and uses the first one found; this
        // returns null when the package has none.
        Intent mIntent = new Intent(Intent.ACTION_MAIN, null);
        mIntent.setPackage(mPkg);
        mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        List<ResolveInfo> mResolveInfos = context.getPackageManager()
                .queryIntentActivities(mIntent, 0);
        if (mResolveInfos != null && !mResolveInfos.isEmpty()) {
            return new ComponentName(mPkg, mResolveInfos.get(0).activityInfo.name);
        }
        return null;
    }

    @Override
    public Intent getIntent(Context context, boolean isAppPlatform) {
        // Sets no package or component and ignores isAppPlatform; the intent only carries the
        // launcher action, category and flags.
        Intent mIntent = new Intent(Intent.ACTION_MAIN, null);
        mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return mIntent;
    }

    @Override
    public void startActivity(Context context) {
        // The launch runs on the executor, not the caller's thread. mIntent is read when the task
        // runs, so it must be set by then.
        MainHandlerHolder.executors.getExecutor().execute(() -> {
            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "startActivity", "iscloned: " + mCloned + " pkg = "
                        + CalvoVoUtils.formatPkgName(mPkg));
            }
            try {
                // cloned apps run under user 999
                UserHandle user = UserHandleHelper
                        .getUserHandle(mCloned ? 999 : ActivityManagerNative.b());
                // Extras are taken from mIntent itself. Only ShortcutQueryException is caught, so
                // other exceptions go to the executor.
                ActivityStarter.startActivityAsUser(mIntent, mIntent.getExtras(), user);
            } catch (ShortcutQueryException e) {
                DebugLog.e(TAG, "startActivity", e);
            }
        });
    }

    @Override
    public void startActivityAsZoomWindow(Context context) {
        MainHandlerHolder.executors.getExecutor().execute(() -> {
            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "startZoom", "iscloned: " + mCloned + " pkg = "
                        + CalvoVoUtils.formatPkgName(mPkg));
            }
            Bundle bundle = new Bundle();
            // Both values are fixed numbers passed through to the zoom window manager unchanged.
            bundle.putInt("extra_window_mode", 100);
            bundle.putInt(KEY_SPLASH_SCREEN_STYLE, 1);
            try {
                // The user id is chosen the same way as in startActivity, but here it is passed as
                // a raw int, not a UserHandle.
                int userId = mCloned ? 999 : ActivityManagerNative.b();
                OplusZoomWindowManager.getInstance()
                        .startZoomWindow(mIntent, bundle, userId, context.getPackageName());
            } catch (Exception e) {
                DebugLog.e(TAG, "startActivityAsZoomWindow exception: " + e.getMessage());
            }
        });
    }
}
