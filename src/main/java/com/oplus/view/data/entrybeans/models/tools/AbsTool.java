/*
 * Base for tools: each tool picks the first installed package from its candidates, loads its label
 * from a string resource and tracks a design version read from that package's metadata. The
 * constructor does this setup through overridable getters (getPkgs, getNameRes, getValidPkg), so
 * subclass overrides that return constants are already in effect during construction. The default
 * click Callback forwards to handle, which subclasses override to run their action.
 * updateLabelIfNeeded and updateDesignVersion can be called again later to refresh state, and
 * isToolAvailable rechecks the package on every call.
 */
package com.oplus.view.data.entrybeans.models.tools;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoUtils;
import com.oplus.view.data.entrybeans.models.beans.ItemBean;

import java.util.Arrays;
import java.util.Objects;

public abstract class AbsTool {
    /**
     * Taken from the runtime class, so log lines name the concrete tool, not AbsTool.
     */
    public final String TAG = this.getClass().getSimpleName();

    public final Context mContext;
    public String mValidPkg;
    public String mAlias;
    public String mLabel;

    public String mAssetName;
    public String mAssetNightName;
    public String mImageAssetsFolder;
    public float mAssetScale;

    public int mNameRes;
    public int mIconRes = 0;
    public String[] mPkgs;
    public boolean mIsZoomWindow = false;
    public int mCategory;
    public boolean mEnableLabelChanged = false;
    /**
     * Ignores all three arguments and just calls handle, so overriding handle in a subclass
     * changes what a click does without replacing this callback.
     */
    public ItemBean.Callback mCallback = (context, itemBean, isAllAppsShowing) -> handle();
    public int mClickType = 0;

    public int getDesignVersion() {
        return mDesignVersion;
    }

    public int mDesignVersion = 0;
    public Intent mSplitIntent;
    public static final String TOOL_SIDEBAR_VERSION_SUFFIX = "VersionForSidebar";

    /**
     * For example, a subclass named AlipayScanTool looks up the metadata key
     * "AlipayScanToolVersionForSidebar".
     */
    public String getDesignVersionMetaDataName() {
        return this.getClass().getSimpleName() + TOOL_SIDEBAR_VERSION_SUFFIX;
    }

    /**
     * Returns true only when the package metadata gives a version different from the stored one.
     * For example, with 0 stored and the package reporting 2, mDesignVersion becomes 2 and true is
     * returned, and a second call then returns false. Without a valid package nothing is read and
     * false is returned.
     */
    public Boolean updateDesignVersion() {
        String metaDataName = getDesignVersionMetaDataName();
        if (metaDataName == null || TextUtils.isEmpty(metaDataName)) {
            return false;
        }
        if (getValidPkg() == null || TextUtils.isEmpty(getValidPkg())) {
            return false;
        }
        int newDesignVersion = CalvoVoUtils.getMetaDataVersionByPackage(
                getValidPkg(), metaDataName);
        boolean isUpdate = mDesignVersion != newDesignVersion;
        if (isUpdate) {
            mDesignVersion = newDesignVersion;
        }
        return isUpdate;
    }


    /**
     * 获取Lottie动画特效资源的存储名称
     *
     * @return Lottie动画特效资源的文件名称
     */
    public String getAssetName() {
        return mAssetName;
    }

    /**
     * 获取暗色模式下的Lottie动画特效资源的存储名称
     *
     * @return 暗色模式下的Lottie动画特效资源的文件名称
     */
    public String getAssetNightName() {
        return mAssetNightName;
    }

    /**
     * 获取Lottie动画特效资源的尺寸规格的缩放倍数
     *
     * @return Lottie动画特效资源的尺寸规格的缩放倍数
     */
    public float getAssetScale() {
        return mAssetScale;
    }

    /**
     * Base returns null, meaning there is no split-screen intent; this ignores mSplitIntent unless
     * a subclass overrides it.
     */
    public Intent getSplitIntent() {
        return null;
    }

    public String getSplitPkgName() {
        return null;
    }

    public AbsTool(Context context) {
        mContext = context;
        // Walks the candidates in order, and anyMatch stops at the first installed one: with {"a",
        // "b"} both installed, "a" becomes the valid package. If none is installed, mValidPkg
        // stays null.
        if (getPkgs() != null && getPkgs().length > 0) {
            Arrays.stream(getPkgs()).anyMatch(pkgName -> {
                if (CalvoVoUtils.isAppInstalled(context, pkgName, false)) {
                    setValidPkg(pkgName);
                    return true;
                }
                return false;
            });
        }
        if (getNameRes() != 0) {
            // A failed string lookup is logged and leaves the label unset instead of failing
            // construction.
            try {
                setLabel(context.getString(getNameRes()));
            } catch (Exception e) {
                DebugLog.e(TAG, "init AbsTool", e);
            }
        }
        // Runs last so that it sees the valid package chosen above.
        updateDesignVersion();
    }

