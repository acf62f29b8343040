/*
 * Publishes four named int values as public static fields that are not final.
 */
package ui.res;

public final class LayoutRes {
    public static int coui_notification_snack_bar_item = 2131492983;
    public static int coui_notification_snack_bar_show_layout = 2131492984;
    public static int coui_snack_bar_item = 2131493052;
    public static int coui_snack_bar_show_layout = 2131493053;
}
