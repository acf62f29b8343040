package com.coloros.ocrservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

// Stand-in for the OCR service's AIDL interface IDetEngine. The stand-in service runs in this process, so
// asInterface hands back the local object; a binder from another process is not served.
public interface IDetEngine extends IInterface {
    String DESCRIPTOR = "com.coloros.ocrservice.IDetEngine";

    abstract class Stub extends Binder implements IDetEngine {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDetEngine asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IDetEngine ? (IDetEngine) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
