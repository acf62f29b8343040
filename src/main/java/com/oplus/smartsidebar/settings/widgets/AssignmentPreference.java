package com.oplus.smartsidebar.settings.widgets;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garberex.appcompat.preference.COUISwitchPreference;

import settingsres.PreferenceIds;

import x0.h_2;

/**
 * Switch preference whose assignment text gets LinkMovementMethod, so links inside that text react
 * to taps.
 */
public class AssignmentPreference extends COUISwitchPreference {
    public AssignmentPreference(Context context, AttributeSet attributeSet, int i, int i2) {
        super(context, attributeSet, i, i2);
    }

    public AssignmentPreference(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    public AssignmentPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public AssignmentPreference(Context context) {
        super(context);
    }

    // Binds the view holder and makes links in the assignment text clickable
    @Override
    public void a0(h_2 holder) {
        super.a0(holder);
        TextView textView = (TextView) holder.a(PreferenceIds.assignment);
        // Layouts without an assignment view bind as a plain switch preference.
        if (textView != null) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
