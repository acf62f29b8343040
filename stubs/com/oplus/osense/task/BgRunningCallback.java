// Stand-in for the vendor performance service's background-running callback (com.oplus.osense.task.BgRunningCallback).
package com.oplus.osense.task;

public abstract class BgRunningCallback {
    public void requestRunningTaskInfo(int state, int extra) {
    }

    public void cancelRunningTaskInfo(int state, int extra) {
    }
}
