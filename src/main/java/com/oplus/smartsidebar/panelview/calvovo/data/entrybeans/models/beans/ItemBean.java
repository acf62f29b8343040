/*
 * Holds the data shared by list items: alias, label, an icon resource or link, day and night
 * Lottie assets with a scale, a type, a click Callback, a ChangeCallBack and a click type. equals
 * and hashCode both combine type, alias and label, and equals also requires the same runtime
 * class. EntryBean overrides both methods with its own identity rules.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.beans;

import android.content.Context;

import com.coloros.calvovo.utils.CalvoVoUtils;

public abstract class ItemBean {
    /**
     * Alias and label start as empty strings, so equals and hashCode can call methods on them for
     * a freshly built item.
     */
    protected String mAlias = "";
    protected String mLabel = "";
    protected int mIconRes;
    protected String mIconLink;
    protected String mLottieAsset;
    protected String mLottieNight;
    protected float mLottieScale;
    protected int mType;
    protected Callback mCallback;
    protected ChangeCallBack mChangeCallBack;
    /**
     * Defaults to 0 and is only read and written through its getter and setter; EntryBean does not
     * parcel it.
     */
    protected int mClickType = 0;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Requires an exact class match rather than instanceof, so items of two different
        // subclasses never compare equal here, even when type, alias and label match.
        if (null == o || getClass() != o.getClass()) {
            return false;
        }

        ItemBean itemBean = (ItemBean) o;

        if (mType != itemBean.mType) {
            return false;
        }

        if (!mAlias.equals(itemBean.mAlias)) {
            return false;
        }

        return mLabel.equals(itemBean.mLabel);
    }

    public String getAlias() {
        return mAlias;
    }

    public Callback getCallback() {
        return mCallback;
    }

    public ChangeCallBack getChangeCallBack() {
        return mChangeCallBack;
    }

    public int getClickType() {
        return mClickType;
    }

    public String getIconLink() {
        return mIconLink;
    }

    public int getIconRes() {
        return mIconRes;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getLottieAsset() {
        return mLottieAsset;
    }

    public String getLottieNight() {
        return mLottieNight;
    }

    public float getLottieScale() {
        return mLottieScale;
    }

    public int getType() {
        return mType;
    }

    @Override
    public int hashCode() {
        // Alias and label must be non-null before this is called.
        int result = mAlias.hashCode();
        result = 31 * result + mLabel.hashCode();
        result = 31 * result + mType;
        return result;
    }

    public void setAlias(String alias) {
        mAlias = alias;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void setChangeCallBack(ChangeCallBack callBack) {
        mChangeCallBack = callBack;
    }

    public void setClickType(int clickType) {
        mClickType = clickType;
    }

    public void setIconLink(String iconLink) {
        mIconLink = iconLink;
    }

    public void setIconRes(int iconRes) {
        mIconRes = iconRes;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public void setLottieAsset(String lottieAsset) {
        mLottieAsset = lottieAsset;
    }

    public void setLottieNight(String lottieNight) {
        mLottieNight = lottieNight;
    }

    public void setLottieScale(float lottieScale) {
        mLottieScale = lottieScale;
    }

    public void setType(int type) {
        mType = type;
    }

    @Override
    public String toString() {
        return "alias = " + CalvoVoUtils.formatPkgName(mAlias) + ", label = " + mLabel + ", iconRes = " + mIconRes + ", mLottieAsset = "
                + mLottieAsset + ", mLottieScale = " + mLottieScale + ", type = "
                + mType + ", callback = " + CalvoVoUtils.formatPkgName(null != mCallback ? mCallback.toString() : null);
    }

    /**
     * Receives a context, the item and an isFromDesktop flag; the lambda built in
     * createShortcutBean ignores all three and acts on the shortcut it captured.
     */
    @FunctionalInterface
    public interface Callback {
        void onClick(Context context, ItemBean entryBean, boolean isFromDesktop);
    }

    /**
     * Takes the changed item; it is stored through setChangeCallBack and is not carried through
     * EntryBean's Parcel.
     */
    @FunctionalInterface
    public interface ChangeCallBack {
        void onChange(ItemBean entryBean);
    }
}
