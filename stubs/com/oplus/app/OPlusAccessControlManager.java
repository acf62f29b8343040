// Stand-in for the vendor framework's app access-control service (com.oplus.app.OPlusAccessControlManager):
// keeps per type and user the package state flags (bit 0 = hidden) and the enabled switch, and tells
// the registered observers about changes.
package com.oplus.app;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OPlusAccessControlManager {
    public static final int USER_CURRENT = -2;
    private static final OPlusAccessControlManager INSTANCE = new OPlusAccessControlManager();
    private final Map<String, Map<Integer, Map<String, Integer>>> mApps = new HashMap<>();
    private final Map<String, Boolean> mEnabled = new HashMap<>();
    private final Map<String, List<IOplusAccessControlObserver>> mObservers = new HashMap<>();

    public static OPlusAccessControlManager getInstance() {
        return INSTANCE;
    }

    public synchronized Map<String, Integer> getAccessControlAppsInfo(String type, int userId) {
        Map<Integer, Map<String, Integer>> byUser = mApps.get(type);
        Map<String, Integer> apps = byUser == null ? null : byUser.get(userId);
        return apps == null ? new HashMap<>() : new HashMap<>(apps);
    }

    public synchronized boolean getAccessControlEnabled(String type, int userId) {
        return Boolean.TRUE.equals(mEnabled.get(type));
    }

    public void setAccessControlEnabled(String type, boolean enabled) {
        List<IOplusAccessControlObserver> observers;
        synchronized (this) {
            mEnabled.put(type, enabled);
            observers = new ArrayList<>(mObservers.getOrDefault(type, new ArrayList<>()));
        }
        for (IOplusAccessControlObserver o : observers) {
            try { o.onEncryptEnableChange(enabled); } catch (Exception ignored) { }
        }
    }

    /** Sets the state flag of a package; observers of the type hear of it. */
    public void setAccessControlAppState(String type, int userId, String pkg, int flag) {
        List<IOplusAccessControlObserver> observers;
        synchronized (this) {
            mApps.computeIfAbsent(type, k -> new HashMap<>()).computeIfAbsent(userId, k -> new HashMap<>()).put(pkg, flag);
            observers = new ArrayList<>(mObservers.getOrDefault(type, new ArrayList<>()));
        }
        OplusAccessControlInfo info = new OplusAccessControlInfo();
        info.mPackageName = pkg;
        info.mUserId = userId;
        for (IOplusAccessControlObserver o : observers) {
            try { o.onHideStateChange(info); } catch (Exception ignored) { }
        }
    }

    public synchronized boolean registerAccessControlObserver(String type, IOplusAccessControlObserver observer) {
        mObservers.computeIfAbsent(type, k -> new ArrayList<>()).add(observer);
        return true;
    }

    public synchronized boolean unregisterAccessControlObserver(String type, IOplusAccessControlObserver observer) {
        List<IOplusAccessControlObserver> list = mObservers.get(type);
        return list != null && list.remove(observer);
    }
}
