// Stand-in for the vendor framework's dynamic frame-rate service (com.oplus.dynamicframerate.DynamicFrameRateManager):
// the frame rate asked for each view is kept; the device's frame-rate type is set by the host.
package com.oplus.dynamicframerate;

import android.os.Bundle;
import android.view.View;

import java.util.WeakHashMap;

public final class DynamicFrameRateManager {
    private static final WeakHashMap<View, Integer> sRates = new WeakHashMap<>();
    private static volatile int sType;

    private DynamicFrameRateManager() {
    }

    public static int getDynamicFrameRateType() {
        return sType;
    }

    public static void setDynamicFrameRateType(int type) {
        sType = type;
    }

    public static synchronized void setFrameRate(View view, int typeId, int rate, Bundle extra) {
        sRates.put(view, rate);
    }

    public static synchronized Integer getFrameRate(View view) {
        return sRates.get(view);
    }
}
