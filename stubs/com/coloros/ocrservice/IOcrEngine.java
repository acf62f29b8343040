package com.coloros.ocrservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

// Stand-in for the OCR service's AIDL interface IOcrEngine. The stand-in service runs in this process, so
// asInterface hands back the local object; a binder from another process is not served.
public interface IOcrEngine extends IInterface {
    String DESCRIPTOR = "com.coloros.ocrservice.IOcrEngine";

    abstract class Stub extends Binder implements IOcrEngine {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOcrEngine asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IOcrEngine ? (IOcrEngine) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
