// Stand-in for the vendor compat library's activity-manager bridge (com.oplus.compat.app.ActivityManagerNative,
// shrunk names): a() = the current global configuration, b() = the current user id.
package com.oplus.compat.app;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.UserHandle;

public final class ActivityManagerNative {
    private ActivityManagerNative() {
    }

    public static Configuration a() {
        return new Configuration(Resources.getSystem().getConfiguration());
    }

    public static int b() {
        return UserHandle.myUserId();
    }
}
