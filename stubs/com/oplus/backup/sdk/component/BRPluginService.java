// Stand-in for the vendor backup framework's plugin service (com.oplus.backup.sdk.component.BRPluginService):
// the backup app binds it and asks onLoad which of its plugin configs this app serves.
package com.oplus.backup.sdk.component;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.oplus.backup.sdk.common.plugin.BRPluginConfig;

public abstract class BRPluginService extends Service {
    public abstract BRPluginConfig onLoad(BRPluginConfig[] configs, int syncMode);

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }
}
