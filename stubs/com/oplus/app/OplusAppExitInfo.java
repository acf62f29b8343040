// Stand-in for the vendor framework's com.oplus.app.OplusAppExitInfo (an app or activity that left the front).
package com.oplus.app;

public class OplusAppExitInfo {
    public String targetName;
    public boolean hasResumingActivity;
    public String resumingPackageName;
    public String resumingActivityName;
    public int resumingWindowMode;
}
