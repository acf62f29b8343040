// Stand-in for the vendor inner wrapper of the configuration extras (com.oplus.inner.content.res.ConfigurationWrapper).
package com.oplus.inner.content.res;

import android.content.res.Configuration;

public final class ConfigurationWrapper {
    private ConfigurationWrapper() {
    }

    public static long getUxIconConfig(Configuration configuration) {
        return -1;
    }

    public static long getThemeChangedFlags(Configuration configuration) {
        return 0;
    }
}
