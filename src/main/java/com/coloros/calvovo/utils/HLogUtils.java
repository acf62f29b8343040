/*
 * Passes the directory hlog under the app's private files directory to the init of class a, then
 * logs that it ran; without App.sContext it returns having done nothing.
 */
package com.coloros.calvovo.utils;

import com.coloros.common.App;

import java.io.File;

/**
 * Sets up the local log files. Runs only once the user has accepted the declaration, so nothing is
 * written to disk before that; until then DebugLog goes to logcat only.
 */
public class HLogUtils {
    private static final String LOG_DIR = "hlog";

    public static void initLog() {
        if (App.sContext == null) {
            return;
        }
        com.oplus.log.a.init(new File(App.sContext.getFilesDir(), LOG_DIR));
        DebugLog.d("HLogUtils", "initLog");
    }
}
