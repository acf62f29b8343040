// Stand-in for the vendor backup framework's restore plugin base (com.oplus.backup.sdk.component.plugin.RestorePlugin).
package com.oplus.backup.sdk.component.plugin;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;

public abstract class RestorePlugin extends AbstractPlugin {
    public abstract void onRestore(Bundle bundle);

    @Override
    protected int defaultMode() {
        return ParcelFileDescriptor.MODE_READ_ONLY;
    }
}
