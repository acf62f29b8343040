package ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.RuntimeEnvironment;

import app.ocr.OcrIntentHelper;

import com.coloros.ocrservice.OcrService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The OCR client binds the OCR service (the stand-in service here), keeps the connection once the
 * service answers, and does not bind twice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OcrClientTest {

    @Test
    public void bindsTheOcrServiceOnce() {
        Application app = RuntimeEnvironment.getApplication();
        OcrClient client = new OcrClient();
        OcrClient.mContext = app;
        assertEquals(-1, client.connectToEngine());

        ComponentName service = new ComponentName(app, OcrService.class);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service,
                new IntentFilter(OcrIntentHelper.ACTION_OCR_SERVICE));
        Intent intent = OcrIntentHelper.createOcrIntent(app);
        OcrService ocrService = Robolectric.setupService(OcrService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, service, ocrService.onBind(intent));

        assertEquals(0, client.connectToEngine());
        assertNull(client.connection);
        ShadowLooper.idleMainLooper();
        assertNotNull(client.connection);
        assertNotNull(client.connection.ocrService);
        assertEquals(1, client.connectToEngine());
    }
}
