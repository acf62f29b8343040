package com.coloros.calvovo.utils;

import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.coloros.common.App;
import com.oplus.smartsidebar.panelview.calvovo.data.AppLabelData;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.shortcuts.Shortcut;

import java.util.List;

public class CommonUtils {
    public static final long DEFAULT_DUPLICATE_TIME = 500;
    private static final String TAG = "CommonUtils";
    private static final String TRANSFER_DOCK_RECEIVE_ACTIVITY = "com.oplus.smartsidebar.panelview.privivex.view.PriviVexReceiveActivity";
    private static long sLastClickTime;

    /**
     * Euclidean length of (x, y). For example, 3 and 4 give 5.0. A null argument throws when
     * unboxed.
     */
    public static double getSqrtValue(Float x, Float y) {
        return Math.sqrt(Math.pow(x.floatValue(), 2.0d) + Math.pow(y.floatValue(), 2.0d));
    }

    /**
     * One timestamp is shared by all callers. A rejected click does not move it, so the window
     * counts from the last accepted click. For example, with interval = 500 and an accepted click at
     * 1000, a click at 1300 returns true and one at 1600 returns false.
     */
    public static boolean isDuplicateClick(long interval) {
        long currentTimeMillis = System.currentTimeMillis();
        if (Math.abs(currentTimeMillis - sLastClickTime) < interval) {
            return true;
        }
        sLastClickTime = currentTimeMillis;
        return false;
    }

    public static boolean isInKeyguard() {
        try {
            return ((KeyguardManager) App.sContext.getSystemService("keyguard")).inKeyguardRestrictedInputMode();
        } catch (Exception e) {
            DebugLog.e(TAG, "isInKeyguard", e);
            return false;
        }
    }

    /**
     * Order-sensitive, comparing element by element with equals.
     */
    public static boolean isListDataSame(List<AppLabelData> list, List<AppLabelData> list2) {
        if (list2.size() != list.size()) {
            return false;
        }
        if (list.isEmpty()) {
            return true;
        }
        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).equals(list2.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Equal sizes plus containment, so order is ignored and the counts of repeated items are not
     * compared.
     */
    public static boolean isShortcutListSame(List<Shortcut> list, List<Shortcut> list2) {
        if (list2.size() != list.size()) {
            return false;
        }
        if (list.isEmpty()) {
            return true;
        }
        return list2.containsAll(list);
    }

    public static void setComponentEnabledSetting(boolean enable) {
        ComponentName componentName = new ComponentName(App.sContext, TRANSFER_DOCK_RECEIVE_ACTIVITY);
        PackageManager packageManager = App.sContext.getPackageManager();
        // state 1 = enabled, 2 = disabled; flag 1 = don't kill app
        if (enable) {
            packageManager.setComponentEnabledSetting(componentName, 1, 1);
        } else {
            packageManager.setComponentEnabledSetting(componentName, 2, 1);
        }
    }
}
