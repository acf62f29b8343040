/** Transfer kit (andes.oplus.transmitFileKit) callback: result of a text or link upload (the server's file id). */
package callback;

import base.ErrorCallback;

public interface UploadResultCallback extends ErrorCallback {
    /**
     * Unlike UploadCallback there is no progress: one call with the file id, or onFailure.
     */
    void onSuccessful(String fileId);
}
