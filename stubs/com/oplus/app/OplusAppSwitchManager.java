// Stand-in for the vendor framework's app-switch service (com.oplus.app.OplusAppSwitchManager):
// keeps the registered observers with their configs, and dispatches enter/exit events that the
// host (or a test) reports through notifyAppEnter/notifyAppExit.
package com.oplus.app;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class OplusAppSwitchManager {
    private static final OplusAppSwitchManager INSTANCE = new OplusAppSwitchManager();
    private final Map<OnAppSwitchObserver, OplusAppSwitchConfig> mObservers = new LinkedHashMap<>();

    public static OplusAppSwitchManager getInstance() {
        return INSTANCE;
    }

    public interface OnAppSwitchObserver {
        void onAppEnter(OplusAppEnterInfo info);

        void onAppExit(OplusAppExitInfo info);

        void onActivityEnter(OplusAppEnterInfo info);

        void onActivityExit(OplusAppExitInfo info);
    }

    public synchronized boolean registerAppSwitchObserver(Context context, OnAppSwitchObserver observer, OplusAppSwitchConfig config) {
        mObservers.put(observer, config);
        return true;
    }

    public synchronized boolean unregisterAppSwitchObserver(Context context, OnAppSwitchObserver observer) {
        return mObservers.remove(observer) != null;
    }

    public synchronized boolean isRegistered(OnAppSwitchObserver observer) {
        return mObservers.containsKey(observer);
    }

    /** Reports that a package (activity == false) or an activity came to the front. */
    public void notifyEnter(boolean activity, OplusAppEnterInfo info) {
        for (Map.Entry<OnAppSwitchObserver, OplusAppSwitchConfig> e : snapshot().entrySet()) {
            if (e.getValue() == null || e.getValue().matches(activity ? 1 : 2, info.targetName)) {
                if (activity) e.getKey().onActivityEnter(info); else e.getKey().onAppEnter(info);
            }
        }
    }

    /** Reports that a package (activity == false) or an activity left the front. */
    public void notifyExit(boolean activity, OplusAppExitInfo info) {
        for (Map.Entry<OnAppSwitchObserver, OplusAppSwitchConfig> e : snapshot().entrySet()) {
            if (e.getValue() == null || e.getValue().matches(activity ? 1 : 2, info.targetName)) {
                if (activity) e.getKey().onActivityExit(info); else e.getKey().onAppExit(info);
            }
        }
    }

    private synchronized Map<OnAppSwitchObserver, OplusAppSwitchConfig> snapshot() {
        return new LinkedHashMap<>(mObservers);
    }
}
