/*
 * Carries a classify-engine error code and message, with its client, as the Runnable that the
 * classify observer hands to ThreadUtil.execute; run ignores them.
 */
package ocr;

/**
 * Classify Error
 */
public class ClassifyErrorDispatch implements Runnable {

    public final OcrClient client;
    public final int errorCode;
    public final String message;

    public ClassifyErrorDispatch(OcrClient client, int errorCode, String message) {
        this.client = client;
        this.errorCode = errorCode;
        this.message = message;
    }

    @Override
    public void run() {
        // Nothing is dispatched for this event.
    }
}
