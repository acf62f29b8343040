package v7;

import android.os.Build;

// Stand-in for the vendor compat library's API level checks. The vendor platform generations are
// read from the Android SDK level: color-inner APIs up to Android 10 (Q), oplus-inner on Android 11
// (R), oplus-base and the epona bridge from Android 11 on.
public class ApiLevel {
    private static int sdk() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isAtLeastL() {
        return sdk() >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isAtLeastR() {
        return sdk() >= Build.VERSION_CODES.R;
    }

    public static boolean isHighLevel() {
        return sdk() >= Build.VERSION_CODES.S;
    }

    public static boolean isZoomLockPkgSupported() {
        return sdk() >= Build.VERSION_CODES.S;
    }

    public static boolean isModernLevel() {
        return sdk() >= Build.VERSION_CODES.R;
    }

    public static boolean isColorInnerLevel() {
        return sdk() == Build.VERSION_CODES.Q;
    }

    public static boolean isLegacyLevel() {
        return sdk() < Build.VERSION_CODES.Q;
    }

    public static boolean isEponaSupported() {
        return sdk() >= Build.VERSION_CODES.R;
    }

    public static boolean supportsOplusBase() {
        return sdk() > Build.VERSION_CODES.R;
    }

    public static boolean supportsOplusInner() {
        return sdk() == Build.VERSION_CODES.R;
    }

    public static boolean supportsColorInner() {
        return sdk() <= Build.VERSION_CODES.Q;
    }
}
