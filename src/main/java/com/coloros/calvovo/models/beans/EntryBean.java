package com.coloros.calvovo.models.beans;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.calvovo.helpers.AppEntryHelper;
import com.coloros.calvovo.helpers.ShortcutEntryHelper;
import com.coloros.calvovo.models.AppInfo;
import com.coloros.calvovo.models.EntryHook;
import com.coloros.calvovo.models.shortcuts.Shortcut;
import com.coloros.calvovo.models.tools.AbsTool;
import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A panel entry: tool, shortcut or app. Every constructor is private, so instances come only from
 * Factory or SeparatorBean.
 */
public class EntryBean extends ItemBean {
    private static final String TAG = "EntryBean";

    /**
     * Each constructor stores the alias only after passing it through getAliasWithCloneChecked
     * with the clone flag. The stored result, not the argument, is what equals and hashCode
     * compare.
     */
    private EntryBean(String alias, String pkg, int type, boolean isCloned) {
        mPkg = pkg;
        mType = type;
        mIsCloned = isCloned;
        mAlias = CalvoVoUtils.getAliasWithCloneChecked(alias, isCloned);
    }

    private EntryBean(String label, String pkg, String alias,
            int type, Callback callback, boolean isCloned) {
        mLabel = label;
        mPkg = pkg;
        mType = type;
        mCallback = callback;
        mIsCloned = isCloned;
        mAlias = CalvoVoUtils.getAliasWithCloneChecked(alias, isCloned);
    }

    private EntryBean(String label, String pkg, String alias, int type, Callback callback,
            boolean isCloned, String extraData) {
        mLabel = label;
        mPkg = pkg;
        mType = type;
        mCallback = callback;
        mIsCloned = isCloned;
        mAlias = CalvoVoUtils.getAliasWithCloneChecked(alias, isCloned);
        mExtraData = extraData;
    }

    /**
     * Separator row: view type 3 instead of 0, null alias and pkg, typed RECENT, never cloned.
     */
    static class SeparatorBean extends EntryBean {
        private SeparatorBean() {
            super(null, null, EntryBean.Type.RECENT, false);
        }

        @Override
        public int getViewType() {
            return 3;
        }
    }

    /**
     * Type for entry bean, it used to identify different click actions.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
        /**
         * SOURCE retention means nothing checks at runtime that mType holds one of these values;
         * setType accepts any int. createSimpleBean accepts only TOOL, SHORTCUT and APP.
         */
        int TOOL = 0;

        int SHORTCUT = 1;

        int APP = 2;

        int DEPRECATED = 3;

        // for all recent app
        int RECENT = 4;

