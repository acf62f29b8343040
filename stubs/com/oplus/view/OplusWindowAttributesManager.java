// Stand-in for the vendor framework's window attribute extension (com.oplus.view.OplusWindowAttributesManager):
// the back-gesture restriction is kept per window.
package com.oplus.view;

import android.view.Window;

import java.util.WeakHashMap;

public final class OplusWindowAttributesManager {
    private static final WeakHashMap<Window, Integer> sRestrictions = new WeakHashMap<>();

    private OplusWindowAttributesManager() {
    }

    public static synchronized void setBackGestureRestriction(Window window, int restriction) {
        sRestrictions.put(window, restriction);
    }

    public static synchronized int getBackGestureRestriction(Window window) {
        return sRestrictions.getOrDefault(window, 0);
    }
}
