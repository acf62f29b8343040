/*
 * Forwards the ux icon config and theme-changed flags reads to the Color ConfigurationWrapper and
 * returns each result untyped, as Object.
 */
package configuration;

import android.content.res.Configuration;

import com.calvofen.inner.content.res.ConfigurationWrapper;

public class ColorConfigurationCompat {
    public static Object getUxIconConfig(Configuration configuration) {
        return ConfigurationWrapper.getUxIconConfig(configuration);
    }

    public static Object getThemeChangedFlags(Configuration configuration) {
        return ConfigurationWrapper.getThemeChangedFlags(configuration);
    }
}
