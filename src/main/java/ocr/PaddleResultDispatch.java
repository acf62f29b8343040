/*
 * Carries a paddle result and its client for the paddle observer's ThreadUtil.execute call; run
 * only logs a warning and delivers nothing.
 */
package ocr;

import app.ocr.OcrLogger;
import ocrmodel.PaddleResult;

/**
 * Paddle result
 */
public class PaddleResultDispatch implements Runnable {
    public final OcrClient client;
    public final PaddleResult result;

    public PaddleResultDispatch(OcrClient client, PaddleResult result) {
        this.client = client;
        this.result = result;
    }

    @Override
    public void run() {
        OcrLogger.warn("OcrClient", "dispatchPaddleResult listener is null");
    }
}
