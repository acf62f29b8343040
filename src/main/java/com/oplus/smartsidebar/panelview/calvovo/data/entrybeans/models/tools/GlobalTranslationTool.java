/*
 * Offers a screen-translation entry backed by whichever of three translation packages is installed
 * and declares support, and starts that package's translation service when tapped.
 * checkAvailablePackage runs in the constructor and caches its pick in mCorrectPackage. getPkgs
 * and isToolAvailable rerun the probe while the cache is empty. onDependentPkgsChanged reruns it
 * and copies the result into mValidPkg. The label is chosen from mCorrectPackage and the meta-data
 * of getValidPkg(), while the launch intent targets mValidPkg.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.tools;

import app.res.DrawableIds;
import app.res.StringIds;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.coloros.common.utils.CommonFeatureOption;
import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoUtils;
import com.oplus.smartsidebar.panelview.calvovo.utils.AIUnitUtil;

public class GlobalTranslationTool extends AbsTool {
    private static final String GLOBAL_TRANSLATION_ALIAS = "global_translation";
    private static final String GLOBAL_TRANSLATION_EXTRA_ENTRANCE = "extra_from_package";
    private static final String GLOBAL_TRANSLATION_ACTION = "oplus.intent.action.GLOBAL_TRANSLATION";

    private static final String NAME_NEW_TRANSLATION_SUPPORTED = "support_screen_translation";

    private static final String NAME_GLOBAL_TRANSLATION_SUPPORTED = "supportScreenTranslate";
    private static final String NAME_FREE_TRANSLATION_SUPPORTED = "supportGlobalTranslation";

    private String mCorrectPackage;

    public GlobalTranslationTool(Context context) {
        super(context);
        mEnableLabelChanged = true;
        mCorrectPackage = checkAvailablePackage();
    }

    /**
     * Probes the packages in a fixed order and returns the first match, or "" when none qualifies.
     * A translate package counts only when its support_screen_translation meta-data version is
     * exactly 1. On an export build a match there returns "" at once instead of moving on, so the
     * OCR scanner is not tried. The scanner counts when either of its boolean flags is set.
     * Example: com.oplus.translate at version 1 on a domestic build returns com.oplus.translate.
     */
    private String checkAvailablePackage() {
        String validGlobalTranslatePkg = "com.oplus.translate";
        if (1 == CalvoVoUtils.getMetaDataVersionByPackage(validGlobalTranslatePkg, NAME_NEW_TRANSLATION_SUPPORTED)) {
            return CommonFeatureOption.sIsVersionExp ? "" : validGlobalTranslatePkg;
        }

        validGlobalTranslatePkg = "com.coloros.translate";
        if (1 == CalvoVoUtils.getMetaDataVersionByPackage(validGlobalTranslatePkg, NAME_NEW_TRANSLATION_SUPPORTED)) {
            DebugLog.d(TAG, "PKG_COLOROS_TRANSLATION");
            return CommonFeatureOption.sIsVersionExp ? "" : validGlobalTranslatePkg;
        }

        validGlobalTranslatePkg = "com.coloros.ocrscanner";
        boolean isScreenTranslationSupported = CalvoVoUtils.isMetaDataSupportByPackage
                (validGlobalTranslatePkg, NAME_FREE_TRANSLATION_SUPPORTED);
        boolean isGlobalTranslationSupported = CalvoVoUtils.isMetaDataSupportByPackage
                (validGlobalTranslatePkg, NAME_GLOBAL_TRANSLATION_SUPPORTED);
        if (isScreenTranslationSupported || isGlobalTranslationSupported) {
            DebugLog.d(TAG, "PKG_SCREEN_TRANSLATION");
            return validGlobalTranslatePkg;
        }

        return "";
    }

    /**
     * Reads the meta-data of getValidPkg() (128 is PackageManager.GET_META_DATA). It returns
     * supportScreenTranslate when that flag is true, else supportGlobalTranslation when that one
     * is, else "". Any exception, such as the package not being found, is logged and leaves "".
     */
    private String getTransSupportType() {
        String supportType = "";
        try {
            ApplicationInfo applicationInfo = mContext.getPackageManager().getApplicationInfo(getValidPkg(), 128);
            if (applicationInfo != null) {
                supportType = applicationInfo.metaData.getBoolean(NAME_GLOBAL_TRANSLATION_SUPPORTED)
                        ? NAME_GLOBAL_TRANSLATION_SUPPORTED : "";
                if (!NAME_GLOBAL_TRANSLATION_SUPPORTED.equals(supportType)) {
                    supportType = applicationInfo.metaData.getBoolean(NAME_FREE_TRANSLATION_SUPPORTED)
                            ? NAME_FREE_TRANSLATION_SUPPORTED : "";
                }
                DebugLog.d(TAG, "ocrscanner supportType = " + supportType);
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "getTransSupportType", e);
        }
        return supportType;
    }

    @Override
    public int getNameRes() {
        // Only the OCR scanner has two labels: global translation when it declares
        // supportScreenTranslate, and box-selected translation otherwise. Either translate package
        // gets the screen translation label.
        if ("com.coloros.ocrscanner".equals(mCorrectPackage)) {
            if (NAME_GLOBAL_TRANSLATION_SUPPORTED.equals(getTransSupportType())) {
                return StringIds.coloros_ep_tool_global_translation;
            } else {
                return StringIds.coloros_ep_tool_box_selected_translation;
            }
        }
        return StringIds.coloros_ep_tool_screen_translation;
    }

    @Override
    public int getIconRes() {
        return DrawableIds.coloros_ep_tool_global_translation;
    }

    @Override
    public String getAlias() {
        return GLOBAL_TRANSLATION_ALIAS;
    }

    @Override
    public String[] getPkgs() {
        // Retries the probe while nothing has been found, so a package installed after
        // construction is picked up. The array still holds "" when the retry fails too.
        if (TextUtils.isEmpty(mCorrectPackage)) {
            mCorrectPackage = checkAvailablePackage();
        }
        String[] pkgs = {mCorrectPackage};
        return pkgs;
    }

    @Override
    public void handle() {
        super.handle();
        try {
            DebugLog.d(TAG, "mCorrectPackage: " + mCorrectPackage + " mValidPkg:" + mValidPkg);
            // Starts a foreground service rather than an activity and passes this app's package
            // name as the caller. Any exception is logged and swallowed, not only a missing
            // service.
            Intent it = new Intent(GLOBAL_TRANSLATION_ACTION);
            it.setPackage(mValidPkg);
            it.putExtra(GLOBAL_TRANSLATION_EXTRA_ENTRANCE, mContext.getPackageName());
            mContext.startForegroundService(it);
        } catch (Exception e) {
            DebugLog.e(TAG, "handle startService: ServiceNotFoundException");
        }
    }

    @Override
    public boolean isToolAvailable() {
        if (TextUtils.isEmpty(mCorrectPackage)) {
            mCorrectPackage = checkAvailablePackage();
        }

        // A package must have been found. After that, any non-realme product passes, a realme
        // product on an export build also needs the ai_omni AI unit function, and a realme product
        // on a domestic build passes.
        return !TextUtils.isEmpty(mCorrectPackage)
                && (!CalvoVoUtils.isRealMeProduct()
                || (CommonFeatureOption.sIsVersionExp
                && AIUnitUtil.isAiUnitFunctionAvailable("ai_omni"))
                || (!CommonFeatureOption.sIsVersionExp
                && CalvoVoUtils.isRealMeProduct()));
    }

    @Override
    public int getCategory() {
        return 1;
    }

    @Override
    public String[] getDependentPkgs() {
        return new String[] {"com.oplus.translate", "com.coloros.translate", "com.coloros.ocrscanner"};
    }

    @Override
    public void onDependentPkgsChanged() {
        // Reruns the probe when a dependent package changes and keeps mValidPkg equal to the fresh
        // result, which may be "".
        mCorrectPackage = checkAvailablePackage();
        mValidPkg = mCorrectPackage;
    }
}
