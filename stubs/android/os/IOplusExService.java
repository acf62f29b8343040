// Stand-in for the vendor framework's extra input service (android.os.IOplusExService): input
// callbacks registered here receive the events that the host passes to Stub.dispatchInputEvent.
package android.os;

import android.view.InputEvent;

import java.util.ArrayList;
import java.util.List;

public interface IOplusExService extends IInterface {
    void registerInputEvent(IOplusExInputCallBack callBack);

    void unregisterInputEvent(IOplusExInputCallBack callBack);

    class Stub extends Binder implements IOplusExService {
        private final List<IOplusExInputCallBack> mCallBacks = new ArrayList<>();

        /**
         * Gives null for any binder not implementing the interface itself, whereas AIDL stubs wrap
         * a remote binder in a proxy.
         */
        public static IOplusExService asInterface(IBinder binder) {
            return binder instanceof IOplusExService ? (IOplusExService) binder : null;
        }

        @Override
        public synchronized void registerInputEvent(IOplusExInputCallBack callBack) {
            mCallBacks.add(callBack);
        }

        @Override
        public synchronized void unregisterInputEvent(IOplusExInputCallBack callBack) {
            mCallBacks.remove(callBack);
        }

        public void dispatchInputEvent(InputEvent event) {
            List<IOplusExInputCallBack> callBacks;
            synchronized (this) {
                callBacks = new ArrayList<>(mCallBacks);
            }
            for (IOplusExInputCallBack c : callBacks) {
                c.onInputEvent(event);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
