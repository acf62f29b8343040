// Stand-in for the vendor framework's cloned-app service (com.oplus.multiapp.OplusMultiAppManager):
// the cloned packages and their aliases are kept here.
package com.oplus.multiapp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OplusMultiAppManager {
    private static final OplusMultiAppManager INSTANCE = new OplusMultiAppManager();
    private final Map<String, String> mAliases = new LinkedHashMap<>();

    public static OplusMultiAppManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addMultiApp(String pkg, String alias) {
        mAliases.put(pkg, alias);
    }

    public synchronized void removeMultiApp(String pkg) {
        mAliases.remove(pkg);
    }

    public synchronized List<String> getMultiAppList(int type) {
        return new ArrayList<>(mAliases.keySet());
    }

    public synchronized String getMultiAppAlias(String pkg) {
        return mAliases.get(pkg);
    }
}
