// Stand-in for the vendor wrapper of system properties (com.oplus.wrapper.os.SystemProperties).
package com.oplus.wrapper.os;

public final class SystemProperties {
    private SystemProperties() {
    }

    public static boolean getBoolean(String key, boolean def) {
        return android.os.SystemProperties.getBoolean(key, def);
    }

    public static String get(String key, String def) {
        return android.os.SystemProperties.get(key, def);
    }

    public static int getInt(String key, int def) {
        return android.os.SystemProperties.getInt(key, def);
    }
}
