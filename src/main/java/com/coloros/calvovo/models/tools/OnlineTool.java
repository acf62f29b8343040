/*
 * Wraps one OnlineEntryBean supplied at construction as a tool, deriving alias, label, package
 * list and recommendation order from the bean's fields. Each accessor handles a null bean by
 * returning an empty or zero value. handle and isToolAvailable pass the bean to c_2.a.
 */
package com.coloros.calvovo.models.tools;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.calvovo.utils.DebugLog;
import com.oplus.repository.database.OnlineEntryBean;
import com.oplus.utils.c_2;

/**
 * Represent Online entry.
 */
public class OnlineTool extends AbsTool {
    /**
     * Prefix joined to the bean's alias name; e.g. alias name "scan" yields "Online#scan".
     */
    public static final String ONLINE_PREFIX = "Online#";

    private OnlineEntryBean mOnlineEntry = null;

    public OnlineTool(Context context, OnlineEntryBean entry) {
        super(context);
        mOnlineEntry = entry;
    }

    @Override
    public String getAlias() {
        if (mOnlineEntry != null) {
            return ONLINE_PREFIX + mOnlineEntry.getAliasName();
        }
        return "";
    }

    @Override
    public String getLabel() {
        if (mOnlineEntry != null) {
            // The translated name is preferred; a null or empty translation falls back to the raw
            // name.
            if (!TextUtils.isEmpty(mOnlineEntry.getNameTranslated())) {
                return mOnlineEntry.getNameTranslated();
            }
            return mOnlineEntry.getName();
        }

        return "";
    }

    @Override
    protected void handle() {
        super.handle();
        if (mOnlineEntry == null) {
            return;
        }

        try {
            c_2.a.b(mOnlineEntry);
        } catch (Exception e) {
            DebugLog.e(TAG, "handle startService: ServiceNotFoundException");
        }
    }

    @Override
    public int getCategory() {
        return 1;
    }

    @Override
    public boolean isToolAvailable() {
        // A null bean makes the tool unavailable without calling c_2.a.
        return mOnlineEntry != null
                ? c_2.a.a(mOnlineEntry) : false;
    }

    @Override
    public String[] getPkgs() {
        if (mOnlineEntry != null) {
            String pkg = mOnlineEntry.getBusinessPkgName();
            // A null or empty business package yields an empty array rather than an array holding
            // an empty string.
            if (!TextUtils.isEmpty(pkg)) {
                return new String[] { pkg };
            }
        }
        return new String[0];
    }

    public long getRecommendOrder() {
        // The bean id serves as the recommendation order; a null bean or null id gives 0.
        return mOnlineEntry != null && mOnlineEntry.getId() != null ? mOnlineEntry.getId() : 0;
    }

    public String getPictureLink() {
        return mOnlineEntry != null && mOnlineEntry.getPictureLink() != null ? mOnlineEntry.getPictureLink() : "";
    }
}
