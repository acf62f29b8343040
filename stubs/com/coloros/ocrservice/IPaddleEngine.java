package com.coloros.ocrservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

// Stand-in for the OCR service's AIDL interface IPaddleEngine. The stand-in service runs in this process, so
// asInterface hands back the local object; a binder from another process is not served.
public interface IPaddleEngine extends IInterface {
    String DESCRIPTOR = "com.coloros.ocrservice.IPaddleEngine";

    abstract class Stub extends Binder implements IPaddleEngine {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPaddleEngine asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IPaddleEngine ? (IPaddleEngine) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
