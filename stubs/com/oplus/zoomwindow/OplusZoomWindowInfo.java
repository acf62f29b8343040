// Stand-in for the vendor framework's com.oplus.zoomwindow.OplusZoomWindowInfo (state of the zoom window).
package com.oplus.zoomwindow;

public class OplusZoomWindowInfo {
    public boolean windowShown;
    public String zoomPkg;
    public int zoomUserId;
    public String lockPkg;
}
