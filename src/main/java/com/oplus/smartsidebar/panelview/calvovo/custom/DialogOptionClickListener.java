/*
 * Holds two radio buttons and three text views for the auto-hide bar tutorial dialog, and on each
 * click passes them, together with the clicked view, to
 * AutoHideBarTutorialBottomDialogView.selectHideOption, which decides what the click selects.
 */
package com.oplus.smartsidebar.panelview.calvovo.custom;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

public final class DialogOptionClickListener implements View.OnClickListener {
    public final RadioButton radioOne;
    public final RadioButton radioTwo;
    public final TextView subtitleView;
    public final TextView titleView;

    public final TextView hintView;

    /**
     * The third argument is stored as the title view, and onClick forwards the views in the same
     * order they are taken here.
     */
    public DialogOptionClickListener(RadioButton radioOne, RadioButton radioTwo, TextView textView, TextView subtitleView,
                                     TextView hintView) {
        this.radioOne = radioOne;
        this.radioTwo = radioTwo;
        this.titleView = textView;
        this.subtitleView = subtitleView;
        this.hintView = hintView;
    }

    @Override
    public final void onClick(View view) {
        AutoHideBarTutorialBottomDialogView.selectHideOption(this.radioOne, this.radioTwo, this.titleView, this.subtitleView,
                this.hintView, view);
    }
}
