// Stand-in for the vendor system service's AIDL callback for restoring a removable (pre-installed) app.
package com.oplus.exsystemservice.removableapp.aidl;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IRemovableAppClient extends IInterface {
    void onRestoreFinished(int state, String packageName, Intent action);

    abstract class Stub extends Binder implements IRemovableAppClient {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
