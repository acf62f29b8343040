package com.heytap.msp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

// Stand-in for the service SDK's AIDL answer callback; served in-process only.
public interface IBizBinderCallback extends IInterface {
    void call(KeyFilter response);

    abstract class Stub extends Binder implements IBizBinderCallback {
        public Stub() {
            attachInterface(this, "com.heytap.msp.IBizBinderCallback");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
