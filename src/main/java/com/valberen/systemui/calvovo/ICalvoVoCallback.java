/*
 * Defines a binder callback with two one-way boolean events and both ends of its transport. A
 * sender wraps a remote binder through Stub.asInterface and calls the Proxy, which writes the
 * interface token and a 1 or 0 under transaction code 1 or 2. The receiving Stub subclass checks
 * the token in onTransact and passes the decoded boolean to its own implementation.
 */
package com.valberen.systemui.calvovo;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICalvoVoCallback extends IInterface {
    public static final String DESCRIPTOR = "com.valberen.systemui.calvovo.ICalvoVoCallback";

    void onDockedStackExistsChanged(boolean z) throws RemoteException;

    void onMinimize(boolean z) throws RemoteException;

    public static abstract class Stub extends Binder implements ICalvoVoCallback {
        static final int TRANSACTION_onDockedStackExistsChanged = 1;
        static final int TRANSACTION_onMinimize = 2;

        /**
         * Registering this object under the descriptor lets queryLocalInterface in asInterface
         * return it directly within the same process.
         */
        public Stub() {
            attachInterface(this, ICalvoVoCallback.DESCRIPTOR);
        }

        /**
         * Null gives null; a binder whose local interface is this type is returned as is, and any
         * other is wrapped in a Proxy so calls go through transact.
         */
        public static ICalvoVoCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(ICalvoVoCallback.DESCRIPTOR);
            if (iin == null || !(iin instanceof ICalvoVoCallback)) {
                return new Proxy(obj);
            }
            return (ICalvoVoCallback) iin;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        /**
         * Codes 1 through 16777215 are the call-transaction range and must begin with the matching
         * token, or enforceInterface throws SecurityException. The interface-query code 1598968902
         * is answered with the descriptor, and unknown codes fall back to Binder.
         */
        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(ICalvoVoCallback.DESCRIPTOR);
            }
            if (code == 1598968902) {
                reply.writeString(ICalvoVoCallback.DESCRIPTOR);
                return true;
            } else if (code == 1) {
                // Any nonzero int reads as true, matching the Proxy's 1 or 0.
                onDockedStackExistsChanged(data.readInt() != 0);
                return true;
            } else if (code != 2) {
                return super.onTransact(code, data, reply, flags);
            } else {
                onMinimize(data.readInt() != 0);
                return true;
            }
        }

        public static class Proxy implements ICalvoVoCallback {
            public IBinder remote;

            public Proxy(IBinder remote2) {
                this.remote = remote2;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            @Override // com.valberen.systemui.calvovo.ICalvoVoCallback
            public void onDockedStackExistsChanged(boolean exists) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ICalvoVoCallback.DESCRIPTOR);
                    data.writeInt(exists ? 1 : 0);
                    // Flag 1 makes the call one-way, so no reply parcel is passed and the caller
                    // does not wait; the parcel is recycled in finally even if transact throws.
                    this.remote.transact(1, data, null, 1);
                } finally {
                    data.recycle();
                }
            }

            @Override // com.valberen.systemui.calvovo.ICalvoVoCallback
            public void onMinimize(boolean locked) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ICalvoVoCallback.DESCRIPTOR);
                    data.writeInt(locked ? 1 : 0);
                    this.remote.transact(2, data, null, 1);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
