package com.coloros.ocrservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import ocrmodel.ClassifyResult;

/**
 * Callback passed with classifyImage and classifyImagePath. Results arrive through onResult,
 * errors as a code and message through onError.
 */
public interface IClassifyObserver extends IInterface {
    String DESCRIPTOR = "com.coloros.ocrservice.IClassifyObserver";

    void onError(int i10, String str) throws RemoteException;

    void onResult(ClassifyResult[] classifyResultArr) throws RemoteException;

    abstract class Stub extends Binder implements IClassifyObserver {
        /**
         * These must match the literals 1 and 2 the Proxy passes to transact.
         */
        static final int TRANSACTION_onError = 1;
        static final int TRANSACTION_onResult = 2;

        public Stub() {
            attachInterface(this, IClassifyObserver.DESCRIPTOR);
        }

        /**
         * A binder in this process yields the local object itself. A remote one is wrapped in a
         * Proxy, and null gives null.
         */
        public static IClassifyObserver asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(IClassifyObserver.DESCRIPTOR);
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
        public boolean onTransact(int i10, Parcel parcel, Parcel parcel2, int i11) throws RemoteException {
            // As in the engine, only call codes 1 to 0x00FFFFFF must carry the interface token.
            if (i10 >= 1 && i10 <= 16777215) {
                parcel.enforceInterface(IClassifyObserver.DESCRIPTOR);
            }
            if (i10 == INTERFACE_TRANSACTION) {
                parcel2.writeString(IClassifyObserver.DESCRIPTOR);
                return true;
            } else if (i10 == TRANSACTION_onError) {
                // The int code is read before the message string, matching the Proxy's write
                // order.
                onError(parcel.readInt(), parcel.readString());
                parcel2.writeNoException();
                return true;
            } else if (i10 != TRANSACTION_onResult) {
                return super.onTransact(i10, parcel, parcel2, i11);
            } else {
                // Null results written by the caller arrive here as null.
                onResult(parcel.createTypedArray(ClassifyResult.CREATOR));
                parcel2.writeNoException();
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
            public void onError(int i10, String str) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(IClassifyObserver.DESCRIPTOR);
                    obtain.writeInt(i10);
                    obtain.writeString(str);
                    // Flags 0, so the caller waits until the client's onError returns.
                    this.remote.transact(1, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void onResult(ClassifyResult[] classifyResultArr) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(IClassifyObserver.DESCRIPTOR);
                    // Flag 0 here, unlike the engine's 1 for returned arrays, because this array
                    // is an argument rather than a return value.
                    obtain.writeTypedArray(classifyResultArr, 0);
                    this.remote.transact(2, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }
}
