/*
 * Publishes fixed int values under names for other code to look up; nothing in this class reads
 * them.
 */
package ui.res;

public final class ColorRes {
    /**
     * Each field is static but not final, so any code can reassign its value at run time.
     */
    public static int coui_menu_icon_color = 2131100893;
    public static int coui_snack_bar_action_text_color = 2131101058;
    public static int coui_snack_bar_action_text_disable = 2131101059;
    public static int coui_snack_bar_action_text_enable = 2131101060;
    public static int coui_snack_bar_action_text_selector = 2131101061;
    public static int coui_snack_bar_background = 2131101062;
    public static int coui_snack_bar_background_color = 2131101063;
    public static int coui_snack_bar_background_shadow_color = 2131101064;
    public static int coui_support_menu_textcolor_normal = 2131101068;
    public static int coui_support_menu_textcolor_select = 2131101069;
    public static int icon_tint = 2131101188;
}
