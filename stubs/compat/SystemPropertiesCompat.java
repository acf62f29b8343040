package compat;

import android.os.SystemProperties;

// Stand-in for the vendor compat library's SystemPropertiesCompat: reads the platform's system
// properties.
public class SystemPropertiesCompat {
    public static int getInt(String key, int def) {
        return SystemProperties.getInt(key, def);
    }
}
