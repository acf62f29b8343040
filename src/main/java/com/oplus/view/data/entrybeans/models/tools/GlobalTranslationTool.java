/*
 * Offers a translation tool backed by the ocrscanner package, whose manifest metadata decides
 * whether the tool is shown and which label it gets. getTransSupportType reads that metadata and
 * is called by both getNameRes and isToolAvailable. handle starts the package's translation
 * service and passes this app's package name as the entrance extra.
 */
package com.oplus.view.data.entrybeans.models.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoUtils;
import com.coloros.smartsidebar.R;
import com.oplus.app.OplusAppInfo;

import java.util.List;

public class GlobalTranslationTool extends AbsTool {
    private static final String GLOBAL_TRANSLATION_ACTION = "oplus.intent.action.GLOBAL_TRANSLATION";
    private static final String GLOBAL_TRANSLATION_ALIAS = "global_translation";
    private static final String GLOBAL_TRANSLATION_EXTRA_ENTRANCE = "extra_from_package";
    private static final String NAME_FREE_TRANSLATION_SUPPORTED = "supportGlobalTranslation";
    private static final String NAME_GLOBAL_TRANSLATION_SUPPORTED = "supportScreenTranslate";

    public GlobalTranslationTool(Context context) {
        super(context);
        this.mEnableLabelChanged = true;
    }

    /**
     * Returns supportScreenTranslate when that metadata flag is true, otherwise
     * supportGlobalTranslation when that flag is true, and otherwise the empty string. If both
     * flags are set, the first one wins.
     */
    private String getTransSupportType() {
        String supportType = "";
        try {
            // Flag 128 is PackageManager.GET_META_DATA, which is needed for metaData to be filled
            // in.
            ApplicationInfo applicationInfo = this.mContext.getPackageManager().getApplicationInfo(getValidPkg(), 128);
            if (applicationInfo != null) {
                supportType = applicationInfo.metaData.getBoolean(NAME_GLOBAL_TRANSLATION_SUPPORTED) ? NAME_GLOBAL_TRANSLATION_SUPPORTED : "";
                if (!NAME_GLOBAL_TRANSLATION_SUPPORTED.equals(supportType)) {
                    supportType = !applicationInfo.metaData.getBoolean(NAME_FREE_TRANSLATION_SUPPORTED) ? "" : NAME_FREE_TRANSLATION_SUPPORTED;
                }
                DebugLog.d(TAG, "ocrscanner supportType = " + supportType);
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "getTransSupportType", e);
        }
        return supportType;
    }

    private boolean isToolActive() {
        List<OplusAppInfo> list = CalvoVoUtils.getAllTopAppInfo();
        boolean anyMatch = false;
        if (list != null) {
            anyMatch = list.stream().anyMatch(info -> {
                ApplicationInfo appInfo = info.appInfo;
                return appInfo != null && TextUtils.equals(appInfo.packageName, mValidPkg);
            });
        }
        DebugLog.d(TAG, "isToolActive", "result = " + anyMatch);
        return anyMatch;
    }

    @Override
    public String getAlias() {
        return GLOBAL_TRANSLATION_ALIAS;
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
    public int getNameRes() {
        // Only the supportScreenTranslate flag gives the global translation label. Both
        // supportGlobalTranslation and an empty result fall back to the selected-translation
        // label.
        if (NAME_GLOBAL_TRANSLATION_SUPPORTED.equals(getTransSupportType())) {
            return R.string.coloros_ep_tool_global_translation;
        }
        return R.string.coloros_ep_tool_box_selected_translation;
    }

    @Override
    public String[] getPkgs() {
        return new String[]{"com.coloros.ocrscanner"};
    }

    @Override
    public void handle() {
        super.handle();
        try {
            Intent intent = new Intent(GLOBAL_TRANSLATION_ACTION);
            intent.setPackage(this.mValidPkg);
            intent.putExtra(GLOBAL_TRANSLATION_EXTRA_ENTRANCE, this.mContext.getPackageName());
            // From API 26 this service start has to use startForegroundService.
            if (Build.VERSION.SDK_INT >= 26) {
                this.mContext.startForegroundService(intent);
            } else {
                this.mContext.startService(intent);
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "handle startService: ServiceNotFoundException");
        }
    }

    @Override
    public boolean isToolAvailable() {
        // Requires the base checks plus at least one of the two metadata flags.
        return super.isToolAvailable() && !TextUtils.isEmpty(getTransSupportType());
    }
}
