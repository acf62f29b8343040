/*
 * Abstract base for a launchable app entry: it holds a package name and a clone flag and, after
 * init runs, a launch intent whose target component the subclass resolves. init first asks
 * getIntent(Context, boolean) for the base intent, then getComponentName(Context, boolean) for the
 * target. Only when a component is found does init set it on the intent and add a flag through
 * IntentFlagCompat. Until init is called, getIntent() and getResolvedIntent() both return null.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.apps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.coloros.calvovo.utils.DebugLog;
import com.oplus.compat.utils.util.UnSupportedApiVersionException;

import context.bridge.IntentFlagCompat;

public abstract class AbsApp {
    protected boolean mCloned;
    protected ComponentName mComponentName;
    protected Intent mIntent;
    protected String mPkg;
    /**
     * Holds the runtime subclass's simple name, for example NormalApp, so logs name the concrete
     * type.
     */
    protected String TAG = getClass().getSimpleName();

    public abstract ComponentName getComponentName(Context context, boolean isCloned);

    public abstract Intent getIntent(Context context, boolean isCloned);

    public AbsApp(String pkg) {
        this.mPkg = pkg;
    }

    /**
     * Only this constructor sets mCloned; init passes its isCloned argument to the subclass hooks
     * but does not store it.
     */
    public AbsApp(String pkg, boolean isCloned) {
        this.mPkg = pkg;
        this.mCloned = isCloned;
    }

    public Intent getIntent() {
        return this.mIntent;
    }

    public String getPkg() {
        return this.mPkg;
    }

    /**
     * Returns the same intent as getIntent(), with the component set when init resolved one.
     */
    public Intent getResolvedIntent() {
        return this.mIntent;
    }

    public void init(Context context, boolean isCloned) {
        this.mIntent = getIntent(context, isCloned);
        ComponentName componentName = getComponentName(context, isCloned);
        this.mComponentName = componentName;
        // When no component is resolved, the intent keeps exactly what the subclass built and gets
        // no extra flag.
        if (componentName != null) {
            this.mIntent.setComponent(componentName);
            try {
                IntentFlagCompat.addFlags(this.mIntent, 2048);
            } catch (UnSupportedApiVersionException e) {
                DebugLog.e(this.TAG, "init", e);
            }
        }
    }

    public boolean isCloned() {
        return this.mCloned;
    }
}
