/*
 * Binder IPC contract for two boolean notifications: a docked-stack-exists flag and a minimize
 * flag. Callers wrap an IBinder with Stub.asInterface, which returns the object itself when it
 * lives in the same process and a Proxy otherwise. The Proxy writes the interface token and the
 * boolean as an int into a one-way transaction. On the receiving side, Stub.onTransact checks the
 * token, reads the int back and calls the matching abstract method.
 */
package com.coloros.systemui.calvovo;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICalvoVoCallback extends IInterface {
    public static final String DESCRIPTOR = "com.coloros.systemui.calvovo.ICalvoVoCallback";

    void onDockedStackExistsChanged(boolean exists) throws RemoteException;

    void onMinimize(boolean minimized) throws RemoteException;

    public static abstract class Stub extends Binder implements ICalvoVoCallback {
        static final int TRANSACTION_onDockedStackExistsChanged = 1;
        static final int TRANSACTION_onMinimize = 2;

        public Stub() {
            attachInterface(this, ICalvoVoCallback.DESCRIPTOR);
        }

        public static ICalvoVoCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(ICalvoVoCallback.DESCRIPTOR);
            // A missing local object, or one of another type, means the binder lives elsewhere, so
            // calls must be marshalled through a Proxy.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof ICalvoVoCallback)) {
                return new Proxy(iBinder);
            }
            return (ICalvoVoCallback) queryLocalInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user transaction codes (1 to 0xFFFFFF) carry an interface token to check;
            // system codes such as INTERFACE_TRANSACTION fall outside this range.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(ICalvoVoCallback.DESCRIPTOR);
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(ICalvoVoCallback.DESCRIPTOR);
                return true;
            } else if (code == TRANSACTION_onDockedStackExistsChanged) {
                // Booleans travel as ints: any nonzero value reads as true, which matches the
                // Proxy's 1/0 encoding.
                onDockedStackExistsChanged(data.readInt() != 0);
                return true;
            } else if (code != TRANSACTION_onMinimize) {
                // Unknown codes fall back to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
            } else {
                onMinimize(data.readInt() != 0);
                return true;
            }
        }

        public static class Proxy implements ICalvoVoCallback {
            public IBinder remote;

            public Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onDockedStackExistsChanged(boolean exists) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ICalvoVoCallback.DESCRIPTOR);
                    data.writeInt(exists ? 1 : 0);
                    // Flag 1 is IBinder.FLAG_ONEWAY, so the call returns without waiting for the
                    // receiver, and no reply parcel is passed.
                    this.remote.transact(Stub.TRANSACTION_onDockedStackExistsChanged, data, null, 1);
                } finally {
                    // Recycling in finally returns the pooled parcel even when transact throws.
                    data.recycle();
                }
            }

            @Override
            public void onMinimize(boolean minimized) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ICalvoVoCallback.DESCRIPTOR);
                    data.writeInt(minimized ? 1 : 0);
                    this.remote.transact(Stub.TRANSACTION_onMinimize, data, null, 1);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
