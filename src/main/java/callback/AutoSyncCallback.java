/** Transfer kit (andes.oplus.transmitFileKit) callback: the auto-sync switch on the server. */
package callback;

import base.ErrorCallback;

public interface AutoSyncCallback extends ErrorCallback {
    /**
     * Success carries no data; failures arrive through the inherited onFailure.
     */
    void onSuccessful();
}
