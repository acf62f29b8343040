/*
 * Defines a Binder interface with one call that sends three strings to a remote service and
 * returns one string from the reply. Stub.asInterface turns an IBinder into this interface: a null
 * binder gives null, an implementation registered locally under the descriptor is returned as is,
 * and any other binder is wrapped in Proxy. Proxy.queryStdId writes the interface token and the
 * three arguments into a Parcel, performs transaction 1 and reads back the result.
 */
package app.stdid.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface for querying the standard ID.
 */
public interface StdIdInterface extends IInterface {
    /**
     * Sends the three arguments to the remote service and returns its reply string.
     */
    public String queryStdId(String securityCalleePkg, String securityCallerTunnel,
                             String securityCallerMd5) throws RemoteException;

    abstract class Stub extends Binder implements StdIdInterface {
        public static StdIdInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // This descriptor is the same string Proxy writes as the interface token, so both must
            // change together.
            IInterface iin = obj.queryLocalInterface("com.oplus.stdid.IStdID");
            if (((iin != null) && (iin instanceof StdIdInterface))) {
                return ((StdIdInterface) iin);
            }
            return new Proxy(obj);
        }

        public static class Proxy implements StdIdInterface {
            public IBinder mRemote;
            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public String queryStdId(String securityCalleePkg, String securityCallerTunnel,
                                     String securityCallerMd5) throws RemoteException {

                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.oplus.stdid.IStdID");
                    _data.writeString(securityCalleePkg);
                    _data.writeString(securityCallerTunnel);
                    _data.writeString(securityCallerMd5);
                    // Flag 0 makes a two-way call that blocks until the reply arrives; the order
                    // of the three writes must match the order the remote side reads them.
                    mRemote.transact(1, _data, _reply, 0);
                    // Rethrows an exception that the remote side wrote into the reply, before any
                    // result is read.
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    // Both parcels are recycled in finally, also when transact or readException
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
