// Stand-in for the vendor backup framework's backup plugin base (com.oplus.backup.sdk.component.plugin.BackupPlugin).
package com.oplus.backup.sdk.component.plugin;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;

public abstract class BackupPlugin extends AbstractPlugin {
    public abstract void onBackup(Bundle bundle);

    /** Created (with its folders) and truncated. */
    @Override
    protected int defaultMode() {
        return ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE
                | ParcelFileDescriptor.MODE_TRUNCATE;
    }
}
