/*
 * Produces an explicit service intent for binding, since the platform refuses to bind a service
 * from an implicit intent. The copy keeps the action and adds the single matching component.
 */
package app.ocr;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Builds the explicit intent that binds the OCR service: the service action is resolved, and only
 * a single match is turned into an explicit intent.
 */
public class OcrIntentHelper {
    public static final String ACTION_OCR_SERVICE = "com.coloros.ocrservice.OcrService";

    /**
     * Returns null when no service or more than one service answers the action.
     */
    public static Intent createOcrIntent(Context context) {
        Intent implicitIntent = new Intent(ACTION_OCR_SERVICE);
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(implicitIntent, 0);
        // Zero matches and several matches both give null, so the caller never binds to an
        // arbitrary one of several providers.
        if (services == null || services.size() != 1) {
            return null;
        }
        ResolveInfo info = services.get(0);
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));
        return explicitIntent;
    }
}
