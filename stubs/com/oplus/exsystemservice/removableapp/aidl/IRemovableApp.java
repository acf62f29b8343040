// Stand-in for the vendor system service that restores removable (pre-installed) apps: a restore of a
// package the service holds succeeds (state 1), any other fails (state 0); the client hears at once.
package com.oplus.exsystemservice.removableapp.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

import java.util.HashSet;
import java.util.Set;

public interface IRemovableApp extends IInterface {
    void restoreRemovableApp(String packageName, IRemovableAppClient client, Bundle options);

    class Stub extends Binder implements IRemovableApp {
        private final Set<String> mRemovable = new HashSet<>();

        /**
         * Any binder that is not this local stub gives null here, while an AIDL-generated
         * asInterface wraps a binder from another process in a proxy.
         */
        public static IRemovableApp asInterface(IBinder binder) {
            return binder instanceof IRemovableApp ? (IRemovableApp) binder : null;
        }

        public synchronized void addRemovableApp(String pkg) {
            mRemovable.add(pkg);
        }

        @Override
        public void restoreRemovableApp(String packageName, IRemovableAppClient client, Bundle options) {
            boolean ok;
            synchronized (this) {
                ok = mRemovable.remove(packageName);
            }
            client.onRestoreFinished(ok ? 1 : 0, packageName, null);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
