/*
 * A preference showing a three-step section seek bar for the float bar's transparency, where
 * positions 0, 1 and 2 stand for the alpha values 0, 40 and 80 in SECTION_VALUES. Constructors set
 * the layout. Binding finds the bar, registers this object as its listener and moves the bar to
 * the saved value. Moving the bar writes the new alpha through CalvoVoSettingsValueProxy, and
 * releasing it reports a statistics event. The bar field stays null until the first bind, so
 * updateSeekBar does nothing before then.
 */
package com.oplus.smartsidebar.settings.widgets;

import com.coloros.smartsidebar.R;

import app.res.ViewIds;

import android.content.Context;
import android.util.AttributeSet;

import com.coloros.calvovo.utils.DebugLog;
import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy;
import com.coloros.calvovo.utils.StatisticsHelper;
import com.garberex.appcompat.preference.COUIPreference;
import com.garberex.appcompat.seekbar.COUISectionSeekBar;
import com.garberex.appcompat.seekbar.COUISeekBar;

import androidx.preference.PreferenceViewHolder;

public class SeekBarPreference extends COUIPreference implements COUISeekBar.OnSeekBarChangeListener {
    public static final int[] SECTION_VALUES = {0, 40, 80};
    /**
     * Kept for the settings-proxy reads and writes made from the listener callbacks.
     */
    public Context context;
    public COUISectionSeekBar sectionSeekBar;

    public SeekBarPreference(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        this.context = context;
        initLayout();
    }

    public SeekBarPreference(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.context = context;
        initLayout();
    }

    public SeekBarPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        initLayout();
    }

    public SeekBarPreference(Context context) {
        super(context);
        this.context = context;
        initLayout();
    }

    public static int[] getSectionValues() {
        return SECTION_VALUES;
    }

    private void initLayout() {
        setLayoutResource(R.layout.coloros_ep_section_seekbar_preference);
    }

    // Binds the view holder and hooks up the section seek bar
    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        this.sectionSeekBar = (COUISectionSeekBar) holder.itemView.findViewById(ViewIds.sbAlpha);
        COUISectionSeekBar bar = this.sectionSeekBar;
        if (bar != null) {
            bar.setOnSeekBarChangeListener(this);
        }
        updateSeekBar();
    }

    public final int getSavedAlpha() {
        return CalvoVoSettingsValueProxy.getFloatBarAlpha(this.context);
    }

    /**
     * Linear search of SECTION_VALUES for the saved alpha: a saved 40 gives index 1, while a value
     * outside the table, such as 50, gives 0, the first position. The saved value is re-read on
     * each pass.
     */
    public final int findAlphaIndex() {
        int i = 0;
        while (true) {
            int[] values = SECTION_VALUES;
            if (i >= values.length) {
                return 0;
            }
            if (values[i] == getSavedAlpha()) {
                return i;
            }
            i++;
        }
    }

    public void updateSeekBar() {
        COUISectionSeekBar bar = this.sectionSeekBar;
        if (bar != null) {
            // A max of 2 keeps progress within the three indexes of SECTION_VALUES that
            // onProgressChanged reads.
            bar.setMax(2);
            this.sectionSeekBar.setProgress(findAlphaIndex());
        }
    }

    // Start of tracking touch: nothing to do
    @Override
    public void onStartTrackingTouch(COUISeekBar seekBar) {
    }

    // Stop of tracking touch: report the chosen transparency
    @Override
    public void onStopTrackingTouch(COUISeekBar seekBar) {
        // The reported value is progress plus 10, so the middle position sends 11.
        StatisticsHelper.onSettingsEvent("float_bar_transparency", seekBar.getProgress() + 10);
    }

    // Progress changed: store the matching alpha value
    @Override
    public void onProgressChanged(COUISeekBar seekBar, int progress, boolean fromUser) {
        // Progress indexes SECTION_VALUES directly, so progress 2 stores 80; the write happens
        // whether or not fromUser is set.
        CalvoVoSettingsValueProxy.setFloatBarAlpha(this.context, SECTION_VALUES[progress]);
        DebugLog.d("CalvoVoSeekBarPreference", "onProgressChanged : " + SECTION_VALUES[progress]);
    }
}
