// Stand-in for the vendor framework's flexible-window service (com.oplus.flexiblewindow.FlexibleWindowManager):
// whether the pocket-studio mode is supported is a switch kept here.
package com.oplus.flexiblewindow;

import android.content.Context;

public class FlexibleWindowManager {
    private static final FlexibleWindowManager INSTANCE = new FlexibleWindowManager();
    private volatile boolean mPocketStudioSupported;

    public static FlexibleWindowManager getInstance() {
        return INSTANCE;
    }

    public boolean isSupportPocketStudio(Context context) {
        return mPocketStudioSupported;
    }

    public void setSupportPocketStudio(boolean supported) {
        mPocketStudioSupported = supported;
    }
}
