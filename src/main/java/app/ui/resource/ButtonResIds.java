/*
 * Holds integer resource identifiers under names of button-related layout values, one public
 * static field per name. The fields are not final, so any code can reassign them, and readers see
 * whatever value is current at that moment.
 */
package app.ui.resource;

/**
 * Declares only static fields, so nothing in it needs an instance.
 */
public final class ButtonResIds {

    public static int coui_double_btn_margin_top = 2131166009;

    public static int coui_double_btn_text_margin_top = 2131166010;

    public static int coui_vertical_btn_margin_top = 2131166776;

    public static int coui_horizontal_single_btn_margin = 2131166127;

    public static int coui_horizontal_btn_padding = 2131166126;

    public static int coui_single_larger_window_screen = 2131166565;

    public static int coui_loading_btn_circle_radius = 2131166217;

    public static int coui_loading_btn_circle_spacing = 2131166218;

    public static int coui_three_btn_text_margin_top = 2131166690;

    public static int coui_horizontal_btn_margin = 2131166125;

    public static int coui_larger_btn_width = 2131166191;

    public static int coui_larger_btn_height = 2131166190;

    public static int coui_medium_btn_width = 2131166257;

    public static int coui_medium_btn_height = 2131166255;

    public static int coui_medium_btn_min_width = 2131166256;

    public static int coui_btn_group_text_size = 2131165807;

    public static int coui_small_btn_padding_horizontal = 2131166567;

    public static int coui_small_single_btn_padding_horizontal = 2131166569;

    public static int coui_small_btn_padding_victical = 2131166568;

    public static int coui_btn_group_small_text_size = 2131165806;

    public static int coui_btn_padding_horizontal = 2131165810;

    public static int coui_btn_group_small_single_text_size = 2131165805;
}
