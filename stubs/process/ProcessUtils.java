package process;

import android.app.ActivityManager;
import android.app.ActivityThread;
import android.content.Context;
import android.os.Process;

import java.util.List;

// Stand-in for the log library's process helper: the application context of this process and the
// name of the process it runs in.
public class ProcessUtils {
    public static Context getContext() {
        return ActivityThread.currentApplication();
    }

    public static String getProcessName(Context context) {
        if (context != null) {
            ActivityManager am = context.getSystemService(ActivityManager.class);
            List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
            if (processes != null) {
                int pid = Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        }
        return ActivityThread.currentProcessName();
    }
}
