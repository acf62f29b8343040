/*
 * Opens the translation app's compass activity for either translate package. The entry is offered
 * only when that package does not declare the newer screen-translation support.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.tools;

import app.res.DrawableIds;
import app.res.StringIds;

import android.content.Context;
import android.content.Intent;

import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoUtils;
import com.oplus.smartsidebar.utils.AppPlatformUtils;

public class TranslationTool extends AbsTool {
    private static final String TRANSLATION_ALIAS = "translation";
    private static final String TRANSLATION_ACTION = "coloros.intent.action.TRANSLATION.COMPASS";
    private static final String TRANSLATION_EXTRA_ENTRANCE = "extra_from_package";

    private static final String NAME_NEW_TRANSLATION_SUPPORTED = "support_screen_translation";

    public TranslationTool(Context context) {
        super(context);
    }

    /**
     * True unless mValidPkg declares support_screen_translation at exactly version 1. This is the
     * reverse of the test GlobalTranslationTool uses to pick a translate package.
     */
    private boolean isTranslateAvailable() {
        return CalvoVoUtils.getMetaDataVersionByPackage(mValidPkg, NAME_NEW_TRANSLATION_SUPPORTED) != 1;
    }

    @Override
    public int getNameRes() {
        return StringIds.coloros_ep_tool_translation;
    }

    @Override
    public int getIconRes() {
        return DrawableIds.coloros_ep_tool_translate;
    }

    @Override
    public String getAlias() {
        return TRANSLATION_ALIAS;
    }

    @Override
    public String[] getPkgs() {
        String[] pkgs = {"com.coloros.translate", "com.oplus.translate"};
        return pkgs;
    }

    @Override
    public void handle() {
        super.handle();
        try {
            Intent it = new Intent(TRANSLATION_ACTION);
            it.setPackage(mValidPkg);
            it.putExtra(TRANSLATION_EXTRA_ENTRANCE, mContext.getPackageName());
            // NEW_TASK starts the activity in its own task, and CLEAR_TOP closes any activities
            // above an existing instance. Any exception is logged and swallowed.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            AppPlatformUtils.startActivity(it);
        } catch (Exception e) {
            DebugLog.e(TAG, "handle startActivity", e);
        }
    }

    @Override
    public boolean isToolAvailable() {
        return super.isToolAvailable() && isTranslateAvailable();
    }

    @Override
    public int getCategory() {
        return 1;
    }
}
