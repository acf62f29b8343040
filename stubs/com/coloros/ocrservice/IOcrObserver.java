package com.coloros.ocrservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import ocrmodel.*;

// Stand-in for the OCR service's AIDL interface IOcrObserver. The stand-in service runs in this process, so
// asInterface hands back the local object; a binder from another process is not served.
public interface IOcrObserver extends IInterface {
    String DESCRIPTOR = "com.coloros.ocrservice.IOcrObserver";

    void onResult(OcrResult result) throws RemoteException;

    void onError(int errorCode, String message) throws RemoteException;

    abstract class Stub extends Binder implements IOcrObserver {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOcrObserver asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IOcrObserver ? (IOcrObserver) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
