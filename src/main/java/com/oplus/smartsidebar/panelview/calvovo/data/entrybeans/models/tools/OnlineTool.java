/*
 * Turns an OnlineEntryBean into a sidebar tool whose alias, label, packages, picture link, split
 * intent and launch all come from that entry. Most accessors return an empty string, an empty
 * array, 0 or null when the entry is null. Launching and the availability check go through
 * FluidCloudAutoLaunch.instance. Availability also requires that ToolEntryHelper's active instance
 * does not report this tool through isOnLineToolExist.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.tools;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.coloros.calvovo.utils.DebugLog;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.ToolEntryHelper;
import com.oplus.smartsidebar.permanent.repository.database.OnlineEntryBean;
import com.oplus.smartsidebar.utils.FluidCloudAutoLaunch;

public class OnlineTool extends AbsTool {
    /**
     * Prepended to the entry's alias name, so an entry aliased "x" reports the alias "Online#x".
     */
    public static final String ONLINE_PREFIX = "Online#";
    private OnlineEntryBean mOnlineEntry;

    public OnlineTool(Context context, OnlineEntryBean entry) {
        super(context);
        mOnlineEntry = entry;
    }

    @Override
    public boolean isToolAvailable() {
        if (mOnlineEntry == null) {
            return false;
        }
        // The log message ties this case to a local tool that already exists; the online tool is
        // hidden in that case.
        if (ToolEntryHelper.getActiveInstance().isOnLineToolExist(this)) {
            DebugLog.d(TAG, "onLineTool is not available for local tool existed");
            return false;
        }
        return FluidCloudAutoLaunch.instance.isAvailable(mOnlineEntry, null);
    }

    /**
     * The entry id serves as the order; a null entry or a null id gives 0.
     */
    public long getRecommendOrder() {
        if (mOnlineEntry != null && mOnlineEntry.getId() != null) {
            return mOnlineEntry.getId();
        }
        return 0L;
    }

    @Override
    public String getAlias() {
        if (mOnlineEntry != null) {
            return ONLINE_PREFIX + mOnlineEntry.getAliasName();
        }
        return "";
    }

    @Override
    public int getCategory() {
        return 1;
    }

    @Override
    public String[] getPkgs() {
        if (mOnlineEntry != null) {
            String pkg = mOnlineEntry.getBusinessPkgName();
            // A null or empty business package gives an empty array, which getValidPkg reads as
            // having no package.
            if (TextUtils.isEmpty(pkg)) {
                return new String[0];
            }
            return new String[]{pkg};
        }
        return new String[0];
    }

    @Override
    public void handle() {
        super.handle();
        if (mOnlineEntry == null) {
            return;
        }
        try {
            // Any exception from the launch is caught and logged, so a click never propagates it.
            FluidCloudAutoLaunch.instance.launch(mOnlineEntry, null);
        } catch (Exception e) {
            DebugLog.e(TAG, "handle startService: ServiceNotFoundException");
        }
    }

    @Override
    public String getChineseName() {
        return mOnlineEntry.getName();
    }

    @Override
    public String getLabel() {
        if (mOnlineEntry != null) {
            // Prefers the translated name and falls back to the plain name when the translation is
            // null or empty.
            return !TextUtils.isEmpty(mOnlineEntry.getNameTranslated()) ? mOnlineEntry.getNameTranslated() : mOnlineEntry.getName();
        }
        return "";
    }

    public String getPictureLink() {
        if (mOnlineEntry != null && mOnlineEntry.getPictureLink() != null) {
            return mOnlineEntry.getPictureLink();
        }
        return "";
    }

    @Override
    public Intent getSplitIntent() {
        if (mOnlineEntry == null) {
            return null;
        }
        return FluidCloudAutoLaunch.instance.getIntent(mOnlineEntry);
    }

    @Override
    public String getSplitPkgName() {
        if (mOnlineEntry == null) {
            return null;
        }
        return mOnlineEntry.getAvailableBusinessPkgName();
    }

    @Override
    public String getValidPkg() {
        String activePkg = "";
        // A non-empty getPkgs result is possible only with a non-null entry, so reading the entry
        // afterwards needs no extra null check.
        if (getPkgs().length <= 0) {
            return activePkg;
        }
        // Returns the entry's available business package, not the business package that getPkgs
        // lists.
        activePkg = mOnlineEntry.getAvailableBusinessPkgName();
        return activePkg;
    }
}
