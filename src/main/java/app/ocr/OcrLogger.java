/*
 * Thin wrappers over android.util.Log that only change the tag, so filtering logcat on the prefix
 * shows all OCR lines at every level.
 */
package app.ocr;

import android.util.Log;

/**
 * Log of the OCR client; every line carries the "OCR." prefix before the caller's tag.
 */
public class OcrLogger {
    private static final String PREFIX = "OCR.";

    public static void debug(String tag, String msg) {
        Log.d(PREFIX + tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(PREFIX + tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }
}
