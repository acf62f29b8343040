// Stand-in for the vendor performance service client (com.oplus.osense.OsenseResClient): keeps the
// system resources requested and not yet released.
package com.oplus.osense;

import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

public class OsenseResClient {
    private static final OsenseResClient INSTANCE = new OsenseResClient();
    private final Set<Integer> mHeld = new HashSet<>();

    public static OsenseResClient get(Class<?> caller) {
        return INSTANCE;
    }

    public synchronized long requestSysResource(int resource, Bundle extra) {
        mHeld.add(resource);
        return resource;
    }

    public synchronized void releaseSysResource(int resource) {
        mHeld.remove(resource);
    }

    public synchronized boolean isHeld(int resource) {
        return mHeld.contains(resource);
    }
}
