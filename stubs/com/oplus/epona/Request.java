// Stand-in for the vendor IPC framework's request (com.oplus.epona.Request) and its builder b_2
// (c = component, b = action, h = parcelable argument, d = bundle argument, a = build).
package com.oplus.epona;

import android.os.Bundle;
import android.os.Parcelable;

public final class Request {
    private final String mComponentName;
    private final String mActionName;
    private final Bundle mBundle;

    private Request(String componentName, String actionName, Bundle bundle) {
        mComponentName = componentName;
        mActionName = actionName;
        mBundle = bundle;
    }

    public String getComponentName() {
        return mComponentName;
    }

    public String getActionName() {
        return mActionName;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    public static final class b_2 {
        private String mComponentName;
        private String mActionName;
        private final Bundle mBundle = new Bundle();

        public b_2 c(String componentName) {
            mComponentName = componentName;
            return this;
        }

        public b_2 b(String actionName) {
            mActionName = actionName;
            return this;
        }

        public b_2 h(String key, Parcelable value) {
            mBundle.putParcelable(key, value);
            return this;
        }

        public b_2 d(String key, Bundle value) {
            mBundle.putBundle(key, value);
            return this;
        }

        public Request a() {
            return new Request(mComponentName, mActionName, mBundle);
        }
    }
}
