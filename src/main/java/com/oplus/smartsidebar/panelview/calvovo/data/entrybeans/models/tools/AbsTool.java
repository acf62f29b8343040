/*
 * Base for sidebar tools: during construction it picks the first installed package from the tool's
 * list, loads the label from a string resource and reads a design version from that package's
 * metadata. Subclasses supply packages, resources, alias and category by overriding getters, and
 * put their action in handle, which the default click callback calls. isToolAvailable,
 * updateLabelIfNeeded and updateDesignVersion recheck availability, label and design version
 * later. destroy is the hook where a subclass releases what it registered.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.tools;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.coloros.common.App;
import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoUtils;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.beans.ItemBean;

import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

public abstract class AbsTool {
    /**
     * Appended to the simple class name to form the metadata key, e.g. AlipayScanTool becomes
     * AlipayScanToolVersionForSidebar.
     */
    protected static final String TOOL_SIDEBAR_VERSION_SUFFIX = "VersionForSidebar";
    /**
     * Built from the runtime class, so log lines carry the concrete subclass name.
     */
    protected final String TAG = getClass().getSimpleName();
    protected final Context mContext;
    /**
     * Ignores the context, bean and long-press flag and always calls handle, so a long press does
     * the same as a tap unless a subclass replaces mCallback.
     */
    protected ItemBean.Callback mCallback = (context, bean, longPress) -> {
        handle();
    };
    protected int mClickType = 0;

    protected String[] mPkgs;
    protected String mValidPkg;
    protected String mAlias;
    protected String mLabel;
    protected int mNameRes;
    protected int mIconRes = 0;
    protected String mAssetName;
    protected String mAssetNightName;
    protected float mAssetScale;
    protected String mImageAssetsFolder;
    protected int mCategory;
    protected boolean mIsZoomWindow = false;
    protected Intent mSplitIntent;
    protected int mDesignVersion = 0;
    protected boolean mEnableLabelChanged = false;

    public AbsTool(final Context context) {
        mContext = context;
        // These getters run inside the superclass constructor, before subclass field initializers;
        // an override that reads a subclass field would see it unset, which is why the subclasses
        // return literals.
        if (getPkgs() != null && getPkgs().length > 0) {
            // anyMatch stops at the first installed package, so array order sets priority; if none
            // is installed, mValidPkg stays null.
            Arrays.stream(getPkgs())
                    .anyMatch(p -> {
                        boolean isInstalled = CalvoVoUtils.isAppInstalled(context, p, false);
                        if (isInstalled) {
                            setValidPkg(p);
                        }
                        return isInstalled;
                    });
        }


        if (getNameRes() != 0) {
            // A failed lookup is logged and leaves mLabel null instead of failing construction.
            try {
                setLabel(context.getString(getNameRes()));
            } catch (Exception e) {
                DebugLog.e(TAG, "init AbsTool", e);
            }
        }

        // Runs last because it needs the valid package resolved above.
        updateDesignVersion();
    }

    public void destroy() {
        DebugLog.d(TAG, "destroy");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AbsTool absTool = (AbsTool) o;

        // Compares the same five fields that hashCode combines, which keeps the two consistent.
        if (mIconRes != absTool.mIconRes) return false;
        if (mNameRes != absTool.mNameRes) return false;
        if (mCategory != absTool.mCategory) return false;
        if (!TextUtils.equals(mAlias, absTool.mAlias)) return false;
        return TextUtils.equals(mLabel, absTool.mLabel);
    }

    public String getAlias() {
        return mAlias;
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

    public ItemBean.Callback getCallback() {
        return mCallback;
    }

    public int getCategory() {
        return mCategory;
    }

    /**
     * 获取工具中文名
     *
     * @return String
     */
    public String getChineseName() {
        // Works on a copy of the app configuration so the shared configuration is left untouched.
        Configuration configuration = new Configuration(App.sContext.getResources().getConfiguration());
        Locale locale = new Locale("zh", "rCN");
        configuration.setLocale(locale);
        // With no name resource the method returns an empty string without creating a context.
        if (getNameRes() == 0) {
            return "";
        }
        return App.sContext.createConfigurationContext(configuration).getText(getNameRes()).toString();
    }

    public String[] getDependentPkgs() {
        return getPkgs();
    }

    public int getDesignVersion() {
        return mDesignVersion;
    }

    public String getDesignVersionMetaDataName() {
        return getClass().getSimpleName() + TOOL_SIDEBAR_VERSION_SUFFIX;
    }

    public int getIconRes() {
        return mIconRes;
    }

    public String getLabel() {
        return mLabel;
    }

    public int getNameRes() {
        return mNameRes;
    }

    public String[] getPkgs() {
        return mPkgs;
    }

    public Intent getSplitIntent() {
        return null;
    }

    public String getSplitPkgName() {
        return null;
    }

    public String getValidPkg() {
        return mValidPkg;
    }

    public void handle() {
        DebugLog.d(TAG, "handle");
    }

    @Override
    public int hashCode() {
        int result = Objects.hashCode(mAlias);
        result = 31 * result + mIconRes;
        result = 31 * result + mNameRes;
        result = 31 * result + Objects.hashCode(mLabel);
        result = 31 * result + mCategory;
        return result;
    }

    public boolean isLabelChangeEnable() {
        return mEnableLabelChanged;
    }

    public boolean isSupportZoomWindow() {
        return false;
    }

    /**
     * All three checks must pass and short-circuit in order: a non-empty package, then installed,
     * then not reported unavailable.
     */
    public boolean isToolAvailable() {
        return !TextUtils.isEmpty(getValidPkg())
                && CalvoVoUtils.isAppInstalled(mContext, getValidPkg(), false)
                && !CalvoVoUtils.isAppUnavailable(mContext, getValidPkg(), false);
    }

    public void onDependentPkgsChanged() {
        DebugLog.d(TAG, "onDependentPkgsChanged");
    }

    public void setAlias(String alias) {
        mAlias = alias;
    }

    public void setCategory(int category) {
        mCategory = category;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public void setValidPkg(String pkg) {
        mValidPkg = pkg;
    }

    public void setZoomWindow(boolean isZoomWindow) {
        mIsZoomWindow = isZoomWindow;
    }

    public void setmClickType(int clickType) {
        mClickType = clickType;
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

    /**
     * 更新设计稿版本号
     *
     * @return Boolean 设计稿版本是否更新
     */
    public Boolean updateDesignVersion() {
        String metaDataName = getDesignVersionMetaDataName();
        // Returns false without querying when there is no metadata key or no valid package,
        // leaving mDesignVersion unchanged.
        if (metaDataName == null
                || TextUtils.isEmpty(metaDataName)
                || getValidPkg() == null
                || TextUtils.isEmpty(getValidPkg())) {return Boolean.FALSE;}

        int newVersion = CalvoVoUtils.getMetaDataVersionByPackage(getValidPkg(), metaDataName);
        // Reports true only for an increase but stores the new value either way; e.g. stored 2 and
        // metadata 3 give true and store 3, while metadata 1 gives false and lowers the stored
        // value to 1.
        boolean result = newVersion > mDesignVersion;
        mDesignVersion = newVersion;
        return result;
    }

    public boolean updateLabelIfNeeded() {
        boolean needUpdate = false;
        // Only tools that set mEnableLabelChanged and have a name resource take part; all others
        // return false.
        if (mEnableLabelChanged && getNameRes() != 0) {
            // Called before the reload so that a subclass can react to package changes first.
            onDependentPkgsChanged();


            String newLabel = mContext.getString(getNameRes());
            // Compares against the current label; a null current label and a non-null new string
            // count as a change.
            needUpdate = newLabel != null && !newLabel.equals(getLabel());

            if (needUpdate) {
                setLabel(newLabel);
            }
        }

        return needUpdate;
    }

}
