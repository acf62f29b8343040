// Stand-in for the vendor framework's smooth rounded-corner switches (com.oplus.view.OplusSmoothRoundedManager),
// read from the system properties that hold them.
package com.oplus.view;

import android.os.SystemProperties;

public final class OplusSmoothRoundedManager {
    private OplusSmoothRoundedManager() {
    }

    public static boolean isFullSmoothOn() {
        return SystemProperties.getBoolean("persist.sys.oplus.full_smooth", false);
    }

    public static boolean isSmoothRadiusOn() {
        return SystemProperties.getBoolean("persist.sys.oplus.smooth_radius", false);
    }
}
