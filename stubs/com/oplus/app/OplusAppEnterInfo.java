// Stand-in for the vendor framework's com.oplus.app.OplusAppEnterInfo (an app or activity that came to the front).
package com.oplus.app;

public class OplusAppEnterInfo {
    public String targetName;
    public int windowMode;
}
