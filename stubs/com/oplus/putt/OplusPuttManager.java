// Stand-in for the vendor framework's "putt" (floating mini-task) service (com.oplus.putt.OplusPuttManager):
// keeps the putt tasks by type and package; removePuttTask drops one.
package com.oplus.putt;

import java.util.HashSet;
import java.util.Set;

public class OplusPuttManager {
    private static final OplusPuttManager INSTANCE = new OplusPuttManager();
    private final Set<String> mTasks = new HashSet<>();

    public static OplusPuttManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addPuttTask(int type, String pkg) {
        mTasks.add(type + ":" + pkg);
    }

    public synchronized boolean hasPuttTask(int type, String pkg) {
        return mTasks.contains(type + ":" + pkg);
    }

    public synchronized boolean removePuttTask(int type, String pkg, int taskId) {
        return mTasks.remove(type + ":" + pkg);
    }
}
