/*
 * Carries the classify results array and its client as the Runnable the classify observer hands to
 * ThreadUtil.execute; run does nothing with them.
 */
package ocr;

import ocrmodel.ClassifyResult;

/**
 * Classify result
 */
public class ClassifyResultDispatch implements Runnable {

    public final OcrClient client;
    public final ClassifyResult[] results;

    public ClassifyResultDispatch(OcrClient client, ClassifyResult[] results) {
        this.client = client;
        this.results = results;
    }

    @Override
    public void run() {
        // Nothing is dispatched for this event.
    }
}
