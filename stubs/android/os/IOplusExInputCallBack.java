// Stand-in for the vendor framework's AIDL input callback android.os.IOplusExInputCallBack.
package android.os;

import android.view.InputEvent;

public interface IOplusExInputCallBack extends IInterface {
    void onInputEvent(InputEvent event);

    abstract class Stub extends Binder implements IOplusExInputCallBack {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
