/** Transfer kit (andes.oplus.transmitFileKit) callback: group creation result. */
package callback;

import base.ErrorCallback;

public interface CreateGroupCallback extends ErrorCallback {
    /**
     * Success carries no data; a failed creation reports its code instead.
     */
    void onSuccessful();
}
