// Stand-in for the vendor wrapper of the activity manager interface (com.oplus.wrapper.app.IActivityManager):
// the configuration is the current global one.
package com.oplus.wrapper.app;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.IBinder;

public interface IActivityManager {
    Configuration getConfiguration();

    abstract class Stub implements IActivityManager {
        public static IActivityManager asInterface(IBinder binder) {
            return () -> new Configuration(Resources.getSystem().getConfiguration());
        }
    }
}
