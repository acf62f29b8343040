package com.coloros.ocrservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

// Stand-in for the OCR service's AIDL interface IOcrService. asInterface hands back the local object of a
// service in this process; a binder from another process is not served.
public interface IOcrService extends IInterface {
    String DESCRIPTOR = "com.coloros.ocrservice.IOcrService";

    abstract class Stub extends Binder implements IOcrService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOcrService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IOcrService ? (IOcrService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
