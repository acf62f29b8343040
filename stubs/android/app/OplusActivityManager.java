// Stand-in for the vendor framework's activity-manager extension (android.app.OplusActivityManager).
// All instances share one state that the host (or a test) sets: the visible tasks, the top activity
// and the running processes; handleAppFromControlCenter records the packages handed to it.
package android.app;

import android.content.ComponentName;

import com.oplus.app.OplusAppInfo;
import com.oplus.util.OplusPackageFreezeData;

import java.util.ArrayList;
import java.util.List;

public class OplusActivityManager {
    private static final List<OplusAppInfo> sTopAppInfos = new ArrayList<>();
    private static final List<OplusPackageFreezeData> sRunningProcesses = new ArrayList<>();
    private static final List<String> sHandledApps = new ArrayList<>();
    private static ComponentName sTopActivity;

    public OplusActivityManager() {
    }

    /** Starts the activity as the given user through the application context. */
    public void startActivityAsUser(android.content.Intent intent, android.os.Bundle options, android.os.UserHandle user) {
        ActivityThread.currentApplication().startActivityAsUser(intent, options, user);
    }

    public static synchronized void setState(List<OplusAppInfo> topAppInfos, ComponentName topActivity) {
        sTopAppInfos.clear();
        if (topAppInfos != null) sTopAppInfos.addAll(topAppInfos);
        sTopActivity = topActivity;
    }

    public static synchronized void setRunningProcesses(List<OplusPackageFreezeData> processes) {
        sRunningProcesses.clear();
        if (processes != null) sRunningProcesses.addAll(processes);
    }

    public static synchronized List<String> getHandledApps() {
        return new ArrayList<>(sHandledApps);
    }

    public int getCurrentUser() {
        return android.os.UserHandle.myUserId();
    }

    public List<OplusAppInfo> getAllTopAppInfos() {
        synchronized (OplusActivityManager.class) {
            return new ArrayList<>(sTopAppInfos);
        }
    }

    public ComponentName getTopActivityComponentName() throws android.os.RemoteException {
        synchronized (OplusActivityManager.class) {
            return sTopActivity;
        }
    }

    public List<OplusPackageFreezeData> getRunningProcesses() {
        synchronized (OplusActivityManager.class) {
            return new ArrayList<>(sRunningProcesses);
        }
    }

    public void handleAppFromControlCenter(String pkg, int uid) {
        synchronized (OplusActivityManager.class) {
            sHandledApps.add(pkg + ":" + uid);
        }
    }
}
