/*
 * Defines the Binder contract through which another process drives the side panel's UI: the user
 * panel, the transfer dialog, the notice and gesture-guide views, the side bar itself, and
 * single-state updates. A caller gets a Proxy from Stub.asInterface. Each Proxy method writes the
 * interface token and its arguments into a Parcel, sends them under a numbered transaction and
 * waits for the reply. On the receiving side Stub.onTransact checks the token, reads the arguments
 * back in the same order, calls the implementing method and writes an empty no-exception reply.
 * registerSystemuiHandler passes an ISystemUiHandler binder across, so the receiver can call back
 * into the registering process.
 */
package com.oplus.smartsidebar.aidl;

import android.os.Bundle;

/**
 * UI进程提供给系统界面的接口（绑定UIService时action为oplus.intent.action.EDGE_PANEL_UI_SERVICE）。
 * The gesture side registers its ISystemUiHandler and asks for the panel with toShowSideBar.
 */
public interface ISideBarUiServiceHandler extends android.os.IInterface {
    /**
     * Every Proxy call writes this token first, and onTransact checks it, so both processes must
     * use the same string. It is also the key that attachInterface and queryLocalInterface use to
     * find a local object.
     */
    String DESCRIPTOR = "com.oplus.smartsidebar.aidl.ISideBarUiServiceHandler";

    void toShowUserPanel(boolean isShowScale) throws android.os.RemoteException;

    void toUpdateSingleState(SingleStateType singleStateType, boolean isNewState) throws android.os.RemoteException;

    void toShowTransferDialog() throws android.os.RemoteException;

    void toshowNoticeView() throws android.os.RemoteException;

    void toshowGestureGuideView() throws android.os.RemoteException;

    void registerSystemuiHandler(ISystemUiHandler handler) throws android.os.RemoteException;

    void toShowSideBar(Bundle data) throws android.os.RemoteException;

    abstract class Stub extends android.os.Binder implements ISideBarUiServiceHandler {
        /**
         * These codes are the wire protocol. Both processes must agree on every number, or a call
         * runs the wrong method with a misread Parcel.
         */
        static final int TRANSACTION_toShowUserPanel = 1;
        static final int TRANSACTION_toUpdateSingleState = 2;
        static final int TRANSACTION_toShowTransferDialog = 3;
        static final int TRANSACTION_toshowNoticeView = 4;
        static final int TRANSACTION_toshowGestureGuideView = 5;
        static final int TRANSACTION_registerSystemuiHandler = 6;
        static final int TRANSACTION_toShowSideBar = 7;

        public Stub() {
            // Registers this object under DESCRIPTOR, so asInterface called with it in the same
            // process returns it directly and skips parceling.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder that is a local Stub in this process gives that
         * object, so calls run directly on the caller's thread. Any other binder is wrapped in a
         * Proxy that marshals every call.
         */
        public static ISideBarUiServiceHandler asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof ISideBarUiServiceHandler)) {
                return (ISideBarUiServiceHandler) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // 1 to 16777215 is Binder's range for user call codes, and only those must carry the
            // token. enforceInterface throws SecurityException on a mismatch. System codes such as
            // INTERFACE_TRANSACTION fall outside this range and skip the check.
            if ((code >= 1) && (code <= 16777215)) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_toShowUserPanel: {
                    // Booleans travel as ints. Any nonzero value reads as true, matching the 1 or
                    // 0 that the Proxy writes.
                    boolean isShowScale = 0 != data.readInt();
                    this.toShowUserPanel(isShowScale);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_toUpdateSingleState: {
                    // The read order must mirror Proxy.toUpdateSingleState: the parcelable first,
                    // then the int. Swapping either side shifts every following value.
                    SingleStateType singleStateType = (SingleStateType) IUiProcessHandler.ParcelHelper.readParcelable(data, SingleStateType.CREATOR);
                    boolean isNewState = 0 != data.readInt();
                    this.toUpdateSingleState(singleStateType, isNewState);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_toShowTransferDialog: {
                    this.toShowTransferDialog();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_toshowNoticeView: {
                    this.toshowNoticeView();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_toshowGestureGuideView: {
                    this.toshowGestureGuideView();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerSystemuiHandler: {
                    // A null binder in the Parcel becomes a null handler here, because asInterface
                    // returns null for null, and that null is passed on to the implementation.
                    ISystemUiHandler handler = ISystemUiHandler.Stub.asInterface(data.readStrongBinder());
                    this.registerSystemuiHandler(handler);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_toShowSideBar: {
                    Bundle extras = (Bundle) IUiProcessHandler.ParcelHelper.readParcelable(data, Bundle.CREATOR);
                    this.toShowSideBar(extras);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Unknown codes go to Binder's default handling instead of failing here.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Runs on the calling side. Every method obtains two pooled Parcels, writes the token and
         * its arguments, transacts, rethrows any remote exception and recycles both Parcels.
         */
        public static class Proxy implements ISideBarUiServiceHandler {
            public android.os.IBinder binder;

            public Proxy(android.os.IBinder iBinder) {
                this.binder = iBinder;
            }

            @Override
            public android.os.IBinder asBinder() {
                return binder;
            }

            @Override
            public void toShowUserPanel(boolean isShowScale) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(isShowScale ? 1 : 0);
                    // Flags 0 makes this a two-way call: the calling thread blocks until the
                    // remote method has returned.
                    binder.transact(TRANSACTION_toShowUserPanel, _data, _reply, 0);
                    // Rethrows on this side an exception that the remote side wrote into the
                    // reply. After writeNoException it returns quietly.
                    _reply.readException();
                } finally {
                    // Recycling sits in finally, so the Parcels go back to the pool even when
                    // transact throws RemoteException.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void toUpdateSingleState(SingleStateType singleStateType, boolean isNewState) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written before the int, in the order onTransact reads them.
                    IUiProcessHandler.ParcelHelper.writeParcelable(_data, singleStateType, 0);
                    _data.writeInt(isNewState ? 1 : 0);
                    binder.transact(TRANSACTION_toUpdateSingleState, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void toShowTransferDialog() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    binder.transact(TRANSACTION_toShowTransferDialog, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void toshowNoticeView() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    binder.transact(TRANSACTION_toshowNoticeView, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void toshowGestureGuideView() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    binder.transact(TRANSACTION_toshowGestureGuideView, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerSystemuiHandler(ISystemUiHandler handler) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends the handler's binder; null sends a null binder. The receiver gets a
                    // Proxy back, or the same object when both sides share a process.
                    _data.writeStrongInterface(handler);
                    binder.transact(TRANSACTION_registerSystemuiHandler, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void toShowSideBar(Bundle data) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Goes through the same helper that onTransact reads with, so the two formats
                    // stay matched.
                    IUiProcessHandler.ParcelHelper.writeParcelable(_data, data, 0);
                    binder.transact(TRANSACTION_toShowSideBar, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }
    }
}
