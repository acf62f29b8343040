/*
 * Base for clickable tools. Each subclass supplies candidate packages, name and icon resources, an
 * alias and a category, and overrides handle with its action. The constructor takes the first
 * installed candidate as the valid package and loads the label from the name resource, so both
 * results depend on overridable getters that run during construction. The shared callback sends
 * every click to handle. isToolAvailable rechecks the valid package each time it is called, and
 * equals and hashCode compare the stored alias, label, resource and category fields.
 */
package com.coloros.calvovo.models.tools;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.calvovo.models.EntryHook;
import com.coloros.calvovo.models.beans.ItemBean;
import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoUtils;

import java.util.Arrays;
import java.util.Objects;

public abstract class AbsTool implements EntryHook {
    protected final String TAG = getClass().getSimpleName();
    protected final Context mContext;
    protected String[] mPkgs;
    protected String mValidPkg;
    protected String mLabel;
    protected String mAlias;
    protected int mIconRes = 0;
    protected int mNameRes;
    protected int mCategory;
    protected boolean mIsZoomWindow = false;

    protected String mAssetName;
    protected String mAssetNightName;
    protected float mAssetScale;
    protected String mImageAssetsFolder;

    protected boolean mEnableLabelChanged = false;

    /**
     * Ignores its view, bean and type arguments; virtual dispatch sends each click to the
     * subclass's handle.
     */
    protected ItemBean.Callback mCallback = (view, bean, type) -> handle();

    public AbsTool(Context context) {
        this.mContext = context;

        // Calls the overridable getPkgs, so a subclass that returns a constant array is used here
        // even when mPkgs is unset.
        if (getPkgs() != null && getPkgs().length > 0) {
            // anyMatch stops at the first match, so the earliest installed package in array order
            // wins: for {"p1","p2"} with both installed, only p1 is checked and kept. If none is
            // installed, mValidPkg stays null.
            Arrays.stream(getPkgs()).anyMatch(pkg -> {
                if (CalvoVoUtils.isAppInstalled(mContext, pkg, false)) {
                    setValidPkg(pkg);
                    return true;
                }
                return false;
            });
        }

        if (getNameRes() != 0) {
            // A failed string lookup is logged and leaves the label unset instead of aborting
            // construction.
            try {
                setLabel(context.getString(getNameRes()));
            } catch (Exception e) {
                DebugLog.e(TAG, "init AbsTool", e);
            }
        }
    }

    public ItemBean.Callback getCallback() {
        return mCallback;
    }

    public void destroy() {
        DebugLog.d(TAG, "destroy");
    }

    protected void handle() {
        DebugLog.d(TAG, "handle");
    }

    public boolean isToolAvailable() {
        // Short-circuits: a null or empty valid package gives false without calling either
        // installation check. Otherwise the package must be installed and not unavailable at the
        // moment of the call.
        boolean result = !TextUtils.isEmpty(getValidPkg())
                && CalvoVoUtils.isAppInstalled(mContext, getValidPkg(), false)
                && !CalvoVoUtils.isAppUnavailable(mContext, getValidPkg(), false);
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "isToolEnable", "validPkg = " + CalvoVoUtils.formatPkgName(getValidPkg())
                    + ", result = " + result);
        }
        return result;
    }

    public String getAlias() {
        return mAlias;
    }

    public void setAlias(String alias) {
        this.mAlias = alias;
    }

    public int getIconRes() {
        return mIconRes;
    }

    public int getNameRes() {
        return mNameRes;
    }

    public boolean updateLabelIfNeeded() {
        // Only tools that set mEnableLabelChanged re-read the name resource; a true result tells
        // the caller that the label was refreshed.
        if (mEnableLabelChanged && getNameRes() != 0) {
            setLabel(mContext.getString(getNameRes()));
            return true;
        }
        return false;
    }

    public boolean isLabelChangeEnable() {
        return mEnableLabelChanged;
    }

    public String[] getPkgs() {
        return mPkgs;
    }

    public String getValidPkg() {
        return mValidPkg;
    }

    public String[] getDependentPkgs() {
        // A one-element array holding mValidPkg, which is null when no candidate was installed at
        // construction.
        return new String[]{mValidPkg};
    }

    public void setValidPkg(String pkg) {
        this.mValidPkg = pkg;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        this.mLabel = label;
    }

    public int getCategory() {
        return mCategory;
    }

    public void setCategory(int category) {
        this.mCategory = category;
    }

    public String getAssetName() {
        return mAssetName;
    }

    public String getAssetNightName() {
        return mAssetNightName;
    }

    public float getAssetScale() {
        return mAssetScale;
    }

    public void setZoomWindow(boolean supportZoomWindow) {
        mIsZoomWindow = supportZoomWindow;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so instances of two different subclasses are never
        // equal, even when all their fields match.
        if (o == null || getClass() != o.getClass()) return false;

        AbsTool absTool = (AbsTool) o;

        // Compares the fields directly, not the overridable getters. Tools that only override
        // getAlias or getIconRes therefore compare with a null alias and a zero icon.
        if (mIconRes != absTool.mIconRes) return false;
        if (mNameRes != absTool.mNameRes) return false;
        if (mCategory != absTool.mCategory) return false;
        if (!Objects.equals(mAlias, absTool.mAlias)) return false;
        return Objects.equals(mLabel, absTool.mLabel);
    }

    @Override
    public int hashCode() {
        // Combines the same five fields that equals compares, so equal tools always get equal hash
        // codes.
        int result = Objects.hashCode(mAlias);
        result = 31 * result + mIconRes;
        result = 31 * result + mNameRes;
        result = 31 * result + Objects.hashCode(mLabel);
        result = 31 * result + mCategory;
        return result;
    }

    @Override
    public String toString() {
        return "valiadPkg = " + CalvoVoUtils.formatPkgName(mValidPkg)
                + ", alias = " + CalvoVoUtils.formatPkgName(mAlias)
                + ", label = " + mLabel
                + ", nameRes = " + mNameRes
                + ", iconRes = " + mIconRes
                + ", assetName = " + mAssetName
                + ", imageAssetsFolder = " + mImageAssetsFolder
                + ", category + " + mCategory;
    }
}
