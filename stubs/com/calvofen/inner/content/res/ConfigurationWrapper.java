// Stand-in for the vendor inner wrapper of the configuration extras (com.calvofen.inner.content.res.ConfigurationWrapper).
package com.calvofen.inner.content.res;

import android.content.res.Configuration;

public final class ConfigurationWrapper {
    private ConfigurationWrapper() {
    }

    public static long getUxIconConfig(Configuration configuration) {
        return com.oplus.inner.content.res.ConfigurationWrapper.getUxIconConfig(configuration);
    }

    public static long getThemeChangedFlags(Configuration configuration) {
        return com.oplus.inner.content.res.ConfigurationWrapper.getThemeChangedFlags(configuration);
    }
}
