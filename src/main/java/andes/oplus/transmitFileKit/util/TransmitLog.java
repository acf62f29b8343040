/*
 * Writes Android log entries under tags prefixed with "TransmitSdk-"; only debug output depends on
 * the static enabled flag, which is false until setEnabled turns it on, while info, warn and error
 * always log.
 */
package andes.oplus.transmitFileKit.util;

import android.util.Log;

public class TransmitLog {
    public static boolean enabled;

    public static void setEnabled(boolean enabled) {
        TransmitLog.enabled = enabled;
    }

    public static void debug(String tag, String msg) {
        if (enabled)
            Log.d("TransmitSdk-" + tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i("TransmitSdk-" + tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w("TransmitSdk-" + tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e("TransmitSdk-" + tag, msg);
    }

    public static void error(String tag, Exception e) {
        Log.e("TransmitSdk-" + tag, Log.getStackTraceString(e));
    }

    // 超长内容按3000字符分段输出
    public static void logLongError(String tag, String msg) {
        // Logs whole 3000-character chunks, then the remainder: a 7000-character message gives num
        // 2, so characters 0-3000 and 3000-6000 go out, then the last 1000.
        int max = 3000;
        int msgLength = msg.length();
        int num = msgLength / max;
        if (num > 0) {
            int before = 0;
            for (int i = 0; i < num; i++) {
                String log = msg.substring(before, before + max);
                Log.e("TransmitSdk-" + tag, log);
                before += max;
            }
            String log = msg.substring(before, msgLength);
            Log.e("TransmitSdk-" + tag, log);
        } else {
            // Messages shorter than 3000 characters are logged in one call.
            Log.e("TransmitSdk-" + tag, msg);
        }
    }
}
