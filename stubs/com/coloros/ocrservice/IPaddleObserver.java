package com.coloros.ocrservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import ocrmodel.*;

// Stand-in for the OCR service's AIDL interface IPaddleObserver. The stand-in service runs in this process, so
// asInterface hands back the local object; a binder from another process is not served.
public interface IPaddleObserver extends IInterface {
    String DESCRIPTOR = "com.coloros.ocrservice.IPaddleObserver";

    void onResult(PaddleResult result) throws RemoteException;

    abstract class Stub extends Binder implements IPaddleObserver {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPaddleObserver asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IPaddleObserver ? (IPaddleObserver) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
