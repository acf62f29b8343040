/*
 * A screen-recognition tool whose availability, label, icon and launch path depend on the
 * installed versions of two packages: the service package and the direct-UI package. getNameRes
 * and isToolAvailable read both versions into fields, and getIconRes and handle reuse them, so
 * those two methods act on the versions from the latest read. The constructor registers a scene
 * observer that destroy must unregister. It also turns on label refresh, so updateLabelIfNeeded
 * re-reads the name that depends on those versions.
 */
package com.coloros.calvovo.models.tools;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.coloros.calvovo.models.beans.ItemBean;
import com.coloros.calvovo.observers.BreenoScreenIdentifySceneObserver;
import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoUtils;
import com.coloros.smartsidebar.R;

import java.lang.ref.SoftReference;

public class BreenoScreenIdentifyTool extends AbsTool implements BreenoScreenIdentifySceneObserver.OnChangeListener {
    /**
     * Minimum service version for the tool to be available at all.
     */
    private static final int BREENO_SCREEN_IDENTIFY_SUPPORTED_APP_VERSION_MIN = 20500;
    /**
     * Together with the MAX constant, bounds an inclusive range of UI versions in which the tool
     * is unavailable and handle does nothing. The same value is the threshold for the newer label
     * and icon.
     */
    private static final int BREENO_SCREEN_IDENTIFY_UI_SUPPORTED_APP_VERSION_MIN = 120000;
    private static final int BREENO_SCREEN_IDENTIFY_UI_SUPPORTED_APP_VERSION_MAX = 120016;
    private static final String BREENO_SCREEN_IDENTIFY_ALIAS = "breeno_screen_identify";
    private static final String BREENO_SCREEN_IDENTIFY_NIGHT_ASSET_NAME
            = "coloros_ep_entry_tool_breeno_screen_identify_night.json";
    private static final float BREENO_SCREEN_IDENTIFY_ASSET_SCALE = 0.28f;

    private static final String BREENO_SCREEN_IDENTIFY_SERVICE = "com.coloros.colordirectservice.InvokeEntranceService";
    private static final String BREENO_SCREEN_IDENTIFY_DIRECTUI = "com.coloros.directui";
    private static final String BREENO_SCREEN_IDENTIFY_ACTION = "oplus.intent.action.DIRECT_SIDEBAR_SERVICE";
    private static final String BREENO_SCREEN_IDENTIFY_EXTRA_ENTRANCE_FUN = "extra_entrance_function";
    private static final String BREENO_SCREEN_IDENTIFY_EXTRA_TRIGGERED_APP = "triggered_app";

    private final BreenoScreenIdentifySceneObserver mSceneObserver = new BreenoScreenIdentifySceneObserver();
    private SoftReference<ItemBean> mItemBean;
    /**
     * Cached versions, filled by getNameRes and isToolAvailable; both stay 0 until one of those
     * methods runs.
     */
    private int mBreenoTouchUIVer = 0;
    private int mBreenoTouchServiceVer = 0;

    public BreenoScreenIdentifyTool(Context context) {
        super(context);
        // Paired with unregister in destroy; a tool that is dropped without calling destroy keeps
        // its registration.
        mSceneObserver.register(context);
        mSceneObserver.setListener(this);
        // Lets updateLabelIfNeeded re-read getNameRes, whose result changes with the installed
        // versions.
        mEnableLabelChanged = true;
    }

