// Stand-in for the vendor framework's device-policy service (android.os.oplusdevicepolicy.OplusDevicepolicyManager):
// keeps named policy values; setData stores one and notifies the observers of that name.
package android.os.oplusdevicepolicy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OplusDevicepolicyManager {
    private static final OplusDevicepolicyManager INSTANCE = new OplusDevicepolicyManager();
    private final Map<String, String> mData = new HashMap<>();
    private final Map<String, List<OplusDevicePolicyObserver>> mObservers = new HashMap<>();

    public static OplusDevicepolicyManager getInstance() {
        return INSTANCE;
    }

    public abstract static class OplusDevicePolicyObserver {
        public void onOplusDevicePolicyUpdate(String name, String value) {
        }

        public void onOplusDevicePolicyUpdate(String name, List<String> list) {
        }
    }

    public synchronized boolean registerOplusDevicepolicyObserver(String name, OplusDevicePolicyObserver observer) {
        mObservers.computeIfAbsent(name, k -> new ArrayList<>()).add(observer);
        return true;
    }

    public synchronized boolean unregisterOplusDevicePolicyObserver(OplusDevicePolicyObserver observer) {
        boolean removed = false;
        for (List<OplusDevicePolicyObserver> list : mObservers.values()) {
            removed |= list.remove(observer);
        }
        return removed;
    }

    public synchronized String getData(String name) {
        return mData.get(name);
    }

    public void setData(String name, String value) {
        List<OplusDevicePolicyObserver> observers;
        synchronized (this) {
            mData.put(name, value);
            observers = new ArrayList<>(mObservers.getOrDefault(name, new ArrayList<>()));
        }
        for (OplusDevicePolicyObserver o : observers) {
            o.onOplusDevicePolicyUpdate(name, value);
        }
    }
}
