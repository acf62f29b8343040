/*
 * Wraps one OnlineEntryBean as a sidebar tool, taking its alias, label, picture, packages, order
 * and launch target from that bean. Launching and the availability decision are delegated to
 * OnlineEntryLauncher. Every getter handles a null bean by returning an empty value, 0 or null,
 * and a tool without a bean reports itself unavailable.
 */
package com.oplus.view.data.entrybeans.models.tools;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.coloros.calvovo.utils.DebugLog;
import com.oplus.resident.repository.database.OnlineEntryBean;

import helpers.OnlineEntryLauncher;

public class OnlineTool extends AbsTool {
    /**
     * Prefixed to the bean's alias name, so an alias name of weather becomes Online#weather.
     */
    public static final String ONLINE_PREFIX = "Online#";
    private OnlineEntryBean mOnlineEntry = null;

    public OnlineTool(Context context, OnlineEntryBean onlineEntryBean) {
        super(context);
        this.mOnlineEntry = onlineEntryBean;
    }

    @Override
    public String getAlias() {
        return this.mOnlineEntry != null ? "Online#" + this.mOnlineEntry.getAliasName() : "";
    }

    @Override
    public int getCategory() {
        return 1;
    }

    @Override
    public String getLabel() {
        OnlineEntryBean onlineEntryBean = this.mOnlineEntry;
        if (onlineEntryBean != null) {
            // The translated name is preferred, and an empty or null translation falls back to the
            // raw name.
            return !TextUtils.isEmpty(onlineEntryBean.getNameTranslated()) ? this.mOnlineEntry.getNameTranslated() : this.mOnlineEntry.getName();
        }
        return "";
    }

    public String getPictureLink() {
        OnlineEntryBean onlineEntryBean = this.mOnlineEntry;
        return (onlineEntryBean == null || onlineEntryBean.getPictureLink() == null) ? "" : this.mOnlineEntry.getPictureLink();
    }

    @Override
    public String[] getPkgs() {
        OnlineEntryBean onlineEntryBean = this.mOnlineEntry;
        String businessPkgName = onlineEntryBean != null ? onlineEntryBean.getBusinessPkgName() : "";
        // An empty or null business package gives an empty array, not an array holding an empty
        // string.
        return !TextUtils.isEmpty(businessPkgName) ? new String[]{businessPkgName} : new String[0];
    }

    /**
     * Uses the entry id as the order, or 0 when the bean or its id is missing.
     */
    public long getRecommendOrder() {
        OnlineEntryBean onlineEntryBean = this.mOnlineEntry;
        if (onlineEntryBean == null || onlineEntryBean.getId() == null) {
            return 0L;
        }
        return this.mOnlineEntry.getId().longValue();
    }

    @Override
    public Intent getSplitIntent() {
        OnlineEntryBean onlineEntryBean = this.mOnlineEntry;
        if (onlineEntryBean == null) {
            return null;
        }
        return OnlineEntryLauncher.instance.getIntent(onlineEntryBean);
    }

    @Override
    public String getSplitPkgName() {
        OnlineEntryBean onlineEntryBean = this.mOnlineEntry;
        if (onlineEntryBean == null) {
            return null;
        }
        return onlineEntryBean.getAvailableBusinessPkgName();
    }

    @Override
    public void handle() {
        super.handle();
        OnlineEntryBean onlineEntryBean = this.mOnlineEntry;
        if (onlineEntryBean == null) {
            return;
        }
        try {
            // Launch failures are logged and swallowed.
            OnlineEntryLauncher.instance.launch(onlineEntryBean, null);
        } catch (Exception e) {
            DebugLog.e(TAG, "handle startService: ServiceNotFoundException");
        }
    }

    @Override
    public boolean isToolAvailable() {
        OnlineEntryBean onlineEntryBean = this.mOnlineEntry;
        // A null bean is never available; otherwise the launcher decides.
        return onlineEntryBean != null && OnlineEntryLauncher.instance.isAvailable(onlineEntryBean);
    }
}
