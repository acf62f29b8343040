/*
 * Lazily created singleton holding the fixed, ordered list of search proxies, which the indexables
 * provider walks by index. The constructor registers three proxies: two settings-activity entries
 * under different action strings and classes, and one about-screen entry.
 */
package com.coloros.common.settings.search;

import com.coloros.calvovo.settings.CalvoVoSettingsActivity;
import com.coloros.calvovo.settings.others.CalvoVoSettingsSearchProxy;
import com.oplus.calvovo.settings.CalvoVoAboutActivity;

import java.util.ArrayList;
import java.util.List;

import q6.CalvoVoAboutSearchProxy;

final class SettingsSearchProxyManager {
    private static final String TAG = SettingsSearchProxyManager.class.getSimpleName();

    /**
     * Volatile, together with the double-checked lock in getInstance, so only one instance is
     * built and other threads see it fully constructed.
     */
    private static volatile SettingsSearchProxyManager sInstance;

    private final List<AbsSettingsSearchProxy> mProxies = new ArrayList<>();

    public static SettingsSearchProxyManager getInstance() {
        if (sInstance == null) {
            synchronized (SettingsSearchProxyManager.class) {
                if (sInstance == null) {
                    sInstance = new SettingsSearchProxyManager();
                }
            }
        }
        return sInstance;
    }

    private SettingsSearchProxyManager() {
        addProxy(new CalvoVoSettingsSearchProxy("oppo.intent.action.CALVOVO", CalvoVoSettingsActivity.class.getName()));
        addProxy(new CalvoVoSettingsSearchProxy("oplus.intent.action.CALVOVO", com.oplus.calvovo.settings.CalvoVoSettingsActivity.class.getName()));
        addProxy(new CalvoVoAboutSearchProxy("oplus.intent.action.CALVOVO_ABOUT", CalvoVoAboutActivity.class.getName()));
    }

    private void addProxy(AbsSettingsSearchProxy proxy) {
        mProxies.add(proxy);
    }

    public int getDataSize() {
        return mProxies.size();
    }

    /**
     * Returns the internal list itself, in registration order; a position i in it matches
     * getProxy(i).
     */
    public List<AbsSettingsSearchProxy> getProxies() {
        return mProxies;
    }

    public AbsSettingsSearchProxy getProxy(int index) {
        return mProxies.get(index);
    }
}
