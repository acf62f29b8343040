// Stand-in for the vendor framework's screen on/off callback (com.oplus.os.OplusScreenStatusListener).
package com.oplus.os;

public abstract class OplusScreenStatusListener {
    public void onScreenOn() {
    }

    public void onScreenOff() {
    }
}
