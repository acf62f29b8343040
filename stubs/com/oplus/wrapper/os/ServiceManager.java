// Stand-in for the vendor wrapper of the service manager (com.oplus.wrapper.os.ServiceManager): system
// services that the host publishes with addService are handed out by name.
package com.oplus.wrapper.os;

import android.os.IBinder;

import java.util.concurrent.ConcurrentHashMap;

public final class ServiceManager {
    private static final ConcurrentHashMap<String, IBinder> SERVICES = new ConcurrentHashMap<>();

    private ServiceManager() {
    }

    public static void addService(String name, IBinder service) {
        SERVICES.put(name, service);
    }

    public static IBinder getService(String name) {
        return SERVICES.get(name);
    }
}
