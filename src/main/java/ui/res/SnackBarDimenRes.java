/*
 * Publishes named int values in one flat class. The names are in alphabetical order, and the
 * values rise with that order. The names fall into three prefix groups: notification snack bar,
 * snack bar and support menu. Every field is public, static and not final, so any code can change
 * a value at run time and nothing here guards against it. When adding a field, keep its value
 * unique within the class: two names that hold the same int cannot be told apart by code that
 * compares values.
 */
package ui.res;

public final class SnackBarDimenRes {
    /**
     * The notification snack bar group runs from here through the vertical icon width entry. Its
     * values increase by exactly one per field, thirteen fields in all.
     */
    public static int coui_notification_snack_bar_close_end = 2131166263;
    public static int coui_notification_snack_bar_close_padding = 2131166264;
    public static int coui_notification_snack_bar_close_start = 2131166265;
    public static int coui_notification_snack_bar_close_top = 2131166266;
    public static int coui_notification_snack_bar_close_width = 2131166267;
    public static int coui_notification_snack_bar_horizontal_icon_height = 2131166268;
    public static int coui_notification_snack_bar_horizontal_icon_width = 2131166269;
    public static int coui_notification_snack_bar_icon_end = 2131166270;
    public static int coui_notification_snack_bar_icon_width = 2131166271;
    public static int coui_notification_snack_bar_layout_margin_end = 2131166272;
    public static int coui_notification_snack_bar_sub_content_top = 2131166273;
    public static int coui_notification_snack_bar_vertical_icon_height = 2131166274;
    public static int coui_notification_snack_bar_vertical_icon_width = 2131166275;
    /**
     * The value jumps here from the previous field, so the groups are not contiguous with each
     * other and cannot be walked as one numeric range. This snack bar group again rises by one per
     * field, thirty-six fields down to the width entry.
     */
    public static int coui_snack_bar_action_margin_bottom_multi_lines = 2131166572;
    public static int coui_snack_bar_action_margin_bottom_multi_lines_tiny = 2131166573;
    public static int coui_snack_bar_action_margin_bottom_single_lines_tiny = 2131166574;
    public static int coui_snack_bar_action_margin_horizontal_end = 2131166575;
    public static int coui_snack_bar_action_margin_horizontal_start = 2131166576;
    public static int coui_snack_bar_action_margin_top_horizontal = 2131166577;
    public static int coui_snack_bar_action_margin_top_horizontal_tiny = 2131166578;
    public static int coui_snack_bar_action_margin_top_multi_lines = 2131166579;
    public static int coui_snack_bar_action_margin_vertical = 2131166580;
    public static int coui_snack_bar_action_max_width = 2131166581;
    public static int coui_snack_bar_action_multi_line_content_long_interval = 2131166582;
    public static int coui_snack_bar_action_multi_line_interval = 2131166583;
    public static int coui_snack_bar_action_padding_tiny = 2131166584;
    public static int coui_snack_bar_background_radius = 2131166585;
    public static int coui_snack_bar_button_width = 2131166586;
    public static int coui_snack_bar_child_margin_horizontal_end = 2131166587;
    public static int coui_snack_bar_child_margin_horizontal_no_icon_end = 2131166588;
    public static int coui_snack_bar_child_margin_horizontal_no_icon_start = 2131166589;
    public static int coui_snack_bar_child_margin_horizontal_start = 2131166590;
    public static int coui_snack_bar_child_margin_vertical = 2131166591;
    public static int coui_snack_bar_child_margin_vertical_multi_lines = 2131166592;
    public static int coui_snack_bar_child_margin_vertical_multi_lines_bottom = 2131166593;
    public static int coui_snack_bar_child_margin_vertical_tiny = 2131166594;
    public static int coui_snack_bar_context_margin_start_with_icon = 2131166595;
    public static int coui_snack_bar_icon_height = 2131166596;
    public static int coui_snack_bar_icon_margin_top_horizontal = 2131166597;
    public static int coui_snack_bar_icon_width = 2131166598;
    public static int coui_snack_bar_layout_margin_tiny = 2131166599;
    public static int coui_snack_bar_margin_bottom = 2131166600;
    public static int coui_snack_bar_max_width = 2131166601;
    public static int coui_snack_bar_off_screen_width_offset = 2131166602;
    public static int coui_snack_bar_padding_ver = 2131166603;
    public static int coui_snack_bar_radius = 2131166604;
    public static int coui_snack_bar_radius_single_line = 2131166605;
    public static int coui_snack_bar_shadow_size = 2131166606;
    public static int coui_snack_bar_width = 2131166607;
    /**
     * The support menu group ends the class, with ten fields whose values are one apart.
     */
    public static int coui_support_menu_item_height = 2131166640;
    public static int coui_support_menu_item_textsize = 2131166641;
    public static int coui_support_menu_item_width = 2131166642;
    public static int coui_support_menu_padding_bottom = 2131166643;
    public static int coui_support_menu_padding_top = 2131166644;
    public static int coui_support_menu_text_max_length = 2131166645;
    public static int coui_support_menu_text_padding_side = 2131166646;
    public static int coui_support_menu_text_padding_top = 2131166647;
    public static int coui_support_menu_view_padding_bottom = 2131166648;
    public static int coui_support_menu_width = 2131166649;
}
