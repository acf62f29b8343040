/*
 * Holds one shortcut entry built from a title, an intent URI string, icon bytes, an item type and
 * a user id. The constructor parses the URI, and checkValidity then takes the package and shortcut
 * id from the parsed intent and decides whether the entry is valid. So those two fields exist only
 * when parsing succeeded, unless they are set later through setters. getAlias joins package and id
 * and passes along whether the user id is 999; equals and hashCode compare the stored fields, not
 * the parsed Intent.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.shortcuts;

import android.content.Intent;
import android.text.TextUtils;

import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoUtils;

import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Objects;

public class Shortcut {
    /**
     * Separator placed between package and shortcut id when the alias is built, e.g. "pkg" and
     * "id7" give "pkg_id7".
     */
    public static final String INTERVAL = "_";
    private static final String FIELD_SHORTCUT_ID = "shortcut_id";
    /**
     * Multiplier applied at each step of hashCode.
     */
    private final int mHashNum = 31;
    private Intent mIntent;
    private String mIntentString;
    private byte[] mIcon;
    private String mPlatform;
    private int mItemType;
    private int mUserId;
    private String mShortcutId;
    private String mTitle;
    /**
     * Starts true and is only cleared by checkValidity or changed through setValid.
     */
    private boolean mIsValid = true;

    public Shortcut(String title, String iString, byte[] iconBitmap,
                    int itemType, int userId) {
        mTitle = title;
        try {
            // Flags 0 parses the string as a plain intent URI; a malformed string leaves mIntent
            // null, which in turn leaves platform and shortcut id null and the entry invalid.
            mIntent = Intent.parseUri(iString, 0);
        } catch (URISyntaxException e) {
            DebugLog.e("TAG", "Unable to parse intent", e);
        }
        mIcon = iconBitmap;
        mItemType = itemType;
        mUserId = userId;
        // The raw string is kept even when parsing failed, so getIntentString and equals still see
        // it.
        mIntentString = iString;
        // Must run after mTitle and mIntent are assigned, since it reads both.
        checkValidity();
    }

    /**
     * 检查合法性
     */
    private void checkValidity() {
        // With no parsed intent, platform and id stay null here and the check below marks the
        // entry invalid.
        if (mIntent != null) {
            mPlatform = mIntent.getPackage();
            mShortcutId = mIntent.getStringExtra(FIELD_SHORTCUT_ID);
        }
        // Valid only when the title, the intent package and the shortcut_id extra are all
        // non-empty; any one of them empty or null is enough to fail.
        if (TextUtils.isEmpty(mTitle) || TextUtils.isEmpty(mPlatform) || TextUtils.isEmpty(mShortcutId)) {
            mIsValid = false;
        }
    }

    /**
     * 比较两个shortcut类的值是否相等
     *
     * @param o other object
     * @return boolean 两个shortcut的值是否相等
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Shortcut shortcut = (Shortcut) o;

        if (!TextUtils.equals(mTitle, shortcut.mTitle)) return false;
        if (mItemType != shortcut.mItemType) return false;
        if (mUserId != shortcut.mUserId) return false;
        if (!TextUtils.equals(mPlatform, shortcut.mPlatform)) {return false;}
        if (mIsValid != shortcut.mIsValid) return false;
        // Icons are matched by their array hash rather than byte by byte; two null icons both hash
        // to 0 and so match.
        if (Arrays.hashCode(mIcon) != Arrays.hashCode(shortcut.mIcon)) {return false;}

        return TextUtils.equals(mIntentString, shortcut.mIntentString);
    }

    /**
     * 获取别名
     *
     * @return String Shortcut的别名
     */
    public String getAlias() {
        // Example: platform "pkg" and id "id7" give "pkg_id7", passed together with the result of
        // isCloned; if either part is null, string concatenation inserts the text null.
        return CalvoVoUtils.getAliasWithCloneChecked(mPlatform + INTERVAL + mShortcutId, isCloned());
    }

    /**
     * 获取Shortcut的图标
     *
     * @return byte[] Shortcut的图标
     */
    public byte[] getIcon() {
        return mIcon;
    }

    /**
     * 获取Shortcut的Intent
     *
     * @return String 获取Shortcut的Intent的String
     */
    public String getIntentString() {
        return mIntentString;
    }

    /**
     * 获取Shortcut的itemType
     *
     * @return int Shortcut的itemType
     */
    public int getItemType() {
        return mItemType;
    }

    /**
     * 获取Shortcut的platform
     *
     * @return String Shortcut的platform
     */
    public String getPlatform() {
        return mPlatform;
    }

    /**
     * 获取Shortcut的ShortcutId
     *
     * @return String Shortcut的ShortcutId
     */
    public String getShortcutId() {
        return mShortcutId;
    }

    /**
     * 获取Shortcut的Title
     *
     * @return String Shortcut的title
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * 获取Shortcut的UserId
     *
     * @return int Shortcut的UserId
     */
    public int getUserId() {
        return mUserId;
    }

    /**
     * 获取Shortcut类中变量的hash值
     *
     * @return actual hash value
     */
    @Override
    public int hashCode() {
        // Title, platform, shortcut id and intent string may be null; a null field hashes to 0.
        int result = Objects.hashCode(mTitle);
        result = result * mHashNum + mItemType;
        result = result * mHashNum + mUserId;
        result = result * mHashNum + Objects.hashCode(mPlatform);
        result = result * mHashNum + Objects.hashCode(mShortcutId);
        result = result * mHashNum + (mIsValid ? 1 : 0);
        result = result * mHashNum + Objects.hashCode(mIntentString);
        return result;
    }

    /**
     * 当前shortcut是否是克隆分身
     * @return boolean shortcut是否是克隆分身
     */
    public boolean isCloned() {
        boolean isCloned = false;
        // Only the exact value 999 counts as cloned; every other id, including 0, returns false.
        if (mUserId == 999) {
            isCloned = true;
        }
        return isCloned;
    }

    /**
     * 当前shortcut是否合法
     *
     * @return boolean shortcut是否合法
     */
    public boolean isValid() {
        return mIsValid;
    }

    /**
     * 设置Shortcut的图标
     *
     * @param icon 目标icon
     */
    public void setIcon(byte[] icon) {
        mIcon = icon;
    }

    /**
     * 设置Shortcut的itemType
     *
     * @param itemType 目标itemType
     */
    public void setItemType(int itemType) {
        mItemType = itemType;
    }

    /**
     * 设置Shortcut的platform
     *
     * @param platform 目标platform
     */
    public void setPlatform(String platform) {
        // Setting the platform or shortcut id does not rerun checkValidity, so mIsValid keeps its
        // old value until setValid is called.
        mPlatform = platform;
    }

    /**
     * 设置Shortcut的id
     *
     * @param shortcutId 目标id
     */
    public void setShortcutId(String shortcutId) {
        mShortcutId = shortcutId;
    }

    /**
     * 设置Shortcut的Title
     *
     * @param title 目标title
     */
    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * 设置用户Id
     *
     * @param userId the id of the user, if cloned, the value is 999
     */
    public void setUserId(int userId) {
        mUserId = userId;
    }

    /**
     * 设置当前Shortcut的合法性
     *
     * @param valid 合法性
     */
    public void setValid(boolean valid) {
        mIsValid = valid;
    }

    /**
     * toString方法
     *
     * @return toString结果
     */
    @Override
    public String toString() {
        // Package, shortcut id and intent string pass through the project's formatting and
        // encoding helpers instead of being printed raw, and the icon shows only as its array
        // hash.
        return "Title = " + mTitle
                + ", itemType = " + mItemType
                + ", userId = " + mUserId
                + ", platform = " + CalvoVoUtils.formatPkgName(mPlatform)
                + ", shortcutId = " + DebugLog.encode(mShortcutId)
                + ", isValid = " + mIsValid
                + ", intentString= " + DebugLog.encode(mIntentString)
                + ", icon's hash = " + Arrays.hashCode(mIcon);
    }
}
