/*
 * Holds an app's display label, package and clone flag; two instances count as equal when the
 * package and clone flag match, so the label can change without changing identity in sets or maps.
 */
package com.oplus.view.data.entrybeans.models;

import com.coloros.calvovo.utils.CalvoVoUtils;

public class AppInfo {
    private String mLabel;
    private String mPkg;
    private boolean mIsCloned;

    public AppInfo(String label, String pkg, boolean isCloned) {
        this.mLabel = label;
        this.mPkg = pkg;
        this.mIsCloned = isCloned;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getPkg() {
        return mPkg;
    }

    public boolean isCloned() {
        return mIsCloned;
    }

    public void setCloned(boolean cloned) {
        this.mIsCloned = cloned;
    }

    public void setLabel(String label) {
        this.mLabel = label;
    }

    public void setPkg(String pkg) {
        this.mPkg = pkg;
    }

    @Override
    public String toString() {
        // The package is passed through CalvoVoUtils.formatPkgName instead of being printed raw.
        return "Label = " + mLabel + ", pkg = " + CalvoVoUtils.formatPkgName(mPkg)
                + ", isCloned = " + mIsCloned;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        AppInfo mAppInfo = (AppInfo) object;
        if (this.mIsCloned != mAppInfo.mIsCloned) {
            return false;
        }
        // A null mPkg on this side throws here, while a null package on the other side only gives
        // false.
        return this.mPkg.equals(mAppInfo.mPkg);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals: a package hashing to 10 that is cloned gives 31*10+1 =
        // 311, and a null mPkg throws.
        return 31 * mPkg.hashCode() + (this.mIsCloned ? 1 : 0);
    }
}
