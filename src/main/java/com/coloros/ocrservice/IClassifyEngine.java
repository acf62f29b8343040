/*
 * A Binder interface for classifying images across processes. A caller passes a Bitmap or an image
 * path and gets ClassifyResult arrays, either straight back from the blocking calls or through an
 * IClassifyObserver callback. Stub is the receiving side: asInterface returns the local object
 * when it is in the same process and otherwise wraps the IBinder in a Proxy. Proxy writes the
 * interface token and the arguments into a Parcel and sends them with a transaction code.
 * Stub.onTransact reads them back in the same order, calls the implementation and writes any
 * result, so both sides must keep the codes and the field order matched.
 */
package com.coloros.ocrservice;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import ocrmodel.ClassifyResult;

public interface IClassifyEngine extends IInterface {
    String DESCRIPTOR = "com.coloros.ocrservice.IClassifyEngine";

    void classifyImage(Bitmap bitmap, IClassifyObserver iClassifyObserver) throws RemoteException;

    ClassifyResult[] classifyImageBlocking(Bitmap bitmap) throws RemoteException;

    void classifyImagePath(String imagePath, IClassifyObserver iClassifyObserver) throws RemoteException;

    ClassifyResult[] classifyImagePathBlocking(String imagePath) throws RemoteException;

    String getVersion() throws RemoteException;

    abstract class Stub extends Binder implements IClassifyEngine {
        /**
         * The service expects these codes; Proxy and onTransact both use them.
         */
        static final int TRANSACTION_classifyImage = 1;
        static final int TRANSACTION_classifyImageBlocking = 2;
        static final int TRANSACTION_classifyImagePath = 3;
        static final int TRANSACTION_classifyImagePathBlocking = 4;
        static final int TRANSACTION_getVersion = 5;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in asInterface finds
            // it for callers in the same process.
            attachInterface(this, IClassifyEngine.DESCRIPTOR);
        }

        public static IClassifyEngine asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(IClassifyEngine.DESCRIPTOR);
            // When the lookup finds nothing, or finds another type, the binder is treated as
            // remote and every call goes through transact in a Proxy.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IClassifyEngine)) {
                return new Proxy(iBinder);
            }
            return (IClassifyEngine) queryLocalInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= 1 && code <= 16777215) {
                // enforceInterface reads the token that Proxy writes first, which puts the Parcel
                // at the arguments. Codes outside this range skip the check.
                data.enforceInterface(IClassifyEngine.DESCRIPTOR);
            }
            // INTERFACE_TRANSACTION asks which interface the binder implements, and the answer is
            // DESCRIPTOR.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(IClassifyEngine.DESCRIPTOR);
                return true;
            } else if (code == TRANSACTION_classifyImage) {
                // The leading int says whether a Bitmap follows: 0 means null, and any other value
                // means a Bitmap is read next. This matches the 1 or 0 that Proxy writes.
                classifyImage(data.readInt() != 0 ? Bitmap.CREATOR.createFromParcel(data) : null, IClassifyObserver.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            } else if (code == TRANSACTION_classifyImageBlocking) {
                ClassifyResult[] classifyImageBlocking = classifyImageBlocking(data.readInt() != 0 ? Bitmap.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                reply.writeTypedArray(classifyImageBlocking, 1);
                return true;
            } else if (code == TRANSACTION_classifyImagePath) {
                classifyImagePath(data.readString(), IClassifyObserver.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            } else if (code == TRANSACTION_classifyImagePathBlocking) {
                ClassifyResult[] classifyImagePathBlocking = classifyImagePathBlocking(data.readString());
                reply.writeNoException();
                reply.writeTypedArray(classifyImagePathBlocking, 1);
                return true;
            } else if (code != TRANSACTION_getVersion) {
                return super.onTransact(code, data, reply, flags);
            } else {
                String version = getVersion();
                reply.writeNoException();
                reply.writeString(version);
                return true;
            }
        }

        public static class Proxy implements IClassifyEngine {
            public IBinder remote;

            public Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public void classifyImage(Bitmap bitmap, IClassifyObserver iClassifyObserver) throws RemoteException {
                // Both Parcels are taken from the pool and recycled in finally, even when transact
                // or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IClassifyEngine.DESCRIPTOR);
                    if (bitmap != null) {
                        data.writeInt(1);
                        bitmap.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // The observer travels as a binder and Stub turns it back into an interface
                    // with asInterface, so a null observer arrives as null.
                    data.writeStrongInterface(iClassifyObserver);
                    this.remote.transact(Stub.TRANSACTION_classifyImage, data, reply, 0);
                    // readException rethrows an exception that the service wrote into the reply;
                    // otherwise this call has nothing more to read.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ClassifyResult[] classifyImageBlocking(Bitmap bitmap) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IClassifyEngine.DESCRIPTOR);
                    if (bitmap != null) {
                        data.writeInt(1);
                        bitmap.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.remote.transact(Stub.TRANSACTION_classifyImageBlocking, data, reply, 0);
                    reply.readException();
                    // Reads the array that Stub.onTransact wrote with writeTypedArray.
                    return reply.createTypedArray(ClassifyResult.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void classifyImagePath(String imagePath, IClassifyObserver iClassifyObserver) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IClassifyEngine.DESCRIPTOR);
                    data.writeString(imagePath);
                    data.writeStrongInterface(iClassifyObserver);
                    this.remote.transact(Stub.TRANSACTION_classifyImagePath, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ClassifyResult[] classifyImagePathBlocking(String imagePath) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The blocking path call sends only the token and the path, then waits for the
                    // result array in the reply.
                    data.writeInterfaceToken(IClassifyEngine.DESCRIPTOR);
                    data.writeString(imagePath);
                    this.remote.transact(Stub.TRANSACTION_classifyImagePathBlocking, data, reply, 0);
                    reply.readException();
                    return reply.createTypedArray(ClassifyResult.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                // A Proxy returns the remote binder it wraps, while Stub returns itself.
                return this.remote;
            }

            @Override
            public String getVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IClassifyEngine.DESCRIPTOR);
                    this.remote.transact(Stub.TRANSACTION_getVersion, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
