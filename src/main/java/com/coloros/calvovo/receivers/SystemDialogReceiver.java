/*
 * One shared receiver for the close-system-dialogs broadcast and a status bar click action.
 * getInstance lazily creates the single instance, and getActions builds the action list with the
 * click action picked by OS version.
 */
package com.coloros.calvovo.receivers;

import android.content.Intent;

import com.coloros.common.receiver.AbstractReceiver;
import com.coloros.calvovo.utils.CalvoVoUtils;

import java.util.ArrayList;
import java.util.List;

public class SystemDialogReceiver extends AbstractReceiver {
    public static final String REASON_CLICK_STATUS_BAR = "click_status_bar";
    /**
     * Key of the extra that names why system dialogs are closing; the reason constants around it
     * are values to match it against.
     */
    public static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    public static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    public static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
    public static final String SYSTEM_DIALOG_REASON_CALL = "call";
    public static final String SYSTEM_DIALOG_REASON_ASSIST = "assist";
    public static final String SYSTEM_DIALOG_REASON_VOICEINTERACTION = "voiceinteraction";
    public static final String ACTION_CLICK_STATUS_BAR = "com.calvofen.clicktop";
    public static final String OPLUS_ACTION_CLICK_STATUS_BAR = "com.oplus.clicktop";

    /**
     * volatile so a thread that sees a non-null reference in the unlocked check also sees a fully
     * constructed object.
     */
    private volatile static SystemDialogReceiver sInstance;

    public static SystemDialogReceiver getInstance() {
        if (null == sInstance) {
            synchronized (SystemDialogReceiver.class) {
                if (null == sInstance) {
                    sInstance = new SystemDialogReceiver();
                }
            }
        }

        return sInstance;
    }

    @Override
    public String[] getActions() {
        List<String> actions = new ArrayList<>();
        actions.add(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Above OS version 21 the oplus click action is used, otherwise the calvofen one; either
        // way two actions are returned.
        actions.add(CalvoVoUtils.getOsVersion() > 21 ? OPLUS_ACTION_CLICK_STATUS_BAR : ACTION_CLICK_STATUS_BAR);
        return actions.toArray(new String[0]);
    }
}
