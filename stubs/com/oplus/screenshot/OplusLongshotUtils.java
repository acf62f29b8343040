// Stand-in for the vendor framework's com.oplus.screenshot.OplusLongshotUtils (gives the screenshot service).
package com.oplus.screenshot;

import android.content.Context;

public final class OplusLongshotUtils {
    private OplusLongshotUtils() {
    }

    public static OplusScreenshotManager getScreenshotManager(Context context) {
        return OplusScreenshotManager.INSTANCE;
    }
}
