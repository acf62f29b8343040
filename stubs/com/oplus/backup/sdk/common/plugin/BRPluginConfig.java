// Stand-in for the vendor backup framework's plugin config (com.oplus.backup.sdk.common.plugin.BRPluginConfig).
package com.oplus.backup.sdk.common.plugin;

public class BRPluginConfig {
    private final String mUniqueID;

    public BRPluginConfig(String uniqueID) {
        mUniqueID = uniqueID;
    }

    public String getUniqueID() {
        return mUniqueID;
    }
}
