/*
 * Describes one item of the entry list, which can be an app, a recent app, a launcher shortcut, a
 * tool or a separator title. Each item carries a package, an activity, flags, and the display data
 * it inherits from ItemBean. Items are built through the nested Factory from a
 * LauncherActivityInfo, a Shortcut, an AbsTool or stored alias strings. They are passed and
 * duplicated as Parcelables, so writeToParcel and the Parcel constructor must keep one shared
 * field order. Identity for equals and hashCode rests on alias, type and clone flag rather than on
 * label, package or activity.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.beans;

import android.content.pm.LauncherActivityInfo;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoUtils;
import com.oplus.multiapp.OplusMultiAppManager;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.ProtectAppHelper;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.ShortcutEntryHelper;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.shortcuts.Shortcut;
import com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.tools.AbsTool;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;

/**
 * Item of the entry list.
 */
public class EntryBean extends ItemBean implements Parcelable {

    /**
     * readParcelable, and therefore copy, finds this CREATOR to rebuild beans; createFromParcel
     * simply delegates to the Parcel constructor.
     */
    public static final Creator<EntryBean> CREATOR = new Creator<EntryBean>() {
        @Override
        public EntryBean createFromParcel(Parcel in) {
            return new EntryBean(in);
        }

        @Override
        public EntryBean[] newArray(int size) {
            return new EntryBean[size];
        }
    };
    private static final String TAG = "EntryBean";
    private final int mHashNum = 31;
    private String mPkg = "";
    private String mActivity = "";
    private boolean mIsDisplayed;
    private boolean mIsZoomWindow;
    private boolean mIsZoomCloneEnable = false;
    /**
     * Starts at -1 and changes only through setRecommendOrder; unlike the displayed flag, it
     * survives a trip through a Parcel.
     */
    private long mRecommendOrder = -1;
    private boolean mIsHidden;
    private boolean mIsCloned;
    private int mCategory = Category.NONE;
    private int mDesignVersion = 0;
    /**
     * Hash of a shortcut's icon, set by createShortcutBean and compared in equals, so a shortcut
     * whose icon changes compares unequal; it is not parceled, so a parceled copy reads it back as
     * 0.
     */
    private int mShortCutIconHash = 0;
    private String mExtraData;
    private String mIntentString;

    /**
     * Shortcut form, which additionally stores extra data and an intent string; like the other
     * non-Parcel constructors, it runs the alias through the clone check.
     */
    private EntryBean(String label, String pkg, String activity,
                      String alias, @Type int type, Callback callback, boolean isCloned, String extra, String intentString) {
        mLabel = label;
        mPkg = pkg;
        mActivity = activity;
        mType = type;
        mCallback = callback;
        mIsCloned = isCloned;
        mAlias = CalvoVoUtils.getAliasWithCloneChecked(alias, isCloned);
        mExtraData = extra;
        mIntentString = intentString;
    }

    /**
     * Minimal form used by createSimpleBean: no label, callback, extra data or intent is set, so
     * the label keeps the base default of an empty string.
     */
    private EntryBean(String alias, String pkg, @Nullable String activity,
                      @Type int type, boolean isCloned) {
        mPkg = pkg;
        mActivity = activity;
        mType = type;
        mIsCloned = isCloned;
        mAlias = CalvoVoUtils.getAliasWithCloneChecked(alias, isCloned);
    }

    /**
     * Form used by the app, recent, separator and tool factories; it is the only constructor
     * besides the Parcel one that sets the hidden flag.
     */
    private EntryBean(String label, String pkg, String activity,
                      String alias, @Type int type, Callback callback, boolean isCloned, boolean isHidden) {
        mLabel = label;
        mPkg = pkg;
        mActivity = activity;
        mType = type;
        mCallback = callback;
        mIsCloned = isCloned;
        mIsHidden = isHidden;
        mAlias = CalvoVoUtils.getAliasWithCloneChecked(alias, isCloned);
    }

