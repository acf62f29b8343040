/** Transfer kit (andes.oplus.transmitFileKit) callback: progress of one file upload. */
package callback;

/**
 * A standalone interface: errors arrive through onUploadException, and onUploadFinish carries the
 * id of the file that finished uploading.
 */
public interface UploadCallback {
    void onUploadBegin();

    void onUploading(int percent);

    void onUploadFinish(String fileId);

    void onUploadException(int errorCode);

    /** The id the server gave the file, before its bytes are sent. */
    void callbackId(String fileId);
}
