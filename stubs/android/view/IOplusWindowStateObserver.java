// Stand-in for the vendor framework's AIDL callback android.view.IOplusWindowStateObserver.
package android.view;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

public interface IOplusWindowStateObserver extends IInterface {
    void onWindowStateChange(Bundle bundle);

    /**
     * Lacks the onTransact dispatch AIDL-generated stubs have.
     */
    abstract class Stub extends Binder implements IOplusWindowStateObserver {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
