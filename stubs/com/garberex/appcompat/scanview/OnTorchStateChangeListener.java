package com.garberex.appcompat.scanview;

// Stand-in for the COUI kit's torch state listener of the scan view.
public interface OnTorchStateChangeListener {
    void onTorchStateChange(boolean on);
}
