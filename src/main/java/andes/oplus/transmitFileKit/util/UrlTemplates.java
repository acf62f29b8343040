/*
 * Hands out the transfer server base addresses. Each build method first asks override() for a host
 * from the global setting and returns it when present, and uses the matching EncodedStrings
 * builder only otherwise. The setting is read again on every call, so a change takes effect on the
 * next build without a restart.
 */
package andes.oplus.transmitFileKit.util;

import andes.oplus.transmitFileKit.TransmitSdkConfig;

import android.provider.Settings;
import android.text.TextUtils;

/**
 * The transfer server's address for each environment and account region, taken from the encoded
 * builders in EncodedStrings. The global setting transmit_kit_host, when set (a test host such as
 * a local replacement of the server), takes the place of all of them.
 */
public class UrlTemplates {
    public static final String HOST_SETTING = "transmit_kit_host";

    /**
     * Returns null before TransmitSdkConfig.appContext is set, and also when the setting is absent
     * or empty, so an empty value never replaces the built address.
     */
    private static String override() {
        if (TransmitSdkConfig.appContext == null) {
            return null;
        }
        String host = Settings.Global.getString(TransmitSdkConfig.appContext.getContentResolver(), HOST_SETTING);
        return TextUtils.isEmpty(host) ? null : host;
    }

    public static String buildBaseUrl(TransmitSdkConfig.Environment environment) {
        String host = override();
        return host != null ? host : EncodedStrings.buildForEnvironment(environment);
    }

    public static String buildPrimaryUrl() {
        String host = override();
        return host != null ? host : EncodedStrings.buildPrimary();
    }

    public static String buildSecondaryUrl() {
        String host = override();
        return host != null ? host : EncodedStrings.buildSecondary();
    }

    public static String buildTertiaryUrl() {
        String host = override();
        return host != null ? host : EncodedStrings.buildTertiary();
    }

    public static String buildQuaternaryUrl() {
        String host = override();
        return host != null ? host : EncodedStrings.buildQuaternary();
    }

    public static String buildQuinaryUrl() {
        String host = override();
        return host != null ? host : EncodedStrings.buildQuinary();
    }
}
