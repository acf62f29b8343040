/*
 * Describes the calculator entry for the sidebar: it chooses which calculator package to target
 * and builds its launch. A default launch defers to the NormalApp component and intent. Any other
 * launch returns no component and instead an action-based intent that asks the calculator to open
 * as a floating window, tagged as coming from the smart sidebar.
 */
package com.oplus.smartsidebar.panelview.calvovo.data.entrybeans.models.apps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.coloros.calvovo.utils.CalvoVoUtils;

public class CalculatorApp extends NormalApp {

    private static final String EXTRA_START_MODE = "start_mode";
    private static final String EXTRA_SOURCE = "source";
    private static final String ACTION_CALCULATOR = "coloros.intent.action.CALCULATOR";
    private static final String OPLUS_ACTION_CALCULATOR = "oplus.intent.action.CALCULATOR";
    private static final String VALUE_START_MODE_FLOAT_WINDOW = "start_mode_float_window";
    private static final String VALUE_FROM_START_SIDEBAR = "from_smart_sidebar";

    public CalculatorApp() {
        super("com.coloros.calculator");
    }

    @Override
    public void init(Context context, boolean defaultLaunch) {
        // Runs before super.init so that the base setup uses com.android.calculator2 whenever it
        // is installed; otherwise mPkg keeps com.coloros.calculator from the constructor.
        if (CalvoVoUtils.isAppInstalled(context, "com.android.calculator2", false)) {
            this.mPkg = "com.android.calculator2";
        }
        super.init(context, defaultLaunch);
    }

    @Override
    public ComponentName getComponentName(Context context, boolean defaultLaunch) {
        if (defaultLaunch) {
            return super.getComponentName(context, defaultLaunch);
        }
        // Null here pairs with the intent from getIntent, which sets an action and extras but
        // names no package or class.
        return null;
    }

    @Override
    public Intent getIntent(Context context, boolean defaultLaunch) {
        Intent intent = new Intent();
        if (defaultLaunch) {
            return super.getIntent(context, defaultLaunch);
        }
        // OS versions above 21 use the oplus action, older ones the coloros action
        intent.setAction(CalvoVoUtils.getOsVersion() > 21 ? OPLUS_ACTION_CALCULATOR : ACTION_CALCULATOR);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_START_MODE, VALUE_START_MODE_FLOAT_WINDOW);
        intent.putExtra(EXTRA_SOURCE, VALUE_FROM_START_SIDEBAR);
        return intent;
    }

    public boolean supportZoomWindowCheck() {
        return false;
    }
}
