/*
 * A switch preference that, each time it is bound, gives the TextView with id ViewIds.assignment a
 * LinkMovementMethod, so link spans in that text respond to taps; everything else comes from
 * COUISwitchPreference.
 */
package com.oplus.smartsidebar.settings.widgets;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garberex.appcompat.preference.COUISwitchPreference;

import app.res.ViewIds;

import androidx.preference.PreferenceViewHolder;

public class AssignmentPreference extends COUISwitchPreference {
    public AssignmentPreference(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
    }

    public AssignmentPreference(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public AssignmentPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public AssignmentPreference(Context context) {
        super(context);
    }

    // Binds the view holder and makes links in the assignment text clickable
    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        TextView textView = (TextView) holder.findViewById(ViewIds.assignment);
        // The layout may lack this view, in which case the lookup returns null and binding
        // finishes without the link handling.
        if (textView != null) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
