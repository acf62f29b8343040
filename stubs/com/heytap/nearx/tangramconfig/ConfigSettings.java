package com.heytap.nearx.tangramconfig;

// Stand-in for the config SDK's device-id provider: the ids sent with a check-update request.
// None is read on this device.
public class ConfigSettings {
    public String getImei() {
        return null;
    }

    public String getDuid() {
        return null;
    }

    public String getOuid() {
        return null;
    }

    public String getGuid() {
        return null;
    }
}
