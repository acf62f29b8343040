/** Transfer kit (andes.oplus.transmitFileKit) callback: SDK start-up (the host picked). */
package callback;

import base.ErrorCallback;

public interface InitCallback extends ErrorCallback {
    /**
     * Success passes one host string; failures go to the inherited onFailure.
     */
    void onSuccessful(String host);
}
