// Stand-in for the vendor framework's AIDL callback com.oplus.zoomwindow.IOplusZoomWindowObserver.
package com.oplus.zoomwindow;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IOplusZoomWindowObserver extends IInterface {
    void onZoomWindowShow(OplusZoomWindowInfo info);

    void onZoomWindowHide(OplusZoomWindowInfo info);

    void onZoomWindowDied(String pkgName);

    void onInputMethodChanged(boolean shown);

    /**
     * Unlike an AIDL-generated Stub, this one has no onTransact, so binder calls reach no method.
     */
    abstract class Stub extends Binder implements IOplusZoomWindowObserver {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
