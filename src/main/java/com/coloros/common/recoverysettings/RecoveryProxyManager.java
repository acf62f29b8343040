/*
 * Lazily created singleton that holds the recovery proxies. The private constructor adds the one
 * proxy, and handleRecovery passes the context to each proxy in set order and reports true
 * regardless.
 */
package com.coloros.common.recoverysettings;

import android.content.Context;
import android.util.ArraySet;

import com.coloros.calvovo.recoverysettings.CalvoVoRecoveryProxy;
import com.coloros.calvovo.utils.DebugLog;

import java.util.Set;

/**
 * Recovery proxy manager to handle recovery operation of all member including static and dynamic members.
 */
final class RecoveryProxyManager {
    private static final String TAG = "RecoveryProxyManager";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile RecoveryProxyManager sInstance = null;
    /**
     * A set, so adding an equal proxy twice keeps only one entry.
     */
    private final Set<AbsRecoveryProxy> mProxies = new ArraySet<>();

    private RecoveryProxyManager (){
        addProxy(new CalvoVoRecoveryProxy());
    }
    public static RecoveryProxyManager getInstance(){
        if (sInstance == null) {
            synchronized (RecoveryProxyManager.class) {
                if (sInstance == null) {
                    sInstance = new RecoveryProxyManager();
                }
            }
        }
        return sInstance;
    }

    public boolean handleRecovery(final Context context){
        DebugLog.d(TAG, "handleRecovery()");
        mProxies.forEach(proxy -> proxy.doRecoveryOperation(context));
        return true;
    }

    private void addProxy(AbsRecoveryProxy proxy){
        mProxies.add(proxy);
    }
}
