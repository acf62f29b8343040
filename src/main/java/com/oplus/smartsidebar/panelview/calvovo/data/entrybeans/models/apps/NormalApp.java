/*
 * Builds a launcher-style launch intent for a regular app and finds its entry activity by querying
 * the package manager for MAIN/LAUNCHER activities inside mPkg, taking the first match.
 * AbsApp.init combines the two by setting the found component on the intent.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.apps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public class NormalApp extends AbsApp {
    private static final String KEY_SPLASH_SCREEN_STYLE = "android.activity.splashScreenStyle";

    public NormalApp(String pkg) {
        super(pkg);
    }

    public NormalApp(String pkg, boolean isCloned) {
        super(pkg, isCloned);
    }

    @Override
    public Intent getIntent(Context context, boolean isCloned) {
        // The intent names no package or component of its own; AbsApp.init supplies the component
        // when one is resolved.
        Intent intent = new Intent("android.intent.action.MAIN", (Uri) null);
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.addFlags(270532608);
        return intent;
    }

    /**
     * isCloned is not read here, so the lookup is identical whether or not the entry is cloned.
     */
    @Override
    public ComponentName getComponentName(Context context, boolean isCloned) {
        Intent intentNeedResolve = new Intent("android.intent.action.MAIN", (Uri) null);
        intentNeedResolve.setPackage(this.mPkg);
        intentNeedResolve.addCategory("android.intent.category.LAUNCHER");
        intentNeedResolve.addFlags(268435456);
        // setPackage limits the query to activities inside mPkg.
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intentNeedResolve, 0);
        // When nothing matches, for instance when the package has no launcher activity, null is
        // returned and init leaves the intent without a component.
        if (resolveInfos == null || resolveInfos.isEmpty()) {
            return null;
        }
        // If several launcher activities exist, the first one in the returned list is used.
        return new ComponentName(this.mPkg, resolveInfos.get(0).activityInfo.name);
    }
}
