// Stand-in for the COUI UI kit's check box (com.garberex.appcompat.checkbox.COUICheckBox): an AppCompat
// check box with a state of 0 (unchecked), 1 (partly checked) or 2 (checked).
package com.garberex.appcompat.checkbox;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

public class COUICheckBox extends AppCompatCheckBox {
    public static final int STATE_UNCHECKED = 0;
    public static final int STATE_PART_CHECKED = 1;
    public static final int STATE_ALL_CHECKED = 2;

    private int state;

    public COUICheckBox(Context context) {
        this(context, null);
    }

    public COUICheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkboxStyle);
    }

    public COUICheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getState() {
        return state;
    }

    public void setState(int value) {
        state = value;
        super.setChecked(value == STATE_ALL_CHECKED);
    }

    @Override
    public void setChecked(boolean checked) {
        state = checked ? STATE_ALL_CHECKED : STATE_UNCHECKED;
        super.setChecked(checked);
    }

    @Override
    public void toggle() {
        setState(state == STATE_ALL_CHECKED ? STATE_UNCHECKED : STATE_ALL_CHECKED);
    }
}
