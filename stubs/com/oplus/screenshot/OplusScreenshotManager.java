// Stand-in for the vendor framework's screenshot service (com.oplus.screenshot.OplusScreenshotManager):
// each request is recorded with its options, and the host reads them back.
package com.oplus.screenshot;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class OplusScreenshotManager {
    static final OplusScreenshotManager INSTANCE = new OplusScreenshotManager();
    private final List<Bundle> mRequests = new ArrayList<>();

    public synchronized void takeScreenshot(Bundle extras) {
        mRequests.add(extras == null ? new Bundle() : new Bundle(extras));
    }

    public synchronized List<Bundle> getRequests() {
        return new ArrayList<>(mRequests);
    }
}
