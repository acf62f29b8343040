// Stand-in for the vendor framework's platform level query (com.oplus.util.OplusPlatformLevelUtils):
// the gaussian blur level is read from a system property that the host can set.
package com.oplus.util;

import android.content.Context;
import android.os.SystemProperties;

public class OplusPlatformLevelUtils {
    private static final OplusPlatformLevelUtils INSTANCE = new OplusPlatformLevelUtils();

    public static OplusPlatformLevelUtils getInstance(Context context) {
        return INSTANCE;
    }

    public int getPlatformGaussianLevel() {
        return SystemProperties.getInt("ro.oplus.gaussian.level", 2);
    }
}
