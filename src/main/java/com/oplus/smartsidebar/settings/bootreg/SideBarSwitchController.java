/*
 * A SwitchController that binds the settings key smart_sidebar_switch to the side bar toggle
 * setting. It reads the state in isChecked and writes it in onCheckedChanged, and keeps no state
 * beyond the context.
 */
package com.oplus.smartsidebar.settings.bootreg;

import android.content.Context;

import com.coloros.calvovo.utils.CalvoVoSettingsValueProxy;
import com.oplus.settingstilelib.switches.SwitchController;

/**
 * The side bar's on/off switch as the settings app shows it during the first-boot setup: it reads
 * and writes the side bar toggle setting.
 */
public class SideBarSwitchController extends SwitchController {
    /**
     * The key by which the settings side identifies this switch.
     */
    public static final String SWITCH_KEY = "smart_sidebar_switch";

    private final Context context;

    public SideBarSwitchController(Context context) {
        this.context = context;
    }

    @Override
    public String getSwitchKey() {
        return SWITCH_KEY;
    }

    @Override
    public boolean isChecked() {
        // Only 1 means on; any other stored value shows as off.
        return CalvoVoSettingsValueProxy.getToggleState(context) == 1;
    }

    @Override
    public boolean onCheckedChanged(boolean checked) {
        // true is stored as 1 and false as 0, and the result of the write is passed straight back.
        return CalvoVoSettingsValueProxy.setToggleState(context, checked ? 1 : 0);
    }
}
