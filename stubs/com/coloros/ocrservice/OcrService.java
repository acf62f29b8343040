package com.coloros.ocrservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// Stand-in for the system OCR service app: a plain service that answers a bind with an
// IOcrService binder, so the OCR client can connect and watch it.
public class OcrService extends Service {
    private final IOcrService.Stub binder = new IOcrService.Stub() {
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
