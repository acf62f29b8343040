// Stand-in for the vendor framework's split-screen service (com.oplus.splitscreen.OplusSplitScreenManager).
// Keeps the split state: splitScreenForTopApp / splitScreenForCalvoVo enter split screen (the
// latter with the given app as the second task), exitSplitScreen leaves it, setMinimized changes the
// minimized flag; every change reaches the observers as "splitScreenModeChange" (or
// "splitScreenMinimizedChange"). Packages that cannot split are set with setUnsupportedPackages;
// the state codes are 1001 (supported) and 1002 (not supported).
package com.oplus.splitscreen;

import android.content.Intent;
import android.os.Bundle;

import com.oplus.app.OplusSplitScreenObserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OplusSplitScreenManager {
    public static final int STATE_SUPPORT = 1001;
    public static final int STATE_UNSUPPORT = 1002;
    private static final OplusSplitScreenManager INSTANCE = new OplusSplitScreenManager();
    private final List<OplusSplitScreenObserver> mObservers = new ArrayList<>();
    private final Set<String> mUnsupported = new HashSet<>();
    private boolean mInSplitScreen;
    private boolean mMinimized;
    private String mTopPackage;
    private String mSecondPackage;

    public static OplusSplitScreenManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setTopPackage(String pkg) {
        mTopPackage = pkg;
    }

    public synchronized void setUnsupportedPackages(Set<String> packages) {
        mUnsupported.clear();
        mUnsupported.addAll(packages);
    }

    public synchronized int getTopAppSplitScreenState() {
        return mTopPackage != null && !mUnsupported.contains(mTopPackage) ? STATE_SUPPORT : STATE_UNSUPPORT;
    }

    public synchronized int getSplitScreenState(Intent intent) {
        String pkg = packageOf(intent);
        return pkg != null && !mUnsupported.contains(pkg) ? STATE_SUPPORT : STATE_UNSUPPORT;
    }

    public synchronized boolean isInSplitScreenMode() {
        return mInSplitScreen;
    }

    public synchronized String getSecondPackage() {
        return mSecondPackage;
    }

    public synchronized Bundle getSplitScreenStatus(String event) {
        Bundle bundle = new Bundle();
        if ("splitScreenMinimizedChange".equals(event)) {
            bundle.putBoolean("isMinimized", mMinimized);
        } else {
            bundle.putBoolean("isInSplitScreenMode", mInSplitScreen);
        }
        return bundle;
    }

    public boolean splitScreenForTopApp(int type) {
        synchronized (this) {
            if (getTopAppSplitScreenState() != STATE_SUPPORT) {
                return false;
            }
            mInSplitScreen = true;
        }
        notifyObservers("splitScreenModeChange");
        return true;
    }

    public int splitScreenForCalvoVo(Intent intent, int userId) {
        synchronized (this) {
            if (getSplitScreenState(intent) != STATE_SUPPORT) {
                return STATE_UNSUPPORT;
            }
            mInSplitScreen = true;
            mSecondPackage = packageOf(intent);
        }
        notifyObservers("splitScreenModeChange");
        return STATE_SUPPORT;
    }

    public void exitSplitScreen() {
        synchronized (this) {
            mInSplitScreen = false;
            mSecondPackage = null;
        }
        notifyObservers("splitScreenModeChange");
    }

    public void setMinimized(boolean minimized) {
        synchronized (this) {
            mMinimized = minimized;
        }
        notifyObservers("splitScreenMinimizedChange");
    }

    public synchronized boolean registerSplitScreenObserver(OplusSplitScreenObserver observer) {
        return mObservers.add(observer);
    }

    public synchronized boolean unregisterSplitScreenObserver(OplusSplitScreenObserver observer) {
        return mObservers.remove(observer);
    }

    private void notifyObservers(String event) {
        List<OplusSplitScreenObserver> observers;
        Bundle bundle;
        synchronized (this) {
            observers = new ArrayList<>(mObservers);
            bundle = getSplitScreenStatus(event);
        }
        for (OplusSplitScreenObserver o : observers) {
            o.onStateChanged(event, bundle);
        }
    }

    private static String packageOf(Intent intent) {
        if (intent == null) return null;
        return intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
    }
}
