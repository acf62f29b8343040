/*
 * Carries an OCR error code and message with its client, queued through ThreadUtil.execute by the
 * OCR observer; run does nothing with them.
 */
package ocr;

/**
 * OCR Error
 */
public class ErrorDispatch implements Runnable {

    public final OcrClient client;
    public final int errorCode;
    public final String message;

    public ErrorDispatch(OcrClient client, int errorCode, String message) {
        this.client = client;
        this.errorCode = errorCode;
        this.message = message;
    }

    @Override
    public void run() {
        // Nothing is dispatched for this event.
    }
}
