// Stand-in for the vendor framework's com.oplus.app.OplusSplitScreenObserver: a split-screen event callback.
package com.oplus.app;

import android.os.Bundle;

public class OplusSplitScreenObserver {
    public void onStateChanged(String event, Bundle bundle) {
    }
}
