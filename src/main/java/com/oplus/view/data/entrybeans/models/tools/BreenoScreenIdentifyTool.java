/*
 * Exposes screen identify as a sidebar tool whose label, icon, availability and click behavior
 * depend on the installed versions of the directui and colordirectservice packages. Both
 * isToolAvailable and getNameRes read those versions into mBreenoTouchUIVer and
 * mBreenoTouchServiceVer. getIconRes and handle read the cached fields instead of querying again,
 * so they reflect whichever of those two methods ran last. The constructor registers a scene
 * observer with this tool as its listener, and destroy unregisters it with the same context.
 */
package com.oplus.view.data.entrybeans.models.tools;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.coloros.calvovo.observers.BreenoScreenIdentifySceneObserver;
import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoUtils;
import com.coloros.smartsidebar.R;
import com.oplus.view.data.entrybeans.models.beans.ItemBean;

import java.lang.ref.SoftReference;

public class BreenoScreenIdentifyTool extends AbsTool implements BreenoScreenIdentifySceneObserver.OnChangeListener {
    private static final String BREENO_SCREEN_IDENTIFY_ACTION = "oplus.intent.action.DIRECT_SIDEBAR_SERVICE";
    private static final String BREENO_SCREEN_IDENTIFY_ALIAS = "breeno_screen_identify";
    private static final float BREENO_SCREEN_IDENTIFY_ASSET_SCALE = 0.28f;
    private static final String BREENO_SCREEN_IDENTIFY_DIRECTUI = "com.coloros.directui";
    private static final String BREENO_SCREEN_IDENTIFY_EXTRA_ENTRANCE_FUN = "extra_entrance_function";
    private static final String BREENO_SCREEN_IDENTIFY_EXTRA_TRIGGERED_APP = "triggered_app";
    private static final String BREENO_SCREEN_IDENTIFY_NIGHT_ASSET_NAME = "coloros_ep_entry_tool_breeno_screen_identify_night.json";
    private static final String BREENO_SCREEN_IDENTIFY_SERVICE = "com.coloros.colordirectservice.InvokeEntranceService";
    private static final int BREENO_SCREEN_IDENTIFY_SUPPORTED_APP_VERSION_MIN = 20500;
    private static final int BREENO_SCREEN_IDENTIFY_UI_SUPPORTED_APP_VERSION_MAX = 120016;
    private static final int BREENO_SCREEN_IDENTIFY_UI_SUPPORTED_APP_VERSION_MIN = 120000;
    private SoftReference<ItemBean> mItemBean;
    /**
     * Registered in the constructor and unregistered in destroy, so its lifetime follows this tool
     * instance.
     */
    private final BreenoScreenIdentifySceneObserver mSceneObserver = new BreenoScreenIdentifySceneObserver();
    /**
     * Both versions stay 0 until isToolAvailable or getNameRes fills them. Until then getIconRes
     * picks the old icon and handle takes the branch that names the service class.
     */
    private int mBreenoTouchUIVer = 0;
    private int mBreenoTouchServiceVer = 0;

    public BreenoScreenIdentifyTool(Context context) {
        super(context);
        this.mSceneObserver.register(context);
        this.mSceneObserver.setListener(this);
        this.mEnableLabelChanged = true;
    }

    private void startScreenIdentifyService(Intent intent) {
        try {
            // Every launch path tags the intent with this app's package name as the triggering
            // app.
            intent.putExtra(BREENO_SCREEN_IDENTIFY_EXTRA_TRIGGERED_APP, this.mContext.getPackageName());
            // From API 26 a service start from the background must go through
            // startForegroundService, and older releases use startService.
            if (Build.VERSION.SDK_INT >= 26) {
                this.mContext.startForegroundService(intent);
            } else {
                this.mContext.startService(intent);
            }
        } catch (Exception e) {
            DebugLog.d(TAG, "handle", "startService: ServiceNotFoundException");
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        this.mSceneObserver.unregister(this.mContext);
    }

    @Override
    public String[] getDependentPkgs() {
        return new String[]{"com.coloros.colordirectservice", "com.coloros.directui"};
    }

    @Override
    public String getAlias() {
        return BREENO_SCREEN_IDENTIFY_ALIAS;
    }

    @Override
    public String getAssetName() {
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
    public int getIconRes() {
        // The new icon needs both cached versions at 120000 or above. For example, UI 120020 with
        // service 119000 still gets the old icon.
        if (this.mBreenoTouchUIVer < 120000 || this.mBreenoTouchServiceVer < 120000) {
            return R.drawable.coloros_ep_tool_breeno_screen_identify;
        }
        return R.drawable.coloros_ep_tool_breeno_screen_identify_new;
    }

    @Override
    public int getNameRes() {
        this.mBreenoTouchUIVer = CalvoVoUtils.getAppVersion(this.mContext, "com.coloros.directui");
        this.mBreenoTouchServiceVer = CalvoVoUtils.getAppVersion(this.mContext, "com.coloros.colordirectservice");
        if (this.mBreenoTouchUIVer < 120000 || this.mBreenoTouchServiceVer < 120000) {
            return R.string.coloros_ep_tool_breeno_screen_identify;
        }
        return R.string.coloros_ep_tool_breeno_screen_identify_new;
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
        Intent intent;
        super.handle();
        // The cached UI version falls into three bands. Below 120000 the service class is named
        // explicitly. From 120000 to 120016 inclusive nothing is started. Above 120016 the action
        // is used with the full_screen_ocr entrance. For example, 120010 returns without any
        // launch.
        int i = this.mBreenoTouchUIVer;
        if (i < 120000) {
            intent = new Intent();
            intent.setClassName(this.mValidPkg, BREENO_SCREEN_IDENTIFY_SERVICE);
        } else if (i <= 120016) {
            return;
        } else {
            intent = new Intent(BREENO_SCREEN_IDENTIFY_ACTION);
            intent.setPackage(this.mValidPkg);
            intent.putExtra(BREENO_SCREEN_IDENTIFY_EXTRA_ENTRANCE_FUN, "full_screen_ocr");
        }
        startScreenIdentifyService(intent);
    }

    @Override
    public boolean isToolAvailable() {
        this.mBreenoTouchUIVer = CalvoVoUtils.getAppVersion(this.mContext, "com.coloros.directui");
        this.mBreenoTouchServiceVer = CalvoVoUtils.getAppVersion(this.mContext, "com.coloros.colordirectservice");
        // The service package must be at least 20500. For example, 20400 makes the tool
        // unavailable whatever the UI version is.
        if (!super.isToolAvailable() || this.mBreenoTouchServiceVer < BREENO_SCREEN_IDENTIFY_SUPPORTED_APP_VERSION_MIN) {
            return false;
        }
        int i = this.mBreenoTouchUIVer;
        // UI versions 120000 through 120016 are excluded, which matches the band where handle
        // launches nothing. Both 119999 and 120017 pass.
        return i < 120000 || i > 120016;
    }

    @Override
    public void onChange() {
    }
}
