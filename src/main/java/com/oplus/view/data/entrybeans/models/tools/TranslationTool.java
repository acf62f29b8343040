/*
 * Sidebar tool that opens the translation screen of mValidPkg through an implicit action
 * restricted to that package. It passes this app's own package name as an extra. Any exception
 * during the launch is logged and swallowed, so handle never propagates a failure.
 */
package com.oplus.view.data.entrybeans.models.tools;

import android.content.Context;
import android.content.Intent;

import com.coloros.calvovo.utils.DebugLog;
import com.coloros.smartsidebar.R;

import launcher.ActivityLauncher;

public class TranslationTool extends AbsTool {
    private static final String TRANSLATION_ALIAS = "translation";
    private static final String TRANSLATION_ACTION = "coloros.intent.action.TRANSLATION.COMPASS";
    /**
     * Extra key under which the receiving app gets this app's package name, read from mContext.
     */
    private static final String TRANSLATION_EXTRA_ENTRANCE = "extra_from_package";

    public TranslationTool(Context context) {
        super(context);
    }

    @Override
    public String[] getPkgs() {
        return new String[]{"com.coloros.translate"};
    }

    @Override
    public void handle(){
        super.handle();
        try {
            Intent intent = new Intent(TRANSLATION_ACTION);
            intent.setPackage(mValidPkg);
            intent.putExtra(TRANSLATION_EXTRA_ENTRANCE, mContext.getPackageName());
            // CLEAR_TOP finishes activities above an existing instance of the target in its task
            // instead of stacking another copy. NEW_TASK starts the target in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ActivityLauncher.startActivity(intent);
        } catch (Exception e){
            DebugLog.e(TAG, "handle startActivity",e);
        }
    }

    @Override
    public boolean isToolAvailable() {
        return super.isToolAvailable();
    }

    @Override
    public String getAlias() {
        return TRANSLATION_ALIAS;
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
    public int getNameRes() {
        return R.string.coloros_ep_tool_translation;
    }
}
