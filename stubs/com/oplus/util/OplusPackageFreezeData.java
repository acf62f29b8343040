// Stand-in for the vendor framework's com.oplus.util.OplusPackageFreezeData (one running process).
package com.oplus.util;

public class OplusPackageFreezeData {
    public String processName;
    public int pid;
    public int uid;

    public OplusPackageFreezeData() {
    }

    public OplusPackageFreezeData(String processName, int pid, int uid) {
        this.processName = processName;
        this.pid = pid;
        this.uid = uid;
    }

    public String getProcessName() {
        return processName;
    }
}
