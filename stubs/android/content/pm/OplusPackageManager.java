// Stand-in for the vendor framework's package-manager extension (android.content.pm.OplusPackageManager).
// Shared state set by the host: the freeze state of packages and the uninstallable-app configs;
// activity queries go to the platform PackageManager of the context given, if any.
package android.content.pm;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OplusPackageManager {
    private static final Map<String, Integer> sFreezeStates = new HashMap<>();
    private static final Map<Integer, List<String>> sUninstallableConfigs = new HashMap<>();
    private static Context sContext;

    public OplusPackageManager() {
    }

    public OplusPackageManager(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized void setFreezePackageState(String pkg, int userId, int state) {
        sFreezeStates.put(pkg + ":" + userId, state);
    }

    public static synchronized void setUninstallableAppConfig(int type, List<String> packages) {
        sUninstallableConfigs.put(type, new ArrayList<>(packages));
    }

    public int getOplusFreezePackageState(String pkg, int userId) {
        synchronized (OplusPackageManager.class) {
            return sFreezeStates.getOrDefault(pkg + ":" + userId, 0);
        }
    }

    public List<String> getUninstallableAppConfig(int type) {
        synchronized (OplusPackageManager.class) {
            List<String> list = sUninstallableConfigs.get(type);
            return list == null ? null : new ArrayList<>(list);
        }
    }

    public List<ResolveInfo> queryIntentActivitiesAsUser(Intent intent, int flags, int userId) {
        Context context = sContext;
        if (context == null) {
            return new ArrayList<>();
        }
        return context.getPackageManager().queryIntentActivities(intent, flags);
    }
}
