package com.coloros.common.settingsvalue;

import android.content.Context;
import android.provider.Settings;

import com.coloros.common.App;

/**
 * Abstract class of global/secure/system settings value proxy of all members
 */
public abstract class AbsSettingsValueProxy {
    /**
     * Getters return this when the stored value is outside its allowed set.
     */
    public static final int INVALID_SETTINGS_VALUE = -1;
    protected final String TAG = getClass().getSimpleName();

    /**
     * Get global integer value
     *
     * @param context Context
     * @param name Settings key
     * @param defaultValue Default value if not exist
     */
    public static int getGlobalIntValue(Context context, String name, int defaultValue) {
        // Returns defaultValue when the key is missing or not a valid integer.
        return Settings.Global.getInt(context.getContentResolver(), name, defaultValue);
    }

    /**
     * Get global long value
     *
     * @param context Context
     * @param name Settings key
     * @param defaultValue Default value if not exist
     */
    public static Long getGlobalLongValue(Context context, String name, long defaultValue) {
        // The result is boxed.
        return Settings.Global.getLong(context.getContentResolver(), name, defaultValue);
    }

    /**
     * Get global string value
     *
     * @param name Settings key
     */
    public static String getGlobalStringValue(String name) {
        // Uses App.sContext rather than a caller context. Returns null when the key is unset.
        return Settings.Global.getString(App.sContext.getContentResolver(), name);
    }

    /**
     * Get secure float value
     *
     * @param context Context
     * @param name Settings key
     * @param defaultValue Default value if not exist
     */
    public static Float getSecureFloatValue(Context context, String name, float defaultValue) {
        return Settings.Secure.getFloat(context.getContentResolver(), name, defaultValue);
    }

    /**
     * Get secure integer value
     *
     * @param context Context
     * @param name Settings key
     * @param defaultValue Default value if not exist
     */
    public static int getSecureIntValue(Context context, String name, int defaultValue) {
        return Settings.Secure.getInt(context.getContentResolver(), name, defaultValue);
    }

    /**
     * Get secure string value
     *
     * @param name Settings key
     */
    public static String getSecureStringValue(String name) {
        return Settings.Secure.getString(App.sContext.getContentResolver(), name);
    }

    /**
     * Get system integer value
     *
     * @param context Context
     * @param name Settings key
     * @param defaultValue Default value if not exist
     */
    public static int getSystemIntValue(Context context, String name, int defaultValue) {
        return Settings.System.getInt(context.getContentResolver(), name, defaultValue);
    }

    /**
     * Get system string value
     *
     * @param name Settings key
     */
    public static String getSystemStringValue(String name) {
        return Settings.System.getString(App.sContext.getContentResolver(), name);
    }

    /**
     * Save global integer value
     *
     * @param context Context
     * @param name Settings key
     * @param value Settings value to be saved
     */
    public static void setGlobalIntValue(Context context, String name, int value) {
        // The context argument is unused; the write goes through App.sContext.
        Settings.Global.putInt(App.sContext.getContentResolver(), name, value);
    }

    /**
     * Save global long value
     *
     * @param context Context
     * @param name Settings key
     * @param value Settings value to be saved
     */
    public static void setGlobalLongValue(Context context, String name, long value) {
        // The context argument is unused; the write goes through App.sContext.
        Settings.Global.putLong(App.sContext.getContentResolver(), name, value);
    }

    /**
     * Save global string value
     *
     * @param context Context
     * @param name Settings key
     * @param value Settings value to be saved
     */
    public static Boolean setGlobalStringValue(Context context, String name, String value) {
        // The context argument is unused and App.sContext is used instead. Returns false if the
        // write failed.
        return Settings.Global.putString(App.sContext.getContentResolver(), name, value);
    }

    /**
     * Save secure float value
     *
     * @param context Context
     * @param name Settings key
     * @param value Settings value to be saved
     */
    public static void setSecureFloatValue(Context context, String name, float value) {
        // The context argument is unused; the write goes through App.sContext.
        Settings.Secure.putFloat(App.sContext.getContentResolver(), name, value);
    }

    /**
     * Save secure integer value
     *
     * @param context Context
     * @param name Settings key
     * @param value Settings value to be saved
     */
    public static void setSecureIntValue(Context context, String name, int value) {
        // The context argument is unused; the write goes through App.sContext.
        Settings.Secure.putInt(App.sContext.getContentResolver(), name, value);
    }

    /**
     * Save secure string value
     *
     * @param context Context
     * @param name Settings key
     * @param value Settings value to be saved
     */
    public static void setSecureStringValue(Context context, String name, String value) {
        // The putString result is discarded, so callers cannot tell whether the write succeeded.
        Settings.Secure.putString(context.getContentResolver(), name, value);
    }

    /**
     * Save system integer value
     *
     * @param context Context
     * @param name Settings key
     * @param value Settings value to be saved
     */
    public static void setSystemIntValue(Context context, String name, int value) {
        // The context argument is unused; the write goes through App.sContext.
        Settings.System.putInt(App.sContext.getContentResolver(), name, value);
    }

    /**
     * Save system string value
     *
     * @param context Context
     * @param name Settings key
     * @param value Settings value to be saved
     */
    public static Boolean setSystemStringValue(Context context, String name, String value) {
        // The context argument is unused and App.sContext is used instead. Returns false if the
        // write failed.
        return Settings.System.putString(App.sContext.getContentResolver(), name,  value);
    }

    /**
     * Check validity of all settings value and reset invalid value to default for all members
     *
     * @param context The Context of member
     */
    public abstract void checkValidity(Context context);
}
