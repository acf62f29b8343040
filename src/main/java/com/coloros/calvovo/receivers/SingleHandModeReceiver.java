/*
 * Chooses which drag-window broadcasts to subscribe to: start, exit and success actions, each
 * existing under an oppo-prefixed and an oplus-prefixed name.
 */
package com.coloros.calvovo.receivers;

import com.coloros.common.receiver.AbstractReceiver;
import com.coloros.calvovo.utils.CalvoVoUtils;

public class SingleHandModeReceiver extends AbstractReceiver {
    private static final String START_DRAG_WINDOW_ACTION =
        "com.oppo.intent.action.START_DRAG_WINDOW";
    private static final String EXIT_DRAG_WINDOW_ACTION =
        "com.oppo.intent.action.EXIT_DRAG_WINDOW";
    private static final String SUCCESS_DRAG_WINDOW_ACTION =
        "com.oppo.intent.action.SUCCESS_DRAG_WINDOW";

    private static final String OPLUS_START_DRAG_WINDOW_ACTION =
            "com.oplus.intent.action.START_DRAG_WINDOW";
    private static final String OPLUS_EXIT_DRAG_WINDOW_ACTION =
            "com.oplus.intent.action.EXIT_DRAG_WINDOW";
    private static final String OPLUS_SUCCESS_DRAG_WINDOW_ACTION =
            "com.oplus.intent.action.SUCCESS_DRAG_WINDOW";
    @Override
    public String[] getActions() {
        // The choice depends on CalvoVoUtils.getOsVersion: above 21, for example 22, the oplus
        // names are returned, while 21 or lower returns the oppo names. Exactly one set of three
        // actions is registered.
        if (CalvoVoUtils.getOsVersion() > 21) {
            return new String[]{OPLUS_START_DRAG_WINDOW_ACTION,
                    OPLUS_EXIT_DRAG_WINDOW_ACTION, OPLUS_SUCCESS_DRAG_WINDOW_ACTION};
        }

        return new String[]{START_DRAG_WINDOW_ACTION,
                EXIT_DRAG_WINDOW_ACTION, SUCCESS_DRAG_WINDOW_ACTION};
    }
}
