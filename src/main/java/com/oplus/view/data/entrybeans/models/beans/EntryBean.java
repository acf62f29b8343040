/*
 * Parcelable list item for the entry panel that covers tools, shortcuts, apps and separators.
 * Instances are built through the nested Factory, the Parcel constructor, or copy, which
 * round-trips an entry through a Parcel. Identity for equals and hashCode is alias, type and clone
 * flag only. The Parcel constructor must read fields in exactly the order writeToParcel writes
 * them. Fields that are not written, such as the displayed flag, design version and callback, are
 * lost on copy.
 */
package com.oplus.view.data.entrybeans.models.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoUtils;
import com.oplus.view.data.entrybeans.ShortcutEntryHelper;
import com.oplus.view.data.entrybeans.models.AppInfo;
import com.oplus.view.data.entrybeans.models.shortcuts.Shortcut;
import com.oplus.view.data.entrybeans.models.tools.AbsTool;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class EntryBean extends ItemBean implements Parcelable {
    private static final String TAG = "EntryBean";

    /**
     * The codes are not contiguous (0, 1, 2, 11, 21, 22), so callers must compare against named
     * values, not ranges.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Category {
        int NONE = 0;
        int SYSTEM_TOOL = 1;
        int QUICK_FUNCTION = 2;
        int RECOMMENDED_APP = 21;
        int LAUNCHER_SHORTCUT = 11;
        int OTHER_APP = 22;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
        int TOOL = 0;
        int SHORTCUT = 1;
        int APP = 2;
        int DEPRECATED = 3;
        int RECENT = 4;
        int ONLINE_TOOL = 5;
        int SEPARATOR_TITLE = 6;
    }

    /**
     * Multiplier for hashCode. It is an instance field set to 31, not a static constant.
     */
    private final int mHashNum = 31;

    private int mCategory;

    private String mPkg = "";

    private boolean mIsCloned;

    private String mExtraData;

    private String mIntentString;

    private long mRecommendOrder = -1L;

    private boolean mIsZoomWindow;

    private int mDesignVersion;

    private boolean mIsHidden;

    /**
     * Must mirror writeToParcel field for field. mIsCloned is read at two positions, and the later
     * read decides the value. Both positions are written from the same field, so they agree only
     * while the two methods stay in step.
     */
    public EntryBean(Parcel parcel) {
        this.mAlias = parcel.readString();
        this.mLabel = parcel.readString();
        this.mIconRes = parcel.readInt();
        this.mIconLink = parcel.readString();
        this.mLottieAsset = parcel.readString();
        this.mLottieNight = parcel.readString();
        this.mLottieScale = parcel.readFloat();
        this.mType = parcel.readInt();
        this.mPkg = parcel.readString();
        this.mIsCloned = parcel.readBoolean();
        this.mRecommendOrder = parcel.readLong();
        this.mCategory = parcel.readInt();
        this.mIsZoomWindow = parcel.readBoolean();
        this.mIsHidden = parcel.readBoolean();
        this.mIsCloned = parcel.readBoolean();
        this.mExtraData = parcel.readString();
        this.mIntentString = parcel.readString();
    }

    /**
     * Not parceled, so an entry made by copy or CREATOR always starts with this set to false.
     */
    private boolean mIsDisplayed;

    /**
     * Fullest constructor, used for shortcuts. The alias is passed through the clone check, so
     * callers hand over the raw alias.
     */
    private EntryBean(String label, String pkg, String alias, int type,
                      Callback callback, boolean isCloned, String extraData, String intentString) {
        this.mLabel = label;
        this.mPkg = pkg;
        this.mType = type;
        this.mCallback = callback;
        this.mIsCloned = isCloned;
        this.mAlias = CalvoVoUtils.getAliasWithCloneChecked(alias, isCloned);
        this.mExtraData = extraData;
        this.mIntentString = intentString;
    }

    /**
     * Minimal constructor used by createSimpleBean and SeparatorBean. Label, callback and extra
     * data stay null.
     */
    private EntryBean(String alias, String pkg, int type, boolean isCloned) {
        this.mPkg = pkg;
        this.mType = type;
        this.mIsCloned = isCloned;
        this.mAlias = CalvoVoUtils.getAliasWithCloneChecked(alias, isCloned);
    }

    private EntryBean(String label, String pkg, String alias, int type,
                      Callback callback, boolean isCloned, String extraData) {
        this.mLabel = label;
        this.mPkg = pkg;
        this.mType = type;
        this.mCallback = callback;
        this.mIsCloned = isCloned;
        this.mAlias = CalvoVoUtils.getAliasWithCloneChecked(alias, isCloned);
        this.mExtraData = extraData;
    }

    private EntryBean(String label, String pkg, String alias, int type,
                      Callback callback, boolean isCloned) {
        this.mLabel = label;
        this.mPkg = pkg;
        this.mType = type;
        this.mCallback = callback;
        this.mIsCloned = isCloned;
        this.mAlias = CalvoVoUtils.getAliasWithCloneChecked(alias, isCloned);
    }

    /**
     * Makes a copy by writing source into a fresh Parcel, rewinding, and reading it back through
     * its class's CREATOR. The result is a new object holding only the parceled fields. The parcel
     * is recycled in finally, even when reading throws.
     */
    public static EntryBean copy(Parcelable source) {
        Parcel parcel = null;
        try {
            parcel = Parcel.obtain();
            parcel.writeParcelable(source, 0);
            parcel.setDataPosition(0);
            return parcel.readParcelable(source.getClass().getClassLoader());
        } finally {
            parcel.recycle();
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof EntryBean) {
            EntryBean bean = (EntryBean) obj;
            // Label, package and category are ignored, so two entries with the same alias, type
            // and clone flag are equal even if they point at different packages.
            return TextUtils.equals(this.mAlias, bean.getAlias())
                    && this.mType == bean.getType()
                    && this.mIsCloned == bean.isCloned();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // With a null alias and type APP (2), cloned: the start is 31, then 31*31+2 = 963, then
        // 31*963+1 = 29854. A non-null alias starts from 961 plus its hash.
        int result = mAlias != null ? mHashNum * mHashNum + mAlias.hashCode() : mHashNum;
        result = mHashNum * result + this.mType;
        result = mHashNum * result + (mIsCloned ? 1 : 0);
        return result;
    }

    public void setCategory(int mCategory) {
        this.mCategory = mCategory;
    }

    public void setCloned(boolean cloned) {
        mIsCloned = cloned;
    }

    public void setDesignVersion(int version) {
        this.mDesignVersion = version;
    }

    public void setDisplayed(boolean displayed) {
        this.mIsDisplayed = displayed;
    }

    public void setHidden(boolean hidden) {
        this.mIsHidden = hidden;
    }

    public void setPkg(String pkg) {
        this.mPkg = pkg;
    }

    public void setRecommendOrder(long mRecommendOrder) {
        this.mRecommendOrder = mRecommendOrder;
    }

    public int getCategory() {
        return mCategory;
    }

    public int getDesignVersion() {
        return mDesignVersion;
    }

    public String getExtraData() {
        return mExtraData;
    }

    public String getIntentString() {
        return mIntentString;
    }

    public String getPkg() {
        return mPkg;
    }

    public long getRecommendOrder() {
        return mRecommendOrder;
    }

    @Override
    public int getViewType() {
        // Regular entries report view type 0; SeparatorBean overrides this with 3.
        return 0;
    }

    public boolean isCloned() {
        return mIsCloned;
    }

    public boolean isDisplayed() {
        return mIsDisplayed;
    }

    public boolean isHidden() {
        return mIsHidden;
    }

    public boolean isIsZoomWindow() {
        return mIsZoomWindow;
    }

    public void setZoomWindow(boolean mIsZoomWindow) {
        this.mIsZoomWindow = mIsZoomWindow;
    }

    @Override
    public String toString() {
        // The package goes through CalvoVoUtils.formatPkgName, and the base class's fields are
        // appended at the end.
        return "pkg = " + CalvoVoUtils.formatPkgName(this.mPkg) + ", type = " + this.mType
                + ", category = " + this.mCategory + ", mAlias = " + this.mAlias
                + ", isDisplayed = " + this.mIsDisplayed + ", isZoomWindow = " + this.mIsZoomWindow
                + ", isCloned = " + this.mIsCloned + ", intentString= " + this.mIntentString
                + ", isHidden = " + this.mIsHidden + super.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here fixes the wire format read by the Parcel constructor. A field added,
        // removed or moved must be changed in both places at the same position.
        dest.writeString(mAlias);
        dest.writeString(mLabel);
        dest.writeInt(mIconRes);
        dest.writeString(mIconLink);
        dest.writeString(mLottieAsset);
        dest.writeString(mLottieNight);
        dest.writeFloat(mLottieScale);
        dest.writeInt(mType);
        dest.writeString(mPkg);
        dest.writeBoolean(mIsCloned);
        dest.writeLong(mRecommendOrder);
        dest.writeInt(mCategory);
        dest.writeBoolean(mIsZoomWindow);
        dest.writeBoolean(mIsHidden);
        dest.writeBoolean(mIsCloned);
        dest.writeString(mExtraData);
        dest.writeString(mIntentString);
    }

    public static final Creator<EntryBean> CREATOR = new Creator<EntryBean>() {
        @Override
        public EntryBean createFromParcel(Parcel source) {
            return new EntryBean(source);
        }

        @Override
        public EntryBean[] newArray(int size) {
            return new EntryBean[size];
        }
    };

    /**
     * Carries no alias or package and uses type DEPRECATED. Its private constructor can only be
     * called from inside EntryBean.
     */
    public static class SeparatorBean extends EntryBean {
        private SeparatorBean() {
            super(null, null, Type.DEPRECATED, false);
        }

        @Override
        public int getViewType() {
            return 3;
        }
    }

    public static final class Factory {
        public static EntryBean createSeparatorBean(String label) {
            // Separator title entries are plain EntryBeans of type SEPARATOR_TITLE with view type
            // 0, not SeparatorBean; only the label is set.
            return new EntryBean(label, null, null, Type.SEPARATOR_TITLE, null, false);
        }

        public static EntryBean createShortcutBean(Shortcut data) {
            if (data == null) {
                DebugLog.w(TAG, "createShortcutBean null ");
                return null;
            }

            // The helper is looked up when the item is clicked, not when the bean is built. If no
            // helper is active then, the click is only logged.
            Callback callback = (context, itemBean, itemPosition) -> {
                if (ShortcutEntryHelper.getActiveInstance() != null) {
                    ShortcutEntryHelper.getActiveInstance().handleShortcut(data);
                } else {
                    DebugLog.w(TAG, " callback ShortcutEntryHelper getInstance is null");
                }
            };
            DebugLog.w(TAG, "createShortcutBean " + data.getIntentString());
            // Maps the shortcut's platform to the package and its shortcut id to the extra data.
            // Alias, type SHORTCUT and clone flag decide equality.
            return new EntryBean(data.getTitle(), data.getPlatform(), data.getAlias(),
                    Type.SHORTCUT, callback, data.isCloned(), data.getShortcutId(),
                    data.getIntentString());
        }

        public static EntryBean createToolBean(AbsTool tool) {
            if (tool == null) {
                return null;
            }
            EntryBean bean = new EntryBean(tool.getLabel(), tool.getValidPkg(), tool.getAlias(),
                    Type.TOOL, tool.getCallback(), false);
            String asset = tool.getAssetName();
            // Animation fields are set only when the tool has an asset name. The icon resource is
            // set either way.
            if (asset != null) {
                bean.setLottieAsset(asset);
                bean.setLottieNight(tool.getAssetNightName());
                bean.setLottieScale(tool.getAssetScale());
            }
            bean.setIconRes(tool.getIconRes());
            return bean;
        }

        public static EntryBean createAppBean(AppInfo info) {
            if (info == null) {
                return null;
            }
            // The package doubles as the alias, so two app entries are equal when they share
            // package and clone flag.
            return new EntryBean(info.getLabel(), info.getPkg(), info.getPkg(), Type.APP,
                    null, info.isCloned());
        }

        public static EntryBean createRecentAppBean(String label, String pkg) {
            // Recent apps are built as type APP, not RECENT, and are never cloned, so they equal
            // the uncloned createAppBean entry for the same package.
            return new EntryBean(label, pkg, pkg, Type.APP, null, false);
        }

        public static EntryBean createSimpleBean(String alias, String pkg, int type, boolean cloned) {
            // Null is returned only when both alias and package are empty; one of them alone is
            // enough.
            if (TextUtils.isEmpty(alias) && TextUtils.isEmpty(pkg)) {
                return null;
            }

            switch (type) {
                case Type.TOOL:
                case Type.APP:
                    break;
                case Type.SHORTCUT:
                    // A shortcut alias gets its package as a prefix unless it already has one.
                    // With pkg "a", alias "x" becomes the clone-checked "a_x", while "a_x" stays
                    // as it is. The constructor then passes the alias through the clone check
                    // again.
                    if (alias != null && !alias.startsWith(pkg + "_")) {
                        alias = CalvoVoUtils.getAliasWithCloneChecked(pkg + "_" + alias, cloned);
                        DebugLog.d(TAG, "createSimpleBean S to add pkg alias");
                    }
                    break;
                // TOOL, APP and SHORTCUT are the only types accepted; RECENT, ONLINE_TOOL and the
                // rest give null.
                default:
                    return null;
            }
            return new EntryBean(alias, pkg, type, cloned);
        }
    }
}
