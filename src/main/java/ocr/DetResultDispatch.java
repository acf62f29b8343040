/*
 * Carries a detection result and its client for the det observer's ThreadUtil.execute call; run
 * only logs a warning and delivers nothing.
 */
package ocr;

import app.ocr.OcrLogger;
import ocrmodel.DetResult;

/**
 * Det result
 */
public class DetResultDispatch implements Runnable {

    public final OcrClient client;
    public final DetResult result;

    public DetResultDispatch(OcrClient client, DetResult result) {
        this.client = client;
        this.result = result;
    }

    @Override
    public void run() {
        OcrLogger.warn("OcrClient", "dispatchDetResult listener is null");
    }
}
