package com.garberex.appcompat.scanview;

// Stand-in for the COUI kit's torch icon helper: each update flips the torch state, shows it on
// the icon (selected = on) and tells the listener.
public class RotateIconHelper {
    private boolean torchOn;

    public void updateTorchIcon(RotateLottieAnimationView torchIv, OnTorchStateChangeListener listener) {
        torchOn = !torchOn;
        torchIv.setSelected(torchOn);
        if (listener != null) {
            listener.onTorchStateChange(torchOn);
        }
    }
}
