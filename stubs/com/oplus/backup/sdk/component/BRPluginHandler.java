// Stand-in for the vendor backup framework's progress channel back to the host
// (com.oplus.backup.sdk.component.BRPluginHandler): the progress bundles are kept in order.
package com.oplus.backup.sdk.component;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class BRPluginHandler {
    private final List<Bundle> mProgress = new ArrayList<>();

    public synchronized void updateProgress(Bundle bundle) {
        mProgress.add(new Bundle(bundle));
    }

    public synchronized List<Bundle> getProgress() {
        return new ArrayList<>(mProgress);
    }
}
