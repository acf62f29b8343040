/*
 * A Binder callback that carries classification outcomes: onError sends an int code and a message,
 * and onResult sends a ClassifyResult array. Stub.asInterface returns the local object to callers
 * in the same process and a Proxy to others. Proxy writes the token and the arguments, and
 * Stub.onTransact reads them in the same order and calls the implementation, so codes 1 and 2 must
 * mean the same on both sides.
 */
package com.coloros.ocrservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import ocrmodel.ClassifyResult;

public interface IClassifyObserver extends IInterface {
    String DESCRIPTOR = "com.coloros.ocrservice.IClassifyObserver";

    void onError(int errorCode, String errorMessage) throws RemoteException;

    void onResult(ClassifyResult[] classifyResultArr) throws RemoteException;

    abstract class Stub extends Binder implements IClassifyObserver {
        static final int TRANSACTION_onError = 1;
        static final int TRANSACTION_onResult = 2;

        public Stub() {
            // Registers under DESCRIPTOR, so asInterface can return this object directly within
            // the same process.
            attachInterface(this, IClassifyObserver.DESCRIPTOR);
        }

        public static IClassifyObserver asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(IClassifyObserver.DESCRIPTOR);
            // Anything other than a local IClassifyObserver is wrapped, so calls on it go through
            // transact.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IClassifyObserver)) {
                return new Proxy(iBinder);
            }
            return (IClassifyObserver) queryLocalInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= 1 && code <= 16777215) {
                // Checks the token that Proxy writes first and moves past it before the arguments
                // are read.
                data.enforceInterface(IClassifyObserver.DESCRIPTOR);
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(IClassifyObserver.DESCRIPTOR);
                return true;
            } else if (code == TRANSACTION_onError) {
                // Arguments are read in the order Proxy.onError writes them: the int code, then
                // the message.
                onError(data.readInt(), data.readString());
                reply.writeNoException();
                return true;
            } else if (code != TRANSACTION_onResult) {
                return super.onTransact(code, data, reply, flags);
            } else {
                // createTypedArray rebuilds each element with ClassifyResult.CREATOR, matching
                // writeTypedArray in Proxy.onResult.
                onResult(data.createTypedArray(ClassifyResult.CREATOR));
                reply.writeNoException();
                return true;
            }
        }

        public static class Proxy implements IClassifyObserver {
            public IBinder remote;

            public Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onError(int errorCode, String errorMessage) throws RemoteException {
                // Both Parcels are pooled and recycled in finally on every path.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IClassifyObserver.DESCRIPTOR);
                    data.writeInt(errorCode);
                    data.writeString(errorMessage);
                    this.remote.transact(Stub.TRANSACTION_onError, data, reply, 0);
                    // Flags of 0 make this a synchronous call, and readException rethrows any
                    // error the callee reported.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onResult(ClassifyResult[] classifyResultArr) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IClassifyObserver.DESCRIPTOR);
                    // The 0 is the flags value passed to each element's writeToParcel.
                    data.writeTypedArray(classifyResultArr, 0);
                    this.remote.transact(Stub.TRANSACTION_onResult, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
