package com.heytap.msp.sdk.base.common.util;

import android.content.Context;

// Stand-in for the service SDK's app identity: the package name, which also serves as app id here.
public class AppUtil {
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppId(Context context) {
        return context.getPackageName();
    }
}
