/*
 * Holds one shortcut record (title, intent, icon bytes, item type and user id) and derives from
 * its intent the two keys that identify it. The constructor copies the inputs, then takes the
 * intent's package as the platform and its "shortcut_id" string extra as the id. If either key is
 * empty, the record is marked invalid. getAlias joins the two keys with an underscore and passes
 * the result to CalvoVoUtils together with the isCloned flag.
 */
package com.coloros.calvovo.models.shortcuts;

import android.content.Intent;
import android.text.TextUtils;

import com.coloros.calvovo.utils.CalvoVoUtils;

public class Shortcut {
    private static final String FIELD_SHORTCUT_ID = "shortcut_id";
    /**
     * Starts true and is changed only by checkValidity, which can only clear it, or by setValid;
     * nothing re-runs the check later.
     */
    private boolean mIsValid = true;
    private String mPlatform;
    private String mShortcutId;
    private String mTitle;
    private Intent mIntent;
    private byte[] mIcon;
    private int mItemType;
    private int mUserId;

    public static final String INTERVAL = "_";

    public Shortcut(String title, Intent intent, byte[] icon, int itemType, int userId) {
        this.mTitle = title;
        this.mIntent = intent;
        this.mIcon = icon;
        this.mItemType = itemType;
        this.mUserId = userId;

        // Must run after the fields are assigned because it reads mIntent; mPlatform and
        // mShortcutId are derived only here.
        checkValidity();
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public Intent getIntent() {
        return mIntent;
    }

    /**
     * Replacing the intent does not refresh mPlatform, mShortcutId or mIsValid, which keep the
     * values derived from the constructor's intent.
     */
    public void setIntent(Intent intent) {
        this.mIntent = intent;
    }

    public byte[] getIcon() {
        return mIcon;
    }

    public void setIcon(byte[] icon) {
        this.mIcon = icon;
    }

    public int getItemType() {
        return mItemType;
    }

    public void setItemType(int itemType) {
        this.mItemType = itemType;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        this.mUserId = userId;
    }

    public String getPlatform() {
        return mPlatform;
    }

    public void setPlatform(String platform) {
        this.mPlatform = platform;
    }

    public String getShortcutId() {
        return mShortcutId;
    }

    public void setShortcutId(String shortcutId) {
        this.mShortcutId = shortcutId;
    }

    public boolean isValid() {
        return mIsValid;
    }

    public void setValid(boolean valid) {
        mIsValid = valid;
    }

    private void checkValidity() {
        mPlatform = mIntent.getPackage();
        mShortcutId = mIntent.getStringExtra(FIELD_SHORTCUT_ID);
        if (TextUtils.isEmpty(mPlatform) || TextUtils.isEmpty(mShortcutId)) {
            mIsValid = false;
        }
    }

    public String getAlias() {
        // Example: package "pkg.a" with shortcut_id "s1" gives "pkg.a_s1" before the clone check
        // is applied.
        String alias = mPlatform + INTERVAL + mShortcutId;
        return CalvoVoUtils.getAliasWithCloneChecked(alias, isCloned());
    }

    // 999 is the user id of the cloned-app profile
    public boolean isCloned() {
        return mUserId == 999;
    }

    @Override
    public String toString() {
        // Logs only whether the icon is null, not its bytes, and formats the package through
        // formatPkgName.
        return "Title = " + mTitle
                + ", itemType = " + mItemType
                + ", userId = " + mUserId
                + ", platform = " + CalvoVoUtils.formatPkgName(mPlatform)
                + ", shortcutId = " + mShortcutId
                + ", isValid = " + mIsValid
                + ", icon is null? = " + (mIcon == null);
    }
}
