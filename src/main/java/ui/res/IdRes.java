/*
 * Publishes named int values for lookup. Each field is public, static and not final, so a caller
 * gets whatever value the field holds when it reads it.
 */
package ui.res;

public final class IdRes {
    public static int bt_notification_snack_bar = 2131296388;
    public static int iv_notification_snack_bar_close = 2131296702;
    public static int iv_notification_snack_bar_icon = 2131296703;
    public static int iv_snack_bar_icon = 2131296706;
    public static int notification_snack_bar_text_layout = 2131296841;
    public static int snack_bar = 2131297071;
    public static int tv_snack_bar_action = 2131297224;
    public static int tv_snack_bar_content = 2131297225;
    public static int tv_snack_bar_sub_content = 2131297226;
}
