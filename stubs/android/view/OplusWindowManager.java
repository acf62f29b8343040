// Stand-in for the vendor framework's window-manager extension (android.view.OplusWindowManager).
// All instances share one state: the focused package, the visible windows, and the window-state
// observers that setWindowState notifies with its bundle.
package android.view;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class OplusWindowManager {
    private static final List<IOplusWindowStateObserver> sObservers = new ArrayList<>();
    private static final List<OplusWindowInfo> sVisibleWindows = new ArrayList<>();
    private static String sCurrentFocus;

    public static synchronized void setWindows(String currentFocus, List<OplusWindowInfo> visible) {
        sCurrentFocus = currentFocus;
        sVisibleWindows.clear();
        if (visible != null) sVisibleWindows.addAll(visible);
    }

    public static void setWindowState(Bundle state) {
        List<IOplusWindowStateObserver> observers;
        synchronized (OplusWindowManager.class) {
            observers = new ArrayList<>(sObservers);
        }
        for (IOplusWindowStateObserver o : observers) {
            o.onWindowStateChange(state);
        }
    }

    public String getCurrentFocus() {
        synchronized (OplusWindowManager.class) {
            return sCurrentFocus;
        }
    }

    public List<OplusWindowInfo> getAllVisibleWindowInfo() {
        synchronized (OplusWindowManager.class) {
            return new ArrayList<>(sVisibleWindows);
        }
    }

    public void registerOplusWindowStateObserver(IOplusWindowStateObserver observer) {
        synchronized (OplusWindowManager.class) {
            sObservers.add(observer);
        }
    }

    public void unregisterOplusWindowStateObserver(IOplusWindowStateObserver observer) {
        synchronized (OplusWindowManager.class) {
            sObservers.remove(observer);
        }
    }
}
