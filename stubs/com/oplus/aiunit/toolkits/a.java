package com.oplus.aiunit.toolkits;

import android.content.Context;

import com.oplus.aiunit.core.AIUnitService;
import com.oplus.aiunit.core.b_2;

// Stand-in for the AI unit toolkit's function check: d() tells whether the named unit is present
// and switched on in the AI unit service.
public class a {
    public static boolean d(Context context, String name) {
        return b_2.c(context) && AIUnitService.isUnitEnabled(name);
    }
}
