// Stand-in for the vendor framework's com.oplus.app.OplusAccessControlInfo (one access-control change).
package com.oplus.app;

public class OplusAccessControlInfo {
    public String mPackageName;
    public int mUserId;
}
