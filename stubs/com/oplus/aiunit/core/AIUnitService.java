package com.oplus.aiunit.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

// Stand-in for the AI unit host service: a plain service that can be bound, and keeps the set of
// units (AI functions) that are switched on; units start switched off.
public class AIUnitService extends Service {
    private static final Set<String> ENABLED_UNITS = Collections.newSetFromMap(new ConcurrentHashMap<>());

    private final IBinder binder = new Binder();

    public static void setUnitEnabled(String name, boolean enabled) {
        if (enabled) {
            ENABLED_UNITS.add(name);
        } else {
            ENABLED_UNITS.remove(name);
        }
    }

    public static boolean isUnitEnabled(String name) {
        return ENABLED_UNITS.contains(name);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
