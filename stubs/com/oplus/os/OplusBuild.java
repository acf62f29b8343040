// Stand-in for the vendor framework's version constants (com.oplus.os.OplusBuild), read from system
// properties so that a host can set them; the defaults describe an OS 15 device.
package com.oplus.os;

import android.os.SystemProperties;

public final class OplusBuild {
    private OplusBuild() {
    }

    public static int getOplusOSVERSION() {
        return SystemProperties.getInt("ro.build.version.oplusrom.code", 32);
    }

    public static final class VERSION {
        public static final int SDK_VERSION = SystemProperties.getInt("ro.build.version.oplus.api", 37);
        public static final int SDK_SUB_VERSION = SystemProperties.getInt("ro.build.version.oplus.sub_api", 1);

        private VERSION() {
        }
    }
}