    /**
     * 工具类初始化的依赖接口
     *
     * @return 待检查可用性的依赖包名的数组
     */
    public String[] getDependentPkgs() {
        // Single-element array holding mValidPkg, which is null when no candidate was installed.
        String[] infos = new String[1];
        infos[0] = mValidPkg;
        return infos;
    }

    /**
     * 工具标签更新
     *
     * @return 是否需要更新
     */
    public boolean updateLabelIfNeeded() {
        boolean isNeedChanged = false;
        // Only tools with mEnableLabelChanged set re-read their name resource. When the current
        // resource text differs from the stored label, the label is replaced and true is returned;
        // otherwise false.
        if (mEnableLabelChanged && getNameRes() != 0) {
            String defaultLabel = mContext.getString(getNameRes());
            isNeedChanged = defaultLabel != null && !defaultLabel.equals(getLabel());
            if (isNeedChanged) {
                setLabel(defaultLabel);
            }
        }
        return isNeedChanged;
    }

    /**
     * 工具点击处理，若是有特殊或者其他自定义的处理时，应该在此函数进行复写
     */
    public void handle() {
        DebugLog.d(TAG, "handle");
    }

    /**
     * 判断图标、名称资源、分类、Alias 和 label 是否相等
     *
     * @param o 传入要对比对象
     * @return 检测结果
     */
    @Override
    public boolean equals(Object o) {
        // Compares the fields directly, not through the getters, so subclasses that return
        // constants from getIconRes, getAlias or getCategory without setting the fields are
        // compared on the base field values only.
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AbsTool tool = (AbsTool) o;

        if (mIconRes != tool.mIconRes) {
            return false;
        }
        if (mNameRes != tool.mNameRes) {
            return false;
        }
        if (mCategory != tool.mCategory) {
            return false;
        }
        if (!TextUtils.equals(mAlias, tool.mAlias)) {
            return false;
        }
        return TextUtils.equals(mLabel, tool.mLabel);

    }

    /**
     * 通用的生成hashCode的代码
     *
     * @return 当前对象的hashCode
     */
    @Override
    public int hashCode() {
        // Uses the same five fields as equals, so equal tools get equal hashes.
        int result = Objects.hashCode(mAlias);
        result = 31 * result + mIconRes;
        result = 31 * result + mNameRes;
        result = 31 * result + Objects.hashCode(mLabel);
        result = 31 * result + mCategory;
        return result;
    }

    /**
     * 析构
     */
    public void destroy() {
        // Base only logs; subclasses that hold resources can override it to release them.
        DebugLog.d(TAG, "destroy");
    }

    public String getAlias() {
        return mAlias;
    }

    public void setAlias(String alias) {
        mAlias = alias;
    }

    public int getNameRes() {
        return mNameRes;
    }

    public int getIconRes() {
        return mIconRes;
    }

    public ItemBean.Callback getCallback() {
        return mCallback;
    }

    public void setValidPkg(String validPkg) {
        mValidPkg = validPkg;
    }

    public String getValidPkg() {
        return mValidPkg;
    }

    public String[] getPkgs() {
        return mPkgs;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setZoomWindow(boolean zoomWindow) {
        mIsZoomWindow = zoomWindow;
    }

    public void setCategory(int category) {
        mCategory = category;
    }

    public int getCategory() {
        return mCategory;
    }

    public boolean isLabelChangeEnable() {
        return mEnableLabelChanged;
    }

    public boolean isToolAvailable() {
        // Needs a non-empty valid package that is both installed and not reported unavailable. It
        // is evaluated fresh on each call, so uninstalling the app later makes it false.
        boolean result = !TextUtils.isEmpty(getValidPkg())
                && CalvoVoUtils.isAppInstalled(
                mContext, getValidPkg(), false)
                && !CalvoVoUtils.isAppUnavailable(mContext,
                getValidPkg(), false);
        // The package and result are logged only in debuggable builds.
        if (DebugLog.isDebuggable()) {
            DebugLog.d(TAG, "isToolEnable", "validPkg = "
                    + CalvoVoUtils.formatPkgName(getValidPkg()) + ", result = " + result);
        }
        return result;
    }

    /**
     * 设置工具的点击事件类型
     */
    public void setmClickType(int clickType) {
        mClickType = clickType;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("valiadPkg = ").append(CalvoVoUtils.formatPkgName(mValidPkg))
                .append(", alias = ").append(CalvoVoUtils.formatPkgName(mAlias))
                .append(", label = ").append(mLabel)
                .append(", nameRes = ").append(mNameRes)
                .append(", iconRes = ").append(mIconRes)
                .append(", assetName = ").append(mAssetName)
                .append(", imageAssetsFolder = ").append(mImageAssetsFolder)
                .append(", category + ").append(mCategory);
        return sb.toString();
    }
}
