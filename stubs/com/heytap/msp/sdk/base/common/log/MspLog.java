package com.heytap.msp.sdk.base.common.log;

import android.util.Log;

import java.util.function.Supplier;

// Stand-in for the service SDK's log: the platform log under "MSP.<tag>".
public class MspLog {
    private static String tag(String tag) {
        return "MSP." + tag;
    }

    public static void d(String tag, String msg) {
        Log.d(tag(tag), msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag(tag), msg);
    }

    public static void e(String tag, Throwable throwable) {
        Log.e(tag(tag), String.valueOf(throwable), throwable);
    }

    public static void error(String tag, String msg) {
        Log.e(tag(tag), msg);
    }

    public static void errorWithThrowable(String tag, String msg, Throwable throwable) {
        Log.e(tag(tag), msg, throwable);
    }

    public static void info(String tag, String msg) {
        Log.i(tag(tag), msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag(tag), msg);
    }

    /** The message is built only when verbose logging is on for the tag. */
    public static void verbose(String tag, Supplier<String> msg) {
        if (Log.isLoggable(tag(tag), Log.VERBOSE)) {
            Log.v(tag(tag), msg.get());
        }
    }
}
