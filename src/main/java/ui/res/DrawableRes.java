/*
 * Publishes named int values. Every field is public, static and not final, so any code can
 * reassign a value at run time.
 */
package ui.res;

public final class DrawableRes {
    public static int coui_menu_ic_cancel = 2131231452;
    public static int coui_menu_ic_cancel_disable = 2131231453;
    public static int coui_menu_ic_cancel_normal = 2131231454;
    public static int coui_menu_ic_save = 2131231457;
    public static int coui_menu_ic_save_disable = 2131231458;
    public static int coui_menu_ic_save_normal = 2131231459;
    public static int coui_snack_bar_background = 2131231526;
    public static int coui_support_menu_item_cover = 2131231533;
    public static int notification_snackbar_close = 2131231781;
}
