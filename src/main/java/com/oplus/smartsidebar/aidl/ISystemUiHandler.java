/*
 * Defines the single-method Binder callback that travels through
 * ISideBarUiServiceHandler.registerSystemuiHandler, so the receiving process can call back with
 * dismissGestureIcon and a Bundle. Stub decodes transaction 1 on the side that registered the
 * callback, and Proxy marshals the call on the side holding the binder. It uses the same token
 * check, two-way transaction and exception rethrow as ISideBarUiServiceHandler.
 */
package com.oplus.smartsidebar.aidl;

import android.os.Bundle;

/**
 * 系统界面进程提供的回调方法（手势划出面板时由系统界面注册给UI进程）
 */
public interface ISystemUiHandler extends android.os.IInterface {
    String DESCRIPTOR = "com.oplus.smartsidebar.aidl.ISystemUiHandler";

    void dismissGestureIcon(Bundle bundle) throws android.os.RemoteException;

    abstract class Stub extends android.os.Binder implements ISystemUiHandler {
        /**
         * The only user code. Both processes must agree on it, or onTransact falls through to
         * Binder's default handling.
         */
        static final int TRANSACTION_dismissGestureIcon = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISystemUiHandler asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof ISystemUiHandler)) {
                return (ISystemUiHandler) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // Only codes in the user call range must carry the token. A mismatched token throws
            // SecurityException before any argument is read.
            if ((code >= 1) && (code <= 16777215)) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_dismissGestureIcon: {
                    // Read with the same ParcelHelper that the Proxy writes with, so the Bundle's
                    // format matches on both sides.
                    Bundle bundle = (Bundle) IUiProcessHandler.ParcelHelper.readParcelable(data, Bundle.CREATOR);
                    this.dismissGestureIcon(bundle);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static class Proxy implements ISystemUiHandler {
            public android.os.IBinder binder;

            public Proxy(android.os.IBinder iBinder) {
                this.binder = iBinder;
            }

            @Override
            public android.os.IBinder asBinder() {
                return binder;
            }

            @Override
            public void dismissGestureIcon(Bundle bundle) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    IUiProcessHandler.ParcelHelper.writeParcelable(_data, bundle, 0);
                    // Two-way call: the caller blocks until dismissGestureIcon has returned in the
                    // other process.
                    binder.transact(TRANSACTION_dismissGestureIcon, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
