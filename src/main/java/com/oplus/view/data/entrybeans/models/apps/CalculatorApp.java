/*
 * Calculator entry built on NormalApp that changes how the app is found and launched. With the app
 * platform, component and intent come from NormalApp. Without it, there is no component, and the
 * intent is an implicit action intent that asks for a floating-window start. init can swap the
 * package to the older calculator before NormalApp's init runs.
 */
package com.oplus.view.data.entrybeans.models.apps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.coloros.calvovo.utils.CalvoVoUtils;

public class CalculatorApp extends NormalApp {

    private static final String ACTION_CALCULATOR = "coloros.intent.action.CALCULATOR";

    private static final String OPLUS_ACTION_CALCULATOR = "oplus.intent.action.CALCULATOR";

    private static final String EXTRA_START_MODE = "start_mode";

    private static final String VALUE_START_MODE_FLOAT_WINDOW = "start_mode_float_window";

    private static final String EXTRA_SOURCE = "source";

    private static final String VALUE_FROM_START_SIDEBAR = "from_smart_sidebar";

    public CalculatorApp() {
        super(Consts.PKG_CALCULATOR);
    }

    @Override
    public ComponentName getComponentName(Context context, boolean isAppPlatform) {
        // Without the app platform this returns null, so callers must cope with a missing
        // component.
        if (isAppPlatform) {
            return super.getComponentName(context, isAppPlatform);
        }
        return null;
    }

    @Override
    public Intent getIntent(Context context, boolean isAppPlatform) {
        // This blank intent is only kept on the non-platform branch; the platform branch replaces
        // it.
        Intent mIntent = new Intent();
        if (isAppPlatform) {
            mIntent = super.getIntent(context, isAppPlatform);
        } else {
            // The action depends on the OS version: 22 or above picks OPLUS_ACTION_CALCULATOR, and
            // 21 or below picks ACTION_CALCULATOR. The intent names no package or component, so
            // resolution rests on the action alone.
            mIntent.setAction(CalvoVoUtils.getOsVersion() > 21
                    ? OPLUS_ACTION_CALCULATOR : ACTION_CALCULATOR);
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mIntent.putExtra(EXTRA_START_MODE, VALUE_START_MODE_FLOAT_WINDOW);
            mIntent.putExtra(EXTRA_SOURCE, VALUE_FROM_START_SIDEBAR);
        }
        return mIntent;
    }

    @Override
    public void init(Context context, boolean isAppPlatform) {
        // The package is swapped before super.init so the base initialisation already sees the
        // older package when that one is installed.
        if (CalvoVoUtils.isAppInstalled(context, Consts.PKG_CALCULATOR_BEFORE_Q, false)) {
            mPkg = Consts.PKG_CALCULATOR_BEFORE_Q;
        }
        super.init(context, isAppPlatform);
    }

    @Override
    public boolean supportZoomWindowCheck() {
        // Opts this entry out of the zoom-window check that other apps take part in.
        return false;
    }
}
