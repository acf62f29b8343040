package com.garberex.appcompat.scanview;

// Stand-in for the COUI kit's helper that turns the scan view's parts with the device; it keeps
// the view it serves.
public class ScanViewRotateHelper {
    public final COUIFullscreenScanView scanView;

    public ScanViewRotateHelper(COUIFullscreenScanView scanView) {
        this.scanView = scanView;
    }
}
