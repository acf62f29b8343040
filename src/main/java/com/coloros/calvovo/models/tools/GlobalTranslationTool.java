/*
 * Offers a translation entry backed by the package in getPkgs, whose label and availability depend
 * on boolean meta-data flags in that package's manifest. getTransSupportType reads those flags and
 * returns the name of the first flag it finds true, or an empty string. getNameRes maps that
 * result to one of two labels, and isToolAvailable requires it to be non-empty on top of the base
 * class check. handle sends the GLOBAL_TRANSLATION_ACTION intent as a service start to mValidPkg
 * and tags it with this app's package name.
 */
package com.coloros.calvovo.models.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoUtils;
import com.coloros.smartsidebar.R;
import com.oplus.app.OplusAppInfo;

import java.util.List;

/**
 * Represent global translation entry.
 */
public class GlobalTranslationTool extends AbsTool {
    /**
     * Service action sent in handle; it resolves only within mValidPkg because the intent is given
     * that package.
     */
    private static final String GLOBAL_TRANSLATION_ACTION= "oplus.intent.action.GLOBAL_TRANSLATION";
    private static final String GLOBAL_TRANSLATION_ALIAS = "global_translation";

    //extra args
    private static final String GLOBAL_TRANSLATION_EXTRA_ENTRANCE = "extra_from_package";
    /**
     * Both flag names are also the values returned by getTransSupportType, so the strings compared
     * in getNameRes must match the manifest meta-data keys.
     */
    private static final String NAME_GLOBAL_TRANSLATION_SUPPORTED = "supportScreenTranslate";
    private static final String NAME_FREE_TRANSLATION_SUPPORTED = "supportGlobalTranslation";

    public GlobalTranslationTool(Context context) {
        super(context);
        mEnableLabelChanged = true;
    }

    @Override
    public String getAlias() {
        return GLOBAL_TRANSLATION_ALIAS;
    }

    @Override
    public int getNameRes() {
        // Any value other than the screen flag name picks the selected-translation label; e.g.
        // with only supportGlobalTranslation true, getTransSupportType returns that name and
        // coloros_ep_tool_box_selected_translation is used.
        if (NAME_GLOBAL_TRANSLATION_SUPPORTED.equals(getTransSupportType())) {
            return R.string.coloros_ep_tool_global_translation;
        } else {
            return R.string.coloros_ep_tool_box_selected_translation;
        }
    }

    @Override
    public int getCategory() {
        return 1;
    }

    @Override
    public int getIconRes() {
        return R.drawable.coloros_ep_tool_global_translation;
    }

    @Override
    public String[] getPkgs() {
        return new String[] {"com.coloros.ocrscanner"};
    }

    @Override
    protected void handle() {
        super.handle();
        try {
            Intent intentAction = new Intent(GLOBAL_TRANSLATION_ACTION);
            intentAction.setPackage(mValidPkg);
            intentAction.putExtra(GLOBAL_TRANSLATION_EXTRA_ENTRANCE, mContext.getPackageName());
            // startForegroundService exists only from API 26 (O); older releases fall back to
            // plain startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mContext.startForegroundService(intentAction);
            } else {
                mContext.startService(intentAction);
            }
        } catch (Exception e) {
            // Any exception from building or starting the service intent is logged and not
            // rethrown.
            DebugLog.e(TAG, "handle startService: ServiceNotFoundException");
        }
    }

    @Override
    public boolean isToolAvailable() {
        // An empty type means neither meta-data flag is true or the lookup failed, and either case
        // makes the tool unavailable.
        boolean canUse = super.isToolAvailable()
                && !TextUtils.isEmpty(getTransSupportType());
        return canUse;
    }

    /**
     * Obtain translation type that ocrscanner supports.
     *
     * @return support type or empty string
     */
    private String getTransSupportType() {
        String type = "";
        try {
            ApplicationInfo applicationInfo = mContext.getPackageManager()
                    .getApplicationInfo(getValidPkg(), PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                // The screen-translation flag wins; the second flag is read only when the first is
                // false or absent, since Bundle.getBoolean returns false for a missing key.
                type = applicationInfo.metaData.getBoolean(NAME_GLOBAL_TRANSLATION_SUPPORTED)
                        ? NAME_GLOBAL_TRANSLATION_SUPPORTED
                        : "";
                if (!NAME_GLOBAL_TRANSLATION_SUPPORTED.equals(type)) {
                    type = applicationInfo.metaData.getBoolean(NAME_FREE_TRANSLATION_SUPPORTED)
                            ? NAME_FREE_TRANSLATION_SUPPORTED :
                            "";
                }
                DebugLog.d(TAG, "ocrscanner supportType = " + type);
            }
        } catch (Exception e){
            // A missing package (NameNotFoundException) or any other error leaves type as the
            // empty string.
            DebugLog.e(TAG, "getTransSupportType", e);
        }
        return type;
    }

    /**
     * @return true: the tool's package is among the top apps; false: it is not
     */
    private boolean isToolActive() {
        boolean result = false;
        // A null list, or entries whose appInfo is null, count as no match, so the result stays
        // false.
        List<OplusAppInfo> topAppInfoList = CalvoVoUtils.getAllTopAppInfo();
        if (topAppInfoList != null) {
            //check task stack
            result = topAppInfoList.stream()
                    .anyMatch(appInfo
                            -> appInfo.appInfo != null && TextUtils.equals(appInfo.appInfo.packageName, mValidPkg));
        }

        DebugLog.d(TAG, "isToolActive", "result = " + result);
        return result;
    }
}
