package com.coloros.ocrservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import ocrmodel.*;

// Stand-in for the OCR service's AIDL interface IDetObserver. The stand-in service runs in this process, so
// asInterface hands back the local object; a binder from another process is not served.
public interface IDetObserver extends IInterface {
    String DESCRIPTOR = "com.coloros.ocrservice.IDetObserver";

    void onResult(DetResult result) throws RemoteException;

    abstract class Stub extends Binder implements IDetObserver {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDetObserver asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IDetObserver ? (IDetObserver) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
