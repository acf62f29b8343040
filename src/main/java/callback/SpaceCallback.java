/** Transfer kit (andes.oplus.transmitFileKit) callback: free cloud space. */
package callback;

import base.ErrorCallback;

public interface SpaceCallback extends ErrorCallback {
    /**
     * Success passes only the remaining space; failures use the inherited onFailure.
     */
    void onSuccessful(long remainSpace);
}
