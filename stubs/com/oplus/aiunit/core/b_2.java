package com.oplus.aiunit.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

// Stand-in for the AI unit SDK's service check: c() tells whether a service answers the AI unit
// action on this device (the stand-in AIUnitService, when it is declared or registered).
public class b_2 {
    public static final String ACTION_AI_UNIT = "com.oplus.aiunit.AIUnitService";

    public static boolean c(Context context) {
        List<ResolveInfo> services = context.getPackageManager()
                .queryIntentServices(new Intent(ACTION_AI_UNIT), 0);
        return services != null && !services.isEmpty();
    }
}
