// Stand-in for the vendor framework's AIDL callback com.oplus.app.IOplusAccessControlObserver.
package com.oplus.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IOplusAccessControlObserver extends IInterface {
    void onEncryptEnableChange(boolean enable);

    void onEncryptStateChange(OplusAccessControlInfo info);

    void onHideEnableChange(boolean enable);

    void onHideStateChange(OplusAccessControlInfo info);

    /**
     * Unlike a generated AIDL Stub, this one attaches no descriptor, handles no transactions, and
     * gives onHideEnableChange an empty body.
     */
    abstract class Stub extends Binder implements IOplusAccessControlObserver {
        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public void onHideEnableChange(boolean enable) {
        }
    }
}
