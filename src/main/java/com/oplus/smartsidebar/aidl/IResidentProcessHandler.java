/*
 * A binder interface across processes. Proxy turns each method into a parcel carrying the
 * descriptor and the arguments, sends it with a transaction code, and reads back any exception and
 * result. On the receiving side, Stub checks the descriptor, decodes the arguments in the same
 * order and calls the real implementation. asInterface returns the local object when caller and
 * implementer share a process, so no parcels are used then. Both sides must agree on codes 1 to 4
 * and on argument order, so any change has to be made in Stub and Proxy together.
 */
package com.oplus.smartsidebar.aidl;

import java.util.Map;

/**
 * 常驻进程提供的回调方法（UI进程通过registerDataHandler拿到）
 */
public interface IResidentProcessHandler extends android.os.IInterface {
    String DESCRIPTOR = "com.oplus.smartsidebar.aidl.IResidentProcessHandler";

    void toUpdateSingleState(SingleStateType singleStateType, boolean state) throws android.os.RemoteException;

    void resolveNotiveViewCallBack(int dialogEventCallType) throws android.os.RemoteException;

    void resolveGestureGuideSettingJumpCallBack() throws android.os.RemoteException;

    /**
     * Current scene of the top page: "SceneName", "SceneComponent", "SceneFunctionList" ...
     */
    Map<Object, Object> getSceneEntriesMap(boolean resetRepeatCheck) throws android.os.RemoteException;

    abstract class Stub extends android.os.Binder implements IResidentProcessHandler {
        static final int TRANSACTION_toUpdateSingleState = 1;
        static final int TRANSACTION_resolveNotiveViewCallBack = 2;
        static final int TRANSACTION_resolveGestureGuideSettingJumpCallBack = 3;
        /**
         * These numbers are the wire contract; renumbering one breaks callers built against the
         * other numbering.
         */
        static final int TRANSACTION_getSceneEntriesMap = 4;

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface in the same process
            // returns it.
            attachInterface(this, DESCRIPTOR);
        }

        public static IResidentProcessHandler asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local implementation is returned as is; any other binder, including one from
            // another process, is wrapped in a Proxy.
            if ((iin != null) && (iin instanceof IResidentProcessHandler)) {
                return (IResidentProcessHandler) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // Codes 1 to 0xFFFFFF are the application call range, so only real calls must carry a
            // matching interface token; system codes such as INTERFACE_TRANSACTION skip the check.
            if ((code >= 1) && (code <= 16777215)) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_toUpdateSingleState: {
                    // SingleStateType is read and written through IUiProcessHandler.ParcelHelper
                    // on both sides, so its format is shared with that interface.
                    SingleStateType type = (SingleStateType) IUiProcessHandler.ParcelHelper.readParcelable(data, SingleStateType.CREATOR);
                    // Booleans travel as ints: any non-zero value reads as true, matching the 1 or
                    // 0 that Proxy writes.
                    boolean state = 0 != data.readInt();
                    this.toUpdateSingleState(type, state);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_resolveNotiveViewCallBack: {
                    this.resolveNotiveViewCallBack(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_resolveGestureGuideSettingJumpCallBack: {
                    this.resolveGestureGuideSettingJumpCallBack();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getSceneEntriesMap: {
                    Map<Object, Object> result = this.getSceneEntriesMap(0 != data.readInt());
                    // The no-exception marker is written before the map because Proxy reads them
                    // in that order.
                    reply.writeNoException();
                    reply.writeMap(result);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static class Proxy implements IResidentProcessHandler {
            public android.os.IBinder binder;

            public Proxy(android.os.IBinder iBinder) {
                this.binder = iBinder;
            }

            @Override
            public android.os.IBinder asBinder() {
                return binder;
            }

            @Override
            public void toUpdateSingleState(SingleStateType singleStateType, boolean state) throws android.os.RemoteException {
                // Parcels come from the platform pool and are recycled in finally, even when
                // transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    IUiProcessHandler.ParcelHelper.writeParcelable(_data, singleStateType, 0);
                    _data.writeInt(state ? 1 : 0);
                    // Flags 0 makes this a two-way call: the caller blocks until the other process
                    // has run the method.
                    binder.transact(TRANSACTION_toUpdateSingleState, _data, _reply, 0);
                    // Rethrows on this side an exception that the other side wrote into the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void resolveNotiveViewCallBack(int dialogEventCallType) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(dialogEventCallType);
                    binder.transact(TRANSACTION_resolveNotiveViewCallBack, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void resolveGestureGuideSettingJumpCallBack() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    binder.transact(TRANSACTION_resolveGestureGuideSettingJumpCallBack, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            @SuppressWarnings("unchecked")
            public Map<Object, Object> getSceneEntriesMap(boolean resetRepeatCheck) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(resetRepeatCheck ? 1 : 0);
                    binder.transact(TRANSACTION_getSceneEntriesMap, _data, _reply, 0);
                    _reply.readException();
                    // The map's values are rebuilt with this class's class loader, so every value
                    // type must be loadable here; the result is an unchecked cast to Map<Object,
                    // Object>.
                    return _reply.readHashMap(getClass().getClassLoader());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
