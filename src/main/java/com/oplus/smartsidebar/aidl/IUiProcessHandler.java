/*
 * Defines a Binder contract through which another process drives the sidebar's UI process. The
 * caller holds a Proxy that writes the interface token and each argument into a Parcel, sends it
 * under a fixed transaction code and blocks until the reply arrives. In the UI process a Stub
 * subclass receives the same code in onTransact, checks the token, reads the arguments back in the
 * order the Proxy wrote them, calls the matching method and writes an exception header plus any
 * return value. ParcelHelper gives both sides one format for nullable parcelables, and asInterface
 * lets same-process callers skip parceling.
 */
package com.oplus.smartsidebar.aidl;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.oplus.smartsidebar.permanent.repository.database.OnlineEntryBean;

import java.util.List;

/**
 * UI进程提供的回调方法
 */
public interface IUiProcessHandler extends android.os.IInterface {
    /**
     * Written first into every request by the Proxy and checked by enforceInterface in onTransact;
     * both processes must carry the identical string or every numbered call fails with a
     * SecurityException.
     */
    String DESCRIPTOR = "com.oplus.smartsidebar.aidl.IUiProcessHandler";

    /**
     * The handler crosses as a strong binder; the receiver gets a proxy, or the caller's own
     * object when both ends share a process, and a null handler arrives as null.
     */
    void registerDataHandler(IResidentProcessHandler iResidentProcessHandler) throws android.os.RemoteException;

    void unRegisterDataHandler() throws android.os.RemoteException;

    /**
     * Declares no RemoteException, so the Proxy rethrows a transport failure unchecked;
     * singleStateType and rect may arrive null because each is sent behind a presence flag.
     */
    void showScalePanelFromRect(float velocityX, SingleStateType singleStateType, boolean toShow, Rect rect, int fromColor);

    void toUpdateBarPosChanged(boolean isLeft, float yPosition, boolean isHoverMode, int rotation, boolean needUpdateUserList, Configuration configuration) throws android.os.RemoteException;

    /**
     * With getUserDataSize, one of the two numbered calls that return data: the Stub writes this
     * boolean as 1 or 0 after the exception header.
     */
    boolean toUpdateSingleState(SingleStateType singleStateType, boolean state);

    void toChangeLanguage(Configuration configuration);

    void toRebuildView(Configuration configuration);

    void toshowGestureGuideView();

    void toshowNoticeView();

    void toShowTransferDialog();

    void toShowSauView() throws android.os.RemoteException;

    void showBaseFunctionView();

    void showStillFunctionView();

    void toShowTransferReceptionView(boolean showOrClose, boolean isDragEvent, Bundle bundle);

    /**
     * The count comes back through the reply, and the Proxy reads it only after readException, so
     * a failure on the far side surfaces as an exception instead of a count.
     */
    int getUserDataSize() throws android.os.RemoteException;

    /**
     * The resident side's stable online tools changed; a null list makes the panel read them again.
     */
    void toUpdateStableOnLineTools(List<OnlineEntryBean> usefulList);

    // The panel's own calls: the panel's handler (ViewDataHandlerImpl) serves them, a handler
    // without a panel leaves them as these no-ops.
    default void updateThemeMode() {
    }

    default void onTransferDraggingStart(String funcId) {
    }

    default void increaseTransferItemCount() {
    }

    default void decreaseTransferItemCount() {
    }

    default void setCloudItemCount(int count) {
    }

    default void onTransferDraggingEnd() {
    }

    default void notifyMigrateDataComplete() {
    }

    default void onClosePanelForConfigurationChange() {
    }

    default void onShowPanelForConfigurationChange() {
    }

    /**
     * The two strings travel in the order id then label, and either may be null, since writeString
     * and readString both carry null.
     */
    default void onTransferDraggingStartWithEntryBean(String id, String label) {
    }

