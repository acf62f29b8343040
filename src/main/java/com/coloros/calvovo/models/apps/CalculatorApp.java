/*
 * Calculator entry that launches either through the generic launcher path or, when not extendable,
 * through an action-only intent that asks for a floating-window start from the sidebar.
 */
package com.coloros.calvovo.models.apps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.coloros.calvovo.utils.CalvoVoUtils;

public class CalculatorApp extends NormalApp {
    private static final String VALUE_START_MODE_FLOAT_WINDOW = "start_mode_float_window";
    private static final String VALUE_FROM_START_SIDEBAR = "from_smart_sidebar";
    private static final String ACTION_CALCULATOR = "coloros.intent.action.CALCULATOR";
    private static final String EXTRA_START_MODE = "start_mode";
    private static final String EXTRA_SOURCE = "source";
    private static final String OPLUS_ACTION_CALCULATOR = "oplus.intent.action.CALCULATOR";

    public CalculatorApp() {
        super(Consts.PKG_CALCULATOR);
    }

    public void init(Context context, boolean extendable) {
        // If the older calculator package is installed, it replaces the default package before
        // base initialization runs, so the base class works with the installed one.
        if (CalvoVoUtils.isAppInstalled(context, Consts.PKG_CALCULATOR_BEFORE_Q, false)) {
            mPkg = Consts.PKG_CALCULATOR_BEFORE_Q;
        }
        super.init(context, extendable);
    }

    @Override
    public Intent getIntent(Context context, boolean extendable) {
        Intent intent = new Intent();
        if (extendable) {
            intent = super.getIntent(context, extendable);
        } else {
            // An OS version above 21 picks the oplus action: a version of 22 gives
            // OPLUS_ACTION_CALCULATOR, while 21 gives ACTION_CALCULATOR.
            intent.setAction(CalvoVoUtils.getOsVersion() > 21
                    ? OPLUS_ACTION_CALCULATOR : ACTION_CALCULATOR);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(EXTRA_START_MODE, VALUE_START_MODE_FLOAT_WINDOW);
            intent.putExtra(EXTRA_SOURCE, VALUE_FROM_START_SIDEBAR);
        }
        return intent;
    }

    @Override
    public ComponentName getComponentName(Context context, boolean extendable) {
        // Returns null when not extendable, so no explicit component accompanies the action-only
        // intent.
        return extendable ? super.getComponentName(context, extendable) : null;
    }

    /**
     * Opts this entry out of the zoom-window support check.
     */
    @Override
    public boolean supportZoomWindowCheck() {
        return false;
    }


}
