/*
 * Holds an app's label, package name and clone flag. Identity rests only on the package and the
 * clone flag, so two entries with different labels still compare equal and hash alike.
 */
package com.coloros.calvovo.models;

import com.coloros.calvovo.utils.CalvoVoUtils;

public class AppInfo {
    /**
     * The app label.
     */
    private String mLabel;

    /**
     * The app pkg.
     */
    private String mPkg;

    /**
     * The app is or not cloned.
     */
    private boolean mIsCloned;

    public AppInfo(String label, String pkg, boolean isCloned) {
        mLabel = label;
        mPkg = pkg;
        mIsCloned = isCloned;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public String getPkg() {
        return mPkg;
    }

    public void setPkg(String pkg) {
        mPkg = pkg;
    }

    public boolean isCloned() {
        return mIsCloned;
    }

    public void setCloned(boolean cloned) {
        mIsCloned = cloned;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        AppInfo appInfo = (AppInfo) obj;
        if (mIsCloned != appInfo.mIsCloned) {
            return false;
        }
        // The label is left out of equality. A null mPkg here, or in hashCode, throws
        // NullPointerException.
        return mPkg.equals(appInfo.mPkg);
    }

    @Override
    public int hashCode() {
        int result = mPkg.hashCode();
        // Example: for the same package, the cloned copy hashes exactly one higher than the
        // uncloned one, which matches equals telling the two apart.
        result = 31 * result + (mIsCloned ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Label = " + mLabel
                + ", pkg = " + CalvoVoUtils.formatPkgName(mPkg)
                + ", isCloned = " + mIsCloned;
    }
}
