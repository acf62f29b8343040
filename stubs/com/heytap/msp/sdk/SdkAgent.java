// Stand-in for the vendor service SDK entry (com.heytap.msp.sdk.SdkAgent): keeps the context it
// is started with.
package com.heytap.msp.sdk;

import android.content.Context;

public class SdkAgent {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
