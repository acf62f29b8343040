// Stand-in for the vendor framework's UI-first scheduler (com.oplus.uifirst.OplusUIFirstManager):
// keeps the ux value set per thread.
package com.oplus.uifirst;

import java.util.HashMap;
import java.util.Map;

public class OplusUIFirstManager {
    private static final OplusUIFirstManager INSTANCE = new OplusUIFirstManager();
    private final Map<Integer, String> mValues = new HashMap<>();
    private int[] mUxAppTids = new int[0];

    public static OplusUIFirstManager getInstance() {
        return INSTANCE;
    }

    public synchronized int[] getUxAppTids() {
        return mUxAppTids.clone();
    }

    public synchronized void setUxAppTids(int[] tids) {
        mUxAppTids = tids.clone();
    }

    public synchronized void setUxThreadValue(int pid, int tid, String value) {
        mValues.put(tid, value);
    }

    public synchronized String getUxThreadValue(int tid) {
        return mValues.get(tid);
    }
}
