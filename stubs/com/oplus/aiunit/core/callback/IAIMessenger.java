package com.oplus.aiunit.core.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import com.oplus.aiunit.core.MessagePackage;

// Stand-in for the AI unit SDK's AIDL IAIMessenger: the service sends result messages to the
// client through it. Served in-process only.
public interface IAIMessenger extends IInterface {
    int send(MessagePackage messagePackage);

    abstract class Stub extends Binder implements IAIMessenger {
        public Stub() {
            attachInterface(this, "com.oplus.aiunit.core.callback.IAIMessenger");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
