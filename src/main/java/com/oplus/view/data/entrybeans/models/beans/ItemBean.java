/*
 * Holds the display and click data for one list entry: alias, label, icon link or resource, day
 * and night Lottie assets with their scale, an entry type and a click type. Each subclass supplies
 * getViewType. Clicks are handed to a Callback that receives the Context, the bean itself and
 * whether all apps are showing, while ChangeCallBack gives a listener the changed bean. Equality
 * and hashing look only at type, alias and label, so two beans that differ only in icons,
 * animations or callbacks count as the same entry.
 */
package com.oplus.view.data.entrybeans.models.beans;

import android.content.Context;

import com.coloros.calvovo.utils.CalvoVoUtils;

public abstract class ItemBean {
    /**
     * Starts as an empty string rather than null because equals and hashCode call methods on it
     * directly; this field and mLabel must stay non-null for those two methods to work.
     */
    public String mAlias = "";

    public String mLabel = "";

    /**
     * item 图标
     */
    public String mIconLink;

    public int mIconRes;

    /**
     * Lottie动画特效
     */
    public String mLottieAsset;

    /**
     * 暗色模式下对应的Lottie动画特效
     */
    public String mLottieNight;

    /**
     * 对应动画特效的缩放参数
     */
    public float mLottieScale;

    /**
     * item 的Entry 类型
     */
    public int mType;

    /**
     * Holds the click handler; it may be null, and toString handles that case.
     */
    public Callback mCallback;

    /**
     * @param context 传递context 可以用于启动activity/running service
     * @param itemBean 传递itemBean 可以用于更新view
     * @param isAllAppsShowing 传递当前是否显示allapps的状态量
     */
    @FunctionalInterface
    public interface Callback {
        void onClick(Context context, ItemBean itemBean, boolean isAllAppsShowing);
    }

    public int mClickType = 0;

    public ChangeCallBack mChangeCallBack;

    @FunctionalInterface
    public interface ChangeCallBack {
        void onChange(ItemBean object);
    }

    /**
     * Each concrete subclass returns its own int view type; this class neither stores nor checks
     * it.
     */
    public abstract int getViewType();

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

    public int getIconRes() {
        return mIconRes;
    }

    public void setIconRes(int iconRes) {
        mIconRes = iconRes;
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

    public int getClickType() {
        return mClickType;
    }

    public void setClickType(int clickType) {
        mClickType = clickType;
    }

    public ChangeCallBack getChangeCallBack() {
        return mChangeCallBack;
    }

    public void setChangeCallBack(ChangeCallBack changeCallBack) {
        mChangeCallBack = changeCallBack;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        // Alias and callback text go through formatPkgName before being appended; when no callback
        // is set, null is passed to that helper instead of a string. The icon link and the night
        // animation are left out of the text.
        sb.append("alias = ").append(CalvoVoUtils.formatPkgName(mAlias))
                .append(", label = ").append(mLabel)
                .append(", iconRes = ").append(mIconRes)
                .append(", mLottieAsset = ").append(mLottieAsset)
                .append(", mLottieScale = ").append(mLottieScale)
                .append(", type = ").append(mType)
                .append(", callback = ").append(CalvoVoUtils.formatPkgName(
                        mCallback != null ? mCallback.toString() : null));
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires the exact same runtime class, not instanceof, so beans of two different
        // subclasses never compare equal even when every field matches.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ItemBean itemBean = (ItemBean) o;
        // The int type is checked first because it is the cheapest test; alias and label string
        // comparisons follow.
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
        // Combines the same three fields that equals compares with multiplier 31, so equal beans
        // always get equal hashes; fields such as icons or callbacks do not affect the result.
        int result = mAlias.hashCode();
        result = 31 * result + mLabel.hashCode();
        result = 31 * result + mType;
        return result;
    }
}
