/*
 * Tells the backup engine which offered plugin configuration this service handles: the first whose
 * unique ID equals UID, or null when none match or none are given.
 */
package com.coloros.common.backuprestore;

import com.coloros.calvovo.utils.DebugLog;
import com.oplus.backup.sdk.common.plugin.BRPluginConfig;
import com.oplus.backup.sdk.component.BRPluginService;

public class SideBarSettingsBRPluginService extends BRPluginService {
    private static final String TAG = "SideBarSettingsBRPluginService";
    private static final String UID = "1170";

    @Override
    public BRPluginConfig onLoad(BRPluginConfig[] configs, int syncMode) {
        if (configs != null && configs.length > 0) {
            for (BRPluginConfig config : configs) {
                DebugLog.d(TAG, config.getUniqueID());
                if (UID.equals(config.getUniqueID())) {
                    return config;
                }
            }
        }
        return null;
    }

}
