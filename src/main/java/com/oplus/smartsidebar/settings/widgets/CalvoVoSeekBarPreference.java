/*
 * Preference that shows a three-section seek bar for the floating bar's alpha, where positions 0
 * to 2 map to ALPHA_VALUES. The stored alpha is read and written through
 * CalvoVoSettingsValueProxy. Binding finds the bar, registers this object as its listener and runs
 * updateSeekBar, which moves the bar to the stored value and passes that alpha to the
 * PromiseHandler. The alpha is written on every progress change and again when touch stops, and
 * the stop also logs a statistics event.
 */
package com.oplus.smartsidebar.settings.widgets;

import com.coloros.smartsidebar.R;


import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy;
import com.coloros.calvovo.utils.StatisticsHelper;
import com.garberex.appcompat.preference.COUIPreference;
import com.garberex.appcompat.seekbar.COUISectionSeekBar;
import com.garberex.appcompat.seekbar.COUISeekBar;

import androidx.preference.PreferenceViewHolder;

public class CalvoVoSeekBarPreference extends COUIPreference implements COUISeekBar.OnSeekBarChangeListener {
    
    /**
     * A seek bar position is used directly as an index here, which is why updateSeekBar sets the
     * maximum to 2, the table length minus one.
     */
    public static final int[] ALPHA_VALUES = new int[]{0, 40, 80};
    public Context context;
    public COUISectionSeekBar seekBar;
    public PromiseHandler listener;

    /**
     * Returns the shared array itself, so a caller that changes it changes the position-to-alpha
     * mapping.
     */
    public static int[] getAlphaValues() {
        return ALPHA_VALUES;
    }

    private void initSeekBarLayout() {
        setLayoutResource(R.layout.coloros_ep_section_seekbar_preference);
    }

    public CalvoVoSeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        initSeekBarLayout();
    }

    public CalvoVoSeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initSeekBarLayout();
    }

    public CalvoVoSeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initSeekBarLayout();
    }

    public CalvoVoSeekBarPreference(Context context) {
        super(context);
        this.context = context;
        initSeekBarLayout();
    }

    public final int getFloatBarAlpha() {
        return CalvoVoSettingsValueProxy.getFloatBarAlpha(this.context);
    }

    /**
     * Maps the stored alpha back to a position: a stored 40 gives 1, while a value missing from
     * the table, such as 50, falls back to 0. The stored value is read again on each pass of the
     * loop.
     */
    public final int getAlphaIndex() {
        for (int index = 0; index < ALPHA_VALUES.length; index++) {
            if (ALPHA_VALUES[index] == getFloatBarAlpha()) {
                return index;
            }
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // If the layout has no bar with this id, no listener is attached and updateSeekBar does
        // nothing.
        COUISectionSeekBar bar = (COUISectionSeekBar) holder.itemView.findViewById(R.id.sbAlpha);
        this.seekBar = bar;
        if (bar != null) {
            bar.setOnSeekBarChangeListener(this);
        }
        updateSeekBar();
    }

    public void updateSeekBar() {
        COUISectionSeekBar bar = this.seekBar;
        if (bar != null) {
            // Three positions (0, 1, 2) line up with the three ALPHA_VALUES entries.
            bar.setMax(2);
            this.seekBar.setProgress(getAlphaIndex());
            PromiseHandler promiseHandler = this.listener;
            // Before setListener is called there is no handler, so only the bar position is
            // updated.
            if (promiseHandler != null) {
                promiseHandler.setAlpha(getFloatBarAlpha());
            }
        }
    }

    /**
     * The handler is used at once to receive the value table, so it must not be null.
     */
    public void setListener(PromiseHandler promise) {
        this.listener = promise;
        promise.setValues(ALPHA_VALUES);
    }

    @Override
    public void onStartTrackingTouch(COUISeekBar seekBar) {
        
    }

    // Applies the alpha for the selected section and forwards it to the listener.
    @Override
    public void onProgressChanged(COUISeekBar seekBar, int progress, boolean fromUser) {
        // The progress value indexes the table directly, so position 2 stores 80 and position 0
        // stores 0.
        CalvoVoSettingsValueProxy.setFloatBarAlpha(this.context, ALPHA_VALUES[progress]);
        Log.e("CalvoVoSeekBarPreference", progress + "--" + ALPHA_VALUES[progress]);
        PromiseHandler promiseHandler = this.listener;
        if (promiseHandler != null) {
            promiseHandler.setAlpha(ALPHA_VALUES[progress]);
        }
    }

    // Stores the final alpha and reports the chosen section to statistics.
    @Override
    public void onStopTrackingTouch(COUISeekBar seekBar) {
        int progress = seekBar.getProgress();
        Log.e("CalvoVoSeekBarPreference", progress + "--" + ALPHA_VALUES[progress]);
        CalvoVoSettingsValueProxy.setFloatBarAlpha(this.context, ALPHA_VALUES[progress]);
        // The event value is the position plus 10, so the three sections report 10, 11 and 12.
        StatisticsHelper.onSettingsEvent("float_bar_transparency", progress + 10);
    }
}
