/*
 * Binder interface for a one-way callback with two events, show and dismiss, each carrying an
 * optional Bundle. A caller wraps a remote IBinder with Stub.asInterface and calls the Proxy,
 * which writes the interface token, a presence flag and the bundle, then sends a one-way
 * transaction. On the receiving side a Stub subclass gets onTransact, which checks the token,
 * reads the bundle back with the same flag layout and calls the matching method. Transaction codes
 * 1 and 2 must agree on both sides.
 */
package com.oplus.systemui.calvovo;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface ICalvoVoCallback extends IInterface {
    public static final String DESCRIPTOR = "com.oplus.systemui.calvovo.ICalvoVoCallback";

    /**
     * Encodes a possibly null Parcelable as an int flag, 1 when present and 0 when null, followed
     * by the object's own data. Reads must mirror this order exactly, or every later field is
     * misread.
     */
    class ParcelableHelper {
        public static <T> T readNullableParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
            // Any nonzero flag counts as present.
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }

        public static <T extends Parcelable> void writeNullableParcelable(Parcel parcel, T value, int flags) {
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, flags);
                return;
            }
            parcel.writeInt(0);
        }

        /**
         * Raw-typed wrappers over the nullable helpers; the Proxy writes through writeParcelable
         * and the Stub reads through this method with Bundle.CREATOR.
         */
        public static Object readParcelable(Parcel parcel, Parcelable.Creator creator) {
            return readNullableParcelable(parcel, creator);
        }

        public static void writeParcelable(Parcel parcel, Parcelable parcelable, int flags) {
            writeNullableParcelable(parcel, parcelable, flags);
        }
    }

    abstract class Stub extends Binder implements ICalvoVoCallback {
        static final int TRANSACTION_onDismissCalvoVo = 2;
        static final int TRANSACTION_onShowCalvoVo = 1;

        public static class Proxy implements ICalvoVoCallback {
            public IBinder binder;

            public Proxy(IBinder iBinder) {
                this.binder = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.binder;
            }

            @Override
            public void onDismissCalvoVo(Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    // The receiving Stub checks this token with enforceInterface before it reads
                    // the bundle.
                    data.writeInterfaceToken(ICalvoVoCallback.DESCRIPTOR);
                    ParcelableHelper.writeParcelable(data, bundle, 0);
                    // FLAG_ONEWAY: transact returns without waiting and no reply parcel is used.
                    this.binder.transact(TRANSACTION_onDismissCalvoVo, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the parcel to the pool even when transact
                    // throws.
                    data.recycle();
                }
            }

            @Override
            public void onShowCalvoVo(Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ICalvoVoCallback.DESCRIPTOR);
                    ParcelableHelper.writeParcelable(data, bundle, 0);
                    this.binder.transact(TRANSACTION_onShowCalvoVo, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }

        public Stub() {
            // Registers this object under DESCRIPTOR so asInterface in the same process finds it
            // through queryLocalInterface.
            attachInterface(this, ICalvoVoCallback.DESCRIPTOR);
        }

        public static ICalvoVoCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // A same-process binder yields the Stub itself, so calls run directly; any other
            // binder is wrapped in a Proxy that marshals each call.
            IInterface localInterface = iBinder.queryLocalInterface(ICalvoVoCallback.DESCRIPTOR);
            if (localInterface == null || !(localInterface instanceof ICalvoVoCallback)) {
                return new Proxy(iBinder);
            }
            return (ICalvoVoCallback) localInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only call codes carry a token; system codes such as INTERFACE_TRANSACTION skip the
            // check.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(ICalvoVoCallback.DESCRIPTOR);
            }
            // A descriptor query is answered with the descriptor.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(ICalvoVoCallback.DESCRIPTOR);
                return true;
            } else if (code == TRANSACTION_onShowCalvoVo) {
                onShowCalvoVo((Bundle) ParcelableHelper.readParcelable(data, Bundle.CREATOR));
                return true;
            } else if (code != TRANSACTION_onDismissCalvoVo) {
                // Other codes go to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
            } else {
                onDismissCalvoVo((Bundle) ParcelableHelper.readParcelable(data, Bundle.CREATOR));
                return true;
            }
        }
    }

    void onDismissCalvoVo(Bundle bundle) throws RemoteException;

    void onShowCalvoVo(Bundle bundle) throws RemoteException;
}
