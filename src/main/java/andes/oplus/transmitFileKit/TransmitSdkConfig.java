/*
 * Holds process-wide static settings that initSdk and loginAndInit write and HTTPManager reads
 * when it builds requests; until then they are null, 0 or false.
 */
package andes.oplus.transmitFileKit;

import android.annotation.SuppressLint;
import android.content.Context;

public class TransmitSdkConfig {
    public static String appId;
    public static String packageName;
    public static String ssoId;
    public static int deviceType;
    public static Environment environment;

    @SuppressLint("StaticFieldLeak")
    public static Context appContext;
    public static boolean isOnePlus = false;

    public enum Environment {
        DEVELOPMENT,
        TEST,
        PRE_RELEASE,
        RELEASE
    }
}
