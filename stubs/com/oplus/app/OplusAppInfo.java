// Stand-in for the vendor framework's com.oplus.app.OplusAppInfo: one visible task on a display.
package com.oplus.app;

import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

public class OplusAppInfo {
    public int displayId;
    public int windowingMode;
    public int icon;
    public ApplicationInfo appInfo;
    public String packageName;
    public ComponentName topActivity;
    public Bundle extension;
    public int taskId;
    public int userId;
}
