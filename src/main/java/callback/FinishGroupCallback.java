/** Transfer kit (andes.oplus.transmitFileKit) callback: group finish result. */
package callback;

import base.ErrorCallback;

public interface FinishGroupCallback extends ErrorCallback {
    /**
     * Success passes only the deleteGroup flag; failures use the inherited onFailure.
     */
    void onSuccessful(boolean deleteGroup);
}
