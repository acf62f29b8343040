// Stand-in for the vendor framework's power-manager extension (android.os.OplusPowerManager): keeps
// the screen-status listeners, which setScreenOn(boolean) (called by the host) notifies.
package android.os;

import com.oplus.os.OplusScreenStatusListener;

import java.util.ArrayList;
import java.util.List;

public class OplusPowerManager {
    private static final List<OplusScreenStatusListener> sListeners = new ArrayList<>();

    public OplusPowerManager() {
    }

    public void registerScreenStatusListener(OplusScreenStatusListener listener) {
        synchronized (sListeners) {
            if (!sListeners.contains(listener)) sListeners.add(listener);
        }
    }

    public void unregisterScreenStatusListener(OplusScreenStatusListener listener) {
        synchronized (sListeners) {
            sListeners.remove(listener);
        }
    }

    public static void setScreenOn(boolean on) {
        List<OplusScreenStatusListener> listeners;
        synchronized (sListeners) {
            listeners = new ArrayList<>(sListeners);
        }
        for (OplusScreenStatusListener l : listeners) {
            if (on) l.onScreenOn(); else l.onScreenOff();
        }
    }
}
