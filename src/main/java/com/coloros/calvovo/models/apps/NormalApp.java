/*
 * Default app entry: builds a generic launcher intent, resolves the package's launcher activity,
 * and starts the app either normally or in a zoom window. Both start methods hand their work to
 * ThreadPool and return at once, so outcomes and errors show up only in the log. Each launches the
 * inherited mIntent under a user id chosen from the clone flag.
 */
package com.coloros.calvovo.models.apps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.UserHandle;

import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoUtils;
import com.coloros.calvovo.utils.ThreadPool;
import com.oplus.compat.a.a_2;
import com.oplus.compat.app.ActivityManagerNative;
import com.oplus.compat.d.b_2;
import com.oplus.zoomwindow.OplusZoomWindowManager;

import java.util.List;

public class NormalApp extends AbsApp {
    NormalApp(String pkg) {
        super(pkg);
    }

    public NormalApp(String pkg, boolean extendable) {
        super(pkg, extendable);
    }

    @Override
    public Intent getIntent(Context context, boolean extendable) {
        // Carries no package or component; it only sets the launcher action, category and task
        // flags, and the extendable flag is not consulted.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }

    @Override
    public ComponentName getComponentName(Context context, boolean extendable) {
        Intent localIntent = new Intent(Intent.ACTION_MAIN, null);
        localIntent.setPackage(mPkg);
        localIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(localIntent,
                0);
        // Takes the first resolved activity. When the package exposes no launcher activity, the
        // method returns null.
        if (resolveInfos != null && !resolveInfos.isEmpty()) {
            return new ComponentName(mPkg, resolveInfos.get(0).activityInfo.name);
        }
        return null;
    }

    @Override
    public void startActivity(Context context) {
        ThreadPool.execute(() -> {
            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "startActivity",
                        "iscloned: " + mCloned + " pkg = " + CalvoVoUtils.formatPkgName(mPkg));
            }
            try {
                // Cloned entries use the fixed user id 999; all others use the id returned by
                // ActivityManagerNative.a().
                int userId = mCloned ? 999 : ActivityManagerNative.a();
                UserHandle user = b_2.b(userId);
                a_2.a(mIntent,
                        mIntent.getExtras(), user);
            } catch (com.oplus.compat.h.a.a_2 e) {
                DebugLog.e(TAG, "startActivity", e);
            }
        });
    }


    @Override
    public void startActivityAsZoomWindow(Context context) {
        ThreadPool.execute(() -> {
            if (DebugLog.isDebuggable()) {
                DebugLog.d(TAG, "startZoom", "iscloned: " + mCloned
                        + " pkg = " + CalvoVoUtils.formatPkgName(mPkg));
            }

            Bundle bundle = new Bundle();
            // This bundle carries window mode 100 under extra_window_mode, and is passed along
            // with the intent, the user id and the calling context's package name.
            bundle.putInt("extra_window_mode", 100);
            try {
                int userId = mCloned ? 999 : ActivityManagerNative.a();
                OplusZoomWindowManager.getInstance().startZoomWindow(mIntent, bundle,
                        userId, context.getPackageName());
            } catch (Throwable e) {
                DebugLog.e(TAG, "startActivityAsZoomWindow exception: "
                        + e.getMessage());
            }
        });
    }
}
