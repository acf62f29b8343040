/*
 * Holds an in-memory list of the package names the platform multi-app manager reports, filled on
 * init and emptied on destroy. A static accessor fetches this object from HelperManager and keeps
 * it until destroy resets it. updateMultiApps refreshes the list: the no-argument form first
 * checks a compatibility value, and the boolean form can skip that check.
 */
package com.coloros.calvovo.helpers;

import android.content.Context;
import android.util.Log;

import com.coloros.calvovo.utils.DebugLog;
import com.oplus.compat.d.b_2;
import com.oplus.multiapp.OplusMultiAppManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class MultiAppHelper extends AbsHelper {
    private static final String TAG = "MultiAppHelper";

    private static volatile MultiAppHelper sInstance;

    /**
     * Replaced in place on each reload rather than swapped for a new list.
     */
    private final List<String> mMultiApps = new ArrayList<>();

    /**
     * Get the singleton of MultiAppHelper
     *
     * @return MultiAppHelper
     */
    public static MultiAppHelper getInstance() {
        // Not synchronized. A null result from HelperManager is not kept, so the next call asks
        // again.
        if (sInstance == null) {
            sInstance = HelperManager.getInstance().getHelper(MultiAppHelper.class);
        }
        return sInstance;
    }

    @Override
    public void init(Context context) {
        super.init(context);

        loadMultiApps();
    }

    @Override
    public void destroy() {
        super.destroy();
        mMultiApps.clear();
        // Clearing the cached reference makes the next getInstance call fetch whatever helper
        // HelperManager holds then.
        sInstance = null;
    }

    @Override
    public void print() {
        super.print();
        Log.d(TAG, "------------------------- mMultiApps -------------------------");
        mMultiApps.forEach(s -> Log.d(TAG, s));
    }

    private void loadMultiApps() {
        DebugLog.d(TAG, "loadMultiApps");
        // If b_2.a() throws, versionCode stays 0 and is compared as 0.
        int versionCode = 0;
        try {
            versionCode = b_2.a();
        } catch (Exception e) {
            DebugLog.e(TAG, "registerInputEvent", e);
        }

        // When the values differ, the method returns before clearing, so the list keeps its
        // earlier contents.
        if (versionCode != b_2.f) {
            return;
        }

        mMultiApps.clear();
        // A null result from the manager leaves the list empty after the clear above.
        Optional.ofNullable(OplusMultiAppManager.getInstance().getMultiAppList(0))
                .ifPresent(mMultiApps::addAll);
    }

    /**
     * update multi apps of current user
     */
    public void updateMultiApps() {
        DebugLog.d(TAG, "updateMultiApps");
        loadMultiApps();
    }

    /**
     * get multi app list
     *
     * @return multi apps
     */
    public List<String> getMultiApps() {
        // Returns the internal list itself, so callers see later reloads and clears.
        return mMultiApps;
    }

    /**
     * update multi apps with ignore user
     *
     * @param ignoreUser is ignore user
     */
    public void updateMultiApps(boolean ignoreUser) {
        DebugLog.d(TAG, "updateMultiApps ignore user");
        // true reloads without the version comparison; false behaves exactly like
        // updateMultiApps().
        if (ignoreUser) {
            mMultiApps.clear();
            Optional.ofNullable(OplusMultiAppManager.getInstance().getMultiAppList(0)).ifPresent(mMultiApps::addAll);
        } else {
            updateMultiApps();
        }
    }
}
