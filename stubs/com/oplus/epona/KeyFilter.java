// Stand-in for the vendor IPC framework's entry point (com.oplus.epona): init(Context) sets up the
// framework for the process; the stand-in keeps the application context, which c_2.g() hands out.
package com.oplus.epona;

import android.content.Context;

public final class KeyFilter {
    private static Context sContext;

    private KeyFilter() {
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    static Context getContext() {
        return sContext;
    }
}
