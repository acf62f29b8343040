/** Transfer kit (andes.oplus.transmitFileKit) callback: progress of one file download. */
package callback;

/**
 * Not an ErrorCallback: failures come through onDownloadException with the kit's error code.
 */
public interface DownloadCallback {
    void onDownloadBegin();

    void onDownloading(int progress);

    void onDownloadFinish();

    void onDownloadException(int errorCode);
}
