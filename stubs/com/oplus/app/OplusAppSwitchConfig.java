// Stand-in for the vendor framework's com.oplus.app.OplusAppSwitchConfig: the names an app-switch
// observer listens to, by type (1 = activities, 2 = packages).
package com.oplus.app;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OplusAppSwitchConfig {
    private final Map<Integer, List<String>> mConfigs = new HashMap<>();

    public void addAppConfig(int type, List<String> names) {
        mConfigs.computeIfAbsent(type, k -> new ArrayList<>()).addAll(names);
    }

    public boolean matches(int type, String name) {
        List<String> names = mConfigs.get(type);
        return names != null && names.contains(name);
    }
}
