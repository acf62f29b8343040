/*
 * Tool that asks a screen-recognition service to start a full-screen OCR pass at the point the
 * user tapped. handle builds a service intent with the entrance function and the tap coordinates,
 * and startScreenIdentifyService adds the caller's package and starts it as a foreground service.
 * The constructor registers a scene observer, which destroy unregisters, and turns on label
 * refresh so that updateLabelIfNeeded reloads the name. Availability depends on combined-package
 * metadata or on version numbers of two packages.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.tools;

import app.res.DrawableIds;
import app.res.StringIds;

import android.content.Context;
import android.content.Intent;

import com.coloros.calvovo.observers.BreenoScreenIdentifySceneObserver;
import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoUtils;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.beans.ItemBean;
import com.oplus.smartsidebar.panelview.calvovo.utils.PageRoutUtils;

import java.lang.ref.SoftReference;

public class BreenoScreenIdentifyTool extends AbsTool implements BreenoScreenIdentifySceneObserver.OnChangeListener {

    private static final String BREENO_SCREEN_IDENTIFY_ALIAS = "breeno_screen_identify";

    /**
     * Registered in the constructor and unregistered in destroy, so each instance must be
     * destroyed to release it.
     */
    private final BreenoScreenIdentifySceneObserver mSceneObserver = new BreenoScreenIdentifySceneObserver();
    private static final String BREENO_SCREEN_IDENTIFY_SERVICE =
            "com.coloros.colordirectservice.InvokeEntranceService";
    private static final String BREENO_SCREEN_IDENTIFY_ACTION = "oplus.intent.action.DIRECT_SIDEBAR_SERVICE";
    private static final String BREENO_SCREEN_IDENTIFY_EXTRA_ENTRANCE_FUN = "extra_entrance_function";
    private static final String BREENO_SCREEN_IDENTIFY_EXTRA_TRIGGERED_APP = "triggered_app";
    private static final String ENTRY_CLICK_X_KEY = "first_point_down_x";
    private static final String ENTRY_CLICK_Y_KEY = "first_point_down_y";
    private static final String BREENO_SCREEN_IDENTIFY_DIRECTUI = "com.coloros.directui";
    private static final String BREENO_SCREEN_IDENTIFY_IS_COMBINE_PACKAGE = "isCombineDirectUI";
    /**
     * Together with the max, an inclusive band of UI package versions that isToolAvailable
     * rejects.
     */
    private static final int BREENO_SCREEN_IDENTIFY_UI_SUPPORTED_APP_VERSION_MIN = 120000;
    private static final int BREENO_SCREEN_IDENTIFY_UI_SUPPORTED_APP_VERSION_MAX = 120016;
    /**
     * Lowest service package version that isToolAvailable accepts.
     */
    private static final int BREENO_SCREEN_IDENTIFY_SUPPORTED_APP_VERSION_MIN = 20500;
    private static final String BREENO_SCREEN_IDENTIFY_NIGHT_ASSET_NAME =
            "coloros_ep_entry_tool_breeno_screen_identify_night.json";
    private static final float BREENO_SCREEN_IDENTIFY_ASSET_SCALE = 0.28f;
    private SoftReference<ItemBean> mItemBean;

    public BreenoScreenIdentifyTool(final Context context) {
        super(context);
        mSceneObserver.register(context);
        mSceneObserver.setListener(this);
        // Turns on label refresh in the base class, which otherwise keeps the label fixed after
        // construction.
        mEnableLabelChanged = true;

    }

    @Override
    public void destroy() {
        super.destroy();
        mSceneObserver.unregister(mContext);
    }

    @Override
    public String getAlias() {
        return BREENO_SCREEN_IDENTIFY_ALIAS;
    }

    @Override
    public String getAssetName() {
        // No day asset is given; only the night asset name is set.
        return null;
    }

    @Override
    public String getAssetNightName() {
        return BREENO_SCREEN_IDENTIFY_NIGHT_ASSET_NAME;
    }

    @Override
    public float getAssetScale() {
        return BREENO_SCREEN_IDENTIFY_ASSET_SCALE;
    }

    @Override
    public int getCategory() {
        return 1;
    }

    @Override
    public String[] getDependentPkgs() {
        // Lists both packages while getPkgs lists only the service package, so the base
        // constructor's install scan checks just that one.
        return new String[]{"com.coloros.colordirectservice", BREENO_SCREEN_IDENTIFY_DIRECTUI};
    }

    @Override
    public int getIconRes() {
        return DrawableIds.coloros_ep_tool_breeno_screen_identify_new;
    }

    @Override
    public int getNameRes() {
        return StringIds.coloros_ep_tool_breeno_screen_identify_new;
    }

    @Override
    public String[] getPkgs() {
        return new String[]{"com.coloros.colordirectservice"};
    }

    @Override
    public String getValidPkg() {
        return "com.coloros.colordirectservice";
    }

    @Override
    public void handle() {
        super.handle();
        final Intent intent = new Intent(BREENO_SCREEN_IDENTIFY_ACTION);
        intent.setPackage(mValidPkg);
        intent.putExtra(BREENO_SCREEN_IDENTIFY_EXTRA_ENTRANCE_FUN, "full_screen_ocr");
        // Coordinates are read from PageRoutUtils at tap time, so they reflect the latest entry
        // touch.
        intent.putExtra(ENTRY_CLICK_X_KEY, PageRoutUtils.getENTRY_CLICK_X());
        intent.putExtra(ENTRY_CLICK_Y_KEY, PageRoutUtils.getENTRY_CLICK_Y());
        startScreenIdentifyService(intent);
    }

    @Override
    public boolean isToolAvailable() {
        final boolean isCombine = CalvoVoUtils.isMetaDataSupportByPackage(
                "com.coloros.colordirectservice", BREENO_SCREEN_IDENTIFY_IS_COMBINE_PACKAGE);
        // Combined-package metadata on the service skips both the version checks and the base
        // installed-and-available test.
        if (isCombine) {
            DebugLog.d(TAG, "isToolAvailable isCombineDirectUI");
            return true;
        }

        final int directuiVer = CalvoVoUtils.getAppVersion(mContext, BREENO_SCREEN_IDENTIFY_DIRECTUI);
        final int directServiceVer = CalvoVoUtils.getAppVersion(mContext, "com.coloros.colordirectservice");
        DebugLog.d(TAG, "isToolAvailable UIVer:" + directuiVer + " ServiceVer:" + directServiceVer);
        // Requires a service version of at least 20500 and a UI version above 0 that lies outside
        // 120000 to 120016; e.g. UI 120010 fails, 120017 or 110000 passes, and a UI version of 0
        // or less fails.
        final boolean isCompatibleVersion = directServiceVer >= BREENO_SCREEN_IDENTIFY_SUPPORTED_APP_VERSION_MIN
                && directuiVer > 0
                && (directuiVer < BREENO_SCREEN_IDENTIFY_UI_SUPPORTED_APP_VERSION_MIN
                || directuiVer > BREENO_SCREEN_IDENTIFY_UI_SUPPORTED_APP_VERSION_MAX);
        // Compatible versions are not enough on their own; the base check on the service package
        // must also pass.
        return super.isToolAvailable() && isCompatibleVersion;
    }

    @Override
    public void onChange() {
    }

    private void startScreenIdentifyService(final Intent intent) {
        try {
            DebugLog.d(TAG, "handle", "clicKPosition:" + PageRoutUtils.getENTRY_CLICK_X()
                    + " " + PageRoutUtils.getENTRY_CLICK_Y());
            // Added here rather than in handle, so every start through this method carries the
            // caller's own package name.
            intent.putExtra(BREENO_SCREEN_IDENTIFY_EXTRA_TRIGGERED_APP, mContext.getPackageName());
            // Any exception from starting the service is logged and swallowed, so a refused start
            // leaves only the log entry.
            mContext.startForegroundService(intent);
        } catch (Exception e) {
            DebugLog.d(TAG, "handle", "startService Exception" + e.getMessage());
        }
    }


}
