package ocr;

import ocrmodel.OcrResult;

/**
 * OCR Result
 */
public class ResultDispatch implements Runnable {

    public final OcrClient client;
    public final OcrResult result;

    public ResultDispatch(OcrClient client, OcrResult result) {
        this.client = client;
        this.result = result;
    }

    /**
     * Running this does nothing; the result is stored but passed nowhere.
     */
    @Override
    public void run() {
        // Nothing is dispatched for this event.
    }
}
