package com.coloros.common.settingsvalue;

import android.content.Context;

import com.coloros.calvovo.utils.CalvoVoUtils;

/**
 * Common settings value proxy to handle common settings value
 */
public class CommonSettingsValueProxy extends AbsSettingsValueProxy {
    /**
     * Every state is 0 for off and 1 for on. Getters map any other stored value to
     * INVALID_SETTINGS_VALUE (-1).
     */
    public static final int CHILDREN_MODE_OFF = 0;
    public static final int CHILDREN_MODE_ON = 1;
    public static final int FOCUS_MODE_OFF = 0;
    public static final int FOCUS_MODE_ON = 1;
    public static final int GAME_ASSISTANT_OFF = 0;
    public static final int GAME_ASSISTANT_ON = 1;
    public static final int GAME_SPACE_OFF = 0;
    public static final int GAME_SPACE_ON = 1;
    public static final int HAPTIC_FEEDBACK_OFF = 0;
    public static final int HAPTIC_FEEDBACK_ON = 1;
    /**
     * The keys live in different tables. Children mode and game space are Global. Focus, game
     * assistant and single hand are Secure. Haptic, lock task and super power save are System.
     */
    public static final String KEY_CHILDREN_MODE = "children_mode_on";
    public static final String KEY_FOCUS_MODE = "focusmode_switch";
    public static final String KEY_GAME_ASSISTANT = "oplus_games_game_assistant_switch_key";
    public static final String KEY_GAME_SPACE = "debug_gamemode_value";
    public static final String KEY_HAPTIC_FEEDBACK = "haptic_feedback_enabled";
    public static final String KEY_LOCK_TASK_MODE = "lock_to_app_enabled";
    public static final String KEY_OP_BREATH_MODE = "op_breath_mode_status";
    public static final String KEY_SINGLE_HAND_MODE = "one_handed_mode_activated";
    public static final String KEY_SUPER_POWERSAVE_MODE = "super_powersave_mode_state";
    public static final int LOCK_TASK_MODE_OFF = 0;
    public static final int LOCK_TASK_MODE_ON = 1;
    public static final int SINGLE_HAND_OFF = 0;
    public static final int SINGLE_HAND_ON = 1;
    public static final int SUPER_POWERSAVE_MODE_OFF = 0;
    public static final int SUPER_POWERSAVE_MODE_ON = 1;

    /**
     * Get children mode state, 0 for disable, 1 for enable, return -1 for invalid value.
     *
     * @param context Context
     */
    public static int getChildrenModeState(Context context) {
        // A missing or unparseable key reads as the default 0, meaning off, not -1. Only an
        // unexpected stored number yields -1; for example, a stored 2 returns -1.
        int value = getGlobalIntValue(context, KEY_CHILDREN_MODE, 0);
        if (value != CHILDREN_MODE_OFF && value != CHILDREN_MODE_ON) {
            value = INVALID_SETTINGS_VALUE;
        }
        return value;
    }

    /**
     * Get focus mode state, 0 for disable, 1 for enable, return -1 for invalid value.
     *
     * @param context Context
     */
    public static int getFocusModeState(Context context) {
        // On OS13 the state is read from KEY_OP_BREATH_MODE instead; on other versions from
        // KEY_FOCUS_MODE. Both are Secure.
        String key = !CalvoVoUtils.isOS13() ? KEY_FOCUS_MODE : KEY_OP_BREATH_MODE;
        int value = getSecureIntValue(context, key, 0);
        if (value != FOCUS_MODE_OFF && value != FOCUS_MODE_ON) {
            value = INVALID_SETTINGS_VALUE;
        }
        return value;
    }

    /*
     * Get game assistant state, 0 for disable, 1 for enable, return -1 for invalid value.
     *
     * @param context Context
     */
    public static int getGameAssistantState(Context context) {
        // Read from the Secure table, unlike game space, which is Global.
        int value = getSecureIntValue(context, KEY_GAME_ASSISTANT, 0);
        if (value != GAME_ASSISTANT_OFF && value != GAME_ASSISTANT_ON) {
            value = INVALID_SETTINGS_VALUE;
        }
        return value;
    }

    /**
     * Get game space state, 0 for disable, 1 for enable, return -1 for invalid value.
     *
     * @param context Context
     */
    public static int getGameSpaceState(Context context) {
        int value = getGlobalIntValue(context, KEY_GAME_SPACE, 0);
        if (value != GAME_SPACE_OFF && value != GAME_SPACE_ON) {
            value = INVALID_SETTINGS_VALUE;
        }
        return value;
    }

    /**
     * Get haptic feedback state, 0 for disable, 1 for enable, return -1 for invalid value.
     *
     * @param context Context
     */
    public static int getHapticFeedbackState(Context context) {
        // Read from the System table. As with the others, a missing key yields 0.
        int value = getSystemIntValue(context, KEY_HAPTIC_FEEDBACK, 0);
        if (value != HAPTIC_FEEDBACK_OFF && value != HAPTIC_FEEDBACK_ON) {
            value = INVALID_SETTINGS_VALUE;
        }
        return value;
    }

    /**
     * Get lock task mode state, 0 for disable, 1 for enable, return -1 for invalid value.
     *
     * @param context Context
     */
    public static int getLockTaskModeState(Context context) {
        int value = getSystemIntValue(context, KEY_LOCK_TASK_MODE, 0);
        if (value != LOCK_TASK_MODE_OFF && value != LOCK_TASK_MODE_ON) {
            value = INVALID_SETTINGS_VALUE;
        }
        return value;
    }

    /**
     * Get single hand mode state, 0 for disable, 1 for enable, return -1 for invalid value.
     *
     * @param context Context
     */
    public static int getSingleHandModeState(Context context) {
        int value = getSecureIntValue(context, KEY_SINGLE_HAND_MODE, 0);
        if (value != SINGLE_HAND_OFF && value != SINGLE_HAND_ON) {
            value = INVALID_SETTINGS_VALUE;
        }
        return value;
    }

    /**
     * Get Super power save mode, 0 for disable, 1 for enable, return -1 for invalid value.
     *
     * @param context Context
     */
    public static int getSuperPowerSaveMode(Context context) {
        // Read from the System table. Values other than 0 or 1 become -1.
        int value = getSystemIntValue(context, KEY_SUPER_POWERSAVE_MODE, 0);
        if (value != SUPER_POWERSAVE_MODE_OFF && value != SUPER_POWERSAVE_MODE_ON) {
            value = INVALID_SETTINGS_VALUE;
        }
        return value;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void checkValidity(Context context) {

    }
}
