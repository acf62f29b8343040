// Stand-in for the vendor backup framework's plugin service (com.oplus.backup.sdk.component.BRPluginService):
// the backup app binds it and asks onLoad which of its plugin configs this app serves. The plugins are
// declared in the service's manifest meta-data: the config's unique ID (META_UNIQUE_ID) and the class
// names of the backup and the restore plugin (META_BACKUP_PLUGIN, META_RESTORE_PLUGIN). The binder is
// the backup app's side: it loads the declared plugin and runs it through a whole backup or restore.
package com.oplus.backup.sdk.component;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.oplus.backup.sdk.common.host.BREngineConfig;
import com.oplus.backup.sdk.common.plugin.BRPluginConfig;
import com.oplus.backup.sdk.component.plugin.AbstractPlugin;
import com.oplus.backup.sdk.component.plugin.BackupPlugin;
import com.oplus.backup.sdk.component.plugin.RestorePlugin;

public abstract class BRPluginService extends Service {
    public static final String META_UNIQUE_ID = "com.oplus.backup.sdk.uniqueID";
    public static final String META_BACKUP_PLUGIN = "com.oplus.backup.sdk.backupPlugin";
    public static final String META_RESTORE_PLUGIN = "com.oplus.backup.sdk.restorePlugin";

    public abstract BRPluginConfig onLoad(BRPluginConfig[] configs, int syncMode);

    /** What the backup app calls on the bound service. */
    public class PluginBinder extends Binder {
        /** The plugin's onDestroy bundle, or null when onLoad serves none of the declared configs. */
        public Bundle backup(BREngineConfig config) throws ReflectiveOperationException {
            return run(META_BACKUP_PLUGIN, config);
        }

        public Bundle restore(BREngineConfig config) throws ReflectiveOperationException {
            return run(META_RESTORE_PLUGIN, config);
        }
    }

    private Bundle run(String kind, BREngineConfig engine) throws ReflectiveOperationException {
        Bundle meta;
        try {
            meta = getPackageManager().getServiceInfo(new ComponentName(this, getClass()),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        if (meta == null || meta.get(META_UNIQUE_ID) == null || meta.getString(kind) == null
                || onLoad(new BRPluginConfig[] {new BRPluginConfig(String.valueOf(meta.get(META_UNIQUE_ID)))}, 0) == null) {
            return null;
        }
        AbstractPlugin plugin = (AbstractPlugin) Class.forName(meta.getString(kind)).getDeclaredConstructor().newInstance();
        plugin.onCreate(this, new BRPluginHandler(), engine);
        plugin.onPrepare(new Bundle());
        if (plugin instanceof BackupPlugin) {
            ((BackupPlugin) plugin).onBackup(new Bundle());
        } else {
            ((RestorePlugin) plugin).onRestore(new Bundle());
        }
        return plugin.onDestroy(new Bundle());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new PluginBinder();
    }
}