    /**
     * Reads in exactly the order writeToParcel writes, so a field added to one must be added at
     * the same position in the other, or every later read shifts. The alias is taken as stored,
     * without the clone check. The displayed flag, design version, icon hash, callbacks and click
     * type keep their initial values.
     */
    public EntryBean(Parcel in) {
        mAlias = in.readString();
        mLabel = in.readString();
        mIconRes = in.readInt();
        mIconLink = in.readString();
        mLottieAsset = in.readString();
        mLottieNight = in.readString();
        mLottieScale = in.readFloat();
        mType = in.readInt();
        mPkg = in.readString();
        mActivity = in.readString();
        mRecommendOrder = in.readLong();
        mCategory = in.readInt();
        mIsZoomWindow = in.readBoolean();
        mIsHidden = in.readBoolean();
        mIsCloned = in.readBoolean();
        mIsZoomCloneEnable = in.readBoolean();
        mExtraData = in.readString();
        mIntentString = in.readString();
    }

    /**
     * Round-trips obj through a Parcel: writeParcelable stores the class name and then the fields,
     * the position is rewound to 0, and readParcelable loads CREATOR through obj's class loader.
     * The cast requires obj to be an EntryBean. The copy lacks every field the Parcel constructor
     * does not read, including the click callback.
     */
    public static EntryBean copy(Parcelable obj) {
        Parcel p = null;
        try {
            p = Parcel.obtain();
            p.writeParcelable(obj, 0);
            p.setDataPosition(0);
            return (EntryBean) p.readParcelable(obj.getClass().getClassLoader());
        } finally {
            p.recycle();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Replaces ItemBean's rule: label, package and activity are not compared, but the
        // zoom-clone flag and the shortcut icon hash are. Two beans with the same alias that
        // differ only in icon therefore compare unequal. Any subclass instance also passes the
        // instanceof test.
        if (o instanceof EntryBean) {
            EntryBean i = (EntryBean) o;
            return TextUtils.equals(mAlias, i.getAlias()) && mType == i.getType() && mIsCloned == i.isCloned()
                    && mIsZoomCloneEnable == i.isZoomCloneEnable()
                    && mShortCutIconHash == i.getShortCutIconHash();
        }
        return false;
    }

    public String getActivity() {
        return mActivity;
    }

    public @Category
    int getCategory() {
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

    public int getShortCutIconHash() {
        return mShortCutIconHash;
    }

    @Override
    public int hashCode() {
        // Uses only alias, type and clone flag, which equals also compares, so equal beans hash
        // alike. Example: a null alias, type APP (2) and cloned gives 31, then 31*31+2 = 963, then
        // 963*31+1 = 29854.
        int result = null == mAlias ? 31 : 31 * 31 + mAlias.hashCode();
        result = 31 * result + mType;
        result = 31 * result + (mIsCloned ? 1 : 0);
        return result;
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

    public boolean isZoomCloneEnable() {
        return mIsZoomCloneEnable;
    }

    public void setActivity(String activity) {
        mActivity = activity;
    }

    public void setCategory(@Category int category) {
        mCategory = category;
    }

    public void setCloned(boolean cloned) {
        mIsCloned = cloned;
    }

    public void setDesignVersion(int version) {
        mDesignVersion = version;
    }

    public void setDisplayed(boolean displayed) {
        mIsDisplayed = displayed;
    }

    public void setHidden(boolean hidden) {
        mIsHidden = hidden;
    }

    public void setPkg(String pkg) {
        mPkg = pkg;
    }

    public void setRecommendOrder(long order) {
        mRecommendOrder = order;
    }

    public void setShortCutIconHash(int shortCutIconHash) {
        mShortCutIconHash = shortCutIconHash;
    }

    public void setZoomCloneEnable(boolean zoomCloneEnable) {
        mIsZoomCloneEnable = zoomCloneEnable;
    }

    public void setZoomWindow(boolean zoomWindow) {
        mIsZoomWindow = zoomWindow;
    }

    @Override
    public String toString() {
        return "pkg = " + CalvoVoUtils.formatPkgName(mPkg) + ",act = "
                + CalvoVoUtils.formatPkgName(mActivity) + ", type = " + mType + ", category = " + mCategory + ", mAlias = "
                + mAlias + ", isDisplayed = " + mIsDisplayed + ", isZoomWindow = " + mIsZoomWindow + ", isCloned = "
                + mIsCloned + ", intentString= " + mIntentString
                + ", isHidden = " + mIsHidden + super.toString();
    }

    /**
     * The write order here must stay in step with the Parcel constructor; the displayed flag,
     * design version, icon hash and callbacks are not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAlias);
        dest.writeString(mLabel);
        dest.writeInt(mIconRes);
        dest.writeString(mIconLink);
        dest.writeString(mLottieAsset);
        dest.writeString(mLottieNight);
        dest.writeFloat(mLottieScale);
        dest.writeInt(mType);
        dest.writeString(mPkg);
        dest.writeString(mActivity);
        dest.writeLong(mRecommendOrder);
        dest.writeInt(mCategory);
        dest.writeBoolean(mIsZoomWindow);
        dest.writeBoolean(mIsHidden);
        dest.writeBoolean(mIsCloned);
        dest.writeBoolean(mIsZoomCloneEnable);
        dest.writeString(mExtraData);
        dest.writeString(mIntentString);
    }

    /**
     * With SOURCE retention the annotation serves only compile-time and lint checks, so at runtime
     * setCategory and the Parcel constructor accept any int.
     */
    @IntDef({Category.SYSTEM_TOOL, Category.QUICK_FUNCTION, Category.RECOMMENDED_APP,
            Category.OTHER_APP, Category.LAUNCHER_SHORTCUT, Category.NONE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Category {
        int RECOMMENDED_APP = 21;
        int OTHER_APP = 22;
        int SYSTEM_TOOL = 1;
        int QUICK_FUNCTION = 2;
        int LAUNCHER_SHORTCUT = 11;
        int NONE = 0;
    }

    /**
     * The same applies to types; note that createSimpleBean builds beans only for APP, SHORTCUT
     * and TOOL and returns null for the rest.
     */
    @IntDef({Type.TOOL, Type.APP, Type.SHORTCUT, Type.RECENT, Type.ONLINE_TOOL, Type.SEPARATOR_TITLE, Type.RECOMMEND})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
        int TOOL = 0;
        int SHORTCUT = 1;
        int APP = 2;
        int RECENT = 4;
        int ONLINE_TOOL = 5;
        int SEPARATOR_TITLE = 6;
        int RECOMMEND = 7;
    }

    /**
     * Factory to create {@link EntryBean}
     */
    public static final class Factory {

        /**
         * The alias is "package#activity", for example "com.example#com.example.Main". For a
         * cloned app the label is the multi-app alias when one is set, otherwise the launcher
         * label or "". The hidden flag comes from ProtectAppHelper's active instance. isCloned is
         * unboxed, so passing null throws NullPointerException.
         */
        public static EntryBean createAppBean(LauncherActivityInfo info, Boolean isCloned) {
            if (null == info) {
                return null;
            }
            String pkg = info.getActivityInfo().packageName;
            String actName = info.getActivityInfo().name;
            String alias = pkg + "#" + actName;
            String appName = "";
            if (isCloned) {
                // if user change App alias name, use the alias name
                    String appAlias = OplusMultiAppManager.getInstance().getMultiAppAlias(pkg);
                    if (TextUtils.isEmpty(appAlias)) {
                        appName = null != info.getLabel() ? info.getLabel().toString() : "";
                    } else {
                        appName = appAlias;
                    }
            } else {
                appName = null != info.getLabel() ? info.getLabel().toString() : "";
            }
            boolean isHidden = ProtectAppHelper.getActiveInstance().isHidden(pkg, isCloned);
            return new EntryBean(appName, pkg, actName, alias, Type.APP, null, isCloned, isHidden);
        }

        public static EntryBean createRecentAppBean(String label, String pkg) {
            // The package doubles as the alias; the activity stays empty.
            return new EntryBean(label, pkg, "", pkg, Type.RECENT, null, false, false);
        }

        /**
         * A separator keeps its title as the label and passes a null package and a null alias into
         * the constructor's clone check.
         */
        public static EntryBean createSeparatorBean(String title) {
            return new EntryBean(title, null, "", null, Type.SEPARATOR_TITLE, null, false, false);
        }

        /**
         * The shortcut's platform is stored as the package and its shortcut id as the extra data.
         * The callback captures the shortcut and looks up ShortcutEntryHelper only at click time,
         * so if no helper is active then, the click just logs a warning.
         */
        public static EntryBean createShortcutBean(final Shortcut shortcut) {
            if (shortcut == null) {
                DebugLog.w(TAG, "createShortcutBean null ");
                return null;
            }
            Callback callback = (context, itemBean, isFromDesktop) -> {
                if (ShortcutEntryHelper.getActiveInstance() != null) {
                    ShortcutEntryHelper.getActiveInstance().handleShortcut(shortcut);
                } else {
                    DebugLog.w(TAG, " callback ShortcutEntryHelper getInstance is null");
                }
            };
            DebugLog.w(TAG, "createShortcutBean : shortcut = " + shortcut);
            EntryBean entryBean = new EntryBean(shortcut.getTitle(), shortcut.getPlatform(), "", shortcut.getAlias(), Type.SHORTCUT,
                    callback, shortcut.isCloned(), shortcut.getShortcutId(), shortcut.getIntentString());
            // Arrays.hashCode yields 0 for a null array, which equals the default value other
            // beans carry.
            entryBean.setShortCutIconHash(Arrays.hashCode(shortcut.getIcon()));
            return entryBean;
        }

        /**
         * The resulting name becomes the stored alias, after the constructor's clone check, and
         * the label stays empty; null is returned when both alias and pkg are empty.
         */
        public static EntryBean createSimpleBean(String alias, String pkg, String activity, int type, boolean isCloned) {
            if (TextUtils.isEmpty(alias) && TextUtils.isEmpty(pkg)) {
                return null;
            }

            String appName = alias;
            // APP falls back to pkg when the alias is empty. SHORTCUT gets a package prefix: with
            // pkg "com.a", alias "x" becomes "com.a_x", while "com.a_x" is kept as is. TOOL passes
            // through unchanged, and every other type returns null.
            if (type != Type.APP) {
                if (type == Type.SHORTCUT) {
                    if (alias != null && !alias.startsWith(pkg + "_")) {
                        appName = CalvoVoUtils.getAliasWithCloneChecked(pkg + "_" + alias, isCloned);
                        DebugLog.d(TAG, "createSimpleBean S to add pkg alias");
                    }
                } else if (type != Type.TOOL) {
                    return null;
                }
            } else {
                appName = TextUtils.isEmpty(alias) && !TextUtils.isEmpty(pkg) ? pkg : alias;
            }
            return new EntryBean(appName, pkg, activity, type, isCloned);
        }

        /**
         * Form used by the stored user list, which keeps no activity: for an app alias of the form
         * "package#activity" the activity is taken from the alias (without a clone's "#999"),
         * otherwise it stays empty.
         */
        public static EntryBean createSimpleBean(String alias, String pkg, int type, boolean isCloned) {
            String activity = "";
            if (type == Type.APP && alias != null) {
                // Example: "com.a#com.a.Main#999" has its first '#' at index 5, giving
                // "com.a.Main#999", and the trailing "#999" is removed to leave "com.a.Main". An
                // alias with no '#', or whose first '#' is its last character, leaves the activity
                // as "".
                int index = alias.indexOf('#');
                if (index >= 0 && index < alias.length() - 1) {
                    activity = alias.substring(index + 1).replaceFirst("#999$", "");
                }
            }
            return createSimpleBean(alias, pkg, activity, type, isCloned);
        }

        /**
         * Tool beans take label, package, alias and callback from the tool and are never cloned or
         * hidden. The night asset and scale are copied only when a day asset name exists, while
         * the icon resource is copied in every case.
         */
        public static EntryBean createToolBean(AbsTool tool) {
            if (null == tool) {
                return null;
            }
            EntryBean toolBean = new EntryBean(tool.getLabel(), tool.getValidPkg(), "", tool.getAlias(), Type.TOOL, tool.getCallback(), false, false);
            String lottieName = tool.getAssetName();
            if (null != lottieName) {
                toolBean.setLottieAsset(lottieName);
                toolBean.setLottieNight(tool.getAssetNightName());
                toolBean.setLottieScale(tool.getAssetScale());
            }
            toolBean.setIconRes(tool.getIconRes());
            return toolBean;
        }
    }
}
