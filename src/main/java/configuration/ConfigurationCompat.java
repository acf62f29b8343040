/*
 * Reads two extra configuration values, the ux icon config and the theme-changed flags, as longs
 * by trying three platform paths in order: the Oplus base configuration class, the Oplus inner
 * wrapper, then the Color wrapper through ColorConfigurationCompat. When ApiLevel reports none of
 * them, each getter throws UnSupportedApiVersionException. The Object variants expose the Color
 * path directly.
 */
package configuration;

import android.content.res.Configuration;
import android.content.res.OplusBaseConfiguration;

import com.oplus.compat.utils.util.UnSupportedApiVersionException;
import com.oplus.inner.content.res.ConfigurationWrapper;

import lombok.SneakyThrows;
import reflect.ReflectionUtils;
import v7.ApiLevel;

public class ConfigurationCompat {
    @SneakyThrows
    public static long getUxIconConfig(Configuration configuration) {
        if (ApiLevel.supportsOplusBase()) {
            OplusBaseConfiguration baseConfiguration = ReflectionUtils.castTo(OplusBaseConfiguration.class, configuration);
            if (null != baseConfiguration) {
                return baseConfiguration.getOplusExtraConfiguration().mUxIconConfig;
            }
        } else if (ApiLevel.supportsOplusInner()) {
            return ConfigurationWrapper.getUxIconConfig(configuration);
        } else {
            if (ApiLevel.supportsColorInner()) {
                // The Color path returns Object, so the value is cast to Long and unboxed; any
                // other type fails with ClassCastException.
                return (Long) getUxIconConfigObject(configuration);
            }
            throw new UnSupportedApiVersionException();
        }
        // Reached only when the Oplus base path applies but the configuration could not be cast to
        // OplusBaseConfiguration.
        return -1L;

    }

    public static Object getUxIconConfigObject(Configuration configuration) {
        return ColorConfigurationCompat.getUxIconConfig(configuration);
    }

    @SneakyThrows
    public static long getThemeChangedFlags(Configuration configuration) {
        if (ApiLevel.supportsOplusBase()) {
            OplusBaseConfiguration baseConfiguration = ReflectionUtils.castTo(OplusBaseConfiguration.class, configuration);
            if (null != baseConfiguration) {
                return baseConfiguration.getOplusExtraConfiguration().mThemeChangedFlags;
            }
        } else if (ApiLevel.supportsOplusInner()) {
            return ConfigurationWrapper.getThemeChangedFlags(configuration);
        } else {
            if (ApiLevel.supportsColorInner()) {
                return (Long) getThemeChangedFlagsObject(configuration);
            }
            throw new UnSupportedApiVersionException();
        }
        return -1L;

    }

    public static Object getThemeChangedFlagsObject(Configuration configuration) {
        return ColorConfigurationCompat.getThemeChangedFlags(configuration);
    }
}