    @Override
    public String getAssetName() {
        // Returns null, so no day asset is offered; only the night asset name and the 0.28 scale
        // are supplied.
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
    public void onDisplay() {
    }

    @Override
    public void onChange() {
    }

    @Override
    public void destroy() {
        super.destroy();
        mSceneObserver.unregister(mContext);
    }

    @Override
    public String[] getPkgs() {
        return new String[]{
                "com.coloros.colordirectservice"
        };
    }

    @Override
    public String[] getDependentPkgs() {
        return new String[]{
                "com.coloros.colordirectservice",
                BREENO_SCREEN_IDENTIFY_DIRECTUI
        };
    }

    @Override
    public String getValidPkg() {
        return "com.coloros.colordirectservice";
    }

    @Override
    public String getAlias() {
        return BREENO_SCREEN_IDENTIFY_ALIAS;
    }

    @Override
    public int getNameRes() {
        // Reads fresh versions on every call and stores them for later use by getIconRes and
        // handle.
        mBreenoTouchUIVer = CalvoVoUtils.getAppVersion(mContext, BREENO_SCREEN_IDENTIFY_DIRECTUI);
        mBreenoTouchServiceVer = CalvoVoUtils.getAppVersion(mContext,
                "com.coloros.colordirectservice");
        // Both versions must reach the UI minimum. For example, UI 120100 with service 20600 still
        // gets the older label.
        if (mBreenoTouchUIVer >= BREENO_SCREEN_IDENTIFY_UI_SUPPORTED_APP_VERSION_MIN
                && mBreenoTouchServiceVer >= BREENO_SCREEN_IDENTIFY_UI_SUPPORTED_APP_VERSION_MIN) {
            return R.string.coloros_ep_tool_breeno_screen_identify_new;
        } else {
            return R.string.coloros_ep_tool_breeno_screen_identify;
        }
    }

    @Override
    public int getIconRes() {
        // Uses the versions cached by the last getNameRes or isToolAvailable call and does not
        // read them again, so it must follow one of those calls.
        if (mBreenoTouchUIVer >= BREENO_SCREEN_IDENTIFY_UI_SUPPORTED_APP_VERSION_MIN
                && mBreenoTouchServiceVer >= BREENO_SCREEN_IDENTIFY_UI_SUPPORTED_APP_VERSION_MIN) {
            return R.drawable.coloros_ep_tool_breeno_screen_identify_new;
        } else {
            return R.drawable.coloros_ep_tool_breeno_screen_identify;
        }
    }

    @Override
    public int getCategory() {
        return 1;
    }

    @Override
    protected void handle() {
        super.handle();
        // A UI version below 120000 starts the older service by its explicit class name. A UI
        // version above 120016 sends the action intent that asks for full-screen recognition. A
        // version inside [120000, 120016] matches neither branch and does nothing, the same range
        // in which isToolAvailable reports false.
        if (mBreenoTouchUIVer < BREENO_SCREEN_IDENTIFY_UI_SUPPORTED_APP_VERSION_MIN) {
            Intent intent = new Intent();
            intent.setClassName(mValidPkg, BREENO_SCREEN_IDENTIFY_SERVICE);
            startScreenIdentifyService(intent);
        } else if (mBreenoTouchUIVer > BREENO_SCREEN_IDENTIFY_UI_SUPPORTED_APP_VERSION_MAX) {
            Intent intent = new Intent(BREENO_SCREEN_IDENTIFY_ACTION);
            intent.setPackage(mValidPkg);
            intent.putExtra(BREENO_SCREEN_IDENTIFY_EXTRA_ENTRANCE_FUN, "full_screen_ocr");
            startScreenIdentifyService(intent);
        }
    }

    private void startScreenIdentifyService(Intent intent) {
        try {
            // Every start carries this app's own package name under the triggered_app extra.
            intent.putExtra(BREENO_SCREEN_IDENTIFY_EXTRA_TRIGGERED_APP, mContext.getPackageName());
            // From Android 8.0, apps in the background may not start ordinary services, so
            // startForegroundService is used on those versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mContext.startForegroundService(intent);
            } else {
                mContext.startService(intent);
            }
        } catch (Exception e) {
            DebugLog.d(TAG, "handle", "startService: ServiceNotFoundException");
        }
    }

    @Override
    public boolean isToolAvailable() {
        // Refreshes both cached versions, so calling this before handle keeps the launch path
        // consistent with this check.
        mBreenoTouchUIVer = CalvoVoUtils.getAppVersion(mContext, BREENO_SCREEN_IDENTIFY_DIRECTUI);
        mBreenoTouchServiceVer = CalvoVoUtils.getAppVersion(mContext,
                "com.coloros.colordirectservice");
        // UI versions inside the [MIN, MAX] range are not supported
        boolean result = super.isToolAvailable()
                && mBreenoTouchServiceVer >= BREENO_SCREEN_IDENTIFY_SUPPORTED_APP_VERSION_MIN
                && (mBreenoTouchUIVer < BREENO_SCREEN_IDENTIFY_UI_SUPPORTED_APP_VERSION_MIN
                || mBreenoTouchUIVer > BREENO_SCREEN_IDENTIFY_UI_SUPPORTED_APP_VERSION_MAX);

        // Example, with the base check passing: service 20600 with UI 119000 or 120017 gives true;
        // UI 120010, or any service version below 20500, gives false.
        return result;
    }

    @Override
    public void setBean(ItemBean bean) {
        // Held through a soft reference, so the bean can be reclaimed when memory is short, after
        // which the reference returns null.
        mItemBean = new SoftReference<>(bean);
    }
}
