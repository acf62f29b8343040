package com.coloros.common.utils;

import android.net.Uri;
import android.provider.Settings;

/**
 * Thin wrappers choosing the Settings table; the same name gives a different Uri in Global, Secure
 * and System.
 */
public class ContentUtil {
    private static final String TAG = "ContentUtil";

    /**
     * Return a global Uri for a setting.
     * @param name  setting name
     * @return  associate with setting Uri
     */
    public static Uri getGlobalUri(String name) {
        return Settings.Global.getUriFor(name);
    }

    /**
     * Return a secure Uri for a setting.
     * @param name  setting name
     * @return  associate with setting Uri
     */
    public static Uri getSecureUri(String name) {
        return  Settings.Secure.getUriFor(name);
    }

    /**
     * Return a system Uri for a setting.
     * @param name  setting name
     * @return  associate with setting Uri
     */
    public static Uri getSystemUri(String name) {
        return Settings.System.getUriFor(name);
    }
}