        // for online tool
        int ONLINE_TOOL = 5;
    }

    /**
     * This interface uses to show app in different category.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Category {
        /**
         * The default option for app has no category.
         */
        int NONE = 0;

        /**
         * Category of system tool.
         */
        int SYSTEM_TOOL = 1;

        /**
         * Category of quick function.
         */
        int QUICK_FUNCTION = 2;

        /**
         * Category of launcher shortcut.
         */
        int LAUNCHER_SHORTCUT = 11;

        /**
         * Category of recommended app.
         */
        int RECOMMENDED_APP = 21;

        /**
         * Category of other app.
         */
        int OTHER_APP = 22;
    }


    /**
     * App pkg name.
     */
    private String mPkg = "";

    /**
     * App recommend order.
     */
    private long mRecommendOrder = -1;

    /**
     * App category. See usages of {@link Category}.
     */
    private int mCategory = Category.NONE;

    /**
     * Is the panel item is displayed in edge panel.
     */
    private boolean mIsDisplayed;

    /**
     * Whether this app support zoom window.
     */
    private boolean mIsZoomWindow;

    /**
     * App pkg's app is hidden.
     */
    private boolean mIsHidden;

    /**
     * Whether the pkg app is cloned.
     */
    private boolean mIsCloned;

    /**
     * The hook object of entry bean.
     */
    private EntryHook mHook;

    /**
     * Holds the shortcut id for shortcut entries; every other factory leaves it null.
     */
    private String mExtraData;

    /**
     * Multiplier for hash calculation.
     */
    private final int mHashNum = 31;

    /**
     * 0 is the normal entry view type; SeparatorBean returns 3.
     */
    @Override
    public int getViewType() {
        return 0;
    }

    public String getPkg() {
        return mPkg;
    }

    public void setPkg(String pkg) {
        mPkg = pkg;
    }

    /**
     * Checks whether the pkg app is cloned.
     *
     * @return True if the pkg app is cloned, otherwise not cloned.
     */
    public boolean isCloned() {
        return mIsCloned;
    }

    /**
     * Sets the pkg app is cloned or not cloned.
     *
     * @param cloned The pkg app is cloned or not.
     */
    public void setCloned(boolean cloned) {
        mIsCloned = cloned;
    }

    public long getRecommendOrder() {
        return mRecommendOrder;
    }

    public void setRecommendOrder(long recommendOrder) {
        mRecommendOrder = recommendOrder;
    }

    public int getCategory() {
        return mCategory;
    }

    public void setCategory(int category) {
        mCategory = category;
    }

    /**
     * Checks whether the panel item is displayed.
     *
     * @return True if the item is displayed, else false.
     */
    public boolean isDisplayed() {
        return mIsDisplayed;
    }

    /**
     * Sets whether the panel item is displayed or not.
     *
     * @param isDisplayed If the param is true, the item will be displayed in edge panel, else
     *                    will not be displayed.
     */
    public void setDisplayed(boolean isDisplayed) {
        mIsDisplayed = isDisplayed;
    }

    /**
     * Checks whether the item support zoom window mode.
     * @return True if support, else not.
     */
    public boolean isIsZoomWindow() {
        return mIsZoomWindow;
    }

    /**
     * Sets whether the item support zoom window mode.
     * @param isZoomWindow The param support zoom window mode or not.
     * */
    public void setZoomWindow(boolean isZoomWindow) {
        mIsZoomWindow = isZoomWindow;
    }

    /**
     * Checks the app is hidden or not.
     *
     * @return If the app is hidden, return true, else return false.
     */
    public boolean isHidden() {
        return mIsHidden;
    }

    /**
     * Sets whether the app is hidden.
     *
     * @param isHidden If the app is hidden, the param is true,
     *                 if the app is not hidden, the param is false.
     */
    public void setHidden(boolean isHidden) {
        mIsHidden = isHidden;
    }

    /**
     * Get hook object of this entry bean.
     *
     * @return The hook of this entry bean.
     */
    public EntryHook getHook() {
        return mHook;
    }

    /**
     * Set hook for this entry bean.
     */
    public void setHook(final EntryHook hook) {
        mHook = hook;
    }

    /**
     * Get mExtraData for this entry bean.
     * @return The mExtraData of shortcut.
     */
    public String getExtraData() {
        return mExtraData;
    }

    /**
     * Uses instanceof, so a SeparatorBean can equal a plain EntryBean with the same fields. Only
     * alias, type and clone flag count; this replaces ItemBean's label check, and pkg, category
     * and display state are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof EntryBean) {
            EntryBean bean = (EntryBean) obj;
            return TextUtils.equals(mAlias, bean.getAlias())
                    && mType == bean.getType()
                    && mIsCloned == bean.isCloned();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields as equals, skipping a null alias. Example: null alias, APP
        // (2), not cloned gives 31 * 31 + 2 = 963, then 963 * 31 + 0 = 29853.
        int hash = 31;
        if (null != mAlias) {
            hash = hash * mHashNum + mAlias.hashCode();
        }
        hash = hash * mHashNum + mType;
        hash = hash * mHashNum + (mIsCloned ? 1 : 0);
        return hash;
    }

    @Override
    public String toString() {
        return "pkg = " + CalvoVoUtils.formatPkgName(mPkg)
                + ", type = " + mType + ", category = " + mCategory
                + ", mAlias = " + mAlias
                + ", isDisplayed = " + mIsDisplayed + ", isZoomWindow = " + mIsZoomWindow
                + ", isCloned = " + mIsCloned + ", isHidden = " + mIsHidden
                + super.toString();
    }

    /**
     * Factory to create entry bean meet all kind condition.
     */
    public static final class Factory {
        /**
         * Create tool entry bean, will be {@link Type#TOOL}.
         *
         * @param tool The tool.
         * @return The tool entry bean.
         */
        public static EntryBean createToolBean(AbsTool tool) {
            // A null tool gives a null bean, so callers must check the result.
            if (null == tool) {
                return null;
            }

            // Tool entries are never cloned, and their pkg comes from getValidPkg.
            EntryBean bean = new EntryBean(tool.getLabel(), tool.getValidPkg(),
                        tool.getAlias(), Type.TOOL, tool.getCallback(), false);

            String assetName = tool.getAssetName();
            // Lottie fields are set only when an asset name exists. Otherwise they stay null with
            // scale 0, and only the icon resource is set.
            if (null != assetName) {
                bean.setLottieAsset(assetName);
                bean.setLottieNight(tool.getAssetNightName());
                bean.setLottieScale(tool.getAssetScale());
            }
            bean.setIconRes(tool.getIconRes());
            return bean;
        }

        /**
         * Create shortcut entry bean, will be {@link Type#SHORTCUT}.
         *
         * @param shortcut The shortcut.
         * @return The shortcut entry bean.
         */
        public static EntryBean createShortcutBean(final Shortcut shortcut) {
            if (null == shortcut) {
                return null;
            }
            // The helper is looked up at click time, not at creation. If it is absent, the click
            // is only logged.
            Callback callback = (context, item, extendable) -> {
                if (ShortcutEntryHelper.getInstance() != null) {
                    ShortcutEntryHelper.getInstance().handleShortcut(shortcut);
                } else {
                    DebugLog.w(TAG, " callback ShortcutEntryHelper getInstance is null");
                }
            };
            // The shortcut's platform is stored as pkg, and its id as extra data.
            return new EntryBean(shortcut.getTitle(), shortcut.getPlatform(),
                    shortcut.getAlias(), Type.SHORTCUT, callback, shortcut.isCloned(),
                    shortcut.getShortcutId());
        }

        /**
         * Create app entry bean, will be {@link Type#APP}.
         *
         * @param appInfo The app info.
         * @return The app entry bean.
         */
        public static EntryBean createAppBean(final AppInfo appInfo) {
            if (null == appInfo) {
                return null;
            }

            // The cast relies on onClick always receiving an EntryBean.
            Callback callback = (context, item, extendable) -> AppEntryHelper.getInstance()
                    .handleApp(context, (EntryBean) item, extendable);
            // The package doubles as the alias, so two app entries are equal exactly when package
            // and clone flag match.
            return new EntryBean(appInfo.getLabel(), appInfo.getPkg(), appInfo.getPkg(),
                    Type.APP, callback, appInfo.isCloned());
        }

        /**
         * Create simple entry bean.
         *
         * @param alias The alias.
         * @param pkg The pkg.
         * @param type The type of entry bean. If the param is a shortcut, the alias will
         *             be add pkg to make sure panel recognize the unique alias.
         * @param isCloned The app is cloned or not.
         * @return Simple entry bean which only has an alias.
         */
        public static EntryBean createSimpleBean(String alias, String pkg,
                int type, boolean isCloned) {
            // Returns null only when both alias and pkg are empty; either one is enough to
            // proceed.
            if (TextUtils.isEmpty(alias) && TextUtils.isEmpty(pkg)) {
                return null;
            }
            // TOOL, SHORTCUT and APP are accepted; every other type returns null.
            switch (type) {
                case Type.TOOL:
                case Type.APP:
                    break;
                case Type.SHORTCUT:
                    //Add pkg before shortcut to make sure it unique
                    if (alias != null && !alias.startsWith(pkg + "_")) {
                        // Example: pkg "a" and alias "b" give "a_b". An alias already starting
                        // with "a_" is left as is, and a null alias stays null. The prefix keeps
                        // shortcut aliases from different packages apart.
                        alias = pkg + "_" + alias;
                        alias = CalvoVoUtils.getAliasWithCloneChecked(alias, isCloned);
                        DebugLog.d(TAG, "createSimpleBean S to add pkg alias");
                    }
                    break;
                default:
                    return null;
            }
            return new EntryBean(alias, pkg, type, isCloned);
        }

        /**
         * Create app entry bean from recent task, will be {@link Type#APP}.
         *
         * @param label The label.
         * @param pkg The pkg.
         * @return The app entry bean.
         */
        public static EntryBean createRecentAppBean(String label, String pkg) {
            // Recent app beans have no click callback and are never cloned.
            return new EntryBean(label, pkg, pkg, Type.APP, null, false);
        }

        /**
         * Create separator entry bean, will be {@link Type#RECENT}.
         *
         * @return The separator entry bean.
         */
        public static EntryBean createSeparatorBean() {
            return new SeparatorBean();
        }

    }
}
