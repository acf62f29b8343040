// Stand-in for the vendor log library's static logger (com.oplus.log, shrunk name a): c = debug,
// d = error, i = info, q = warn. Every line goes to android.util.Log; once a log folder is set
// (init) the lines are also appended to a daily file there, the library's local log.
package com.oplus.log;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class a {
    private static volatile File sDir;

    private a() {
    }

    public static void init(File dir) {
        dir.mkdirs();
        sDir = dir;
    }

    public static File getLogDir() {
        return sDir;
    }

    public static void c(String tag, String msg) {
        Log.d(tag, msg);
        write("D", tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.e(tag, msg);
        write("E", tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
        write("I", tag, msg);
    }

    public static void q(String tag, String msg) {
        Log.w(tag, msg);
        write("W", tag, msg);
    }

    private static void write(String level, String tag, String msg) {
        File dir = sDir;
        if (dir == null) {
            return;
        }
        Date now = new Date();
        File file = new File(dir, new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".log");
        synchronized (a.class) {
            try (FileWriter w = new FileWriter(file, true)) {
                w.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now) + " " + level + " " + tag + ": " + msg + "\n");
            } catch (IOException ignored) {
                // a log line that cannot be written is dropped
            }
        }
    }
}
