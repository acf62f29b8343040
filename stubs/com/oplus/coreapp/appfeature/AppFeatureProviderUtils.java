// Stand-in for the vendor app-feature provider client (com.oplus.coreapp.appfeature.AppFeatureProviderUtils,
// shrunk member names): the features a device ships are kept in a table that the host fills with
// setFeature; g = is the feature present, c = boolean value, d = int value, getString = string value,
// a = cache the listed keys (the stand-in reads the table directly, so there is nothing to cache).
package com.oplus.coreapp.appfeature;

import android.content.ContentResolver;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class AppFeatureProviderUtils {
    public enum CACHE_MODE { CACHE_ONLY, CACHE_AND_DB, DB_ONLY }

    private static final ConcurrentHashMap<String, String> FEATURES = new ConcurrentHashMap<>();

    private AppFeatureProviderUtils() {
    }

    /** Declares a feature; a null value removes it. */
    public static void setFeature(String name, String value) {
        if (value == null) FEATURES.remove(name); else FEATURES.put(name, value);
    }

    public static void a(ContentResolver resolver, List<String> features, CACHE_MODE mode) {
    }

    public static boolean g(ContentResolver resolver, String name) {
        return FEATURES.containsKey(name);
    }

    public static boolean c(ContentResolver resolver, String name, boolean def) {
        String v = FEATURES.get(name);
        return v == null ? def : Boolean.parseBoolean(v) || "1".equals(v);
    }

    public static int d(ContentResolver resolver, String name, int def) {
        String v = FEATURES.get(name);
        try {
            return v == null ? def : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static String getString(ContentResolver resolver, String name, String def) {
        String v = FEATURES.get(name);
        return v == null ? def : v;
    }
}
