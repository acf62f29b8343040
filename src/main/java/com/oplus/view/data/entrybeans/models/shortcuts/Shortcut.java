/*
 * Models a shortcut built from a title, an intent URI string, icon bytes, an item type and a user
 * id. The constructor parses the URI into an Intent, and checkValidity then takes the package and
 * the shortcut_id extra from it, marking the shortcut invalid when either is missing. getAlias
 * joins package and shortcut id and passes the result, with a clone flag derived from the user id,
 * to a helper. equals compares title, item type, user id, package, validity and the raw intent
 * string, and hashCode also mixes in the shortcut id.
 */
package com.oplus.view.data.entrybeans.models.shortcuts;

import android.content.Intent;
import android.text.TextUtils;

import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoUtils;

import java.net.URISyntaxException;
import java.util.Objects;

public class Shortcut {
    /**
     * Separator placed between package and shortcut id when getAlias builds the alias.
     */
    public static final String INTERVAL = "_";

    private static final String FIELD_SHORTCUT_ID = "shortcut_id";
    private String mTitle;
    private Intent mIntent;
    private byte[] mIcon;
    private int mItemType;
    private int mUserId;
    private String mPlatform;
    private String mShortcutId;
    /**
     * Starts true; checkValidity can only clear it, and setValid can later set it either way.
     */
    private boolean mIsValid = true;
    private String mIntentString;
    private final int mHashNum = 31;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public byte[] getIcon() {
        return mIcon;
    }

    public void setIcon(byte[] icon) {
        mIcon = icon;
    }

    public int getItemType() {
        return mItemType;
    }

    public void setItemType(int itemType) {
        mItemType = itemType;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }

    public String getPlatform() {
        return mPlatform;
    }

    public void setPlatform(String platform) {
        mPlatform = platform;
    }

    public String getShortcutId() {
        return mShortcutId;
    }

    public void setShortcutId(String shortcutId) {
        mShortcutId = shortcutId;
    }

    public boolean isValid() {
        return mIsValid;
    }

    public void setValid(boolean valid) {
        mIsValid = valid;
    }

    public String getIntentString() {
        return mIntentString;
    }

    /**
     * A bad URI does not abort construction: the error is logged, mIntent stays null, and
     * checkValidity then marks the shortcut invalid because package and id were never filled in.
     */
    public Shortcut(String title, String intentString, byte[] icon,
            int itemType, int userId) {
        mTitle = title;

        try {
            mIntent = Intent.parseUri(intentString, 0);
        } catch (URISyntaxException e) {
            DebugLog.e("TAG", "Unable to parse intent", e);
        }
        mIcon = icon;
        mItemType = itemType;
        mUserId = userId;
        // The raw string is kept even when parsing failed, so equals, hashCode and toString still
        // have it.
        mIntentString = intentString;
        // Must run after mIntent is assigned, because it reads the package and the extra from that
        // intent.
        checkValidity();
    }

    public String getAlias() {
        // For example, package "com.example.app" with shortcut id "abc" yields
        // "com.example.app_abc" before the clone check; a null package or id is appended as the
        // text "null".
        return CalvoVoUtils.getAliasWithCloneChecked(new StringBuilder()
                .append(mPlatform)
                .append(INTERVAL)
                .append(mShortcutId).toString(), isCloned());
    }

    private void checkValidity() {
        if (mIntent != null) {
            mPlatform = mIntent.getPackage();
            mShortcutId = mIntent.getStringExtra(FIELD_SHORTCUT_ID);
        }

        // A null or empty value for either fails: an intent that names a package but has no
        // shortcut_id extra leaves mIsValid false.
        if (TextUtils.isEmpty(mPlatform) || TextUtils.isEmpty(mShortcutId)) {
            mIsValid = false;
        }
    }

    /**
     * 判断是否是分身应用
     *
     * @return true是，false否
     */
    public boolean isCloned() {
        // A user id of exactly 999 is the only value treated as a cloned app; every other id
        // returns false.
        return mUserId == 999;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb
                .append("Title = ").append(mTitle)
                .append(", itemType = ").append(mItemType)
                .append(", userId = ").append(mUserId)
                .append(", platform = ").append(CalvoVoUtils.formatPkgName(mPlatform))
                .append(", shortcutId = ").append(mShortcutId)
                .append(", isValid = ").append(mIsValid)
                .append(", intentString= ").append(mIntentString)
                .append(", icon is null? = ").append(mIcon == null);
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Exact class match, so a subclass instance never equals a plain Shortcut.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Shortcut other = (Shortcut) o;

        if (!TextUtils.equals(mTitle, other.mTitle)) {
            return false;
        }
        if (mItemType != other.mItemType) {
            return false;
        }
        if (mUserId != other.mUserId) {
            return false;
        }
        if (!TextUtils.equals(mPlatform, other.mPlatform)) {
            return false;
        }
        if (mIsValid != other.mIsValid) {
            return false;
        }

        // Icon bytes and the shortcut id are not compared; two shortcuts with the same fields but
        // different icons are equal.
        return TextUtils.equals(mIntentString, other.mIntentString);
    }

    @Override
    public int hashCode() {
        int result = Objects.hashCode(mTitle);
        result = mHashNum * result + mItemType;
        result = mHashNum * result + mUserId;
        result = mHashNum * result + Objects.hashCode(mPlatform);
        result = mHashNum * result + Objects.hashCode(mShortcutId);
        result = mHashNum * result + (mIsValid ? 1 : 0);
        result = mHashNum * result + mIntentString.hashCode();
        return result;
    }
}
