package com.coloros.calvovo.models.beans;

import android.content.Context;

import com.coloros.calvovo.utils.CalvoVoUtils;

/**
 * Base for panel rows. mAlias and mLabel start as empty strings, and equals and hashCode
 * dereference both, so they must stay non-null.
 */
public abstract class ItemBean {
    /**
     * The unique identifier of item.
     */
    protected String mAlias = "";

    /**
     * The label of item.
     */
    protected String mLabel = "";

    /**
     * The icon drawable resource id of item.
     */
    protected int mIconRes;

    /**
     * The icon link of item.
     */
    protected String mIconLink;

    /**
     * The lottie animation asset name.
     */
    protected String mLottieAsset;

    /**
     * The lottie animation night asset name.
     */
    protected String mLottieNight;

    /**
     * The lottie animation scale rate.
     */
    protected float mLottieScale;

    /**
     * The type of tool, shortcut or app.
     */
    protected @EntryBean.Type
    int mType;

    /**
     * The callback function to deal click event.
     */
    protected Callback mCallback;

    /**
     * The callback function to deal entry change.
     */
    protected ChangeCallBack mChangeCallBack;

    public String getAlias() {
        return mAlias;
    }

    public void setAlias(String alias) {
        mAlias = alias;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public int getIconRes() {
        return mIconRes;
    }

    public void setIconRes(int iconRes) {
        mIconRes = iconRes;
    }

    public String getIconLink() {
        return mIconLink;
    }

    public void setIconLink(String iconLink) {
        mIconLink = iconLink;
    }

    public String getLottieAsset() {
        return mLottieAsset;
    }

    public void setLottieAsset(String lottieAsset) {
        mLottieAsset = lottieAsset;
    }

    public String getLottieNight() {
        return mLottieNight;
    }

    public void setLottieNight(String lottieNight) {
        mLottieNight = lottieNight;
    }

    public float getLottieScale() {
        return mLottieScale;
    }

    public void setLottieScale(float lottieScale) {
        mLottieScale = lottieScale;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public Callback getCallback() {
        return mCallback;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public ChangeCallBack getChangeCallBack() {
        return mChangeCallBack;
    }

    public void setChangeCallBack(ChangeCallBack changeCallBack) {
        this.mChangeCallBack = changeCallBack;
    }

    /**
     * EntryBean returns 0 and its separator returns 3.
     */
    public abstract int getViewType();

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass, not instanceof, so beans of different subclasses are never equal here.
        // EntryBean replaces this with its own alias, type and clone check.
        if (o == null || getClass() != o.getClass()) {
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

    @Override
    public int hashCode() {
        int hash = mAlias.hashCode();
        hash = hash * 31 + mLabel.hashCode();
        hash = hash * 31 + mType;
        return hash;
    }

    @Override
    public String toString() {
        // Alias and callback text pass through formatPkgName. With no callback, formatPkgName
        // receives null.
        return "alias = " + CalvoVoUtils.formatPkgName(mAlias)
                + ", label = " + mLabel
                + ", iconRes = " + mIconRes
                + ", mLottieAsset = " + mLottieAsset + ", mLottieScale = " + mLottieScale
                + ", type = " + mType
                + ", callback = " + CalvoVoUtils.formatPkgName(mCallback != null
                ? mCallback.toString() : null);
    }

    /**
     * Callback for click events.
     */
    @FunctionalInterface
    public interface Callback {
        /**
         * Fire the event when user click to run. The meaning of param varies.
         *
         * @param context  context (appContext maybe).
         * @param item     item bean, always a EntryBean instance.
         * @param extendable extendable to determine whether it is an extendable entrance.
         */
        void onClick(Context context, ItemBean item, boolean extendable);
    }

    /**
     * Callback for entry changes.
     */
    @FunctionalInterface
    public interface ChangeCallBack {
        /**
         * Fire the event when entry change. The meaning of param varies.
         * @param item     item bean, always a EntryBean instance.
         */
        void onChange(ItemBean item);
    }
}
