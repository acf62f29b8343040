/*
 * A preference row holding a three-step section seek bar that sets the float bar's transparency.
 * Seek bar positions 0 to 2 map to stored alpha values through ALPHA. The bar is looked up and
 * wired in onBindViewHolder, and refreshSeekBarAlpha then sets its range and moves it to the
 * stored value. Every progress change writes the value at once, and the end of a drag writes it
 * again and records a statistics event. refreshSeekBarAlpha needs a prior bind, because mSbAlpha
 * stays null until then; isSbAlphaNull lets callers check this.
 */
package com.coloros.calvovo.settings.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import androidx.preference.PreferenceViewHolder;

import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy;
import com.coloros.calvovo.utils.StatisticsHelper;
import com.coloros.smartsidebar.R;
import com.garberex.appcompat.preference.COUIPreference;
import com.garberex.appcompat.seekbar.COUISectionSeekBar;
import com.garberex.appcompat.seekbar.COUISeekBar;

/**
 * 自定义 SeekBarPreference
 */
public class CalvoVoSeekBarPreference extends COUIPreference implements  COUISeekBar.OnSeekBarChangeListener {

    private static final String TAG = "CalvoVoSeekBarPreference";
    /**
     * The index is the seek bar position and the entry is the stored alpha, so position 1 stores
     * 40.
     */
    private static final int[] ALPHA = {0, 40, 80};
    /**
     * Added to the position only for the statistics value, so position 2 is reported as 12.
     */
    private static final int ALPHA_OFFSET = 10;
    private COUISectionSeekBar mSbAlpha;
    private Context mContext;

    /**
     * 构造函数
     *
     * @param context  框体
     * @param attrs    属性
     * @param defStyle 样式
     */
    public CalvoVoSeekBarPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        mContext = context;
        init();
    }

    @Override
    public void onStartTrackingTouch(COUISeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(COUISeekBar seekBar, int progress, boolean fromUser) {
        // Progress is used directly as an ALPHA index, which relies on the maximum of 2 set in
        // refreshSeekBarAlpha.
        CalvoVoSettingsValueProxy.setFloatBarAlpha(mContext, ALPHA[progress]);
        Log.e(TAG, progress + "--" + ALPHA[progress]);
    }

    @Override
    public void onStopTrackingTouch(COUISeekBar seekBar) {
        int progress = seekBar.getProgress();
        Log.e(TAG, progress + "--" + ALPHA[progress]);
        CalvoVoSettingsValueProxy.setFloatBarAlpha(mContext, ALPHA[progress]);
        // The value is saved again here, so the final position is stored even if intermediate
        // changes were skipped.
        StatisticsHelper.onSettingsEvent("float_bar_transparency", progress + ALPHA_OFFSET);
    }

    private int getAlphaValue() {
        return CalvoVoSettingsValueProxy.getFloatBarAlpha(mContext);
    }

    private int getIndex() {
        // If the stored alpha is not in ALPHA (for example 50), index stays 0 and the bar shows
        // the first position.
        int index = 0;
        final int value = getAlphaValue();
        for (int i = 0; i < ALPHA.length; i++) {
            if (ALPHA[i] == value) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * 构造函数,初始化
     *
     * @param context 框体
     * @param attrs   属性
     */
    public CalvoVoSeekBarPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    /**
     * 构造函数
     *
     * @param context 框体
     */
    public CalvoVoSeekBarPreference(final Context context) {
        super(context);
        mContext = context;
        init();
    }

    public CalvoVoSeekBarPreference(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        setLayoutResource(R.layout.coloros_ep_section_seekbar_preference);
    }

    public boolean isSbAlphaNull() {
        // Stays true until the first onBindViewHolder assigns the seek bar.
        if (mSbAlpha == null) {
            return true;
        }
        return false;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Each bind replaces the reference with the seek bar in the newly bound view and registers
        // this preference as its listener.
        mSbAlpha = holder.itemView.findViewById(R.id.sbAlpha);
        mSbAlpha.setOnSeekBarChangeListener(this);
        refreshSeekBarAlpha();
    }

    /**
     * 刷新透明度值
     */
    public void refreshSeekBarAlpha() {
        // A maximum of 2 gives three positions, matching the three ALPHA entries.
        mSbAlpha.setMax(2);
        mSbAlpha.setProgress(getIndex());
    }
}
