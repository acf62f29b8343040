/*
 * Shared string and number constants for the app entry models: package names, activity class
 * names, preference keys and a few thresholds. Most are compile-time literals. The ones built with
 * RomHelper.isOplusRom() are worked out once, when the class is first loaded, and then stay fixed
 * for the whole process. Several names share a value, so callers comparing packages can match more
 * than one entry.
 */
package com.oplus.view.data.entrybeans.models.apps;

import n6.RomHelper;

public final class Consts {

    public static final String PKG_LAUNCHER_CLASS = "com.android.launcher.Launcher";

    /**
     * PKG_BACKGROUND_RUN and PKG_POCKET_MODE hold the same package, so a match on one also matches
     * the other.
     */
    public static final String PKG_BACKGROUND_RUN = "com.android.systemui";

    public static final String PKG_POCKET_MODE = "com.android.systemui";

    public static final String PKG_STK = "com.android.stk";

    public static final String PKG_CONTACTS = "com.android.contacts";

    /**
     * The two literals join at compile time into one fully qualified activity name inside the
     * contacts package.
     */
    public static final String ACTIVITY_CONTACTS_DIALTACTS = "com.android.contacts"
            + ".DialtactsActivityAlias";

    public static final String PKG_WECHAT = "com.tencent.mm";

    public static final String PKG_ALIPAY = "com.eg.android.AlipayGphone";

    public static final String PKG_CHILD_MODE = "com.coloros.childrenspace";

    public static final String PKG_CALCULATOR = "com.coloros.calculator";

    /**
     * CalculatorApp.init switches to this package when it is installed, in place of
     * PKG_CALCULATOR.
     */
    public static final String PKG_CALCULATOR_BEFORE_Q = "com.android.calculator2";

    /**
     * Picked by RomHelper.isOplusRom() only once, at class initialisation, so it is not a
     * compile-time constant and is not inlined into callers.
     */
    public static final String PKG_SCREEN_SHOT = RomHelper.isOplusRom() ? "com.oplus.screenshot"
            : "com.coloros.screenshot";

    public static final String PKG_LAUNCHER =
            RomHelper.isOplusRom() ? "com.android.launcher" : "com.oppo.launcher";

    public static final String PKG_LITE_GAME1 = "com.nearme.instant.platform";

    public static final String PKG_LITE_GAME2 = "com.heytap.xgame";

    /**
     * Resolves to the same package as PKG_SCREEN_SHOT under either ROM branch.
     */
    public static final String PKG_GOOGLE_LENS =
            RomHelper.isOplusRom() ? "com.oplus.screenshot" : "com.coloros.screenshot";

    public static final String PKG_SCREEN_TRANSLATION = "com.coloros.ocrscanner";

    public static final String PKG_DOCUMENTSUI = "com.android.documentsui";

    public static final String PKG_TRANSLATION = "com.coloros.translate";

    public static final String PKG_QUICK_NOTE = "com.coloros.note";

    /**
     * Three note packages exist here: PKG_QUICK_NOTE, this older one, and PKG_QUICK_NOTE_ONEPLUS,
     * so code looking for the note app may need to check each.
     */
    public static final String PKG_QUICK_NOTE_BEFORE_Q = "com.nearme.note";

    public static final String PKG_QUICK_NOTE_ONEPLUS = "com.oneplus.note";

    public static final String PKG_SOUND_RECORD = "com.coloros.soundrecorder";

    /**
     * Second sound recorder package beside PKG_SOUND_RECORD; the same holds for the screen
     * recorder pair below.
     */
    public static final String PKG_SOUND_RECORD_OPLUS = "com.oneplus.soundrecorder";

    public static final String PKG_FLOAT_ASSISTANT = "com.coloros.floatassistant";

    public static final String PKG_SMART_SIDEBAR = "com.coloros.smartsidebar";

    public static final String PKG_SCREEN_RECORD = "com.coloros.screenrecorder";

    public static final String PKG_SCREEN_RECORD_S = "com.oplus.screenrecorder";

    public static final String PKG_LEHUA_LOCK = "com.heytap.pictorial";

    public static final String PKG_SYSTEM_CLONE = "com.coloros.systemclone";

    public static final String PKG_MMS = "com.android.mms";

    public static final String ACTIVITY_BRACKET_SPACE = "com.oplus.bracketspace.BracketSpaceActivity";

    public static final String PKG_MOVIE_SHOT = "com.realme.movieshot";

    public static final String PKG_DIRECT_SERVICE = "com.coloros.colordirectservice";

    public static final String ACTIVITY_FINGER_ENROLL =
            "com.oplus.settings.feature.fingerprint.NewFingerEnrollActivity";

    public static final String ACTIVITY_GOOGLE_KIDS_LOCKSCREEN =
            "com.google.android.gms.kids.LockscreenActivity";

    /**
     * Placeholder literal that callers replace; it is kept as a constant so every caller uses the
     * same text.
     */
    public static final String REPLACE_TARGET_STRING = "*****";

    public static final int LITE_GAME1_BAR_SUPPORT_VERSION = 50100;

    public static final int LITE_GAME2_BAR_SUPPORT_VERSION = 10701;

    public static final String WINDOW_SERVICE_INNER = "windowInner";

    public static final String EDGE_PANEL_SP = "edge_panel_prefs";

    public static final String LAST_PROMP_PLATFORM_TIME = "last_time";

    public static final String APP_PLATFORM_PACKAGE_NAME = "com.heytap.appplatform";

    public static final String OPLUS_APP_PLATFORM_PACKAGE_NAME = "com.oplus.appplatform";

    /**
     * Built from three other constants in this class, so changing any of those packages also
     * changes this list.
     */
    public static final String[] LAUNCHER_DYNAMIC_ENTRANCE_LIST = {
            Consts.PKG_SYSTEM_CLONE,
            Consts.PKG_LEHUA_LOCK,
            Consts.PKG_CHILD_MODE
    };

    /**
     * One week in milliseconds: 1000*60*60*24*7 = 604,800,000. The long literal keeps the product
     * in long arithmetic.
     */
    public static final long TIME_START_APPPLATFORM_INTERVAL = 1000L * 60 * 60 * 24 * 7;
}
