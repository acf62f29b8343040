/*
 * Shared constants for the sidebar: preference keys, a prompt interval, package and activity
 * names, and two version thresholds. A few package names are fixed at class load, when b_2.b()
 * picks between two strings once for the whole process. Every other field is a literal or is built
 * from fields in this class.
 */
package com.coloros.calvovo.models.apps;

import com.oplus.compat.h.a.b_2;

public final class Consts {
    /**
     * Sharedpreferences file name.
     */
    public static final String EDGE_PANEL_SP = "edge_panel_prefs";

    /**
     * Last time prompt app platform.
     */
    public static final String LAST_PROMP_PLATFORM_TIME = "last_time";

    /**
     * Interval time(7days) prompt app platform.
     */
    public static final long TIME_START_APPPLATFORM_INTERVAL = 7 * 24 * 3600 * 1000L;

    /**
     * Package given to the ContactsApp constructor.
     */
    public static final String PKG_CONTACTS = "com.android.contacts";

    public static final String PKG_MMS = "com.android.mms";

    public static final String PKG_DOCUMENTSUI = "com.android.documentsui";

    public static final String PKG_STK = "com.android.stk";

    public static final String WINDOW_SERVICE_INNER = "windowInner";

    public static final String PKG_LEHUA_LOCK = "com.heytap.pictorial";

    public static final String PKG_SCREEN_RECORD_S = "com.oplus.screenrecorder";

    public static final String PKG_SCREEN_RECORD = "com.coloros.screenrecorder";

    public static final String PKG_SYSTEM_CLONE = "com.coloros.systemclone";

    public static final String PKG_SCREEN_TRANSLATION = "com.coloros.ocrscanner";

    public static final String ACTIVITY_FINGER_ENROLL =
            "com.oplus.settings.feature.fingerprint.NewFingerEnrollActivity";

    /**
     * Evaluated once at class load: b_2.b() true selects the oplus package and false the coloros
     * one. PKG_GOOGLE_LENS below uses the same expression, so the two values are always equal.
     */
    public static final String PKG_SCREEN_SHOT =
            b_2.b() ? "com.oplus.screenshot" : "com.coloros.screenshot";

    /**
     * Same one-time b_2.b() choice, here between the two launcher package names.
     */
    public static final String PKG_LAUNCHER =
            b_2.b() ? "com.android.launcher" : "com.oppo.launcher";

    public static final String PKG_SOUND_RECORD = "com.coloros.soundrecorder";

    public static final String PKG_DIRECT_SERVICE = "com.coloros.colordirectservice";

    public static final String PKG_FLOAT_ASSISTANT = "com.coloros.floatassistant";

    public static final String PKG_ALIPAY = "com.eg.android.AlipayGphone";

    public static final String PKG_WECHAT = "com.tencent.mm";

    /**
     * Default package given to the CalculatorApp constructor.
     */
    public static final String PKG_CALCULATOR = "com.coloros.calculator";

    /**
     * CalculatorApp.init checks this package first, and when it is installed it takes over from
     * PKG_CALCULATOR.
     */
    public static final String PKG_CALCULATOR_BEFORE_Q = "com.android.calculator2";

    public static final String PKG_QUICK_NOTE = "com.coloros.note";

    public static final String PKG_QUICK_NOTE_BEFORE_Q = "com.nearme.note";

    /**
     * Holds the same string as PKG_POCKET_MODE, so a package comparison against either constant
     * matches the same app.
     */
    public static final String PKG_BACKGROUND_RUN = "com.android.systemui";

    public static final String PKG_MOVIE_SHOT = "com.realme.movieshot";

    public static final String PKG_SMART_SIDEBAR = "com.coloros.smartsidebar";

    public static final String PKG_LAUNCHER_CLASS = "com.android.launcher.Launcher";

    public static final String PKG_TRANSLATION = "com.coloros.translate";

    public static final String PKG_GOOGLE_LENS =
            b_2.b() ? "com.oplus.screenshot" : "com.coloros.screenshot";

    public static final String ACTIVITY_CONTACTS_DIALTACTS =
            "com.android.contacts.DialtactsActivityAlias";

    public static final String PKG_POCKET_MODE = "com.android.systemui";

    public static final String REPLACE_TARGET_STRING = "*****";

    public static final String ACTIVITY_GOOGLE_KIDS_LOCKSCREEN =
            "com.google.android.gms.kids.LockscreenActivity";

    public static final String PKG_LITE_GAME1 = "com.nearme.instant.platform";

    public static final String PKG_LITE_GAME2 = "com.heytap.xgame";

    public static final int LITE_GAME1_BAR_SUPPORT_VERSION = 50100;

    public static final int LITE_GAME2_BAR_SUPPORT_VERSION = 10701;

    public static final String APP_PLATFORM_PACKAGE_NAME = "com.heytap.appplatform";

    public static final String OPLUS_APP_PLATFORM_PACKAGE_NAME = "com.oplus.appplatform";

    /**
     * Launcher dynamic entrance list.
     */
    @SuppressWarnings("squid:S1192")
    public static final String[] LAUNCHER_DYNAMIC_ENTRANCE_LIST = {PKG_SYSTEM_CLONE,
            PKG_LEHUA_LOCK};

}
