/*
 * Reads one device policy value and turns it into an int, with -1 standing for a missing or
 * unreadable value.
 */
package forcecontrol;

import android.content.Context;
import android.os.oplusdevicepolicy.OplusDevicepolicyManager;
import android.text.TextUtils;

/**
 * The side bar switch state that a device policy (enterprise or customisation) imposes, read from
 * the "sidebar_switch_mode" policy: 1 forces the side bar on, 2 forces it off, 0 leaves it to the
 * user, and -1 means no policy is set (or it cannot be read).
 */
public final class ForceControlState {
    public static final String SIDEBAR_SWITCH_MODE = "sidebar_switch_mode";

    private ForceControlState() {
    }

    /**
     * The context is not needed to read the policy; callers pass null.
     */
    public static int getState(Context context) {
        try {
            String value = OplusDevicepolicyManager.getInstance().getData(SIDEBAR_SWITCH_MODE);
            // Surrounding spaces are trimmed before parsing. Values other than 0, 1 and 2 are
            // returned as they are, and a non-numeric value throws NumberFormatException, which
            // the catch turns into -1.
            return TextUtils.isEmpty(value) ? -1 : Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public static int getControlState(Context context) {
        // Gives the same result as getState.
        return getState(context);
    }
}
