/*
 * Singleton that holds the settings-value proxies and, for a given context, runs a validity check
 * on each of them. Proxies are registered once in the private constructor and kept in an ArraySet.
 * Equal instances are therefore stored once, and calls follow set order rather than registration
 * order.
 */
package com.coloros.common.settingsvalue;

import android.content.Context;
import android.util.ArraySet;

import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy;

import java.util.Set;

public class SettingsValueProxyManager {

    private static volatile SettingsValueProxyManager sInstance;

    private final Set<AbsSettingsValueProxy> mProxies = new ArraySet<>();

    public static SettingsValueProxyManager getInstance() {
        if (sInstance == null) {
            synchronized (SettingsValueProxyManager.class) {
                if (sInstance == null) {
                    sInstance = new SettingsValueProxyManager();
                }
            }
        }
        return sInstance;
    }

    private SettingsValueProxyManager() {
        addProxy(new CommonSettingsValueProxy());
        addProxy(new CalvoVoSettingsValueProxy());
    }

    private void addProxy(AbsSettingsValueProxy proxy) {
        mProxies.add(proxy);
    }

    public void checkValidity(Context context) {
        mProxies.forEach(proxy -> {
            proxy.checkValidity(context);
        });
    }

}
