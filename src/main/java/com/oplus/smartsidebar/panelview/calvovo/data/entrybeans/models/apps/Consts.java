/*
 * Holds string and numeric constants used across the sidebar: package names, activity class names,
 * intent actions and preference keys. Most are fixed literals. PKG_GOOGLE_LENS, PKG_LAUNCHER and
 * PKG_SCREEN_SHOT are each chosen once, when the class initialises, from ApiLevel.isAtLeastR();
 * being static final, they keep that value for the life of the process.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.apps;

import v7.ApiLevel;

/**
 * Only static fields are declared, and the class is final, so it cannot be subclassed.
 */
public final class Consts {
    public static final String ACTION_ANDES_DOC_READER_PREVIEW = "oplus.intent.action.FILE_PREVIEW";
    public static final String ACTIVITY_BRACKET_SPACE = "com.oplus.bracketspace.BracketSpaceActivity";
    public static final String ACTIVITY_CONTACTS_DIALTACTS = "com.android.contacts.DialtactsActivityAlias";
    public static final String ACTIVITY_FINGER_ENROLL = "com.oplus.settings.feature.fingerprint.NewFingerEnrollActivity";
    public static final String ACTIVITY_GESTURE_GUIDE = "com.oplus.smartsidebar.settings.GestureGuideActivity";
    public static final String ACTIVITY_GESTURE_GUIDE_PHONE = "com.oplus.smartsidebar.settings.GestureGuidePhoneActivity";
    public static final String ACTIVITY_GOOGLE_KIDS_LOCKSCREEN = "com.google.android.gms.kids.LockscreenActivity";
    public static final String ACTIVITY_TRANSLATE_MEDIA_PERMISSION = "com.android.systemui.media.MediaProjectionPermissionActivity";
    public static final String ACTIVITY_TRANSLATE_SCREEN_RECORDER = "com.oplus.screenrecorder.MainActivity";
    public static final String ACTIVITY_TRANSLATE_TRANSLATE = "com.coloros.translate.engine.asr.SubtitleRecordPermissionActivity";
    /**
     * This constant and OPLUS_APP_PLATFORM_PACKAGE_NAME name the app-platform package under two
     * different prefixes, so a check against one does not match the other.
     */
    public static final String APP_PLATFORM_PACKAGE_NAME = "com.heytap.appplatform";
    public static final String EDGE_PANEL_SP = "edge_panel_prefs";
    public static final String KEY_OPERATION_MANUAL_VERSION_METADATA = "FBAndTips_functions_version";
    public static final String LAST_PROMP_PLATFORM_TIME = "last_time";
    public static final int LITE_GAME1_BAR_SUPPORT_VERSION = 50100;
    public static final int LITE_GAME2_BAR_SUPPORT_VERSION = 10701;
    public static final String OPLUS_APP_PLATFORM_PACKAGE_NAME = "com.oplus.appplatform";
    public static final String OPLUS_SIDEBAR_SETTING_ACTION = "oplus.intent.action.CALVOVO";
    public static final String PKG_ALIPAY = "com.eg.android.AlipayGphone";
    public static final String PKG_ANDES_DOC_READER = "andes.oplus.documentsreader";
    public static final String PKG_ASSISTANTSCREEN = "com.coloros.assistantscreen";
    /**
     * Has the same value as PKG_SYSTEM_UI, so a comparison against either constant matches the
     * same package.
     */
    public static final String PKG_BACKGROUND_RUN = "com.android.systemui";
    public static final String PKG_BRACKET_SPACE = "com.oplus.bracketspace";
    public static final String PKG_CALCULATOR = "com.coloros.calculator";
    /**
     * PKG_CALCULATOR, PKG_CALCULATOR_BEFORE_Q and PKG_CALCULATOR_OPLUS are separate strings, so a
     * check against one does not cover the others; the same holds for the three quick-note names.
     */
    public static final String PKG_CALCULATOR_BEFORE_Q = "com.android.calculator2";
    public static final String PKG_CALCULATOR_OPLUS = "com.oneplus.calculator";
    public static final String PKG_CHILD_MODE = "com.coloros.childrenspace";
    public static final String PKG_COLOROS_TRANSLATION = "com.coloros.translate";
    public static final String PKG_CONTACTS = "com.android.contacts";
    public static final String PKG_CONTENT_PORTAL = "com.oplus.contentportal";
    public static final String PKG_DIRECT_SERVICE = "com.coloros.colordirectservice";
    public static final String PKG_DOCUMENTSUI = "com.android.documentsui";
    public static final String PKG_FILE_MANAGER_COLOROS = "com.coloros.filemanager";
    public static final String PKG_FILE_MANAGER_ONEPLUS = "com.oneplus.filemanager";
    public static final String PKG_FLOAT_ASSISTANT = "com.coloros.floatassistant";
    /**
     * The condition is inverted compared with PKG_SCREEN_SHOT, but the branches are swapped too,
     * so both constants resolve to the same string on every API level.
     */
    public static final String PKG_GOOGLE_LENS = (!ApiLevel.isAtLeastR() ? "com.coloros.screenshot" : "com.oplus.screenshot");
    public static final String PKG_HEYTAP_BROWSER = "com.heytap.browser";
    /**
     * PackageReceiver compares this value with the package of a PACKAGE_DATA_CLEARED broadcast, so
     * the launcher chosen here for the running API level is the one whose data clear triggers the
     * shortcut notification.
     */
    public static final String PKG_LAUNCHER = (ApiLevel.isAtLeastR() ? "com.android.launcher" : "com.oppo.launcher");
    public static final String PKG_LAUNCHER_CLASS = "com.android.launcher.Launcher";
    public static final String PKG_LEHUA_LOCK = "com.heytap.pictorial";
    public static final String PKG_LITE_GAME1 = "com.nearme.instant.platform";
    public static final String PKG_LITE_GAME2 = "com.heytap.xgame";
    public static final String PKG_MMS = "com.android.mms";
    public static final String PKG_MOVIE_SHOT = "com.realme.movieshot";
    public static final String PKG_OPERATION_MANUAL = "com.coloros.operationManual";
    public static final String PKG_OPLUS_TRANSLATION = "com.oplus.translate";
    public static final String PKG_QQ = "com.tencent.mobileqq";
    public static final String PKG_QUICK_NOTE = "com.coloros.note";
    public static final String PKG_QUICK_NOTE_BEFORE_Q = "com.nearme.note";
    public static final String PKG_QUICK_NOTE_ONEPLUS = "com.oneplus.note";
    public static final String PKG_SCREEN_RECORD = "com.coloros.screenrecorder";
    public static final String PKG_SCREEN_RECORD_S = "com.oplus.screenrecorder";
    public static final String PKG_SCREEN_SHOT = (ApiLevel.isAtLeastR() ? "com.oplus.screenshot" : "com.coloros.screenshot");
    public static final String PKG_SCREEN_TRANSLATION = "com.coloros.ocrscanner";
    public static final String PKG_SMART_SIDEBAR = "com.coloros.smartsidebar";
    public static final String PKG_SOUND_RECORD = "com.coloros.soundrecorder";
    public static final String PKG_SOUND_RECORD_OPLUS = "com.oneplus.soundrecorder";
    public static final String PKG_STK = "com.android.stk";
    public static final String PKG_SYSTEM_CLONE = "com.coloros.systemclone";
    public static final String PKG_SYSTEM_UI = "com.android.systemui";
    public static final String PKG_WECHAT = "com.tencent.mm";
    public static final String PRIVATE_ACTIVITY_CLASS_NAME = "com.coloros.bootreg.security.activity.StatementPage";
    /**
     * Packages here are checked with CalvoVoUtils.isLauncherDisable instead of isAppUnavailable
     * when deciding between removing and updating an entry.
     */
    public static final String[] LAUNCHER_DYNAMIC_ENTRANCE_LIST = {"com.coloros.systemclone", "com.heytap.pictorial", "com.coloros.childrenspace"};
    public static final String REPLACE_TARGET_STRING = "*****";
    public static final long TIME_START_APPPLATFORM_INTERVAL = 604800000;
    public static final String WINDOW_SERVICE_INNER = "windowInner";
}
