/*
 * Opens the translation app in mValidPkg through the COMPASS action, with new-task and clear-top
 * flags and this app's package name as the source extra. Availability is just the base class
 * check, and any exception during the start is logged.
 */
package com.coloros.calvovo.models.tools;

import android.content.Context;
import android.content.Intent;

import com.coloros.calvovo.utils.DebugLog;
import com.coloros.smartsidebar.R;
import com.oplus.compat.a.a_2;

/**
 * Represent translation entry.
 */
public class TranslationTool extends AbsTool {
    private static final String TRANSLATION_ACTION = "coloros.intent.action.TRANSLATION.COMPASS";
    private static final String TRANSLATION_ALIAS = "translation";

    //extra args
    private static final String TRANSLATION_EXTRA_ENTRANCE = "extra_from_package";

    public TranslationTool(Context context) {
        super(context);
    }

    @Override
    public String getAlias() {
        return TRANSLATION_ALIAS;
    }

    @Override
    public int getNameRes() {
        return R.string.coloros_ep_tool_translation;
    }

    @Override
    public int getCategory() {
        return 1;
    }

    @Override
    public int getIconRes() {
        return R.drawable.coloros_ep_tool_translate;
    }

    @Override
    public String[] getPkgs() {
        return new String[] { "com.coloros.translate" };
    }

    @Override
    public boolean isToolAvailable() {
        // This override adds nothing beyond the base class check.
        return super.isToolAvailable();
    }

    @Override
    protected void handle() {
        super.handle();
        try {
            Intent itemIntent = new Intent(TRANSLATION_ACTION);
            itemIntent.setPackage(mValidPkg);
            itemIntent.putExtra(TRANSLATION_EXTRA_ENTRANCE, mContext.getPackageName());
            // CLEAR_TOP brings an existing instance of the target activity forward and removes
            // activities above it in its task, instead of stacking another copy.
            itemIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            a_2.a(itemIntent);
        } catch (Exception e) {
            // Any exception, such as no matching activity, is logged and not rethrown.
            DebugLog.e(TAG, "handle startActivity", e);
        }
    }
}
