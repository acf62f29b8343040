// Stand-in for the vendor settings-tile library's switch controller: one switch that the settings
// app shows for another app, read and changed through that app's SwitchesProvider.
package com.oplus.settingstilelib.switches;

public abstract class SwitchController {
    /** The key the settings app asks for. */
    public abstract String getSwitchKey();

    public abstract boolean isChecked();

    /** Returns whether the change was applied. */
    public abstract boolean onCheckedChanged(boolean checked);

    /** Shown when a change was not applied; null for none. */
    public String getErrorMessage(boolean attemptedChecked) {
        return null;
    }
}
