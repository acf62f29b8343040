/*
 * Level-gated logging that prefixes each tag with "SmartSidebar." and, while thread tagging is on,
 * each message with the current thread name in parentheses. sLevel, sDebuggable and sDebugThread
 * are static state shared by all callers and set together by setDebugMode; before that call, every
 * method logs. The d methods and debugWithoutThreadName pass only at level 3, i up to 4, w up to 5
 * and e up to 6, so the two levels setDebugMode can choose only silence the debug methods. The
 * two-argument d, e, i and w turn a null message into an empty string.
 */
package com.coloros.calvovo.utils;

import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import android.os.SystemProperties;

public class DebugLog {
    private static final String HEAD = "SmartSidebar.";
    /**
     * Each method logs only when sLevel is at or below its own bound.
     */
    private static int sLevel = 3;
    private static boolean sDebuggable = true;
    private static boolean sDebugThread = true;

    private static String checkMessage(String msg) {
        return msg != null ? msg : "";
    }

    /**
     * Any Throwable from reading the property is logged directly through android.util.Log and
     * counts as false.
     */
    private static boolean getDebugMode() {
        try {
            return SystemProperties.getBoolean("persist.sys.assert.panic", false);
        } catch (Throwable th) {
            Log.e("DebugLog", "getBoolean error !", th);
            return false;
        }
    }

    public static boolean isDebuggable() {
        return sDebuggable;
    }

    /**
     * When ignoreProperty is true, debuggable alone decides. Otherwise the system property or
     * debuggable enables debugging.
     * Turning it off drops d() output and the thread-name prefix, while i, w and e still log.
     */
    public static void setDebugMode(boolean debuggable, boolean ignoreProperty) {
        if (ignoreProperty) {
            sDebuggable = debuggable;
        } else {
            // For example, property true with debuggable false still turns debugging on.
            sDebuggable = getDebugMode() || debuggable;
        }
        if (!sDebuggable) {
            sLevel = 4;
            sDebugThread = false;
            return;
        }
        sLevel = 3;
        sDebugThread = true;
    }

    public static void d(String tag, String msg) {
        String checkedMsg = checkMessage(msg);
        if (sLevel <= 3) {
            if (sDebugThread) {
                com.oplus.log.a.c(HEAD + tag, "(" + Thread.currentThread().getName() + ")" + checkedMsg);
                return;
            }
            com.oplus.log.a.c(HEAD + tag, checkedMsg);
        }
    }

    /**
     * Skips the thread prefix and the null check, and writes through android.util.Log rather than
     * the sink the other methods use.
     */
    public static void debugWithoutThreadName(String tag, String msg) {
        if (sLevel <= 3) {
            Log.d(HEAD + tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        String checkedMsg = checkMessage(msg);
        if (sLevel <= 6) {
            if (sDebugThread) {
                com.oplus.log.a.d(HEAD + tag, "(" + Thread.currentThread().getName() + ")" + checkedMsg);
                return;
            }
            com.oplus.log.a.d(HEAD + tag, checkedMsg);
        }
    }

    /**
     * Base64 of the UTF-8 bytes, for example "ab" gives "YWI="; null gives "".
     */
    public static String encode(String str) {
        return str == null ? "" : new String(Base64.getEncoder().encode(str.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
    }

    public static void i(String tag, String msg) {
        String checkedMsg = checkMessage(msg);
        if (sLevel <= 4) {
            if (sDebugThread) {
                com.oplus.log.a.i(HEAD + tag, "(" + Thread.currentThread().getName() + ")" + checkedMsg);
                return;
            }
            com.oplus.log.a.i(HEAD + tag, checkedMsg);
        }
    }

    public static void w(String tag, String msg) {
        String checkedMsg = checkMessage(msg);
        if (sLevel <= 5) {
            if (sDebugThread) {
                com.oplus.log.a.q(HEAD + tag, "(" + Thread.currentThread().getName() + ")" + checkedMsg);
                return;
            }
            com.oplus.log.a.q(HEAD + tag, checkedMsg);
        }
    }

    /**
     * Joins funcName and msg with "() ", so "load" and "ok" give "load() ok"; a null msg shows as
     * "null" through string concatenation.
     */
    public static void d(String tag, String funcName, String msg) {
        if (sLevel <= 3) {
            if (sDebugThread) {
                com.oplus.log.a.c(HEAD + tag, "(" + Thread.currentThread().getName() + ")" + funcName + "() " + msg);
                return;
            }
            com.oplus.log.a.c(HEAD + tag, funcName + "() " + msg);
        }
    }

    /**
     * Logs only the throwable's message, not its stack trace; a null th leaves " exception:" with
     * nothing after it.
     */
    public static void e(String tag, String funcName, Throwable th) {
        if (sLevel <= 6) {
            String exceptionMsg = " exception:" + (th == null ? "" : th.getMessage());
            if (sDebugThread) {
                com.oplus.log.a.d(HEAD + tag, "(" + Thread.currentThread().getName() + ")" + funcName + "() " + exceptionMsg);
                return;
            }
            com.oplus.log.a.d(HEAD + tag, funcName + "() " + exceptionMsg);
        }
    }
}