    /**
     * Reads and writes nullable parcelables, prefixed by a 0/1 presence flag
     */
    class ParcelHelper {
        /**
         * Raw-typed form of readNullableParcelable; the cases in onTransact cast its result to the
         * type the given creator builds.
         */
        public static Object readParcelable(Parcel parcel, Parcelable.Creator creator) {
            return readNullableParcelable(parcel, creator);
        }

        /**
         * Raw-typed form of writeNullableParcelable, used by the Proxy for every nullable
         * argument.
         */
        public static void writeParcelable(Parcel parcel, Parcelable parcelable, int flags) {
            writeNullableParcelable(parcel, parcelable, flags);
        }

        /**
         * Only a non-zero flag lets the creator consume the object. For example, a Proxy call with
         * a null Rect writes 0, so the Stub gets null and Rect.CREATOR is never called.
         */
        public static <T> T readNullableParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
            return parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null;
        }

        /**
         * The object's fields follow directly after the 1, so the reader must call the creator
         * right after the flag; flags pass through to writeToParcel unchanged.
         */
        public static <T extends Parcelable> void writeNullableParcelable(Parcel parcel, T value, int flags) {
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, flags);
                return;
            }
            parcel.writeInt(0);
        }
    }

    /**
     * Base for the UI-process side: a subclass supplies the abstract methods, and onTransact
     * unpacks each incoming call and invokes them. Codes 17 to 26 reach the interface's default
     * no-ops unless the subclass overrides them.
     */
    abstract class Stub extends android.os.Binder implements IUiProcessHandler {
        /**
         * Each code must be unique and equal on both sides, since the Proxy sends the constant and
         * onTransact switches on it; new codes must stay within 1 to 16777215 so the token check
         * still covers them.
         */
        static final int TRANSACTION_getUserDataSize = 15;
        static final int TRANSACTION_registerDataHandler = 1;
        static final int TRANSACTION_showBaseFunctionView = 12;
        static final int TRANSACTION_showScalePanelFromRect = 3;
        static final int TRANSACTION_showStillFunctionView = 13;
        static final int TRANSACTION_toChangeLanguage = 6;
        static final int TRANSACTION_toRebuildView = 7;
        static final int TRANSACTION_toShowSauView = 11;
        static final int TRANSACTION_toShowTransferDialog = 10;
        static final int TRANSACTION_toShowTransferReceptionView = 14;
        static final int TRANSACTION_toUpdateBarPosChanged = 4;
        static final int TRANSACTION_toUpdateSingleState = 5;
        static final int TRANSACTION_toshowGestureGuideView = 8;
        static final int TRANSACTION_toshowNoticeView = 9;
        static final int TRANSACTION_unRegisterDataHandler = 2;
        /**
         * Codes 16 to 26 are sent through the Proxy's obtainData and transact helpers, but the
         * wire layout is the same: the token, then the arguments in order.
         */
        static final int TRANSACTION_toUpdateStableOnLineTools = 16;
        static final int TRANSACTION_updateThemeMode = 17;
        static final int TRANSACTION_onTransferDraggingStart = 18;
        static final int TRANSACTION_increaseTransferItemCount = 19;
        static final int TRANSACTION_decreaseTransferItemCount = 20;
        static final int TRANSACTION_setCloudItemCount = 21;
        static final int TRANSACTION_onTransferDraggingEnd = 22;
        static final int TRANSACTION_notifyMigrateDataComplete = 23;
        static final int TRANSACTION_onClosePanelForConfigurationChange = 24;
        static final int TRANSACTION_onShowPanelForConfigurationChange = 25;
        static final int TRANSACTION_onTransferDraggingStartWithEntryBean = 26;

        public Stub() {
            // Registers this object under DESCRIPTOR, which is what lets queryLocalInterface in
            // asInterface find it when caller and callee share a process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * 将服务端的Binder对象转换成客户端所需要的AIDL接口类型的对象
         * 若当前进程和服务端在同一进程，返回的就是服务端的Stub对象本身
         * 若不在同一进程，此方法将会返回Stub的内部代理类Proxy对象
         */
        public static IUiProcessHandler asInterface(android.os.IBinder obj) {
            // A null binder yields null rather than a Proxy, so callers must check the result
            // before use.
            if (obj == null) {
                return null;
            }
            // Non-null only when the binder is a local object registered under DESCRIPTOR; the
            // instanceof check makes sure it really implements this interface before the cast.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof IUiProcessHandler)) {
                return (IUiProcessHandler) iin;
            }
            // Remote binder: from here every call goes through parceling and a blocking transact.
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            // The Stub is its own binder, so handing it to another process hands over this object.
            return this;
        }

        /**
         * 响应客户端的请求，通过code指定具体请求方法，运行在服务端的Binder线程池中
         */
        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // This is Binder's range for user-defined call codes (FIRST_CALL_TRANSACTION to
            // LAST_CALL_TRANSACTION), so every code of this interface has its token checked, and
            // skipped over, before any argument is read; system codes such as
            // INTERFACE_TRANSACTION fall outside it and skip the check.
            if ((code >= 1) && (code <= 16777215)) {
                data.enforceInterface(DESCRIPTOR);
            }
            // Shared scratch flag: several cases reuse it for a decoded boolean argument or a
            // return value.
            boolean result = false;
            switch (code) {
                // Answers the framework's descriptor query with the token string.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_registerDataHandler: {
                    // Turns the raw binder back into an IResidentProcessHandler, either a proxy or
                    // a local object; a null binder gives a null handler.
                    IResidentProcessHandler iResidentProcessHandler = IResidentProcessHandler.Stub.asInterface(data.readStrongBinder());
                    this.registerDataHandler(iResidentProcessHandler);
                    // Every case writes the exception header before any return value, because the
                    // Proxy calls readException before reading anything else; exceptions thrown by
                    // the implementation are left to the Binder framework.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unRegisterDataHandler: {
                    unRegisterDataHandler();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_showScalePanelFromRect: {
                    // Reads in exactly the Proxy's write order: float velocity, flagged
                    // SingleStateType, toShow as an int, flagged Rect, int color. Swapping any two
                    // reads would misalign everything after them.
                    float velocityX = data.readFloat();
                    SingleStateType singleStateType = (SingleStateType) ParcelHelper.readParcelable(data, SingleStateType.CREATOR);
                    // Here result carries the toShow argument, with any non-zero int meaning true.
                    result = (0 != data.readInt()) ? true : false;
                    Rect rect = (Rect) ParcelHelper.readParcelable(data, Rect.CREATOR);
                    int fromColor = data.readInt();
                    this.showScalePanelFromRect(velocityX, singleStateType, result, rect, fromColor);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_toUpdateBarPosChanged: {
                    // Booleans travel as ints, with non-zero meaning true; the Configuration comes
                    // last, behind its presence flag.
                    boolean isLeft = 0 != data.readInt();
                    float yPosition = data.readFloat();
                    boolean isHoverMode = 0 != data.readInt();
                    int rotation = data.readInt();
                    boolean needUpdateUserList = 0 != data.readInt();
                    Configuration configuration = (Configuration) ParcelHelper.readParcelable(data, Configuration.CREATOR);
                    this.toUpdateBarPosChanged(isLeft, yPosition, isHoverMode, rotation, needUpdateUserList, configuration);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_toUpdateSingleState: {
                    SingleStateType singleStateType = (SingleStateType) ParcelHelper.readParcelable(data, SingleStateType.CREATOR);
                    // result first holds the requested state and is then overwritten by the
                    // implementation's answer. For example, a returned true is written as int 1,
                    // and the Proxy's _result becomes true.
                    result = (0 != data.readInt()) ? true : false;
                    result = this.toUpdateSingleState(singleStateType, result);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_toChangeLanguage: {
                    Configuration configuration = (Configuration) ParcelHelper.readParcelable(data, Configuration.CREATOR);
                    this.toChangeLanguage(configuration);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_toRebuildView: {
                    Configuration configuration = (Configuration) ParcelHelper.readParcelable(data, Configuration.CREATOR);
                    this.toRebuildView(configuration);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_toshowGestureGuideView: {
                    this.toshowGestureGuideView();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_toshowNoticeView: {
                    this.toshowNoticeView();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_toShowTransferDialog: {
                    this.toShowTransferDialog();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_toShowSauView: {
                    this.toShowSauView();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_showBaseFunctionView: {
                    this.showBaseFunctionView();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_showStillFunctionView: {
                    this.showStillFunctionView();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_toShowTransferReceptionView: {
                    // Here result carries showOrClose; isDragEvent follows, then the optional
                    // Bundle.
                    result = (0 != data.readInt()) ? true : false;
                    boolean isDragEvent = 0 != data.readInt();
                    Bundle extras = (Bundle) ParcelHelper.readParcelable(data, Bundle.CREATOR);
                    this.toShowTransferReceptionView(result, isDragEvent, extras);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getUserDataSize: {
                    int userDataSize = this.getUserDataSize();
                    reply.writeNoException();
                    reply.writeInt(userDataSize);
                    return true;
                }
                case TRANSACTION_toUpdateStableOnLineTools: {
                    // The Proxy's writeTypedList sends -1 for a null list, which
                    // createTypedArrayList turns back into null; an empty list arrives as an empty
                    // ArrayList.
                    this.toUpdateStableOnLineTools(data.createTypedArrayList(OnlineEntryBean.CREATOR));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateThemeMode: {
                    // These later cases call the interface's default methods unless the Stub
                    // subclass overrides them, so an implementation without a panel still replies
                    // without error.
                    this.updateThemeMode();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onTransferDraggingStart: {
                    this.onTransferDraggingStart(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_increaseTransferItemCount: {
                    this.increaseTransferItemCount();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_decreaseTransferItemCount: {
                    this.decreaseTransferItemCount();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setCloudItemCount: {
                    this.setCloudItemCount(data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onTransferDraggingEnd: {
                    this.onTransferDraggingEnd();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_notifyMigrateDataComplete: {
                    this.notifyMigrateDataComplete();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onClosePanelForConfigurationChange: {
                    this.onClosePanelForConfigurationChange();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onShowPanelForConfigurationChange: {
                    this.onShowPanelForConfigurationChange();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onTransferDraggingStartWithEntryBean: {
                    // Java evaluates arguments left to right, so the first readString is the id
                    // and the second the label, matching the Proxy's write order.
                    this.onTransferDraggingStartWithEntryBean(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Any other code goes to Binder's own handling, which returns false for codes
                    // it does not know.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * 接口代理类，运行在客户端进程。代理类中的方法通过调用transact接口和服务端通信
         */
        public static class Proxy implements IUiProcessHandler {
            /**
             * The remote object every call is sent to; asBinder returns it so the proxy can be
             * passed on or compared.
             */
            public android.os.IBinder binder;

            public Proxy(android.os.IBinder iBinder) {
                this.binder = iBinder;
            }

            @Override
            public void registerDataHandler(IResidentProcessHandler iResidentProcessHandler) throws android.os.RemoteException {
                // Both parcels come from Android's pool and are recycled in finally even when
                // transact throws, so neither may be touched after the method ends.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    // The token must come first because onTransact's enforceInterface reads it
                    // before any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongInterface(iResidentProcessHandler);
                    binder.transact(TRANSACTION_registerDataHandler, _data, _reply, 0);
                    // Rethrows any exception the Stub side reported in the reply header; this
                    // method declares RemoteException, so transport failures reach the caller as a
                    // checked exception.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unRegisterDataHandler() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    binder.transact(TRANSACTION_unRegisterDataHandler, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public android.os.IBinder asBinder() {
                // Returns the remote binder, not this proxy object.
                return binder;
            }

            @Override
            public void showScalePanelFromRect(float velocityX, SingleStateType singleStateType, boolean toShow, Rect rect, int fromColor) {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeFloat(velocityX);
                    // Nullable arguments go through ParcelHelper, so a null becomes a single 0
                    // instead of a call on a null object.
                    ParcelHelper.writeParcelable(_data, singleStateType, 0);
                    _data.writeInt(toShow ? 1 : 0);
                    ParcelHelper.writeParcelable(_data, rect, 0);
                    _data.writeInt(fromColor);
                    binder.transact(TRANSACTION_showScalePanelFromRect, _data, _reply, 0);
                    _reply.readException();
                } catch (android.os.RemoteException e) {
                    // The method declares no RemoteException, so it is rethrown unchecked; because
                    // the compiler sees no RemoteException thrown here, callers can only catch it
                    // as Exception or Throwable.
                    throw sneakyThrow(e);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void toUpdateBarPosChanged(boolean isLeft, float yPosition, boolean isHoverMode, int rotation, boolean needUpdateUserList, Configuration config) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(isLeft ? 1 : 0);
                    _data.writeFloat(yPosition);
                    _data.writeInt(isHoverMode ? 1 : 0);
                    _data.writeInt(rotation);
                    _data.writeInt(needUpdateUserList ? 1 : 0);
                    // The Configuration goes last, behind its presence flag, matching the Stub's
                    // read order.
                    ParcelHelper.writeParcelable(_data, config, 0);
                    binder.transact(TRANSACTION_toUpdateBarPosChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean toUpdateSingleState(SingleStateType singleStateType, boolean isUpdate) {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    ParcelHelper.writeParcelable(_data, singleStateType, 0);
                    _data.writeInt(isUpdate ? 1 : 0);
                    binder.transact(TRANSACTION_toUpdateSingleState, _data, _reply, 0);
                    _reply.readException();
                    // Read only after readException has returned normally; any non-zero int counts
                    // as true.
                    _result = 0 != _reply.readInt();
                } catch (android.os.RemoteException e) {
                    throw sneakyThrow(e);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void toChangeLanguage(Configuration config) {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    ParcelHelper.writeParcelable(_data, config, 0);
                    binder.transact(TRANSACTION_toChangeLanguage, _data, _reply, 0);
                    _reply.readException();
                } catch (android.os.RemoteException e) {
                    throw sneakyThrow(e);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void toRebuildView(Configuration config) {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    ParcelHelper.writeParcelable(_data, config, 0);
                    binder.transact(TRANSACTION_toRebuildView, _data, _reply, 0);
                    _reply.readException();
                } catch (android.os.RemoteException e) {
                    throw sneakyThrow(e);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void toshowGestureGuideView() {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    binder.transact(TRANSACTION_toshowGestureGuideView, _data, _reply, 0);
                    _reply.readException();
                } catch (android.os.RemoteException e) {
                    throw sneakyThrow(e);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void toshowNoticeView() {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    binder.transact(TRANSACTION_toshowNoticeView, _data, _reply, 0);
                    _reply.readException();
                } catch (android.os.RemoteException e) {
                    throw sneakyThrow(e);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void toShowTransferDialog() {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    binder.transact(TRANSACTION_toShowTransferDialog, _data, _reply, 0);
                    _reply.readException();
                } catch (android.os.RemoteException e) {
                    throw sneakyThrow(e);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void toShowSauView() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    binder.transact(TRANSACTION_toShowSauView, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void showBaseFunctionView() {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    binder.transact(TRANSACTION_showBaseFunctionView, _data, _reply, 0);
                    _reply.readException();
                } catch (android.os.RemoteException e) {
                    throw sneakyThrow(e);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void showStillFunctionView() {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    binder.transact(TRANSACTION_showStillFunctionView, _data, _reply, 0);
                    _reply.readException();
                } catch (android.os.RemoteException e) {
                    throw sneakyThrow(e);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void toShowTransferReceptionView(boolean showOrClose, boolean isDragEvent, Bundle extras) {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(showOrClose ? 1 : 0);
                    _data.writeInt(isDragEvent ? 1 : 0);
                    ParcelHelper.writeParcelable(_data, extras, 0);
                    binder.transact(TRANSACTION_toShowTransferReceptionView, _data, _reply, 0);
                    _reply.readException();
                } catch (android.os.RemoteException e) {
                    throw sneakyThrow(e);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getUserDataSize() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    binder.transact(TRANSACTION_getUserDataSize, _data, _reply, 0);
                    _reply.readException();
                    // The count follows the exception header written by the Stub.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void toUpdateStableOnLineTools(List<OnlineEntryBean> usefulList) {
                // obtainData has already written the token, so only the list follows; transact
                // recycles this parcel.
                android.os.Parcel _data = obtainData();
                _data.writeTypedList(usefulList);
                transact(TRANSACTION_toUpdateStableOnLineTools, _data);
            }

            @Override
            public void updateThemeMode() {
                // No arguments, so the parcel carries only the token.
                transact(TRANSACTION_updateThemeMode, obtainData());
            }

            @Override
            public void onTransferDraggingStart(String funcId) {
                android.os.Parcel _data = obtainData();
                // writeString accepts null, which the Stub's readString returns as null.
                _data.writeString(funcId);
                transact(TRANSACTION_onTransferDraggingStart, _data);
            }

            @Override
            public void increaseTransferItemCount() {
                transact(TRANSACTION_increaseTransferItemCount, obtainData());
            }

            @Override
            public void decreaseTransferItemCount() {
                transact(TRANSACTION_decreaseTransferItemCount, obtainData());
            }

            @Override
            public void setCloudItemCount(int count) {
                android.os.Parcel _data = obtainData();
                _data.writeInt(count);
                transact(TRANSACTION_setCloudItemCount, _data);
            }

            @Override
            public void onTransferDraggingEnd() {
                transact(TRANSACTION_onTransferDraggingEnd, obtainData());
            }

            @Override
            public void notifyMigrateDataComplete() {
                transact(TRANSACTION_notifyMigrateDataComplete, obtainData());
            }

            @Override
            public void onClosePanelForConfigurationChange() {
                transact(TRANSACTION_onClosePanelForConfigurationChange, obtainData());
            }

            @Override
            public void onShowPanelForConfigurationChange() {
                transact(TRANSACTION_onShowPanelForConfigurationChange, obtainData());
            }

            @Override
            public void onTransferDraggingStartWithEntryBean(String id, String label) {
                android.os.Parcel _data = obtainData();
                _data.writeString(id);
                _data.writeString(label);
                transact(TRANSACTION_onTransferDraggingStartWithEntryBean, _data);
            }

            /**
             * A parcel that starts with the interface token, for the arguments to follow.
             */
            private static android.os.Parcel obtainData() {
                // The caller owns the returned parcel until it passes it to transact, which
                // recycles it.
                android.os.Parcel _data = android.os.Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                return _data;
            }

            /**
             * A blocking two-way call, as in the calls above; both parcels go back to the pool.
             */
            private void transact(int code, android.os.Parcel _data) {
                // Only the reply is obtained here; the request was built by obtainData, with the
                // caller's arguments appended after the token.
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    binder.transact(code, _data, _reply, 0);
                    _reply.readException();
                } catch (android.os.RemoteException e) {
                    // Same unchecked rethrow as in the longer methods above, so each helper-based
                    // call can pass on a RemoteException without declaring it.
                    throw sneakyThrow(e);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Rethrows a checked exception from a method that does not declare it
             */
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                // At the call sites T is inferred as RuntimeException, and the erased cast lets
                // the original RemoteException be thrown unchanged. The RuntimeException return
                // type only lets callers write throw sneakyThrow(e); no value is ever returned.
                throw (T) thrown;
            }
        }


    }
}
