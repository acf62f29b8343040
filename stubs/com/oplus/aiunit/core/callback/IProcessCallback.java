package com.oplus.aiunit.core.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import com.oplus.aiunit.core.ParamPackage;

// Stand-in for the AI unit SDK's AIDL IProcessCallback: the service asks a named callback during
// processing and reads back its int answer. Served in-process only.
public interface IProcessCallback extends IInterface {
    String name();

    int onCallback(ParamPackage paramPackage);

    abstract class Stub extends Binder implements IProcessCallback {
        public Stub() {
            attachInterface(this, "com.oplus.aiunit.core.callback.IProcessCallback");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
