// Stand-in for the vendor framework's feature table (com.oplus.content.OplusFeatureConfigManager):
// hasFeature answers from the set that enableFeature/disableFeature keep.
package com.oplus.content;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class OplusFeatureConfigManager {
    private static final OplusFeatureConfigManager INSTANCE = new OplusFeatureConfigManager();
    private final Set<String> mFeatures = ConcurrentHashMap.newKeySet();

    public static OplusFeatureConfigManager getInstance() {
        return INSTANCE;
    }

    public boolean hasFeature(String name) {
        return mFeatures.contains(name);
    }

    public boolean enableFeature(String name) {
        return mFeatures.add(name);
    }

    public boolean disableFeature(String name) {
        return mFeatures.remove(name);
    }
}
