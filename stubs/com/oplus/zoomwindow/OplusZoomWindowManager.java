// Stand-in for the vendor framework's zoom (floating) window service
// (com.oplus.zoomwindow.OplusZoomWindowManager): startZoomWindow opens the intent's package in the
// one zoom window and starts its activity there, hideZoomWindow closes it; the state is read back
// and the registered observers hear of both. Packages that cannot be zoomed are set with setUnsupportedPackages.
package com.oplus.zoomwindow;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OplusZoomWindowManager {
    private static final OplusZoomWindowManager INSTANCE = new OplusZoomWindowManager();
    private final List<IOplusZoomWindowObserver> mObservers = new ArrayList<>();
    private final Set<String> mUnsupported = new HashSet<>();
    private OplusZoomWindowInfo mState = new OplusZoomWindowInfo();

    public static OplusZoomWindowManager getInstance() {
        return INSTANCE;
    }

    public synchronized OplusZoomWindowInfo getCurrentZoomWindowState() {
        OplusZoomWindowInfo copy = new OplusZoomWindowInfo();
        copy.windowShown = mState.windowShown;
        copy.zoomPkg = mState.zoomPkg;
        copy.zoomUserId = mState.zoomUserId;
        copy.lockPkg = mState.lockPkg;
        return copy;
    }

    public synchronized void setUnsupportedPackages(Set<String> packages) {
        mUnsupported.clear();
        mUnsupported.addAll(packages);
    }

    /** target is a package name or a flattened component name. */
    public synchronized boolean isSupportZoomMode(String target, int userId, String callPkg, Bundle extra) {
        if (target == null) {
            return false;
        }
        ComponentName cn = ComponentName.unflattenFromString(target);
        return !mUnsupported.contains(cn != null ? cn.getPackageName() : target);
    }

    /** Returns 1 when the window is opened, -91 (the service's failure code) when the package cannot be zoomed. */
    public int startZoomWindow(Intent intent, Bundle options, int userId, String callPkg) {
        String pkg = intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
        OplusZoomWindowInfo info;
        synchronized (this) {
            if (pkg == null || mUnsupported.contains(pkg)) {
                return -91;
            }
            mState.windowShown = true;
            mState.zoomPkg = pkg;
            mState.zoomUserId = userId;
            info = getCurrentZoomWindowState();
        }
        // The service starts the intent's activity in the window it opens.
        android.app.Application app = android.app.ActivityThread.currentApplication();
        if (app != null) {
            app.startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        for (IOplusZoomWindowObserver o : observers()) {
            try { o.onZoomWindowShow(info); } catch (Exception ignored) { }
        }
        return 1;
    }

    public void hideZoomWindow() {
        OplusZoomWindowInfo info;
        synchronized (this) {
            mState.windowShown = false;
            info = getCurrentZoomWindowState();
        }
        for (IOplusZoomWindowObserver o : observers()) {
            try { o.onZoomWindowHide(info); } catch (Exception ignored) { }
        }
    }

    public synchronized void setLockPkg(String lockPkg) {
        mState.lockPkg = lockPkg;
    }

    public synchronized void registerZoomWindowObserver(IOplusZoomWindowObserver observer) {
        mObservers.add(observer);
    }

    public synchronized void unregisterZoomWindowObserver(IOplusZoomWindowObserver observer) {
        mObservers.remove(observer);
    }

    private synchronized List<IOplusZoomWindowObserver> observers() {
        return new ArrayList<>(mObservers);
    }
}
